/*
 * Draws the crop overlay: a translucent dark mask around a centered square, with a thin white
 * border on the square. The square spans the width minus the horizontal padding on each side, the
 * same formula ClipZoomImageView uses, so both views need the same padding to line up.
 */
package basic.common.widget.view.clipview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框：中间一个正方形(左右留 horizontalPadding)，框外盖半透明黑色，框是白线。
 */
public class ClipImageBorderView extends View {

    private int mHorizontalPadding;
    /**
     * One dp converted to pixels, used as the stroke width of the border.
     */
    private final int mBorderWidth;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int side = width - 2 * mHorizontalPadding;
        // For example, width 1080, padding 60 and height 1920 give a side of 960, leaving 480 px
        // above and below the square.
        int verticalPadding = (height - side) / 2;

        // 框外的遮罩
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#aa000000"));
        // The left and right strips run the full height, while the top and bottom strips fill only
        // the gap between them, so no area is darkened twice.
        canvas.drawRect(0, 0, mHorizontalPadding, height, mPaint);
        canvas.drawRect(width - mHorizontalPadding, 0, width, height, mPaint);
        canvas.drawRect(mHorizontalPadding, 0, width - mHorizontalPadding, verticalPadding, mPaint);
        canvas.drawRect(mHorizontalPadding, height - verticalPadding, width - mHorizontalPadding, height, mPaint);

        // 白框
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mHorizontalPadding, verticalPadding, width - mHorizontalPadding,
                height - verticalPadding, mPaint);
    }
}
