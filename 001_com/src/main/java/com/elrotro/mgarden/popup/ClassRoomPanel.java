/*
 * Builds a panel of five tappable class items on a background image and reports a tap on any item
 * to the listener as that item's category. The static arrays are read in parallel by index, so
 * entry i of each array describes item i. startShuffle runs a repeating timer that plays one
 * item's animation at a time in a shuffled order, and rebuilds the order once it runs out. stopAll
 * cancels that timer and stops the animation of every item.
 */
package com.elrotro.mgarden.popup;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.elrotro.mgarden.utils.config.AnimCategories;
import com.elrotro.mgarden.utils.libgdxutil.BaseImage;

public class ClassRoomPanel extends Group {
    /**
     * Item positions in panel coordinates. The constructor loops over this array, so its length
     * sets the item count, and every other static array needs at least as many entries.
     */
    static Vector2[] positions = new Vector2[]{new Vector2(284, 274), new Vector2(695, 274),
            new Vector2(88, 24), new Vector2(476, 24), new Vector2(863, 24)};
    static String[] animPaths = new String[]{"main/anims/classes/house2cc.json", "main/anims/classes/kxts052.json", "main/anims/classes/sgj052.json", "main/anims/classes/house1c.json", "main/anims/classes/house3c052.json"};
    static AnimCategories.AnimCategory[] categories = new AnimCategories.AnimCategory[]{AnimCategories.AnimCategory.CH, AnimCategories.AnimCategory.SE, AnimCategories.AnimCategory.HI, AnimCategories.AnimCategory.GE, AnimCategories.AnimCategory.LI};
    static String[] subjectNames = new String[]{"guoxue","kexue","lishi","dili","shenghuo"};
    static String[] idleAnims = new String[]{"idle","kxts_idle","lishi_idle","idle1","idle1"};
    static String[] secondaryIdleAnims = new String[]{"idle2","kxts_idle1","lishi_idle1","idle2","idle2"};

    public interface ClassSelectListener {
        void onSelect(AnimCategories.AnimCategory category);
    }

    ClassSelectListener listener;

    private Array<ClassItem> items = new Array<ClassItem>(5);
    public ClassRoomPanel() {
        BaseImage background = new BaseImage("main/imgs/rgb4444_bg_baike.png");
        addActor(background);
        setSize(background.getWidth(), background.getHeight());
        for (int i = 0; i < positions.length; i++) {
            // Each anonymous Runnable captures its own final copy of the category, so each item
            // reports its own category.
            final AnimCategories.AnimCategory category = categories[i];
            ClassItem item = new ClassItem(animPaths[i], new Runnable() {
                @Override
                public void run() {
                    // The listener is read at tap time, not at build time, so setListener can be
                    // called after construction.
                    if (listener != null)
                        listener.onSelect(category);
                }
            },idleAnims[i],secondaryIdleAnims[i],subjectNames[i]);
            item.setUserObject(category);
            item.setPosition(positions[i].x, positions[i].y);
            addActor(item);
            items.add(item);
        }
    }

    public void stopAll() {
        if (shuffleTask != null) {
            shuffleTask.cancel();
        }
        if (items == null || items.size == 0) return;
        for (ClassItem item : items) {
            item.stopAnimation();
        }
    }

    public void setListener(ClassSelectListener listener) {
        this.listener = listener;
    }

    Timer.Task shuffleTask;
    /**
     * Pending item indices. They are popped from the end, so each index plays once per round
     * before the list is refilled and reshuffled.
     */
    Array<Integer> order = new Array<Integer>();

    public void startShuffle() {
        // Cancelling first keeps repeated calls from stacking several 8-second timers.
        if (shuffleTask != null) {
            shuffleTask.cancel();
        }
        if (order.size == 0) {
            // The bound 5 matches the five items. The order is only rebuilt when it is empty, so a
            // restart continues the current round.
            for (int i = 0; i < 5; i++) {
                order.add(i);
            }
            order.shuffle();
        }
        // Every 8 seconds, animate one random item while the panel is on screen.
        shuffleTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // This is the panel centre in stage coordinates. If it lies left or right of the
                // stage, the tick returns before popping. For example, a centre x of -200 plays
                // nothing and uses up no index.
                Vector2 pos = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));
                if (pos.x < 0 || pos.x > getStage().getWidth()) {
                    return;
                }
                if (order.size == 0) {
                    for (int i = 0; i < 5; i++) {
                        order.add(i);
                    }
                    order.shuffle();
                }
                int index = order.pop();
                items.get(index).playAnimation();
            }
        }, 8, 8);
    }
}
