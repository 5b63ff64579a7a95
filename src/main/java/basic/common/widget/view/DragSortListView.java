/*
 * Lets the user long-press a list row and drag a floating snapshot of it to a new place. A long
 * click captures the row as a bitmap and shows it in its own translucent window, and later touch
 * events then move that window. While the snapshot exists, each draw pass works out the target
 * row, scrolls near the top or bottom edge, draws a red marker line and requests another frame. On
 * release the window is removed and the listener gets source and target indices relative to the
 * wrapped adapter; the reordering itself is left to the listener.
 */
package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import basic.common.util.ScreenUtil;

public class DragSortListView extends ListView {

    private BaseAdapter adapter;
    private ImageView dragImageView;
    private WindowManager.LayoutParams params;
    private WindowManager windowManager;
    /**
     * Header and footer counts are refreshed only when the adapter is a HeaderViewListAdapter;
     * otherwise they keep their last values, which start at 0.
     */
    int headerCount=0;
    int footCount = 0;
    int srcposition;
    int desposition;
    int rawY=0;                     //手指在屏幕上，第二层坐标系中的Y坐标
    int y = 0;                      //手指在可视listview中的Y坐标
    int itemHeight =0;              //item的高度
    private boolean dragTriggerFlag;        //拖动标志
    /**
     * Auto-scroll thresholds at one sixth and five sixths of the list height; for a height of 1200
     * they are 200 and 1000.
     */
    private int downBouds;
    private int upBounds;
    private int offsetY;             //拖拽图像相对手指的纵向偏移（item高度的一半）
    private Paint linePaint = new Paint();
    private Context context;

