/*
 * Base item decoration that reserves a strip of mTitleHeight pixels above every adapter position
 * that has an entry in keys. Only the presence of a key matters for spacing; the title strings are
 * simply kept in the map.
 */
package basic.common.widget.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 分组标题的ItemDecoration基类：keys为 位置->标题，有标题的位置上方留出mTitleHeight
 */
public abstract class AbsItemDecoration extends RecyclerView.ItemDecoration {

    protected int mTitleHeight;
    protected Map<Integer, String> keys = new HashMap<>();

    public void setmTitleHeight(int titleHeight) {
        this.mTitleHeight = titleHeight;
    }

    public void setKeys(Map<Integer, String> keys) {
        // A null map is replaced by an empty one, so getItemOffsets never dereferences null.
        this.keys = keys == null ? new HashMap<Integer, String>() : keys;
    }

    public Map<Integer, String> getKeys() {
        return keys;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Keys must be adapter positions, so the map has to be rebuilt whenever items are inserted
        // or removed.
        int position = parent.getChildAdapterPosition(view);
        if (keys.containsKey(position)) {
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            // Rows without a title are reset explicitly to a zero offset.
            outRect.set(0, 0, 0, 0);
        }
    }
}
