/*
 * Dialog whose views are looked up once in the constructor. show(msg, tip, drawableRes) fills the
 * message, tip and image and then displays it, and the OK button dismisses it. setButtonOk only
 * relabels the button, so it can be called before or after show.
 */
package com.elrotro.mgarden.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrotro.appstore.en.R;

/**
 * 支付结果框：图片、结果文字、可选的说明、确定按钮
 */
public class PayResultDialog extends Dialog {
    private final ImageView image;
    private final TextView message;
    private final TextView tip;
    private final Button ok;

    public PayResultDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_pay_result);
        image = (ImageView) findViewById(R.id.pay_result_image);
        message = (TextView) findViewById(R.id.pay_result_message);
        tip = (TextView) findViewById(R.id.pay_result_tip);
        ok = (Button) findViewById(R.id.pay_result_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setButtonOk(String text) {
        ok.setText(text);
    }

    /**
     * @param tip 结果下方的说明，null 时不显示
     */
    public void show(String msg, String tip, int drawableRes) {
        message.setText(msg);
        this.tip.setText(tip);
        // A null tip is hidden with GONE so it takes no space in the layout, and any non-null tip
        // stays visible.
        this.tip.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        image.setImageResource(drawableRes);
        show();
    }
}
