/*
 * Chooses the first stage to show from the application package name. The main package gets
 * MainStage. Every other package first registers the R.main asset directory with Assets and then
 * gets the stage for its subject, and any package not listed falls back to EnglishStage.
 */
package com.elrotro.mgarden.utils;

import com.elrotro.mgarden.R.R;
import com.elrotro.mgarden.stages.classes.EnglishStage;
import com.elrotro.mgarden.stages.classes.LogicStage;
import com.elrotro.mgarden.stages.classes.MathStage;
import com.elrotro.mgarden.stages.classes.RzStage;
import com.elrotro.mgarden.stages.main.MainStage;
import com.elrotro.mgarden.utils.libgdxutil.Assets;
import com.elrotro.mgarden.utils.libgdxutil.BaseStage;

public class SubpackageUtils {

    public static BaseStage createMainStage(String pkgName) {
        BaseStage stage;

        if (pkgName.equals("com.elrotro.mgarden")) {
            stage = new MainStage();
        } else {
            // Runs before the stage is built for every non-main package, including unknown ones
            // that end up with EnglishStage.
            Assets.get().addDir(R.main.class);

            if (pkgName.equals("com.elrotro.appstore.ma")) {
                stage = new MathStage();
            } else if (pkgName.equals("com.elrotro.appstore.rz")) {
                stage = new RzStage();
            } else if (pkgName.equals("com.elrotro.appstore.en")) {
                stage = new EnglishStage();
            } else if (pkgName.equals("com.elrotro.appstore.lo")) {
                stage = new LogicStage();
            } else {
                stage = new EnglishStage();
            }
        }

        return stage;
    }

}
