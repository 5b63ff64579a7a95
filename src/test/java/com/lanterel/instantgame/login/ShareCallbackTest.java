/*
 * Calls WXEntryActivity.onResp directly with two hand-built SendAuth replies, one cancelled and
 * one denied. Each reply must produce its own string-resource toast and leave that entry
 * finishing.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertTrue;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WeChat entry turns a cancelled or denied reply into its message and closes. */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbackTest extends LoginTestSupport {

    @Test
    public void weChatCallbackCancelAndDeny() throws Exception {
        // No real WeChat reply is involved: the error code is set on a bare SendAuth.Resp and
        // passed straight to onResp.
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancel);
        waitForToast(string(R.string.errcode_cancel));
        assertTrue(entry.isFinishing());

        // A fresh entry is opened for the second case because the first one is already finishing
        // after handling its reply.
        WXEntryActivity entry2 = open(WXEntryActivity.class);
        SendAuth.Resp deny = new SendAuth.Resp();
        deny.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        entry2.onResp(deny);
        waitForToast(string(R.string.errcode_deny));
        assertTrue(entry2.isFinishing());
    }
}
