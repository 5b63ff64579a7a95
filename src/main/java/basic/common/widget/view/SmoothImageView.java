/*
 * Animates this view between a thumbnail rectangle on screen and its normal laid-out position. It
 * changes the view's scale, translation and clip bounds, never its layout. setOriginalInfo must be
 * called first. transformIn only sets a pending flag, and onDraw starts the 0→1 animation once
 * layout and the drawable are ready; transformOut animates 1→0 at once. applyProgress computes
 * every frame, and every path ends by reporting a mode to the TransformListener.
 */
package basic.common.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * 带过渡动画的图片：从列表里缩略图的位置放大到全屏(transformIn)，或从全屏缩回缩略图的位置(transformOut)。
 * 缩略图位置由 setOriginalInfo 给出：宽、高、屏幕 x、状态栏以下的 y、被遮住的高度
 * (正数：顶部被遮住；负数：底部被遮住)。
 */
public class SmoothImageView extends ImageView {

    /**
     * 动画结束时的模式
     */
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;
    /**
     * 没有缩略图位置或图片，动画无法进行
     */
    public static final int STATE_NO_DATA = 99;

    private static final long DURATION = 300;

    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mOriginalLocationX;
    private int mOriginalLocationY;
    private int mChangeHeight;

    private TransformListener mTransformListener;
    /**
     * transformIn 在布局和图片都就绪前被调用时，等到就绪再开始
     */
    private boolean mPendingTransformIn = false;
    /**
     * True while an animator runs. startTransform ignores any call made meanwhile, and such a call
     * reports nothing to the listener.
     */
    private boolean mTransforming = false;

    public SmoothImageView(Context context) {
        super(context);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOriginalInfo(int width, int height, int locationX, int locationY, int changeHeight) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalLocationX = locationX;
        mOriginalLocationY = locationY;
        mChangeHeight = changeHeight;
    }

    public void setOnTransformListener(TransformListener listener) {
        mTransformListener = listener;
    }

    public void transformIn() {
        // A thumbnail with no size gives nothing to animate from, so the listener gets
        // STATE_NO_DATA at once and the view stays untransformed.
        if (mOriginalWidth <= 0 || mOriginalHeight <= 0) {
            complete(STATE_NO_DATA);
            return;
        }
        // Layout or the drawable may not be ready yet. The flag plus invalidate makes onDraw retry
        // on every draw until canTransform passes.
        mPendingTransformIn = true;
        invalidate();
    }

    public void transformOut() {
        mPendingTransformIn = false;
        // Without layout or a drawable the animation is skipped, but the listener still gets
        // STATE_TRANSFORM_OUT.
        if (!canTransform()) {
            complete(STATE_TRANSFORM_OUT);
            return;
        }
        // Starts from progress 1, the untransformed position, and shrinks toward the thumbnail.
        // Only the in mode clears the transform afterward, so the view stays at the thumbnail.
        startTransform(1f, 0f, STATE_TRANSFORM_OUT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPendingTransformIn) {
            if (canTransform()) {
                mPendingTransformIn = false;
                // 先把视图放到缩略图的位置，再开始动画
                applyProgress(0f);
                // Posted so that the animator starts after this draw pass, which already shows the
                // frame at the thumbnail position set by applyProgress(0).
                post(new Runnable() {
                    @Override
                    public void run() {
                        startTransform(0f, 1f, STATE_TRANSFORM_IN);
                    }
                });
            } else {
                // 图片还没到：先不画，免得大图一闪
                return;
            }
        }
        super.onDraw(canvas);
    }

