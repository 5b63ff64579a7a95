/*
 * Robolectric test of the custom face screen. The grid starts with only the add cell. Tapping it
 * starts the photo picker, whose result is faked with one generated PNG; the face is then uploaded
 * to the backend and appears in the grid. Edit mode hides the add cell and shows checkboxes;
 * checking the face and deleting it empties the backend list and restores the single add cell.
 */
package com.lanterel.instantgame.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import basic.common.util.SelectMediaUtil;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.IMCustomFaceAct;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Custom faces — list, add a picture, delete in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class CustomFaceTest extends PickersTestSupport {

    @Test
    public void addAPictureThenDeleteItInEditMode() throws Exception {
        BackendServer.User me = user("Me");
        loginAs(me);
        IMCustomFaceAct act = open(IMCustomFaceAct.class);
        GridView grid = act.findViewById(R.id.gridView);
        // Waits for the adapter, since the face list is loaded asynchronously.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1); // 只有“添加”格子

        // 点“添加”格子，从相册选一张图
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowActivity.IntentForResult pick = startedForResult(act);
        // The add cell starts the image picker.
        assertEquals(PicSelectAct.class.getName(), pick.intent.getComponent().getClassName());
        File png = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "face.png");
        // Writes a real 40x30 RGB image with the JVM's ImageIO, so the upload has decodable image
        // data.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getAbsolutePath());
        // Skips the picker UI and returns its result directly: RESULT_OK with the path list under
        // the picker's image key.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PicSelectAct.KEY_IMAGES_STRLIST, picked));
        // Two cells once the upload is done: the new face plus the add cell.
        waitFor(() -> BackendServer.facesOf(me.id).size() == 1 && grid.getAdapter().getCount() == 2);
        assertEquals(1, BackendServer.facesOf(me.id).get(0).optInt("fileType")); // 上传后的服务器路径，不是本地文件
        assertTrue(!BackendServer.facesOf(me.id).get(0).optString("filePath").contains(png.getAbsolutePath()));

        // 整理：勾选这张，删除
        View root = act.getWindow().getDecorView();
        clickText(root, "整理");
        // In edit mode the add cell is hidden, so the count drops from 2 to 1 and position 0 is
        // the face.
        assertEquals(1, grid.getAdapter().getCount());
        // A fresh row view is built for position 0 to reach its checkbox.
        CheckBox check = grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.setChecked(true);
        // Lets work posted by the checkbox change run before delete is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        clickText(root, "删除");
        // Deletion finishes when the backend list is empty and the grid is back to just the add
        // cell.
        waitFor(() -> BackendServer.facesOf(me.id).isEmpty() && grid.getAdapter().getCount() == 1);
        // The picker was requested with the app's select-picture request code.
        assertEquals(SelectMediaUtil.REQUEST_CODE_SELECT_PIC, pick.requestCode);
    }
}
