/*
 * Shows a message in a custom long-duration toast built from layout_toast, with only one toast
 * alive at a time: each new message cancels the previous toast first. Empty messages are skipped
 * and every exception is swallowed, so a failed toast never reaches the caller.
 */
package com.elrotro.mgarden.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elrotro.appstore.en.R;
import com.elrotro.mgarden.MGardenApplication;

public class ToastUtils {

    static Toast mToast;

    /**
     * Resolves a string resource id through the application context; an unknown id throws, and the
     * exception is ignored.
     */
    public static void show(int msg) {
        try {
            show(MGardenApplication.instance.getString(msg));
        } catch (Exception err) {
            // ignore
        }
    }

    public static void show(CharSequence msg) {
        try {
            if (!TextUtils.isEmpty(msg)) {
                if (mToast != null) {
                    mToast.cancel();
                }
                // Builds a new Toast each time instead of reusing the cancelled one, with the
                // inflated layout as its view.
                mToast = new Toast(MGardenApplication.instance);
                View view = View.inflate(MGardenApplication.instance, R.layout.layout_toast, null);
                TextView content = (TextView) view.findViewById(R.id.content);
                content.setText(msg);
                mToast.setDuration(Toast.LENGTH_LONG);
                mToast.setView(view);
                mToast.show();
            }
        } catch (Exception err) {
            // ignore
        }
    }

}
