/*
 * Shows a small icon at the right edge of a full-size overlay, slides it in and out sideways, and
 * moves it up or down to follow a given y position. showTopicEntrance records the IM object and
 * id, slides the icon in and places it. hideTopciEntrance clears the shown flag and slides the
 * icon out; the icon's click handler and any touch outside the icon both call it. The shown flag,
 * the flag captured at the last ACTION_DOWN and the current id are static, so every instance
 * shares them and the static queries need no view.
 */
package com.lanterel.instantgame.im;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import basic.common.controller.AnimationQueue;

import com.lanterel.instantgame.R;

/**
 * Description: 话题入口view
 *
 */
public class CusTopicEntranceView extends RelativeLayout {
    /**
     * Time taken when the slide-in starts. Added to the IM id, it forms the key that both the
     * slide-in and the slide-out pass to the animation queue, so a hide reuses the key of the show
     * before it.
     */
    private long sysTime;
    private IM toggleIm;
    private static boolean isShow = false;
    private static boolean isShowBeforeTouchDown = false;
    private static long curImId;
    private AnimationQueue animationQueue;
    private Context context;
    private View iconView;
    private int iconWidth;
    private int iconHeight;

    public CusTopicEntranceView(Context context) {
        super(context);
        init(context);
    }

    public CusTopicEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusTopicEntranceView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        animationQueue = new AnimationQueue();
        animationQueue.setSmoothWhenInterruptByAnotherAnim(true);

        createIcon();
    }

    private void createIcon() {
        iconView = LayoutInflater.from(context).inflate(R.layout.cus_topic_entrance_icon_layout, this, false);
        iconView.setVisibility(View.GONE);
        // MeasureSpec keeps its mode in the top two bits, so the size must fit in the other 30
        // bits, and shifting MAX_VALUE right by two keeps it in range. Measuring here gives the
        // icon's natural size before any layout pass; centring and the slide distance rely on that
        // size.
        iconView.measure(MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        iconWidth = iconView.getMeasuredWidth();
        iconHeight = iconView.getMeasuredHeight();
        isShow = false;
        addView(iconView);

        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hides the icon only when the last show was given an IM whose group id and
                // discuss id are both nonzero; otherwise the tap does nothing.
                if (toggleIm == null || toggleIm.getImGroupId() == 0 || toggleIm.getDiscussId() == 0) {
                    return;
                }

                hideTopciEntrance();
            }
        });
    }

    public static boolean isShownOnTheScreen() {
        return isShow;
    }

    public static boolean isShownOnTheScreen(long cur) {
        return isShow && curImId == cur;
    }

    /**
     * Returns false only when the icon was showing at the last ACTION_DOWN and for this same id.
     * For example, if it was shown for id 7 when the touch began, needShowTopicEntrance(7) is
     * false and needShowTopicEntrance(8) is true.
     */
    public static boolean needShowTopicEntrance(long cur) {
        return !isShowBeforeTouchDown || curImId != cur;
    }

    public void updateTopicEntrancePosition(int top) {
        updateTopicEntrancePosition(top, true);
    }

    public void updateTopicEntrancePosition(int top, boolean useAnim) {
        // top arrives as the wanted centre line; this turns it into the icon's top edge, which is
        // then clamped to stay inside this view. With a view height of 1000 and an icon height of
        // 100, 980 becomes 930, whose bottom at 1030 overflows, so it is set to 900. A top of 20
        // becomes -30 and is set to 0.
        top = top - iconHeight / 2;
        //矫正
        if (top + iconHeight > getHeight()) {
            top = getHeight() - iconHeight;
        } else if (top < 0) {
            top = 0;
        }


        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        int curTop = params.topMargin;
        params.topMargin = top;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconView.setLayoutParams(params);

        if (useAnim) {
            // The margin already holds the new position, so the animation starts at the old
            // position and eases to zero offset over 150 ms. Moving from topMargin 200 to 500
            // starts translationY at -300.
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView, "translationY", -(top - curTop), 0F);
            animatorY.setDuration(150);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorY);

            animatorSet.start();
            animationQueue.startAnimationReq(animatorSet, iconView);
        }
    }

    /**
     * 展示话题入口
     *
     * @param top    top
     * @param imId   imId
     * @param toggle toggle
     */
    public void showTopicEntrance(int top, long imId, IM toggle) {
        this.toggleIm = toggle;
        curImId = imId;
        isShow = true;

        showAnimationIn();
        iconView.setVisibility(VISIBLE);
        updateTopicEntrancePosition(top, false);
    }

    /**
     * 隐藏话题入口
     */
    public void hideTopciEntrance() {
        hideTopciEntrance(true);
    }

    public void hideTopciEntrance(boolean hasAnim) {
        isShow = false;

        if (hasAnim) {
            showAnimationOut();
        } else {
            iconView.setVisibility(GONE);
        }
    }

    private void showAnimationIn() {
        sysTime = System.currentTimeMillis();

        // Starts one icon width to the right, which is past the parent's right edge because the
        // icon is right-aligned, and slides to rest in 100 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView, "translationX", iconWidth, 0F);
        animatorX.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX);

        animatorSet.start();
        animationQueue.startAnimationReq(animatorSet, iconView, (toggleIm == null ? 1 : toggleIm.getImId()) + sysTime);
    }

    private void showAnimationOut() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView, "translationX", 0F, iconWidth);
        animatorX.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX);
        // Visibility goes to GONE on both end and cancel, so a slide-out that another animation
        // cuts short still removes the icon.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iconView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                iconView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
        animationQueue.startAnimationReq(animatorSet, iconView, (toggleIm == null ? 1 : toggleIm.getImId()) + sysTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Captured before the hide below can clear isShow, so needShowTopicEntrance can tell
            // whether the tap began with the icon already showing.
            isShowBeforeTouchDown = isShow;
        }

        // Every event outside the icon, moves and ups included, starts the animated hide, even
        // when the icon is already hidden. The event then passes on unchanged, so taps on the icon
        // still reach its click listener.
        if (!isMotionEventInBounds(ev, iconView)) {
            hideTopciEntrance();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isMotionEventInBounds(MotionEvent ev, View view) {
        int touchX = (int) ev.getX();
        int touchY = (int) ev.getY();
        // Compares the event's coordinates in this view with the child's laid-out edges, both
        // edges inclusive and ignoring any translation. With the icon spanning x 900 to 1000, x
        // 1000 counts as inside and x 1001 as outside.
        if (touchX < view.getLeft() || touchX > view.getRight() || touchY < view.getTop() || touchY > view.getBottom()) {
            return false;
        } else {
            return true;
        }
    }
}
