/*
 * Adds zoom and pan to an ImageView that stays in MATRIX mode, drawing it with mBaseMatrix
 * followed by mSuppMatrix. updateBaseMatrix turns the requested ScaleType, plus an optional real
 * image size, into the base placement. Pinch, double tap and drag change only the supplementary
 * matrix. Every change goes through checkAndDisplayMatrix, which clamps the image to the view and
 * pushes the combined matrix to the ImageView. update() must run whenever the drawable, view size
 * or an option changes, and it discards any user zoom.
 */
package basic.common.widget.view.previewphoto.tools;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放：双指缩放、双击放大/还原、放大后拖动，单击分成点在图片上(OnPhotoTapListener)
 * 和点在图片外(OnViewTapListener)。ImageView 本身用 MATRIX，原来要的 ScaleType 由这里换算成基础矩阵，
 * 用户的缩放和拖动叠加在上面。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scales are relative to the base fit, because getScale reads only mSuppMatrix: 1 is the plain
     * ScaleType fit, 2 is the double-tap step and 3 is the pinch ceiling.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    private static final long ZOOM_DURATION = 200;

    private final ImageView mImageView;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    /**
     * 按 ScaleType 放好图片的矩阵
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * 用户的缩放和拖动
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix reused by getDrawMatrix; its contents are overwritten on every call.
     */
    private final Matrix mDrawMatrix = new Matrix();

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Optional real image size, used only when both values are above zero; otherwise the
     * drawable's intrinsic size decides the placement.
     */
    private int mRealWidth;
    private int mRealHeight;
    private boolean mGif = false;
    /**
     * With CENTER_CROP, keeps the image's top edge at the view top instead of centering it
     * vertically.
     */
    private boolean mGotoTopFlag = false;

    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;

    /**
     * Takes over the view's touch listener and watches layout changes; setImageMatrix only has a
     * visible effect while the ImageView is in MATRIX mode.
     */
    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A degenerate pinch can give a non-finite factor; returning false leaves the
                // matrix unchanged.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                // Clamps the resulting scale to 1..3 and applies only the ratio needed to reach
                // it, e.g. at 2.5 with factor 1.5 the target 3.75 becomes 3, so postScale gets 3 /
                // 2.5 = 1.2 about the pinch focus.
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkAndDisplayMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming ACTION_DOWN lets the detector go on to report scrolls, taps and long
                // presses for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Ignores scrolling while a pinch is in progress, so scaling does not also pan.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector distances are old position minus new, so the image moves by
                // their negation to follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 没放大，或已拖到边：交给外层(翻页)
                RectF rect = getDisplayRect();
                // The check runs after clamping, so a blocked drag shows as an edge already inside
                // the view: a rightward drag (distanceX < 0) with left >= 0, or a leftward one
                // with right within the view width, or any drag at base scale.
                boolean atEdge = rect == null || getScale() <= MIN_SCALE
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= getViewWidth());
                // Only mostly horizontal drags are handed to the parent, so vertical panning of a
                // zoomed image stays here.
                if (atEdge && Math.abs(distanceX) > Math.abs(distanceY)) {
                    allowParentIntercept(true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isZoomable()) {
                    return false;
                }
                // Below 2 the image animates to 2 about the tap point; at 2 or above, e.g. 3 after
                // a pinch, it animates back to 1.
                if (getScale() < MID_SCALE) {
                    zoomTo(MID_SCALE, e.getX(), e.getY());
                } else {
                    zoomTo(MIN_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap inside the drawn image is reported as a fraction of its size: with left
                // 100, width 400 and a tap at x 300, x becomes 0.5.
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY()) && mPhotoTapListener != null) {
                    float xResult = (e.getX() - rect.left) / rect.width();
                    float yResult = (e.getY() - rect.top) / rect.height();
                    mPhotoTapListener.onPhotoTap(mImageView, xResult, yResult);
                    return true;
                }
                // Otherwise, or when no photo listener is set, the view listener gets raw view
                // coordinates; the tap is consumed either way.
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onTouch consumes every event, so the view's own long-click detection never runs
                // and is triggered from here instead.
                mImageView.performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is refused because the ImageView itself must stay in MATRIX mode; null is ignored
        // as well.
        if (scaleType == null || scaleType == ImageView.ScaleType.MATRIX) {
            return;
        }
        mScaleType = scaleType;
        update();
    }

    /**
     * Each of these setters re-runs update, so setting width and height one after the other places
     * the image twice; the real size applies only once both are positive.
     */
    public void setRealWidth(int realWidth) {
        mRealWidth = realWidth;
        update();
    }

    public void setRealHeight(int realHeight) {
        mRealHeight = realHeight;
        update();
    }

    /**
     * GIF 不放大
     */
    public void setGif(boolean gif) {
        mGif = gif;
        // Turning GIF mode on drops any current zoom, and from then on pinch and double tap are
        // ignored.
        if (gif) {
            mSuppMatrix.reset();
        }
        update();
    }

    /**
     * CENTER_CROP 的长图从顶部开始显示
     */
    public void setGotoTopFlag(boolean gotoTopFlag) {
        mGotoTopFlag = gotoTopFlag;
        update();
    }

    /**
     * 图片或大小变了：重新按 ScaleType 摆放，去掉用户的缩放
     */
    public void update() {
        // The user matrix is cleared first, so the new base placement shows without the old zoom;
        // only then is the result clamped and displayed.
        mSuppMatrix.reset();
        updateBaseMatrix();
        checkAndDisplayMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Re-places the image only when the bounds really changed, because update also throws away
        // the user's zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the event is not consumed, so the view's default touch handling runs.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        // At the start of each gesture the parent is told not to intercept; onScroll may release
        // it later, once the image cannot move further.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            allowParentIntercept(false);
        }
        if (isZoomable()) {
            mScaleDetector.onTouchEvent(ev);
        }
        mGestureDetector.onTouchEvent(ev);
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    private boolean isZoomable() {
        return !mGif;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = mImageView.getParent();
        if (parent != null) {
            // Allowing the parent means not disallowing interception, hence the negation.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private int getViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    /**
     * Measures the user zoom as the length of mSuppMatrix's first column; with only scaling and
     * translation this equals the x scale, e.g. 2 after one double tap.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Animates from the current scale to the target about a fixed focus. Each frame divides the
     * animated value by the current scale to get a relative factor, e.g. 1.4 while at 1.2 gives
     * postScale 1.1667.
     */
    private void zoomTo(final float targetScale, final float focusX, final float focusY) {
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), targetScale);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float to = (Float) animation.getAnimatedValue();
                float factor = to / getScale();
                mSuppMatrix.postScale(factor, factor, focusX, focusY);
                checkAndDisplayMatrix();
            }
        });
        animator.start();
    }

    /**
     * 图片当前在视图里的位置
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's intrinsic bounds through both matrices, giving the image's current
        // rectangle in view coordinates.
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    private Matrix getDrawMatrix() {
        // The base is applied first and the user matrix after it, so user zoom works in view space
        // about screen focus points.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * 不让图片拖出边界：比视图小就居中，比视图大就不留空
     */
    private void checkAndDisplayMatrix() {
        // Without a drawable the clamp is skipped, but the matrix is still pushed to the view.
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();
            float dx = 0;
            float dy = 0;
            // An image no taller than the view is centered, e.g. view 1000, height 600 and top 300
            // give dy = 200 - 300 = -100. A taller image is only shifted to close a gap at the top
            // or bottom.
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
                if (mGotoTopFlag && mScaleType == ImageView.ScaleType.CENTER_CROP) {
                    dy = -rect.top;
                }
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            // The correction is folded into the user matrix, so later gestures start from the
            // clamped position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /**
     * 按 ScaleType 算基础矩阵；有真实宽高时按真实宽高摆放
     */
    private void updateBaseMatrix() {
        // Starts from identity, so an early return leaves the drawable at its natural size at the
        // origin.
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        if (d == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        // The real size shapes the target rectangle, while the source stays the drawable bounds. A
        // 100x100 drawable with real size 1000x2000 is therefore stretched to a 1:2 shape.
        float imageWidth = mRealWidth > 0 && mRealHeight > 0 ? mRealWidth : drawableWidth;
        float imageHeight = mRealWidth > 0 && mRealHeight > 0 ? mRealHeight : drawableHeight;
        // Example with a 1080x1920 view and a 1000x2000 image: widthScale is 1.08 and heightScale
        // is 0.96.
        float widthScale = viewWidth / imageWidth;
        float heightScale = viewHeight / imageHeight;

        float targetWidth;
        float targetHeight;
        switch (mScaleType) {
            case CENTER:
                targetWidth = imageWidth;
                targetHeight = imageHeight;
                break;
            case CENTER_CROP: {
                // Takes the larger scale so the view is fully covered; 1.08 gives 1080x2160.
                float scale = Math.max(widthScale, heightScale);
                targetWidth = imageWidth * scale;
                targetHeight = imageHeight * scale;
                break;
            }
            case CENTER_INSIDE: {
                // Never enlarges: the example gives 0.96 and 960x1920, and a small image stays at
                // scale 1.
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                targetWidth = imageWidth * scale;
                targetHeight = imageHeight * scale;
                break;
            }
            case FIT_XY:
                targetWidth = viewWidth;
                targetHeight = viewHeight;
                break;
            default: {
                // FIT_CENTER, FIT_START and FIT_END all fit inside with the smaller scale and
                // differ only in position below.
                float scale = Math.min(widthScale, heightScale);
                targetWidth = imageWidth * scale;
                targetHeight = imageHeight * scale;
                break;
            }
        }
        float left;
        float top;
        if (mScaleType == ImageView.ScaleType.FIT_START) {
            left = 0;
            top = 0;
        } else if (mScaleType == ImageView.ScaleType.FIT_END) {
            left = viewWidth - targetWidth;
            top = viewHeight - targetHeight;
        } else {
            left = (viewWidth - targetWidth) / 2;
            // Centers the image, e.g. 960 wide in 1080 gives left 60; top mode puts a CENTER_CROP
            // image at top 0.
            top = (mGotoTopFlag && mScaleType == ImageView.ScaleType.CENTER_CROP) ? 0 : (viewHeight - targetHeight) / 2;
        }
        // FILL maps the drawable bounds exactly onto the target rectangle, scaling x and y
        // separately.
        mBaseMatrix.setRectToRect(new RectF(0, 0, drawableWidth, drawableHeight),
                new RectF(left, top, left + targetWidth, top + targetHeight), Matrix.ScaleToFit.FILL);
    }

    /**
     * 点在图片上，x、y 是在图片里的比例(0~1)
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * 点在视图上(图片外，或没有 OnPhotoTapListener)，x、y 是视图坐标
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
