/*
 * Fills the Config base with the main menu's settings: a background image, menu music, one button
 * animation atlas per chapter, and each button's screen position.
 */
package com.elrotro.l00en001;

import com.badlogic.gdx.math.Vector2;
import com.elrotro.access.Config;

public class LessonConfig extends Config {
    public static final String TLK_WHAT_IS_THAT = "en_tlk001";
    public static final String TLK_IT_IS_A = "en_tlk002";

    public static final String SEN_IT_IS = "en_sen001";

    public static final String WRD_DOG = "en_wrd001";
    public static final String WRD_CAT = "en_wrd002";
    public static final String WRD_DUCK = "en_wrd003";
    public static final String WRD_PIG = "en_wrd004";

    public LessonConfig() {
        bgPath = "claz/mainStage/image/bg.png";
        bgmPath = "claz/mainStage/sound/bgm_menu.mp3";
        // The six atlases follow the same ch1 to ch6 order as chapterPos below.
        buttonPath = new String[]{
                "claz/mainStage/anim/ch1/fangdajing.atlas",
                "claz/mainStage/anim/ch2/tuban.atlas",
                "claz/mainStage/anim/ch3/shetou.atlas",
                "claz/mainStage/anim/ch4/maitian.atlas",
                "claz/mainStage/anim/ch5/taideng.atlas",
                "claz/mainStage/anim/ch6/dianshi.atlas"
        };
        // x grows by about 315 per chapter (53, 371, 686, and so on), while y alternates near 460
        // and 730, which places the six buttons in a zigzag row.
        chapterPos = new Vector2[]{
                new Vector2(53, 464),
                new Vector2(371, 732),
                new Vector2(686, 458),
                new Vector2(1011, 728),
                new Vector2(1324, 459),
                new Vector2(1639, 732)
        };
    }
}
