/*
 * Checks the two ways an account returns to guest mode: choosing logout in SettingAct's list and
 * confirming it in a dialog, and a request the backend refuses because the account's token was
 * renewed without the app knowing.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.login.RegPerfectInformationAct;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.user.SettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.LoginEndpoints;

/** Logout from SettingAct and a token failure return the app to guest mode (SettingActivity: SettingActivityLogoutTest). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoginTestSupport {

    private BackendServer.User account() {
        // A phone account with no password, created fresh for each test.
        return LoginEndpoints.createAccount("13500135000", null, "小王");
    }

    @Test
    public void logoutFromSettingAct() throws Exception {
        loginAs(account());
        SettingAct set = open(SettingAct.class);
        ListView list = set.findViewById(R.id.set_list);
        ListAdapter adapter = list.getAdapter();
        int logoutRow = -1;
        // Scans every row and keeps the last one whose text includes the logout label; -1 stays
        // when no row has it.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (hasText(row, "退出")) {
                logoutRow = i;
            }
        }
        assertTrue(logoutRow >= 0);
        // The row click opens a confirmation dialog, whose button with the same label confirms.
        list.performItemClick(adapter.getView(logoutRow, null, list), logoutRow, logoutRow);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");

        waitFor(() -> !loggedIn());
        waitFor(set::isFinishing);
        // Logging out leaves the stored token as the empty string.
        assertEquals("", LXApplication.getInstance().getToken());
    }

    @Test
    public void tokenFailureTurnsAppIntoGuest() throws Exception {
        BackendServer.User user = account();
        loginAs(user);
        // After renewal the token the app holds is no longer the user's current one.
        BackendServer.renewToken(user);

        RegPerfectInformationAct act = open(RegPerfectInformationAct.class);
        ((EditText) act.findViewById(R.id.et_name)).setText("改个名");
        // Saving the profile sends the old token; that refusal must drop the app to guest and show
        // the login-expired toast while the screen stays open.
        act.findViewById(R.id.regGoon).performClick();

        waitFor(() -> !loggedIn());
        waitForToast("登陆失效，请重新登陆");
        assertFalse(act.isFinishing());
    }
}
