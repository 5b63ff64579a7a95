/*
 * Wraps an activity's window content so that a rightward drag starting in the left quarter of the
 * screen slides the content off to the right and finishes the activity. attachToActivity moves the
 * decor view's first child into this layout. onInterceptTouchEvent decides when to take a gesture,
 * and onTouchEvent scrolls this layout while the finger moves. On release a Scroller animates
 * either off-screen or back to zero, advanced frame by frame in computeScroll.
 * ScreenUtil.convertActivityToTranslucent is requested on the first touch, and scrolling waits
 * until the TranslucentListener reports done; after a snap-back computeScroll converts back and
 * clears both flags.
 */
package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import basic.common.util.PixelUtil;
import basic.common.util.ScreenUtil;
import basic.common.widget.TranslucentListener;

import com.lanterel.instantgame.R;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * 侧滑返回布局
 */
public class SwipeBackLayout extends FrameLayout {
    private static final String TAG = "SwipeBackLayout";
    /*手势滑动的距离*/
    private int mSlideDistance;
    /*系统认为滑动的最小距离*/
    private int mTouchSlop;
    /*内容部分的实际宽度*/
    private int viewWidth;
    /**
     * Raw screen coordinates of the ACTION_DOWN, compared against later MOVE points to measure the
     * drag.
     */
    private int downX;
    private int downY;
    // 临时存储X坐标
    private int tempX;
    // 滑动类
    private Scroller mScroller;
    // 是否正在滑动
    private boolean isSilding;
    // 是否退出
    private boolean isFinish;
    // 内容部分，全屏幕的View
    private View mContentView;
    /*宿主Activity*/
    private Activity mActivity;

    // 内容部分下方的阴影
    private Drawable mShadowDrawable;

    /**
     * ViewPagers found under this layout. A touch inside one that is not on page 0 is left to the
     * pager, so its own paging wins over swipe-back.
     */
    private List<ViewPager> mViewPagers = new LinkedList<>();

    public boolean isShowShadowDrawable = true;
    /**
     * Set once conversion has been requested for the current gesture, so the call is made only
     * once until computeScroll clears it after a snap-back.
     */
    private boolean isActTranslucent = false;

    /**
     * Set true by the TranslucentListener's done callback; onTouchEvent does not scroll until it
     * is true.
     */
    private boolean isActTranslucentDone = false;

