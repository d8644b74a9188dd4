/*
 * Non-cancelable dialog in the loadingDialog style whose text comes from show(text). Calling
 * show(text) again while it is visible only updates the message.
 */
package com.elrotro.mgarden.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elrotro.appstore.en.R;

/**
 * 带文字的转圈等待框
 */
public class LoadingDialog extends Dialog {
    private final TextView message;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        message = (TextView) findViewById(R.id.loading_text);
    }

    public void show(CharSequence text) {
        message.setText(text);
        if (!isShowing()) {
            show();
        }
    }
}
