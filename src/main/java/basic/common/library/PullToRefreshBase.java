/*
 * Wraps one scrollable child created by a subclass and turns an overscroll drag into a refresh
 * gesture. onInterceptTouchEvent claims the gesture once a mostly vertical move past the touch
 * slop starts at an edge the child reports as ready, then onTouchEvent feeds finger positions to
 * pullEvent, which sets the header or footer height, and on release either opens it fully and
 * starts refreshing or animates it closed. Every state change goes through setState, which informs
 * the LoadingLayout on the side being pulled and then the subclass hook. Callers must call
 * onRefreshComplete after the listener's work to collapse the layout and return to RESET.
 */
package basic.common.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新(上拉)控件的基类：包着一个可滚动的控件(getRefreshableView)，
 * 在它滚到顶(底)时继续拉动则展开头部(底部)，松手超过头部高度即开始刷新，刷新完成调用onRefreshComplete收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拉动距离与手指移动距离之比的倒数 */
    private static final float FRICTION = 2.0f;
    /**
     * Milliseconds for every height animation, both opening to the refresh height and closing to
     * 0.
     */
    private static final int RESET_DURATION = 200;

    public enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能从顶部下拉 */
        PULL_FROM_START,
        /** 只能从底部上拉 */
        PULL_FROM_END,
        /** 两端都可以 */
        BOTH;

        boolean allowStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /**
         * Order during a drag: RESET, then PULL_TO_REFRESH while short of the content height,
         * RELEASE_TO_REFRESH once at or past it, REFRESHING after release until onRefreshComplete.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 控件大小变化(如弹出键盘)之后回调
     */
    public interface OnSizeChangeFinishListener {
        void onSizeChangeFinish();
    }

    protected T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnSizeChangeFinishListener mOnSizeChangeFinishListener;

    private final int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged = false;
    /** 当前拉动的是头部(true)还是底部(false) */
    private boolean mPullingStart = true;
    /**
     * Side that started the current refresh; onRefreshComplete and resetImmediately copy it back
     * into mPullingStart so setState updates the layout that is actually open.
     */
    private boolean mRefreshingFromStart = true;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 makes the child fill the vertical space of this LinearLayout.
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 是否已滚到顶，可以开始下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 是否已滚到底，可以开始上拉 */
    protected abstract boolean isReadyForPullEnd();

    protected abstract LoadingLayout getHeaderLayout();

    protected abstract LoadingLayout getFooterLayout();

    /** 设置头部(底部)展开的高度 */
    protected abstract void setLoadingLayoutHeight(LoadingLayout layout, int height);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        this.mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public final State getState() {
        return mState;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.mOnRefreshListener = listener;
    }

    public void setOnSizeChangeFinishListener(OnSizeChangeFinishListener listener) {
        this.mOnSizeChangeFinishListener = listener;
    }

    /**
     * 头部完全展开(刷新中)的高度
     */
    public int getHeaderLoadingLayoutHeight() {
        // Returns 0 when the subclass supplies no header.
        return getHeaderLayout() == null ? 0 : getHeaderLayout().getContentSize();
    }

    /** 从底部上拉时是否刷新(否则只是回弹) */
    protected boolean isRefreshOnPullEnd() {
        // A subclass returning false makes a pull from the end only stretch and spring back,
        // because pullEvent then never reaches RELEASE_TO_REFRESH.
        return true;
    }

    /** 是否允许从底部上拉 */
    protected boolean isPullEndEnabled() {
        return mMode.allowEnd();
    }

    /** 按下的位置是否交给别的控件处理(不拉动) */
    protected boolean shouldIgnoreTouch(MotionEvent downEvent) {
        return false;
    }

    /** 状态改变的回调，子类可重写 */
    protected void onStateChanged(State state) {
    }

    private void setState(State state) {
        // Repeated states are dropped, so pullEvent can call this on every move without redoing
        // label and visibility updates.
        if (mState == state) {
            return;
        }
        mState = state;
        // Only the layout on the side now being pulled hears the change; the other keeps whatever
        // state it last had.
        LoadingLayout layout = mPullingStart ? getHeaderLayout() : getFooterLayout();
        if (layout != null) {
            layout.onStateChanged(state);
        }
        onStateChanged(state);
    }

    private boolean mIgnoreThisTouch = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing nothing is intercepted, so the child scrolls normally and
        // no new pull can begin.
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialX = ev.getX();
            mInitialY = ev.getY();
            mIsBeingDragged = false;
            // Lets a subclass exempt a touch for the whole gesture; the flag is only recomputed at
            // the next ACTION_DOWN.
            mIgnoreThisTouch = shouldIgnoreTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !mIgnoreThisTouch && !mIsBeingDragged) {
            checkStartDrag(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsBeingDragged = false;
        }
        // Once this returns true the rest of the gesture is taken from the child, which receives
        // ACTION_CANCEL, and later events arrive at onTouchEvent.
        return mIsBeingDragged;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        // Waits until the vertical move exceeds the touch slop and also outweighs the horizontal
        // one; e.g. with slop 8, dy 10 and dx 12 is still treated as sideways and ignored.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        // Pulling down needs the start side allowed by the mode and the child at its top; pulling
        // up goes through isPullEndEnabled, which a subclass may override.
        if (dy > 0 && mMode.allowStart() && isReadyForPullStart()) {
            mPullingStart = true;
            mIsBeingDragged = true;
        } else if (dy < 0 && isPullEndEnabled() && isReadyForPullEnd()) {
            mPullingStart = false;
            mIsBeingDragged = true;
        }
        if (mIsBeingDragged) {
            // A running open or close animation is stopped so it does not fight the finger.
            cancelAnimation();
            // Rebasing the start point on the current Y makes the pulled height start from 0
            // instead of jumping by the slop distance.
            mInitialY = ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIgnoreThisTouch = shouldIgnoreTouch(ev);
                // Claims the down only when a pull could start at an edge, which keeps later moves
                // coming here when no child consumed the down.
                return !mIgnoreThisTouch && (isReadyForPullStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && !mIgnoreThisTouch) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    pullEvent(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A pull from the end may start a refresh only when isRefreshOnPullEnd allows
                    // it.
                    boolean refreshable = mPullingStart || isRefreshOnPullEnd();
                    if (mState == State.RELEASE_TO_REFRESH && refreshable && mOnRefreshListener != null) {
                        mRefreshingFromStart = mPullingStart;
                        LoadingLayout layout = mPullingStart ? getHeaderLayout() : getFooterLayout();
                        // The layout starts opening to its full content height and the state
                        // becomes REFRESHING before onRefresh runs, so a listener that checks
                        // isRefreshing already sees true.
                        animateLoadingHeight(layout, layout.getContentSize());
                        setState(State.REFRESHING);
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        // Every other release, including one with no listener set, closes the
                        // pulled layout to 0.
                        animateLoadingHeight(mPullingStart ? getHeaderLayout() : getFooterLayout(), 0);
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pullEvent(float y) {
        // Finger travel is divided by FRICTION and rounded; e.g. a 150 px pull gives a layout
        // height of 75.
        int distance = Math.round(Math.abs(y - mInitialY) / FRICTION);
        LoadingLayout layout = mPullingStart ? getHeaderLayout() : getFooterLayout();
        if (layout == null) {
            return;
        }
        // Moving back past the start point would otherwise grow the same layout again, since
        // distance is absolute, so it is clamped to 0.
        if ((mPullingStart && y < mInitialY) || (!mPullingStart && y > mInitialY)) {
            distance = 0;
        }
        setLoadingLayoutHeight(layout, distance);
        boolean refreshable = mPullingStart || isRefreshOnPullEnd();
        // Reaching exactly the content height already counts: with content 120, a 240 px pull
        // gives 120 and RELEASE_TO_REFRESH.
        if (refreshable && distance >= layout.getContentSize()) {
            setState(State.RELEASE_TO_REFRESH);
        } else {
            setState(State.PULL_TO_REFRESH);
        }
    }

    /**
     * 刷新完成，收起头部(底部)
     */
    public void onRefreshComplete() {
        // Does nothing when nothing is shown, so repeated calls have no effect.
        if (mState == State.RESET) {
            return;
        }
        // Restores the refreshing side so setState reports RESET to the layout that is closing.
        mPullingStart = mRefreshingFromStart;
        animateLoadingHeight(mRefreshingFromStart ? getHeaderLayout() : getFooterLayout(), 0);
        setState(State.RESET);
    }

    /**
     * 立即收起头部和底部(无动画)
     */
    protected void resetImmediately() {
        cancelAnimation();
        if (getHeaderLayout() != null) {
            setLoadingLayoutHeight(getHeaderLayout(), 0);
        }
        if (getFooterLayout() != null) {
            setLoadingLayoutHeight(getFooterLayout(), 0);
        }
        // Same restore as in onRefreshComplete, so the RESET notification reaches the side that
        // refreshed.
        mPullingStart = mRefreshingFromStart;
        setState(State.RESET);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // Cancelling leaves the height where the animation stopped; callers then set or
            // animate a new height.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private void animateLoadingHeight(final LoadingLayout layout, int target) {
        if (layout == null) {
            return;
        }
        cancelAnimation();
        // Starts from the current laid-out height, so opening after release continues from where
        // the finger left the layout.
        int from = layout.getHeight();
        if (from == target) {
            // Still set directly so the layout params match the target even when the laid-out
            // height already does.
            setLoadingLayoutHeight(layout, target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, target);
        mAnimator.setDuration(RESET_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLoadingLayoutHeight(layout, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeFinishListener != null) {
            // 等这次布局完成后再回调
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the listener may have been cleared before the posted
                    // runnable runs.
                    if (mOnSizeChangeFinishListener != null) {
                        mOnSizeChangeFinishListener.onSizeChangeFinish();
                    }
                }
            });
        }
    }
}
