package basic.common.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class CusSizeImageView extends AppCompatImageView {

	/**
	 * A realMovieWidth equal to MAX makes onMeasure use the given sizes even when no height is
	 * set, with the width capped at the parent's limit.
	 */
	public static final int MAX = 9999;

	private int maxWidth;
	private int realMovieWidth;
	private int realMovieHeight;
	
	public CusSizeImageView(Context context) {
		this(context, null, 0);
	}

	public CusSizeImageView(Context context, AttributeSet attribute) {
		this(context, attribute, 0);
	}

	public CusSizeImageView(Context context, AttributeSet attribute, int defStyleAttr) {
		super(context, attribute, defStyleAttr);
		init(context, attribute, defStyleAttr);
	}

	private void init(Context context, AttributeSet attribute, int defStyleAttr) {
	}

	public int getRealMovieWidth() {
		return realMovieWidth;
	}

	public void setRealMovieWidth(int realMovieWidth) {
		this.realMovieWidth = realMovieWidth;
	}

	public int getRealMovieHeight() {
		return realMovieHeight;
	}

	public void setRealMovieHeight(int realMovieHeight) {
		this.realMovieHeight = realMovieHeight;
	}

	/**
	 * 获取此项显示的宽度
	 */
	public int getWidgetWidth() {
		if (0 == maxWidth) {
			return realMovieWidth;
		}
		return Math.min(realMovieWidth, maxWidth);
	}

	/**
	 * 获取此项的高度
	 */
	public int getWidgetHeight() {
		if (0 == realMovieHeight) {
			return this.getSuggestedMinimumHeight();
		}
		return realMovieHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stores the width allowed by the parent, which getWidgetWidth later uses as a cap. The
		// value is 0 until the first measure, so the width is uncapped before that.
		maxWidth = getDefaultSize(0, widthMeasureSpec);
		if ((realMovieWidth != 0 && realMovieHeight != 0) || realMovieWidth == MAX) {
			// 宽度不超过父容器给出的大小
			setMeasuredDimension(Math.min(realMovieWidth, maxWidth), realMovieHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
