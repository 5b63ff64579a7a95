/*
 * Helpers read a chat three ways: through the adapter of its laid-out ListView (listHolds, listed,
 * row, bubble), through the content provider behind IMColum (stored), and through BackendServer's
 * copy of the messages (onServer). Every list helper lays out the decor view first, so it sees the
 * adapter's current data. longPressMenu chains bubble lookup, long press and a tap on the popup
 * item, and other tests build their menu actions on it.
 */
package com.lanterel.instantgame.ownim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;
import com.lanterel.instantgame.im.IMColum;
import com.lanterel.instantgame.im.IMUtil;
import com.lanterel.instantgame.pickers.PickersTestSupport;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The app's own IM: accounts on the backend replacement, the signed-in user's friends in the local
 * friend cache, the single chat opened by the intent IMUtil builds, the local store read back.
 * Waits use waitForTicking: the chat merges its re-queries into one posted 500 ms later, which
 * never runs on a clock that stands still.
 */
public abstract class OwnImTestSupport extends PickersTestSupport {

    /** The single chat with this account, opened with the intent the app's pickers use. */
    protected GroupSingleIMConverDetailsActivity openChat(BackendServer.User peer) {
        // The peer's id names the chat target; the third argument is passed as null.
        Intent intent = IMUtil.getIntentTochat(RuntimeEnvironment.getApplication(), peer.id, null);
        return open(GroupSingleIMConverDetailsActivity.class, intent);
    }

    /** The chat's message list, laid out. */
    protected static ListView messageList(GroupSingleIMConverDetailsActivity chat) {
        // Laid out first so the list and its child rows exist before they are searched.
        layout(chat.getWindow().getDecorView());
        return findListView(chat.findViewById(R.id.IMList));
    }

    /**
     * Depth-first search that returns R.id.IMList if it is itself a ListView, otherwise the first
     * ListView inside it, or null.
     */
    private static ListView findListView(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findListView(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls the message list to its top and drags it down: the pull-down of the chat. The chat
     * re-queries its cursor from worker threads (e.g. after marking incoming messages read), which
     * can move the list back to the row it showed; so the scroll is repeated until it holds.
     */
    protected static void pullDown(GroupSingleIMConverDetailsActivity chat) throws InterruptedException {
        ListView list = messageList(chat);
        waitForTicking(() -> {
            // Each poll selects row 0 again and lays out, until the first visible row stays at 0.
            list.setSelection(0);
            layout(chat.getWindow().getDecorView());
            return list.getFirstVisiblePosition() == 0;
        });
        View pull = chat.findViewById(R.id.IMList);
        // All events share down time t, with event times growing alongside y: down at y 300, moves
        // every 40 px from 320 to 1280 (25 of them), then up at 1300, all at x 500.
        long t = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 300, 0));
        for (int y = 320; y <= 1300; y += 40) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, 500, 1300, 0));
        // Runs the load that the release posted before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages of this chat that the list holds. */
    protected static int listed(GroupSingleIMConverDetailsActivity chat) {
        ListView list = messageList(chat);
        // When a ListView has header or footer views, its adapter's count includes them, so they
        // are subtracted to count only message rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Whether the chat's list holds a message with this text (shown or scrolled away). */
    protected static boolean listHolds(GroupSingleIMConverDetailsActivity chat, String msg) {
        return listHolds(chat, msg, null);
    }

    /** As above, and the listed row has this status (null: any). */
    protected static boolean listHolds(GroupSingleIMConverDetailsActivity chat, String msg, Integer status) {
        ListView list = messageList(chat);
        // Scans adapter items, not child views, so messages scrolled off screen count; only Cursor
        // items are compared, reading MSG and STATUS at the cursor's current position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cursor && msg.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex(IMColum.MSG)))
                    && (status == null || status == ((Cursor) item).getInt(((Cursor) item).getColumnIndex(IMColum.STATUS)))) {
                return true;
            }
        }
        return false;
    }

    /** The row of the message list that shows this text. */
    protected static View row(GroupSingleIMConverDetailsActivity chat, String text) {
        ListView list = messageList(chat);
        // Unlike listHolds, only rows on screen as child views are searched; a message scrolled
        // away throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no message row with " + text);
    }

    /** The bubble of the message showing this text: the part of the row that takes taps. */
    protected static View bubble(GroupSingleIMConverDetailsActivity chat, String text) {
        View row = row(chat, text);
        // Tries the text, picture and click frames in that order and takes the first one that is
        // long-clickable.
        for (int id : new int[]{R.id.chat_frame, R.id.pic_frame, R.id.click_frame}) {
            View v = row.findViewById(id);
            if (v != null && v.isLongClickable()) {
                return v;
            }
        }
        throw new AssertionError("no bubble for " + text);
    }

    /** Long-presses the bubble of the message showing this text and taps the popup menu item. */
    protected static void longPressMenu(GroupSingleIMConverDetailsActivity chat, String text, String item) {
        bubble(chat, text).performLongClick();
        // Idles so the popup shown by the long press is up before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup menu");
        }
        clickText(popup.getContentView(), item);
    }

    /** The content of the dialog showing now. */
    protected static View latestDialogView() {
        return latestDialog().getWindow().getDecorView();
    }

    /** Rows of the signed-in account's local store with this peer, optionally of one status. */
    protected static int stored(long peerId, int fileType, Integer status) {
        // Rows of this account in single chats (imgroupid 0), in either direction with the peer,
        // of the given file type, excluding type 99; a status, when given, is added inline, so
        // stored(bob.id, 0, 1) counts Bob's chat text rows with status 1.
        String sel = IMColum.ACCOUNTID + "=? and imgroupid=0 and (" + IMColum.FROMACCOUNTID + "=? or "
                + IMColum.TOACCCOUNTID + "=?) and " + IMColum.FILETYPE + "=? and type!=99"
                + (status == null ? "" : " and " + IMColum.STATUS + "=" + status);
        String me = String.valueOf(basic.common.widget.application.LXApplication.getInstance().getAccountId());
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                IMColum.getContentUri(RuntimeEnvironment.getApplication()), null, sel,
                new String[]{me, String.valueOf(peerId), String.valueOf(peerId), String.valueOf(fileType)}, null);
        // A null cursor counts as zero rows; otherwise the cursor is closed after counting.
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        return n;
    }

    protected static int onServer(BackendServer.User a, BackendServer.User b, int fileType) {
        int n = 0;
        for (JSONObject m : BackendServer.imMessagesBetween(a.id, b.id)) {
            // optInt gives 0 when fileType is absent, so such messages count as type 0.
            if (m.optInt("fileType") == fileType) {
                n++;
            }
        }
        return n;
    }
}
