/*
 * Gives the TIM tests two IM actions and one view reader. imSummaries and imSend both switch
 * TIMManager's login to another account, block until the callback sets a flag, then log back in as
 * whoever was logged in before, so a caller's own session is restored afterwards. rowTexts
 * flattens list rows into '|'-joined strings that tests match by prefix and suffix.
 */
package com.lanterel.instantgame.tim;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.TIM.model.MessageFactory;

import com.lanterel.instantgame.core_user.UserTestSupport;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The users of UserTestSupport ("me" logged in to the app and to IM); reads of the IM replacement. */
public abstract class TimTestSupport extends UserTestSupport {

    /** Summaries of the messages in owner's conversation with peer, oldest first (logs owner in to IM meanwhile). */
    protected static List<String> imSummaries(BackendServer.User owner, BackendServer.User peer) throws Exception {
        String before = TIMManager.getInstance().getLoginUser();
        TIMManager.getInstance().login(String.valueOf(owner.id), "", null);
        final List<String> out = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag the enclosing method polls.
        final boolean[] done = {false};
        new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(peer.id)))
                .getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        // An error still ends the wait and yields whatever was collected, which is
                        // an empty list.
                        done[0] = true;
                    }

                    @Override
                    public void onSuccess(List<TIMMessage> msgs) {
                        // TIM hands the messages newest first, so walking backwards builds the
                        // oldest-first order.
                        for (int i = msgs.size() - 1; i >= 0; i--) {
                            out.add(MessageFactory.getMessage(msgs.get(i)).getSummary());
                        }
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        TIMManager.getInstance().login(before, "", null);
        return out;
    }

    /** from sends a text to to through the IM replacement (IM login switches to from meanwhile, which sets its IM nickname as the app does at login). */
    protected static void imSend(BackendServer.User from, BackendServer.User to, String text) throws Exception {
        String before = TIMManager.getInstance().getLoginUser();
        TIMManager.getInstance().login(String.valueOf(from.id), "", null);
        TIMFriendshipManager.getInstance().setNickName(String.valueOf(from.fields.get("nickname")), null);
        TIMMessage m = new TIMMessage();
        TIMTextElem e = new TIMTextElem();
        e.setText(text);
        m.addElement(e);
        final boolean[] done = {false};
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(to.id))
                .sendMessage(m, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        throw new AssertionError(desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage msg) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        TIMManager.getInstance().login(before, "", null);
        // Leaves 5 ms between consecutive sends so their timestamps differ.
        Thread.sleep(5);
    }

    /** The texts of each row of a list, as its adapter draws them. */
    protected static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Unwrapping drops header and footer views, so only the adapter's own rows are listed.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        for (int i = 0; i < a.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            // Each row is drawn fresh with no convert view, so the text reflects the adapter's
            // current data, not what is on screen.
            collect(a.getView(i, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void collect(View v, StringBuilder sb) {
        // A view that is INVISIBLE or GONE adds nothing, and neither does anything under it.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Every TextView, including buttons and edit fields, adds '|' and its text in
            // depth-first order. For example, a row with unread count, time, name and last message
            // gives "|2|…|小红|第二条".
            sb.append('|').append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }
}
