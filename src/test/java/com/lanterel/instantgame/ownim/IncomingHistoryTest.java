/*
 * Bob sends sixty texts to Me on the server before Me logs in, so the first open and one pull-down
 * must bring all of them into the local store and the list.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Messages the other account sent appear when the chat opens; pull-down loads older ones. */
@RunWith(RobolectricTestRunner.class)
public class IncomingHistoryTest extends OwnImTestSupport {

    @Test
    public void othersMessagesArriveOnOpenAndPullDownLoadsOlder() throws Exception {
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        for (int i = 1; i <= 60; i++) {
            BackendServer.sendImAs(bob, me, "第" + i + "条");
            Thread.sleep(2);
        }
        loginAs(me);

        GroupSingleIMConverDetailsActivity chat = openChat(bob);
        waitForTicking(() -> listHolds(chat, "第60条"));
        // Fifty stored text rows means the first page holds messages 11 to 60, which is why 第10条
        // is not listed yet.
        assertEquals(50, stored(bob.id, 0, null)); // 打开时取最新的一页
        assertFalse(listHolds(chat, "第10条"));

        pullDown(chat);
        waitForTicking(() -> listHolds(chat, "第1条"));
        assertEquals(60, stored(bob.id, 0, null));
        assertEquals(60, listed(chat));
    }
}
