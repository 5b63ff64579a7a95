/*
 * Walks password recovery through the login screens against the backend login endpoints. An
 * account with a known password is created, the forgot-password link leads to the SMS step, and
 * the code the backend recorded for the phone is typed in. The second step must reject two
 * differing passwords and accept matching ones. Afterwards, logging in with the old password fails
 * and logging in with the new one succeeds.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import basic.common.login.FindPwd1;
import basic.common.login.FindPwd2;
import basic.common.login.LoginDlgPsd;
import basic.common.login.LoginEditLayout;
import basic.common.util.MD5FileUtil;

import com.lanterel.instantgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.LoginEndpoints;

/** Password recovery by SMS code; mismatched passwords are refused and the new password works. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest extends LoginTestSupport {

    private static final String PHONE = "13700137000";

    @Test
    public void recoverPasswordThenLoginWithIt() throws Exception {
        // The account stores the MD5 of the plain-text password.
        LoginEndpoints.createAccount(PHONE, MD5FileUtil.md5Encrypt("old12345"), "小李");
        LoginDlgPsd dlg = open(LoginDlgPsd.class);
        dlg.findViewById(R.id.tv_forget_pwd).performClick();
        FindPwd1 step1 = openNext(dlg, FindPwd1.class);

        LoginEditLayout mobile = step1.findViewById(R.id.cv_single_mobile);
        LoginEditLayout code = step1.findViewById(R.id.cv_single_authcode);
        mobile.getEditText().setText(PHONE);
        // Requesting a code makes the backend record one for the phone and disables the request
        // button.
        code.getRightText().performClick();
        waitFor(() -> smsCode(PHONE) != null);
        waitFor(() -> !code.getRightText().isEnabled());

        code.getEditText().setText(smsCode(PHONE));
        step1.findViewById(R.id.btn_goon).performClick();
        // The first step finishes only after the code is accepted; the second step then receives
        // the phone and a safe code in its intent.
        waitFor(step1::isFinishing);
        FindPwd2 step2 = openNext(step1, FindPwd2.class);
        assertEquals(PHONE, step2.getIntent().getStringExtra("phoneStr"));
        assertNotNull(step2.getIntent().getStringExtra("safeCode"));

        LoginEditLayout pwd1 = step2.findViewById(R.id.cv_edit_layout_1);
        LoginEditLayout pwd2 = step2.findViewById(R.id.cv_edit_layout_2);
        pwd1.getEditText().setText("new12345");
        pwd2.getEditText().setText("new54321");
        step2.findViewById(R.id.btn_goon).performClick();
        // Differing passwords are refused with a toast, and both fields are cleared for a new
        // attempt.
        waitForToast("两次输入的密码不一样请重新输入！");
        assertEquals("", pwd1.getEditTextString());
        assertEquals("", pwd2.getEditTextString());

        pwd1.getEditText().setText("new12345");
        pwd2.getEditText().setText("new12345");
        step2.findViewById(R.id.btn_goon).performClick();
        waitForToast(string(R.string.find_pwd_success));
        assertTrue(step2.isFinishing());

        LoginDlgPsd again = open(LoginDlgPsd.class);
        ((LoginEditLayout) again.findViewById(R.id.cv_single_mobile)).getEditText().setText(PHONE);
        ((LoginEditLayout) again.findViewById(R.id.cv_single_authcode)).getEditText().setText("old12345");
        again.findViewById(R.id.btn_goon).performClick();
        // The old password now fails with the backend's wrong-credentials message, and no login
        // state is set.
        waitForToast(string(R.string.login_faile) + ":用户名或密码错误");
        assertFalse(loggedIn());

        ((LoginEditLayout) again.findViewById(R.id.cv_single_authcode)).getEditText().setText("new12345");
        again.findViewById(R.id.btn_goon).performClick();
        // Only the new password logs in.
        waitFor(() -> loggedIn());
    }
}
