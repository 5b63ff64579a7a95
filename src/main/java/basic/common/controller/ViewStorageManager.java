/*
 * Registry of views keyed by int labels; calling addView again with the same label replaces the
 * earlier view. The getters cast the stored view and return null for an unknown label.
 */
package basic.common.controller;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 页面控件的登记表：按标签(int)保存控件，之后按标签取出
 */
public class ViewStorageManager {

    private final SparseArray<View> views = new SparseArray<>();

    public void addView(View view, int label) {
        views.put(label, view);
    }

    public <T extends View> T getView(int label) {
        // Unchecked cast: a wrong T fails only where the caller uses the result as T.
        return (T) views.get(label);
    }

    public <T extends View> T getView(int label, Class<T> clazz) {
        return clazz.cast(views.get(label));
    }

    public TextView getTextView(int label) {
        return (TextView) views.get(label);
    }

    public ImageView getImageView(int label) {
        return (ImageView) views.get(label);
    }

    public ViewGroup getViewGroup(int label) {
        return (ViewGroup) views.get(label);
    }
}