    public DragSortListView(Context context) {
        super(context);
        this.context = context;
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The long-click listener is set again on every setAdapter call, so drag starts stay wired
        // to the current adapter.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                requestDisallowInterceptTouchEvent(true);
                startDrag(view);
                return true;
            }
        });
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(5);
    }


    private OnDragStateListener listener;
    public void setOnDragStateListener(OnDragStateListener l){
        this.listener = l;
    }

    /**
     * Exceptions from removing the floating view are ignored, so calling this with no active drag
     * does not throw.
     */
    public void cancelDrag(){
        dragTriggerFlag = false;
        try {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
        catch(Exception e){

        }
    }
    
    private void startDrag(View view){
        // Dragging needs at least two items to reorder.
        if(adapter.getCount() <=  1)
            return ;
        dragTriggerFlag = true;
        // Turning the drawing cache off and on again makes getDrawingCache build a fresh bitmap of
        // the row's current look.
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        // The snapshot's top is placed half an item height above the finger, so it is centred on
        // the touch point.
        onDrawDown(rawY-offsetY, view.getDrawingCache());
        postInvalidate();
        if(listener != null){
            this.listener.onDragStart();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(getAdapter() instanceof HeaderViewListAdapter){
                    HeaderViewListAdapter header = (HeaderViewListAdapter) getAdapter();
                    adapter = (BaseAdapter) header.getWrappedAdapter();
                    footCount = header.getFootersCount();
                    headerCount = header.getHeadersCount();
                }
                else {
                    adapter = (BaseAdapter) getAdapter();
                }
                y = (int) event.getY();
                int x = (int) event.getX();
                // The raw Y is moved into window coordinates by subtracting the status bar height,
                // which needs the constructing Context to be an Activity.
                rawY = (int) event.getRawY() - ScreenUtil.getStatusBarHeight((Activity) context);
                srcposition = desposition = pointToPosition(0,y);
                // A touch on a header, a footer or empty space skips the drag setup, and the event
                // is passed on unchanged.
                if(srcposition < headerCount || srcposition >= headerCount+adapter.getCount())
                    return super.dispatchTouchEvent(event);
                ViewGroup itemView = (ViewGroup) getChildAt(srcposition - getFirstVisiblePosition());
                if(itemView == null)
                    return super.dispatchTouchEvent(event);
                itemHeight = itemView.getHeight();
                offsetY = itemHeight / 2;
                downBouds = getHeight() / 6 * 5;
                upBounds = getHeight() / 6;
            }
            // The first event after a drag has started is consumed here and the flag is cleared,
            // so later events go to super and reach onTouchEvent.
            if (dragImageView != null && dragTriggerFlag) {
                dragTriggerFlag = false;
                return true;
            }
        }
        catch (Exception e){

        }
        return super.dispatchTouchEvent(event);
    }

    



    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (dragImageView != null) {
                onDrag(canvas, rawY - offsetY, y);
                // Requesting another frame keeps this loop running until onDragUp clears the
                // floating view.
                postInvalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a drag is active, every action is consumed here; moves only record the
        // coordinates, and the next draw pass uses them.
        if (dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    y = (int) ev.getY();
                    rawY = (int) ev.getRawY() - ScreenUtil.getStatusBarHeight((Activity) context);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    y = (int)ev.getY();
                    onDragUp(y);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }



    //拖动结束
    private void onDragUp(int y) {
        // The probe point sits half an item below the finger; with y 300 and item height 120 it
        // lands at 360.
        int lastY = y + itemHeight/2 ;
        windowManager.removeView(dragImageView);
        dragImageView = null;
        int tempPosition = pointToPosition(0, lastY);
        if(tempPosition > -1) {
            desposition = tempPosition;
        }
        // Releasing below the last non-footer row sets the target just past the last visible item.
        if(lastY >= getChildAt(this.getChildCount()-1 - footCount).getBottom()){
            desposition = getChildCount() + getFirstVisiblePosition() - footCount;
        }
        else if(lastY < getChildAt(0 + headerCount).getTop()){
            desposition = 0 + headerCount;
        }
        if(desposition <= adapter.getCount()-1 || desposition >= 0) {
            // Indices are shifted by the header count; with one header, srcposition 3 and
            // desposition 5 become source 2 and dest 4.
            int source = srcposition - headerCount;
            int dest = desposition - headerCount;
            if(listener != null){
                listener.onDragEnd(adapter, source, dest);
            }
        }
    }


    private void onDrag(Canvas canvas,int otherY, int y) {
        int lastY = y + itemHeight/2 ;
        params.y = otherY;  //设置拖拽item的位置
        int lineDrawMode = 1;// 1 :top 0 :bottom
        if (dragImageView != null)
            windowManager.updateViewLayout(dragImageView, params);  //平移被拖拽的item
        int tempPosition = pointToPosition(0, lastY);
        if(tempPosition != -1) {
            desposition = tempPosition;
        }
        else{
            // When the probe point falls past the end of the rows, the target becomes the last
            // visible non-footer row and the marker moves to its bottom edge.
            if(lastY > 0){
                desposition = getChildCount() - 1 + getFirstVisiblePosition() - footCount;
                lineDrawMode = 0;
            }
        }
        int speed = 0;
        // A positive speed scrolls the content down when the probe point is in the top sixth, and
        // a negative one scrolls it up in the bottom sixth. Each frame moves the target row 10
        // pixels through setSelectionFromTop.
        if(lastY < upBounds){
            speed = 10;
        }else if(lastY > downBouds){
            speed = -10;
        }
        if(desposition <=0){
            desposition = 0;
        }
        if(speed != 0){
            View startView = getChildAt(desposition - getFirstVisiblePosition());
            int from = startView.getTop() + speed;
            setSelectionFromTop(desposition, from);
        }
        ViewGroup tempView = (ViewGroup)getChildAt(desposition - getFirstVisiblePosition());
        float lineY;
        if(lineDrawMode == 1){
            lineY = tempView.getTop();
        }
        else{
            lineY = tempView.getBottom();
        }
        canvas.drawLine(0,lineY,this.getWidth(),lineY,linePaint);
    }
    
    private void onDrawDown(int top,Bitmap bm) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.y=top;
        params.x=0;
        params.gravity = Gravity.TOP;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        // Because the window cannot take focus or touches, all gestures keep reaching the list
        // underneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE             //不获取焦点，也不接受触摸事件
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 0.8f;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bm);
        windowManager.addView(dragImageView, params);
    }

    public interface OnDragStateListener{
        void onDragStart();
        void onDragEnd(BaseAdapter adapter, int startPosition, int endPosition);
    }

}
