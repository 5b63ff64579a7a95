/*
 * Robolectric test of forwarding a text message from the chat with Alice to Bob. The state a
 * long-press on "forward" would leave is built by hand: a text IM is pushed into the edit-mode
 * manager singleton, and the target screen is started for a result. The result chain is then
 * walked: target screen, "create new chat" screen (Bob picked), back to the target's confirm
 * dialog, back to the chat. Success is judged by the message appearing in the local store for Bob.
 */
package com.lanterel.instantgame.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;
import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMConverDetailsAct;
import com.lanterel.instantgame.im.IMEditModeManager;
import com.lanterel.instantgame.im.IMUtil;
import com.lanterel.instantgame.ui.common.SelectContactsForTransmitCreateNewTalkAct;
import com.lanterel.instantgame.ui.common.SelectTransmitTargetAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/**
 * Forward a message from the chat — choose a target, confirm, the message arrives there.
 * The target is picked by a row tap on the new-chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest extends PickersTestSupport {

    @Test
    public void forwardedTextArrivesInTheChosenFriendsChat() throws Exception {
        BackendServer.User alice = user("Alice");
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        // Alice and Bob must both be friends so that Bob can be picked and Alice can be checked
        // for exclusion.
        loginWithFriends(me, alice, bob);
        Intent toAlice = IMUtil.getIntentTochat(RuntimeEnvironment.getApplication(), alice.id, "Alice");
        // The chat is opened with Alice, the conversation the message is forwarded from.
        GroupSingleIMConverDetailsActivity chat = open(GroupSingleIMConverDetailsActivity.class, toAlice);

        // 聊天里长按一条已发出的文字消息点“转发”时的状态
        IM im = new IM();
        im.setAccountId(me.id);
        im.setFromAccount(me.id);
        im.setToAccount(alice.id);
        // fileType 0 marks a text message; the store count at the end queries the same type.
        im.setImId(1);
        im.setFileType(0);
        im.setMsg("周末一起开黑");
        im.setDate(System.currentTimeMillis());
        // The manager is a singleton that outlives a test, so its transmit list is cleared before
        // the one message is pushed.
        IMEditModeManager.getInstance().clearTransmitList();
        IMEditModeManager.getInstance().setTransmitOneByOne(true);
        IMEditModeManager.getInstance().pushIMNodeAboutToTransmit(im);
        // The chat starts the target screen with request code 1000 and a filter built from Alice's
        // id; Robolectric only records the start, and the next line captures it.
        chat.startActivityForResult(new Intent(chat, SelectTransmitTargetAct.class)
                .putExtra(SelectTransmitTargetAct.ARG_TOACCOUNT_ID, alice.id)
                .putExtra(SelectTransmitTargetAct.ARG_FILTER, new IMConverDetailsAct.TransmitTargetFilter(alice.id, 0)), 1000);
        ShadowActivity.IntentForResult toTarget = startedForResult(chat);
        // The captured intent is used to open the target screen by hand.
        SelectTransmitTargetAct target = open(SelectTransmitTargetAct.class, toTarget.intent);

        assertTrue(listShows(personList(target), "创建新聊天")); // 列表头
        clickText(target.getWindow().getDecorView(), "创建新聊天");
        ShadowActivity.IntentForResult toNewChat = startedForResult(target);
        SelectContactsForTransmitCreateNewTalkAct newChat = open(SelectContactsForTransmitCreateNewTalkAct.class, toNewChat.intent);
        RecyclerView list = personList(newChat);
        // Alice, whose chat the message comes from, is not offered on the new-chat list.
        assertFalse(listShows(list, "Alice"));
        clickRow(list, "Bob");
        // The done label counts the selection, so one picked friend reads "完成(1)".
        clickText(newChat.getWindow().getDecorView(), "完成(1)");
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(newChat).getResultCode());
        // Passes Bob back to the target screen, which then shows the confirm dialog with the
        // message text.
        answer(target, toNewChat, newChat);

        Dialog confirm = latestDialog();
        assertTrue(hasText(confirm.getWindow().getDecorView(), "周末一起开黑"));
        confirm.findViewById(R.id.btn_dialog_ok).performClick();
        // Confirming finishes the target screen, whose result is then handed back to the chat.
        assertTrue(target.isFinishing());
        answer(chat, toTarget, target);

        // Polls until exactly one text containing the forwarded words is stored for Bob.
        waitFor(() -> storedMessages(bob.id, 0, "周末一起开黑") == 1);
        // The forward leaves the signed-in account unchanged.
        assertEquals(me.id, LXApplication.getInstance().getAccountId());
    }
}
