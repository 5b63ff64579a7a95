/*
 * Abstract BaseQuickAdapter subclass that only passes the row layout and the data list to its
 * parent constructor and adds no behaviour of its own.
 */
package basic.common.widget.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 行内可含侧滑布局的列表适配器基类
 */
public abstract class BaseQuickAdapterWithSwipeLayout<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseQuickAdapterWithSwipeLayout(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
