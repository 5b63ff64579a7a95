/*
 * Checks logout end to end against the test backend. An account is created, the app is logged in
 * as it, and SettingActivity is opened. The test taps the logout button and then the confirm text
 * in the dialog. It waits until the app is a guest again and the screen is finishing, then
 * compares tokens to confirm the server replaced the old one.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertNotEquals;


import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginEndpoints;

/** The logout button of SettingActivity returns the app to guest mode and ends the token on the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityLogoutTest extends LoginTestSupport {

    @Test
    public void logoutFromSettingActivity() throws Exception {
        BackendServer.User user = LoginEndpoints.createAccount("13500135000", null, "小王");
        loginAs(user);
        // The token is kept before logout because the final assertion compares it with user.token,
        // which must hold a different value once the server ends the old one.
        String token = user.token;
        SettingActivity set = open(SettingActivity.class);
        set.findViewById(R.id.loginOut).performClick();
        // The confirm button is the one in the most recently shown dialog, and it is found by its
        // visible text rather than by an id.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");

        waitFor(() -> !loggedIn());
        waitFor(set::isFinishing);
        // 服务器上的token已作废
        assertNotEquals(token, user.token);
    }
}
