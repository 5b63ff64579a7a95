/*
 * Preview image view that keeps the ImageView in MATRIX mode and hands scale type, taps, real
 * size, GIF mode and top pinning to a PhotoViewAttacher. The superclass constructor can set a
 * scale type or image before mAttacher exists, so each override checks for null and falls back to
 * plain ImageView behaviour. Once the attacher exists, every new image calls update, which
 * re-places the image and drops any zoom.
 */
package basic.common.widget.view.previewphoto.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import basic.common.widget.view.SmoothImageView;
import basic.common.widget.view.previewphoto.tools.PhotoViewAttacher;

/**
 * 看大图用的图片：可缩放(PhotoViewAttacher)，也带进出场的过渡动画(SmoothImageView)。
 */
public class PhotoView extends SmoothImageView {

    private PhotoViewAttacher mAttacher;
    /**
     * 正在显示(或将要显示)的图片地址
     */
    private String mTargetImgUrl;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Read before forcing MATRIX; mAttacher is still null here, so this returns the type the
        // superclass set, e.g. from XML.
        ScaleType requested = getScaleType();
        super.setScaleType(ScaleType.MATRIX);
        mAttacher = new PhotoViewAttacher(this);
        // The attacher refuses MATRIX, so a requested MATRIX becomes FIT_CENTER.
        mAttacher.setScaleType(requested == ScaleType.MATRIX ? ScaleType.FIT_CENTER : requested);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            super.setScaleType(scaleType);
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mAttacher == null ? super.getScaleType() : mAttacher.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    /**
     * These setters use mAttacher directly, which is non-null once construction has finished.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    public void setTargetImgUrl(String targetImgUrl) {
        mTargetImgUrl = targetImgUrl;
    }

    public void setRealWidth(int realWidth) {
        mAttacher.setRealWidth(realWidth);
    }

    public void setRealHeight(int realHeight) {
        mAttacher.setRealHeight(realHeight);
    }

    public void setGif(boolean gif) {
        mAttacher.setGif(gif);
    }

    public void setGotoTopFlag(boolean gotoTopFlag) {
        mAttacher.setGotoTopFlag(gotoTopFlag);
    }
}
