/*
 * A stage that only passes its name up to BaseStage.
 */
package com.elrotro.g089;

import cn.mirato.utils.BaseStage;

public class Stage089 extends BaseStage {
    public Stage089(String name) {
        super(name);
    }
}
