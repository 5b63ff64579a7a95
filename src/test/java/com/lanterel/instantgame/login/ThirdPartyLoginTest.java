/*
 * Taps the WeChat row of LoginDlgList when WeChat is not installed on the test device. The test
 * expects the install hint toast, and the user must still be a guest with the list still open.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertFalse;

import basic.common.login.LoginDlgList;

import com.lanterel.instantgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without WeChat on the phone, the login list says to install it and the user stays a guest. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends LoginTestSupport {

    @Test
    public void weChatLoginAsksToInstallWeChatFirst() throws Exception {
        LoginDlgList list = open(LoginDlgList.class);
        list.findViewById(R.id.ll_wx).performClick();
        waitForToast(string(R.string.weixin_uninstall));
        assertFalse(loggedIn());
        assertFalse(list.isFinishing());
    }
}
