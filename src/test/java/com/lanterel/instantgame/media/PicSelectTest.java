/*
 * Drives the picture picker against a fake device gallery. setUp starts BackendServer, writes
 * three small files into the app cache and registers DeviceImages under the "media" authority, so
 * the picker's gallery query returns those paths in list order; tearDown stops the server. Each
 * test has a plain caller activity launch the picker through a utility, takes the started intent
 * from the caller's shadow, builds PicSelectAct from it and lays out its grid with laidOutGrid
 * before clicking cells. A click past the limit must raise a toast, checked by its text. The first
 * test also taps the topbar's done button and feeds the picker's result back through
 * SelectMediaUtil to read the chosen paths.
 */
package com.lanterel.instantgame.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import basic.common.util.LXUtil;
import basic.common.util.SelectMediaUtil;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;

@RunWith(RobolectricTestRunner.class)
public class PicSelectTest {

    /** 设备相册(MediaStore)：三张图，新的在前 */
    public static class DeviceImages extends ContentProvider {
        /**
         * Shared static list, read in row order by query. setUp clears and refills it for each
         * test, and SendVoiceAndPictureTest also replaces its contents, so whatever it holds when
         * the query runs is what the picker shows.
         */
        public static final ArrayList<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the DATA column is exposed, and projection, selection and sortOrder are
            // ignored, so rows come back in list order whatever the caller asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // The list is static and outlives each test instance, so clearing first keeps paths from
        // piling up across tests.
        DeviceImages.paths.clear();
        for (int i = 1; i <= 3; i++) {
            // Names camera1 to camera3 land at paths indices 0 to 2, which the expected result of
            // the first test relies on; each file gets a different last byte i, so no two files
            // have the same content.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) i});
            }
            DeviceImages.paths.add(f.getAbsolutePath());
        }
        // Registered only after the list is filled; "media" is the authority MediaStore URIs use,
        // so MediaStore image queries are answered by DeviceImages.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Runs pending main-looper work first so the grid has its items, then measures and lays it out
     * at exactly 1080x1920. Without a layout pass a RecyclerView has no child views, and
     * getChildAt would return null.
     */
    private static RecyclerView laidOutGrid(PicSelectAct picker) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = picker.findViewById(R.id.rv_images);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** 选图(上限2)：选两张回到调用方；第三张被拒并提示。 */
    @Test
    public void twoChosenPicturesComeBackAndMoreThanLimitIsRefused() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectMediaUtil.getInstance().selectPic(caller, null, 2, false, false);
        Intent started = shadowOf(caller).getNextStartedActivity();
        PicSelectAct picker = Robolectric.buildActivity(PicSelectAct.class, started).setup().get();
        RecyclerView grid = laidOutGrid(picker);
        // All three gallery entries must be bound as children, because the clicks below index
        // children 0 to 2.
        assertEquals(3, grid.getChildCount());
        // Cells 0 and 2 reach the limit of 2, so the click on cell 1 is the third pick and must be
        // refused with the limit toast.
        grid.getChildAt(0).performClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        Topbar topbar = picker.findViewById(R.id.topbar);
        // The done button is found by position: the first child of the topbar's second child.
        View done = ((ViewGroup) topbar.getChildAt(1)).getChildAt(0);
        done.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        final ArrayList<String> got = new ArrayList<>();
        // Passes the picker's result intent to SelectMediaUtil under its pick request code, as the
        // caller's onActivityResult would; the listener copies the returned paths into got.
        SelectMediaUtil.getInstance().onActivityResult(caller, SelectMediaUtil.REQUEST_CODE_SELECT_PIC,
                Activity.RESULT_OK, shadowOf(picker).getResultIntent(), new SelectMediaUtil.OnActivityResultListener() {
                    @Override
                    public void onGetImage(ArrayList<String> imgSrcList) {
                        got.addAll(imgSrcList);
                    }
                });
        // Only cells 0 and 2, in that order; the refused cell 1 must not appear.
        ArrayList<String> expected = new ArrayList<>();
        expected.add(DeviceImages.paths.get(0));
        expected.add(DeviceImages.paths.get(2));
        assertEquals(expected, got);
    }

    /** LXUtil 选图(上限1)：第二张被拒。 */
    @Test
    public void lxUtilSelectionKeepsItsLimit() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Limit is 1 here, so the click on the second cell is the one refused.
        LXUtil.selectPic(caller, 7, 1);
        Intent started = shadowOf(caller).getNextStartedActivity();
        RecyclerView grid = laidOutGrid(Robolectric.buildActivity(PicSelectAct.class, started).setup().get());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
    }
}
