package basic.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.PixelUtil;

import com.lanterel.instantgame.R;

import java.util.ArrayList;

/**
 * Overlay container that takes red point views out of their own parents, lets them be dragged with
 * a trail back to where they started, and then either plays an explode animation or puts them
 * back. Coordinates are window coordinates minus the status bar height, so the overlay is expected
 * to sit directly below the status bar.
 */
public class CusRedPointCleanerView extends RelativeLayout {

    // 是否启用此功能
    public static final boolean ENABLE = true;
    // 动画图像的大小
    public static final int ANIMATION_PIC_SIZE_DP = 45;
    // 小圆和拖菲的颜色
    public static final int COLOR_DRAG_TRAIL = 0xFFEF7566;
    // 触摸范围扩展大小
    public static final float EXTEND_TOUCH_AREA_SIDE_LENGTH = 5;
    // 拖菲爆裂距离
    public static final float DISAPPEAR_DISTANCE = 50;

    public Context context;

    private long animationTime;
    private ImageView animationView;
    private AnimationDrawable animationDrawable;

    // 小红点回到原位回调
    private OnRedPointExplodeListener listener;
    // 在布局加载结束之前要添加的红点
    private ArrayList<RedPoint> cacheList = new ArrayList<>();
    // 已添加的红点
    private ArrayList<RedPoint> list = new ArrayList<>();
    // 当前点中的红点
    private RedPoint curTarget;
    // 是否拖动的距离已经过大，excceed过大则爆炸，不大回原位
    private boolean isBreak = false;
    // 布局加载完成
    private boolean isLayoutDone = false;

    // 要拦截touch事件的控件列表
    private ArrayList<ITouchEventInterceptable> interceptList = new ArrayList<>();

    private int statusBarHeight = 0;

    private boolean isDragging = false;

    /**
     * One draggable point. oriPosX and oriPosY are the resting place in this overlay's
     * coordinates, and oriParent is the container the view is returned to.
     */
    private class RedPoint {
        String tag;
        // 红点上一X
        float oriPosX;
        // 红点上一Y
        float oriPosY;
        // 红点父容器
        ViewParent oriParent;
        // 红点
        View targetView;
        // 是否是重复利用的点
        boolean isRent;
        // 拖菲颜色
        int trailColor = getColorInt();
        // 是否继续拦截事件的监听器
        OnTouchEventInterceptListener priorityCheckOnInterceptTouchEvent;
        // 重复利用的点所属的adapter
        BaseAdapter adapter;

        /**
         * 触摸点是否在当前位置, 四周各扩充固定的触摸范围
         */
        boolean isIn(float touchX, float touchY) {
            // The hit box is grown by a fixed 5 raw units on each side. This value is not
            // converted from dp, so the extra margin is smaller on denser screens.
            float left = targetView.getX() - EXTEND_TOUCH_AREA_SIDE_LENGTH;
            float top = targetView.getY() - EXTEND_TOUCH_AREA_SIDE_LENGTH;
            float right = targetView.getX() + targetView.getWidth()
                    + EXTEND_TOUCH_AREA_SIDE_LENGTH;
            float bottom = targetView.getY() + targetView.getHeight()
                    + EXTEND_TOUCH_AREA_SIDE_LENGTH;
            return touchX >= left && touchX <= right && touchY >= top && touchY <= bottom;
        }

        /**
         * 移动当前的点
         */
        void move(float moveX, float moveY) {
            targetView.setX(targetView.getX() + moveX);
            targetView.setY(targetView.getY() + moveY);
        }
    }

    /** 计算状态栏高度，防止挤压 */
    private void calcStatusBarHeight() {
        // 获取状态栏高度
        statusBarHeight = AndroidSysUtil.getStatusBarHeight(context);
    }

