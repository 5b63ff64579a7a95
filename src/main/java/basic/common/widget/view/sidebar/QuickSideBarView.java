/*
 * Vertical index bar that draws a sorted column of single characters, one per slot of fixed
 * height, with the column centred in the view height. The selected slot gets a filled circle and
 * white text, and '*' is drawn as a star drawable. Touches map y to a slot index stored in mChoose
 * and are reported to the listener inherited from SideBar. mLetters, mItemHeight and mItemStartY
 * are shared by drawing and touch handling, so both use the same slot geometry.
 */
package basic.common.widget.view.sidebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import basic.common.util.StrUtil;

import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class QuickSideBarView extends SideBar {

    /**
     * Filled in by onMeasure; it stays 0 until the first measure pass.
     */
    private int mHeight;
    private int mWidth;
    private float mTextSize;
    private float mTextSizeChoose;
    private int mTextColor;
    private int mTextColorChoose;

    private Drawable drawableClear;
    private Drawable drawableStar;
    private Drawable drawableStarWhite;
    private List<Character> mLetters;
    /**
     * -1 means nothing is selected; otherwise it is an index into mLetters.
     */
    private int mChoose = -1;

    private Paint mPaint = new Paint();

    private float mItemHeight;// 每个字母的实际高度
    private float mItemStartY;// 第一个字母的Y坐标，最后一个字母Y坐标=这项i的Y坐标+mItemHeight*（mLetters-1）


    public static final String SPECIAL_SYMBOL_STAR = "特别关心的朋友";
    
    @Override
    public void setListView(ListView list, HashMap<Character, Integer> positionForSectionMap) {
        // The map keys become the letters. A HashMap key set has no useful order, so sorting in
        // setLetters is what fixes the order. A null map gives an empty bar.
        List<Character> letters;
        // 非空判断
        if (positionForSectionMap != null) {
            // Copying the keys into a new ArrayList lets the star insert and remove change the
            // list without touching the map's key set.
            letters = new ArrayList<>(positionForSectionMap.keySet());
        } else {
            letters = new ArrayList<>();
        }
        setLetters(letters);
    }

    public QuickSideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        drawableClear = context.getResources().getDrawable(R.drawable.side_bar_search_icon);
        // Bounds at intrinsic size place each drawable's top-left at the canvas origin, so onDraw
        // positions it with translate alone.
        drawableClear.setBounds(0, 0, drawableClear.getIntrinsicWidth(), drawableClear.getIntrinsicHeight());
        drawableStar = context.getResources().getDrawable(R.drawable.special_friend_star_symbol_in_side_bar);
        drawableStar.setBounds(0, 0, drawableStar.getIntrinsicWidth(),
                drawableStar.getIntrinsicHeight());
        drawableStarWhite = context.getResources().getDrawable(
                R.drawable.special_friend_star_symbol_white);
        drawableStarWhite.setBounds(0, 0, drawableStarWhite.getIntrinsicWidth(),
                drawableStarWhite.getIntrinsicHeight());
        mLetters = new ArrayList<>();

        mTextColor = context.getResources().getColor(R.color.public_txt_color_555555);
        mTextColorChoose = context.getResources().getColor(R.color.white);
        mTextSize = context.getResources().getDimensionPixelSize(R.dimen.textSize_quicksidebar);
        mTextSizeChoose = context.getResources().getDimensionPixelSize(
                R.dimen.textSize_quicksidebar_choose);
        mItemHeight = context.getResources().getDimension(R.dimen.height_quicksidebaritem);

        if (attrs != null) {
            // TypedArray indexes are positional within the styleable, and the resource values read
            // above are the fallbacks.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.QuickSideBarView);
            mTextColor = ta.getColor(2, mTextColor);

            mTextColorChoose = ta
                    .getColor(3, mTextColorChoose);
            mTextSize = ta.getDimension(4, mTextSize);

            mTextSizeChoose = ta.getDimension(5,
                    mTextSizeChoose);
            mItemHeight = ta.getDimension(1,
                    mItemHeight);
            // Recycling returns the TypedArray to the framework pool; it must not be read after
            // this.
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mLetters.size(); i++) {
            // 抗锯齿
            mPaint.setColor(mTextColor);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(mTextSize);
            if (i == mChoose) {
                mPaint.setColor(mTextColorChoose);
                mPaint.setTextSize(mTextSizeChoose);
            }
            // 计算绘制文字起始X,Y
            Rect targetRect = new Rect();
            // Only the first character is measured, since each entry is a single Character.
            mPaint.getTextBounds(mLetters.get(i).toString(), 0, 1, targetRect);

            // 让字母位于Item的中间位置
            float x = (int) ((mWidth - targetRect.width()) * 0.5);
            // Slot top plus half a slot plus the column start, plus an offset StrUtil derives from
            // the font metrics. With item 20, i 3 and start 40 this is 60 + 10 + 40 = 110 before
            // the offset.
            float y = mItemHeight * i + (int) (mItemHeight * 0.5) + mItemStartY
                    + StrUtil.getFontBaseLine(mPaint.getFontMetrics());
            if (i == mChoose) {
                float centerX = mWidth / 2f;
                float centerY = mItemHeight * i + mItemHeight / 2f + mItemStartY;
                // The radius is capped by both half the width and half the slot, so the circle
                // stays inside its slot. Width 40 and item 20 give 10.
                float radius = Math.min(mWidth / 2f, mItemHeight / 2f);
                mPaint.setColor(getContext().getResources().getColor(R.color.public_blue_6a70f8));
                canvas.drawCircle(centerX, centerY, radius, mPaint);
            }
            if (i == mChoose) {
                // Drawing the circle replaced the paint colour, so the selected text colour is set
                // again before the glyph is drawn.
                mPaint.setColor(mTextColorChoose);
            }
            if (mLetters.get(i).toString().equals("*")) {
                // save and restore undo the translate, so later letters are not shifted. The white
                // star is used on the selected slot so it shows against the circle.
                canvas.save();
                if (i == mChoose) {
                    canvas.translate(
                            mWidth / 2f - drawableStarWhite.getIntrinsicWidth() / 2,
                            mItemHeight * i + mItemStartY + (mItemHeight - drawableStarWhite.getIntrinsicHeight()) / 2f);
                    drawableStarWhite.draw(canvas);
                } else {
                    canvas.translate(
                            mWidth / 2f - drawableStar.getIntrinsicWidth() / 2,
                            mItemHeight * i + mItemStartY + (mItemHeight - drawableStar.getIntrinsicHeight()) / 2f);
                    drawableStar.draw(canvas);
                }
                canvas.restore();
            } else {
                canvas.drawText(mLetters.get(i).toString(), x, y, mPaint);
            }
            // Resetting clears colour, size and anti-aliasing, and the top of the loop sets them
            // again for the next letter.
            mPaint.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        // Centers the column. It is recomputed on measure and when letters are set, using the
        // letter count of that moment. Height 600, item 20 and 26 letters give a start of 40.
        mItemStartY = (mHeight - mItemHeight * mLetters.size()) / 2;
    }

    @Override
    public void clearChoose() {
        mChoose = -1;
        invalidate();
    }

    /**
     * 判断点击的位置是否有效
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChoose;
        // The cast truncates toward zero. With start 40 and item 20, y 105 gives slot 3.
        int c = (int) ((y - mItemStartY) / mItemHeight);

        switch (action) {
            case MotionEvent.ACTION_UP:
                clearChoose();
                break;
            default:
                // Work happens only when the slot changes. An out-of-range slot leaves mChoose
                // unchanged but still redraws.
                if (oldChoose != c) {
                    if (c >= 0 && c < mLetters.size()) {
                        mChoose = c;
                        if (onTouchingLetterChangedListener != null) {
                            Rect targetRect = new Rect();
                            mPaint.getTextBounds(mLetters.get(mChoose).toString(), 0, 1, targetRect);
                            // Reported y is slot top plus half the space left after the text
                            // height, plus the start. Item 20, text height 10, choice 2 and start
                            // 40 give 40 + 5 + 40 = 85.
                            float y1 = mItemHeight * mChoose + (int) ((mItemHeight - targetRect.height()) * 0.5) + mItemStartY;
                            onTouchingLetterChangedListener.onLetterChanged(mLetters.get(c).toString(), mChoose, y1);
                        }
                    }
                    invalidate();
                }
                break;
        }
        // This runs after the first switch, so mChoose already reflects the current touch when it
        // is reported.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on DOWN declines the gesture, so the rest of that gesture is not
                // dispatched here.
                if (c < 0 || c >= mLetters.size())
                    return false;
                if (onTouchingLetterChangedListener != null) {
                    String letter = null;
                    if (mChoose >= 0) {
                        letter = mLetters.get(mChoose).toString();
                    }
                    onTouchingLetterChangedListener.onLetterTouching(letter, true);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            // The selection was already cleared above, so only the end of touch is reported.
            case MotionEvent.ACTION_UP:
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onLetterTouching(null, false);
                }
                break;
            // Cancel keeps the current selection and reports its letter with touching set to
            // false.
            case MotionEvent.ACTION_CANCEL:
                if (onTouchingLetterChangedListener != null) {
                    String letter = null;
                    if (mChoose >= 0) {
                        letter = mLetters.get(mChoose).toString();
                    }
                    onTouchingLetterChangedListener.onLetterTouching(letter, false);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * Keeps the given list and sorts it in place; mItemStartY is recomputed for the new count.
     */
    private void setLetters(List<Character> letters) {
        this.mLetters = letters;
        sortList(mLetters);
        // Before the first measure mHeight is 0, so this value is negative until onMeasure
        // computes it again.
        mItemStartY = (mHeight - mItemHeight * mLetters.size()) / 2;
        invalidate();
    }

    public void insertStarSymbol() {
        if (mLetters.contains('*')) {
            return;
        }
        // The star goes to the front without sorting; the comparator would place it after A–Z.
        // mItemStartY is not recomputed here, so the column is recentred only on the next measure.
        // A later setLetters replaces the list and drops the star.
        mLetters.add(0, '*');
        invalidate();
    }

    public void removeStarSymbol() {
        if(!mLetters.contains('*')){
            return ;
        }
        // Boxing with valueOf picks remove(Object); a bare '*' char would widen to int and call
        // remove(int index).
        mLetters.remove(Character.valueOf('*'));
        invalidate();
    }


    /**
     * Orders uppercase A–Z first alphabetically, then all other characters by char value. For
     * example, #, b, C, A becomes A, C, #, b.
     */
    public static void sortList(List<Character> list) {
        try {
            if (list != null) {
                // This sets a process-wide system property, not one limited to this sort.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(list, new Comparator<Character>() {
                    @Override
                    public int compare(Character character, Character t1) {
                        if (character < 'A' || character > 'Z') {
                            if (t1 < 'A' || t1 > 'Z') {
                                if (character > t1) {
                                    return 1;
                                } else if (character < t1) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            } else {
                                return 1;
                            }
                        } else {
                            if (t1 < 'A' || t1 > 'Z') {
                                return -1;
                            } else if (character > t1) {
                                return 1;
                            } else if (character < t1) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception, such as a null element failing to unbox, is printed and not rethrown,
            // so the list stays in whatever order the sort reached.
            ex.printStackTrace();
        }
    }
}
