/*
 * Exercises the game tab and the in-app game page as Robolectric activities against a
 * BackendServer restarted around every test. The tab test waits for three lists to fill and for
 * another page to load on scroll. The page tests open GameWebViewJsActivity by intent and wait for
 * its web view to load a URL. They then drive collecting, sharing, logging in and the JavaScript
 * bridge, checking results on screen and in the backend's game records. Helpers log in quickly,
 * reach the web view inside its container and read a game's play count.
 */
package com.lanterel.instantgame.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterel.instantgame.login.LoginTestSupport.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import basic.common.login.AccountSwitcher;
import basic.common.login.LoginDlgList;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.ui.common.GameWebViewJsActivity;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.common.SelectFriendToShareGameAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

/** The game tab and the game screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, so play counts, collections and scores do not carry over
        // between tests.
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void gameTabShowsRecommendedNewGamesAndLoadsTheListPageByPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rvRecommend = main.findViewById(R.id.rv_recommend);
        RecyclerView rvNew = main.findViewById(R.id.rv_new);
        RecyclerView rvGame = main.findViewById(R.id.rv_game);
        // The recommended, new and full lists load separately, so the wait covers all three counts
        // at once: 3, 4 and 6.
        waitFor(() -> rvRecommend.getAdapter().getItemCount() == 3 && rvNew.getAdapter().getItemCount() == 4
                && rvGame.getAdapter().getItemCount() == 6);
        // The first page of six games is also kept in UserModel.
        assertEquals(6, UserModel.getGameData().size());

        NestedScrollView svGame = main.findViewById(R.id.sv_game);
        // Scrolling the outer scroll view to the bottom of its content loads the next page, taking
        // the list from 6 to 9 games.
        svGame.scrollTo(0, svGame.getChildAt(0).getHeight());
        waitFor(() -> rvGame.getAdapter().getItemCount() == 9);
    }

    @Test
    public void openingAGamePreparesLoadsItsPageAndLeavingEndsTheGame() throws Exception {
        // The play count is read before opening, so the single increment after leaving can be
        // checked.
        int playedBefore = BackendServer.game(2).getInt("played_num");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rvRecommend = main.findViewById(R.id.rv_recommend);
        waitFor(() -> rvRecommend.getAdapter().getItemCount() == 3);
        // The second recommended card is game 2; clicking only records the intent, which is then
        // used below to build the real game activity.
        rvRecommend.getChildAt(1).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(GameWebViewJsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((RecommendGame) open.getSerializableExtra("gamebean")).getId());

        ActivityController<GameWebViewJsActivity> game = Robolectric.buildActivity(GameWebViewJsActivity.class, open).setup();
        ShadowWebView web = shadowOf(webView(game.get()));
        waitFor(() -> web.getLastLoadedUrl() != null);
        // The page loaded is exactly the backend's play_url for that game.
        assertEquals(BackendServer.game(2).getString("play_url"), web.getLastLoadedUrl());

        // Taking the activity through pause, stop and destroy ends the game, and the backend's
        // play count rises by exactly one.
        game.pause().stop().destroy();
        waitFor(() -> played(2) == playedBefore + 1);
    }

    /** A guest opens the game, logs in from its collect button and comes back: the SDK works for the account. */
    @Test
    public void gamePageSavesAndReadsDataAndSubmitsAScoreThroughTheBridge() throws Exception {
        // Opened with a game id, an empty game url and portrait orientation, before any token has
        // been set in this test.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GameWebViewJsActivity.class)
                .putExtra("game_id", 3).putExtra("gameurl", "").putExtra("is_landscape", false);
        GameWebViewJsActivity game = Robolectric.buildActivity(GameWebViewJsActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(webView(game));
        waitFor(() -> web.getLastLoadedUrl() != null);
        TextView tvCollect = game.findViewById(R.id.tv_collect);
        // With no account, the collect button starts the login list instead of collecting.
        tvCollect.performClick();
        assertEquals(LoginDlgList.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // 登录得到token后，应用取自己的资料
        BackendServer.User user = BackendServer.createUser();
        user.fields.put("nickname", "小明");
        LXApplication.getInstance().updateToken(user.token);
        // Setting the token and fetching the profile puts the app in the logged-in state; the wait
        // ends when the cached account id matches the new user.
        AccountSwitcher.updateMyProfile();
        waitFor(() -> LXApplication.getInstance().getAccountId() == user.id);
        // The same button now collects for the account.
        tvCollect.performClick();
        waitFor(() -> "已收藏".equals(tvCollect.getText().toString()));
        // 游戏页按新帐号重新取了SDK的accessToken
        waitFor(() -> ReflectionHelpers.getField(game, "accessToken") != null);
        // The bridge object registered on the web view under JS_NAME is called directly, as page
        // script would call it. Each call answers by evaluating the named callback, and because
        // the last evaluated script is overwritten, waiting for each callback's prefix tells the
        // replies apart.
        GameWebViewJsActivity.GameJsBridge sdk = (GameWebViewJsActivity.GameJsBridge) web.getJavascriptInterface(GameWebViewJsActivity.JS_NAME);

        sdk.setCacheData("best", "42", "onSaved");
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onSaved("));
        sdk.getCacheData("best", "onBest");
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onBest("));
        // Reading the key returns the saved value inside a code-200 reply.
        assertEquals("onBest({\"code\":200,\"msg\":\"42\"})", web.getLastEvaluatedJavascript());

        sdk.setRankListScore(100, "onScore");
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onScore("));
        sdk.getUserRank(1, "onRank");
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onRank("));
        String rank = web.getLastEvaluatedJavascript();
        // With one score of 100 on record, the account ranks first and tops the list under its
        // nickname.
        assertTrue(rank, rank.contains("\"rank\":1") && rank.contains("\"score\":100"));
        sdk.getRankList(10, 0, 1, "onList");
        waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith("onList("));
        String list = web.getLastEvaluatedJavascript();
        assertTrue(list, list.contains("\"name\":\"小明\"") && list.contains("\"score\":100"));
    }

    @Test
    public void collectingAGameIsKeptForTheAccountAndCanBeUndoneAndTheGameCanBeShared() throws Exception {
        // The quick login below is enough for the page to collect for this account.
        login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GameWebViewJsActivity.class).putExtra("game_id", 4);
        GameWebViewJsActivity game = Robolectric.buildActivity(GameWebViewJsActivity.class, open).setup().get();
        TextView tvCollect = game.findViewById(R.id.tv_collect);
        waitFor(() -> shadowOf(webView(game)).getLastLoadedUrl() != null);
        // The game starts uncollected, and collecting flips the label.
        assertEquals("收藏", tvCollect.getText().toString());
        tvCollect.performClick();
        waitFor(() -> "已收藏".equals(tvCollect.getText().toString()));

        // A second instance of the same game reads the collected state back from the backend, and
        // undoing the collection flips the label back.
        GameWebViewJsActivity again = Robolectric.buildActivity(GameWebViewJsActivity.class, open).setup().get();
        TextView tvCollectAgain = again.findViewById(R.id.tv_collect);
        waitFor(() -> "已收藏".equals(tvCollectAgain.getText().toString()));
        tvCollectAgain.performClick();
        waitFor(() -> "收藏".equals(tvCollectAgain.getText().toString()));

        // Choosing friends in the share dialog starts the friend picker with game 4 and closes the
        // dialog.
        again.findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.tv_friends).performClick();
        Intent toFriends = shadowOf(again).getNextStartedActivity();
        assertEquals(SelectFriendToShareGameAct.class.getName(), toFriends.getComponent().getClassName());
        assertEquals(4, ((RecommendGame) toFriends.getSerializableExtra("gameData")).getId());
        assertFalse(share.isShowing());
    }

    /**
     * Logs in with a cached profile holding only the account id, plus the backend token.
     */
    private static void login() {
        BackendServer.User user = BackendServer.createUser();
        user.fields.put("nickname", "小明");
        CloudContact contact = new CloudContact();
        contact.setAccountId(user.id);
        LXApplication.getInstance().updateCloudContact(contact);
        LXApplication.getInstance().updateToken(user.token);
    }

    private static WebView webView(GameWebViewJsActivity activity) {
        // The WebView is the first child of the web_view container, not the container itself.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.web_view)).getChildAt(0);
    }

    /**
     * Wraps the checked exception so the play count can be read inside a waitFor lambda.
     */
    private static int played(int gameId) {
        try {
            return BackendServer.game(gameId).getInt("played_num");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
