/*
 * Robolectric tests of the friend pickers. They cover the create-group picker, which lists mutual
 * follows (including one made by following back on a profile page), filters by search and starts
 * the single chat when one friend is chosen. They also cover the public picker, which drops its
 * take-out contacts and returns the selection in order, and the forward's new-chat picker, which
 * returns one contact.
 */
package com.lanterel.instantgame.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import basic.common.cache.file.LocalCache;
import basic.common.model.CloudContact;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.SelectContactListPublicAct;
import com.lanterel.instantgame.ui.common.SelectContactsForTransmitCreateNewTalkAct;
import com.lanterel.instantgame.ui.common.SelectFriendToCreateTalkGroupAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Pick friends — the list (the account's mutual follows, loaded at login and again on a follow), search by name, select; one friend opens the single chat. */
@RunWith(RobolectricTestRunner.class)
public class PickFriendsTest extends PickersTestSupport {

    @Test
    public void searchAndPickOneFriendOpensTheSingleChat() throws Exception {
        BackendServer.User alice = user("Alice");
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        // Only Alice is a mutual follow at login; Bob becomes one during the test.
        loginWithFriends(me, alice);
        // Bob 是粉丝：在他的资料页关注回去，他就成了好友
        api("fans/add/", bob, "toUid", me.id);
        // The profile is opened by the account id under the "showAccountId" extra.
        PersonInformationAct profile = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", bob.id));
        // Waits for the profile to load before tapping follow.
        waitFor(() -> "Bob".equals(((TextView) profile.findViewById(R.id.tv_name)).getText().toString()));
        profile.findViewById(R.id.tv_follow).performClick();
        // Following back makes the follow mutual, and the app then loads Bob into the friend
        // cache.
        waitFor(() -> LocalCache.getInstance().getFriend(bob.id) != null);

        SelectFriendToCreateTalkGroupAct act = open(SelectFriendToCreateTalkGroupAct.class);
        RecyclerView list = personList(act);
        assertTrue(listShows(list, "Alice") && listShows(list, "Bob"));

        ((EditText) act.findViewById(R.id.EditText_Search)).setText("bo");
        waitFor(() -> !listShows(list, "Alice") && listShows(list, "Bob")); // 过滤在后台线程
        clickRow(list, "Bob");

        View root = act.getWindow().getDecorView();
        clickText(root, "完成(1)");
        // With a single friend chosen, the picker starts the chat itself instead of returning a
        // result.
        Intent chat = shadowOf(act).getNextStartedActivity();
        // The chat is reached through this data URI plus the toAccountId extra, which resolve to
        // the single chat activity.
        assertEquals("lianxi_ismpbc://chat_single/detail", String.valueOf(chat.getData()));
        assertEquals(bob.id, chat.getLongExtra("toAccountId", 0));
        assertEquals("com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity", RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(chat, 0).activityInfo.name);
    }

    @Test
    public void publicPickerLeavesTakeOutsAndReturnsTheSelection() throws Exception {
        BackendServer.User alice = user("Alice");
        BackendServer.User bob = user("Bob");
        BackendServer.User carol = user("Carol");
        loginWithFriends(user("Me"), alice, bob, carol);

        ArrayList<CloudContact> takeOut = new ArrayList<>();
        takeOut.add(contact(alice));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactListPublicAct.class)
                .putExtra(SelectContactListPublicAct.KEY_TAKE_OUT, takeOut);
        SelectContactListPublicAct act = open(SelectContactListPublicAct.class, intent);
        RecyclerView list = personList(act);
        assertFalse(listShows(list, "Alice"));

        clickRow(list, "Bob");
        clickRow(list, "Carol");
        clickText(act.getWindow().getDecorView(), "完成(2)");

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The selection comes back as a serializable list, in the order the rows were tapped: Bob,
        // then Carol.
        ArrayList<?> picked = (ArrayList<?>) shadowOf(act).getResultIntent()
                .getSerializableExtra(SelectContactListPublicAct.RETURN_KEY_SELECTED);
        assertEquals(2, picked.size());
        assertEquals(bob.id, ((CloudContact) picked.get(0)).getAccountId());
        assertEquals(carol.id, ((CloudContact) picked.get(1)).getAccountId());
        assertTrue(act.isFinishing());
    }

    /** A row tap on the forward's new-chat picker returns the tapped friend. */
    @Test
    public void newChatPickerOfTheForwardReturnsTheTappedFriend() throws Exception {
        BackendServer.User alice = user("Alice");
        BackendServer.User bob = user("Bob");
        loginWithFriends(user("Me"), alice, bob);

        SelectContactsForTransmitCreateNewTalkAct act = open(SelectContactsForTransmitCreateNewTalkAct.class);
        clickRow(personList(act), "Bob");
        clickText(act.getWindow().getDecorView(), "完成(1)");

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // This picker returns one contact under its own key instead of a list.
        CloudContact picked = (CloudContact) shadowOf(act).getResultIntent()
                .getSerializableExtra(SelectContactsForTransmitCreateNewTalkAct.RETURN_CLOUD_CONTACT);
        assertEquals(bob.id, picked.getAccountId());
    }
}
