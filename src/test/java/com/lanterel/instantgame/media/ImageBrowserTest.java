/*
 * Tests paging, loading and deletion in ImageBrowserAct. Pictures come either from
 * TouchGalleryTest.picture as local JPEG files or from the backend by a relative upload path. The
 * browser is started with a start position, the URL list and, when deletion is allowed, ISDEL. The
 * index label reads current/total and wraps once the pager moves past the last picture. On back,
 * the screen returns the remaining pictures as ImageBean items under M_LIST.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import basic.common.widget.view.previewphoto.widget.ImageBrowserAct;
import basic.common.widget.view.previewphoto.widget.ImageBrowserAdapter;
import basic.common.widget.view.selectphoto.entity.ImageBean;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.login.LoginTestSupport;

/**
 * NATIVE graphics keeps real pixels in decoded bitmaps, which the blue-channel check needs. The
 * base class provides open and waitFor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBrowserTest extends LoginTestSupport {

    /** 图片浏览：两张图翻页，返回时把图片列表交回调用方并关闭。 */
    @Test
    public void pagesAndCloses() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(TouchGalleryTest.picture("browser1.jpg", Color.RED).getAbsolutePath());
        urls.add(TouchGalleryTest.picture("browser2.jpg", Color.YELLOW).getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserAct.class)
                .putExtra(ImageBrowserAct.POSITION, 0)
                .putExtra(ImageBrowserAct.IMAGES_URLS, urls);
        // Here the activity is built directly and the looper idled once, so the first index label
        // can be read straight away.
        ImageBrowserAct browser = Robolectric.buildActivity(ImageBrowserAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView index = browser.findViewById(R.id.tv_index);
        assertEquals("1/2", index.getText().toString());
        ViewPager pager = browser.findViewById(R.id.imagebrowser_svp_pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", index.getText().toString());
        // Page 2 is past the last of two pictures, yet the label reads 1/2. This matches the pager
        // holding more pages than pictures and mapping a page to picture index page mod count (2
        // mod 2 = 0, the first picture).
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", index.getText().toString());

        // Back does not just close the screen: it finishes with RESULT_OK and the picture list
        // attached.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The returned list has one ImageBean per URL, in the original order; the second entry's
        // path is compared against the second URL.
        List<ImageBean> back = (List<ImageBean>) shadowOf(browser).getResultIntent().getSerializableExtra("M_LIST");
        assertEquals(2, back.size());
        assertEquals(urls.get(1), back.get(1).getPath());
    }

    /** 服务器上的图片按相对路径(upload/…)给出：从后端取来显示。 */
    @Test
    public void showsServerPictureGivenByRelativePath() throws Exception {
        // The file is served at /upload/..., while the browser receives the same path without the
        // leading slash. The browser therefore has to turn the relative path into a backend
        // address to show it.
        BackendServer.putFile("/upload/im/1/browser3.jpg",
                Files.readAllBytes(TouchGalleryTest.picture("browser3.jpg", Color.BLUE).toPath()));
        ArrayList<String> urls = new ArrayList<>();
        urls.add("upload/im/1/browser3.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserAct.class)
                .putExtra(ImageBrowserAct.POSITION, 0)
                .putExtra(ImageBrowserAct.IMAGES_URLS, urls);
        ImageBrowserAct browser = open(ImageBrowserAct.class, intent);
        ViewPager pager = browser.findViewById(R.id.imagebrowser_svp_pager);
        // The adapter exposes the view for position 0, and that view is polled until it shows the
        // downloaded picture.
        ImageView photo = ((ImageBrowserAdapter) pager.getAdapter()).getPhotoViewByPosition(0);
        // The pixel at (5, 5) must have a blue channel above 200. This confirms that the shown
        // bitmap was decoded from the served blue picture.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && Color.blue(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5)) > 200);
    }

    /** 可删除的图片浏览：往后翻过最后一张绕回第二张，按删除，交回的列表里没有这张。 */
    @Test
    public void deletesPictureShownAfterWrappingAround() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(TouchGalleryTest.picture("wrap1.jpg", Color.RED).getAbsolutePath());
        urls.add(TouchGalleryTest.picture("wrap2.jpg", Color.GREEN).getAbsolutePath());
        urls.add(TouchGalleryTest.picture("wrap3.jpg", Color.BLUE).getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserAct.class)
                .putExtra(ImageBrowserAct.POSITION, 0)
                .putExtra(ImageBrowserAct.IMAGES_URLS, urls)
                .putExtra(ImageBrowserAct.ISDEL, true);
        ImageBrowserAct browser = open(ImageBrowserAct.class, intent);
        ViewPager pager = browser.findViewById(R.id.imagebrowser_svp_pager);
        TextView index = browser.findViewById(R.id.tv_index);
        // With three pictures, stepping through pages 1 to 4 one at a time ends on page 4. Since 4
        // mod 3 = 1, that selects the second picture, hence 2/3.
        for (int page = 1; page <= 4; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2/3", index.getText().toString());

        // Delete removes the picture currently shown, wrap2, so the returned list keeps wrap1 and
        // wrap3 in their original order.
        browser.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        browser.onBackPressed();
        List<ImageBean> back = (List<ImageBean>) shadowOf(browser).getResultIntent().getSerializableExtra("M_LIST");
        assertEquals(2, back.size());
        assertEquals(urls.get(0), back.get(0).getPath());
        assertEquals(urls.get(2), back.get(1).getPath());
    }
}
