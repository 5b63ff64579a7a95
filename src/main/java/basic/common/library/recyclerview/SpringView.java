/*
 * Moves its content view by translation instead of resizing, exposing a header or footer
 * DragHander view behind or alongside it. The content is the first inflated child, or the first
 * non-handler child added in code; setHeader and setFooter add the handler views and restack them.
 * Touches are intercepted once a vertical pull starts at a scroll edge, onDrag maps finger travel
 * to the signed offset, and onRelease either holds the offset at the handler's limit and calls the
 * listener or animates back to 0. applyOffset is the single place offset becomes view positions
 * and is rerun after every layout; onFinishFreshAndLoad ends a refresh.
 */
package basic.common.library.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 弹性下拉刷新/上拉加载的容器：包着一个可滚动的内容(布局里的第一个子控件)，
 * 内容滚到顶(底)后继续拉动时露出头部(底部)，松手超过头部(底部)高度即回调onRefresh(onLoadmore)，
 * 数据加载完调用onFinishFreshAndLoad回弹
 */
public class SpringView extends FrameLayout {

    /** 拉动距离与手指移动距离之比的倒数 */
    private static final float FRICTION = 2.0f;
    /**
     * Milliseconds for every spring-back and snap-to-limit animation.
     */
    private static final int ANIM_DURATION = 250;

    /**
     * FOLLOW：头部跟着内容一起移动；OVERLAP：头部固定在内容后面，内容移开后露出
     */
    public enum Type {
        OVERLAP, FOLLOW
    }

    /**
     * 哪一端可以拉动
     */
    public enum Give {
        BOTH, TOP, BOTTOM, NONE
    }

    public interface OnFreshListener {
        /** 下拉刷新 */
        void onRefresh();

        /** 上拉加载更多 */
        void onLoadmore();
    }

    /**
     * 头部/底部的外观和拉动时的回调
     */
    public interface DragHander {
        /**
         * 创建头部(底部)控件；也可以直接加到viewGroup上并返回viewGroup
         */
        View getView(LayoutInflater inflater, ViewGroup viewGroup);

        /** 拉动距离达到该值时松手即刷新 */
        int getDragLimitHeight(View rootView);

        /** 开始拉动 */
        void onPreDrag(View rootView);

        /** 拉动中：dy为当前拉出的距离 */
        void onDropAnim(View rootView, int dy);

        /** 越过(或退回)刷新的界线 */
        void onLimitDes(View rootView, boolean upORdown);

        /** 松手开始刷新 */
        void onStartAnim();

        /** 刷新结束回弹完成 */
        void onFinishAnim();
    }

    private Type type = Type.FOLLOW;
    private Give give = Give.BOTH;
    private OnFreshListener listener;
    private DragHander header;
    private DragHander footer;
    private View headerView;
    private View footerView;
    private View contentView;

    private final int touchSlop;
    private float initialX;
    private float initialY;
    private boolean dragging = false;
    /** 当前拉出的距离：正数为下拉(露出头部)，负数为上拉(露出底部) */
    private int offset = 0;
    /**
     * Whether the current drag is past the handler's limit; only a change of this flag triggers
     * onLimitDes, once per crossing.
     */
    private boolean overLimit = false;
    /**
     * True from a qualifying release until the spring-back after onFinishFreshAndLoad ends; all
     * touches are ignored meanwhile.
     */
    private boolean refreshing = false;
    /**
     * Side that is refreshing, so onFinishFreshAndLoad notifies the right handler.
     */
    private boolean refreshingTop = true;
    private ValueAnimator animator;
    /**
     * Set while a handler view is being added so onViewAdded does not take it for the content.
     */
    private boolean attachingHandler = false;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first inflated child becomes the content; header and footer come later
            // through setHeader and setFooter.
            contentView = getChildAt(0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // 代码里创建时，第一个加入的(非头部/底部)控件作为内容
        if (contentView == null && !attachingHandler) {
            contentView = child;
        }
    }

    public void setType(Type type) {
        this.type = type;
        // Reapplied so header and footer positions switch to the new mode at once.
        applyOffset();
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHander header) {
        if (headerView != null) {
            // The old handler view is removed before the new one is attached; the content
            // reference is unaffected.
            removeView(headerView);
        }
        this.header = header;
        headerView = attachHandlerView(header, Gravity.TOP);
        applyOffset();
    }

    public void setFooter(DragHander footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = attachHandlerView(footer, Gravity.BOTTOM);
        applyOffset();
    }

