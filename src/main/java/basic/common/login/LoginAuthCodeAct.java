/*
 * Captcha step of password login. It receives the mobile and password extras, downloads a
 * verification image on a worker thread, and lets the user type the code and confirm through the
 * top bar. The worker only posts a Drawable or a failure to the handler; the handler sets the
 * image and clears isRequesting so another download can start. login sends name, password and code
 * through LoginHandler.login, and loginFail maps error codes to reactions.
 */
package basic.common.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.config.Constants;
import basic.common.http.HTTPException;
import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录授权
 */
public class LoginAuthCodeAct extends LoginDlg {
    private EditText edit;
    private ImageView image;
    private String userName;
    private String passWord;

    private static final int GET_IMAGE_SUCCESS = 1001;
    private static final int GET_IMAGE_FAIL = 1002;

    /**
     * True from the start of a download until the handler has applied its result; it blocks
     * overlapping downloads.
     */
    private boolean isRequesting = false;

    /**
     * The Handler is built while the activity is constructed on the main thread, so handleMessage
     * runs where views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_IMAGE_SUCCESS:
                Drawable d = (Drawable) msg.obj;
                image.setImageDrawable(d);
                // Clearing the flag after the image is set lets a tap on the hint start another
                // download.
                isRequesting = false;
                break;
            case GET_IMAGE_FAIL:
                image.setImageResource(R.drawable.login_authocode_image_fail);
                isRequesting = false;
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void setUpView(View view) {
        initView();
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // The mobile and password extras are kept for both the image request and the login call.
        userName = getIntent().getStringExtra("mobile");
        passWord = getIntent().getStringExtra("password");
    }

    private void initView() {
        Topbar topbar = $(R.id.topbar);
        topbar.setTitle("登录");
        // Only the third button gets a label, "ok", and tapping it submits the code.
        topbar.showButtonText("", "", getResources().getString(R.string.ok));
        topbar.setmListener(new Topbar.TopBarListener() {

            @Override
            public void onButton3Click(View v) {
                login();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton1Click(View v) {
                finish();
            }
        });

        edit = $(R.id.edit);
        image = $(R.id.image);
        TextView t = $(R.id.hintText);
        t.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downAuthCode();
            }
        });
        // The first image loads as soon as the view is set up, with no tap needed.
        downAuthCode();
    }

    /**
     * 下载图
     */
    private void downAuthCode() {
        // While a download is running, further taps on the hint do nothing.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        String urlStr = "";
        try {
            // The user name is URL-encoded as GBK into the query parameter of the image request.
            urlStr = Constants.webDomain + "account/getRandomImage?mobileOrEmail="
                    + URLEncoder.encode(userName, "GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Log.v("login", "downAuthCode codeUrl=" + urlStr);
        // A final copy is needed so the anonymous Runnable can capture the URL.
        final String url = urlStr;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Drawable d = loadImageFromUrl(url);
                if (d != null) {
                    handler.obtainMessage(GET_IMAGE_SUCCESS, d).sendToTarget();
                } else {
                    handler.obtainMessage(GET_IMAGE_FAIL).sendToTarget();
                }
            }
        }).start();
    }

    public void login() {
        String authCode = edit.getText().toString();
        // An empty code shows a toast and sends no request.
        if (StrUtil.isEmpty(authCode)) {
            showToast(R.string.authritycode_cant_empty);
            return;
        }
        showProgressDialog();

        LoginHandler.login(userName, passWord, authCode, new HttpResponseListener() {
            @Override
            public void onError(Object tag, HTTPException exception) {
                dismissProgressDialog();
                LoggerUtil.showNetError(context);
            }

            @Override
            public void onComplete(Object tag, String result) {
                dismissProgressDialog();
                long code = 0;
                String apiCode = "";
                try {
                    JSONObject json = new JSONObject(result);
                    code = json.optLong("code");
                    boolean ok = json.optBoolean("ok");
                    String msg = json.optString("msg");

                    JSONObject body = json.optJSONObject("data");
                    int loginStatus = body.optInt("loginStatus");
                    apiCode = body.optString("apiCode");
                    if (ok) {
                        // LoginHandler.login has stored the token; as in LoginDlg, status 2 only
                        // closes, every other status enters the main screen.
                        if (loginStatus != 2) {
                            startMainAct(context);
                        }
                        finish();
                    } else {
                        loginFail(code);
                    }
                } catch (Exception e) {
                    // A reply that is not JSON is read as a bare numeric code: "-7" becomes -7,
                    // and anything unparsable becomes 0. The result then goes to the inherited
                    // parseErrorCode and to loginFail.
                    try {
                        code = Long.parseLong(result);
                    } catch (NumberFormatException e1) {
                        code = 0;
                    }
                    parseErrorCode(context, userName, passWord, code, "");
                    loginFail(code);
                }
            }
        });
    }

    private void loginFail(long code) {
        // -1 returns to LoginDlg with a password-error toast. -7 clears the field and fetches a
        // fresh image. -101 opens LoginMsgDialogAct with a frozen-account message. 2 is silent.
        // Any other code, such as -5, shows the generic failure text followed by " CODE:-5".
        if (code == -1) {
            LoggerUtil.show(context, getString(R.string.passport_password_error));
            Intent loginIntent = new Intent(context, LoginDlg.class);
            context.startActivity(loginIntent);
            finish();
        } else if (code == -7) {
            edit.setText("");
            downAuthCode();
            LoggerUtil.show(context, getString(R.string.login_authcode_error));
        } else if (code == -101) {
            // 冻结帐户
            Intent intent = new Intent(context, LoginMsgDialogAct.class);
            // The message text is passed to LoginMsgDialogAct under the key "msg".
            final String lockStringsKey = "msg";
            intent.putExtra(lockStringsKey, "您的帐号存在违规情况，已做“冻结”账户处理。");
            startActivity(intent);
        } else if (code != 2) {
            LoggerUtil.show(context, (getString(R.string.login_faile)) + " CODE:" + code);
        }
    }

    public Drawable loadImageFromUrl(String url) {
        if (StrUtil.isEmpty(url)) {
            return null;
        }
        try {
            URL m = new URL(url);
            // Every exception on the way, including a failed cast of the content, returns null,
            // which the worker turns into GET_IMAGE_FAIL.
            InputStream i = (InputStream) m.getContent();
            if (i != null) {
                Drawable d = Drawable.createFromStream(i, "src");
                // The stream is closed once decoding is done, before the Drawable is returned.
                i.close();
                return d;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_login_authcode;
    }
}
