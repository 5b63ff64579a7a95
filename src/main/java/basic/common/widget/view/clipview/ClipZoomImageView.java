/*
 * Lets the user pinch, double-tap and drag an image while the centered crop square stays fully
 * covered. Every movement goes into mMatrix, which checkBorderAndApply clamps to the square and
 * passes to the ImageView. imageReposition resets the matrix to the smallest covering scale,
 * waiting for layout if needed. clip() then renders the covered part into a square bitmap at
 * source resolution.
 */
package basic.common.widget.view.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪页的图片：可双指缩放、双击放大/还原、拖动，但图片始终盖满中间的正方形裁剪框
 * (左右留 horizontalPadding，上下居中)。clip() 取出框里的那一块。
 */
public class ClipZoomImageView extends ImageView {

    /**
     * Zoom runs from mInitScale up to four times that, and a double-tap toggles between mInitScale
     * and twice it.
     */
    private static final float MAX_SCALE_TIMES = 4f;
    private static final float DOUBLE_TAP_SCALE_TIMES = 2f;

    private int mHorizontalPadding;
    /**
     * 图片刚好盖满裁剪框时的缩放
     */
    private float mInitScale = 1f;
    /**
     * Set when a new drawable arrives or the view has no size yet; onLayout then performs the
     * deferred reposition.
     */
    private boolean mNeedReposition = true;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ClipZoomImageView(Context context) {
        this(context, null);
    }

    public ClipZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes ImageView draw with whatever matrix setImageMatrix supplies.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return true;
                }
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the new scale and applies the ratio about the fingers' focus point. With
                // init 0.5, scale 1.8 and factor 1.2, the 2.16 target clamps to 2.0.
                float target = Math.max(mInitScale, Math.min(mInitScale * MAX_SCALE_TIMES, scale * factor));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkBorderAndApply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is ignored during a pinch so that the two gestures do not both move the
                // image. Scroll distances are old minus new, hence the negation.
                if (mScaleDetector.isInProgress() || getDrawable() == null) {
                    return false;
                }
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBorderAndApply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return true;
                }
                float scale = getScale();
                // With mInitScale 0.5, any scale below 1.0 jumps to 1.0, and any scale at or above
                // 1.0 returns to 0.5.
                float target = scale < mInitScale * DOUBLE_TAP_SCALE_TIMES ? mInitScale * DOUBLE_TAP_SCALE_TIMES : mInitScale;
                mMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkBorderAndApply();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        // Repositioning here discards any zoom and drag the user made.
        imageReposition();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only sets the flag; the reposition happens on the next layout pass or the next
        // imageReposition call.
        mNeedReposition = true;
    }

    /**
     * 图片(重新)放到初始位置：刚好盖满裁剪框并居中。视图还没量好时等布局后再放。
     */
    public void imageReposition() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            mNeedReposition = true;
            return;
        }
        mNeedReposition = false;
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float side = getClipSide();
        // For example, a 1080×1920 view with padding 60 and a 2000×1000 picture gives side 960 and
        // scale max(0.48, 0.96) = 0.96. The image becomes 1920×960, offset by (−420, 480), and
        // exactly fills the square's height.
        mInitScale = Math.max(side / dw, side / dh);
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate((getWidth() - dw * mInitScale) / 2, (getHeight() - dh * mInitScale) / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedReposition) {
            imageReposition();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Every event feeds both detectors and is consumed.
        return true;
    }

    /**
     * 裁出框里的正方形，按原图像素大小输出
     */
    public Bitmap clip() {
        RectF square = getClipRect();
        Drawable d = getDrawable();
        float scale = getScale();
        // The output side is the number of source pixels under the square, with a minimum of 1: a
        // 960 square at scale 0.96 gives 1000.
        int size = Math.max(1, Math.round(square.width() / scale));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (d == null) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        // Maps the on-screen square onto the bitmap, then replays the view's matrix so the
        // drawable lands where it appears on screen.
        canvas.scale(size / square.width(), size / square.height());
        canvas.translate(-square.left, -square.top);
        canvas.concat(mMatrix);
        d.draw(canvas);
        return bitmap;
    }

    private float getClipSide() {
        return getWidth() - 2 * mHorizontalPadding;
    }

    private RectF getClipRect() {
        float side = getClipSide();
        float top = (getHeight() - side) / 2;
        return new RectF(mHorizontalPadding, top, mHorizontalPadding + side, top + side);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // The length of the transformed x axis, which equals the zoom for the scale-and-translate
        // matrices built here.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * 不让图片边缘进到裁剪框里
     */
    private void checkBorderAndApply() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            RectF clip = getClipRect();
            float dx = 0;
            float dy = 0;
            // The scale never drops below mInitScale, so the image is at least as large as the
            // square. At most one edge per axis can be inside the square, and one shift fixes it.
            if (rect.left > clip.left) {
                dx = clip.left - rect.left;
            } else if (rect.right < clip.right) {
                dx = clip.right - rect.right;
            }
            if (rect.top > clip.top) {
                dy = clip.top - rect.top;
            } else if (rect.bottom < clip.bottom) {
                dy = clip.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mMatrix);
    }
}
