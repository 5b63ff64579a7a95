/*
 * Sends a picture and a voice clip from a chat opened through a profile, then checks the chat list
 * and the peer's IM summaries. The album step stops at the started PicSelectAct intent and feeds
 * back a result holding one PNG file path written to the cache directory. The voice step drives
 * the voice panel with raw touch events, advancing the main-looper clock between press and release
 * to set the recording's length.
 */
package com.lanterel.instantgame.tim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import basic.common.widget.view.BottomIMBarStyle;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.message.ChatCoverDetailAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** An album picture and a recorded voice are sent; too short a voice is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class PictureAndVoiceTest extends TimTestSupport {

    /** A 1x1 PNG. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T',
            0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, (byte) 0xf0, 0x1f, 0, 0x05, 0x00, 0x01,
            (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60,
            (byte) 0x82};

    @Test
    public void albumPictureAndVoiceAreSentTooShortVoiceIsRefused() throws Exception {
        PersonInformationAct person = open(PersonInformationAct.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonInformationAct.class).putExtra("showAccountId", other.id));
        waitFor(() -> "小红".equals(text(person, R.id.tv_name)));
        person.findViewById(R.id.tv_message).performClick();
        ChatCoverDetailAct chat = openNext(person, ChatCoverDetailAct.class);
        waitFor(() -> "小红".equals(text(chat, R.id.tv_name)));
        BottomIMBarStyle bar = chat.findViewById(R.id.bottom);

        // 更多 → 相册：选图页回来一张图
        bar.findViewById(R.id.btn_add).performClick();
        bar.findViewById(R.id.btn_image).performClick();
        // Only the intent is taken; PicSelectAct never runs, and receiveResult below delivers its
        // answer to the chat.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PicSelectAct.class.getName(), pick.intent.getComponent().getClassName());
        // Written so the path passed back names an existing image file.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            out.write(PNG);
        }
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(png.getAbsolutePath()));
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images_strlist", paths));
        shadowOf(Looper.getMainLooper()).idle();

        // 语音：按下就松开太短，不发送；按住3秒发送
        bar.findViewById(R.id.btn_voice).performClick();
        View panel = bar.findViewById(R.id.voice_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        touch(panel, MotionEvent.ACTION_DOWN);
        // Released right after pressing, with no clock time passing in between, so this press is
        // too short and only the toast is expected.
        touch(panel, MotionEvent.ACTION_UP);
        assertEquals(string(R.string.chat_audio_too_short), ShadowToast.getTextOfLatestToast());
        touch(panel, MotionEvent.ACTION_DOWN);
        // The panel stays pressed while the Robolectric clock moves 3 s, and touch reads
        // SystemClock.uptimeMillis, so the release carries a time 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(panel, MotionEvent.ACTION_UP);

        ListView list = chat.findViewById(R.id.list);
        // Two rows, the picture and the 3 s voice; the refused press added none.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("[图片]", "[语音]"), imSummaries(other, me));
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // Both the down time and the event time are the current clock, at point (10,10) with no
        // meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Idling after each event lets anything the panel posted, such as the toast, happen before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
