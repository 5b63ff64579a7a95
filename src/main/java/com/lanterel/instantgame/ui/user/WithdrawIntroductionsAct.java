/*
 * Shows the withdrawal explanation page in a WebView under a titled top bar. setUpView enables
 * JavaScript and DOM storage, turns caching off so every visit loads the page again, and keeps
 * links the page follows inside the same WebView.
 */
package com.lanterel.instantgame.ui.user;

import android.view.View;

import basic.common.config.StaticResourceUrl;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 提现说明：网页 StaticResourceUrl.WITHDRAW_INTRODUCTIONS_URL
 */
public class WithdrawIntroductionsAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private WebView mWebView;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_withdraw_introductions;
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        mWebView = $(R.id.web_view);

        topbar.setTitle("提现说明");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE every load ignores cached copies and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of passing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(StaticResourceUrl.WITHDRAW_INTRODUCTIONS_URL);
    }
}
