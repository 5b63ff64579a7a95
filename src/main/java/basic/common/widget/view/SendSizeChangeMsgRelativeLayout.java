/*
 * Posts an Intent through the default EventBus when this layout's height changes by more than 100
 * pixels. The Intent's action tells subscribers whether the layout grew or shrank.
 */
package basic.common.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;

public class SendSizeChangeMsgRelativeLayout extends RelativeLayout {

    public static final String INTENT_CHANGE_HIGHER = "INTENT_CHANGE_HIGHER";
    public static final String INTENT_CHANGE_LOWER = "INTENT_CHANGE_LOWER";

    public SendSizeChangeMsgRelativeLayout(Context context) {
        super(context);
    }

    public SendSizeChangeMsgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendSizeChangeMsgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Growing from 700 to 1200 posts INTENT_CHANGE_HIGHER, and shrinking from 1200 to 700
        // posts INTENT_CHANGE_LOWER. A change of 100 or less posts nothing. On the first size pass
        // oldh is 0, so any first height over 100 posts INTENT_CHANGE_HIGHER.
        if (h - oldh > 100) { // 键盘收起
            Intent broadIntent = new Intent(INTENT_CHANGE_HIGHER);
            EventBus.getDefault().post(broadIntent);
        } else if (oldh - h > 100) { // 键盘弹起
            Intent broadIntent = new Intent(INTENT_CHANGE_LOWER);
            EventBus.getDefault().post(broadIntent);
        }
    }
}
