package basic.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterel.instantgame.R;

/**
 * 联系人列表的字母分组标题，列表顶部的标题悬停，下一组标题到达时被顶上去
 */
public class FloatingItemDecoration extends AbsItemDecoration {

    private final Paint bgPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textLeft;

    public FloatingItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint.setColor(context.getResources().getColor(R.color.page_bg));
        textPaint.setColor(context.getResources().getColor(R.color.widget_text_gray));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textLeft = 16 * density;
        mTitleHeight = (int) (34 * density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String title = keys.get(position);
            if (title != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, title, left, right, bottom - mTitleHeight, bottom);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0 || keys.isEmpty()) {
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        String title = findTitle(firstPosition);
        if (title == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        // 下一组的标题到达时，把悬停的标题向上顶
        if (keys.containsKey(firstPosition + 1) && first.getBottom() < top + mTitleHeight) {
            top = first.getBottom() - mTitleHeight;
        }
        drawTitle(c, title, left, right, top, top + mTitleHeight);
    }

    /**
     * 该位置所在分组的标题(向前找最近的key)
     */
    private String findTitle(int position) {
        for (int p = position; p >= 0; p--) {
            String title = keys.get(p);
            if (title != null) {
                return title;
            }
        }
        return null;
    }

    private void drawTitle(Canvas c, String title, int left, int right, int top, int bottom) {
        c.drawRect(left, top, right, bottom, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(title, left + textLeft, baseline, textPaint);
    }
}
