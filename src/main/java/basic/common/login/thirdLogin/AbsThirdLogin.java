/*
 * Base for third-party account authorization: a subclass's login() starts the flow and then
 * reports through notifyComplete or notifyError to the OnThirdLoginListener given at construction.
 * Profile data from the authorization is stored in a private SharedPreferences file keyed by type
 * and openId, so a later page can read it back knowing only those two values. After onDestory
 * clears the listener, any late result is silently dropped.
 */
package basic.common.login.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 第三方帐号授权(微信、QQ、微博)。授权得到的openId经 OnThirdLoginListener 交给页面；
 * 授权时取得的头像、昵称、性别和token按openId保存，页面用 getThirdPartyInfo/getThirdPartyOauthToken 读取
 */
public abstract class AbsThirdLogin {

    /**
     * These values travel in the type field, are mapped by getAccountType and prefix every stored
     * key.
     */
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_WX = 4;
    public static final int TYPE_QQ = 9;

    public static final String KEY_THIRD_LOGO = "thirdLogo";
    public static final String KEY_THIRD_NAME = "thirdName";
    public static final String KEY_THIRD_GENDER = "thirdGender";
    private static final String KEY_THIRD_TOKEN = "thirdToken";
    private static final String PREFS_THIRD = "lx_third_login";

    public interface OnThirdLoginListener {
        /** 授权完成，openId为空表示没拿到授权信息 */
        void onThirdLoginCompelete(String openId, int type);

        void onThirdLoginError(int errCode);
    }

    protected Activity context;
    protected int type;
    protected OnThirdLoginListener listener;

    public AbsThirdLogin(Activity context, int type, OnThirdLoginListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    /** 开始授权 */
    public abstract void login();

    /** 页面结束时释放 */
    public void onDestory() {
        listener = null;
    }

    /**
     * Both notify methods check for null because onDestory clears the listener.
     */
    protected void notifyComplete(String openId) {
        if (listener != null) {
            listener.onThirdLoginCompelete(openId, type);
        }
    }

    protected void notifyError(int errCode) {
        if (listener != null) {
            listener.onThirdLoginError(errCode);
        }
    }

    /** 保存授权得到的资料 */
    protected static void saveThirdPartyInfo(Context context, String openId, int type, String logo, String name,
                                             String gender, String token) {
        // Every key has the form "<type>_<openId>_<field>", e.g. type 9 with openId "abc" stores
        // the logo under "9_abc_thirdLogo". commit writes synchronously, so the values can be read
        // as soon as the listener is told.
        String p = type + "_" + openId + "_";
        prefs(context).edit()
                .putString(p + KEY_THIRD_LOGO, logo)
                .putString(p + KEY_THIRD_NAME, name)
                .putString(p + KEY_THIRD_GENDER, gender)
                .putString(p + KEY_THIRD_TOKEN, token)
                .commit();
    }

    /**
     * 授权时得到的头像、昵称和性别("男"/"女")，键为 thirdLogo、thirdName、thirdGender
     */
    public static HashMap<String, String> getThirdPartyInfo(Context context, String openId, int type) {
        // Fields never saved for this type and openId come back as empty strings, so the map
        // always holds all three keys.
        String p = type + "_" + openId + "_";
        SharedPreferences sp = prefs(context);
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_THIRD_LOGO, sp.getString(p + KEY_THIRD_LOGO, ""));
        map.put(KEY_THIRD_NAME, sp.getString(p + KEY_THIRD_NAME, ""));
        map.put(KEY_THIRD_GENDER, sp.getString(p + KEY_THIRD_GENDER, ""));
        return map;
    }

    public static String getThirdPartyOauthToken(Context context, String openId, int type) {
        return prefs(context).getString(type + "_" + openId + "_" + KEY_THIRD_TOKEN, "");
    }

    /** 帐号类型名 */
    public static String getAccountType(int type) {
        // Any type not listed gives an empty name.
        switch (type) {
            case TYPE_WX:
                return "wechat";
            case TYPE_QQ:
                return "qq";
            case TYPE_WEIBO:
                return "weibo";
            default:
                return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_THIRD, Context.MODE_PRIVATE);
    }
}
