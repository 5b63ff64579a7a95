/*
 * Each test logs in a fresh account and opens MainActivity on the mission tab. Login works by
 * putting the account's token and a CloudContact into LXApplication. Most tests first close the
 * sign-in popup and wait for the daily list to reach four rows, because rows only exist once the
 * backend has answered. Every reward is checked twice: in the locally cached CloudContact
 * (localGold) and on BackendServer (serverGold). Waits poll with waitForTicking instead of
 * sleeping.
 */
package com.lanterel.instantgame.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterel.instantgame.login.LoginTestSupport.waitForTicking;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import basic.common.login.LoginDlgList;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.MissionCompleteDialog;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.common.ttad.RewardVideoActivity;
import com.lanterel.instantgame.ui.mission.InviteActivity;
import com.lanterel.instantgame.ui.user.WalletHomeAct;
import com.lanterel.instantgame.ui.user.WithdrawHomeAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The mission tab of MainActivity against BackendServer: sign-in, the task lists and their targets,
 * the treasure box behind the reward video, the lottery and the invite code.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionTabTest {

    /**
     * Every activity opened through openMissionTab, kept here so tearDown can end its lifecycle
     * even when an assertion failed halfway through.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        // Activities are paused, stopped and destroyed before BackendServer.stop, so the server is
        // still up while they shut down.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        BackendServer.stop();
    }

    @Test
    public void openingTheTabSignsInOnceADayAndGuestsAreSentToLogin() throws Exception {
        // Starting from 124990 gold, the sign-in reward of 10 brings the total to 125000, which is
        // checked on screen and on the server.
        BackendServer.User user = login(124990);
        MainActivity main = openMissionTab();
        PopupWindow signWindow = waitForPopup();
        assertEquals("+ 10", text(signWindow.getContentView(), R.id.tv_gold_num));
        assertEquals("¥ 12.50", text(signWindow.getContentView(), R.id.tv_total_money));
        // The token text updates after the sign-in reply, so it is polled rather than read once.
        waitForTicking(() -> "125000".equals(text(missionView(main), R.id.tv_token)));
        assertEquals(125000, serverGold(user));
        LinearLayout strip = main.findViewById(R.id.ll_sign_in);
        // The strip's first cell reads 已签 (signed) and the second reads 2天 for day two.
        assertEquals("已签", text(strip.getChildAt(0), R.id.tv_day1));
        assertEquals("2天", text(strip.getChildAt(1), R.id.tv_day1));
        signWindow.getContentView().findViewById(R.id.iv_del).performClick();

        // 同一天再次打开：没有奖励，也没有新弹窗
        main.findViewById(R.id.rbMine).performClick();
        // Leaving for the Mine tab and coming back re-enters the mission tab in the same activity;
        // assertSame on the latest popup proves no second sign-in window was shown.
        main.findViewById(R.id.rbMission).performClick();
        // Gives any sign-in request and popup time to happen, so that their absence means
        // something.
        pause(1000);
        assertSame(signWindow, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(125000, serverGold(user));
        assertEquals(125000, localGold());

        // 游客点签到条或任务：去登录
        LXApplication.getInstance().updateToken("");
        LXApplication.getInstance().updateCloudContact(null);
        MainActivity guest = openMissionTab();
        RecyclerView daily = guest.findViewById(R.id.rv_daily);
        // The guest still gets four daily rows, so the task list loads without a login.
        waitForTicking(() -> daily.getAdapter().getItemCount() == 4);
        guest.findViewById(R.id.ll_sign_in).performClick();
        assertEquals(LoginDlgList.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // The treasure-box row also sends a guest to LoginDlgList instead of starting the video.
        row(daily, 0).performClick();
        assertEquals(LoginDlgList.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskListsComeFromTheBackendAndEachButtonOpensItsTarget() throws Exception {
        login();
        MainActivity main = openMissionTab();
        closeSignWindow();
        // rv_mission holds the grow-up tasks and rv_daily the daily ones; both are filled from the
        // backend.
        RecyclerView growUp = main.findViewById(R.id.rv_mission);
        RecyclerView daily = main.findViewById(R.id.rv_daily);
        waitForTicking(() -> daily.getAdapter().getItemCount() == 4);
        // 登录任务已完成，不再显示
        assertEquals(3, growUp.getAdapter().getItemCount());
        // With the login task hidden, the first grow-up row is the invite-code task, whose button
        // reads 去邀请.
        assertEquals("填写邀请码", text(row(growUp, 0), R.id.tv_title));
        assertEquals("去邀请", text(row(growUp, 0), R.id.tv_button));

        // Each assertOpens call takes exactly one intent off the started-activity queue, so the
        // rows must be checked one at a time.
        assertOpens(main, row(growUp, 0), InviteActivity.class.getName());
        assertOpens(main, row(growUp, 1), WalletHomeAct.class.getName());
        assertOpens(main, row(growUp, 2), WithdrawHomeAct.class.getName());
        // The last two daily rows do not open a screen of their own; they restart MainActivity
        // with a "tab" extra that names the game or message tab.
        row(daily, 2).performClick();
        assertEquals(R.id.rbGame, shadowOf(main).getNextStartedActivity().getIntExtra("tab", 0));
        row(daily, 3).performClick();
        assertEquals(R.id.rbMessage, shadowOf(main).getNextStartedActivity().getIntExtra("tab", 0));
    }

    @Test
    public void treasureBoxPlaysTheVideoThenRewardsAndCountsDown() throws Exception {
        BackendServer.User user = login();
        MainActivity main = openMissionTab();
        closeSignWindow();
        RecyclerView daily = main.findViewById(R.id.rv_daily);
        waitForTicking(() -> daily.getAdapter().getItemCount() == 4);
        // Baseline for the box reward of 30 checked below.
        int gold = localGold();

        // Row 0 is the treasure box; clicking it starts RewardVideoActivity instead of paying out
        // directly.
        row(daily, 0).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(RewardVideoActivity.class.getName(), video.getComponent().getClassName());
        pause(500);
        // The player is built from the captured intent; closing it with iv_close finishes it, and
        // the reward and its dialog follow.
        RewardVideoActivity player = Robolectric.buildActivity(RewardVideoActivity.class, video).setup().get();
        player.findViewById(R.id.iv_close).performClick();
        assertTrue(player.isFinishing());

        waitForTicking(() -> ShadowDialog.getLatestDialog() instanceof MissionCompleteDialog);
        assertEquals(gold + 30, localGold());
        assertEquals(gold + 30, serverGold(user));
        // After the reward, the row swaps its button for a countdown timer.
        waitForTicking(() -> row(daily, 0).findViewById(R.id.ll_timer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(daily, 0).findViewById(R.id.tv_button).getVisibility());
        // Accepts 10:00 to 10:09 or any time in 09:xx, so the countdown may already have ticked
        // when it is read.
        assertTrue(text(row(daily, 0), R.id.tv_timer).matches("10:0\\d|09:\\d\\d"));
        // 倒计时中再点宝箱：什么也不做
        row(daily, 0).performClick();
        // getNextStartedActivity returns null when nothing was started, so clicking during the
        // countdown does not replay the video.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lotteryGivesThePrizeAndTheInviteCodeIsBoundOnce() throws Exception {
        // The inviter is never logged in; it only supplies a second, valid invite code.
        BackendServer.User inviter = BackendServer.createUser();
        BackendServer.User user = login();
        MainActivity main = openMissionTab();
        closeSignWindow();
        RecyclerView daily = main.findViewById(R.id.rv_daily);
        waitForTicking(() -> daily.getAdapter().getItemCount() == 4);
        int gold = localGold();

        row(daily, 1).performClick();
        View lottery = waitForPopup().getContentView();
        // Three draws a day: the counter is filled once the backend answers.
        waitForTicking(() -> "今天还有 3 次机会".equals(text(lottery, R.id.tv_times)));
        lottery.findViewById(R.id.tv_start).performClick();
        waitForTicking(() -> text(lottery, R.id.tv_result).startsWith("恭喜获得"));
        // The prize is the result text with every non-digit removed; a result of 恭喜获得88金币 gives
        // 88.
        int prize = Integer.parseInt(text(lottery, R.id.tv_result).replaceAll("\\D", ""));
        assertEquals("今天还有 2 次机会", text(lottery, R.id.tv_times));
        assertEquals(gold + prize, localGold());
        assertEquals(gold + prize, serverGold(user));

        RecyclerView growUp = main.findViewById(R.id.rv_mission);
        // Grow-up row 0 is the invite-code task, as the previous test asserts.
        row(growUp, 0).performClick();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText code = invite.findViewById(R.id.et_code);
        // Submitting the account's own code is refused with a toast and adds no gold.
        code.setText(BackendServer.inviteCode(user));
        invite.findViewById(R.id.tv_submit).performClick();
        waitForTicking(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(BackendServer.inviteCode(inviter));
        invite.findViewById(R.id.tv_submit).performClick();
        // A valid code adds 200 to the user, and the inviter's server total then reads 500.
        waitForTicking(() -> "填写成功，获得200金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gold + prize + 200, serverGold(user));
        assertEquals(gold + prize + 200, localGold());
        assertEquals(500, serverGold(inviter));
        // 邀请码只能填一次
        code.setText(BackendServer.inviteCode(inviter));
        // Resubmitting the same valid code is refused, and the server total stays where the first
        // binding left it.
        invite.findViewById(R.id.tv_submit).performClick();
        waitForTicking(() -> "已经填写过邀请码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gold + prize + 200, serverGold(user));
    }

    @Test
    public void lotteryStopsWhenTheDaysDrawsAreUsed() throws Exception {
        BackendServer.User user = login();
        MainActivity main = openMissionTab();
        closeSignWindow();
        RecyclerView daily = main.findViewById(R.id.rv_daily);
        waitForTicking(() -> daily.getAdapter().getItemCount() == 4);
        row(daily, 1).performClick();
        View lottery = waitForPopup().getContentView();
        // left is the number of draws expected after each click: 2, then 1, then 0, which shows
        // the used-up message instead of a count.
        for (int left = 2; left >= 0; left--) {
            // Waits until the popup shows a count before each draw, so a click never lands before
            // the popup is ready.
            waitForTicking(() -> !text(lottery, R.id.tv_times).isEmpty());
            lottery.findViewById(R.id.tv_start).performClick();
            // Computed fresh on each pass so the lambda captures a final value.
            String expected = left > 0 ? "今天还有 " + left + " 次机会" : "今天的抽奖次数已用完";
            waitForTicking(() -> expected.equals(text(lottery, R.id.tv_times)));
        }
        int gold = serverGold(user);
        assertEquals(gold, localGold());
        // A fourth draw after the day's three must leave the server total unchanged.
        lottery.findViewById(R.id.tv_start).performClick();
        pause(500);
        assertEquals(gold, serverGold(user));
        // 抽完的抽奖任务不再显示
        main.findViewById(R.id.rbMine).performClick();
        // Coming back to the tab reloads the lists, and the spent lottery row drops out: four rows
        // become three.
        main.findViewById(R.id.rbMission).performClick();
        waitForTicking(() -> daily.getAdapter().getItemCount() == 3);
    }

    // ---- 工具 ----

    private static BackendServer.User login() throws Exception {
        // Passing 0 skips the addGold call, so the account starts with no gold.
        return login(0);
    }

    /** 登录一个新账号，账号里原有 gold 金币 */
    private static BackendServer.User login(int gold) throws Exception {
        // A new account every call, so tests share no account state; the nickname is set before
        // toJson so the cached contact carries it.
        BackendServer.User user = BackendServer.createUser();
        user.fields.put("nickname", "小明");
        if (gold > 0) {
            BackendServer.addGold(user, gold, "金币", "原有的金币");
        }
        // The activities see the signed-in account through these two LXApplication values; the
        // first test clears them to make a guest.
        LXApplication.getInstance().updateToken(user.token);
        LXApplication.getInstance().updateCloudContact(new CloudContact(user.toJson()));
        return user;
    }

    private MainActivity openMissionTab() {
        // The "tab" extra picks the starting tab, the same extra that the daily rows put on the
        // intents they start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMission);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static View missionView(MainActivity main) {
        // Each tab's fragment is tagged with String.valueOf of its radio-button id, which is how
        // the mission fragment is found.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbMission)).getView();
    }

    private static void closeSignWindow() throws Exception {
        // Takes the latest popup to be the sign-in window, so it has to run right after
        // openMissionTab, before any other popup can appear.
        waitForPopup().getContentView().findViewById(R.id.iv_del).performClick();
    }

    private static PopupWindow waitForPopup() throws Exception {
        // A popup that was dismissed earlier can still be the latest one, so isShowing is checked
        // as well as non-null.
        waitForTicking(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 列表的一行：先量好布局，使每一行都有视图 */
    private static View row(RecyclerView list, int position) {
        // A width of exactly 1080 and an unbounded height let the list lay out every row, so
        // findViewHolderForAdapterPosition finds a holder even for rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertOpens(MainActivity main, View row, String activity) {
        row.performClick();
        assertEquals(activity, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int localGold() {
        // Reads the total from the contact cached in LXApplication, which the app updates after
        // rewards; serverGold reads the "total" field from BackendServer.
        return LXApplication.getInstance().getCloudContact().getGoldInfo().getTotal();
    }

    private static int serverGold(BackendServer.User user) throws Exception {
        return BackendServer.goldOf(user).getInt("total");
    }

    /** 主线程的时钟走 millis 毫秒(定时器、宝箱动画随之运行)，之后再看有没有不该发生的事 */
    private static void pause(long millis) throws InterruptedException {
        // The deadline is on SystemClock.uptimeMillis, Robolectric's main-looper clock, so the
        // wait ends when that clock, not wall time, has moved on by millis.
        long end = SystemClock.uptimeMillis() + millis;
        waitForTicking(() -> SystemClock.uptimeMillis() >= end);
    }
}
