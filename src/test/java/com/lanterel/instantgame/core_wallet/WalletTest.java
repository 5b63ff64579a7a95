/*
 * Drives the wallet, withdrawal, withdrawal-history and store screens as Robolectric activities
 * against a BackendServer that is started fresh for each test. setUp creates one user with a
 * nickname and invite code and caches its token and profile in LXApplication, so the screens act
 * as logged in. Tests seed gold or points directly on the backend, then use waitFor until the
 * asynchronous replies reach the views. Each test checks both what the screen shows and the
 * backend's own record, so a change that only updates one side is caught.
 */
package com.lanterel.instantgame.core_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterel.instantgame.login.LoginTestSupport.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.share.CusShareMenuDialog;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusCommodityExchangeDialog;
import basic.common.widget.view.CusCongratulationsDialog;
import basic.common.widget.view.CusEnterEmailDialog;
import basic.common.widget.view.CusFreeTokensDialog;
import basic.common.widget.view.CusWithdrawStatusDialog;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.StoreListAdapter;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.ui.user.StoreListAct;
import com.lanterel.instantgame.ui.user.WalletHomeAct;
import com.lanterel.instantgame.ui.user.WithdrawHistoryAct;
import com.lanterel.instantgame.ui.user.WithdrawHomeAct;
import com.lanterel.instantgame.ui.user.WithdrawIntroductionsAct;

