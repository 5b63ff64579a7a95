/*
 * Switches the app between tourist and logged-in account in response to EventBus Intents. A
 * profile-needed Intent makes updateMyProfile post the current token to getOneS and store the
 * returned contact when its account id is above 0. It then reloads the mutual-follow friend list
 * into local storage and posts the profile-success Intent, so pages read the new contact. Every
 * network callback first checks that the token it started with is still the current one, so a
 * reply that arrives after logout or an account change is dropped. Logout and the token-invalid
 * codes both end in clearAccount.
 */
package basic.common.login;

import android.content.Intent;

import basic.common.config.IntentConstants;
import basic.common.controller.ContactHandler;
import basic.common.http.HTTPException;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 游客与登录帐号之间的切换：收到"需要更新资料"(登录得到新token后发出)时，用token向服务器取自己的资料，
 * 保存为当前帐号(帐号id>0即已登录)并取互关好友存入本地，再发出"资料已更新"；token无效时回到游客。
 * 关注成功的通知到来时也重取互关好友。
 * 由 LXApplication 启动时注册到 EventBus。退出登录(LoginHandler.logout)也在这里回到游客。
 */
public class AccountSwitcher {

    /**
     * Action of the Intent, posted on EventBus, that asks for the own profile to be fetched again;
     * onEventMainThread matches it by action string.
     */
    public static final String ACTION_UPDATE_MY_PROFILE_NEED = "com.lanterel.instantgame.action.update.my.profile.need";
    /**
     * Posted after the current account changes in any way: profile stored, token found invalid, or
     * local logout. Pages refresh from LXApplication when it arrives.
     */
    public static final String ACTION_UPDATE_MY_PROFILE_SUCCESS = "com.lanterel.instantgame.action.update.my.profile.success";
    public static final String ACTION_UPDATE_LOG_OUT = "com.lanterel.instantgame.action.update.log.out";

    /** 取用户资料；不带toUid时为token对应的自己 */
    public static final String getOneSURL = Config.BASE_URL + "user/getOneS/";

    /**
     * Single subscriber instance, so register can test whether it is already on the bus.
     */
    private static final AccountSwitcher INSTANCE = new AccountSwitcher();

    /**
     * Can be called more than once; EventBus rejects a second registration of the same subscriber,
     * so the isRegistered check keeps repeat calls harmless.
     */
    public static void register(EventBus eventBus) {
        if (!eventBus.isRegistered(INSTANCE)) {
            eventBus.register(INSTANCE);
        }
    }

