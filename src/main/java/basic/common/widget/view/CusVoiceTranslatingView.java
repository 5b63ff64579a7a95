package basic.common.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.instantgame.im.IM;

/**
 * 语音消息下面的“转文字”结果：正在转写时显示临时文字，转好后显示消息里存的文字，都没有时不显示
 */
public class CusVoiceTranslatingView extends LinearLayout {

    private final TextView textView;

    public CusVoiceTranslatingView(Context context) {
        this(context, null);
    }

    public CusVoiceTranslatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setData(IM im) {
        String text = im.getTempVoiceTranslateText();
        if (TextUtils.isEmpty(text) && im.getFileType() == 3) {
            text = im.getMsg();
        }
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            textView.setText(text);
            setVisibility(VISIBLE);
        }
    }

    /** 点击、长按响应的区域 */
    public TextView getClickableView() {
        return textView;
    }
}
