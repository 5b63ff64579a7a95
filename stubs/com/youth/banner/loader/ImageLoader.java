/*
 * Replacement for the banner library (com.youth.banner), which no registry serves: only the
 * members this app calls. The app's GlideImageLoader extends it to load each banner image.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** Loads path (a URL, a file, a drawable id, ...) into imageView. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view that shows one banner image. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
