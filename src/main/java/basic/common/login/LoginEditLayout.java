/*
 * A row of the login screens, inflated from one layout: an icon, a text field and an optional
 * right-hand text button.
 */
package basic.common.login;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.instantgame.R;

/**
 * 登录页的一行输入框：左边图标，中间输入框，右边可选的文字按钮(如"获取验证码")
 */
public class LoginEditLayout extends LinearLayout {

    private ImageView ivIcon;
    private EditText etContent;
    private TextView tvRight;

    public LoginEditLayout(Context context) {
        super(context);
        init(context);
    }

    public LoginEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as parent, so the icon, field and right text become children of
        // this LinearLayout and findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.cus_view_login_edit_layout, this);
        ivIcon = (ImageView) findViewById(R.id.iv_login_edit_icon);
        etContent = (EditText) findViewById(R.id.et_login_edit_content);
        tvRight = (TextView) findViewById(R.id.tv_login_edit_right);
    }

    public void setIcon(int resId) {
        ivIcon.setImageResource(resId);
        // Setting an icon also makes it visible.
        ivIcon.setVisibility(View.VISIBLE);
    }

    public void setEditTextHint(String hint) {
        etContent.setHint(hint);
    }

    public EditText getEditText() {
        return etContent;
    }

    public String getEditTextString() {
        // Leading and trailing spaces are dropped, so callers send trimmed values.
        return etContent.getText().toString().trim();
    }

    /**
     * 输入内容显示为密码
     */
    public void setPasswordStyle() {
        // The input type and the transformation method are both set, so the keyboard is a password
        // keyboard and the text is shown masked.
        etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etContent.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setRightText(String text) {
        tvRight.setText(text);
        // Setting text also shows the view.
        tvRight.setVisibility(View.VISIBLE);
    }

    public TextView getRightText() {
        return tvRight;
    }

    /**
     * 右边文字按钮的背景
     */
    public void setRightImg(int resId) {
        tvRight.setBackgroundResource(resId);
    }
}
