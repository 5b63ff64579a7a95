/*
 * Runs password login through the real screens against the backend: RegQC1's top-bar text opens
 * LoginDlgPsd, and submit fills its two fields and taps continue. LoginEndpoints creates accounts,
 * counts wrong passwords, issues captchas and freezes accounts, and each test reads the outcome
 * from toasts, the login state and the intent the screen starts next.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import basic.common.login.LoginAuthCodeAct;
import basic.common.login.LoginDlgPsd;
import basic.common.login.LoginEditLayout;
import basic.common.login.LoginMsgDialogAct;
import basic.common.login.RegQC1;
import basic.common.util.MD5FileUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import backend.LoginEndpoints;

/** Password login, the captcha step after repeated wrong passwords, and the frozen-account message. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends LoginTestSupport {

    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "abc12345";

    /**
     * The top-bar button has no id, so it is found by its text; the click must start LoginDlgPsd.
     */
    private LoginDlgPsd openPasswordLogin() {
        RegQC1 reg = open(RegQC1.class);
        clickText(reg.findViewById(R.id.topbar), "密码登录");
        return openNext(reg, LoginDlgPsd.class);
    }

    /**
     * The password goes into the field with id cv_single_authcode, the same layout id as the code
     * field on RegQC1.
     */
    private static void submit(LoginDlgPsd dlg, String mobile, String password) {
        ((LoginEditLayout) dlg.findViewById(R.id.cv_single_mobile)).getEditText().setText(mobile);
        ((LoginEditLayout) dlg.findViewById(R.id.cv_single_authcode)).getEditText().setText(password);
        dlg.findViewById(R.id.btn_goon).performClick();
    }

    @Test
    public void wrongPasswordRefusedRightPasswordLogsIn() throws Exception {
        // The backend stores MD5FileUtil's digest of PASSWORD rather than the plain text.
        BackendServer.User user = LoginEndpoints.createAccount(PHONE, MD5FileUtil.md5Encrypt(PASSWORD), "老张");
        LoginDlgPsd dlg = openPasswordLogin();

        submit(dlg, PHONE, "wrong123");
        // A wrong password yields the login_faile text plus the backend's reason, and the app
        // stays a guest.
        waitForToast(string(R.string.login_faile) + ":用户名或密码错误");
        assertFalse(loggedIn());

        submit(dlg, PHONE, PASSWORD);
        waitFor(() -> loggedIn());
        assertEquals(user.id, LXApplication.getInstance().getAccountId());
        assertEquals("老张", LXApplication.getInstance().getCloudContact().getName());
        assertTrue(dlg.isFinishing());
        // After the right password the dialog finishes and the next screen it started is
        // MainActivity.
        Intent main = shadowOf(dlg).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 图片真的解码：不是图片的应答就没有位图
    public void captchaAfterRepeatedWrongPasswords() throws Exception {
        LoginEndpoints.createAccount(PHONE, MD5FileUtil.md5Encrypt(PASSWORD), "老张");
        LoginDlgPsd dlg = openPasswordLogin();
        // Each of the MAX_WRONG_PASSWORD wrong tries waits for its own toast, and the reset makes
        // the next wait need a fresh toast instead of matching the previous one.
        for (int i = 0; i < LoginEndpoints.MAX_WRONG_PASSWORD; i++) {
            submit(dlg, PHONE, "wrong123");
            waitForToast(string(R.string.login_faile) + ":用户名或密码错误");
            org.robolectric.shadows.ShadowToast.reset();
        }
        // With the limit reached, even the right password does not log in; the dialog finishes and
        // starts LoginAuthCodeAct.
        submit(dlg, PHONE, PASSWORD);
        waitFor(dlg::isFinishing);

        LoginAuthCodeAct auth = openNext(dlg, LoginAuthCodeAct.class);
        // 第一张图片加载完(成功或失败)后才会换新图
        android.widget.ImageView image = auth.findViewById(R.id.image);
        // Waits until the backend has issued a captcha for PHONE and the image view holds a
        // drawable.
        waitFor(() -> LoginEndpoints.captchaFor(PHONE) != null && image.getDrawable() != null);
        // 验证码是一张图片(不是加载失败的灰块)
        assertTrue(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        EditText edit = auth.findViewById(R.id.edit);
        // Picks a code that cannot match: 1111 when the captcha is 0000, otherwise 0000.
        edit.setText(LoginEndpoints.captchaFor(PHONE).equals("0000") ? "1111" : "0000");
        clickText(auth.findViewById(R.id.topbar), string(R.string.ok));
        waitForToast(string(R.string.login_authcode_error));
        // A wrong captcha clears the field and keeps the app a guest.
        assertEquals("", edit.getText().toString());
        assertFalse(loggedIn());

        // Waits for the backend's current captcha before typing it; the reset lets the later check
        // see only toasts shown after this point.
        waitFor(() -> LoginEndpoints.captchaFor(PHONE) != null);
        org.robolectric.shadows.ShadowToast.reset();
        edit.setText(LoginEndpoints.captchaFor(PHONE));
        clickText(auth.findViewById(R.id.topbar), string(R.string.ok));
        waitFor(() -> loggedIn());
        assertTrue(auth.isFinishing());
        // 验证码对了：进入主界面，没有"登录失败"的提示
        Intent main = shadowOf(auth).getNextStartedActivity();
        // A missing intent is reported as null in the assertion message rather than throwing.
        assertEquals("main screen started after the right captcha",
                MainActivity.class.getName(), main == null ? null : main.getComponent().getClassName());
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        // The latest toast may be null; only a toast containing the login_faile text fails here.
        assertFalse(toast, toast != null && toast.contains(string(R.string.login_faile)));
    }

    @Test
    public void frozenAccountShowsMessage() throws Exception {
        BackendServer.User user = LoginEndpoints.createAccount(PHONE, MD5FileUtil.md5Encrypt(PASSWORD), "老张");
        LoginEndpoints.freeze(user.id);
        LoginDlgPsd dlg = openPasswordLogin();

        submit(dlg, PHONE, PASSWORD);
        // peek leaves the intent queued, so the following get still finds it.
        waitFor(() -> shadowOf(dlg).peekNextStartedActivity() != null);
        Intent msg = shadowOf(dlg).getNextStartedActivity();
        assertEquals(LoginMsgDialogAct.class.getName(), msg.getComponent().getClassName());
        // The msg extra must mention the frozen state.
        assertTrue(msg.getStringExtra("msg").contains("冻结"));
        assertFalse(loggedIn());
        // Opening the message screen checks it can be created from this intent, and teardown
        // destroys it.
        open(LoginMsgDialogAct.class, msg);
    }
}
