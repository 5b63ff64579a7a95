package basic.common.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import basic.common.util.PixelUtil;

import com.lanterel.instantgame.R;

/**
 * 小红点数字显示
 *
 */
public class CusRedPointView extends AppCompatTextView {
	private static final int MIN_WIDTH_DP_FOR_CIRCLE_POINT = 16;
	private static final int MIN_WIDTH_DP_FOR_OVAL_POINT = 22;

	public static final float HEIGHT_DP_STYLE_NO_COUNT = 15f;
	public static final int HEIGHT_DP = 16;

	public static final float TEXT_HORIZONTAL_PADDING_DP = 2.0f;
	public static final float TEXT_LEFT_PADDING_DP = -0.5f;
	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_NO_COUNT = 1;

	public Context context;

	private int currentCount = 0;
	private boolean canShow = true;
	protected int style = STYLE_NORMAL;

	public CusRedPointView(final Context context) {
		this(context, null);
	}

	public CusRedPointView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public CusRedPointView(Context context, AttributeSet attr, int defStyleAttr) {
		super(context, attr, defStyleAttr);
		init(context, attr, defStyleAttr);
	}

	/**
	 * @param count
	 *            要设置显示的数量
	 */
	public void setCurrentCount(final int count) {
		setCurrentCount(count, style);
	}

	/**
	 * The height and visibility are refreshed before the count is stored. A count of zero or less
	 * hides the view but keeps its layout space. A hidden view set by hide() stays hidden.
	 */
	public void setCurrentCount(final int count, final int style) {
		this.style = style;
		setHeight(getWidgetHeight());
		showInternal();
		this.currentCount = count;
		String text = "" + this.currentCount;
		// Counts from 1 to 9 use the circle minimum width, 10 to 99 use the oval, and 100 or more
		// show dots instead of the digits.
		if (this.currentCount <= 0) {
			hideInternal();
		} else {
			if (style == STYLE_NO_COUNT) {
				// 不带数字的红点
				setBackgroundResource(getNoCountStyleBgRes());
				setMinWidth(0);
				text = "";
			} else if (this.currentCount < 10) {
				// 个位数显示圆点
				setBackgroundResource(getCircleStyleBgRes());
				setMinWidth(getCircleStyleMinWidth());
			} else if (this.currentCount < 100) {
				// 两位数显示椭圆
				setBackgroundResource(getOvalStyleBgRes());
				setMinWidth(getOvalStyleMinWidth());
			} else {
				// 超过三位数的数字，直接显示点
				setBackgroundResource(getOvalStyleBgRes());
				setMinWidth(getOvalStyleMinWidth());
				text = "···";
			}
		}
		setText(text);
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	private void init(Context context, AttributeSet attr, int defStyleAttr) {
		this.context = context;
		if (attr != null) {
			TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.CusRedPointView);
			// Reads index 0 of the CusRedPointView styleable as the style. Only STYLE_NORMAL
			// points can be dragged.
			style = ta.getInt(0, STYLE_NORMAL);
			ta.recycle();
		}
		setMinWidth(getCircleStyleMinWidth());
		// The left padding is the horizontal padding plus a negative half dp, which shifts the
		// text slightly left.
		setPadding(getTextHorizontalPadding() + getTextLeftPadding(), 0,
				getTextHorizontalPadding(), 0);
		setIncludeFontPadding(false);
		setGravity(Gravity.CENTER);
		setTextColor(getTextColorInt());
		setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSp());
		setTypeface(Typeface.DEFAULT);
	}

	private void showInternal() {
		if (canShow) {
			setVisibility(VISIBLE);
		}
	}

	private void hideInternal() {
		setVisibility(INVISIBLE);
	}

	/**
	 * 显示红点
	 */
	public void show() {
		this.canShow = true;
		setCurrentCount(currentCount);
	}

	/**
	 * 隐藏红点但不会改变红点数量
	 */
	public void hide() {
		this.canShow = false;
		hideInternal();
	}

	/**
	 * 是否可以拖动
	 */
	public boolean canDrag() {
		return style == STYLE_NORMAL;
	}

	protected int getCircleStyleMinWidth() {
		return PixelUtil.dp2px(context, MIN_WIDTH_DP_FOR_CIRCLE_POINT);
	}

	protected int getOvalStyleMinWidth() {
		return PixelUtil.dp2px(context, MIN_WIDTH_DP_FOR_OVAL_POINT);
	}

	protected int getWidgetHeight() {
		if (style == STYLE_NO_COUNT) {
			return PixelUtil.dp2px(context, HEIGHT_DP_STYLE_NO_COUNT);
		} else {
			return PixelUtil.dp2px(context, HEIGHT_DP);
		}
	}

	protected int getTextLeftPadding() {
		return PixelUtil.dp2px(context, TEXT_LEFT_PADDING_DP);
	}

	protected int getTextHorizontalPadding() {
		return PixelUtil.dp2px(context, TEXT_HORIZONTAL_PADDING_DP);
	}

	protected int getTextColorInt() {
		return context.getResources().getColor(TEXT_COLOR_RES);
	}

	protected int getCircleStyleBgRes() {
		return R.drawable.p_count;
	}

	protected int getNoCountStyleBgRes() {
		return R.drawable.p_no_count_with_offset;
	}

	protected int getOvalStyleBgRes() {
		return R.drawable.p_count;
	}

	protected int getTextSizeSp() {
		return TEXT_SIZE_SP;
	}

	private static final int TEXT_SIZE_SP = 10;
	private static final int TEXT_COLOR_RES = R.color.public_txt_color_f54b5b;

}
