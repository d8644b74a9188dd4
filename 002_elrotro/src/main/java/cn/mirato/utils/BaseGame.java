/*
 * Entry point the host constructs: the constructor puts the host's BaseEvent into a static field
 * for the whole course, create makes the back key reach the app instead of the system, and dispose
 * frees the screen and all loaded course resources.
 */
package cn.mirato.utils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * 课程的入口。宿主传入的 BaseEvent 放在 EVENT 里，课程各处都可用。
 */
public class BaseGame extends Game {
    public static BaseEvent EVENT;

    public BaseGame(BaseEvent event) {
        EVENT = event;
    }

    @Override
    public void create() {
        // 返回键交给舞台的 onBack
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (getScreen() != null) {
            getScreen().dispose();
        }
        Resource.clear();
    }
}
