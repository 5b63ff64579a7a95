/*
 * Exercises the settings update check against the test backend. tapCheckUpdate opens SettingAct
 * and clicks the list row that shows the check-update label. When the backend has a newer version
 * published, the started Intent must target UpdateAct and carry an LXVersion. UpdateAct is then
 * opened with that Intent, and its dialog must show the release notes.
 */
package com.lanterel.instantgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.config.VersionConfig;
import basic.common.update.LXVersion;
import basic.common.update.UpdateAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.user.SettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.LoginEndpoints;

/** The update check in settings shows UpdateAct for a newer version, and says so when there is none. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends LoginTestSupport {

    /**
     * Rows are built through the adapter with a null convertView and matched by their text, so the
     * row is found by label, not by a fixed position. The click passes the row index as both
     * position and id. Throws if no row shows the label.
     */
    private void tapCheckUpdate() {
        SettingAct set = open(SettingAct.class);
        ListView list = set.findViewById(R.id.set_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (hasText(row, "检查更新")) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no 检查更新 row");
    }

    @Test
    public void newerVersionShowsUpdateAct() throws Exception {
        // Publishing the app's own version code plus one makes the backend offer a version that is
        // strictly newer than the installed one.
        LoginEndpoints.publishVersion(VersionConfig.getVersionCode() + 1, "9.9", "http://127.0.0.1:18080/static/app.apk", "修复了一些问题");
        tapCheckUpdate();

        // The check finishes asynchronously, so the test peeks without consuming until an activity
        // start is recorded, then takes that Intent with getNextStartedActivity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateAct.class.getName(), next.getComponent().getClassName());
        // The version object travels as a Serializable extra under the key obj.
        LXVersion version = (LXVersion) next.getSerializableExtra("obj");
        assertEquals("9.9", version.getLatestVersionName());

        open(UpdateAct.class, next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(hasText(dialog.getWindow().getDecorView(), "修复了一些问题"));
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        // No version is published in this test, so the check must end with the up-to-date toast
        // instead of starting UpdateAct.
        tapCheckUpdate();
        waitForToast("当前已经是最新版本");
    }
}
