/*
 * Holds two profile tests. The first follows a person, shares a game with them, then reads both
 * messages back in the chat, going from profile to share picker to chat through started intents
 * and reusing the greeting text read early to match the first chat row. The second checks that a
 * profile's follow button still targets its own person after another profile followed someone, by
 * wrapping BackendServer's follow and unfollow handlers to see which request a tap sends.
 */
package com.lanterel.instantgame.tim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.ui.common.SelectFriendToShareGameAct;
import com.lanterel.instantgame.ui.message.ChatCoverDetailAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Following someone sends them a greeting; a game shared with them shows as a card in the chat. */
@RunWith(RobolectricTestRunner.class)
public class FollowAndShareTest extends TimTestSupport {

    @Test
    public void followSendsGreetingAndSharedGameShowsInChat() throws Exception {
        PersonInformationAct person = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", other.id));
        // Waiting for the follow label as well as the name ensures the follow state has loaded
        // before the tap.
        waitFor(() -> "小红".equals(text(person, R.id.tv_name)) && "关注".equals(text(person, R.id.tv_follow)));
        person.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "已关注".equals(text(person, R.id.tv_follow)));
        List<String> greeting = imSummaries(other, me);
        assertEquals(1, greeting.size());
        // The greeting's wording is not fixed here; only that one non-empty message arrived, and
        // its text is matched in the chat later.
        assertFalse(greeting.get(0).isEmpty());

        // rowTexts joins each visible TextView's text with '|', so the game card row is expected
        // to contain the name and summary as "|消消乐|三个连成一线".
        RecommendGame game = new RecommendGame(new JSONObject().put("id", 7).put("name", "消消乐").put("summary", "三个连成一线"));
        IntentHelper.gotoShareGameAct(person, game);
        SelectFriendToShareGameAct share = openNext(person, SelectFriendToShareGameAct.class);
        RecyclerView friends = ((ViewGroup) share.findViewById(R.id.list_parent)).findViewById(R.id.recyclerView);
        waitFor(() -> row(friends, "小红") != null);
        row(friends, "小红").performClick();
        // Runs the work the row tap posted so the picker can send the game and finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(share.isFinishing());
        assertEquals(2, imSummaries(other, me).size());

        person.findViewById(R.id.tv_message).performClick();
        ChatCoverDetailAct chat = openNext(person, ChatCoverDetailAct.class);
        ListView list = chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = rowTexts(list);
        assertTrue(rows.toString(), rows.get(0).contains(greeting.get(0)));
        assertTrue(rows.toString(), rows.get(1).contains("|消消乐|三个连成一线"));
    }

    /** With one profile open, following someone else on another profile leaves the first one acting on its own person: its follow button follows and greets that person. */
    @Test
    public void followOnProfileFollowsItsPersonAfterAnotherIsFollowedElsewhere() throws Exception {
        PersonInformationAct shown = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", third.id));
        waitFor(() -> "阿强".equals(text(shown, R.id.tv_name)) && "关注".equals(text(shown, R.id.tv_follow)));
        PersonInformationAct elsewhere = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", other.id));
        waitFor(() -> "小红".equals(text(elsewhere, R.id.tv_name)) && "关注".equals(text(elsewhere, R.id.tv_follow)));
        elsewhere.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> "已关注".equals(text(elsewhere, R.id.tv_follow)));

        // the follow request the next tap makes, as the backend receives it
        AtomicReference<String> asked = new AtomicReference<>();
        // Both paths are wrapped because the tap might send either one. asked records path plus
        // toUid, for example "api/fans/add/" followed by third's id, and the wrapper still calls
        // the handler it replaced so the follow takes effect.
        for (String path : new String[]{"api/fans/add/", "api/fans/cancel/"}) {
            // Fetched before on replaces it, and the lambda captures this loop's handler.
            BackendServer.Handler real = BackendServer.handler(path);
            BackendServer.on(path, r -> {
                asked.set(path + r.param("toUid"));
                return real.handle(r);
            });
        }
        shown.findViewById(R.id.tv_follow).performClick();
        waitFor(() -> asked.get() != null);
        assertEquals("api/fans/add/" + third.id, asked.get());
        waitFor(() -> "已关注".equals(text(shown, R.id.tv_follow)));
        // Exactly one message to third, the greeting sent for this follow.
        assertEquals(1, imSummaries(third, me).size());
    }

    /** The laid-out row of the list that shows text, or null (the list may still show its empty view). */
    private static View row(RecyclerView list, String text) {
        // Measures and lays out the list at a fixed 1080 by 1920 on every call so its children
        // match the adapter's current data; rows that would fall below that height are not created
        // and so are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A child with no adapter position is skipped, because getChildAdapterPosition gives
            // -1 for one being removed, so a row that is leaving the list is never returned.
            if (findText(row, text) != null && list.getChildAdapterPosition(row) >= 0) {
                return row;
            }
        }
        return null;
    }
}
