/*
 * Stand-in for com.mob.MobSDK of MobSDK/ShareSDK (served only by Mob's own repository): init keeps the
 * application context, which is all the app asks of it.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
