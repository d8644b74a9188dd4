/*
 * Full-screen WebView activity. launcher puts the URL into the intent under EXTRA_URL and starts
 * the given class, which can be this class or a subclass such as MessageCenterActivity. onCreate
 * loads that URL with JavaScript and DOM storage on, and onDestroy destroys the WebView.
 */
package com.elrotro.mgarden.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrotro.appstore.en.R;
import com.elrotro.mgarden.ui.base.BaseActivity;

/**
 * 网页界面（课程中心、活动页）：全屏 WebView 打开给定的地址，返回键先在网页内后退
 */
public class CourseCenterActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";

    private WebView webView;

    public static void launcher(Activity activity, String url, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
