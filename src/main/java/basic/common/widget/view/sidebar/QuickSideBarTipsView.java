/*
 * Container holding one QuickSideBarTipsItemView stretched to its full width. Each setText call
 * passes the letter to that item and then moves the item down with a top margin taken from the
 * touch y, so the tip follows the finger.
 */
package basic.common.widget.view.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 快速索引的提示框，快速索引触摸时显示
 */

public class QuickSideBarTipsView extends RelativeLayout {

    private QuickSideBarTipsItemView mTipsView;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The same XML attributes are handed to the child, so its styling comes from the
        // attributes set on this container.
        mTipsView = new QuickSideBarTipsItemView(context, attrs);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mTipsView, lp);
    }

    public void setText(String letter, int position, float y) {
        mTipsView.setText(letter);
        RelativeLayout.LayoutParams lp = (LayoutParams) mTipsView.getLayoutParams();
        // The margin is y minus the container width divided by 2.8, truncated to int. With width
        // 140 and y 300 the margin is 300 - 50 = 250.
        lp.topMargin = (int) (y - getWidth() / 2.8);
        mTipsView.setLayoutParams(lp);
    }

}
