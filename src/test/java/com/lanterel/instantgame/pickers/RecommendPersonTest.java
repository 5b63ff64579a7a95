/*
 * Drives the person-card flow from an open one-to-one chat with Alice: the more panel's card
 * button starts the recommend picker, Bob is picked and confirmed, and the card is then checked in
 * local storage, in BackendServer's message record and on both sides' chat screens. Each screen is
 * opened by hand from the intent the one before it started, so the steps only work in this order.
 * The last part also needs the local messages deleted before logging in as Alice.
 */
package com.lanterel.instantgame.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;
import com.lanterel.instantgame.im.IMColum;
import com.lanterel.instantgame.im.IMUtil;
import com.lanterel.instantgame.ui.common.SelectPersonToRecommendAct;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Recommend a person from the chat's 更多 → 名片 — the person card is sent into the open chat and shows the person on both sides. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPersonTest extends PickersTestSupport {

    @Test
    public void chosenFriendsCardIsSentIntoTheChat() throws Exception {
        BackendServer.User alice = user("Alice");
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        loginWithFriends(me, alice, bob);
        GroupSingleIMConverDetailsActivity chat = open(GroupSingleIMConverDetailsActivity.class,
                IMUtil.getIntentTochat(RuntimeEnvironment.getApplication(), alice.id, "Alice"));

        // 更多 → 名片 打开推荐好友的选人界面
        chat.findViewById(R.id.bottom_im_bar_more).performClick();
        View card = chat.findViewById(R.id.bottom_im_bar_card);
        assertTrue(card.isShown());
        card.performClick();
        // Robolectric only records the started intent, so resolving it through the package manager
        // checks its target before it is opened by hand below.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectPersonToRecommendAct.class.getName(),
                chat.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SelectPersonToRecommendAct act = open(SelectPersonToRecommendAct.class, intent);
        RecyclerView list = personList(act);
        // The peer of the open chat is expected to be left out of the picker, so Bob is the only
        // person the card can name.
        assertFalse(listShows(list, "Alice"));
        clickRow(list, "Bob");

        Dialog confirm = latestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), "[推荐好友]Bob"));
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        // Runs main-looper work posted up to 300 ms after the confirm tap before the picker's
        // finishing state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(act.isFinishing());

        // 名片(fileType 6)发给了正在聊天的 Alice，带着 Bob 的账号
        waitFor(() -> storedMessages(alice.id, 6, String.valueOf(bob.id)) == 1);
        // 名片送到了 Alice：服务器收下了它
        waitFor(() -> BackendServer.imMessagesBetween(me.id, alice.id).size() == 1);
        // For fileType 6, BackendServer.storeIm parses the content as an account id and attaches
        // that account's profile as extJson.friendProfileSimple.
        assertEquals(6, BackendServer.imMessagesBetween(me.id, alice.id).get(0).getInt("fileType"));
        // 两边的名片都显示 Bob 的名字和 id
        waitForTicking(() -> showsCard(chat, bob));
        // Alice 在她自己的手机上：本机存的 Me 的消息不在那里
        RuntimeEnvironment.getApplication().getContentResolver().delete(IMColum.getContentUri(RuntimeEnvironment.getApplication()), null, null);
        loginAs(alice);
        GroupSingleIMConverDetailsActivity received = open(GroupSingleIMConverDetailsActivity.class,
                IMUtil.getIntentTochat(RuntimeEnvironment.getApplication(), me.id, "Me"));
        waitForTicking(() -> showsCard(received, bob));
    }

    /**
     * Lays out the decor view first so the card's views exist to be searched. It answers false
     * instead of failing while the card frame is absent, which lets the polling waits retry it.
     * The nickname goes through String.valueOf, so a missing one is looked for as "null".
     */
    private static boolean showsCard(GroupSingleIMConverDetailsActivity chat, BackendServer.User person) {
        layout(chat.getWindow().getDecorView());
        View card = chat.findViewById(R.id.card_frame);
        return card != null && hasText(card, String.valueOf(person.fields.get("nickname"))) && hasText(card, String.valueOf(person.id));
    }
}
