/*
 * Sets up conversations before opening the main screen: me follows two accounts, which then send
 * texts through imSend, so the message tab starts with known rows. The first test reads the rows,
 * then deletes one through the fragment's context-item handler with a hand-built menu item. It
 * then starts a new chat from a profile and watches the same list gain a row. The second checks
 * that clicking the footer row starts no activity and changes nothing.
 */
package com.lanterel.instantgame.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import basic.common.library.PullToRefreshListView;
import basic.common.widget.view.BottomIMBarStyle;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.message.ChatCoverDetailAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import com.tencent.imsdk.TIMManager;

/** The message tab lists the conversations with their last message and unread count, newest first, without pull tips at rest; a conversation is deleted from the long-press menu; one started again shows the peer's nickname. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest extends TimTestSupport {

    @Test
    public void conversationsShowLastMessageAndUnreadNewestFirst() throws Exception {
        api("fans/add/", me, "toUid", other.id);
        api("fans/add/", me, "toUid", third.id);
        // third sends last, so its conversation is the newest and is expected as the first row,
        // while other's two texts give it an unread count of 2.
        imSend(other, me, "第一条");
        imSend(other, me, "第二条");
        imSend(third, me, "晚上好");

        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMessage));
        main.findViewById(R.id.rbMessage).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waiting for 小红 in the second row, not just for two rows, lets nicknames finish loading
        // before the rows are read.
        waitFor(() -> rowTexts(list).size() == 2 && rowTexts(list).get(1).contains("小红"));
        List<String> rows = rowTexts(list);
        // 行内文字依次为：未读数、时间、名字、最后一条
        assertTrue(rows.toString(), rows.get(0).startsWith("|1|") && rows.get(0).endsWith("|阿强|晚上好"));
        assertTrue(rows.toString(), rows.get(1).startsWith("|2|") && rows.get(1).endsWith("|小红|第二条"));
        // 没在拉动时不显示下拉/上拉的提示
        for (int tip : new int[]{R.string.ptr_pull_label, R.string.ptr_pull_up_label}) {
            View shown = findText(list, string(tip));
            assertTrue(string(tip), shown == null || !shown.isShown());
        }

        // 长按第一行 → 删除会话
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbMessage));
        // Position getHeaderViewsCount() is the first conversation row after the header views; the
        // target view is left null.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, list.getHeaderViewsCount(), 0);
        // The anonymous RoboMenuItem supplies the row info a real long press would attach, and
        // item id 1 is the menu entry the test expects to delete.
        tab.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Read without waiting: the row is expected to be gone as soon as the handler returns.
        rows = rowTexts(list);
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).endsWith("|小红|第二条"));
        assertEquals(1, TIMManager.getInstance().getConversationList().size());
        assertEquals(String.valueOf(other.id), TIMManager.getInstance().getConversationList().get(0).getPeer());

        // 再发起的会话：新行和重建的列表一样显示对方的昵称
        PersonInformationAct person = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", third.id));
        waitFor(() -> "阿强".equals(text(person, R.id.tv_name)));
        person.findViewById(R.id.tv_message).performClick();
        BottomIMBarStyle bar = openNext(person, ChatCoverDetailAct.class).findViewById(R.id.bottom);
        bar.setEditString("还在吗");
        bar.findViewById(R.id.btn_send).performClick();
        // This is the same list object as before, so the new conversation has to appear in the tab
        // already on screen.
        waitFor(() -> rowTexts(list).size() == 2);
        assertTrue(rowTexts(list).toString(), rowTexts(list).get(0).endsWith("|阿强|还在吗"));
    }

    /** With fewer than five conversations the list ends in the recommendation footer; tapping that row opens nothing and leaves the list as it was. */
    @Test
    public void tappingRecommendationFooterRowKeepsList() throws Exception {
        api("fans/add/", me, "toUid", other.id);
        imSend(other, me, "你好");

        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMessage));
        main.findViewById(R.id.rbMessage).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitFor(() -> rowTexts(list).size() == 1);
        // The ListView's adapter counts header and footer views, so its last position is the
        // footer. rowTexts reads the wrapped adapter and still counts one conversation.
        int footer = list.getAdapter().getCount() - 1;
        View footerRow = list.getAdapter().getView(footer, null, list);
        // isEnabled being true means the footer takes item clicks, so the click below reaches the
        // list's item-click handling.
        assertTrue(list.getAdapter().isEnabled(footer) && footerRow.findViewById(R.id.rv_recommend) != null);
        waitFor(() -> footerRow.findViewById(R.id.tv_recommend_title).getVisibility() == View.VISIBLE);
        // Clears intents started while loading so the null check covers only the footer click.
        shadowOf(main).clearNextStartedActivities();

        list.performItemClick(footerRow, footer, list.getAdapter().getItemId(footer));
        shadowOf(main.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(rowTexts(list).toString(), rowTexts(list).size() == 1 && rowTexts(list).get(0).endsWith("|小红|你好"));
    }
}
