/*
 * Follows an avatar change from RegPerfectInformationAct through picture selection into
 * ClipImageAct, then checks the saved crop. A 600x400 red JPEG is written to the cache. The avatar
 * is tapped and the first menu entry chosen, which starts PicSelectAct. A fake OK result with the
 * file path is fed back, so the screen starts ClipImageAct. Saving is tapped, the test waits for
 * the crop screen to finish, and it decodes the file at the returned path.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import basic.common.login.RegPerfectInformationAct;
import basic.common.widget.view.clipview.ClipImageAct;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;

/**
 * NATIVE graphics mode makes bitmap compress and decode produce real images, so the written JPEG
 * and the cropped file read back have real dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageTest {

    /**
     * Each test starts the backend before it runs and stops it afterwards, so the activities have
     * a server to reach for the test's duration.
     */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** 头像裁剪：选好的图片裁成正方形文件，路径回给调用方。 */
    @Test
    public void pictureIsCroppedToSquareFileReturnedToCaller() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        // The source is deliberately not square (600 wide, 400 high), so the final
        // width-equals-height check fails for any output that was not cropped.
        Bitmap source = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // 完善资料页换头像：相册选了一张后进入裁剪
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RegPerfectInformationAct reg = Robolectric.buildActivity(RegPerfectInformationAct.class).setup().get();
        reg.findViewById(R.id.cv_headLogo).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.cus_list_menu_list);
        // Item 0 of the avatar menu is the entry that starts PicSelectAct, as the assertion below
        // confirms.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Idling the main looper runs posted work, so the activity start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(reg).getNextStartedActivity();
        assertEquals(PicSelectAct.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The chosen path is returned under images_strlist as a one-item list. Receiving this
        // result is what makes the caller start ClipImageAct with that file.
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images_strlist", picked));
        Intent intent = shadowOf(reg).getNextStartedActivity();
        assertEquals(ClipImageAct.class.getName(), intent.getComponent().getClassName());
        ClipImageAct act = Robolectric.buildActivity(ClipImageAct.class, intent).setup().get();

        act.findViewById(R.id.save).performClick();
        // Saving completes asynchronously, so the test polls up to 100 times at 50 ms (about five
        // seconds) until the crop screen is finishing. It then idles the looper to flush any
        // remaining posts.
        for (int i = 0; i < 100 && !act.isFinishing(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(act.isFinishing());
        ShadowActivity shadow = shadowOf(act);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra(ClipImageAct.IMAGE_PATH);
        // The path is used as the failure message, so a wrong location is shown in the report. It
        // must lie under an image/crop folder and end in temp.jpg.
        assertTrue(path, path.contains("/image/crop/") && path.endsWith("temp.jpg"));
        byte[] saved = Files.readAllBytes(new File(path).toPath());
        Bitmap cropped = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertTrue(cropped.getWidth() > 0);
        // Equal width and height on a 600x400 input proves that a square region was cut out.
        assertEquals(cropped.getWidth(), cropped.getHeight());
    }
}
