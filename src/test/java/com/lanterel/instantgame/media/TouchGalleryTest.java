/*
 * Tests TouchGalleryActivity opened three ways: through LXUtil.seeImage, through
 * LXUtil.seeImageSmoothTransition, and through a view Intent carrying MediaResource items. The
 * picture helper writes a one-colour 80x60 JPEG into the cache and is shared with the other media
 * tests. The first test pages through pictures and saves one via the long-press menu. The second
 * checks that back is ignored until the enter animation has run, and afterwards plays an exit
 * animation before finishing. The third checks that album items with row data still open with both
 * pictures.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import basic.common.model.MediaResource;
import basic.common.util.LXUtil;

import com.google.gson.Gson;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.common.TouchGalleryActivity;

/**
 * NATIVE graphics gives real bitmaps for decoding the pictures and for drawing the window in the
 * transition test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchGalleryTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Writes the file under the given name in the app cache folder, replacing any earlier file of
     * that name, and returns it. The solid colour lets tests tell pictures apart by pixel value.
     */
    static File picture(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** 聊天里点图片(LXUtil.seeImage)：两张图翻页，长按保存一张，提示保存位置。 */
    @Test
    public void pagesThroughTwoPicturesAndSavesOne() throws Exception {
        File first = picture("gallery1.jpg", Color.BLUE);
        File second = picture("gallery2.jpg", Color.GREEN);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(first.getAbsolutePath());
        paths.add(second.getAbsolutePath());

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LXUtil.seeImage(chat, paths, 0);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The target is checked by resolving the Intent through the package manager. This works
        // whether the Intent names the class directly or matches by action and data.
        ResolveInfo target = chat.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TouchGalleryActivity.class.getName(), target.activityInfo.name);

        TouchGalleryActivity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView num = gallery.findViewById(R.id.images_num);
        assertEquals("1/2", num.getText().toString());
        ViewPager pager = gallery.findViewById(R.id.gallery_viewer);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", num.getText().toString());

        // 当前页(第二张)上长按，底部菜单只有"保存图片"
        View page = null;
        // The pager keeps several pages as children. The current page is the child whose left edge
        // equals the pager's scroll offset, and its iv_video view receives the long press. If no
        // child matches, page stays null and the long press throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i).findViewById(R.id.iv_video);
            }
        }
        page.performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.cus_list_menu_list);
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals("保存图片", menu.getAdapter().getItem(0));
        // Choosing the menu's only entry starts the save.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);

        // Saving finishes asynchronously, so the test polls up to 100 times at 50 ms, idling the
        // looper each time, until a toast has appeared.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片保存于"));
        // The toast text after its prefix is the saved file's path. That file must sit in a
        // save_img folder and match the second picture byte for byte, so the picture is copied as
        // is, not re-encoded.
        File saved = new File(toast.substring("图片保存于".length()));
        assertTrue(saved.getPath(), saved.getParent().endsWith("save_img"));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(saved.toPath()));
    }

    /** 带过渡动画打开(lianxi_ismpbc 链接)：入场动画做完前返回键不起作用，之后返回播放退场动画再关闭。 */
    @Test
    public void smoothTransitionOpensAndBackPlaysExitBeforeClosing() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("smooth1.jpg", Color.RED).getAbsolutePath());
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView thumb = new ImageView(chat);
        chat.setContentView(thumb);
        // The thumbnail is given bounds by a manual layout so it has a real size and position when
        // handed to the transition call.
        thumb.layout(0, 0, 100, 80);
        LXUtil.seeImageSmoothTransition(chat, paths, 0, thumb);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The smooth-transition Intent carries data with the lianxi_ismpbc scheme, and it still
        // resolves to TouchGalleryActivity.
        assertEquals("lianxi_ismpbc", intent.getData().getScheme());
        ResolveInfo target = chat.getPackageManager().resolveActivity(intent, 0);
        assertEquals(TouchGalleryActivity.class.getName(), target.activityInfo.name);

        TouchGalleryActivity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
        // Back is pressed before the picture has loaded and before the enter animation has run, so
        // it must be ignored.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());

        // 图片到了(加载中的占位图不算)、页面画出来后入场动画开始
        ImageView photo = gallery.findViewById(R.id.iv_video);
        // The loop waits until a BitmapDrawable is shown, polling up to 100 times at 50 ms and
        // idling the looper each time.
        for (int i = 0; i < 100 && !(photo.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = gallery.getWindow().getDecorView();
        // Drawing the decor once onto a throwaway bitmap of the window's size acts as the first
        // frame, after which the enter animation starts. One second of looper time lets it
        // complete, and the screen must still be open afterwards.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(gallery.isFinishing());

        // Back after the enter animation starts the exit animation, so the screen is still open
        // right after the press. Two seconds of looper time let the animation end and the screen
        // finish.
        gallery.onBackPressed();
        assertFalse(gallery.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(gallery.isFinishing());
    }

    /** 相册图片带行列信息：第一张排在第一行第一格，第二张没有行列信息也落到同一格；看图界面照常打开，两张都在。 */
    @Test
    public void opensAlbumPicturesThatShareOneRowSlot() throws Exception {
        ArrayList<MediaResource> media = new ArrayList<>();
        // The first item is parsed from JSON so that its two row fields are set as strings. The
        // second item has none. According to the test, both items end up in the same row slot, and
        // the gallery must still list them as two pictures.
        media.add(new Gson().fromJson("{\"rowCountAry\":\"2\",\"rowCountAryAndroid\":\"0,0\"}", MediaResource.class));
        media.add(new MediaResource());
        media.get(0).setFilePath(picture("album1.jpg", Color.BLUE).getAbsolutePath());
        media.get(1).setFilePath(picture("album2.jpg", Color.GREEN).getAbsolutePath());
        // The custom action and the instantgame URI reach the activity directly. Type 2, together
        // with the mediaList extra, supplies the pictures as MediaResource items instead of plain
        // paths.
        Intent intent = new Intent("com.lanterel.instantgame.action.view",
                Uri.parse("instantgame://group/image_browser_touch_gallery"))
                .putExtra("type", 2)
                .putExtra("mediaList", media);

        TouchGalleryActivity gallery = Robolectric.buildActivity(TouchGalleryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView num = gallery.findViewById(R.id.images_num);
        // Both pictures count toward the total, and moving the pager to page 1 must show the
        // second picture as 2/2.
        assertEquals("1/2", num.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.gallery_viewer)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", num.getText().toString());
    }
}
