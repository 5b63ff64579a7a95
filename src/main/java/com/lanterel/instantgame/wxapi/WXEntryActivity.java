/*
 * Receives results from the WeChat SDK after the app hands an authorisation or share request to
 * WeChat. The SDK handle is built in onCreate and reused in onNewIntent, and both route the
 * incoming intent to onResp. onResp shows a toast for denial, cancellation or unknown codes. On
 * success it forwards a matching login authorisation over EventBus, shows the share guide, and
 * reports the share to the server based on UserModel's share flag. The activity finishes after
 * every response.
 */
package com.lanterel.instantgame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import basic.common.share.ShareUtil;
import basic.common.wx.WXUtil;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.manager.UserModel;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXUtil.getWXApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent just handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                // The auth state tells a login authorisation apart from a share; only this exact
                // state posts the bundle, wrapped in an Intent, to EventBus subscribers.
                String state = bundle.getString("_wxapi_sendauth_resp_state", null);
                if ("get_auth_wx_calendar".equals(state)) {
                    Intent authDataIntent = new Intent("com.tixa.plugin.login.thirdLogin_WX");
                    authDataIntent.putExtra("key_auth_data", bundle);
                    EventBus.getDefault().post(authDataIntent);
                }

                // Runs for every successful response, including the login case above.
                ShareUtil.shareSucGuide(getApplicationContext());
                // Share flag 1 maps to report type 5 and flag 2 to 6; any other flag leaves 0, and
                // nothing is reported.
                int shareToDynamic = 0;
                if (UserModel.getShareFlag() == 1) {
                    shareToDynamic = 5;
                }

                if (UserModel.getShareFlag() == 2) {
                    shareToDynamic = 6;
                }
                if (shareToDynamic != 0) {
                    ShareUtil.shareResultToServer(shareToDynamic, "4");
                }
                break;
            default:
                Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
                break;
        }
        // Every response path, including the toast ones, ends the activity.
        finish();
    }
}
