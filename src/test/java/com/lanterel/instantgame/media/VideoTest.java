/*
 * Drives the video path end to end: a bare caller activity asks LXUtil.seeVideo to play a local
 * file, and the intent it starts is then used to build BaseVideoActivity itself. The test checks
 * the VideoView's URI, its state and the progress bar, then forces a playback error and checks
 * that the error dialog closes the screen. BackendServer runs for the length of each test.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import backend.BackendServer;
import basic.common.util.LXUtil;
import basic.common.widget.activity.BaseVideoActivity;

import com.lanterel.instantgame.R;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** LXUtil.seeVideo 打开视频页：本地文件加 file:// 播放；出错时提示，确定后关闭。 */
    @Test
    public void videoScreenOpensWithItsExtras() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String local = Environment.getExternalStorageDirectory() + "/instantgame/video/clip.mp4";
        LXUtil.seeVideo(caller, local);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(BaseVideoActivity.class.getName(), intent.getComponent().getClassName());

        // Building from the captured intent gives the video screen the same extras LXUtil put on
        // it.
        BaseVideoActivity video = Robolectric.buildActivity(BaseVideoActivity.class, intent).setup().get();
        VideoView view = video.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals("file://" + local, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_progress_bar).getVisibility());

        // Calls the error listener directly, with what 1, extra 0 and a null player, as if
        // playback had failed.
        shadow.getOnErrorListener().onError(null, 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉！播放视频时遇到错误...", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so isFinishing sees the
        // whole click handling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }
}
