/*
 * Banner image loader that passes String paths through AndroidSysUtil.formatPictureUrl before
 * Glide loads them, so server-relative and local paths become loadable addresses.
 */
package basic.common.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner 的图片加载：资源id(Integer)、网络地址或本地路径，都交给 Glide
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Resource ids and any other non-String values go to Glide unchanged.
        if (path instanceof String) {
            path = AndroidSysUtil.formatPictureUrl((String) path);
        }
        Glide.with(context).load(path).into(imageView);
    }
}
