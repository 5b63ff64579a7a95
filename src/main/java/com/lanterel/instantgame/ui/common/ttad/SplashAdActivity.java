package com.lanterel.instantgame.ui.common.ttad;

import android.os.Bundle;

import basic.common.base.BaseActivity;

import com.lanterel.instantgame.R;

/**
 * 开屏广告。附加参数 code_id(广告位) 和 from_id(从哪里打开)。
 * 广告SDK在这里是不放广告的替身，没有开屏广告可放，页面随即关闭。
 */
public class SplashAdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        finish();
    }

    @Override
    protected String getCustomTitle() {
        return "开屏广告";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
