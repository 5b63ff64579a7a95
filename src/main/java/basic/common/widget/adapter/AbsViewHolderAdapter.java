/*
 * Base ListView adapter for a single row layout. getView obtains a recycled or new BaseViewHodler
 * for getLayoutId, looks up the item and hands both to the subclass's convert. setData replaces
 * the list and refreshes the view, and a null list counts as empty.
 */
package basic.common.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器：子类给出布局id并在convert里填充数据
 */
public abstract class AbsViewHolderAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;

    public AbsViewHolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself, so later changes to that list need another
        // notifyDataSetChanged.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions and a null list return null instead of throwing.
        if (data == null || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView's holder only when it was made for the same layout id.
        BaseViewHodler holder = BaseViewHodler.get(convertView, parent, getLayoutId(), position);
        T item = getItem(position);
        // 默认不处理空数据项，需要的子类重写allowNullData返回true
        if (item != null || allowNullData()) {
            convert(holder, item);
        }
        return holder.getConvertView();
    }

    /**
     * 是否允许对空数据项调用convert
     */
    protected boolean allowNullData() {
        return false;
    }

    public abstract int getLayoutId();

    public abstract void convert(BaseViewHodler viewHodler, T item);
}
