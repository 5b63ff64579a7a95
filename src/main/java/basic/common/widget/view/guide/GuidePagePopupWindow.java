/*
 * A PopupWindow for a page's guide overlay; destroy() closes it only while it is still showing, so
 * it can be called on teardown in any state.
 */
package basic.common.widget.view.guide;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 页面上的新手引导浮层
 */
public class GuidePagePopupWindow extends PopupWindow {

    public GuidePagePopupWindow(Context context) {
        super(context);
    }

    /**
     * 页面销毁时关闭引导
     */
    public void destroy() {
        if (isShowing()) {
            dismiss();
        }
    }
}
