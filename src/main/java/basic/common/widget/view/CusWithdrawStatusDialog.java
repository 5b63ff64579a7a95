package basic.common.widget.view;

import android.content.Context;
import android.text.TextUtils;

import basic.common.util.ServerCodeUtil;

/**
 * 提现结果：200为申请成功，其他为服务器返回的错误码(文案取自ServerCodeUtil，没有时用传入的msg)
 */
public class CusWithdrawStatusDialog extends CusTipsDialogBase {

    private final int code;
    private ClickListener clickListener;

    public CusWithdrawStatusDialog(Context context, int code, String msg) {
        super(context);
        this.code = code;
        String message;
        if (code == 200) {
            message = "提现申请已提交，请耐心等待审核";
        } else {
            message = ServerCodeUtil.getInstance().getErrorHite(code);
            if (TextUtils.isEmpty(message)) {
                message = TextUtils.isEmpty(msg) ? "提现失败" : msg;
            }
        }
        setTexts(code == 200 ? "提现成功" : "提现失败", message, "确定", null);
        setCancelable(false);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        if (clickListener != null) {
            clickListener.onOkClick(code);
        } else {
            dismiss();
        }
    }

    public interface ClickListener {
        void onOkClick(int code);
    }
}
