/*
 * Sends a voice message and then a picture from Me to Bob through the chat screen and checks both
 * on BackendServer; a separate test renders an IMPictureView to check its corners. The voice part
 * calls the recorder's listener directly with a 3-second file. The picture part reuses
 * PicSelectTest.DeviceImages as the gallery, opens the picker from the bottom bar and returns its
 * result to the chat through the chat's shadow. waitForTicking from OwnImTestSupport polls until
 * the server and the local store catch up.
 */
package com.lanterel.instantgame.ownim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import basic.common.audio.AudioRecordHandler;
import basic.common.util.ImageUrlUtil;
import basic.common.widget.view.BottomIMBar;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.GroupSingleIMConverDetailsActivity;
import com.lanterel.instantgame.im.IMPictureView;
import com.lanterel.instantgame.media.PicSelectTest;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** A voice message and a picture are sent; a too-short voice is refused. */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceAndPictureTest extends OwnImTestSupport {

    /** A 1x1 PNG. */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R',
            0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0, 0x1f, 0x15, (byte) 0xc4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T',
            0x78, (byte) 0x9c, 0x63, (byte) 0xf8, (byte) 0xcf, (byte) 0xc0, (byte) 0xf0, 0x1f, 0, 0x05, 0x00, 0x01,
            (byte) 0xff, (byte) 0x89, (byte) 0x99, 0x3d, 0x1d, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60,
            (byte) 0x82};

    /**
     * Writes data to the named file in the app cache dir, replacing any earlier file of that name,
     * and returns it.
     */
    private static File file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void voiceAndPictureAreSentAndTooShortVoiceIsRefused() throws Exception {
        BackendServer.User bob = user("Bob");
        BackendServer.User me = user("Me");
        loginAs(me);
        GroupSingleIMConverDetailsActivity chat = openChat(bob);
        BottomIMBar bar = chat.getBottom();
        AudioRecordHandler recorder = bar.getVoice_input().getVoiceHandler();

        // 按下就松开：不到1秒，不发送
        recorder.start();
        recorder.stop();
        shadowOf(Looper.getMainLooper()).idle();

        // 录好3秒的语音：录音机把文件交给聊天界面
        File amr = file("voice.amr", "#!AMR\n0123456789".getBytes("UTF-8"));
        // The duration goes in as 3 seconds, and the server record is then expected to hold 3000,
        // so the app sends it in milliseconds.
        recorder.getRecordListener().onCompleteRecord(3, amr.getAbsolutePath());
        // Waits until the server holds exactly one message of this kind from me to bob.
        waitForTicking(() -> onServer(me, bob, 3) == 1);
        JSONObject voice = BackendServer.imMessagesBetween(me.id, bob.id).get(0);
        assertTrue(voice.getString("filePath").startsWith("/upload/im/3/"));
        assertEquals(3000, voice.getLong("fileTime"));
        // The server must hold non-empty bytes for the uploaded path, and fetching the formatted
        // URL must return exactly the bytes written.
        assertTrue(BackendServer.imFile(voice.getString("filePath")).length > 0);
        // 对方按这个地址下载语音
        assertArrayEquals("#!AMR\n0123456789".getBytes("UTF-8"), fetch(ImageUrlUtil.formatPictureUrl(voice.getString("filePath"))));
        // Also waits for the local store to record the sent voice in bob's chat.
        waitForTicking(() -> stored(bob.id, 3, 1) == 1);

        // 更多 → 图片：在选图页选相册里的一张图，点完成回到聊天
        PicSelectTest.DeviceImages.paths.clear();
        PicSelectTest.DeviceImages.paths.add(file("photo.png", PNG).getAbsolutePath());
        Robolectric.setupContentProvider(PicSelectTest.DeviceImages.class, "media");
        clickText(bar, "更多");
        clickText(bar, "图片");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(7015, pick.requestCode);
        // The picker is built from a copy of the captured intent. Its result is later delivered
        // with that same intent through receiveResult, which routes it to the chat's
        // onActivityResult under the recorded request code.
        PicSelectAct picker = Robolectric.buildActivity(PicSelectAct.class, new Intent(pick.intent)).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        // layout comes from the support class; without a layout pass the grid has no children to
        // click.
        layout(grid);
        grid.getChildAt(0).performClick();
        ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.topbar)).getChildAt(1)).getChildAt(0).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForTicking(() -> onServer(me, bob, 1) == 1);
        waitForTicking(() -> stored(bob.id, 1, 1) == 1);
        // One voice and one picture; the too-short recording must not have added a third message.
        assertEquals(2, BackendServer.imMessagesBetween(me.id, bob.id).size());
        assertEquals(0, stored(bob.id, 0, null));
    }

    /** A chat picture given as a plain bitmap drawable keeps its rounded corners: a corner stays clear. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plainBitmapPictureIsDrawnWithRoundedCorners() throws Exception {
        // An opaque red 100x100 bitmap saved as PNG, so setImageURI loads it from a file and the
        // view gets a plain bitmap drawable.
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IMPictureView picture = new IMPictureView(RuntimeEnvironment.getApplication());
        picture.setImageURI(Uri.fromFile(png));
        // Measured and laid out at exactly the bitmap's 100x100, so the sampled pixels map
        // straight onto the source.
        picture.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        picture.layout(0, 0, 100, 100);
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shown));
        // The centre must stay red while the top-left pixel must be fully transparent, which only
        // holds if the corners are clipped when drawing; NATIVE graphics mode makes the canvas
        // hold real drawn pixels.
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
    }
}
