/*
 * Shared base for small tip dialogs. The constructor inflates one layout, finds the title,
 * message, input, OK and cancel views, and routes the two buttons to the overridable onOk and
 * onCancel, which by default just dismiss. Subclasses call setTexts in their constructors and may
 * reveal editText. showBottomDialog is an alternative to show that docks the dialog full-width at
 * the bottom.
 */
package basic.common.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 商城、提现、登录提示等小对话框共用的部分：标题、内容、可选输入框、取消/确定按钮(布局同LXDialog)
 */
abstract class CusTipsDialogBase extends Dialog {

    protected TextView tvTitle;
    protected TextView tvMessage;
    protected EditText editText;
    protected TextView btnOk;
    protected TextView btnCancel;

    CusTipsDialogBase(Context context) {
        super(context, R.style.LXDialogStyle);
        // The layout must contain every id looked up below, plus the divider used in setTexts, or
        // later calls hit null views.
        setContentView(R.layout.lx_dialog);
        tvTitle = (TextView) findViewById(R.id.lx_dialog_title);
        tvMessage = (TextView) findViewById(R.id.lx_dialog_message);
        editText = (EditText) findViewById(R.id.lx_dialog_edit);
        btnOk = (TextView) findViewById(R.id.lx_dialog_ok);
        btnCancel = (TextView) findViewById(R.id.lx_dialog_cancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the buttons go through overridable methods, a subclass can keep the
                // dialog open, for example while its input is invalid.
                onOk();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
    }

    /**
     * @param cancelText 为null时不显示取消按钮
     */
    protected void setTexts(String title, String message, String okText, String cancelText) {
        // An empty title leaves the title view with whatever visibility the layout gives it; it is
        // never hidden here.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        btnOk.setText(okText);
        // Only null hides the cancel button and divider; an empty string keeps a blank cancel
        // button.
        if (cancelText == null) {
            btnCancel.setVisibility(View.GONE);
            findViewById(R.id.lx_dialog_btn_divider).setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
        }
    }

    protected void onOk() {
        dismiss();
    }

    protected void onCancel() {
        dismiss();
    }

    /**
     * 从屏幕底部弹出，宽度铺满
     */
    public void showBottomDialog() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Uses the platform's input-method animation so the dialog slides in from the bottom.
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // A full-width window alone leaves the inner container at its layout width, so the
            // message view's parent is widened too; that parent must already have layout params.
            View root = (View) tvMessage.getParent();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            root.setLayoutParams(lp);
        }
        show();
    }
}
