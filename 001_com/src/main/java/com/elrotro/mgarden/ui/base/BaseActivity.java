/*
 * Base Activity that lazily creates one LoadingDialog and reuses it for every showLoading call.
 * hideLoading dismisses it only while it is showing, and onDestroy hides it so it is dismissed
 * before the activity goes away.
 */
package com.elrotro.mgarden.ui.base;

import android.app.Activity;

import com.elrotro.mgarden.ui.dialog.LoadingDialog;

/**
 * 应用中 Android 界面的基类：等待框
 */
public class BaseActivity extends Activity {
    private LoadingDialog loadingDialog;

    public void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show(text);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
