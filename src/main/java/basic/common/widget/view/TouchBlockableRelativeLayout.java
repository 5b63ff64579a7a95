/*
 * A RelativeLayout that, while blocking is enabled, offers each touch event to a listener before
 * normal dispatch. If the listener returns true, the event is consumed and reaches neither the
 * children nor this layout's own handling.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchBlockableRelativeLayout extends RelativeLayout {

  private BlockedTouchEventListener listener;

  private boolean isBlockTouchEvent = false;

  public TouchBlockableRelativeLayout(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }

  public TouchBlockableRelativeLayout(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public TouchBlockableRelativeLayout(Context context) {
    super(context);
  }

  public void setBlockedTouchEventListener(BlockedTouchEventListener listener) {
    this.listener = listener;
  }

  public void enableBlock(boolean isBlock) {
    this.isBlockTouchEvent = isBlock;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (isBlockTouchEvent) {
      // With blocking on but no listener set, or the listener returning false, the event falls
      // through to normal dispatch.
      if (listener != null && listener.blockedTouchEvent(event)) return true;
    }
    return super.dispatchTouchEvent(event);
  }

  public interface BlockedTouchEventListener {

    /**
     * Return true to swallow the event.
     */
    boolean blockedTouchEvent(MotionEvent event);
  }
}
