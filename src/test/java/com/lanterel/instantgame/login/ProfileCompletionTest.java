/*
 * Fills RegPerfectInformationAct for a fresh passwordless account and checks the backend
 * afterwards: pickAvatar feeds picker and crop results back to the screen, the continue button
 * saves, and LoginEndpoints then reports the stored avatar bytes. The backend's copy, the app's
 * profile and the served image addresses must all agree, and logInWithPassword proves the password
 * took effect by logging out and logging in with it.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import basic.common.login.AccountSwitcher;
import basic.common.login.RegPerfectInformationAct;
import basic.common.util.ImageUrlUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.LoginEndpoints;

/** After registration, nickname, gender, password and avatar are saved to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCompletionTest extends LoginTestSupport {

    private static final String PHONE = "13600136000";

    @Test
    public void nicknamePasswordAndAvatarAreSaved() throws Exception {
        // 刚用验证码注册的帐号：有token，还没有密码
        BackendServer.User user = LoginEndpoints.createAccount(PHONE, null, "用户6000");
        // Same steps as loginAs, but the wait accepts any logged-in id.
        LXApplication.getInstance().updateToken(user.token);
        AccountSwitcher.updateMyProfile();
        waitFor(() -> loggedIn());

        RegPerfectInformationAct act = open(RegPerfectInformationAct.class);

        // The avatar is chosen before the text fields are filled.
        byte[] bytes = pickAvatar(act);

        ((EditText) act.findViewById(R.id.et_name)).setText("新 名字");
        ((EditText) act.findViewById(R.id.et_psd)).setText("pass1234");
        act.findViewById(R.id.rb_boy).performClick();
        // Continue saves nickname, password, gender and avatar together.
        act.findViewById(R.id.regGoon).performClick();

        waitFor(act::isFinishing);
        // The typed name contains a space; the saved name is expected without it.
        waitFor(() -> "新名字".equals(LXApplication.getInstance().getCloudContact().getName()));
        // The backend holds exactly the nine bytes pickAvatar wrote.
        assertArrayEquals(bytes, LoginEndpoints.avatarOf(user.id));
        assertArrayEquals(bytes, fetch(LXApplication.getInstance().getCloudContact().getLogo()));
        // 列表和聊天行按要的宽度换了地址里的尺寸码，答的也是这张头像
        assertArrayEquals(bytes, fetch(ImageUrlUtil.parsePhotoThumbnailPic(LXApplication.getInstance().getCloudContact().getLogo(), 240)));
        // The app's logo address is the same string the backend stored under avatar.
        assertEquals(user.fields.get("avatar"), LXApplication.getInstance().getCloudContact().getLogo());
        // Choosing rb_boy saves gender 1.
        assertEquals(1, LXApplication.getInstance().getCloudContact().getGender());
        assertTrue(LXApplication.getInstance().getCloudContact().getLogo().endsWith(".jpg"));

        // 新密码在服务器上生效：退出后用它登录
        logInWithPassword("pass1234");
    }

    /** Only a new avatar and a password, no nickname or gender: the password is saved as well. */
    @Test
    public void avatarAndPasswordOnlySavesThePassword() throws Exception {
        BackendServer.User user = LoginEndpoints.createAccount(PHONE, null, "用户6000");
        loginAs(user);
        RegPerfectInformationAct act = open(RegPerfectInformationAct.class);

        byte[] bytes = pickAvatar(act);
        ((EditText) act.findViewById(R.id.et_psd)).setText("pass1234");
        // Nickname and gender are left untouched; the save must still store the avatar and the new
        // password.
        act.findViewById(R.id.regGoon).performClick();

        waitFor(act::isFinishing);
        assertArrayEquals(bytes, LoginEndpoints.avatarOf(user.id));
        logInWithPassword("pass1234");
    }

    /** 头像：相册选一张，裁剪后回来；返回这张图的字节 */
    private static byte[] pickAvatar(RegPerfectInformationAct act) throws Exception {
        act.findViewById(R.id.cv_headLogo).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.cus_list_menu_list);
        // Clicking the first menu row starts the image picker, whose intent is taken next.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent pick = shadowOf(act).getNextStartedActivity();
        File photo = new File(act.getCacheDir(), "avatar.jpg");
        // The test only compares these nine bytes with what the backend and the logo address give
        // back.
        byte[] bytes = new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The picker result lists the file under images_strlist; the screen then starts a crop
        // step, taken next.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images_strlist", picked));
        Intent crop = shadowOf(act).getNextStartedActivity();
        // The crop result returns the same file, so the uploaded bytes are the ones written above.
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image-path", photo.getPath()));
        return bytes;
    }

    /** 退出，再用手机号和这个密码登录：服务器上的密码就是它 */
    private void logInWithPassword(String password) throws Exception {
        // Logging out with a null argument returns to guest; the toast reset keeps an earlier
        // failure toast from ending the wait.
        AccountSwitcher.logout(null);
        ShadowToast.reset();
        // LoginDlgPsd is opened directly, with PHONE and the given password in its two fields.
        basic.common.login.LoginDlgPsd dlg = open(basic.common.login.LoginDlgPsd.class);
        ((basic.common.login.LoginEditLayout) dlg.findViewById(R.id.cv_single_mobile)).getEditText().setText(PHONE);
        ((basic.common.login.LoginEditLayout) dlg.findViewById(R.id.cv_single_authcode)).getEditText().setText(password);
        dlg.findViewById(R.id.btn_goon).performClick();
        // Stops on either a login or a login_faile toast, so a refused password fails at once with
        // the toast text instead of timing out; String.valueOf turns a missing toast into text.
        waitFor(() -> loggedIn() || String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(string(R.string.login_faile)));
        assertTrue("login with the new password refused: " + ShadowToast.getTextOfLatestToast(), loggedIn());
    }
}
