/*
 * Covers login by phone number and SMS code on RegQC1, whose mobile and code LoginEditLayouts
 * share one continue button and whose code field's right text requests the SMS. LoginEndpoints
 * records the SMS and the accounts, so smsCode reads the code and userByCellphone checks what
 * registration stored. One test swaps the recommendation handler to show that a token failure
 * raised by the message tab during login does not undo the new login.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import basic.common.login.LoginDlgList;
import basic.common.login.LoginEditLayout;
import basic.common.login.RegPerfectInformationAct;
import basic.common.login.RegQC1;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.user.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.LoginEndpoints;

/** Phone + SMS code registers (then completes the profile) or logs in; the own profile then shows in the top bar. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends LoginTestSupport {

    private static final String PHONE = "13800138000";

    @Test
    public void codeLoginRegistersAndShowsProfileInTopBar() throws Exception {
        LoginDlgList list = open(LoginDlgList.class);
        list.findViewById(R.id.tv_phone).performClick();
        RegQC1 reg = openNext(list, RegQC1.class);
        LoginEditLayout mobile = reg.findViewById(R.id.cv_single_mobile);
        LoginEditLayout code = reg.findViewById(R.id.cv_single_authcode);
        // The get-code button is the right-hand text of the code field, not a view with its own
        // id.
        View getCode = code.getRightText();
        View goon = reg.findViewById(R.id.regGoon);

        // Validation runs in order: an empty number gives input_mobile, the five-digit 12345 gives
        // moible_noncompliant, and only a valid number gets a code.
        getCode.performClick();
        waitForToast(string(R.string.input_mobile));
        mobile.getEditText().setText("12345");
        getCode.performClick();
        waitForToast(string(R.string.moible_noncompliant));

        mobile.getEditText().setText(PHONE);
        getCode.performClick();
        waitForToast(string(R.string.authcode_sended));
        // Once a code is sent the get-code button is disabled, so a second request cannot be made
        // at once.
        assertFalse(getCode.isEnabled());
        String sms = smsCode(PHONE);
        assertNotNull(sms);

        goon.performClick();
        // With the code empty, continue only shows authritycode_cant_empty.
        waitForToast(string(R.string.authritycode_cant_empty));

        code.getEditText().setText(sms);
        goon.performClick();
        waitFor(() -> loggedIn());

        // A successful code login finishes both RegQC1 and the LoginDlgList that opened it.
        assertTrue(reg.isFinishing());
        assertTrue(list.isFinishing());
        // 新注册的手机号接着完善资料
        openNext(reg, RegPerfectInformationAct.class);
        // The number had no account before, so the login created one, and the app now carries that
        // account's id and number.
        assertNotNull(LoginEndpoints.userByCellphone(PHONE));
        assertEquals(LoginEndpoints.userByCellphone(PHONE).id, LXApplication.getInstance().getAccountId());
        assertEquals(PHONE, LXApplication.getInstance().getCloudContact().getCellphone());

        SettingActivity host = open(SettingActivity.class);
        Topbar topbar = host.findViewById(R.id.topbar);
        // The left side of the bar shows the own profile; the expected name ends in 8000, the last
        // four digits of PHONE.
        IntentHelper.setTopBarLeft(host, topbar, EventBus.getDefault(), 1);
        TextView name = topbar.findViewById(R.id.tv_name);
        assertEquals("用户8000", name.getText().toString());
    }

    /**
     * An existing account logs in by SMS while the message tab is open: the tab reloads its
     * recommendations before the profile has arrived (without a token); a server that refuses such
     * a request as token failure does not log the new account out, and no profile page opens.
     */
    @Test
    public void existingAccountLogsInWhileTheMessageTabIsOpen() throws Exception {
        LoginEndpoints.createAccount(PHONE, null, "小王");
        // Keeps the original handler so requests that do carry a user are still answered normally.
        BackendServer.Handler recommend = BackendServer.handler("api/fans/recommendList/");
        // Requests with no user are refused with CODE_TOKEN_INVALID, the reply the app treats as
        // an expired login.
        BackendServer.on("api/fans/recommendList/", r -> r.user() == null
                ? BackendServer.reply(BackendServer.CODE_TOKEN_INVALID, "token invalid") : recommend.handle(r));
        // MainActivity starts on the message tab through the tab extra, so the tab is live while
        // the login runs.
        open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMessage));
        RegQC1 reg = open(RegQC1.class);
        LoginEditLayout code = reg.findViewById(R.id.cv_single_authcode);
        ((LoginEditLayout) reg.findViewById(R.id.cv_single_mobile)).getEditText().setText(PHONE);
        code.getRightText().performClick();
        waitForToast(string(R.string.authcode_sended));
        code.getEditText().setText(smsCode(PHONE));
        reg.findViewById(R.id.regGoon).performClick();

        waitFor(() -> loggedIn());
        // The refused tokenless request does show the login-expired toast, yet the account stays
        // logged in.
        waitForToast("登陆失效，请重新登陆");
        assertTrue(loggedIn());
        assertTrue(reg.isFinishing());
        // An existing account gets no profile-completion screen: RegQC1 started nothing.
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegQC1 reg = open(RegQC1.class);
        LoginEditLayout mobile = reg.findViewById(R.id.cv_single_mobile);
        LoginEditLayout code = reg.findViewById(R.id.cv_single_authcode);
        mobile.getEditText().setText(PHONE);
        code.getRightText().performClick();
        waitForToast(string(R.string.authcode_sended));

        String sms = smsCode(PHONE);
        // Picks a code that cannot match the sent one: 222222 if the SMS code is 111111, otherwise
        // 111111.
        code.getEditText().setText(sms.equals("111111") ? "222222" : "111111");
        reg.findViewById(R.id.regGoon).performClick();
        waitForToast("短信验证码错误");
        // A refused code empties the code field and the app stays a guest.
        assertEquals("", code.getEditTextString());
        assertFalse(loggedIn());
    }
}
