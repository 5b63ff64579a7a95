/*
 * Builds a tab with one followed sender and one unfollowed sender, checks that only the followed
 * one has a row, then opens the stranger screen from the tab's last header view. The topbar menu
 * is driven by menu, which clicks the last clickable image and then a dialog list item by
 * position. Unread counts are read straight from TIM to show the mark-read step touches only
 * strangers.
 */
package com.lanterel.instantgame.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import basic.common.library.PullToRefreshListView;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.message.MessageStrangerAct;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Messages from people not followed sit behind the stranger entry; mark all read; clear all. */
@RunWith(RobolectricTestRunner.class)
public class StrangerMessagesTest extends TimTestSupport {

    @Test
    public void strangersAreListedApartMarkedReadAndCleared() throws Exception {
        api("fans/add/", me, "toUid", other.id);
        imSend(other, me, "朋友好");
        // third is not followed, so its message is expected only behind the stranger entry.
        imSend(third, me, "陌生人你好");

        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMessage));
        main.findViewById(R.id.rbMessage).performClick();
        ListView tab = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> tab.getHeaderViewsCount() > 0 && rowTexts(tab).size() == 1);
        assertTrue(rowTexts(tab).get(0).endsWith("|小红|朋友好"));
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) tab.getAdapter();
        // For a header position the wrapping adapter returns the header view itself, and clicking
        // that view is expected to open the stranger screen.
        wrapped.getView(tab.getHeaderViewsCount() - 1, null, tab).performClick();

        MessageStrangerAct strangers = openNext(main, MessageStrangerAct.class);
        ListView list = ((PullToRefreshListView) strangers.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> rowTexts(list).size() == 1);
        assertTrue(rowTexts(list).get(0).startsWith("|1|") && rowTexts(list).get(0).endsWith("|阿强|陌生人你好"));

        // Item 0 is expected to mark all as read, and other's count staying at 1 shows it leaves
        // followed conversations alone.
        menu(strangers, 0);
        waitFor(() -> unread(third) == 0);
        assertEquals(1, unread(other));
        List<String> rows = rowTexts(list);
        // collect skips views that are not visible, so once the badge is hidden or changed the row
        // no longer starts with "|1|".
        assertTrue(rows.toString(), rows.size() == 1 && !rows.get(0).startsWith("|1|"));

        // Item 1 clears the strangers, so both the screen's rows and TIM's conversation list must
        // lose third.
        menu(strangers, 1);
        assertEquals(0, rowTexts(list).size());
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            assertTrue(c.getPeer(), !c.getPeer().equals(String.valueOf(third.id)));
        }
    }

    private static long unread(backend.BackendServer.User peer) {
        // Looks up the one-to-one conversation by the peer's id as a string, the same key imSend
        // uses.
        return new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(peer.id)))
                .getUnreadMessageNum();
    }

    /** The topbar's right image opens the menu; taps item position. */
    private static void menu(MessageStrangerAct act, int position) {
        // The loop keeps overwriting, so right ends as the last clickable visible ImageView in a
        // depth-first walk of the topbar. If there is none it stays null and the click throws.
        ImageView right = null;
        for (ImageView v : images(act.findViewById(R.id.topbar))) {
            right = v;
        }
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.cus_list_menu_list);
        // The clicked view is null, and position serves as both position and id.
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<ImageView> images(View v) {
        List<ImageView> out = new java.util.ArrayList<>();
        // A view is kept only if visible and with a click listener, and parents are added before
        // their children.
        if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
            out.add((ImageView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(images(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
