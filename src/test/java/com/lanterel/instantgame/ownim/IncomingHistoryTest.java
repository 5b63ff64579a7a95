/*
 * Checks how the chat detail screen loads history from BackendServer. The first test sends 60
 * messages from Bob to Me before login, opens the chat and expects only the newest page to be
 * stored and shown, then pulls down and expects all 60. The second test times onRefreshComplete on
 * a list that is showing its refresh state. user, loginAs, openChat, waitForTicking and the
 * counting helpers come from OwnImTestSupport.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;
import com.lanterel.instantgame.im.PushToLoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
            // Keeps consecutive sends at least 2 ms apart, so their order in time follows 1 to 60.
            Thread.sleep(2);
        }
        loginAs(me);

        GroupSingleIMConverDetailsActivity chat = openChat(bob);
        waitForTicking(() -> listHolds(chat, "第60条"));
        // 60 sent with a first page of 50 means messages 11 to 60 are stored and 1 to 10 are not,
        // which is why 第10条 must be absent.
        assertEquals(50, stored(bob.id, 0, null)); // 打开时取最新的一页
        assertFalse(listHolds(chat, "第10条"));

        pullDown(chat);
        waitForTicking(() -> listHolds(chat, "第1条"));
        // One pull-down must fetch the remaining 10 (messages 1 to 10), bringing both the stored
        // and the listed counts to 60.
        assertEquals(60, stored(bob.id, 0, null));
        assertEquals(60, listed(chat));
    }

    /** The pull-to-load list ends a refresh that shows its spinner without holding up the UI thread. */
    @Test
    public void finishingARefreshDoesNotBlockTheUiThread() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushToLoadMoreListView list = new PushToLoadMoreListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"第1条"}));
        // Puts the list into its refreshing state first, so onRefreshComplete has a spinner to
        // end.
        list.onRefreshing();
        long start = System.nanoTime();
        list.onRefreshComplete();
        // Converts nanoseconds to milliseconds; anything under 300 ms counts as not blocking.
        assertTrue((System.nanoTime() - start) / 1000000 < 300);
    }
}
