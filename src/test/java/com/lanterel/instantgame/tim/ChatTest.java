/*
 * Follows one chat session opened from a profile's message button. An empty text and two real ones
 * are sent, then the list, the cleared input bar, the peer's IM history and BackendServer's
 * notices are checked, and finally a draft is left and the chat reopened. The chat's
 * ActivityController is kept so that session can be paused, stopped and destroyed before the same
 * profile opens a fresh chat.
 */
package com.lanterel.instantgame.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import basic.common.widget.view.BottomIMBarStyle;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.message.ChatCoverDetailAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import backend.BackendServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the profile's message button, two texts are sent, shown in order and reach the other account; an empty text sends nothing; a draft survives leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends TimTestSupport {

    @Test
    public void twoTextsShowInOrderAndReachThePeer() throws Exception {
        PersonInformationAct person = open(PersonInformationAct.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonInformationAct.class)
                        .putExtra("showAccountId", other.id));
        waitFor(() -> "小红".equals(text(person, R.id.tv_name)));
        person.findViewById(R.id.tv_message).performClick();
        // Built here rather than through open so the controller remains for the lifecycle calls at
        // the end of the test.
        ActivityController<ChatCoverDetailAct> controller = Robolectric.buildActivity(ChatCoverDetailAct.class,
                shadowOf(person).getNextStartedActivity()).setup();
        ChatCoverDetailAct chat = controller.get();
        waitFor(() -> "小红".equals(text(chat, R.id.tv_name)));

        BottomIMBarStyle bar = chat.findViewById(R.id.bottom);
        View send = bar.findViewById(R.id.btn_send);
        // The empty send comes first, and the row count of 2 and the two notices checked below
        // show it added neither a row nor a notice.
        bar.setEditString("");
        send.performClick();
        bar.setEditString("你好");
        send.performClick();
        bar.setEditString("在吗");
        send.performClick();

        ListView list = chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains("你好"));
        assertTrue(rows.toString(), rows.get(1).contains("在吗"));
        assertEquals("", bar.getEditString());
        // imSummaries logs in as other while reading and then switches back to the previous user,
        // so the chat's own login is restored.
        assertEquals(Arrays.asList("你好", "在吗"), imSummaries(other, me));
        waitFor(() -> BackendServer.imNotices(other.id).size() == 2);
        assertEquals("小明对你说：", BackendServer.imNotices(other.id).get(0).getString("title"));
        // 两个通知并发发出，先后不定
        java.util.Set<String> contents = new java.util.HashSet<>();
        for (org.json.JSONObject n : BackendServer.imNotices(other.id)) {
            contents.add(n.getString("content"));
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList("你好", "在吗")), contents);

        // 未发的文字离开聊天后作为草稿留下，再进来时还在
        bar.setEditString("草稿");
        // Destroying the first chat before the second tap means the draft has to outlive that
        // activity, not just stay in its input view.
        controller.pause().stop().destroy();
        person.findViewById(R.id.tv_message).performClick();
        ChatCoverDetailAct again = openNext(person, ChatCoverDetailAct.class);
        assertEquals("草稿", ((BottomIMBarStyle) again.findViewById(R.id.bottom)).getEditString());
    }
}
