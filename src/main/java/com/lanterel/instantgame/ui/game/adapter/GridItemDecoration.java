/*
 * Spaces grid cells so every gap between neighbouring columns equals the given space, and every
 * row after the first gets a top gap of the same size.
 */
package com.lanterel.instantgame.ui.game.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 描述：自定义item间距
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount;
    private int mSpace;

    /**
     * @param spanCount 列数
     * @param space     item间距
     */
    public GridItemDecoration(int spanCount, int space) {
        mSpanCount = spanCount;
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Insets are derived from the column. With spanCount 3 and space 30, the left/right insets
        // are 0/20, 10/10 and 20/0, so each gap (20+10 or 10+20) is 30.
        outRect.left = mSpace * column / mSpanCount;
        outRect.right = mSpace - (column + 1) * mSpace / mSpanCount;// 项右间隔
        if (position >= mSpanCount) {
            outRect.top = mSpace;// 项上间隔
        }
    }
}
