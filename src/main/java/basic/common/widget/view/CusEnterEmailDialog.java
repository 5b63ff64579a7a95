/*
 * Dialog that reveals the base layout's input field for an email address. It hands the trimmed
 * text to a listener on OK, or notifies the listener on cancel.
 */
package basic.common.widget.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

/**
 * 填写接收商品的邮箱
 */
public class CusEnterEmailDialog extends CusTipsDialogBase {

    private ClickListener clickListener;

    public CusEnterEmailDialog(Context context) {
        super(context);
        setTexts("填写邮箱", "兑换的商品将发送到这个邮箱", "确定", "取消");
        editText.setVisibility(View.VISIBLE);
        editText.setHint("请输入邮箱");
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        // Only emptiness after trimming is checked, so any non-blank text such as "a b" is
        // accepted.
        String email = editText.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            editText.setError("请输入邮箱");
            // Returning here keeps the dialog open with the error shown, so onOkClick only ever
            // receives non-empty text.
            return;
        }
        dismiss();
        if (clickListener != null) {
            clickListener.onOkClick(email);
        }
    }

    @Override
    protected void onCancel() {
        // Cancel closes first and then calls the listener; without a listener it only closes.
        dismiss();
        if (clickListener != null) {
            clickListener.onCancleClick();
        }
    }

    public interface ClickListener {
        void onOkClick(String email);

        void onCancleClick();
    }
}
