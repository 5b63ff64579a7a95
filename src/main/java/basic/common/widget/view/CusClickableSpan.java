/*
 * A clickable run of text that passes taps to a SetOnClick listener and passes long presses only
 * to listeners that also implement SetOnClickWithLongClickSupport. It draws in its own color or in
 * the paint's link color, never underlined. The stored text is used only by getText and does not
 * affect drawing.
 */
package basic.common.widget.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的一段(号码、"重新编辑"等)：自定义颜色、无下划线；配合FixedLinkMovementMethod可支持长按
 */
public class CusClickableSpan extends ClickableSpan {

    private final String text;
    /**
     * Zero means no custom color, so updateDrawState falls back to the paint's link color; a fully
     * transparent color cannot be chosen this way.
     */
    private int color = 0;
    private SetOnClick onClick;

    public CusClickableSpan(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void OnClcik(SetOnClick onClick) {
        this.onClick = onClick;
    }

    @Override
    public void onClick(View widget) {
        if (onClick != null) {
            onClick.onViewClick(widget);
        }
    }

    /**
     * 长按这一段文字
     *
     * @return 是否处理了长按
     */
    public boolean onLongClick() {
        // Returns false for a null listener or a plain SetOnClick, so the caller can treat the
        // long press as unhandled.
        if (onClick instanceof SetOnClickWithLongClickSupport) {
            ((SetOnClickWithLongClickSupport) onClick).onViewLongClick();
            return true;
        }
        return false;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (color != 0) {
            ds.setColor(color);
        } else {
            ds.setColor(ds.linkColor);
        }
        ds.setUnderlineText(false);
    }

    public interface SetOnClick {
        void onViewClick(View v);
    }

    public interface SetOnClickWithLongClickSupport extends SetOnClick {
        void onViewLongClick();
    }
}
