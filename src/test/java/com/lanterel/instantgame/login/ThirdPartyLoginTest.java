package com.lanterel.instantgame.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import basic.common.login.LoginDlgList;
import basic.common.login.QQCallBackAct;

import com.lanterel.instantgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** QQ and WeChat login run their failure paths on the stand-ins; see ShareCallbackTest for the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestSupport {

    @Test
    public void qqLoginFailsWithoutClientAndWeChatNeedsInstall() throws Exception {
        LoginDlgList list = open(LoginDlgList.class);
        list.findViewById(R.id.tv_qq).performClick();
        QQCallBackAct qq = openNext(list, QQCallBackAct.class);
        waitForToast("登录失败");
        assertTrue(qq.isFinishing());

        list.findViewById(R.id.ll_wx).performClick();
        waitForToast(string(R.string.weixin_uninstall));
        assertFalse(loggedIn());
        assertFalse(list.isFinishing());
    }
}
