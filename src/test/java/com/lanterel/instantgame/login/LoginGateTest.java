/*
 * Drives the login gate as a guest and as an account, each test starting from the fresh backend
 * and guest state that LoginTestSupport sets up. Guest taps on the top bar's sign-in area and on
 * the message tab's logo must start LoginDlgList, whose single clickable span then starts
 * UserAgreementAct; account taps must not. The message tab is reached through MainActivity's
 * rbMessage button and read back through its fragment and its list footer, so recommended()
 * depends on that tab's layout ids.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.library.PullToRefreshListView;

import basic.common.login.LoginDlgList;
import basic.common.login.UserAgreementAct;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.user.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** A guest who taps the sign-in widget or the logo of a top bar reaches the login list, its agreement link opens the agreement, and the message tab recommends people to a guest; an account's tap on the logo switches to the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest extends LoginTestSupport {

    @Test
    public void guestTappingTopBarReachesLoginListAndAgreement() throws Exception {
        SettingActivity host = open(SettingActivity.class);
        Topbar topbar = host.findViewById(R.id.topbar);
        // setTopBarRight fills the right side of the bar, and the click goes to the parent of
        // rl_before as the tappable area, so moving the click handler in the layout breaks this
        // step.
        IntentHelper.setTopBarRight(host, topbar, EventBus.getDefault());
        ((View) topbar.findViewById(R.id.rl_before).getParent()).performClick();

        LoginDlgList list = openNext(host, LoginDlgList.class);
        TextView agree = list.findViewById(R.id.tv_agree);
        // The agreement text must carry exactly one ClickableSpan; calling its onClick with the
        // TextView does what a tap on the link would do.
        ClickableSpan[] spans = ((Spanned) agree.getText()).getSpans(0, agree.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(agree);

        // openNext consumes the intent the list started, so a second openNext on the same list
        // would find nothing.
        UserAgreementAct agreement = openNext(list, UserAgreementAct.class);
        assertFalse(agreement.isFinishing());

        // 消息页：游客也看到"你可能认识的人"；顶栏左边的头像，游客点了也到登录列表
        BackendServer.User someone = BackendServer.createUser();
        Fragment tab = messageTab();
        // The user is created only now, and the wait ends once that user's id shows up in the
        // tab's recommendations, so a guest without a token must still get the list.
        waitFor(() -> recommended(tab).contains(someone.id));
        // A guest's fetch must not be taken for an expired login: the latest toast may be null but
        // must not be the login-expired text.
        assertNotEquals("登陆失效，请重新登陆", ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.logo).performClick();
        openNext(tab.getActivity(), LoginDlgList.class);
    }

    @Test
    public void accountTappingTheLogoSwitchesToTheMineTab() throws Exception {
        loginAs(BackendServer.createUser());
        Fragment tab = messageTab();
        tab.getView().findViewById(R.id.logo).performClick();
        // The started intent's tab extra must be rbMine; getIntExtra falls back to 0, so a missing
        // extra fails, and a missing intent throws.
        assertEquals(R.id.rbMine, shadowOf(tab.getActivity()).getNextStartedActivity().getIntExtra("tab", 0));
    }

    private Fragment messageTab() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rbMessage).performClick();
        // Idling the main looper lets the tab switch finish so the fragment exists and has a view;
        // it is found by the button id turned into a string tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbMessage));
    }

    /** Ids in the message tab's recommendation list (in the conversation list's footer). */
    private static List<Long> recommended(Fragment tab) {
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<Long> ids = new ArrayList<>();
        // Each row is built afresh with a null convert view, and only rows holding rv_recommend
        // contribute, so the result is empty until the footer with recommendations exists; ids
        // keep the adapter's order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RecyclerView rv = list.getAdapter().getView(i, null, list).findViewById(R.id.rv_recommend);
            if (rv != null) {
                for (CloudContact c : ((RecommendPersonListAdapter) rv.getAdapter()).getData()) {
                    ids.add(c.getAccountId());
                }
            }
        }
        return ids;
    }

    @Test
    public void accountTappingTopBarDoesNotReachLogin() {
        // An account is simulated by storing a contact with a positive id only, with no token or
        // backend user.
        CloudContact me = new CloudContact();
        me.setAccountId(10001);
        LXApplication.getInstance().updateCloudContact(me);

        SettingActivity host = open(SettingActivity.class);
        Topbar topbar = host.findViewById(R.id.topbar);
        IntentHelper.setTopBarRight(host, topbar, EventBus.getDefault());
        ((View) topbar.findViewById(R.id.rl_before).getParent()).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        // Passes when nothing was started or when something other than LoginDlgList was.
        assertTrue(next == null || !LoginDlgList.class.getName().equals(next.getComponent().getClassName()));
    }
}
