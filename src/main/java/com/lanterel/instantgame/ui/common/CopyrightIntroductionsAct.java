package com.lanterel.instantgame.ui.common;

import android.view.View;

import basic.common.config.StaticResourceUrl;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 版权说明页面(StaticResourceUrl.COPYRIGHT_INTRODUCTIONS_URL)
 */
public class CopyrightIntroductionsAct extends AbsBaseFragmentActivity {

    private WebView mWebView;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_web_page;
    }

    @Override
    protected void setUpView(View view) {
        Topbar topbar = $(R.id.topbar);
        topbar.showConfig("版权说明", true, false, false);
        mWebView = $(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(StaticResourceUrl.COPYRIGHT_INTRODUCTIONS_URL);
    }

}
