package com.lanterel.instantgame.ui.common.ttad;

import android.content.Intent;
import android.os.Bundle;

import basic.common.base.BaseActivity;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 激励视频。广告SDK在这里是不放广告的替身，视频"播放"为一个普通页面；
 * 关闭(关闭按钮或返回键)即算播完，发出 reward.video.closed，由赚钱页去结算奖励。
 * 附加参数 isFromTreasureBox：从宝箱(赚钱页)打开。
 */
public class RewardVideoActivity extends BaseActivity {

    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        findViewById(R.id.iv_close).setOnClickListener(v -> close());
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        EventBus.getDefault().post(new Intent("com.lanterel.instantgame.reward.video.closed"));
        finish();
    }

    @Override
    protected String getCustomTitle() {
        return "激励视频";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
