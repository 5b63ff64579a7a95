/*
 * Me opens a chat holding two messages from Bob and sends its own through the bottom bar. Each
 * menu action is then checked against the local store (stored) and against the server's messages
 * between the two accounts.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import basic.common.widget.view.BottomIMBar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The long-press menu — copy, delete, recall, resend of a failed message; multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest extends OwnImTestSupport {

    /**
     * Sends through the chat's own bar: fill the edit text, then tap send.
     */
    private static void send(BottomIMBar bar, String text) {
        bar.setEditString(text);
        bar.findViewById(R.id.bottom_im_bar_send).performClick();
    }

    @Test
    public void copyDeleteRecallResendAndMultiSelectDelete() throws Exception {
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        BackendServer.sendImAs(bob, me, "乙");
        BackendServer.sendImAs(bob, me, "戊");
        loginAs(me);
        GroupSingleIMConverDetailsActivity chat = openChat(bob);
        waitForTicking(() -> listHolds(chat, "戊"));
        BottomIMBar bar = chat.getBottom();

        // 自己刚发的消息菜单里是撤回，对方的是删除
        // 服务器出错时发出的一条是失败的，重发后成功
        BackendServer.Handler real = BackendServer.handler("message/sendIm");
        BackendServer.on("message/sendIm", r -> BackendServer.reply(500, "服务器忙"));
        send(bar, "失败的");
        waitForTicking(() -> stored(bob.id, 0, -1) == 1 && listHolds(chat, "失败的", -1));
        BackendServer.on("message/sendIm", real);
        longPressMenu(chat, "失败的", "重发");
        // Three rows with status 1: Bob's two messages plus the resent one.
        waitForTicking(() -> stored(bob.id, 0, 1) == 3);

        for (String text : new String[]{"甲", "丙", "丁"}) {
            send(bar, text);
        }
        // Six text rows in all: 乙, 戊, the resent message, and 甲, 丙, 丁.
        waitForTicking(() -> stored(bob.id, 0, 1) == 6 && listHolds(chat, "丁"));
        assertEquals(6, BackendServer.imMessagesBetween(me.id, bob.id).size());

        longPressMenu(chat, "甲", "复制");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("甲", String.valueOf(cm.getPrimaryClip().getItemAt(0).getText()));

        longPressMenu(chat, "乙", "删除");
        // Deleting Bob's 乙 takes the stored count from 6 to 5.
        waitForTicking(() -> stored(bob.id, 0, null) == 5 && !listHolds(chat, "乙"));

        longPressMenu(chat, "丙", "撤回");
        android.widget.ListView items = latestDialogView().findViewById(R.id.cus_list_menu_list);
        layout(items);
        items.performItemClick(items.getChildAt(1), 1, 1); // 确定
        // Recall removes the message on the server, 6 to 5, and locally leaves 4 counted rows with
        // the recall notice shown.
        waitForTicking(() -> BackendServer.imMessagesBetween(me.id, bob.id).size() == 5);
        waitForTicking(() -> stored(bob.id, 0, null) == 4 && listHolds(chat, "你撤回了一条消息"));

        // Multi-select started from 丁 includes it; tapping 戊's cover adds 戊, and deleting both
        // leaves 2 rows: the resent message and 甲.
        longPressMenu(chat, "丁", "多选");
        row(chat, "戊").findViewById(R.id.chat_cover_in_edit_mode).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(bar, "删除");
        waitForTicking(() -> stored(bob.id, 0, null) == 2 && !listHolds(chat, "丁") && !listHolds(chat, "戊"));
        assertTrue(listHolds(chat, "甲"));
    }
}
