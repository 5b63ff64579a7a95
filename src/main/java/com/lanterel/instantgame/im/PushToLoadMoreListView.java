/*
 * A ListView with a pull-down refresh header. init measures the header and hides it above the
 * first row with a negative top padding equal to its height. onTouchEvent takes the drag distance
 * from the point where the list was at the top and divides it by RATIO. It then moves state
 * between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH and resizes the header through its padding.
 * A release past the threshold enters REFRESHING and calls the OnRefreshListener, and the caller
 * ends the refresh with onRefreshComplete. The view is its own scroll listener: it records the
 * first visible position that the touch logic needs and forwards events to outer listeners.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanterel.instantgame.R;

public class PushToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states; drags are ignored while state is REFRESHING or LOADING.
     */
    public final static int PULL_To_REFRESH = 1;
    public final static int RELEASE_To_REFRESH = 0;
    public final static int REFRESHING = 2;
    public final static int DONE = 3;
    public final static int LOADING = 4;

    // 实际的padding的距离与界面上偏移距离的比例
    public final static int RATIO = 2;

    private LayoutInflater inflater;

    private LinearLayout headView;
    
    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;
    Animation rotateAnimation;

    private ProgressBar progressBar;
    private ProgressBar fprogressBar;
    private TextView lastUpdatedTextView;
    private ImageView arrowImageView;
    private View headerEmptyView;

    /**
     * Set on crossing into RELEASE_To_REFRESH, so that stepping back to PULL_To_REFRESH plays the
     * reverse arrow turn once and clears it.
     */
    private boolean isBack;
    /**
     * True once startY is taken for the current gesture; it is set only while position 0 is first
     * visible and cleared on ACTION_UP.
     */
    private boolean isRecored;

    private Context context;

    /**
     * Natural header height from init; both the hiding padding and the release threshold derive
     * from it.
     */
    private int headContentHeight;
    private TextView tipsTextview;
    /**
     * First visible position from onScroll, where 0 is the header row itself.
     */
    private int firstItemIndex;

    private OnFooterClickListener onFooterClickListener;
    private TextView loadView;
    private OnScrollStateChangListener onScrollStateChangListener;
    /**
     * First visible plus visible count minus header and footer counts; e.g. first 5, visible 8,
     * one header and no footer give 12.
     */
    private int lastItem;
    private OnActionUpListener actionUpListener;

    /**
     * Gates all pull handling in onTouchEvent; every assignment in this class sets it to true.
     */
    private boolean isRefreshable = true;

    public PushToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public PushToLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public OnActionUpListener getActionUpListener() {
        return actionUpListener;
    }

    public void setActionUpListener(OnActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }

    private void init(Context context) {
        this.context = context;
        this.setCacheColorHint(context.getResources().getColor(R.color.transparent));
        
        
        inflater = LayoutInflater.from(context);
        headView = (LinearLayout)inflater.inflate(R.layout.cus_im_push_to_load_more_listview, null);

        arrowImageView = (ImageView)headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar)headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView)headView.findViewById(R.id.head_tipsTextView);
        head_custom_progressBar=(ImageView)headView.findViewById(R.id.head_custom_progressBar);
        // The image in head_custom_progressBar must be an AnimationDrawable, because it is cast
        // here.
        animation2=(AnimationDrawable)head_custom_progressBar.getDrawable();
        lastUpdatedTextView = (TextView)headView.findViewById(R.id.head_lastUpdatedTextView);
        lastUpdatedTextView.setVisibility(View.GONE);
        // Measuring before layout gives the height at once, so the padding below hides the header
        // fully, e.g. -120 for a 120 px header.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();

        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        // Non-selectable and placed at position 0, which the firstItemIndex checks rely on.
        addHeaderView(headView,null,false);
        // Other code should use setOuterOnScrollListener, because a plain setOnScrollListener call
        // replaces this one and firstItemIndex stops updating.
        setOnScrollListener(this);
        
        // The arrow turns 180 degrees about its centre in 250 ms and turns back in 200 ms;
        // setFillAfter holds the final angle.
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, (float) 0.5,
                RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, (float) 0.5,
                RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        state = DONE;
    }

    private AbsListView.OnScrollListener outerOnScrollListener;
    public void setOuterOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.outerOnScrollListener = onScrollListener;
    }

    public void initAllModule() {
        initEmptyHeader();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstItemIndex = firstVisibleItem;
        lastItem = firstVisibleItem + visibleItemCount - getHeaderViewsCount() - getFooterViewsCount();
        
        if (outerOnScrollListener != null) {
            outerOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public OnScrollStateChangListener getOnScrollStateChangListener() {
        return onScrollStateChangListener;
    }

    public void setOnScrollStateChangListener(OnScrollStateChangListener onScrollStateChangListener) {
        this.onScrollStateChangListener = onScrollStateChangListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollStateChangListener != null) {
            onScrollStateChangListener.onScrollStateChanged(view, scrollState, lastItem);
        }
      
        if (outerOnScrollListener != null) {
            outerOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Ignores both arguments and only enables pull handling.
     */
    public void calcIfCanPushToLoad(int firstVisibleTem, int visibleItemCount) {
        
        isRefreshable = true;
         
    }

    /***
     * 计算是否可以刷新、加载
     * 
     * @param distance
     */
    @Deprecated
    public void calcIfCanPushToLoad(int distance) {
        
        // A positive distance enables pull handling at once. Otherwise the method needs more than
        // three child views, and it enables handling when the second child's top plus its
        // translationY is above the first child's height. Exceptions are only printed.
        try {
            if (distance > 0) {
                isRefreshable = true;
                return;
            }
            View firstCell = getChildAt(0);
            if (firstCell == null) {
                return;
            }

            if (getChildCount() <= 3) {
                // 头部的结尾， 尾部内容的开头， 尾部的结尾，最少3个
                return;
            }
            
            View secondCell = getChildAt(1);
            int cellTop = (int)(secondCell.getTop() + secondCell.getTranslationY());
            
            if (cellTop < firstCell.getHeight()) {
                isRefreshable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (isRefreshable) { 
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the header row is first visible, so a drag begun
                    // mid-list is not counted as a pull.
                    if (firstItemIndex == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int)event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // One-shot: the listener is cleared after its first call and must be set
                    // again.
                    if (actionUpListener != null) {
                        actionUpListener.onActionUp();
                        actionUpListener = null;
                    }
                
                    // A short release snaps the header back. A release past the threshold starts
                    // the refresh. The first branch sets DONE, so the second check cannot also
                    // fire.
                    if (state != REFRESHING && state != LOADING) {
                        int temp = state;
                        if (state == PULL_To_REFRESH) {
                            state = DONE;
                            changeHeaderViewByState();
                        }
                        if (state == RELEASE_To_REFRESH) {
                            state = REFRESHING;
                            changeHeaderViewByState();
                            onRefresh();
                        }
                    }
                    isRecored = false;
                    isBack = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int)event.getY();
                    // A gesture begun mid-list starts tracking here once the header reaches first
                    // position.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    // The state checks run in sequence within one move. With a 120 px header and
                    // startY 300, tempY 400 gives 100 / 2 = 50, which is below 120, so state
                    // becomes PULL_To_REFRESH and padding is -120 + 50 = -70. tempY 560 gives 130,
                    // so state becomes RELEASE_To_REFRESH and padding is 10.
                    if (state != REFRESHING && isRecored && state != LOADING) {
                        if (state == RELEASE_To_REFRESH) {
                            // Pins the list to the top so the drag stretches the header instead of
                            // scrolling rows.
                            setSelection(0);
    
                            if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            } else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }
    
                        if (state == PULL_To_REFRESH) {
                            setSelection(0);
    
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                state = RELEASE_To_REFRESH;
                                isBack = true;
                                changeHeaderViewByState();
                            } else if (tempY - startY <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        }
    
                        if (state == DONE) {
                            if (tempY - startY > 0) {
                                state = PULL_To_REFRESH;
                                changeHeaderViewByState();
                            }
                        }
    
                        if (state == PULL_To_REFRESH) {
                            headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
    
                        }
    
                        if (state == RELEASE_To_REFRESH) {
                            headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        
        // The base handling always runs, so ordinary scrolling continues during a pull.
        return super.onTouchEvent(event);
    }

    public int getHeaderHeight() {
        return headContentHeight;
    }

    /**
     * Sets the arrow, spinner and tip text for the current state: release to refresh, pull to
     * refresh, loading, or refresh done.
     */
    public void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_To_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(animation);
                tipsTextview.setText("松开可刷新");
                break;
            case PULL_To_REFRESH:
                progressBar.setVisibility(View.GONE);
                tipsTextview.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                    tipsTextview.setText("下拉刷新");

                } else {
                    tipsTextview.setText("下拉刷新");
                }
                break;
            case REFRESHING:
                // Zero padding shows the whole header during the refresh, and setSelection(0)
                // scrolls it into view.
                headView.setPadding(0, 0, 0, 0);
                arrowImageView.setVisibility(View.GONE);
                arrowImageView.clearAnimation();
                head_custom_progressBar.setVisibility(View.VISIBLE);
                animation2.start();
                tipsTextview.setText("加载中...");
                setSelection(0);
                break;
            case DONE:
                headView.setPadding(0, -1 * headContentHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                head_custom_progressBar.setVisibility(View.GONE);
                head_custom_progressBar.clearAnimation();
                tipsTextview.setText("刷新完成");
                break;
        }
    }

    /**
     * Y where tracking began; all drag distances are measured from it.
     */
    private int startY;
    public int state;
    private OnRefreshListener refreshListener;
    private OnRefreshCompleteListener refreshCompleteListener;
    ImageView head_custom_progressBar;
    AnimationDrawable animation2;

    /**
     * Also enables pull handling.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        
        this.refreshListener = refreshListener;
        isRefreshable = true;
    }

    public void setOnRefreshCompleteListener(OnRefreshCompleteListener refreshCompleteListener) {
        this.refreshCompleteListener = refreshCompleteListener; 
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    public interface OnRefreshCompleteListener {
        public void onRefreshCompleter(boolean isHaveMoreData, int dateAmount);
    }

    public interface OnRefreshIngListener {
        public void onRefreshIng();
    }

    /**
     * With adapter rows present, it plays a slide-back animation if the spinner is showing and
     * hides emptyImage. Otherwise it shows emptyImage. It always ends in DONE and notifies the
     * listener.
     */
    public void onRefreshComplete() {
    	// With headers or footers, getAdapter() returns a wrapper whose count includes them, so
    	// subtracting leaves the data rows; e.g. one header and 5 rows give 6 - 1 - 0 = 5.
    	if(getAdapter()!=null&&getAdapter().getCount()-getHeaderViewsCount()-getFooterViewsCount()>0)
    	{
        if(head_custom_progressBar.getVisibility()==View.VISIBLE){
        // The list slides up from headContentHeight px to 1 px over 300 ms, so the header eases
        // away instead of vanishing.
        TranslateAnimation animation2=new TranslateAnimation(0, 0, headContentHeight,1);
        animation2.setDuration(300);
        animation2.setInterpolator(new DecelerateInterpolator(2.5f));
        animation2.setFillAfter(true);
        startAnimation(animation2);
        }
        if(emptyImage!=null)
        	emptyImage.setVisibility(View.GONE);
    	}else
    	{
    		Log.v("list", "empty View show");
    		if(emptyImage!=null)
            	emptyImage.setVisibility(View.VISIBLE);
    	}
        // The listener always gets true and 0 from this path.
        onRefreshComplete(true, 0);
    }
    public void showHeader(int visibility,boolean can){
    	if(emptyImage!=null)
            emptyImage.setVisibility(visibility);
    }

	

    /**
     * Returns the header to DONE and forwards both arguments unchanged to the refresh-complete
     * listener.
     */
    public void onRefreshComplete(boolean isHaveMoreData, int dateAmount) {
        state = DONE;
        changeHeaderViewByState();
        if (refreshCompleteListener != null) {
            refreshCompleteListener.onRefreshCompleter(isHaveMoreData, dateAmount);
        }
    }

    /**
     * Shows the refreshing header from code; unlike a release gesture, it does not call the
     * OnRefreshListener.
     */
    public void onRefreshing() {
        state = REFRESHING;
        changeHeaderViewByState();
    }

    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onFooterRefreshComplete() {
        if (fprogressBar != null) {
            fprogressBar.setVisibility(View.GONE);
        }
        if (loadView != null) {
            loadView.setText("更多");
        }
    }

    public void onFooterRefreshing() {
        if (fprogressBar != null) {
            fprogressBar.setVisibility(View.VISIBLE);
        }
        if (loadView != null) {
            loadView.setText("加载中...");
        }
    }

    /**
     * Width comes from the header's layout width with no parent size. Height is exact when the
     * layout height is positive and unconstrained otherwise, which gives the natural content
     * height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    /**
     * An overload chosen at compile time for BaseAdapter arguments; both it and the inherited
     * setAdapter end in ListView.setAdapter.
     */
    public void setAdapter(BaseAdapter adapter) {
        setAdater(adapter, "");
    }
    public void setAdater(BaseAdapter adapter,String tag) {
    	super.setAdapter(adapter);
    }
    
    private ImageView emptyImage;
	public OnFooterClickListener getOnFooterClickListener() {
		return onFooterClickListener;
	}

	public void setOnFooterClickListener(OnFooterClickListener onFooterClickListener) {
		this.onFooterClickListener = onFooterClickListener;
	}
    public void initEmptyHeader(){
    }
    public interface OnFooterClickListener {
		public void onFooterClick(View view);
	}
	public interface OnActionUpListener {
	    
	    public void onActionUp();
    }
	
    int page = 1;
	public interface OnScrollStateChangListener {
	    
	    public void onScrollStateChanged(AbsListView view, int scrollState, int lastItem);
    }

    
}
