/*
 * Draws one letter of the index tip as white text centered in a filled circle at the view's right
 * end, and redraws whenever setText is called.
 */
package basic.common.widget.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lanterel.instantgame.R;

/**
 * 快速索引提示框里的一项：圆形底色上显示当前字母
 */
public class QuickSideBarTipsItemView extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public QuickSideBarTipsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(context.getResources().getColor(R.color.public_blue_6a70f8));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 28 scaled pixels, so the text follows the user's font-size setting.
        textPaint.setTextSize(28 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 64 dp and sets the circle's diameter; width follows the parent's
        // measure spec.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(size, widthMeasureSpec), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Null or empty text leaves the view blank.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        float radius = getHeight() / 2f;
        float cx = getWidth() - radius;
        canvas.drawCircle(cx, radius, radius, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centers the text vertically from the font metrics: with ascent -30 and descent 8 the
        // baseline sits at radius + 11, which puts the glyphs' middle on the circle's center.
        canvas.drawText(text, cx, radius - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
