package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 加载中对话框：转圈加一行提示文字(无文字时只转圈)
 */
public class LXProgressDialog extends Dialog {

    private TextView tvMessage;

    public LXProgressDialog(Context context, String msg) {
        this(context, msg, false);
    }

    /**
     * @param cancelable 是否可以按返回键取消
     */
    public LXProgressDialog(Context context, String msg, boolean cancelable) {
        super(context, R.style.LXDialogStyle);
        setContentView(R.layout.lx_progress_dialog);
        tvMessage = (TextView) findViewById(R.id.lx_progress_message);
        setCancelable(cancelable);
        showMessage(msg);
    }

    /**
     * 设置显示的文字
     */
    public void showMessage(String msg) {
        tvMessage.setText(msg);
        tvMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
