/*
 * Saves a Bitmap as a JPEG at quality 60 in a per-account temp folder, optionally adding it to the
 * system gallery, and copies a View's drawing cache into a standalone Bitmap.
 */
package basic.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import basic.common.widget.application.LXApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {

    /** 压缩质量*/
    private static final int QUALITY = 60;


    /**
     * Also inserts the saved file into the gallery.
     */
    public static String saveImageToGallery(Context context,Bitmap bmp) {
        return saveImageToGallery(context, bmp, true);
    }

    /**
     * 保存图片到本地
     * @param context
     * @param bmp
     * @return 保存路径
     */
    public static String saveImageToGallery(Context context,Bitmap bmp, boolean insertToGallery) {
        // Returns "" for a null bitmap, a directory or file that cannot be created, or an
        // IOException; otherwise the file path, but only when compression succeeded.
        if (bmp == null){
            return "";
        }
        // 首先保存图片
        String storePath = FileUtil.ROOT_FOLDER + "/"
                + LXApplication.getInstance().getAccountId()
                + "/kaixin/tempImg";
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            if(!appDir.mkdirs()){
                return "";
            }
        }
        // The name is the current time in milliseconds, so an existing file with that name is
        // reused and overwritten.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            if (!file.exists()) {
                if(!file.createNewFile()){
                    return "";
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
            fos.flush();
            fos.close();
            // 其次把文件插入到系统图库
            if(insertToGallery){
                // insertImage adds a copy to MediaStore, and the scan broadcast then registers the
                // saved file itself; the returned path always refers to the file in the temp
                // folder.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
                // 最后通知图库更新
                Uri fileUri = Uri.fromFile(file);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
            }
            return isSuccess ? file.getPath() : "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getBitmap(View v) {
        // Enabling the cache lets getDrawingCache render the view's current content.
        v.setDrawingCacheEnabled(true);
        // The copy is taken before the drawing cache is destroyed; getDrawingCache can return null
        // for unlaid-out views, in which case null is returned.
        Bitmap cache = v.getDrawingCache();
        Bitmap bitmap = cache != null ? Bitmap.createBitmap(cache) : null;
        v.setDrawingCacheEnabled(false);
        v.destroyDrawingCache();
        if (bitmap != null) {
            return bitmap;
        }
        return null;
    }
}
