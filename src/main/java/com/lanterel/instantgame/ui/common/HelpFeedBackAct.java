package com.lanterel.instantgame.ui.common;

import android.view.View;

import basic.common.config.StaticResourceUrl;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 帮助与反馈页面；右上角进入意见反馈(StaticResourceUrl.HELP_FEEDBACK_URL)
 */
public class HelpFeedBackAct extends AbsBaseFragmentActivity {

    private WebView mWebView;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_web_page;
    }

    @Override
    protected void setUpView(View view) {
        Topbar topbar = $(R.id.topbar);
        topbar.showConfig("帮助与反馈", true, false, true);
        topbar.showButtonText("意见反馈", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
                IntentHelper.gotoFeedBackAct(context);
            }
        });
        mWebView = $(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(StaticResourceUrl.HELP_FEEDBACK_URL);
    }

}
