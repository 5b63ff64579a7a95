/*
 * Concrete pull-to-refresh list: the wrapped ListView carries one LoadingLayout as a
 * non-selectable header and another as a footer, both at height 0 until pulled. The base class
 * drives their heights through setLoadingLayoutHeight and asks isReadyForPullStart and
 * isReadyForPullEnd whether the list sits at an edge. Adapter, scroll listener and empty view
 * calls pass straight to the ListView.
 */
package basic.common.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新的ListView：头部和底部的加载布局是ListView的header/footer(所以列表的第0项是头部)
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The base constructor calls this before this class's fields are initialised; headerLayout
        // and footerLayout have no initialisers, so the values assigned here are kept.
        ListView listView = attrs == null ? new ListView(context) : new ListView(context, attrs);
        listView.setId(android.R.id.list);
        headerLayout = new LoadingLayout(context, true);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added before any adapter is set and marked not selectable, so the header occupies list
        // position 0.
        listView.addHeaderView(headerLayout, null, false);
        footerLayout = new LoadingLayout(context, false);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        listView.addFooterView(footerLayout, null, false);
        return listView;
    }

    @Override
    protected LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    @Override
    protected LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    @Override
    protected void setLoadingLayoutHeight(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Skips a layout request when the height has not changed, which happens whenever
        // consecutive moves round to the same value.
        if (lp.height == height) {
            return;
        }
        lp.height = height;
        layout.setLayoutParams(lp);
        // getCount includes header and footer, so position count - 1 is the footer itself.
        if (layout == footerLayout && height > 0) {
            // 上拉时保持列表在最底部
            mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = mRefreshableView;
        if (list.getChildCount() == 0) {
            // With no laid-out children the list is treated as being at its top.
            return true;
        }
        if (list.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = list.getChildAt(0);
        // Position 0 is the header, so this asks whether it begins at or below the top padding.
        return first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = mRefreshableView;
        int count = list.getCount();
        if (list.getChildCount() == 0) {
            // With no laid-out children the list is also treated as being at its bottom.
            return true;
        }
        if (list.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        // Ready only when the last position, the footer, is visible and ends within the bottom
        // padding.
        return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    public void setEmptyView(View emptyView) {
        mRefreshableView.setEmptyView(emptyView);
    }
}
