/*
 * Builds the math class screen once its assets are loaded: a seven-part background, two looping
 * Spine animations and one lesson button for each entry in BUTTON_POSITION. The constructor
 * registers the math asset directory under class type MA, and onLoadFinish later reads the atlas
 * and images from the assets object by path. Each button is stored in the inherited clazzButtons
 * list and added to mRootGroup. That list is then read to attach a reminder animation to the
 * current lesson. The back action unregisters the same directory and disposes the stage.
 */
package com.elrotro.mgarden.stages.classes;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.utils.datautil.ClassManager;
import com.elrotro.mgarden.utils.datautil.PlayManager;
import com.elrotro.mgarden.utils.libgdxutil.SpineGroup;

public class MathStage extends BaseClassStage {
    static Vector2[] SHU1POSITION = new Vector2[] {
            new Vector2 (154 , 144 ),
            new Vector2 (264 , 151 ),
            new Vector2 (163 , 232 ),
            new Vector2 (270 , 246 ),
            new Vector2 (207 , 297 ),
            new Vector2 (161 , 427 ),
            new Vector2 (216 , 465 ),
            new Vector2 (141 , 602 ),
    };
        
    /**
     * Positions of the 36 lesson buttons, numbered 1 to 36, measured with y running down from the
     * top; x reaches past 18000, so onLoadFinish scales both coordinates by 0.52 when placing
     * them.
     */
    static Vector2[] BUTTON_POSITION = new Vector2[] {
            new Vector2(605, 1458),
            new Vector2(624, 921 ),
            new Vector2(909, 750 ),
            new Vector2(1522, 746),
            new Vector2(2241, 726),
            new Vector2(2262, 974),
            new Vector2(2929, 942),
            new Vector2(3535, 899),
            new Vector2(4315, 966),
            new Vector2(4809, 1066),
            new Vector2(5337, 1169),
            new Vector2(5776, 1200),
            new Vector2(6477, 1153),
            new Vector2(6935, 1071),
            new Vector2(7325, 963),
            new Vector2(7783, 1004),
            new Vector2(8304, 1093),
            new Vector2(8833, 1160),
            new Vector2(9669, 1152),
            new Vector2(9883, 689),
            new Vector2(10901.924f, 755.7693f),
            new Vector2(11018, 1443),
            new Vector2(11592.309f, 1140.3846f),
            new Vector2(11615.385f, 659.6154f),
            new Vector2(12107.692f, 405.76926f),
            new Vector2(12446.154f, 971.1539f),
            new Vector2(12832.692f, 1096.1539f),
            new Vector2(13698.077f, 1038.4615f),
            new Vector2(14226.924f, 1005.7693f),
            new Vector2(14719.231f, 965.38464f),
            new Vector2(15265.385f, 944.2308f),
            new Vector2(15815.385f, 890.38464f),
            new Vector2(16476.924f, 884.6154f),
            new Vector2(17086.54f, 907.6923f),
            new Vector2(17580.77f, 986.5385f),
            new Vector2(18155.77f, 1007.6923f)
    };
    
    static Vector2[] LUDENG2POSITION = new Vector2[] {
        new Vector2(6222, 171),
        new Vector2(5667, 194),
        new Vector2(5980, 433),
        new Vector2(5694, 593),
        new Vector2(5844, 630)
    };
        
    TextureAtlas mTextAtlas;
    public MathStage() {
        // Passes the math class type to the base; the button and reminder code below works with
        // the inherited type field.
        super(ClassManager.ClassType.MA);
        assets.addDir(R.classes.math.class);
        
    }
  

    @Override
    public void onLoadFinish() {
        super.onLoadFinish();
        // Stored in a field because the back button built at the end of this method is drawn from
        // the same atlas.
        mTextAtlas = assets.get("classes/math/imgs/math.atlas");
        setBackground("classes/math/imgs/bg1_1.png",
                "classes/math/imgs/bg1_2.png",
                "classes/math/imgs/bg1_3.png",
                "classes/math/imgs/bg1_4.png",
                "classes/math/imgs/bg1_5.png",
                "classes/math/imgs/bg1_6.png",
                "classes/math/imgs/bg1_7.png");
        
        SpineGroup bus=new SpineGroup("classes/math/anims/qiche1.json");
        // Y is given as a distance from the top and is flipped into libGDX's upward y axis by
        // subtracting it from the stage height; unlike the buttons, this offset is not scaled.
        bus.setPosition(652.16f, getHeight()-725f);
        bus.playAnim("idle", true);
        mRootGroup.addActor(bus);
        
        SpineGroup pao=new SpineGroup("classes/math/anims/pao.json");
        pao.setPosition(4732.16f, getHeight()-313f);
        pao.playAnim("pao", true);
        mRootGroup.addActor(pao);
        // For i = 0, (605, 1458) becomes x = 314.6 and y = getHeight() - 758.16, and the button
        // gets lesson number 1, so button numbers always run one above the array index.
        for(int i=0;i<BUTTON_POSITION.length;i++){
            SpineGroup anNiu = new SpineGroup("classes/math/anims/anniu.json");
            ClazzButton button = new ClazzButton(anNiu, i + 1,"MA","classes/math/imgs/math.atlas",-50,0,1);
            // button positions are authored at full scale and shrunk to the stage
            button.setPosition(BUTTON_POSITION[i].x*0.52f,getHeight()-BUTTON_POSITION[i].y*0.52f);
            button.setName(toClassId(i + 1));
            // Updates the new button's state for this class type before it is added to the list
            // and the scene.
            button.refreshState(type);
            clazzButtons.add(button);
            mRootGroup.addActor(button);
        }
        
        // The result of getCurrentPlay is used directly as an index into clazzButtons, so it must
        // be a valid index into that list.
        remind("classes/enlish/anims/hu.json", clazzButtons.get(PlayManager.get().getCurrentPlay(type)));
        
        // When pressed, the back action first removes the asset directory registered in the
        // constructor and then disposes this stage.
        addBack(mTextAtlas,new Runnable() {
            @Override
            public void run() {
                assets.removeDir(R.classes.math.class);
                dispose();
            }
        });
        showMenu();
    }


}