    /**
     * Builds the explode view only once. Its total duration is the sum of all frame durations,
     * which is later used to hide the view after a single playback.
     */
    private void initAnim() {
        if(animationView != null) {
            return;
        }
        animationView = new ImageView(context);
        animationView.setImageResource(R.anim.cus_red_point_explode);
        animationDrawable = (AnimationDrawable) animationView.getDrawable();
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            animationTime += animationDrawable.getDuration(i);
        }
        addView(animationView);
    }

    public CusRedPointCleanerView(Context context) {
        super(context);
        this.context = context;
        calcStatusBarHeight();
    }

    public CusRedPointCleanerView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        calcStatusBarHeight();
    }

    public CusRedPointCleanerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        calcStatusBarHeight();
    }

    /**
     *  监听爆炸与归位
     */
    public void setOnRedPointExplodeListener(OnRedPointExplodeListener listener) {
        this.listener = listener;
    }

    /** 是否正在拖动小圆点 */
    public boolean isDragging() {
        return isDragging;
    }

    /**
     * 安全的处理tag的行为，若有则删除
     * @param tag 红点的TAG
     */
    public synchronized boolean checkTagExistAndDestroy(String tag) {
        boolean result = false;
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            if(point.tag.equals(tag)) {
                destroyByTagInternal(point);
                result = true;
            }
        }
        return result;
    }

    /**
     * 只是判断有没有
     */
    public synchronized boolean hasTag(String tag) {
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            if(point.tag.equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  重要，当不利用所添加的某个已经添加的红点时，调用此方法
     */
    public void destroyByTag(String tag) {
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            if(point.tag.equals(tag)) {
                destroyByTagInternal(point);
            }
        }
    }

    /**
     * The view is reset to (0,0) before it goes back to its original parent, so the offset used
     * inside the overlay does not carry over. The cast assumes oriParent is a ViewGroup, and this
     * fails for points still waiting in cacheList, which have no parent recorded.
     */
    private synchronized void destroyByTagInternal(RedPoint point) {
        point.adapter = null;
        point.targetView.setX(0);
        point.targetView.setY(0);
        removeView(point.targetView);
        ((ViewGroup)point.oriParent).addView(point.targetView);
        point.oriParent = null;
        list.remove(point);
        // Tags are compared instead of references, because curTarget may be a different RedPoint
        // object that carries the same tag.
        if(curTarget != null && curTarget.tag.equals(point.tag)) {
            curTarget = null;
        }
    }

    /**
     * 利用某个已经在某个地方的红点，来添加进拖菲中
     * @param tag 红点的标记
     * @param redPointView 利用的目标红点
     * @param priorityCheckOnInterceptTouchEvent 是否要全权处理TouchEvent事件
     */
    public void rentRedPoint(final String tag, final CusRedPointView redPointView,
                             final OnTouchEventInterceptListener priorityCheckOnInterceptTouchEvent) {
        rentRedPoint(tag, redPointView, (ViewGroup) redPointView.getParent(), null,
                priorityCheckOnInterceptTouchEvent);
    }

    /**
     * 利用某个已经在某个地方的红点，来添加进拖菲中
     * @param tag 红点的标记
     * @param redPointView 利用的目标红点
     * @param adapter 所属的adapper
     */
    public void rentRedPoint(final String tag, final CusRedPointView redPointView, final BaseAdapter adapter) {
        rentRedPoint(tag, redPointView, null, adapter);
    }

    /**
     * 利用某个已经在某个地方的红点，来添加进拖菲中
     * 当然，通过这个ListView，会设置Touch事件
     * 此方法一般应用于ListView中，对某一项单个的View进行拖菲
     * @param tag 红点的标记
     * @param redPointView 利用的目标红点
     * @param listView 重复利用的目标红点的上级ListView
     */
    public void rentRedPoint(final String tag, final CusRedPointView redPointView,
                             final ViewGroup listView, final BaseAdapter adapter) {
        rentRedPoint(tag, redPointView, listView, adapter, null);
    }

    /**
     * 利用某个已经在某个地方的红点，来添加进拖菲中
     * 当然，通过这个ListView，会设置Touch事件
     * 此方法一般应用于ListView中，对某一项单个的View进行拖菲
     * @param priorityCheckOnInterceptTouchEvent 在touch事件时额外优先查询的事件
     */
    public void rentRedPoint(final String tag, final CusRedPointView redPointView,
                             final ViewGroup listView, final BaseAdapter adapter,
                             final OnTouchEventInterceptListener priorityCheckOnInterceptTouchEvent) {
        // The borrowed view only joins the overlay when a press starts on it, and every event is
        // then forwarded to this overlay. CANCEL is swallowed here, so a parent taking over the
        // gesture does not reset the drag.
        redPointView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!redPointView.canDrag()) {
                    return false;
                }
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN) {
                    // 在列表中时，按下后禁止上级容器拦截事件
                    if(listView != null) {
                        // Stops the list from taking the gesture as a scroll once a drag has begun
                        // on one of its rows.
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                    // The view's own x and y are passed as offsets from its window position, which
                    // keeps it drawn where it was before the move.
                    RedPoint point = rentRedPoint(tag, redPointView, adapter,
                            redPointView.getX(), redPointView.getY());
                    if(point != null) {
                        point.priorityCheckOnInterceptTouchEvent = priorityCheckOnInterceptTouchEvent;
                    }
                }
                if(action == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                return CusRedPointCleanerView.this.onTouchEvent(event);
            }

        });
    }

    /**
     * 用已有的一个试图，作为可以拖拉的红点
     * @param tag 标记
     * @param targetView 要用的View
     * @param adapter 该View所属的Adapter，为了刷新
     * @param offsetX 相对X位置的偏移量
     * @param offsetY 相对Y位置的偏移量
     */
    private synchronized RedPoint rentRedPoint(String tag, View targetView,
                                               BaseAdapter adapter, float offsetX, float offsetY) {
        RedPoint point = new RedPoint();
        point.adapter = adapter;
        point.isRent = true;
        point.targetView = targetView;
        point.tag = tag;
        point.oriParent = targetView.getParent();
        int[] position = new int[2];
        targetView.getLocationInWindow(position);
        point.oriPosX = position[0];
        // getLocationInWindow includes the status bar, and touch Y is measured the same way, so
        // both subtract it to stay in the same space.
        point.oriPosY = position[1] - statusBarHeight;
        ((ViewGroup)point.oriParent).removeView(targetView);
        targetView.setX(point.oriPosX);
        targetView.setY(point.oriPosY);
        addView(targetView);
        list.add(point);
        curTarget = point;
        backToOriginal(curTarget, offsetX, offsetY);
        return point;
    }

    /**
     * 加入一个View，作为可拖动的红点
     * @param tag 标记对象，每个View对应一个唯一的数据
     * @param targetView 要拖动的View
     */
    public synchronized RedPoint addRedPoint(String tag, View targetView) {
        RedPoint point = new RedPoint();
        point.targetView = targetView;
        point.tag = tag;
        // Before the first layout, window positions are not valid yet. The point is queued, and
        // onLayout adds it later.
        if(false == isLayoutDone) {
            cacheList.add(point);
            return point;
        }
        point.oriParent = targetView.getParent();
        int[] position = new int[2];
        targetView.getLocationInWindow(position);
        point.oriPosX = position[0];
        point.oriPosY = position[1] - statusBarHeight;
        ((ViewGroup)point.oriParent).removeView(targetView);
        targetView.setX(point.oriPosX);
        targetView.setY(point.oriPosY);
        addView(targetView);
        list.add(point);
        return point;
    }

    /**
     * 重载addRedPoint
     * @param tag 标记对象，每个View对应一个唯一的数据
     * @param targetView 要拖动的View
     * @param trailColor 该View对应的拖菲颜色
     */
    public synchronized void addRedPoint(String tag, View targetView, int trailColor) {
        RedPoint btnRedPoint = addRedPoint(tag, targetView);
        btnRedPoint.trailColor = trailColor;
    }

    /**
     * 重载addRedPoint
     * @param tag 标记对象，每个View对应一个唯一的数据
     * @param targetView 要拖动的View
     * @param priorityCheckOnInterceptTouchEvent 在touch事件时额外优先查询的事件
     */
    public synchronized void addRedPoint(String tag, View targetView,
                                         OnTouchEventInterceptListener priorityCheckOnInterceptTouchEvent) {
        RedPoint btnRedPoint = addRedPoint(tag, targetView);
        btnRedPoint.priorityCheckOnInterceptTouchEvent = priorityCheckOnInterceptTouchEvent;
    }

    /**
     * 重载addRedPoint
     * @param tag 标记对象，每个View对应一个唯一的数据
     * @param targetView 要拖动的View
     * @param trailColor 该View对应的拖菲颜色
     * @param priorityCheckOnInterceptTouchEvent 在touch事件时额外优先查询的事件
     */
    public synchronized void addRedPoint(String tag, View targetView, int trailColor,
                                         OnTouchEventInterceptListener priorityCheckOnInterceptTouchEvent) {
        RedPoint btnRedPoint = addRedPoint(tag, targetView);
        btnRedPoint.trailColor = trailColor;
        btnRedPoint.priorityCheckOnInterceptTouchEvent = priorityCheckOnInterceptTouchEvent;
    }

    /**
     * 发现当前点中的红点
     * 若已有借用的点，优先保持
     */
    private synchronized void findTarget(float touchX, float touchY) {
        // 只保留借用的点，其余的重新查找
        if(curTarget != null && !curTarget.isRent) {
            curTarget = null;
        }
        if(curTarget != null) {
            return;
        }
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            if(point.isIn(touchX, touchY)) {
                curTarget = point;
                return;
            }
        }
    }

    /**
     * 计算当前点偏移量
     */
    private double calcDistance() {
        float subX = Math.abs(curTarget.oriPosX - curTarget.targetView.getX());
        float subY = Math.abs(curTarget.oriPosY - curTarget.targetView.getY());
        return Math.sqrt(Math.pow(subX, 2) + Math.pow(subY, 2));
    }

    /**
     * 计算当前点在是否超过一段距离
     */
    private void checkDistance() {
        // The threshold is DISAPPEAR_DISTANCE in dp, converted to pixels. At density 3 that is 150
        // px from the resting place.
        if(calcDistance() >= PixelUtil.dp2px(context, DISAPPEAR_DISTANCE)) {
            isBreak = true;
        } else {
            isBreak = false;
        }
    }

    /**
     * 触摸完后判断需要销毁，还是回归原位
     */
    private void checkShouldDisappear() {
        checkDistance();
        if(isBreak) {
            disappear();
        } else {
            backToOriginal();
        }
    }

    /**
     * 销毁小红点
     */
    private void disappear() {
        if(null != listener) {
            listener.onExplode(curTarget.tag);
        }
        initAnim();
        curTarget.targetView.setVisibility(View.GONE);
        int animationSize = PixelUtil.dp2px(context, ANIMATION_PIC_SIZE_DP);
        animationView.setX(curTarget.targetView.getX() + (curTarget.targetView.getWidth() / 2) -
                (animationSize / 2));
        animationView.setY(curTarget.targetView.getY() + (curTarget.targetView.getHeight() / 2) -
                (animationSize / 2));
        animationView.setVisibility(View.VISIBLE);
        animationDrawable.start();
        animationView.postDelayed(new Runnable() {

            @Override
            public void run() {
                animationView.setVisibility(INVISIBLE);
            }

        }, animationTime);

        backToOriginal(false);
        curTarget = null;
    }

    private void backToOriginal() {
        backToOriginal(true);
    }

    private void backToOriginal(boolean needRefraseAdapter) {
        backToOriginal(curTarget, needRefraseAdapter);
    }

    /**
     * 让红点回到原位
     */
    private synchronized void backToOriginal(RedPoint point, boolean needRefraseAdapter) {
        point.targetView.setX(point.oriPosX);
        point.targetView.setY(point.oriPosY);
        if(point.isRent) {
            removeView(point.targetView);
            point.targetView.setX(0);
            point.targetView.setY(0);
            ((ViewGroup)point.oriParent).addView(point.targetView);
            list.remove(point);
            if(needRefraseAdapter && point.adapter != null) {
                point.adapter.notifyDataSetChanged();
            }
            // 回归原位的点完成作用
            if(null != listener) {
                listener.onBackToOriginal(point.tag);
            }
            curTarget = null;
        } else {
            if(null != listener) {
                listener.onBackToOriginal(point.tag);
            }
            if(curTarget == point) {
                curTarget = null;
            }
        }
        isBreak = false;
        invalidate();
    }

    private void backToOriginal(RedPoint point, float offsetX, float offsetY) {
        point.targetView.setX(point.oriPosX + offsetX);
        point.targetView.setY(point.oriPosY + offsetY);
    }

    /** 构建圆 */
    class Circle {
        public Circle(float x, float y, float r) {
            this.x = x;
            this.y = y;
            this.r = r;
        }

        float x;
        float y;
        float r;
    }

    /**
     * 画布内的小圆
     */
    private Circle circle;
    /**
     * The circle is centred on the resting place with a radius of half the view width, and it
     * shrinks as the drag grows longer.
     */
    private Paint paint;
    private void initCircle() {
        if(curTarget == null) {
            return;
        }
        // 以红点原位置的中心为圆心
        circle = new Circle(curTarget.oriPosX + curTarget.targetView.getWidth() / 2,
                curTarget.oriPosY + curTarget.targetView.getHeight() / 2,
                curTarget.targetView.getWidth() / 2);
        paint = new Paint();
        paint.setColor(getColorInt());
        paint.setAntiAlias(true);

    }

    /**
     * 画布内的拖尾
     */
    private Path path = new Path();

    /**
     * 检查是否需要透传touch事件
     */
    private boolean checkNeedPassThisEvent(MotionEvent event) {
        // A per-point callback can give up the gesture. When it returns true, the press is passed
        // on to the parent instead of starting a drag.
        if(curTarget != null && curTarget.priorityCheckOnInterceptTouchEvent != null) {
            return curTarget.priorityCheckOnInterceptTouchEvent.shouldInterceptThisTouchEvent(event);
        }
        return false;
    }

    /**
     * 检查是否可以拖动
     */
    private boolean checkCanDrag(View view) {
        if(view == null) {
            return false;
        } else if(view instanceof CusRedPointView) {
            return ((CusRedPointView) view).canDrag() && view.getVisibility() == View.VISIBLE;
        }
        return ((view.getVisibility() == View.VISIBLE));
    }

    /**
     * CusRedPoint 拖动监听事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates, shifted to match oriPosY. Move deltas are taken against lastX
        // and lastY from the previous event.
        float curX = event.getRawX();
        float curY = event.getRawY() - statusBarHeight;
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            isDragging = false;
            findTarget(curX, curY);
            if(curTarget == null || !checkCanDrag(curTarget.targetView)) {
                curTarget = null;
                return super.onTouchEvent(event);
            }
            if(checkNeedPassThisEvent(event)) {
                if(curTarget.isRent) {
                    destroyByTagInternal(curTarget);
                }
                curTarget = null;
                return super.onTouchEvent(event);
            }
            // 优先拦截事件
            requestDisallowInterceptTouchEvent(true);
            // 改变多个列表控件拦截变量
            changeInterceptionState(true);
            initCircle();
            isDragging = true;
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if(curTarget == null || !checkCanDrag(curTarget.targetView)) {
                isDragging = false;
                curTarget = null;
                return super.onTouchEvent(event);
            }
            curTarget.move(curX - lastX, curY - lastY);
            refrashXY();
        }
        if(event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 改变多个列表控件拦截变量
            changeInterceptionState(false);
            if(curTarget == null || !checkCanDrag(curTarget.targetView)) {
                return super.onTouchEvent(event);
            }
            // If the app's activity is not in front, for example when the drag ends behind a
            // dialog, the point is always returned and never exploded.
            if(!AndroidSysUtil.isCurAppActivityOnScreen(context)) {
                backToOriginal(curTarget, true);
            } else {
                checkShouldDisappear();
            }
            isDragging = false;
        }
        lastX = curX;
        lastY = curY;
        return true;
    }

    private void refrashXY() {
        // This is a radius, despite the name. With r = w/2 and distance d, the new radius is
        // r*r*3/(d + 3r). For example, r = 24 and d = 72 give 1728/144 = 12, half of the starting
        // size.
        int oriDiaMeter = curTarget.targetView.getWidth() / 2;
        checkDistance();
        double distance = calcDistance();
        // 拖得越远，原位的小圆越小
        circle.r = (float) (oriDiaMeter * oriDiaMeter * 3 / (distance + oriDiaMeter * 3));
        invalidate();
    }

    private float lastX;
    private float lastY;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The flag is set before the cached points are replayed, so each replayed addRedPoint
        // places its point right away and nothing is queued again.
        isLayoutDone = true;
        if(!cacheList.isEmpty()) {
            while(cacheList.size() > 0) {
                RedPoint point = cacheList.remove(0);
                addRedPoint(point.tag, point.targetView,
                        point.trailColor, point.priorityCheckOnInterceptTouchEvent);
            }
        }
        // 根据布局回归位置
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            if(!point.isRent) {
                backToOriginal(point, false);
            }
        }
    }

    /**
     * 画拖尾
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(null != curTarget && !isBreak && null != path && null != circle) {
            paint.setColor(curTarget.trailColor);
            // Assumes a square view, since both end coordinates use half the width to find the
            // centre of the moving view.
            float moveRadius = curTarget.targetView.getWidth() / 2;
            float trailRadius = moveRadius / 2.2f;
            float endX = curTarget.targetView.getX() + moveRadius;
            float endY = curTarget.targetView.getY() + moveRadius;
            path.reset();
            float offsetX = endX - circle.x;
            // Y is flipped so the sine follows the usual math convention. The path edges are
            // perpendicular to the drag line at both circles, joined by quadratic curves through
            // the midpoint. A zero distance gives NaN.
            float offsetY = -(endY - circle.y);
            double distance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            double sin = offsetY / distance;
            double cos = offsetX / distance;
            float disRadius = circle.r;
            canvas.drawCircle(circle.x, circle.y, disRadius, paint);
            path.moveTo((float) (circle.x - disRadius * sin),
                    (float) (circle.y - disRadius * cos));
            path.lineTo((float) (circle.x + disRadius * sin),
                    (float) (circle.y + disRadius * cos));
            path.quadTo((circle.x + endX) / 2,
                    (circle.y + endY) / 2,
                    (float) (endX + trailRadius * sin),
                    (float) (endY + trailRadius * cos));
            path.lineTo((float) (endX - trailRadius * sin),
                    (float) (endY - trailRadius * cos));
            path.quadTo((circle.x + endX) / 2,
                    (circle.y + endY) / 2,
                    (float) (circle.x - disRadius * sin),
                    (float) (circle.y - disRadius * cos));
            canvas.drawPath(path, paint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 调试用的方法，打印各个点的位置
     */
    private void printPointsPosition() {
        for(int i = 0; i < list.size(); i++) {
            RedPoint point = list.get(i);
            LoggerUtil.e("红点位置", point.tag + "  " + point.targetView.getX() + ", " + point.targetView.getY());
        }
    }

    // 拖菲爆炸与归位的监听器
    public interface OnRedPointExplodeListener {
        /**
         * 拖菲回归原位
         */
        void onBackToOriginal(String tag);
        /**
         * 点爆炸了
         */
        void onExplode(String tag);
    }

    /**
     * 拖动时多个view的touch事件是否拦截
     * @param shouldIntercept false 为可以拦截，true 为拦截不可滚动
     */
    private void changeInterceptionState(boolean shouldIntercept) {
        for(int i = 0; i < interceptList.size(); i++) {
            ITouchEventInterceptable interceptable = interceptList.get(i);
            interceptable.changeInterceptState(shouldIntercept);
        }
    }

    /**
     * 注册需要拦截touch事件的控件
     */
    public void registerInterceptionView(ITouchEventInterceptable interceptView) {
        interceptList.add(interceptView);
    }

    /**
     * 是否试用拦截touch事件
     */
    public interface ITouchEventInterceptable {
        /**
         * 改变拦截状态
         * @param shouldIntercept 后续true
         */
        void changeInterceptState(boolean shouldIntercept);
    }

    /**
     * touch事件优先查询的事件
     */
    public interface OnTouchEventInterceptListener {
        /**
         * 详情方法，是否优先拦截
         * @param event {@link View#onTouchEvent(MotionEvent)}
         *
         */
        boolean shouldInterceptThisTouchEvent(MotionEvent event);
    }

    // 小红点的颜色
    protected int getColorInt() {
        return COLOR_DRAG_TRAIL;
    }
}
