/*
 * Holds the one file used for camera shots, and shows group avatars through GlideImgManager with a
 * default image. The photo file is resolved once and cached in the singleton, so every later call
 * returns the same path.
 */
package basic.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.lanterel.instantgame.R;

import java.io.File;

/**
 * 图片相关：拍照保存的文件、群头像显示
 */
public class PicturesPluginUtil {

    private static PicturesPluginUtil instance;

    private File currentPhotoFile;

    public static synchronized PicturesPluginUtil getInstance() {
        if (instance == null) {
            instance = new PicturesPluginUtil();
        }
        return instance;
    }

    /**
     * 拍照保存的文件：账号目录下 image/camera/current.jpg
     */
    public File getCurrentPhotoFile() {
        // Created lazily on first use. The folder comes from FileUtil.getAidFolder at that moment
        // and is created if it is missing.
        if (currentPhotoFile == null) {
            File dir = new File(FileUtil.getAidFolder() + File.separator + "image" + File.separator + "camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            currentPhotoFile = new File(dir, "current.jpg");
        }
        return currentPhotoFile;
    }

    /**
     * 显示群头像；没有头像或加载失败时显示默认头像
     */
    public static void setGroupLogo(Context context, String logo, int privacy, int roomType, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (StrUtil.isEmpty(logo)) {
            // With no logo, the default image is shown at once and no load is started.
            imageView.setImageResource(R.mipmap.default_logo);
            return;
        }
        // The default image is passed for both placeholder arguments. The logo goes through
        // AndroidSysUtil.formatPictureUrl first.
        GlideImgManager.getInstance().showImg(context, imageView, AndroidSysUtil.formatPictureUrl(logo),
                R.mipmap.default_logo, R.mipmap.default_logo);
    }
}
