/*
 * Supplies the default release threshold for a DragHander, the handler view's full measured
 * height, and leaves the other callbacks to subclasses.
 */
package basic.common.library.recyclerview;

import android.view.View;

/**
 * 底部(或头部)的基类：默认拉出整个控件的高度即可松手刷新
 */
public abstract class BaseFooter implements SpringView.DragHander {

    @Override
    public int getDragLimitHeight(View rootView) {
        return rootView.getMeasuredHeight();
    }
}
