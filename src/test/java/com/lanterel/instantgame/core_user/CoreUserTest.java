/*
 * End-to-end tests of the user area: another person's profile, the contact book, add-contact
 * search, per-friend settings, own-profile editing, the black list, app settings and the side
 * drawer. Each test opens the real activities through helpers inherited from UserTestSupport
 * (open, openNext, waitFor, waitForToast, clickText, text, api). It then checks both the screen
 * and BackendServer's state, which it reads back with api calls as the users me, other and third.
 * The small helpers here find list rows, adapter data and tab fragments.
 */
package com.lanterel.instantgame.core_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.widget.activity.EditActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.sidebar.OnQuickSideBarTouchListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;
import com.lanterel.instantgame.config.SetManager;
import com.lanterel.instantgame.model.user.SetItem;
import com.lanterel.instantgame.ui.common.BlackListAct;
import com.lanterel.instantgame.ui.common.FeedBackAct;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.message.AddContactActivity;
import com.lanterel.instantgame.ui.message.ContactActivity;
import com.lanterel.instantgame.ui.message.FansFragment;
import com.lanterel.instantgame.ui.message.FollowFragment;
import com.lanterel.instantgame.ui.message.FriendsFragment;
import com.lanterel.instantgame.ui.user.EditProfilAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;
import com.lanterel.instantgame.ui.user.SettingAboutAct;
import com.lanterel.instantgame.ui.user.SettingAct;
import com.lanterel.instantgame.ui.user.SettingFriendAct;
import com.lanterel.instantgame.ui.user.SettingPrivacyAct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;

