/*
 * Exercises the group manager screen with a group placed in AsyncChatGroupLoader's cache, most of
 * it against a matching BackendServer room. The main test changes the join and invite settings and
 * then adds and removes Bob as admin, checking the room's flags on the server and the cached group
 * after each step. Two more tests cover an id that was never set up and a cached group the server
 * does not know, where the invite box must keep its state. A last test checks privacy labels and
 * how the mute list is matched. Screens are opened and answered with helpers from
 * PickersTestSupport.
 */
package com.lanterel.instantgame.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.AsyncChatGroupLoader;
import com.lanterel.instantgame.im.ChatGroup;
import com.lanterel.instantgame.im.GroupMember;
import com.lanterel.instantgame.im.GroupSettingTypeInfo;
import com.lanterel.instantgame.im.IMGroupAddManagerAct;
import com.lanterel.instantgame.im.IMGroupManagerAct;
import com.lanterel.instantgame.im.IMGroupMemberListAct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Group management for a cached group — the join and invite flags, adding and removing an
 * admin; an unknown group is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupManagementTest extends PickersTestSupport {

    /**
     * Builds a member from contact c with the given admin flag. In these tests me gets 2 and, per
     * the member-list check below, counts as owner; Bob starts at 0 and reads as 1 once he is made
     * admin.
     */
    private static GroupMember member(CloudContact c, int adminFlag) {
        GroupMember m = new GroupMember(c);
        m.setAccountId(c.getAccountId());
        m.setAdminFlag(adminFlag);
        return m;
    }

    @Test
    public void ownerChangesFlagsAndAddsThenRemovesAnAdmin() throws Exception {
        BackendServer.User me = user("Me");
        BackendServer.User bob = user("Bob");
        loginAs(me);
        // The server room holds me and bob, and the cached ChatGroup is given the same id, so the
        // screen finds the group locally while its changes reach this room.
        BackendServer.Room room = BackendServer.createRoom("周末牌局", me.id, bob.id);
        ChatGroup group = new ChatGroup();
        group.setId(room.id);
        group.setName("周末牌局");
        ArrayList<GroupMember> members = new ArrayList<>();
        members.add(member(contact(me), 2));
        members.add(member(contact(bob), 0));
        group.setMembers(members);
        // The group must be in the cache before the screen opens; the refused-group test shows
        // what happens when it is not.
        AsyncChatGroupLoader.getInstance().putOrupdateChatGroup(RuntimeEnvironment.getApplication(), group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupManagerAct.class)
                .putExtra(IMGroupManagerAct.ARG_GROUP_ID, room.id);
        IMGroupManagerAct manager = open(IMGroupManagerAct.class, intent);
        TextView join = manager.findViewById(R.id.group_verification_type);
        // Starts from the default join setting, shown as 任何人可以加入.
        assertEquals("任何人可以加入", join.getText().toString());

        // 加群验证：选“需要身份验证”
        manager.findViewById(R.id.group_verification_frame).performClick();
        ListView menu = latestDialog().findViewById(R.id.cus_list_menu_list);
        // Picks menu item 1, 需要身份验证; the server room's joinFlag must then become 2.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        waitFor(() -> "需要身份验证".equals(join.getText().toString()));
        assertEquals(2, room.joinFlag);

        // 不再允许成员邀请
        CheckBox invite = manager.findViewById(R.id.checkbox_allow_invite_people);
        assertTrue(invite.isChecked());
        manager.findViewById(R.id.group_allow_invite_people_frame).performClick();
        // Waits on the server flag first, then idles the main looper so the reply's UI update can
        // clear the box before it is checked.
        waitFor(() -> room.inviteFlag == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(invite.isChecked());

        // 设置管理员：点“添加”，从群成员里选 Bob
        manager.findViewById(R.id.group_set_managers_frame).performClick();
        IMGroupAddManagerAct admins = openNext(manager, IMGroupAddManagerAct.class);
        GridView grid = admins.findViewById(R.id.list);
        // With no admins the grid holds only the add and delete cells; once Bob is added it holds
        // 3 cells and Bob sits at position 0.
        assertEquals(2, grid.getAdapter().getCount()); // 还没有管理员：只有添加、删除两格
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.logo_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = startedForResult(admins);
        assertEquals(IMGroupMemberListAct.class.getName(),
                admins.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);
        IMGroupMemberListAct list = open(IMGroupMemberListAct.class, new Intent(pick.intent));
        assertFalse(listShows(personList(list), "Me")); // 自己已是群主，不在可选之列
        clickRow(personList(list), "Bob");
        answer(admins, pick, list);
        waitFor(() -> room.adminFlag(bob.id) == 1 && grid.getAdapter().getCount() == 3);
        assertTrue(hasText(grid.getAdapter().getView(0, null, grid), "Bob"));
        // The cached group must mark Bob as admin too, not only the server room.
        assertEquals(1, AsyncChatGroupLoader.getInstance().getChatGroupById(room.id).getMemberAdminFlag(bob.id));

        // 删除模式：点 Bob 的取消，确认撤销
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.logo_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hasText(latestDialog().getWindow().getDecorView(), "确认撤销Bob的管理员权限吗？"));
        latestDialog().findViewById(R.id.lx_dialog_ok).performClick();
        // The server has revoked before its reply reaches the app, so wait for the app's copy too.
        waitFor(() -> room.adminFlag(bob.id) == 0
                && AsyncChatGroupLoader.getInstance().getChatGroupById(room.id).getMemberAdminFlag(bob.id) == 0);
        assertEquals(0, AsyncChatGroupLoader.getInstance().getChatGroupById(room.id).getMemberAdminFlag(bob.id));
    }

    @Test
    public void unknownGroupIsRefused() throws Exception {
        loginAs(user("Me"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupManagerAct.class)
                .putExtra(IMGroupManagerAct.ARG_GROUP_ID, 424242L);
        IMGroupManagerAct manager = open(IMGroupManagerAct.class, intent);
        // An id with no cached group: the screen shows 该群不存在 and finishes itself.
        assertEquals("该群不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.isFinishing());
    }

    @Test
    public void groupTheServerDoesNotKnowKeepsItsSettingAndShowsTheServersMessage() throws Exception {
        BackendServer.User me = user("Me");
        loginAs(me);
        ChatGroup group = new ChatGroup();
        group.setId(424243L);
        group.setName("已解散的群");
        ArrayList<GroupMember> members = new ArrayList<>();
        members.add(member(contact(me), 2));
        group.setMembers(members);
        // Cached but never created on the server, so the server refuses the invite change.
        AsyncChatGroupLoader.getInstance().putOrupdateChatGroup(RuntimeEnvironment.getApplication(), group);

        IMGroupManagerAct manager = open(IMGroupManagerAct.class, new Intent(RuntimeEnvironment.getApplication(),
                IMGroupManagerAct.class).putExtra(IMGroupManagerAct.ARG_GROUP_ID, 424243L));
        CheckBox invite = manager.findViewById(R.id.checkbox_allow_invite_people);
        manager.findViewById(R.id.group_allow_invite_people_frame).performClick();
        waitForToast("该群不存在");
        // The checkbox stays checked because the toggle only takes effect when the server accepts
        // it.
        assertTrue(invite.isChecked());
    }

    /** A privacy code shows its own label; a group counts as muted only when its whole id is listed. */
    @Test
    public void privacyLabelsFollowTheirCodesAndMuteMatchesWholeIds() {
        assertEquals("讨论组", GroupSettingTypeInfo.getPrivacyStr(GroupSettingTypeInfo.PRIVACY_TALK));
        assertEquals("召唤", GroupSettingTypeInfo.getPrivacyStr(GroupSettingTypeInfo.PRIVACY_SUMMON));

        ChatGroup group = new ChatGroup();
        group.setId(12);
        SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication(), LXApplication.getInstance().getAccountId());
        // The mute setting is a comma-separated list of group ids stored per account. "123"
        // contains the digits 12 but not the id 12, so the group is not muted, while "5,12" lists
        // 12 as a whole entry.
        settings.setProperty(RuntimeEnvironment.getApplication(), SettingPropertyFactory.genAvoidDisturb(), "123");
        assertFalse(group.isMute());
        settings.setProperty(RuntimeEnvironment.getApplication(), SettingPropertyFactory.genAvoidDisturb(), "5,12");
        assertTrue(group.isMute());
    }
}