    private View attachHandlerView(DragHander handler, int gravity) {
        int before = getChildCount();
        attachingHandler = true;
        View view = handler.getView(LayoutInflater.from(getContext()), this);
        // A handler that added its own view and returned this container is resolved through the
        // child count taken before the call.
        if (view == this) {
            // 已经直接加到了本控件上
            view = getChildAt(before);
        } else {
            addView(view);
        }
        attachingHandler = false;
        if (view == null) {
            return null;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = gravity;
        view.setLayoutParams(lp);
        // Hidden until a drag or applyOffset reveals it.
        view.setVisibility(INVISIBLE);
        if (contentView != null) {
            // Raising the content puts it above the handler, so with OVERLAP the handler only
            // shows where the content has moved away; with FOLLOW the handler is then raised above
            // the content.
            contentView.bringToFront();
            if (type == Type.FOLLOW) {
                view.bringToFront();
            }
        }
        return view;
    }

    private boolean canPullDown() {
        // Needs TOP or BOTH, a header with a view, and content that cannot scroll further up.
        return (give == Give.BOTH || give == Give.TOP) && header != null && headerView != null
                && contentView != null && !contentView.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        // Needs BOTTOM or BOTH, a footer with a view, and content that cannot scroll further down.
        return (give == Give.BOTH || give == Give.BOTTOM) && footer != null && footerView != null
                && contentView != null && !contentView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        float dx = ev.getX() - initialX;
        // Waits until the vertical move exceeds the slop and outweighs the horizontal move; e.g.
        // slop 8 with dy 10 and dx 12 is ignored.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp())) {
            dragging = true;
            overLimit = false;
            // Rebased so the offset grows from 0 rather than from the slop distance.
            initialY = ev.getY();
            cancelAnim();
            DragHander handler = dy > 0 ? header : footer;
            View view = dy > 0 ? headerView : footerView;
            // Made visible first so onPreDrag updates a view that is already shown.
            view.setVisibility(VISIBLE);
            handler.onPreDrag(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                // Claims the down only when some pull is possible, so moves keep arriving here
                // when the content did not consume it.
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkStartDrag(ev);
                }
                if (dragging) {
                    onDrag(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return false;
    }

    private void onDrag(float y) {
        // A non-zero offset fixes the side, so a drag that reverses past the start clamps to 0 on
        // its side instead of switching to the other handler.
        boolean top = offset > 0 || (offset == 0 && y > initialY);
        // At offset 0 a pull toward a side that is not allowed is ignored entirely.
        if (offset == 0 && !(top ? canPullDown() : canPullUp())) {
            return;
        }
        // Signed travel divided by FRICTION; e.g. a 200 px pull down gives offset 100 and a 200 px
        // pull up gives -100.
        int distance = Math.round((y - initialY) / FRICTION);
        if (top) {
            distance = Math.max(distance, 0);
        } else {
            distance = Math.min(distance, 0);
        }
        offset = distance;
        applyOffset();
        DragHander handler = top ? header : footer;
        View view = top ? headerView : footerView;
        if (handler == null || view == null) {
            return;
        }
        handler.onDropAnim(view, Math.abs(offset));
        // With a 120 px limit, offset 119 is under and 120 is over.
        boolean nowOver = Math.abs(offset) >= handler.getDragLimitHeight(view);
        if (nowOver != overLimit) {
            overLimit = nowOver;
            handler.onLimitDes(view, nowOver);
        }
    }

    private void onRelease() {
        // A zero offset picks the footer side here but fails the offset check below and springs
        // back.
        boolean top = offset > 0;
        DragHander handler = top ? header : footer;
        View view = top ? headerView : footerView;
        if (offset != 0 && overLimit && handler != null && view != null) {
            refreshing = true;
            refreshingTop = top;
            int limit = handler.getDragLimitHeight(view);
            // Holds the offset at the limit, signed for the side, so the whole handler stays
            // exposed during the refresh.
            animateTo(top ? limit : -limit, null);
            handler.onStartAnim();
            if (listener != null) {
                if (top) {
                    listener.onRefresh();
                } else {
                    listener.onLoadmore();
                }
            }
        } else {
            animateTo(0, null);
        }
        // Cleared in both branches so the next drag starts under the limit.
        overLimit = false;
    }

    /**
     * 刷新(加载)完成，回弹
     */
    public void onFinishFreshAndLoad() {
        // Only acts during a refresh; the flag clears only after the spring-back finishes, so
        // touches stay blocked until then.
        if (!refreshing) {
            return;
        }
        final DragHander handler = refreshingTop ? header : footer;
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (handler != null) {
                    handler.onFinishAnim();
                }
            }
        });
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(int target, final Runnable end) {
        cancelAnim();
        // Already at the target: applies it and runs the end action at once, since no animator
        // would fire onAnimationEnd.
        if (offset == target) {
            applyOffset();
            if (end != null) {
                end.run();
            }
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator calls onAnimationEnd after a cancel too; this flag keeps a cancelled
            // run from executing the end action.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /**
     * 按当前拉出的距离移动内容和头部/底部
     */
    private void applyOffset() {
        if (contentView != null) {
            contentView.setTranslationY(offset);
        }
        if (headerView != null) {
            // FOLLOW places the header its own height above the offset so its bottom meets the
            // content's top; e.g. height 120 and offset 50 gives -70. OVERLAP leaves it in place
            // behind the content.
            int h = headerView.getHeight();
            headerView.setTranslationY(type == Type.FOLLOW ? offset - h : 0);
            headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (footerView != null) {
            int h = footerView.getHeight();
            // Mirror for the footer: offset -50 with height 120 gives 70, so its top meets the
            // content's bottom.
            footerView.setTranslationY(type == Type.FOLLOW ? offset + h : 0);
            footerView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Header and footer heights are only known after layout, so translations are recomputed on
        // every layout pass.
        applyOffset();
    }
}
