/*
 * Covers two edge paths of the media screens. The first is ClipImageAct given a path to a file
 * that was never written. The second is a deletable ImageBrowserAct emptied one picture at a time.
 * The crop screen must toast as soon as it is created and close only after a delay. The browser
 * must stay open until its last picture goes, then finish with an empty list.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import basic.common.widget.view.clipview.ClipImageAct;
import basic.common.widget.view.previewphoto.widget.ImageBrowserAct;
import basic.common.widget.view.selectphoto.entity.ImageBean;

import com.lanterel.instantgame.R;

/**
 * NATIVE graphics mode lets the JPEG files written by TouchGalleryTest.picture be real, decodable
 * images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaErrorPathsTest {

    /**
     * The backend runs for the duration of each test and is stopped afterwards.
     */
    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** 裁剪一张不存在的图片：提示"未找到图片文件"，半秒后关闭。 */
    @Test
    public void cropOfMissingPictureSaysSoAndCloses() {
        // The file is only named, never created, so nothing exists at that path in the cache
        // folder.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipImageAct.class)
                .putExtra(ClipImageAct.IMAGE_PATH, missing.getAbsolutePath());
        ClipImageAct act = Robolectric.buildActivity(ClipImageAct.class, intent).setup().get();
        assertEquals("未找到图片文件", ShadowToast.getTextOfLatestToast());
        // The toast appears during setup, but the screen is not yet finishing. It finishes after
        // 500 ms of looper time, which shows the close is posted with a delay of no more than half
        // a second.
        assertFalse(act.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(act.isFinishing());
    }

    /** 可删除的图片浏览：删到一张不剩时把空列表交回并关闭。 */
    @Test
    public void deletingEveryImageReturnsEmptyListAndCloses() throws Exception {
        ArrayList<ImageBean> images = new ArrayList<>();
        images.add(new ImageBean(TouchGalleryTest.picture("del1.jpg", Color.RED).getAbsolutePath()));
        images.add(new ImageBean(TouchGalleryTest.picture("del2.jpg", Color.BLUE).getAbsolutePath()));
        // This browser receives ImageBean objects under IMAGES rather than URL strings, and no
        // start position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserAct.class)
                .putExtra(ImageBrowserAct.IMAGES, images)
                .putExtra(ImageBrowserAct.ISDEL, true);
        ImageBrowserAct browser = Robolectric.buildActivity(ImageBrowserAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = browser.findViewById(R.id.delete);
        // The delete control is visible because ISDEL is true.
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first delete one picture is left, so the screen must stay open.
        assertFalse(browser.isFinishing());
        delete.performClick();
        // Deleting the last picture finishes the screen on its own, without a back press, and
        // returns RESULT_OK with an empty M_LIST.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        List<?> back = (List<?>) shadowOf(browser).getResultIntent().getSerializableExtra("M_LIST");
        assertTrue(back.isEmpty());
    }
}