    private ConvertActFromTranslucentListener convertActFromTranslucentListener;
    private TranslucentListener listener;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defSytle) {
        super(context, attrs, defSytle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        // Edge strip width is a quarter of the display width in pixels. For example, 1080 px gives
        // 270, so only drags whose raw down x is 270 or less can begin a swipe.
        mSlideDistance = (int) (1f * getDisplayMetrics(context)[0] / 4);
        if (isShowShadowDrawable)
            mShadowDrawable =
                    ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.swipe_back_shadow);

        listener =
                new TranslucentListener() {
                    @Override
                    public void done() {
                        isActTranslucentDone = true;
                    }
                };
    }

    public void setConvertActFromTranslucentListener(ConvertActFromTranslucentListener convertActFromTranslucentListener) {
        this.convertActFromTranslucentListener = convertActFromTranslucentListener;
    }

    public int[] getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Pixels of the default display, as {width, height}.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 设置滑动返回的侧边 drawable
     *
     * @param shadow 阴影
     */
    public void setShadowDrawable(Drawable shadow) {
        // Null restores the default shadow resource instead of disabling the shadow.
        if (shadow == null) {
            mShadowDrawable =
                    ContextCompat.getDrawable(getContext().getApplicationContext(), R.drawable.swipe_back_shadow);
        } else {
            mShadowDrawable = shadow;
        }
    }

    /**
     * 绑定activity
     *
     * @param activity 宿主acti对象
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundColor(-1);
        // The child must leave the decor before addView, since a view can have only one parent;
        // afterwards this layout sits between the decor and the original content.
        decor.removeView(decorChild);
        addView(decorChild);
        // Called after addView, so the parent it reads is this layout itself; scrolling
        // mContentView therefore scrolls this layout's children.
        setContentView(decorChild);
        decor.addView(this);
    }

    /**
     * 设置滑动view的顶级view
     *
     * @param view
     */
    private void setContentView(View view) {
        mContentView = (View) view.getParent();
    }

    public void setActTranslucent(boolean isActTranslucent) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch inside a pager past its first page is never intercepted, so the pager can page
        // back first.
        ViewPager viewPager = getTouchViewPager(mViewPagers, ev);
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        }  
        
        int moveX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getRawX();
                tempX = downX;
                downY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) ev.getRawX();
                // 满足此条件屏蔽listView的滑动事件
                if (downX <= mSlideDistance
                        && moveX - downX > mTouchSlop * 1f
                        && Math.abs((int) ev.getRawY() - downY) < mTouchSlop * 1f) {
                    // Example with touch slop 24 and edge 270: down at x 100, then a move to x 130
                    // with y drift 10, is intercepted. Children then get ACTION_CANCEL and the
                    // rest of the gesture comes to onTouchEvent.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int moveX, deltaX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Conversion is requested here and again on MOVE because an intercepted gesture's
                // DOWN was seen only by onInterceptTouchEvent, so MOVE may be the first event this
                // method receives.
                if (!isActTranslucent) {
                    ScreenUtil.convertActivityToTranslucent(mActivity, listener);
                    isActTranslucent = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                // Positive when the finger moved left since the last event. scrollBy with a
                // negative value shifts content right, so scrollX goes negative as the page is
                // dragged.
                deltaX = tempX - moveX;
                if (!isActTranslucent) {
                    ScreenUtil.convertActivityToTranslucent(mActivity, listener);
                    isActTranslucent = true;
                }
                tempX = moveX;
                // A drag that began outside the edge strip never slides. Inside the strip it
                // starts sliding once it passes the slop horizontally with little vertical drift,
                // and it stays sliding until ACTION_UP.
                if (downX > mSlideDistance) {
                    isSilding = false;
                } else if (moveX - downX > mTouchSlop && Math.abs((int) event.getRawY() - downY) < mTouchSlop) {
                    isSilding = true;
                }
                if (moveX - downX >= 0 && isSilding && isActTranslucentDone) {
                    // Clamp keeps scrollX at or below 0, so the content never moves left of its
                    // resting place. For example, scrollX -30 with deltaX 40 would reach 10, so
                    // deltaX becomes 30 and scrollX lands on 0.
                    if (mContentView.getScrollX() + deltaX > 0) {
                        deltaX = -mContentView.getScrollX();
                    }
                    mContentView.scrollBy(deltaX, 0);
                }
                if (moveX - downX < 0 && isSilding && isActTranslucentDone) {
                    // Once the finger is back left of the down point, the step uses the distance
                    // to downX instead of the last-event delta, still clamped at 0.
                    deltaX = -moveX + downX;
                    if (mContentView.getScrollX() + deltaX > 0) {
                        deltaX = -mContentView.getScrollX();
                    }
                    mContentView.scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                isSilding = false;
                // Release threshold is a quarter of the layout width: with viewWidth 1080 the
                // content must be at scrollX -270 or further left to finish; otherwise it snaps
                // back.
                if (mContentView.getScrollX() <= -viewWidth / 4) {
                    isFinish = true;
                    scrollRight();
                } else {
                    scrollOrigin();
                    isFinish = false;
                }
                break;
        }
        // Always consumes, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * 获取该activity下全部ViewPager
     */
    private void getAlLViewPager(List<ViewPager> viewPagers, ViewGroup viewGroup) {
        // Depth-first walk that adds each ViewPager found; it does not look inside a ViewPager's
        // own children.
        int childCount = viewGroup.getChildCount();
        for ( int i = 0; i < childCount; ++i ) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof ViewPager) {
                viewPagers.add((ViewPager) childView);
            } else if (childView instanceof ViewGroup) {
                getAlLViewPager(viewPagers, (ViewGroup) childView);
            }
        }
    }

    /**
     * 获取点击位置所在的ViewPager
     */
    private ViewPager getTouchViewPager(List<ViewPager> viewPagers, MotionEvent event) {
        // Returns the first pager in list order whose on-screen bounds contain the raw touch
        // point, or null when none do or the list is empty.
        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        for (ViewPager viewPager : viewPagers) {
            viewPager.getLocationOnScreen(location);
            rect.set(location[0], location[1],
                    location[0] + viewPager.getWidth(), location[1] + viewPager.getHeight());
            // Compares the raw screen coordinates against each pager's bounds on screen, so
            // pagers nested at any depth are matched.
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return viewPager;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and pagers are refreshed only when the layout bounds change; viewWidth stays 0
        // until the first such layout.
        if (changed) {
            viewWidth = this.getWidth();
            getAlLViewPager(mViewPagers, this);
        }
    }

    /**
     * drawChild调用后，dispatchDraw被调用，所以此重写方法在绘制内容后绘制必要的阴影
     *
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mContentView != null) {
            // The shadow takes its intrinsic width just left of the content's left edge. Because
            // the canvas is translated by this layout's scroll, it moves with the dragged content.
            // The top skips the status bar height, and getContext() must be an Activity for the
            // cast.
            int left = mContentView.getLeft() - mShadowDrawable.getIntrinsicWidth();
            int right = left + mShadowDrawable.getIntrinsicWidth();
            int top = mContentView.getTop() + ScreenUtil.getStatusBarHeight((Activity) getContext());
            int bottom = mContentView.getBottom();
            mShadowDrawable.setBounds(left, top, right, bottom);
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * 向右滑
     */
    private void scrollRight() {
        final int delta = 15;
        int scrollX = mContentView.getScrollX();
        // Scrolls to -viewWidth minus 15 dp so the content ends fully past the right edge. For
        // example, viewWidth 1080, scrollX -300 and 15 dp = 45 px give dx -825, ending at -1125,
        // over 780 ms.
        mScroller.startScroll(
                mContentView.getScrollX(), 0, -scrollX - viewWidth - PixelUtil.dp2px(getContext(), delta), 0, Math.abs(viewWidth + scrollX));
        postInvalidate();
    }

    /**
     * 滚动回原位
     */
    private void scrollOrigin() {
        int scrollX = mContentView.getScrollX();
        // Returns scrollX to 0 at one millisecond per pixel; for example, -200 takes 200 ms.
        mScroller.startScroll(mContentView.getScrollX(), 0, -scrollX, 0, Math.abs(scrollX));
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Runs each frame while the Scroller is active; postInvalidate keeps frames coming until
        // the scroll ends.
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            // When the off-screen scroll ends, the activity is finished. After a snap-back, the
            // translucent state is undone and both flags are cleared so the next gesture requests
            // conversion again; then the optional listener is told.
            if (mScroller.isFinished() && isFinish) {
                mActivity.finish();
                return;
            }

            if (mScroller.isFinished() && !isFinish) {
                ScreenUtil.convertActivityFromTranslucent(mActivity);
                isActTranslucent = false;
                isActTranslucentDone = false;
                if (convertActFromTranslucentListener != null)
                    convertActFromTranslucentListener.convertFromTranslucent();
            }
        }
    }

    /**
     * Notified after a snap-back, once ScreenUtil.convertActivityFromTranslucent has been called.
     */
    public interface ConvertActFromTranslucentListener {
        void convertFromTranslucent();
    }
}
