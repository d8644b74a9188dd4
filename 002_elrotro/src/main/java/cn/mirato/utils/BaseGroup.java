/*
 * Group that adds several actors in one call, in argument order, so later ones draw on top.
 */
package cn.mirato.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BaseGroup extends Group {
    public void addActors(Actor... actors) {
        for (Actor actor : actors) {
            addActor(actor);
        }
    }
}