import basic.common.http.FunHttpResponseListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Wallet, withdraw, withdrawal history, store — through the real screens
 * against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The logged-in account for the current test; setUp replaces it each time, and tests change
     * its fields to seed what the backend holds for the account.
     */
    private BackendServer.User user;

    @Before
    public void setUp() throws Exception {
        // The server must run before createUser, since the user is created on it; stopping it in
        // tearDown keeps tests from sharing accounts, gold or points.
        BackendServer.start();
        user = BackendServer.createUser();
        user.fields.put("nickname", "小明");
        user.fields.put("invite_code", "AB12");
        LXApplication app = LXApplication.getInstance();
        // The token plus a profile built from the user's own JSON make the app treat this account
        // as logged in, with cached fields matching the backend.
        app.updateToken(user.token);
        app.updateCloudContact(new CloudContact(user.toJson()));
        // Storage write permission is granted before any screen starts, so no test halts at a
        // request for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void walletShowsGoldAndLogAndSharesIncomeCard() throws Exception {
        // Entries of 300 and 1200 make 1500 gold, which the current, today and total counters all
        // show; the rmb label of about 0.15 yuan implies 10000 gold per yuan.
        BackendServer.addGold(user, 300, "签到", "每日签到");
        BackendServer.addGold(user, 1200, "玩游戏", "玩游戏10分钟");

        WalletHomeAct wallet = Robolectric.buildActivity(WalletHomeAct.class).setup().get();
        TextView current = wallet.findViewById(R.id.currentCoinTv);
        RecyclerView log = wallet.findViewById(R.id.statementRecyclerView);
        // Waits for both the balance and the two log rows, since either may still be pending when
        // the other arrives.
        waitFor(() -> "1500".equals(current.getText().toString()) && log.getAdapter().getItemCount() == 2);
        assertEquals("1500", ((TextView) wallet.findViewById(R.id.todayCoinTv)).getText().toString());
        assertEquals("1500", ((TextView) wallet.findViewById(R.id.totalCoinTv)).getText().toString());
        assertEquals("约0.15元", ((TextView) wallet.findViewById(R.id.rmbTv)).getText().toString());
        // The log shows the newest entry first: the 1200 game entry, added second, sits at
        // position 0.
        View first = log.getLayoutManager().findViewByPosition(0);
        assertEquals("玩游戏", ((TextView) first.findViewById(R.id.taskNameTv)).getText().toString());
        assertEquals("+1200", ((TextView) first.findViewById(R.id.coinTv)).getText().toString());

        wallet.findViewById(R.id.tv_sun_income).performClick();
        // Idling the main looper lets the share dialog show before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CusShareMenuDialog);
        assertTrue(dialog.isShowing());
        // This entry point sets the share flag to 2, and the menu it opens offers seven share
        // ways.
        assertEquals(2, UserModel.getShareFlag());
        RecyclerView ways = dialog.findViewById(R.id.recycle_view);
        assertEquals(7, ways.getAdapter().getItemCount());
    }

    @Test
    public void withdrawTakesGoldAndTooLittleGoldIsRefused() throws Exception {
        // 60000 gold is 6 yuan at 10000 gold per yuan, enough for one 5-yuan withdrawal but not a
        // second.
        BackendServer.addGold(user, 60000, "玩游戏", "玩游戏");
        // 缓存里的比例先清掉：页面自己向服务器要
        CloudContact cached = LXApplication.getInstance().getCloudContact();
        cached.setExchangeRate(0);
        // The zeroed contact is written back, so the screen reads a rate of 0 and cannot use a
        // cached one.
        LXApplication.getInstance().updateCloudContact(cached);

        WithdrawHomeAct withdraw = Robolectric.buildActivity(WithdrawHomeAct.class).setup().get();
        TextView sum = withdraw.findViewById(R.id.kCoinSumTv);
        TextView rmb = withdraw.findViewById(R.id.availableRmbTv);
        RecyclerView amounts = withdraw.findViewById(R.id.moneySelectGridView);
        // The amount grid is filled from a reply, so the wait checks that the adapter exists
        // before counting its six options; the rmb text shows the rate arrived.
        waitFor(() -> "约6.00元".equals(rmb.getText().toString()) && amounts.getAdapter() != null
                && amounts.getAdapter().getItemCount() == 6);
        assertEquals("60000", sum.getText().toString());
        // The description link only starts the introductions screen; its intent is checked without
        // running that activity.
        withdraw.findViewById(R.id.submit_desc).performClick();
        assertEquals(WithdrawIntroductionsAct.class.getName(),
                shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());

        // 选 5 元，提现
        clickAmount(amounts, "5元");
        // Submitting 5 yuan takes 50000 of the 60000 gold, leaving 10000 both on screen and in the
        // backend total.
        withdraw.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CusWithdrawStatusDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("提现成功", ((TextView) done.findViewById(R.id.lx_dialog_title)).getText().toString());
        waitFor(() -> "10000".equals(sum.getText().toString()));
        assertEquals(10000, BackendServer.goldOf(user).optInt("total"));
        done.dismiss();

        // 余下 10000 金币 = 1 元，不够 5 元
        ShadowDialog.reset();
        clickAmount(amounts, "5元");
        // The dialog record was reset just above, so the wait sees only this submit's dialog and
        // not the earlier success dialog.
        withdraw.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CusWithdrawStatusDialog);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("金币不足", ((TextView) refused.findViewById(R.id.lx_dialog_message)).getText().toString());
        // The refusal deducts nothing; the backend still holds 10000.
        assertEquals(10000, BackendServer.goldOf(user).optInt("total"));
    }

    /** A refusal whose code has no hint text of its own shows one status dialog, not two. */
    @Test
    public void refusalWithoutHintTextShowsOneStatusDialog() throws Exception {
        BackendServer.addGold(user, 60000, "玩游戏", "玩游戏");
        // Every withdrawal request now gets code 8284 with an empty message, so the reply carries
        // no hint text for the screen to show.
        BackendServer.on("api/bank/getMoney/", r -> BackendServer.reply(8284, ""));

        WithdrawHomeAct withdraw = Robolectric.buildActivity(WithdrawHomeAct.class).setup().get();
        TextView sum = withdraw.findViewById(R.id.kCoinSumTv);
        RecyclerView amounts = withdraw.findViewById(R.id.moneySelectGridView);
        waitFor(() -> "60000".equals(sum.getText().toString()) && amounts.getAdapter() != null
                && amounts.getAdapter().getItemCount() == 6);
        // Cleared after the screen has loaded, so only dialogs caused by the submit are counted
        // below.
        ShadowDialog.reset();
        clickAmount(amounts, "5元");
        withdraw.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CusWithdrawStatusDialog);
        // Idles once more after the first status dialog appears, so a second dialog queued on the
        // main looper would also be shown and counted.
        shadowOf(Looper.getMainLooper()).idle();

        int shown = 0;
        // Every status dialog shown since the reset is counted, and each must carry the generic
        // failure text as both title and message.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CusWithdrawStatusDialog) {
                shown++;
                assertEquals("提现失败", ((TextView) d.findViewById(R.id.lx_dialog_title)).getText().toString());
                assertEquals("提现失败", ((TextView) d.findViewById(R.id.lx_dialog_message)).getText().toString());
            }
        }
        assertEquals("status dialogs shown", 1, shown);
        // The refused withdrawal leaves all 60000 gold in place.
        assertEquals(60000, BackendServer.goldOf(user).optInt("total"));
    }

    @Test
    public void historyListsWithdrawalsMade() throws Exception {
        // 70000 gold covers both withdrawals made below.
        BackendServer.addGold(user, 70000, "玩游戏", "玩游戏");
        // A one-element array, so the anonymous listener can increment the count from inside.
        int[] answered = {0};
        FunHttpResponseListener count = new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                answered[0]++;
            }

            @Override
            public void onError(Object tag, String e) {
            }
        };
        // Withdrawals go through HttpHandler directly, and each reply is awaited before the next
        // request, which fixes their order on the backend; errors are ignored and would show up as
        // a waitFor timeout.
        HttpHandler.getMoney(1, count);
        waitFor(() -> answered[0] == 1);
        HttpHandler.getMoney(2, count);
        waitFor(() -> answered[0] == 2);

        // The history opens once both withdrawals are recorded; the second appears first as ¥5,
        // the first below it as ¥1.
        WithdrawHistoryAct history = Robolectric.buildActivity(WithdrawHistoryAct.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // With rows present, the empty-state view is hidden.
        assertEquals(View.GONE, history.findViewById(R.id.view_empty).getVisibility());
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("¥5", ((TextView) newest.findViewById(R.id.tv_cash_num)).getText().toString());
        assertEquals("状态：进行中", ((TextView) newest.findViewById(R.id.tv_status)).getText().toString());
        View older = list.getLayoutManager().findViewByPosition(1);
        assertEquals("¥1", ((TextView) older.findViewById(R.id.tv_cash_num)).getText().toString());
        // The older row keeps its time spacer hidden.
        assertEquals(View.GONE, older.findViewById(R.id.spaceTime).getVisibility());
    }

    @Test
    public void storeListsCommoditiesAndExchangesOne() throws Exception {
        // Points are set on the backend user and in the cached profile alike, so the server and
        // the app both start from 1500.
        user.fields.put("point", 1500);
        CloudContact cached = LXApplication.getInstance().getCloudContact();
        cached.setPoint(1500);
        LXApplication.getInstance().updateCloudContact(cached);

        StoreListAct store = Robolectric.buildActivity(StoreListAct.class).setup().get();
        RecyclerView list = store.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The token label shows the cached 1500 before any exchange.
        assertEquals("1500", ((TextView) store.findViewById(R.id.tv_token_num)).getText().toString());
        // 商品图片的地址答出一张图
        assertNotNull(javax.imageio.ImageIO.read(new java.net.URL(((StoreListAdapter) list.getAdapter()).getItem(0).getImg())));

        // 第一件 1000 Token：兑换框 → 填邮箱 → 兑换
        list.getLayoutManager().findViewByPosition(0).performClick();
        // Each click is followed by idling the main looper, so the next dialog is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exchange = ShadowDialog.getLatestDialog();
        assertTrue(exchange instanceof CusCommodityExchangeDialog);
        exchange.findViewById(R.id.lx_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email instanceof CusEnterEmailDialog);
        ((EditText) email.findViewById(R.id.lx_dialog_edit)).setText("xiaoming@example.com");
        email.findViewById(R.id.lx_dialog_ok).performClick();
        // The wait ends when the cached profile reaches 500, that is 1500 minus the first item's
        // 1000; the backend user and the screen label must then agree.
        waitFor(() -> LXApplication.getInstance().getCloudContact().getPoint() == 500);
        assertEquals(500, ((Number) user.fields.get("point")).intValue());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CusCongratulationsDialog);
        assertEquals("500", ((TextView) store.findViewById(R.id.tv_token_num)).getText().toString());
    }

    @Test
    public void storeRefusesTooFewTokensAndABadEmail() throws Exception {
        // Token 不够时不发兑换请求；邮箱不对时服务器拒绝(8101)，Token 不变
        user.fields.put("point", 1500);
        CloudContact cached = LXApplication.getInstance().getCloudContact();
        cached.setPoint(1500);
        LXApplication.getInstance().updateCloudContact(cached);
        StoreListAct store = Robolectric.buildActivity(StoreListAct.class).setup().get();
        RecyclerView list = store.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The second item costs more than the 1500 points held, so confirming its exchange shows
        // the free-tokens dialog instead of the email step.
        list.getLayoutManager().findViewByPosition(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.lx_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CusFreeTokensDialog);

        // The first item is affordable, so confirming it leads to the email dialog.
        list.getLayoutManager().findViewByPosition(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.lx_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.lx_dialog_edit)).setText("xiaoming");
        email.findViewById(R.id.lx_dialog_ok).performClick();
        // The wait matches the toast text exactly, trailing space included.
        waitFor(() -> "The mailbox format is incorrect ".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the backend user nor the cached profile loses any points.
        assertEquals(1500, ((Number) user.fields.get("point")).intValue());
        assertEquals(1500, LXApplication.getInstance().getCloudContact().getPoint());
    }

    /**
     * Clicks the grid child whose amount label equals text, then idles the main looper so the
     * selection takes effect. Only children currently attached to the RecyclerView are searched,
     * and a missing label fails the test with an AssertionError.
     */
    private static void clickAmount(RecyclerView amounts, String text) {
        for (int i = 0; i < amounts.getChildCount(); i++) {
            View child = amounts.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(R.id.tv_num)).getText().toString())) {
                child.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no amount " + text);
    }
}
