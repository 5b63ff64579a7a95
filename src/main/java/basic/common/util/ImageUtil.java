/*
 * Static image helpers. They detect long images by comparing against the screen's aspect ratio,
 * which also chooses an ImageView scale type. They decode bitmaps from bytes or raw resources, and
 * they provide the local-path test that AndroidSysUtil.formatPictureUrl uses.
 */
package basic.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 长图(高宽比大于屏幕高宽比)返回高宽比(向上取整，>0)，否则返回0
     */
    public static int imageLengthToWidthRatio(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            return 0;
        }
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080×1920 screen has a ratio of 1.78. A 1000×3500 image has a ratio of 3.5,
        // so the result is ceil(3.5) = 4. A 1000×1500 image (1.5) gives 0. A screen width of 0
        // falls back to a ratio of 1.
        float screenRatio = deviceWidth > 0 ? (float) deviceHeight / deviceWidth : 1f;
        float imageRatio = (float) height / width;
        if (imageRatio > screenRatio) {
            return (int) Math.ceil(imageRatio);
        }
        return 0;
    }

    /**
     * 按图片宽高设置缩放方式并返回：长图 CENTER_CROP(从顶部铺满宽度查看)，其它 FIT_CENTER
     */
    public static ImageView.ScaleType imageHwaAndScaleTypeAutoFix(Context context, ImageView imageView, int width, int height) {
        // Only whether the ratio is positive matters here. A null imageView is allowed; the chosen
        // type is still returned.
        ImageView.ScaleType scaleType = imageLengthToWidthRatio(context, width, height) > 0
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER;
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
        return scaleType;
    }

    /**
     * 字节数组转Bitmap；数据无效时为null
     */
    public static Bitmap Bytes2Bimap(String path, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray returns null for data it cannot decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 读取资源图片；opts为null时用省内存的RGB_565
     */
    public static Bitmap readBitMap(Context context, int resId, BitmapFactory.Options opts) {
        if (opts == null) {
            opts = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, but keeps no
            // alpha channel.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 本地图片：文件存在，或在SD卡目录下，或以 file:// 开头
     */
    public static boolean isLocalPath(String path) {
        if (StrUtil.isEmpty(path)) {
            return false;
        }
        // A path under the external storage root counts as local even if the file does not exist
        // yet.
        return new File(path).exists()
                || path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                || path.startsWith("file://");
    }
}