    /**
     * Every Intent posted on the bus reaches this handler on the main thread; anything that
     * matches neither action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        if (intent != null && ACTION_UPDATE_MY_PROFILE_NEED.equals(intent.getAction())) {
            updateMyProfile();
        } else if (intent != null && IntentConstants.ACTION_UPDATE_FOLLOW_PERSON_SUCCESS.equals(intent.getAction())
                && !LXApplication.getInstance().isTourist()) {
            // 关注或取消关注后好友(互关)可能变了：重取存入本地，选好友的页面立刻看到
            loadFriendList(LXApplication.getInstance().getToken());
        }
    }

    /**
     * 用当前token取自己的资料。登录过程中帐号id还是0，HttpParameters不会自动带token，所以这里显式带上
     */
    public static void updateMyProfile() {
        // The token is captured once here and compared again when the reply arrives.
        final String token = LXApplication.getInstance().getToken();
        // With no token there is nothing to ask the server for, so the account stays as it is.
        if (token == null || token.length() == 0) {
            return;
        }
        getOneS(token, new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                // 等待期间已退出或换了帐号，丢弃这次结果
                if (!token.equals(LXApplication.getInstance().getToken())) {
                    return;
                }
                // Any parse failure is only printed, so a malformed reply leaves the stored
                // account untouched.
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    JSONObject msg = json.optJSONObject("msg");
                    // Only code 200 with a msg object counts as a profile; other codes that are
                    // not in the invalid set below are ignored.
                    if (code == 200 && msg != null) {
                        CloudContact contact = new CloudContact(msg);
                        // A contact with account id 0 or less is not stored and no success Intent
                        // is posted.
                        if (contact.getAccountId() > 0) {
                            // The contact is stored before the friend list is requested and the
                            // success Intent is posted, so listeners already see the new account.
                            LXApplication.getInstance().updateCloudContact(contact);
                            loadFriendList(token);
                            EventBus.getDefault().post(new Intent(ACTION_UPDATE_MY_PROFILE_SUCCESS));
                        }
                    } else if (code == 8230 || code == 8231 || code == 8232) {
                        // For 8230, 8231 or 8232 the account is cleared and the success Intent is
                        // still posted, so pages redraw as a tourist.
                        clearAccount();
                        EventBus.getDefault().post(new Intent(ACTION_UPDATE_MY_PROFILE_SUCCESS));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                LoggerUtil.e("login", "getOneS failed");
            }
        });
    }

    /** 用给定的token取自己的资料 */
    private static void getOneS(String token, IHttpResponseListener listener) {
        // Uses the token passed in, not whatever HttpParameters would add on its own, so the
        // server answers for that exact token.
        HttpParameters params = new HttpParameters();
        params.append("token", token);
        params.setTag("getOneS");
        HttpUtil.doPost(getOneSURL, params, listener);
    }

    /**
     * 取互关好友存入本地(选好友、分享给好友的页面从 ContactHandler.getFriendListFromFile 读)
     */
    private static void loadFriendList(final String token) {
        // The request goes through ContactHandler; this listener only turns the reply into a map
        // and saves it.
        ContactHandler.getFriendListFromNet(new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                try {
                    JSONArray list = new JSONObject(data).optJSONArray("msg");
                    // A reply without a msg array, or one for a token that is no longer current,
                    // is dropped without overwriting the saved list.
                    if (list == null || !token.equals(LXApplication.getInstance().getToken())) {
                        return;
                    }
                    // Keyed by account id, so a friend listed twice is kept once, with the later
                    // entry winning. An empty array saves an empty map, which clears the local
                    // list.
                    HashMap<Long, CloudContact> friends = new HashMap<>();
                    for (int i = 0; i < list.length(); i++) {
                        CloudContact friend = CloudContact.toCloudContact(list.optJSONObject(i));
                        friends.put(friend.getAccountId(), friend);
                    }
                    // Replaces the local friend list that the friend-picking and share pages read.
                    ContactHandler.saveFriendList(LXApplication.getInstance(), friends);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                LoggerUtil.e("login", "getFriendList failed");
            }
        });
    }

    /**
     * 别的请求答了token失效：那个请求可能没带token(登录中帐号id还是0时 HttpParameters 不带)，
     * 所以用当前token再问一次服务器，确已失效且期间没换帐号才执行 onInvalid
     */
    public static void checkTokenFailure(final Runnable onInvalid) {
        // Reads the current token, not the one the failing request carried.
        final String token = LXApplication.getInstance().getToken();
        getOneS(token, new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                try {
                    int code = new JSONObject(data).optInt("code");
                    // Both conditions must hold: the token has not changed while waiting, and the
                    // code is one of 8230, 8231 or 8232. Any other code or a parse failure keeps
                    // the account.
                    if (token.equals(LXApplication.getInstance().getToken()) && (code == 8230 || code == 8231 || code == 8232)) {
                        onInvalid.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network error onInvalid never runs, so a lost connection never logs the user
            // out.
            @Override
            public void onError(Object tag, HTTPException e) {
                LoggerUtil.e("login", "getOneS failed");
            }
        });
    }

    /**
     * 本地退出：回到游客，并通知各页面(退出登录、自己的资料已变)
     */
    public static void logout(EventBus eventBus) {
        // The account is always cleared; a null bus only means nothing is told about it.
        clearAccount();
        if (eventBus != null) {
            // Log-out is posted before profile-success, so listeners that react to log-out run
            // first.
            eventBus.post(new Intent(ACTION_UPDATE_LOG_OUT));
            eventBus.post(new Intent(ACTION_UPDATE_MY_PROFILE_SUCCESS));
        }
    }

    /**
     * 清除token和帐号资料，回到游客
     */
    public static void clearAccount() {
        // An empty token, not null, is what updateMyProfile and tokenFailure treat as having no
        // token.
        LXApplication.getInstance().updateToken("");
        LXApplication.getInstance().updateCloudContact(null);
    }
}
