/*
 * Login prompt whose two buttons both close the dialog and then call different listener methods;
 * the base cancel button is used as the login action.
 */
package basic.common.widget.view;

import android.content.Context;

/**
 * 登录提示：确定，或去Facebook登录
 */
public class CusLoginTipsDialog extends CusTipsDialogBase {

    private ClickListener clickListener;

    public CusLoginTipsDialog(Context context) {
        super(context);
        setTexts("登录提示", "登录后才能领取奖励", "确定", "Facebook登录");
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onOk() {
        dismiss();
        if (clickListener != null) {
            clickListener.onOkClick();
        }
    }

    @Override
    protected void onCancel() {
        // Cancel is not a refusal here: after closing, it fires the listener's second callback,
        // the login action; the listener is optional.
        dismiss();
        if (clickListener != null) {
            clickListener.onGoTOFacebookClick();
        }
    }

    public interface ClickListener {
        void onOkClick();

        void onGoTOFacebookClick();
    }
}
