/*
 * Shows the signed-in user's invite web page and lets them submit a friend's invite code.
 * setUpView binds the views and loads the page URL, which is the base address with the
 * application's current token appended. It also wires the submit button to setUserCode. That
 * method sends the trimmed code through HttpHandler. On success it adds the granted gold to the
 * cached CloudContact, saves the contact back and posts two intents on eventBus so other screens
 * can refresh.
 */
package com.lanterel.instantgame.ui.mission;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import basic.common.config.StaticResourceUrl;
import basic.common.http.FunHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.HttpHandler;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 邀请好友：邀请页(StaticResourceUrl.INVITEURL + token)，以及填写好友的邀请码(invite/setUserCode/)
 */
public class InviteActivity extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private WebView mWebView;
    private EditText etCode;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_invite;
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        mWebView = $(R.id.web_view);
        etCode = $(R.id.et_code);

        topbar.setTitle("邀请好友");

        // The invite page relies on script and DOM storage, so both are switched on before
        // loadUrl.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.loadUrl(StaticResourceUrl.INVITEURL + LXApplication.getInstance().getToken());

        $(R.id.tv_submit).setOnClickListener(v -> setUserCode());
    }

    //填写邀请码
    private void setUserCode() {
        final String code = etCode.getText().toString().trim();
        // Empty or all-blank input stops here with a toast, and no request is sent.
        if (!StrUtil.isNotEmpty(code)) {
            showToast("请输入邀请码");
            return;
        }
        HttpHandler.setUserCode(code, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                // The granted gold arrives as the number in msg; optInt gives 0 if it is absent,
                // so for example msg 200 adds 200 to both total and today, while a missing msg
                // changes nothing and the toast says 0.
                int gold = data.optInt("msg");
                //修改CloudContact
                CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
                cloudContact.getGoldInfo().setTotal(cloudContact.getGoldInfo().getTotal() + gold);
                cloudContact.getGoldInfo().setToday(cloudContact.getGoldInfo().getToday() + gold);
                LXApplication.getInstance().updateCloudContact(cloudContact);
                //通知更新金币
                eventBus.post(new Intent("com.lanterel.instantgame.action.need.updata.gold"));
                eventBus.post(new Intent("com.lanterel.instantgame.action.invite.code.success"));
                etCode.setText("");
                showToast("填写成功，获得" + gold + "金币");
            }

            @Override
            public void onError(Object tag, String e) {
            }

            // 服务器拒绝的邀请码(自己的、不存在的、已填过)显示服务器给的原因
            @Override
            public void onError(Object tag, String e, String data, int code) {
                // A code of 0 shows nothing; any other code shows the server's msg text, or the
                // generic failure text when msg is empty.
                if (code != 0) {
                    String msg = JsonUtil.opt(data, "msg", String.class);
                    showToast(StrUtil.isNotEmpty(msg) ? msg : "填写失败");
                }
            }
        });
    }
}
