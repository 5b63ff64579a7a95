/*
 * Checks launch and main-tab behaviour under Robolectric. The splash screen waits before starting
 * MainActivity, MainActivity picks its tab from a "tab" extra both on create and on a new intent,
 * and the mine tab leads to settings, where the cache size is shown and then cleared. Each test
 * builds the next activity itself from the intent the previous screen started.
 */
package com.lanterel.instantgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lanterel.instantgame.login.LoginTestSupport.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.common.StartActivity;
import com.lanterel.instantgame.ui.user.MyFragment;
import com.lanterel.instantgame.ui.user.SettingActivity;
import com.lanterel.instantgame.ui.user.UserCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndMineTest {

    @Test
    public void launcherShowsSplashThenOpensMainOnGameTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Right after setup the splash has neither finished nor started anything, so the hand-off
        // must be delayed rather than immediate.
        assertFalse(start.isFinishing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        // Moving the main looper forward 1000 ms must run the splash's delayed start, so the test
        // needs that delay to be one second or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With no tab extra in the intent, the game tab is checked by default.
        assertTrue(((RadioButton) main.findViewById(R.id.rbGame)).isChecked());
    }

    @Test
    public void tabExtraSelectsTabOnCreateAndOnNewIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMine);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // Tab fragments are looked up by the decimal string of their radio button id, the tag this
        // test expects MainActivity to use.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rbMine));
        assertTrue(mine instanceof MyFragment);
        assertTrue(mine.isVisible());

        // newIntent delivers the intent to onNewIntent on the live activity. The same fragment
        // instance must then be hidden rather than replaced.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("tab", R.id.rbGame));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rbGame)).isChecked());
        assertTrue(mine.isHidden());
    }

    @Test
    public void settingsFromMineTabShowAndClearCache() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", R.id.rbMine);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The setting row starts SettingActivity; its intent is kept so that screen can be built
        // later in the test.
        main.findViewById(R.id.llSetting).performClick();
        Intent settingIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settingIntent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, toSetting must open UserCenterActivity.
        main.findViewById(R.id.toSetting).performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A 2048-byte file in the cache dir gives the size label something to report; the test
        // only checks that the label ends in KB.
        File cached = new File(main.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        TextView tvCacheSize = setting.findViewById(R.id.tvCacheSize);
        // The label is filled after setup returns, so waitFor polls until it has text.
        waitFor(() -> tvCacheSize.getText().length() > 0);
        assertTrue(tvCacheSize.getText().toString().endsWith("KB"));

        setting.findViewById(R.id.llClearCache).performClick();
        // Clearing must empty the label, show the done toast and delete the planted file.
        waitFor(() -> tvCacheSize.getText().length() == 0);
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }
}
