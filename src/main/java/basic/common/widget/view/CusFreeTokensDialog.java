/*
 * Prompt shown when points are short. OK closes the dialog and then tells the listener; cancel
 * keeps the base behaviour of just closing.
 */
package basic.common.widget.view;

import android.content.Context;

/**
 * 积分不足时提示领取免费积分
 */
public class CusFreeTokensDialog extends CusTipsDialogBase {

    private ClickListener clickListener;

    public CusFreeTokensDialog(Context context) {
        super(context);
        setTexts("积分不足", "完成任务可以领取免费积分", "去领取", "取消");
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        dismiss();
        // The listener is optional; without it OK only closes the dialog.
        if (clickListener != null) {
            clickListener.onOkClick();
        }
    }

    public interface ClickListener {
        void onOkClick();
    }
}
