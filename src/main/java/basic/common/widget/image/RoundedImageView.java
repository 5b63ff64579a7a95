/*
 * A RoundRectImage whose upload-progress hook always returns false and never touches the canvas,
 * so only the rounded image itself is drawn.
 */
package basic.common.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆角图片(不画上传进度)
 */
public class RoundedImageView extends RoundRectImage {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean drawUploadPercent(android.graphics.Canvas canvas, boolean forceDraw) {
        return false;
    }
}
