/*
 * Base activity for two-field forms with one submit button. setUpView finds the two
 * LoginEditLayout rows and the button, then calls initStyle. Tapping the button runs
 * verificationText, and only if it passes shows the progress dialog and calls sendRequestToServer
 * with a listener that closes the dialog. The listener then hands the reply to dealNetResult, or
 * shows a network error.
 */
package basic.common.login;

import android.view.View;
import android.widget.Button;

import basic.common.http.HTTPException;
import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

/**
 * 两个输入框加一个提交按钮的登录类页面(设置新密码、修改密码)：
 * 提交时先 verificationText 检查输入，通过后 sendRequestToServer，应答交给 dealNetResult
 */
public abstract class CustomLoginAct extends AbsBaseFragmentActivity {

    protected Topbar topbar;
    protected LoginEditLayout cvEditLayout_1;
    protected LoginEditLayout cvEditLayout_2;
    protected Button btnGoon;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_login_custom;
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        cvEditLayout_1 = $(R.id.cv_edit_layout_1);
        cvEditLayout_2 = $(R.id.cv_edit_layout_2);
        btnGoon = $(R.id.btn_goon);
        // Runs after the fields are assigned, so subclasses can style cvEditLayout_1,
        // cvEditLayout_2 and btnGoon here.
        initStyle();
        btnGoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (!verificationText()) {
            return;
        }
        showProgressDialog();
        sendRequestToServer(new HttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                // The dialog is already closed when dealNetResult runs, so subclasses need not
                // dismiss it themselves.
                dismissProgressDialog();
                dealNetResult(data);
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                dismissProgressDialog();
                LoggerUtil.showNetError(context);
            }
        });
    }

    /** 设置输入框、标题等 */
    public abstract void initStyle();

    /** 检查输入，不通过时提示并返回false */
    public abstract boolean verificationText();

    public abstract void sendRequestToServer(HttpResponseListener callBack);

    /**
     * Gets the raw reply text; parsing and error messages are left to the subclass.
     */
    public abstract void dealNetResult(String result);
}
