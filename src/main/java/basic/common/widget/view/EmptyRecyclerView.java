/*
 * Shows a separate empty view when a BaseQuickAdapter list has no data rows, either in place of
 * the list or below its header. setEmptyView walks up the ancestors to a ViewGroup with the given
 * id and adds the empty view there. setAdapter registers one observer whose callbacks all rerun
 * the same visibility check, then runs that check once right away. The observer does nothing until
 * an empty view is set, so calling setEmptyView after setAdapter leaves the display unchanged
 * until the adapter next reports a change.
 */
package basic.common.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import basic.common.util.PixelUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private ViewGroup emptyViewParent;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* 用于显示 Empty 的 View*/
    public boolean setEmptyView(int emptyViewParentId, View emptyView) {
        this.emptyView = emptyView;

        ViewGroup me = this;
        do {
            me = (ViewGroup) me.getParent();
            if (me == null) return false;
        } while (me.getId() != emptyViewParentId);
        me.addView(emptyView);

        return true;
    }

    /**
     * Once an empty view is set, the adapter must be a BaseQuickAdapter, since onChanged casts it.
     */
    private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (emptyView == null) return;
            //此处BaseQuickAdapter有参数的，此处我偷懒了
            BaseQuickAdapter adapter = (BaseQuickAdapter) getAdapter();

            // Counts only data rows. For example, 5 items with 1 header and 1 footer gives 3, so
            // the empty view hides; 2 items with 1 header and 1 footer gives 0, so it shows.
            int realCount = adapter.getItemCount() - adapter.getHeaderLayoutCount() - adapter.getFooterLayoutCount();
            /* 数据为空 */
            if (realCount <= 0) {
                //针对矩形空view 可能头部存在，以此方式跟随高度
                if (adapter.getHeaderLayoutCount() > 0) {
                    int headerHeight = adapter.getHeaderLayout().getHeight();
                    // A height of 0 means the header has not been laid out yet, so it is measured
                    // here with a large AT_MOST bound to get its natural height.
                    if (headerHeight == 0) {
                        adapter.getHeaderLayout().measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
                        headerHeight = adapter.getHeaderLayout().getMeasuredHeight();
                    }
                    emptyView.setVisibility(VISIBLE);
                    // Shifts the empty view down by the header height so it sits below the header;
                    // the list stays visible so the header still shows.
                    emptyView.setTranslationY(headerHeight);
                    emptyView.measure(View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.UNSPECIFIED));
                    // Height becomes the measured content plus 50 dp.
                    emptyView.getLayoutParams().height = emptyView.getMeasuredHeight() + PixelUtil.dp2px(getContext(),50);
                    emptyView.requestLayout();
                    setVisibility(VISIBLE);
                } else {
                    //正方空view，直接显示空view，隐藏当前view
                    emptyView.setVisibility(VISIBLE);
                    // Without a header, the list is hidden entirely and the empty view takes its
                    // place.
                    setVisibility(GONE);
                }
            } else {
                /* 添加过数据 */
                emptyView.setTranslationY(0);
                emptyView.setVisibility(GONE);
                setVisibility(VISIBLE);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Every range callback reruns the full recount, so any insert, remove, move or change
            // updates visibility.
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            try {
                oldAdapter.unregisterAdapterDataObserver(observer);
            } catch (IllegalStateException ignored) {
                // observer was not registered on the previous adapter
            }
        }
        super.setAdapter(adapter);
        // adapter must not be null here. The immediate onChanged sets the right state for the new
        // adapter's current rows.
        adapter.registerAdapterDataObserver(observer);
        observer.onChanged();
    }
}
