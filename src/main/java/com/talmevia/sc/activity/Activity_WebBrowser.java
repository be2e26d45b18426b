/*
 * Shows a page from the app's host inside an X5WebView. The relative path in the "url" intent
 * extra is appended to HostUrl, a loading dialog covers each page load, and the back button closes
 * the screen. All cookies are removed when the activity is destroyed.
 */
package com.talmevia.sc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.talmevia.sc.R;
import com.talmevia.sc.common.AppConfig;
import com.talmevia.sc.common.MethodUtils;
import com.talmevia.sc.utils.CommonUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import view.X5WebView;

public class Activity_WebBrowser extends Activity implements View.OnClickListener {
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置沉浸式状态栏
        CommonUtil.changeStatusBar(this);

        setContentView(R.layout.activity_webbrowser);
        // MethodUtils keeps its loading dialog in a static field shared by all screens. Here it is
        // dismissed and the reference cleared before this screen starts its own page-load dialogs.
        MethodUtils.loadingDialogDismiss();
        MethodUtils.loadingDialog = null;
        InitView();
    }

    private void InitView() {
        webView = findViewById(R.id.web_webview);
        findViewById(R.id.btn_back).setOnClickListener(this);
        String url = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                return super.shouldOverrideUrlLoading(webView, s);
            }
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Each navigation start shows the dialog, and onPageFinished dismisses it.
                MethodUtils.LoadingDialog(Activity_WebBrowser.this, "Loading...");
                super.onPageStarted(webView, s, bitmap);
            }
            @Override
            public void onPageFinished(WebView webView, String s) {
                MethodUtils.loadingDialogDismiss();
            }
        });

        // For example, the extra "news/1.html" loads HostUrl + "/news/1.html"; a missing extra is
        // appended as the text "null".
        webView.loadUrl(AppConfig.HostUrl + "/" + url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    class JavascriptInterface {
        private Context context;

        JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readNow() {
        }

        @android.webkit.JavascriptInterface
        public void ShareWX() {

        }

        @android.webkit.JavascriptInterface
        public void FinishThis() {

        }

        @android.webkit.JavascriptInterface
        public void ShareWenCui() {

        }
    }

    @Override
    protected void onDestroy() {
        //清除全部cookie信息
        CookieManager.getInstance().removeAllCookie();
        //清除会话cookie
        CookieManager.getInstance().removeSessionCookie();
        super.onDestroy();
    }
}
