/*
 * Holds one inflated list row and caches lookups of its child views by id. get either reuses the
 * holder stored in a recycled row's tag, updating its position, or inflates a fresh row. The
 * setters return the holder so calls can be chained. Views created in code are kept in a separate
 * map and read with getOuterView.
 */
package basic.common.widget.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的ViewHolder：缓存findViewById的结果，存放在convertView的tag里，布局不同时重新加载
 */
public class BaseViewHodler {

    /**
     * Caches findViewById results. Ids that are not found are not cached, so every lookup for them
     * searches again.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /** 代码里创建(不在布局里)的控件 */
    private final SparseArray<View> outerViews = new SparseArray<>();
    private final View convertView;
    private final int layoutId;
    private int position;

    private BaseViewHodler(ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        // Inflated against the parent without attaching it, so the root gets layout params suited
        // to the parent; the list attaches the row itself.
        this.convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The tag links the row back to this holder, so get can recycle it later.
        this.convertView.setTag(this);
    }

    /**
     * 取得(或复用)列表项的ViewHolder
     */
    public static BaseViewHodler get(View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseViewHodler) {
            BaseViewHodler holder = (BaseViewHodler) convertView.getTag();
            // A holder made for another layout is dropped and a new row is inflated, so a row is
            // never bound with the wrong views.
            if (holder.layoutId == layoutId) {
                holder.position = position;
                return holder;
            }
        }
        return new BaseViewHodler(parent, layoutId, position);
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // Unchecked cast: a wrong type fails at the caller's assignment, and an unknown id gives
        // null.
        return (T) view;
    }

    public <T extends View> T getView(int viewId, Class<T> clazz) {
        // Casts through the class object, so a mismatch fails here with ClassCastException; null
        // passes through.
        return clazz.cast(getView(viewId));
    }

    /**
     * 保存代码里创建的控件，之后用getOuterView取
     */
    public void putView(int viewId, View view) {
        // Stored apart from the inflated views, so getView never returns these.
        outerViews.put(viewId, view);
    }

    public View getOuterView(int viewId) {
        return outerViews.get(viewId);
    }

    public BaseViewHodler setText(int viewId, CharSequence text) {
        // Throws NullPointerException if the id is not in the row.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public BaseViewHodler setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden views use GONE, so they give up their space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHodler setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
