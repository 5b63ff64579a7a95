package com.lanterel.instantgame.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import basic.common.login.QQCallBackAct;
import basic.common.share.ShareUtils;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The WeChat entry and the QQ share helper run their cancel/error paths on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbackTest extends LoginTestSupport {

    @Test
    public void weChatCallbackCancelAndDeny() throws Exception {
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancel);
        waitForToast(string(R.string.errcode_cancel));
        assertTrue(entry.isFinishing());

        WXEntryActivity entry2 = open(WXEntryActivity.class);
        SendAuth.Resp deny = new SendAuth.Resp();
        deny.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry2.onResp(deny);
        waitForToast(string(R.string.errcode_deny));
        assertTrue(entry2.isFinishing());
    }

    public static class Replies {
        final List<Intent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(Intent intent) {
            if (ShareUtils.ACTION_QQ_SHARE_RESPONSE.equals(intent.getAction())) {
                got.add(intent);
            }
        }
    }

    @Test
    public void qqShareReportsFailureToCaller() throws Exception {
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        try {
            Bundle share = new Bundle();
            share.putInt("req_type", 1);
            share.putString("title", "晒收入");
            share.putString("targetUrl", "http://127.0.0.1:18080/static/x.html");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQCallBackAct.class)
                    .putExtra(QQCallBackAct.KEY_ACT_TYPE, QQCallBackAct.TYPE_SHARE_ACT)
                    .putExtra(QQCallBackAct.KEY_RESPONSE_ACTION, ShareUtils.ACTION_QQ_SHARE_RESPONSE)
                    .putExtra(QQCallBackAct.KEY_SHARE_TYPE, QQCallBackAct.TYPE_SHARE_QQ)
                    .putExtra(QQCallBackAct.KEY_SHARE_DATA, share);
            QQCallBackAct act = open(QQCallBackAct.class, intent);
            waitFor(act::isFinishing);
            assertTrue(replies.got.size() == 1);
            assertFalse(replies.got.get(0).hasExtra(QQCallBackAct.KEY_RESPONSE_DATA));
        } finally {
            EventBus.getDefault().unregister(replies);
        }
    }
}
