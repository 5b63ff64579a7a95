/*
 * Single-button success dialog: OK closes it and then notifies an optional listener.
 */
package basic.common.widget.view;

import android.content.Context;

/**
 * 兑换成功的恭喜弹窗
 */
public class CusCongratulationsDialog extends CusTipsDialogBase {

    private ClickListener clickListener;

    public CusCongratulationsDialog(Context context) {
        super(context);
        setTexts("恭喜你", "兑换成功", "确定", null);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        // Dismissing before the callback means the listener runs with this dialog already closed
        // and can show the next screen or dialog.
        dismiss();
        if (clickListener != null) {
            clickListener.onOkClick();
        }
    }

    public interface ClickListener {
        void onOkClick();
    }
}
