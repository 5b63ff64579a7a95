package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.ServerCodeUtil;

import com.lanterel.instantgame.R;

/**
 * 提现结果：200 为成功，其他为服务器(或本地检查)的错误码；确定时把 code 交回调用方
 */
public class CusWithdrawStatusDialog extends Dialog {

    private int code;
    private ClickListener clickListener;

    public interface ClickListener {
        void onOkClick(int code);
    }

    public CusWithdrawStatusDialog(@NonNull Context context, int code, String msg) {
        super(context, R.style.DialogMenu_STYLE);
        this.code = code;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdraw_status);

        ImageView iv_status = (ImageView) findViewById(R.id.iv_status);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        TextView tv_ok = (TextView) findViewById(R.id.tv_ok);

        if (code == 200) {
            iv_status.setImageResource(R.mipmap.icon_cash_history_success);
            tv_title.setText("提现成功");
            tv_content.setText("提现申请已提交，请耐心等待到账");
            tv_ok.setText("继续赚金币");
        } else {
            iv_status.setImageResource(R.mipmap.icon_cash_history_faile);
            tv_title.setText("提现失败");
            // 错误码的说明优先，其次是调用方给的文字；code 0 为网络失败
            String text = code == 0 ? "" : ServerCodeUtil.getInstance().getErrorHite(code);
            if (TextUtils.isEmpty(text)) {
                text = TextUtils.isEmpty(msg) ? (code == 0 ? "网络异常，请稍后再试" : "提现失败，请稍后再试") : msg;
            }
            tv_content.setText(text);
            // 8283 未绑定微信：去设置页绑定；其他都回到赚钱页
            tv_ok.setText(code == 8283 ? "去绑定" : "去赚金币");
        }
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onOkClick(CusWithdrawStatusDialog.this.code);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void showBottomDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
        show();
    }
}
