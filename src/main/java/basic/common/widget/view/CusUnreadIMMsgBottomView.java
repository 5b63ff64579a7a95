package basic.common.widget.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天页底部的"N条新消息"提示：数量为0时隐藏，点击后通知页面滚到最底部
 */
public class CusUnreadIMMsgBottomView extends TextView {

    public CusUnreadIMMsgBottomView(Context context) {
        this(context, null);
    }

    public CusUnreadIMMsgBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusUnreadIMMsgBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        int padH = (int) (14 * density);
        int padV = (int) (6 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(context.getResources().getColor(R.color.widget_text_blue));
        setBackgroundResource(R.drawable.widget_unread_bottom_bg);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Intent("com.lianxi.lx.help.group.ACTION_CLICK_BOTTOM_UNREAD_IM_MSG"));
            }
        });
    }

    /**
     * 设置未读的新消息数量，0则隐藏
     */
    public void setUnreadMsgCount(int count) {
        if (count <= 0) {
            setVisibility(GONE);
            return;
        }
        setText(count > 99 ? "99+条新消息" : count + "条新消息");
        setVisibility(VISIBLE);
    }
}
