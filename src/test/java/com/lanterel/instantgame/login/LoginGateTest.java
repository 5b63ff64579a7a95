package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import basic.common.login.LoginDlgList;
import basic.common.login.UserAgreementAct;
import basic.common.model.CloudContact;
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

/** A guest who taps the sign-in widget or the logo of a top bar reaches the login list; its agreement link opens the agreement. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest extends LoginTestSupport {

    @Test
    public void guestTappingTopBarReachesLoginListAndAgreement() {
        SettingActivity host = open(SettingActivity.class);
        Topbar topbar = host.findViewById(R.id.topbar);
        IntentHelper.setTopBarRight(host, topbar, EventBus.getDefault());
        ((View) topbar.findViewById(R.id.rl_before).getParent()).performClick();

        LoginDlgList list = openNext(host, LoginDlgList.class);
        TextView agree = list.findViewById(R.id.tv_agree);
        ClickableSpan[] spans = ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(agree);

        UserAgreementAct agreement = openNext(list, UserAgreementAct.class);
        assertFalse(agreement.isFinishing());

        // 消息页顶栏左边的头像：游客点了也到登录列表
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rbMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbMessage));
        tab.getView().findViewById(R.id.logo).performClick();
        openNext(main, LoginDlgList.class);
    }

    @Test
    public void accountTappingTopBarDoesNotReachLogin() {
        CloudContact me = new CloudContact();
        me.setAccountId(10001);
        LXApplication.getInstance().updateCloudContact(me);

        SettingActivity host = open(SettingActivity.class);
        Topbar topbar = host.findViewById(R.id.topbar);
        IntentHelper.setTopBarRight(host, topbar, EventBus.getDefault());
        ((View) topbar.findViewById(R.id.rl_before).getParent()).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertTrue(next == null || !LoginDlgList.class.getName().equals(next.getComponent().getClassName()));
    }
}
