/*
 * Application class holding the current account. The account id, token and profile JSON live in a
 * private SharedPreferences file, and token and profile are cached in memory on first read; an id
 * of 0 or less means tourist. At start it registers AccountSwitcher on the default EventBus and
 * sets Glide placeholder images, and for a logged-in user it logs into the Tencent IM SDK with the
 * stored profile. updateCloudContact writes id and profile together, then logs into or out of IM
 * again.
 */
package basic.common.widget.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import basic.common.model.AccountInfo;
import basic.common.model.CloudContact;
import basic.common.model.GoldInfo;
import basic.common.login.AccountSwitcher;

import org.greenrobot.eventbus.EventBus;

import basic.common.util.GlideImgManager;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.lanterel.instantgame.R;

/**
 * 应用入口：全局单例和当前账号状态(未登录时为游客)
 */
public class LXApplication extends Application {

    private static final String PREFS_ACCOUNT = "lx_account";
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CLOUD_CONTACT = "cloudContact";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static LXApplication instance;

    private AccountInfo accountInfo;
    private CloudContact cloudContact;
    // 全部未读消息数
    private int msgTotalCount;

    public static LXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 登录得到新token后取自己的资料，成为登录帐号
        AccountSwitcher.register(EventBus.getDefault());
        instance = this;
        GlideImgManager.getInstance().initDefaultConfig(new GlideImgManager.Config()
                .setLoadingImgRes(R.drawable.img_loading_default).setErrorImgRes(R.drawable.img_error_default));
        // Only a stored account with a positive id logs into IM at start; a tourist skips the IM
        // call.
        if (!isTourist()) {
            loginIM(getCloudContact());
        }
    }

    /**
     * IM账号即应用账号id；游客时退出IM
     */
    private void loginIM(CloudContact contact) {
        // Example: a profile with id 0 logs out of IM, while id 1234 logs in as "1234".
        if (contact.getAccountId() <= 0) {
            TIMManager.getInstance().logout(null);
            return;
        }
        // The callbacks are null, so the success or failure of the login and the profile updates
        // is not reported.
        TIMManager.getInstance().login(String.valueOf(contact.getAccountId()), "", null);
        TIMFriendshipManager.getInstance().setNickName(contact.getName(), null);
        TIMFriendshipManager.getInstance().setFaceUrl(contact.getLogo(), null);
    }

    private SharedPreferences accountPrefs() {
        return getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * 当前账号id，游客为0
     */
    public long getAccountId() {
        // Read from preferences on every call rather than cached, so it reflects the last commit.
        return accountPrefs().getLong(KEY_ACCOUNT_ID, 0);
    }

    public boolean isTourist() {
        return getAccountId() <= 0;
    }

    public boolean isLogin() {
        return !isTourist();
    }

    public boolean isMySelf(long accountId) {
        // Ids of 0 or less never match, so a tourist never counts as itself.
        return accountId > 0 && accountId == getAccountId();
    }

    /**
     * 当前账号的登录信息(token)
     */
    public synchronized AccountInfo getAccountInfo() {
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
            // Loaded once. Later reads use the cached object, which updateToken keeps in step with
            // the stored value.
            accountInfo.setToken(accountPrefs().getString(KEY_TOKEN, ""));
        }
        return accountInfo;
    }

    public String getToken() {
        return getAccountInfo().getToken();
    }

    /**
     * 保存登录得到的token
     */
    public synchronized void updateToken(String token) {
        getAccountInfo().setToken(token);
        // commit writes synchronously, so the token is on disk before the method returns.
        accountPrefs().edit().putString(KEY_TOKEN, getAccountInfo().getToken()).commit();
    }

    /**
     * 当前账号资料；游客时为空资料(id为0)
     */
    public synchronized CloudContact getCloudContact() {
        if (cloudContact == null) {
            // Parsed once. When no JSON is stored, or parsing fails, a new CloudContact is used
            // instead.
            String json = accountPrefs().getString(KEY_CLOUD_CONTACT, null);
            if (json != null) {
                try {
                    cloudContact = new Gson().fromJson(json, CloudContact.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cloudContact == null) {
                cloudContact = new CloudContact();
            }
        }
        return cloudContact;
    }

    /**
     * 更新并保存当前账号资料；资料的id即当前账号id(>0 为已登录)
     */
    public synchronized void updateCloudContact(CloudContact contact) {
        // A null contact is replaced by a new CloudContact, whose id is then stored and passed to
        // loginIM.
        if (contact == null) {
            contact = new CloudContact();
        }
        cloudContact = contact;
        // Id and profile JSON are written in one commit. getAccountId reads that id, which makes
        // this the only switch between tourist and logged-in.
        accountPrefs().edit()
                .putLong(KEY_ACCOUNT_ID, contact.getAccountId())
                .putString(KEY_CLOUD_CONTACT, new Gson().toJson(contact))
                .commit();
        // Runs on every update, gold changes included, so the IM login and the profile fields are
        // sent again each time.
        loginIM(contact);
    }

    /**
     * 更新当前账号的金币信息并保存
     */
    public synchronized void updateGoldInfo(GoldInfo goldInfo) {
        // Changes the cached profile, then saves it through updateCloudContact, which also stores
        // it and logs into IM again.
        CloudContact contact = getCloudContact();
        contact.setGoldInfo(goldInfo);
        updateCloudContact(contact);
    }

    public String getName() {
        return getCloudContact().getName();
    }

    public String getLogo() {
        return getCloudContact().getLogo();
    }

    public int getMsgTotalCount() {
        return msgTotalCount;
    }
}
