package basic.common.widget.view;

import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 只在点到可点击文字时才消费触摸事件(其余触摸交给TextView和列表项本身)，
 * 并支持CusClickableSpan的长按
 */
public class FixedLinkMovementMethod extends LinkMovementMethod {

    private static FixedLinkMovementMethod sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ClickableSpan pressedSpan;
    private boolean longPressed;
    private Runnable longPressRunnable;

    public static FixedLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new FixedLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelLongPress();
            pressedSpan = findSpan(widget, buffer, event);
            longPressed = false;
            if (pressedSpan == null) {
                Selection.removeSelection(buffer);
                return false;
            }
            Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            if (pressedSpan instanceof CusClickableSpan) {
                final CusClickableSpan span = (CusClickableSpan) pressedSpan;
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        longPressed = span.onLongClick();
                    }
                };
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
            }
            return true;
        }
        if (pressedSpan == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            cancelLongPress();
            ClickableSpan span = findSpan(widget, buffer, event);
            if (!longPressed && span == pressedSpan) {
                span.onClick(widget);
            }
            pressedSpan = null;
            Selection.removeSelection(buffer);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            if (findSpan(widget, buffer, event) != pressedSpan) {
                cancelLongPress();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_CANCEL) {
            cancelLongPress();
            pressedSpan = null;
            Selection.removeSelection(buffer);
            return true;
        }
        return true;
    }

    private void cancelLongPress() {
        if (longPressRunnable != null) {
            handler.removeCallbacks(longPressRunnable);
            longPressRunnable = null;
        }
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
