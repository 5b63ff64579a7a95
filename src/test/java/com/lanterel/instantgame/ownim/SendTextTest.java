/*
 * Robolectric test of the single chat with a friend: after logging in with Bob as a friend, it
 * types into the chat's bottom bar and taps send three times. The first send is empty and the
 * other two are texts. It then checks the local message store, the cleared input box, the
 * backend's copy of the conversation and the message list on screen.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import basic.common.widget.view.BottomIMBar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** In the single chat with a friend, two texts are sent; an empty text sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends OwnImTestSupport {

    @Test
    public void twoTextsAreStoredShownAsSentAndReachTheOtherAccount() throws Exception {
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        loginWithFriends(me, bob);

        GroupSingleIMConverDetailsActivity chat = openChat(bob);

        BottomIMBar bar = chat.getBottom();
        View send = bar.findViewById(R.id.bottom_im_bar_send);
        // The empty send comes first, so the later counts of exactly two prove that it added
        // nothing locally or on the server.
        bar.setEditString("");
        send.performClick();
        bar.setEditString("你好");
        send.performClick();
        bar.setEditString("在吗");
        send.performClick();

        // Sending is asynchronous, so this polls the local store count for Bob until it reaches 2
        // before any assertion runs.
        waitForTicking(() -> stored(bob.id, 0, 1) == 2);
        assertEquals(2, stored(bob.id, 0, null));
        // After a send the bar's edit text is emptied.
        assertEquals("", bar.getEditString());
        List<JSONObject> server = BackendServer.imMessagesBetween(me.id, bob.id);
        assertEquals(2, server.size());
        assertEquals("你好", server.get(0).getString("msg"));
        // The second server message carries Bob's id as its receiver field.
        assertEquals(bob.id, server.get(1).getLong("rAid"));
        waitForTicking(() -> hasText(messageList(chat), "在吗"));
        assertTrue(hasText(messageList(chat), "你好"));
    }
}
