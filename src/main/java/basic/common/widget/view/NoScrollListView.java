/*
 * A ListView that swallows drag events and asks for as much height as its rows need, up to an
 * optional cap. A flag records whether a measure pass has run without a layout after it.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	private boolean isOnMeasure=false;
	private int maxHeight=0;
	
	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Returning true for ACTION_MOVE consumes drags without passing them on, so the list never
	 * scrolls. Down and up events still reach the items, so clicks keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	public boolean isOnMeasure() {
		return isOnMeasure;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure=true;
		// Integer.MAX_VALUE >> 2 keeps the size inside the 30 bits a MeasureSpec can hold. With
		// AT_MOST the list measures every row, so a cap of 0 means no cap.
		super.onMeasure(widthMeasureSpec, 
				MeasureSpec.makeMeasureSpec(
						maxHeight == 0 ? Integer.MAX_VALUE >> 2
								: maxHeight, MeasureSpec.AT_MOST));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure=false;
		super.onLayout(changed, l, t, r, b);
	}
	
}
