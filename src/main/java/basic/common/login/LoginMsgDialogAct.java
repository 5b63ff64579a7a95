/*
 * Shows a server-supplied refusal message in a one-button dialog and finishes the activity once
 * the dialog is confirmed or dismissed, so the activity lives only as long as its dialog.
 */
package basic.common.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import basic.common.util.StrUtil;
import basic.common.widget.view.LXDialog;

/**
 * 以对话框显示登录被拒的原因(帐号冻结、禁言)，内容为参数"msg"；对话框关闭即结束
 */
public class LoginMsgDialogAct extends Activity {

    private LXDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is attached, so this comes first
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String msg = getIntent().getStringExtra("msg");
        // An absent or empty "msg" extra falls back to the default denial text, so the dialog
        // never shows a blank body.
        if (StrUtil.isEmpty(msg)) {
            msg = LoginDlg.LOGIN_ACCOUNT_DENINED_STR;
        }
        dialog = new LXDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new LXDialog.Builder.LXDialogInterface() {
                    @Override
                    public void onClick(DialogInterface d, View view) {
                        finish();
                    }
                })
                .isHiddenCancleButton(true)
                .create();
        // Dismissal by the back key or by cancelling also ends the activity, not only the confirm
        // button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
