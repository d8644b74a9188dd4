/*
 * Shows a share dialog with two buttons and reports which sharing platform was picked. Tapping
 * either button closes the dialog first, then passes that platform's ShareSDK name (Wechat.NAME or
 * WechatMoments.NAME) to the listener, if one is set. show() sets the width before display.
 */
package com.elrotro.mgarden.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.elrotro.appstore.en.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    public ShareDialog(Context context) {
        super(context, R.style.loadingDialog);
        setContentView(R.layout.dialog_share);
        // A tap outside the dialog closes it without calling the listener.
        this.setCanceledOnTouchOutside(true);
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechatmoments).setOnClickListener(this);
    }
    public TextView msg;
    public interface onPlatformSelect{
        void onSelect(String platform);
    }
    /**
     * Optional; while it is null, a button tap only closes the dialog.
     */
    onPlatformSelect onPlatformSelect;
    public void setOnPlatformSelect(ShareDialog.onPlatformSelect onPlatformSelect) {
        this.onPlatformSelect = onPlatformSelect;
    }

    @Override
    public void show() {
        WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
        // Using the shorter screen side keeps the width the same in either orientation; for
        // example, on 1080x1920 w is 1080 and the width becomes 972.
        int w = Math.min(getContext().getResources().getDisplayMetrics().widthPixels,getContext().getResources().getDisplayMetrics().heightPixels);
        mLayoutParams.width = (int)(w*0.9f);
        getWindow().setAttributes(mLayoutParams);
        super.show();
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before the listener runs, so it is already gone when the listener
        // acts.
        dismiss();
        switch (v.getId()){
            case R.id.wechat:
                if (onPlatformSelect!=null){
                    onPlatformSelect.onSelect(Wechat.NAME);
                }
                break;
            case R.id.wechatmoments:
                if (onPlatformSelect!=null){
                    onPlatformSelect.onSelect(WechatMoments.NAME);
                }
                break;
        }
    }
}
