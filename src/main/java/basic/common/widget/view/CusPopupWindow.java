/*
 * Shows a horizontal row of text buttons in a PopupWindow near a touch point and keeps at most one
 * such popup open through a static reference. get returns a WindowComposer that collects a
 * position, a passthrough object, a listener and items. showWindow first closes any open popup,
 * builds one TextView per item, measures the row to place it centred above or below the point, and
 * records the new window. A click closes the popup, clears the static reference if it still points
 * to it, and reports position, item and object to the listener.
 */
package basic.common.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按弹出的横向菜单(如聊天消息的复制/转发/删除)，同一时间只显示一个。
 * 用法：CusPopupWindow.get(view).location(x, y).sendTargetObject(obj).listener(l)，再items(...)，最后showWindow()
 */
public class CusPopupWindow {

    /**
     * Static, so it is shared by all composers; it holds the shown window, and so its views and
     * context, until cleared.
     */
    private static PopupWindow currentWindow;

    public static WindowComposer get(View anchor) {
        return new WindowComposer(anchor);
    }

    /**
     * 关闭当前显示的菜单
     *
     * @return 有菜单被关闭时为true
     */
    public static boolean dismissWindow() {
        // Outside touches or back can dismiss the window without clearing this field; that case
        // returns false but still clears the reference.
        if (currentWindow != null && currentWindow.isShowing()) {
            currentWindow.dismiss();
            currentWindow = null;
            return true;
        }
        currentWindow = null;
        return false;
    }

    public static class WindowComposer {
        private View anchor;
        private float rawX;
        private float rawY;
        private Object targetObject;
        private OnPopupWindowItemClickListener listener;
        /**
         * Each composer is a one-shot builder. Items keep their call order, which is both the
         * display order and the position passed to the listener.
         */
        private List<WindowItem> items = new ArrayList<>();

        WindowComposer(View anchor) {
            this.anchor = anchor;
        }

        /**
         * 菜单出现的位置(屏幕坐标)
         */
        public WindowComposer location(float rawX, float rawY) {
            this.rawX = rawX;
            this.rawY = rawY;
            return this;
        }

        /**
         * 点击菜单时原样回传的对象
         */
        public WindowComposer sendTargetObject(Object object) {
            this.targetObject = object;
            return this;
        }

        public WindowComposer listener(OnPopupWindowItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Adds a single item per call; chain the call once for each item.
         */
        public WindowComposer items(WindowItem item) {
            items.add(item);
            return this;
        }

        public void showWindow() {
            dismissWindow();
            // Nothing is shown without items or while the anchor is not attached, because
            // showAtLocation needs a window token; any earlier popup has still been closed.
            if (items.isEmpty() || anchor == null || anchor.getWindowToken() == null) {
                return;
            }
            Context context = anchor.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setBackgroundResource(R.drawable.widget_popup_bg);

            // The focusable flag lets the popup receive touches and the back key.
            final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                final WindowItem item = items.get(i);
                TextView tv = new TextView(context);
                tv.setText(item.getText());
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setGravity(Gravity.CENTER);
                // At density 2.0 this gives 24px horizontal and 20px vertical padding.
                int padH = (int) (12 * density);
                int padV = (int) (10 * density);
                tv.setPadding(padH, padV, padH, padV);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        // The static reference is cleared only if no newer popup has replaced this
                        // one.
                        if (currentWindow == window) {
                            currentWindow = null;
                        }
                        if (listener != null) {
                            listener.onWindowItemClick(position, item, targetObject);
                        }
                    }
                });
                content.addView(tv);
            }
            // A background drawable is set so that outside touches and back can dismiss the popup;
            // the row's own background is the visible one.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(true);

            // Measuring with no bounds before showing gives the row's natural size, which is
            // needed to centre and clamp it.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = content.getMeasuredWidth();
            int height = content.getMeasuredHeight();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int x = (int) rawX - width / 2;
            // Clamps to the screen: with rawX 100, width 300 and screen width 1080, x = 100 - 150
            // = -50 becomes 0; with rawX 1000 it becomes min(850, 780) = 780.
            x = Math.max(0, Math.min(x, screenWidth - width));
            // 默认显示在按下位置的上方，空间不够时显示在下方
            int y = (int) rawY - height - (int) (8 * density);
            // Example at density 3: height 120 and rawY 100 give y = 100 - 120 - 24 = -44, so the
            // popup goes below the point at y = 124; the bottom edge is not clamped.
            if (y < 0) {
                y = (int) rawY + (int) (8 * density);
            }
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
            // Recorded only after showing, so dismissWindow and the next showWindow can close this
            // popup.
            currentWindow = window;
        }
    }

    public static class WindowItem {
        /**
         * Returned to listeners to tell items apart; the layout uses only the text.
         */
        private int id;
        private String text;

        public WindowItem(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    public interface OnPopupWindowItemClickListener {
        /**
         * @param position 菜单项位置
         * @param item     菜单项
         * @param object   sendTargetObject传入的对象
         */
        void onWindowItemClick(int position, WindowItem item, Object object);
    }
}