/**
 * Profiles, contacts and settings through the real screens against the
 * backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUserTest extends UserTestSupport {

    /**
     * Builds an explicit intent for the given screen so extras can be added before it opens.
     */
    private Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> rows(RecyclerView list) {
        if (list == null || list.getAdapter() == null) {
            return java.util.Collections.emptyList();
        }
        // Assumes a BaseQuickAdapter; any other adapter type throws ClassCastException here.
        return ((BaseQuickAdapter<Object, ?>) list.getAdapter()).getData();
    }

    private static int rowOf(ListView list, String title) {
        // Matches titles exactly and skips header rows; if no row matches, the test fails with an
        // AssertionError naming the title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SetItem item = (SetItem) list.getAdapter().getItem(i);
            if (!item.isHead() && title.equals(item.getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void clickRow(ListView list, String title) {
        int i = rowOf(list, title);
        // Clicks with a null view, using the index as both position and id, then idles so the work
        // the click posted runs before returning.
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How "me" sees "other" on the backend (isFollow, isBother, selfBlack). */
    private JSONObject seenByMe(BackendServer.User u) throws Exception {
        // Runs me's search for that user's id and takes the first result, which carries the
        // relation fields as me sees them.
        return ((JSONArray) api("index/search/", me, "keyword", u.id)).getJSONObject(0);
    }

    // 1. Someone's profile: name, id, games played; follow and unfollow; an id <= 0 is refused.
    @Test
    public void profileShowsPersonAndGamesAndFollows() throws Exception {
        // Seeds exactly one played game for other, so the games list must show one row and hide
        // the empty view.
        BackendServer.addPlayedGame(other.id, new JSONObject().put("id", 7).put("name", "跳一跳")
                .put("played_num", 12).put("background_color", "#FF7A45"));
        // A tap on an avatar goes through LXUtil.seeContact's implicit intent.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.Activity from = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // seeContact starts an implicit intent. resolveActivity must map it to
        // PersonInformationAct, and setClass then makes it explicit for open.
        basic.common.util.LXUtil.seeContact(from, other.id, "");
        android.content.Intent seen = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(PersonInformationAct.class.getName(), app.getPackageManager().resolveActivity(seen, 0).activityInfo.name);
        PersonInformationAct act = open(PersonInformationAct.class, seen.setClass(app, PersonInformationAct.class));
        // Name and games load asynchronously, hence the waitFor calls.
        waitFor(() -> "小红".equals(text(act, R.id.tv_name)));
        assertEquals("ID：" + other.id, text(act, R.id.tv_id));
        RecyclerView games = act.findViewById(R.id.rv_list);
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, act.findViewById(R.id.view_empty).getVisibility());

        // The first tap follows: the toast appears, the button reads followed and the backend
        // reports isFollow 1. A fresh screen for the same id must also show followed.
        act.findViewById(R.id.tv_follow).performClick();
        waitForToast("关注成功，互相关注即为好友");
        assertEquals("已关注", text(act, R.id.tv_follow));
        assertEquals(1, seenByMe(other).getInt("isFollow"));
        PersonInformationAct again = open(PersonInformationAct.class, intent(PersonInformationAct.class).putExtra("showAccountId", other.id));
        waitFor(() -> "已关注".equals(text(again, R.id.tv_follow)));

        // A second tap unfollows, after which the backend reports isFollow as 2, not 0.
        act.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "关注".equals(text(act, R.id.tv_follow)));
        assertEquals(2, seenByMe(other).getInt("isFollow"));

        // A showAccountId of 0 is refused during setup, so the activity is already finishing.
        PersonInformationAct invalid = open(PersonInformationAct.class, intent(PersonInformationAct.class).putExtra("showAccountId", 0L));
        assertTrue(invalid.isFinishing());
    }

    // 2. The contact book: friends, follows and fans tabs from the backend, the letter side bar,
    // follow from a row.
    @Test
    public void contactBookFillsTabsFiltersByLetterAndFollows() throws Exception {
        // me and other follow each other, which makes them friends; third only follows me. Result:
        // one friend, one follow and two fans.
        api("fans/add/", me, "toUid", other.id);
        api("fans/add/", other, "toUid", me.id);
        api("fans/add/", third, "toUid", me.id);
        ContactActivity act = open(ContactActivity.class);
        android.support.v4.view.ViewPager pager = act.findViewById(R.id.viewPager);
        waitFor(() -> rows(list(act, FriendsFragment.class)).size() == 1);
        assertEquals("小红", ((CloudContact) rows(list(act, FriendsFragment.class)).get(0)).getName());

        // Pager pages: 0 is friends, 1 is follows, 2 is fans.
        pager.setCurrentItem(1);
        waitFor(() -> rows(list(act, FollowFragment.class)).size() == 1);

        pager.setCurrentItem(2);
        waitFor(() -> rows(list(act, FansFragment.class)).size() == 2);
        // 侧栏字母：只留X开头的(小红)
        ((OnQuickSideBarTouchListener) fragment(act, FansFragment.class)).onLetterChanged("X", 1, 0f);
        waitFor(() -> rows(list(act, FansFragment.class)).size() == 1);
        assertEquals("小红", ((CloudContact) rows(list(act, FansFragment.class)).get(0)).getName());

        // 好友页的推荐(阿强已关注我)：关注后成为好友
        pager.setCurrentItem(0);
        waitFor(() -> list(act, FriendsFragment.class) != null);
        RecyclerView recommend = fragment(act, FriendsFragment.class).getView().findViewById(R.id.rv_recommend);
        waitFor(() -> rows(recommend).size() == 1);
        ((RecommendPersonListAdapter) recommend.getAdapter()).getListener().onViewClick(RecommendPersonListAdapter.TYPE_CLICK_FOLLOW, 0);
        waitForToast("关注成功，互相关注即为好友");
        waitFor(() -> rows(list(act, FriendsFragment.class)).size() == 2);
    }

    private static Fragment fragment(ContactActivity act, Class<?> type) {
        // Returns the first fragment of the given type held by the activity's manager, or null
        // before the pager has created it.
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The person list of a tab, null while its view is not there. */
    private static RecyclerView list(ContactActivity act, Class<?> type) {
        Fragment f = fragment(act, type);
        // Returns null until the fragment exists and has its view, so waitFor can poll across page
        // changes.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerView);
    }

    // 3. Add a contact: search by nickname and by id, recommendations, follow from the results; an empty search
    // box does nothing.
    @Test
    public void addContactSearchesByIdAndFollows() throws Exception {
        AddContactActivity act = open(AddContactActivity.class);
        RecyclerView recommend = act.findViewById(R.id.rv_recommend);
        // The recommendation list must fill with two people before the other checks run.
        waitFor(() -> rows(recommend).size() == 2);

        // 短信邀请的链接带着我的邀请码
        act.findViewById(R.id.tv_phone).performClick();
        // The SMS intent's body must end with &code= followed by me's invite code from the
        // backend.
        Intent sms = shadowOf(act).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").endsWith("&code=" + BackendServer.inviteCode(me)));

        EditText search = act.findViewById(R.id.EditText_Search);
        // Sending with an empty box must keep the result area hidden.
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, act.findViewById(R.id.ll_after).getVisibility());

        // 输入法按文字输入：昵称也能打进去搜
        EditorInfo ime = new EditorInfo();
        // Text goes in through the editor's InputConnection, as a keyboard would send it, and the
        // editor must report a text input class.
        search.onCreateInputConnection(ime).commitText("小红", 1);
        assertEquals(InputType.TYPE_CLASS_TEXT, ime.inputType & InputType.TYPE_MASK_CLASS);
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RecyclerView results = act.findViewById(R.id.recyclerView);
        waitFor(() -> rows(results).size() == 1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_after).getVisibility());
        assertEquals("小红", ((CloudContact) rows(results).get(0)).getName());

        // A numeric id search must return exactly third.
        search.setText(String.valueOf(third.id));
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> rows(results).size() == 1 && "阿强".equals(((CloudContact) rows(results).get(0)).getName()));

        ((RecommendPersonListAdapter) results.getAdapter()).getListener().onViewClick(RecommendPersonListAdapter.TYPE_CLICK_FOLLOW, 0);
        waitForToast("关注成功，互相关注即为好友");
        assertEquals(1, seenByMe(third).getInt("isFollow"));
        JSONArray followers = (JSONArray) api("fans/getFansList/", third);
        assertEquals(me.id, followers.getJSONObject(0).getLong("id"));
    }

    // 4. Friend settings: memo name, mute, black list, report; an invalid contact is refused.
    @Test
    public void friendSettingsMuteBlackAndReport() throws Exception {
        // me follows other so other appears in the follow tab; the contact handed to the screen is
        // built from the backend's search result.
        api("fans/add/", me, "toUid", other.id);
        CloudContact contact = new CloudContact(seenByMe(other));
        SettingFriendAct act = open(SettingFriendAct.class, intent(SettingFriendAct.class)
                .putExtra("showCloudContact", contact).putExtra("isChat", true));
        ListView list = act.findViewById(R.id.set_list);

        // 备注名：编辑页改好的名字提交给后台，联系人列表显示它
        act.findViewById(R.id.tv_memo_name).performClick();
        // openNext builds the memo-name editor the settings screen started. Its result is then
        // handed back with receiveResult, because Robolectric does not deliver it by itself.
        EditActivity edit = openNext(act, EditActivity.class);
        ((EditText) edit.findViewById(R.id.group_editview)).setText("红姐");
        clickText(edit.getWindow().getDecorView(), "保存");
        shadowOf(act).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // waitFor needs a plain boolean, so the backend call's exceptions count as "not yet" and
        // polling continues.
        waitFor(() -> {
            try {
                return "红姐".equals(seenByMe(other).optString("memoName"));
            } catch (Exception e) {
                return false;
            }
        });
        ContactActivity contacts = open(ContactActivity.class);
        ((android.support.v4.view.ViewPager) contacts.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor(() -> rows(list(contacts, FollowFragment.class)).size() == 1);
        // The follow tab must show the memo name in place of the nickname.
        assertEquals("红姐", ((CloudContact) rows(list(contacts, FollowFragment.class)).get(0)).getName());

        // The mute toggle must set isBother to 1 on the backend.
        clickRow(list, "消息免打扰");
        waitFor(() -> {
            try {
                return seenByMe(other).getInt("isBother") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Blocking must add one entry to me's black list and leave the row checked.
        clickRow(list, "加入黑名单");
        waitFor(() -> {
            try {
                return ((JSONArray) api("user/blackList/", me)).length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(((SetItem) list.getAdapter().getItem(rowOf(list, "加入黑名单"))).isChecked());

        clickRow(list, "举报");
        // Report opens a dialog of reasons; choosing the first one submits the report.
        ListView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.cus_list_menu_list);
        reasons.performItemClick(null, 0, 0);
        waitForToast("举报成功");

        // Without a showCloudContact extra the screen finishes at once.
        SettingFriendAct invalid = open(SettingFriendAct.class, intent(SettingFriendAct.class).putExtra("isChat", true));
        assertTrue(invalid.isFinishing());
    }

    // 5. Own profile edit and the black list screen.
    @Test
    public void editProfileAndBlackList() throws Exception {
        // Changes name and gender with no new avatar, so save goes straight to upInfo. The backend
        // must store the nickname and sex 2, the cached contact must take the new name, and the
        // screen must close.
        EditProfilAct edit = open(EditProfilAct.class, intent(EditProfilAct.class).putExtra("accountId", me.id));
        ((EditText) edit.findViewById(R.id.et_name)).setText("大明");
        ((RadioButton) edit.findViewById(R.id.rb_girl)).setChecked(true);
        clickText(edit.getWindow().getDecorView(), "保存");
        waitForToast("修改成功");
        assertEquals("大明", me.fields.get("nickname"));
        assertEquals(2, ((Number) me.fields.get("sex")).intValue());
        assertEquals("大明", LXApplication.getInstance().getCloudContact().getName());
        assertTrue(edit.isFinishing());

        // Adds the block through the api, then removes it with the row's remove button. The list
        // and the backend list must both empty, and the empty view must show.
        api("user/addBlack/", me, "toUid", other.id);
        BlackListAct black = open(BlackListAct.class);
        RecyclerView list = black.findViewById(R.id.rv_list);
        waitFor(() -> rows(list).size() == 1);
        View row = list.getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.tv_remove).performClick();
        waitFor(() -> rows(list).isEmpty());
        assertEquals(0, ((JSONArray) api("user/blackList/", me)).length());
        assertEquals(View.VISIBLE, black.findViewById(R.id.view_empty).getVisibility());
    }

    // 6. App settings: account rows, notification toggle, about, privacy, feedback.
    @Test
    public void appSettingsPrivacyAboutAndFeedback() throws Exception {
        SettingAct set = open(SettingAct.class);
        ListView list = set.findViewById(R.id.set_list);
        // rowOf throws when a row is missing, so these two calls only assert that the rows exist.
        rowOf(list, "黑名单");
        rowOf(list, "退出");
        boolean detail = SetManager.getMsgShowDetail(set);
        // The notification row must flip the stored show-detail setting.
        clickRow(list, "系统通知栏消息");
        assertEquals(!detail, SetManager.getMsgShowDetail(set));
        clickRow(list, "清除缓存");
        // Confirming the clear-cache dialog must close it.
        ShadowDialog.getLatestDialog().findViewById(R.id.lx_dialog_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        clickRow(list, "关于我们");
        SettingAboutAct about = openNext(set, SettingAboutAct.class);
        assertTrue(text(about, R.id.versions).contains("版本"));
        clickRow(list, "隐私");
        SettingPrivacyAct privacy = openNext(set, SettingPrivacyAct.class);
        // Hiding location must set hidden_gps to 1 both in the cached contact and on the backend.
        clickRow(privacy.findViewById(R.id.set_list), "隐藏我的位置信息");
        waitFor(() -> LXApplication.getInstance().getCloudContact().getHidden_gps() == 1);
        assertEquals(1, me.fields.get("hidden_gps"));

        FeedBackAct feedback = open(FeedBackAct.class);
        // Empty feedback is refused with a toast; once text is entered, submit succeeds and the
        // screen finishes.
        feedback.findViewById(R.id.tv_submit).performClick();
        waitForToast("请输入反馈内容");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("游戏太好玩了");
        feedback.findViewById(R.id.tv_submit).performClick();
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(feedback.isFinishing());
    }

    // 7. The side drawer shows the account's gold and opens its screens; a guest is sent to login.
    @Test
    public void drawerShowsGoldAndOpensScreens() throws Exception {
        CloudContact mine = LXApplication.getInstance().getCloudContact();
        // The gold total is written into the cached contact before MainActivity opens, so the open
        // drawer must show 5200.
        mine.getGoldInfo().setTotal(5200);
        LXApplication.getInstance().updateCloudContact(mine);
        MainActivity main = open(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        drawer.openDrawer(main.findViewById(R.id.fl_drawer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5200", text(main, R.id.tv_all));
        main.findViewById(R.id.tv_contacts).performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_set).performClick();
        assertEquals(SettingAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After a local logout, the same tap must no longer start ContactActivity.
        logoutLocally();
        MainActivity guest = open(MainActivity.class);
        guest.findViewById(R.id.tv_contacts).performClick();
        assertFalse(ContactActivity.class.getName().equals(shadowOf(guest).getNextStartedActivity().getComponent().getClassName()));
    }

    // Rules and error paths: unknown id, a repeated black, own-profile edits only, empty or
    // unchanged edits.
    @Test
    public void refusalsAndServerErrorsAreShown() throws Exception {
        AddContactActivity add = open(AddContactActivity.class);
        EditText search = add.findViewById(R.id.EditText_Search);
        // An id that no user has must produce the no-user toast.
        search.setText("999999");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("没有搜索用户");

        api("user/addBlack/", me, "toUid", other.id);
        CloudContact contact = new CloudContact(seenByMe(other));
        // With selfBlack set to 2 and the block already on the backend, tapping the black-list row
        // must give the repeat toast.
        contact.setSelfBlack(2);
        SettingFriendAct set = open(SettingFriendAct.class, intent(SettingFriendAct.class)
                .putExtra("showCloudContact", contact).putExtra("isChat", false));
        clickRow(set.findViewById(R.id.set_list), "加入黑名单");
        waitForToast("请不要重复拉黑");

        // Opening the editor for another user's id must finish it immediately.
        assertTrue(open(EditProfilAct.class, intent(EditProfilAct.class).putExtra("accountId", other.id)).isFinishing());
        EditProfilAct edit = open(EditProfilAct.class, intent(EditProfilAct.class).putExtra("accountId", me.id));
        // Saving untouched fields hits the no-change check. A nickname of one space trims to empty
        // and is refused, so the backend nickname keeps its seeded value.
        clickText(edit.getWindow().getDecorView(), "保存");
        waitForToast("未修改任何信息");
        ((EditText) edit.findViewById(R.id.et_name)).setText(" ");
        clickText(edit.getWindow().getDecorView(), "保存");
        waitForToast("昵称不能为空");
        assertEquals("小明", me.fields.get("nickname"));
    }
}
