package com.elrotro.mgarden.stages.main;

import com.badlogic.gdx.math.Vector2;

/** 页面类型 */
public enum PageType {
    // ATTENTION: 界面比例调整，修改 门的位置 与 dog的位置 （equals 门 dog）
    /** 入口门的坐标 */
    RZ(new Vector2(576, 670)), MA(new Vector2(656, 670)), EN(new Vector2(656, 668)), LO(new Vector2(536, 670));

    /** 门的位置 */
    Vector2 doorVector2;

    /**
     * The vector is stored as given and shared, so mutating it moves every use.
     */
    PageType(Vector2 doorVector2) {
        this.doorVector2 = doorVector2;
    }
}
