/*
 * Builds the sinology class screen under class type RZ: once loading finishes it lays out a
 * seven-part background and one lesson button for each entry in anNiuPositions. The constructor
 * registers the sinology asset directory. onLoadFinish reads the atlas from it, fills the
 * inherited clazzButtons list and adds each button to mRootGroup. It then marks the current lesson
 * with a reminder animation. The back action unregisters the same directory and disposes the
 * stage, and showMenu runs last.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

public class RzStage extends BaseClassStage {

    /**
     * Top-down positions of the 36 lesson buttons, already at stage scale; unlike MathStage, they
     * are placed without a 0.52 factor.
     */
    private Vector2[] anNiuPositions = new Vector2[] { 
            new Vector2(318, 492),
            new Vector2(542, 463),
            new Vector2(757, 382), 
            new Vector2(1047, 406),
            new Vector2(1318, 466),
            new Vector2(1593, 450),
            new Vector2(1835, 435),
            new Vector2(2075, 471),
            new Vector2(2373, 551),
            new Vector2(2574, 582),
            new Vector2(2785, 579),
            new Vector2(3129, 447),
            new Vector2(3420, 460),
            new Vector2(3695, 575),
            new Vector2(3978, 569),
            new Vector2(4163, 532),
            new Vector2(4401, 474),
            new Vector2(4608, 431),
            new Vector2(4776, 426),
            new Vector2(4966, 452),
            new Vector2(5173, 454),
            new Vector2(5448, 416),
            new Vector2(5729, 376),
            new Vector2(5941, 457),
            new Vector2(6164, 482),
            new Vector2(6563, 539),
            new Vector2(6812, 481),
            new Vector2(7084, 474),
            new Vector2(7348, 354),
            new Vector2(7679, 417),
            new Vector2(7972, 452),
            new Vector2(8224, 436),
            new Vector2(8457, 430),
            new Vector2(8713, 462),
            new Vector2(8953, 536),
            new Vector2(9215, 576) 
            };

    private Vector2[] SHU3POSITION = new Vector2[] { new Vector2(1717, 62),
            new Vector2(1549, 99), new Vector2(1080, 295), new Vector2(1158, 343),
            new Vector2(2783, 468), new Vector2(2209, 722), new Vector2(2146, 741), };

    private Vector2[] LUDENGPOSITION = new Vector2[] { new Vector2(1015, 317), new Vector2(979, 410),
            new Vector2(1393, 373), new Vector2(1497, 366), new Vector2(1691, 359),
            new Vector2(1780, 443), new Vector2(2037, 365), new Vector2(2044, 469),
            new Vector2(2278, 431), new Vector2(2264, 528), new Vector2(2521, 477),
            new Vector2(2614, 482), new Vector2(2894, 489), new Vector2(2925, 584), };

    private Vector2[] HEMIAOPOSITION = new Vector2[] { new Vector2(399, 631), new Vector2(439, 644),
            new Vector2(435, 668), new Vector2(464, 621), new Vector2(502, 639),
            new Vector2(539, 663), new Vector2(536, 618), new Vector2(568, 646),
            new Vector2(608, 621), new Vector2(613, 660), new Vector2(582, 693),
            new Vector2(623, 712), new Vector2(649, 672), new Vector2(703, 662),
            new Vector2(680, 697), new Vector2(725, 703), new Vector2(780, 666),
            new Vector2(782, 703), };

    private Vector2[] SHU1POSITION = new Vector2[] { new Vector2(9, 187), new Vector2(354, 110),
            new Vector2(609, 65), new Vector2(503, 185), new Vector2(859, 55), new Vector2(961, 119),
            new Vector2(1074, 88), new Vector2(9, 623), new Vector2(152, 489), new Vector2(419, 579),
            new Vector2(469, 559), new Vector2(830, 632), };

    private Vector2[] LUOBOPOSITION = new Vector2[] { new Vector2(233, 300), new Vector2(281, 329),
            new Vector2(286, 280), new Vector2(330, 293), new Vector2(382, 308), };

    public RzStage() {
        super(ClassManager.ClassType.RZ);
        assets.addDir(R.classes.sinology.class);
    };

    @Override
    public void onLoadFinish() {
        super.onLoadFinish();
        // mTextureAtlas is inherited, and the back action added at the end of this method receives
        // this value.
        mTextureAtlas = assets.get("classes/sinology/imgs/sinology.atlas");
        setBackground("classes/sinology/imgs/bg1_1.png",
                "classes/sinology/imgs/bg1_2.png",
                "classes/sinology/imgs/bg1_3.png",
                "classes/sinology/imgs/bg1_4.png",
                "classes/sinology/imgs/bg1_5.png",
                "classes/sinology/imgs/bg1_6.png",
                "classes/sinology/imgs/bg1_7.png");

        // For i = 0 the button gets lesson number 1 at x = 318, y = getHeight() - 492; the last
        // one, i = 35, gets number 36 at x = 9215, y = getHeight() - 576.
        for (int i = 0; i < anNiuPositions.length; i++) {
            SpineGroup anNiu = new SpineGroup("classes/sinology/anims/anniu.json");
            // The RZ prefix and the sinology atlas tie the button to this class's images; the
            // fourth argument is -40 here, where MathStage passes -50.
            ClazzButton button = new ClazzButton(anNiu, i + 1, "RZ",
                    "classes/sinology/imgs/sinology.atlas", -40, 0, 1);
            button.setPosition(anNiuPositions[i].x, getHeight() - anNiuPositions[i].y);
            // The name comes from the lesson number, which is one above the array index, so
            // clazzButtons index n holds the button named toClassId(n + 1).
            button.setName(toClassId(i + 1));
            // Sets the button's state for this class type before it is stored and shown.
            button.refreshState(type);
           
            clazzButtons.add(button);

            mRootGroup.addActor(button);
        }
        // The value from getCurrentPlay is used as a list index with no bounds check here, so it
        // must be a valid index into clazzButtons.
        remind("classes/enlish/anims/hu.json", clazzButtons.get(PlayManager.get().getCurrentPlay(type)));
        // When pressed, this removes the sinology asset directory added in the constructor and
        // then disposes the stage, in that order.
        addBack(mTextureAtlas,new Runnable() {
            @Override
            public void run() {
                assets.removeDir(R.classes.sinology.class);
                dispose();
            }
        });
        // Runs after every button and the back action have been added to the stage.
        showMenu();
    }
    
    @Override
    protected void setBackground(String... imgs) {
        super.setBackground(imgs);
    }

}
