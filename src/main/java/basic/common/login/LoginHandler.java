/*
 * Static entry points for logging in. The class opens the login screens, posts each account
 * request to its URL, and keeps the last login in SharedPreferences. Phone and password rules live
 * here too. Password login stores the returned apiCode as the token and posts the profile-needed
 * request that AccountSwitcher turns into a logged-in account. Logout and token invalidation go
 * through AccountSwitcher, and the logout only happens after the server confirms the current token
 * is no longer valid. Passwords are always passed through MD5FileUtil.md5Encrypt before being
 * sent.
 */
package basic.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import basic.common.http.FunHttpResponseListener;
import basic.common.http.HTTPException;
import basic.common.http.HttpParameters;
import basic.common.http.HttpResponseListener;
import basic.common.http.HttpUtil;
import basic.common.log.LoggerUtil;
import basic.common.util.MD5FileUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.common.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 登录相关：游客拦截、打开登录页、手机验证码/密码/第三方登录、绑定、找回密码、退出登录、token失效，
 * 以及上次登录的帐号记录和手机号、密码规则
 */
public class LoginHandler {

    /**
     * All endpoints are POSTed through HttpUtil.doPost and share Config.BASE_URL.
     */
    public static final String sendSMSURL = Config.BASE_URL + "user/sendSMS/";
    public static final String cellphoneSMSURL = Config.BASE_URL + "user/cellphoneSMS/";
    public static final String loginURL = Config.BASE_URL + "user/login/";
    public static final String authLoginURL = Config.BASE_URL + "user/authLogin/";
    public static final String bindThirdURL = Config.BASE_URL + "user/bindThird/";
    public static final String bindMobileURL = Config.BASE_URL + "userSafe/bindMobile/";
    public static final String modifyPwdURL = Config.BASE_URL + "userSafe/modifyPwd/";
    public static final String findPwdSMSURL = Config.BASE_URL + "userSafe/findPwdSMS/";
    public static final String findPwdCheckURL = Config.BASE_URL + "userSafe/findPwdCheck/";
    public static final String findPwdResetURL = Config.BASE_URL + "userSafe/findPwdReset/";

    // 验证码类型：绑定手机号(1 为登录/注册)
    public static final int SMS_TYPE_BIND = 3;

    // 上次登录方式：0 手机号
    public static final int AUTH_TYPE_PHONE = 0;

    /**
     * Private preference file for the last login; the KEY_ values below are its keys.
     */
    private static final String PREFS_LOGIN = "lx_login";
    private static final String KEY_LATEST_NAME = "latestLoginName";
    private static final String KEY_LATEST_PASSPORT = "latestLoginPassport";
    private static final String KEY_LATEST_AUTH_TYPE = "latestLoginAuthType";

    // 大陆手机号
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 密码：6到16位，字母、数字或符号，不含空格
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
    /**
     * Matches whitespace runs as well as single tab, CR and LF characters; replaceBlank removes
     * every match.
     */
    private static final Pattern BLANK = Pattern.compile("\\s*|\t|\r|\n");

    /**
     * 游客需要登录时打开登录页并返回true；已登录返回false
     */
    public static boolean gotoLoginAct(Context context) {
        // Returns true so callers can stop what they were doing while the login screen opens.
        if (LXApplication.getInstance().isTourist()) {
            goLoginAct(context);
            return true;
        }
        return false;
    }

