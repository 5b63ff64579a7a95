package basic.common.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 居中弹窗(奖励、宝箱等)：由PopupWindowBuilder设置内容布局、背景是否变暗、点外面是否关闭
 */
public class CustomPopWindow implements PopupWindow.OnDismissListener {

    private static final float DARK_ALPHA = 0.5f;

    private Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private boolean mBackgroundDark = false;
    private boolean mOutsideTouchableDismiss = true;
    private Window mDarkenedWindow;

    private CustomPopWindow(Context context) {
        this.mContext = context;
    }

    private CustomPopWindow build() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(mOutsideTouchableDismiss);
        if (!mOutsideTouchableDismiss) {
            // 不允许点外面关闭时，外部触摸和返回键都不关闭弹窗
            mPopupWindow.setFocusable(false);
        }
        mPopupWindow.setOnDismissListener(this);
        return this;
    }

    /**
     * 在指定位置显示
     *
     * @param parent  用于取得窗口的view；还未显示到窗口上时用所在Activity的窗口
     * @param gravity 对齐方式
     */
    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        View tokenView = parent;
        if ((tokenView == null || tokenView.getWindowToken() == null) && mContext instanceof Activity) {
            tokenView = ((Activity) mContext).getWindow().getDecorView();
        }
        if (mBackgroundDark && mContext instanceof Activity) {
            mDarkenedWindow = ((Activity) mContext).getWindow();
            setWindowAlpha(mDarkenedWindow, DARK_ALPHA);
        }
        mPopupWindow.showAtLocation(tokenView, gravity, x, y);
        return this;
    }

    /**
     * 关闭弹窗(背景恢复)
     */
    public void onDismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        restoreBackground();
    }

    private void restoreBackground() {
        if (mDarkenedWindow != null) {
            setWindowAlpha(mDarkenedWindow, 1f);
            mDarkenedWindow = null;
        }
    }

    private static void setWindowAlpha(Window window, float alpha) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        if (alpha < 1f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    public static class PopupWindowBuilder {
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        /**
         * 弹出时背景是否变暗
         */
        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mCustomPopWindow.mBackgroundDark = dark;
            return this;
        }

        /**
         * 点击弹窗外部是否关闭
         */
        public PopupWindowBuilder enableOutsideTouchableDissmiss(boolean dismiss) {
            mCustomPopWindow.mOutsideTouchableDismiss = dismiss;
            return this;
        }

        public CustomPopWindow create() {
            return mCustomPopWindow.build();
        }
    }
}
