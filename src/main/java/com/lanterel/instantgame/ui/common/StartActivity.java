/*
 * Full-screen launch screen that starts TtadPreLoadUtil preloading, then after 1000 ms finishes
 * itself and opens MainActivity, so pressing back from the main screen does not return here.
 */
package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import basic.common.base.BaseActivity;
import basic.common.ttad.TtadPreLoadUtil;

import com.lanterel.instantgame.R;

public class StartActivity extends BaseActivity {

    @Override
    protected String getCustomTitle() {
        return "启动页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        TtadPreLoadUtil.getInstance().preLoad(this);
        new Handler().postDelayed(() -> {
            // The posted runnable runs on the main thread after the 1000 ms delay.
            finish();
            startActivity(new Intent(ctx, MainActivity.class));
        }, 1000);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
