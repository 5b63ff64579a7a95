/*
 * Shared helpers for the picker and group tests, built on the login test support and the
 * in-process backend. Users are created with nicknames and made mutual follows before login, and
 * the helper waits until the app has cached each friend, which the pickers read. The view helpers
 * idle the main looper and force a 1080x1920 layout so RecyclerView rows exist before they are
 * searched or tapped. The result helpers capture activities started for a result, and the query
 * helper counts messages in the local IM content provider.
 */
package com.lanterel.instantgame.pickers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import basic.common.cache.file.LocalCache;
import basic.common.model.CloudContact;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.IMColum;
import com.lanterel.instantgame.login.LoginTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * Pickers and group screens: accounts on the backend replacement; the signed-in user's friends
 * (mutual follows) are loaded by the app into the cache the pickers read
 * (ContactHandler.getFriendListFromFile).
 */
public abstract class PickersTestSupport extends LoginTestSupport {

    /** A backend account with a nickname. */
    protected static BackendServer.User user(String nickname) {
        // A new backend account; only the nickname field is set, which is the text the lists show.
        BackendServer.User user = BackendServer.createUser();
        user.fields.put("nickname", nickname);
        return user;
    }

    protected static CloudContact contact(BackendServer.User user) throws Exception {
        // Converts the backend account's JSON into the contact model the pickers and group members
        // use.
        return new CloudContact(user.toJson());
    }

    /**
     * The user and these accounts follow each other on the backend; the user logs in and the app
     * loads the friends into the cache the pickers read.
     */
    protected static void loginWithFriends(BackendServer.User me, BackendServer.User... friends) throws Exception {
        // Both directions of follow are made before login, so the friend list the app loads at
        // login already contains them.
        for (BackendServer.User friend : friends) {
            api("fans/add/", me, "toUid", friend.id);
            api("fans/add/", friend, "toUid", me.id);
        }
        loginAs(me);
        for (BackendServer.User friend : friends) {
            // Each friend is waited for separately, since the app fills the cache asynchronously
            // after login.
            waitFor(() -> LocalCache.getInstance().getFriend(friend.id) != null);
        }
    }

    /** The person list of an AbsPersonListActivity (the logo strip of the pickers has the same id). */
    protected static RecyclerView personList(Activity act) {
        return ((ViewGroup) act.findViewById(R.id.list_parent)).findViewById(R.id.recyclerView);
    }

    /** Lays the list out and taps the row that shows this text. */
    protected static void clickRow(RecyclerView list, String text) {
        // Rows exist only after layout, and only those that fit the 1920-pixel height can be
        // found.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A child with adapter position -1 (NO_POSITION) is not bound to a current item, so it
            // is skipped even if it shows the text.
            if (hasText(row, text) && list.getChildAdapterPosition(row) >= 0) {
                row.performClick();
                // Runs the click's posted work so the selection state is current on return.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if no laid-out row shows the text.
        throw new AssertionError("no row with " + text);
    }

    protected static boolean listShows(RecyclerView list, String text) {
        layout(list);
        return hasText(list, text);
    }

    /**
     * Idles before measuring so pending adapter updates are applied, and again afterwards so
     * layout-posted work runs. Exact 1080x1920 specs give every test the same visible area.
     */
    protected static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started for a result; the request is kept for answering it. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Null means the activity started nothing for a result since the last check; this is
        // reported as a failure.
        if (next == null) {
            throw new AssertionError("nothing started for a result");
        }
        return next;
    }

    /** Hands the result the finished screen set back to the screen that started it. */
    protected static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        // Idles so the caller's onActivityResult handling completes before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog still counts as the latest one, so it is also rejected.
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return dialog;
    }

    /** Messages of the signed-in account's local store with this peer and file type. */
    protected static int storedMessages(long peerId, int fileType, String msgPart) {
        // Queries the IM content provider for rows whose receiver is the peer and whose file type
        // matches.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                IMColum.getContentUri(RuntimeEnvironment.getApplication()), null,
                IMColum.TOACCCOUNTID + "=? and " + IMColum.FILETYPE + "=?",
                new String[]{String.valueOf(peerId), String.valueOf(fileType)}, null);
        int n = 0;
        if (c != null) {
            while (c.moveToNext()) {
                String msg = c.getString(c.getColumnIndex(IMColum.MSG));
                String ext = c.getString(c.getColumnIndex(IMColum.EXT_JSON));
                // A null msgPart counts every matching row; otherwise the text may appear in the
                // message or in its extra JSON.
                if (msgPart == null || (msg != null && msg.contains(msgPart)) || (ext != null && ext.contains(msgPart))) {
                    n++;
                }
            }
            c.close();
        }
        // A null cursor yields 0.
        return n;
    }
}