    /**
     * 打开登录页(登录方式列表)
     */
    public static void goLoginAct(Context context) {
        Intent intent = new Intent(context, LoginDlgList.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK on Android.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentHelper.startActivityWithAnim(context, intent);
    }

    /**
     * 手机号验证码登录页
     */
    public static void startToPhone(Context context) {
        IntentHelper.startActivityWithAnim(context, new Intent(context, RegQC1.class));
    }

    public static void enterMainAct(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---------------- 请求 ----------------

    /**
     * 获取短信验证码，type 1 为登录/注册
     */
    public static void sendSMS(String mobile, int type, HttpResponseListener listener) {
        // The type decides what the code is for: 1 for login or register, SMS_TYPE_BIND for
        // binding.
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.append("type", type);
        params.setTag("sendSMS");
        HttpUtil.doPost(sendSMSURL, params, listener);
    }

    /**
     * 手机号+验证码登录(未注册的手机号即注册)。应答 {code:200, msg:{token, isReg}}
     */
    public static void cellphoneSMS(Context context, final String mobile, String code, final HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.append("code", code);
        // 游客的token，服务器据此合并游客数据
        params.append("frombg", LXApplication.getInstance().getToken());
        params.setTag("cellphoneSMS");
        // Wraps the caller's listener so the last login is recorded first, and only on code 200.
        // The token in the reply is left for the caller to handle.
        HttpUtil.doPost(cellphoneSMSURL, params, new HttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                try {
                    if (new JSONObject(data).optInt("code") == 200) {
                        saveLatestLogin(mobile, mobile, AUTH_TYPE_PHONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called in every case, including a reply that could not be parsed, so the caller
                // always gets the raw data.
                listener.onComplete(tag, data);
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                listener.onError(tag, e);
            }
        });
    }

    /**
     * 帐号密码登录
     */
    public static void login(String mobile, String password, HttpResponseListener listener) {
        // Passes an empty image code, which the next overload leaves out of the request.
        login(mobile, password, "", listener);
    }

    /**
     * 帐号密码(+图片验证码)登录。应答 {ok, code, msg, data:{loginStatus, apiCode}}；
     * 成功时保存token并更新资料，记住本次帐号
     */
    public static void login(final String mobile, String password, String authCode, final HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        // Only the MD5 of the password is sent, never the plain text.
        params.append("ps", MD5FileUtil.md5Encrypt(password));
        if (StrUtil.isNotEmpty(authCode)) {
            params.append("authCode", authCode);
        }
        params.setTag("login");
        HttpUtil.doPost(loginURL, params, new HttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject body = json.optJSONObject("data");
                    // Success is ok true plus a data object; the code field is not checked here.
                    if (json.optBoolean("ok") && body != null) {
                        // Stores the token and asks for the profile before the caller's onComplete
                        // runs, so the caller already sees the new token.
                        onLoginToken(body.optString("apiCode"));
                        saveLatestLogin(mobile, mobile, AUTH_TYPE_PHONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onComplete(tag, data);
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                listener.onError(tag, e);
            }
        });
    }

    /**
     * 第三方帐号登录。应答 {code:200, msg:{token, isReg}}
     */
    public static void authLogin(String oauthId, int type, String frombg, String logo, String name, int gender,
                                 FunHttpResponseListener listener) {
        // Parameters are passed through unchanged and the reply goes straight to the caller; this
        // method stores no token and no last-login record.
        HttpParameters params = new HttpParameters();
        params.append("oauthId", oauthId);
        params.append("type", type);
        params.append("frombg", frombg);
        params.append("logo", logo);
        params.append("name", name);
        params.append("gender", gender);
        params.setTag("authLogin");
        HttpUtil.doPost(authLoginURL, params, listener);
    }

    /**
     * 当前帐号绑定第三方帐号。应答 {code}
     */
    public static void bindThird(Context context, String oauthId, int type, HttpResponseListener listener) {
        // context is not used by the request.
        HttpParameters params = new HttpParameters();
        params.append("oauthId", oauthId);
        params.append("type", type);
        params.setTag("bindThird");
        HttpUtil.doPost(bindThirdURL, params, listener);
    }

    /**
     * 当前帐号绑定手机号。应答 {code}
     */
    public static void bindMobile(String mobile, String code, HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.append("code", code);
        params.setTag("bindMobile");
        HttpUtil.doPost(bindMobileURL, params, listener);
    }

    /**
     * 修改登录密码。应答 {code}
     */
    public static void modifyPwd(String oldPassword, String newPassword, HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        // Both the old and the new password are hashed the same way as at login, so the server can
        // compare them.
        params.append("oldPs", MD5FileUtil.md5Encrypt(oldPassword));
        params.append("ps", MD5FileUtil.md5Encrypt(newPassword));
        params.setTag("modifyPwd");
        HttpUtil.doPost(modifyPwdURL, params, listener);
    }

    /**
     * 找回密码：获取验证码。应答 {ok, msg}
     */
    public static void findPwdSendSMS(String mobile, HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.setTag("findPwdSMS");
        HttpUtil.doPost(findPwdSMSURL, params, listener);
    }

    /**
     * 找回密码：校验验证码。应答 {ok, msg, data:{safeCode}}
     */
    public static void findPwdCheck(String mobile, String code, HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.append("code", code);
        params.setTag("findPwdCheck");
        HttpUtil.doPost(findPwdCheckURL, params, listener);
    }

    /**
     * 找回密码：凭safeCode设置新密码。应答 {ok, msg}
     */
    public static void findPwdReset(String mobile, String safeCode, String password, HttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("mobile", mobile);
        params.append("safeCode", safeCode);
        // Last step of finding a password: findPwdSendSMS, then findPwdCheck for a safeCode, then
        // this call with that safeCode and the new password.
        params.append("ps", MD5FileUtil.md5Encrypt(password));
        params.setTag("findPwdReset");
        HttpUtil.doPost(findPwdResetURL, params, listener);
    }

    /**
     * 登录得到token：保存后请求自己的资料(AccountSwitcher 收到后取资料，成为登录用户)
     */
    private static void onLoginToken(String token) {
        // The token is saved first, because updateMyProfile reads it from LXApplication when the
        // profile request is handled.
        LXApplication.getInstance().updateToken(token);
        IntentHelper.sendUpdateProfileNeed(EventBus.getDefault());
    }

    // ---------------- 退出、失效 ----------------

    /**
     * 退出登录：清除token和资料，回到游客
     */
    public static void logout(Context context, EventBus eventBus) {
        // context is not used; clearing and notifying are done by AccountSwitcher.
        AccountSwitcher.logout(eventBus);
    }

    /**
     * token失效：服务器确认当前token确已失效后，提示并回到游客(失效的应答可能来自没带token的请求)
     */
    public static void tokenFailure(final Context context, final EventBus eventBus) {
        // A tourist with no token has nothing to invalidate. A tourist who still holds a token,
        // such as one mid-login, is checked.
        if (LXApplication.getInstance().isTourist() && StrUtil.isEmpty(LXApplication.getInstance().getToken())) {
            return;
        }
        // The message and the logout run only if the server confirms the current token is no
        // longer valid.
        AccountSwitcher.checkTokenFailure(new Runnable() {
            @Override
            public void run() {
                LoggerUtil.show(context, "登陆失效，请重新登陆");
                logout(context, eventBus);
            }
        });
    }

    // ---------------- 上次登录 ----------------

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so an activity passed in is not held by the preferences.
        return context.getApplicationContext().getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the record is on disk before the login listener runs.
     */
    private static void saveLatestLogin(String name, String passport, int authType) {
        prefs(LXApplication.getInstance()).edit()
                .putString(KEY_LATEST_NAME, name)
                .putString(KEY_LATEST_PASSPORT, passport)
                .putInt(KEY_LATEST_AUTH_TYPE, authType)
                .commit();
    }

    /** 上次登录用的帐号(手机号) */
    public static String getLatestLoginPassport(Context context) {
        // Defaults differ by getter: "" for the passport, null for the name and -1 for the auth
        // type, which means no login was saved.
        return prefs(context).getString(KEY_LATEST_PASSPORT, "");
    }

    /** 上次登录的名字 */
    public static String getLatestLoginName(Context context) {
        return prefs(context).getString(KEY_LATEST_NAME, null);
    }

    /** 上次登录方式，0 为手机号 */
    public static int getLatestLoginAuthType(Context context) {
        return prefs(context).getInt(KEY_LATEST_AUTH_TYPE, -1);
    }

    // ---------------- 规则 ----------------

    public static boolean verifyPhone(String phone) {
        // The phone is trimmed first. For example, "13812345678" passes, while "12812345678"
        // (second digit 2) and 10-digit numbers fail.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean verifyPassword(String password) {
        // Not trimmed: 6 to 16 printable ASCII characters, space excluded. For example, "abc123"
        // passes, while "abc 123", "abc12" and a 17-character password fail.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** 去掉空格、制表符和换行 */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // null becomes "" instead of an exception; for example, " 138 1234\n5678" becomes
        // "13812345678".
        return BLANK.matcher(str).replaceAll("");
    }
}