    private boolean canTransform() {
        Drawable d = getDrawable();
        // A drawable without an intrinsic size reports -1, so it fails this check just as a
        // missing drawable or an unmeasured view does.
        return mOriginalWidth > 0 && mOriginalHeight > 0 && getWidth() > 0 && getHeight() > 0
                && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    private void startTransform(float from, float to, final int mode) {
        if (mTransforming) {
            return;
        }
        mTransforming = true;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mTransforming = false;
                if (mode == STATE_TRANSFORM_IN) {
                    clearTransform();
                }
                complete(mode);
            }
        });
        animator.start();
    }

    /**
     * progress 0：图片盖住缩略图的位置(裁到可见部分)；1：图片在本视图里的正常位置。
     */
    private void applyProgress(float progress) {
        // 图片在本视图里的正常位置
        RectF shown = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // Maps the drawable bounds through the image matrix to find where the picture is drawn
        // inside the view. Padding is added because the image matrix works inside the padded area.
        getImageMatrix().mapRect(shown);
        shown.offset(getPaddingLeft(), getPaddingTop());

        // 缩略图在本视图坐标里的位置
        int[] location = new int[2];
        getLocationOnScreen(location);
        // 去掉当前缩放和平移对屏幕位置的影响
        float originX = location[0] - (getPivotX() * (1f - getScaleX()) + getTranslationX());
        float originY = location[1] - (getPivotY() * (1f - getScaleY()) + getTranslationY());
        float thumbLeft = mOriginalLocationX - originX;
        // locationY is measured below the status bar, so the bar's height is added back first.
        float thumbTop = mOriginalLocationY + getStatusBarHeight() - originY;
        RectF thumb = new RectF(thumbLeft, thumbTop, thumbLeft + mOriginalWidth, thumbTop + mOriginalHeight);
        RectF thumbVisible = new RectF(thumb);
        // A positive changeHeight hides that many pixels at the thumbnail's top, and a negative
        // one hides them at its bottom. Only the clip uses this trimmed rectangle.
        if (mChangeHeight > 0) {
            thumbVisible.top += mChangeHeight;
        } else if (mChangeHeight < 0) {
            thumbVisible.bottom += mChangeHeight;
        }

        // 缩略图是居中裁剪显示的：图片放大到盖住缩略图
        float startScale = Math.max(thumb.width() / shown.width(), thumb.height() / shown.height());
        // At progress 0.5 with startScale 0.185, the scale is 0.185 + 0.815 × 0.5 ≈ 0.59.
        float scale = startScale + (1f - startScale) * progress;
        float centerX = thumb.centerX() + (shown.centerX() - thumb.centerX()) * progress;
        float centerY = thumb.centerY() + (shown.centerY() - thumb.centerY()) * progress;

        // Pivoting on the picture center keeps that point fixed while scaling, so the translation
        // alone moves it to the interpolated center.
        setPivotX(shown.centerX());
        setPivotY(shown.centerY());
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(centerX - shown.centerX());
        setTranslationY(centerY - shown.centerY());

        // 可见范围从缩略图的可见部分渐变到整个视图，换算回未缩放的本地坐标
        float left = thumbVisible.left + (0 - thumbVisible.left) * progress;
        float top = thumbVisible.top + (0 - thumbVisible.top) * progress;
        float right = thumbVisible.right + (getWidth() - thumbVisible.right) * progress;
        float bottom = thumbVisible.bottom + (getHeight() - thumbVisible.bottom) * progress;
        float tx = getTranslationX();
        float ty = getTranslationY();
        float px = shown.centerX();
        float py = shown.centerY();
        // Clip bounds are in the view's unscaled coordinates, so each edge q is mapped back as (q
        // − t − p) / s + p. Right and bottom are rounded up so edge pixels are kept.
        setClipBounds(new Rect(
                (int) ((left - tx - px) / scale + px),
                (int) ((top - ty - py) / scale + py),
                (int) Math.ceil((right - tx - px) / scale + px),
                (int) Math.ceil((bottom - ty - py) / scale + py)));
    }

    private void clearTransform() {
        setScaleX(1f);
        setScaleY(1f);
        setTranslationX(0);
        setTranslationY(0);
        setClipBounds(null);
    }

    private int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Falls back to 0 when the platform status_bar_height resource is missing.
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    private void complete(int mode) {
        if (mTransformListener != null) {
            mTransformListener.onTransformComplete(mode);
        }
    }

    public interface TransformListener {
        /**
         * @param mode STATE_TRANSFORM_IN、STATE_TRANSFORM_OUT 或 STATE_NO_DATA
         */
        void onTransformComplete(int mode);
    }
}
