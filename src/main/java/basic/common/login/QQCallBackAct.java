/*
 * Runs a single QQ SDK exchange, either a share or a login, picked by the KEY_ACT_TYPE extra; any
 * type other than TYPE_SHARE_ACT is treated as login. Share mode starts the share call through the
 * handler. Login mode starts an SDK login, stores the returned token and openid, then requests the
 * user info. The SDK reports back through onActivityResult to one of the two IUiListener fields.
 * Share results and user-info results are posted on EventBus as an Intent carrying the caller's
 * responseAction, and the activity finishes; on destroy the SDK session is logged out and
 * released.
 */
package basic.common.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import basic.common.log.LoggerUtil;
import basic.common.share.ShareUtil;

import com.lanterel.instantgame.model.manager.UserModel;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class QQCallBackAct extends Activity {

    /**
     * Extra keys the caller uses to start this activity, and keys for the data put on the result
     * Intent posted on EventBus.
     */
    public static final String KEY_ACT_TYPE = "com.lianxi.plugin.activity.QQCallBackAct_ACT_TYPE";
    public static final String KEY_RESPONSE_ACTION = "com.lianxi.plugin.activity.QQCallBackAct_RESPONSE_TYPE";
    public static final String KEY_RESPONSE_DATA = "com.lianxi.plugin.activity.QQCallBackAct_RESPONSE_DATA";
    public static final String KEY_RESPONSE_ACCESSTOKEN = "com.lianxi.plugin.activity.QQCALLBACKACT_RESPONSE_ACCESSTOKEN";
    public static final String KEY_RESPONSE_OPENID = "com.lianxi.plugin.activity.QQCALLBACKACT_RESPONSE_OPENID";
    public static final String KEY_SHARE_TYPE = "com.lianxi.plugin.activity.QQCallBackAct_share_type";
    public static final String KEY_SHARE_DATA = "com.lianxi.plugin.activity.QQCallBackAct_share_data";
    public static final int TYPE_SHARE_QQ = 0;
    public static final int TYPE_SHARE_ACT = 1;
    public static final int TYPE_LOGIN_ACT = 2;
    /**
     * Compared against the bundle's "req_type"; any other req_type value goes to publishToQzone
     * instead of shareToQzone.
     */
    public static final int TYPE_SHARE_QZONE = 1;
    private Activity context;
    private Tencent mTencent;
    /**
     * Default used when the starting Intent carries no KEY_ACT_TYPE, so a bare launch is treated
     * as a share.
     */
    private int currentType = TYPE_SHARE_ACT;
    /**
     * Action string for every Intent posted on EventBus; subscribers tell these results apart by
     * it.
     */
    private String responseAction;
    /**
     * Created with the activity on the main thread, so posted share calls run there after onCreate
     * has returned.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        Intent mIntent = getIntent();
        currentType = mIntent.getIntExtra(KEY_ACT_TYPE, TYPE_SHARE_ACT);
        responseAction = mIntent.getStringExtra(KEY_RESPONSE_ACTION);
        if (currentType == TYPE_SHARE_ACT) {
            int shareType = mIntent.getIntExtra(KEY_SHARE_TYPE, TYPE_SHARE_QQ);
            Bundle shareBundle = mIntent.getBundleExtra(KEY_SHARE_DATA);
            if (shareType == TYPE_SHARE_QQ) {
                doShareQQ(shareBundle);
            } else {
                // A QQ share needs no bundle lookup here, but a Qzone share reads "req_type" from
                // the bundle, so that bundle must not be null.
                int reqType = shareBundle.getInt("req_type");
                if (reqType == TYPE_SHARE_QZONE) {
                    doShareToQzone(shareBundle);
                } else {
                    doPublishToQzone(shareBundle);
                }
            }
        } else {
            // When the SDK already holds a valid session, no login call is made.
            if (!mTencent.isSessionValid()) {
                mTencent.login(context, "all", loginUiListener);
            }
        }
    }

    /**
     * Reads the three fields with getString, so a missing key throws and the activity finishes.
     * The token and openid are stored only when all three values are non-empty.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * A valid session leads to a user-info request, whose answer arrives in the share listener's
     * onComplete. Without a valid session, an Intent with no data is posted and the activity
     * closes.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            QQToken token = mTencent.getQQToken();
            UserInfo info = new UserInfo(context, token);
            info.getUserInfo(listener);

        } else {
            Intent intent = new Intent(responseAction);
            EventBus.getDefault().post(intent);
            finish();
        }
    }

    private void doShareQQ(final Bundle shareBundle) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(context, shareBundle, listener);
            }
        });
    }

    private void doShareToQzone(final Bundle params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(context, params, listener);
            }
        });
    }

    private void doPublishToQzone(final Bundle params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mTencent.publishToQzone(context, params, listener);

            }
        });
    }

    /**
     * Handles share results and also the user-info result after login. Every callback posts
     * exactly one Intent and then finishes.
     */
    IUiListener listener = new IUiListener() {
        @Override
        public void onCancel() {
            Intent intent = new Intent(responseAction);
            EventBus.getDefault().post(intent);
            finish();
        }

        @Override
        public void onComplete(Object response) {
            Intent intent = new Intent(responseAction);
            // Casts the response to JSONObject, so the response must be a JSON object. The openid
            // and token are read from the SDK and are only set after a login.
            intent.putExtra(KEY_RESPONSE_DATA, ((JSONObject) response).toString());
            intent.putExtra(KEY_RESPONSE_OPENID, mTencent.getOpenId());
            intent.putExtra(KEY_RESPONSE_ACCESSTOKEN, mTencent.getAccessToken());
            EventBus.getDefault().post(intent);
            LoggerUtil.e("shareSucGuide", "shareSucGuide");
            if (currentType == TYPE_SHARE_ACT) {
                ShareUtil.shareSucGuide(QQCallBackAct.this.getApplicationContext());
                // The score depends on the user model's share flag: 1 gives 5, 2 gives 6, and any
                // other flag sends nothing. For example, flag 2 reports score 6 with "9".
                int shareScore = 0;
                if (UserModel.getShareFlag() == 1) {
                    shareScore = 5;
                } else if (UserModel.getShareFlag() == 2) {
                    shareScore = 6;
                }
                if (shareScore != 0) {
                    ShareUtil.shareResultToServer(shareScore, "9");
                }
            }
            finish();
        }

        @Override
        public void onError(UiError e) {
            Intent intent = new Intent(responseAction);
            EventBus.getDefault().post(intent);
            finish();
        }
    };

    /**
     * Login callbacks. Unlike the share listener, its failures only show a toast and finish,
     * without posting on EventBus.
     */
    IUiListener loginUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
                JSONObject jsonResponse = (JSONObject) response;
            // A login result that is an empty JSON object is treated the same as a null result.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel() {
            Toast.makeText(context, "取消登录", Toast.LENGTH_SHORT).show();
            finish();
        }

    };

    /**
     * Passes the SDK result to the listener that matches the mode, because the SDK delivers its
     * callback from this hook.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (currentType == TYPE_SHARE_ACT) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, listener);
        } else {
            Tencent.onActivityResultData(requestCode, resultCode, intent, loginUiListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs out the SDK session whenever the activity is destroyed, including after a
        // successful login.
        if (mTencent != null) {
            mTencent.logout(this);
            mTencent.releaseResource();
        }

    }

}
