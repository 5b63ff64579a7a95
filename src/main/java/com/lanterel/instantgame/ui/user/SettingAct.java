/*
 * Shows the app's settings screen as one ListView of SetItem rows built by getData, where header
 * rows separate sections and a tapped row runs the click listener stored on that row. The rows
 * depend on the account: tourists get no account-security, binding, blacklist, privacy or exit
 * rows, and the password row appears only when the cloud contact has a cellphone. Binding QQ or
 * WeChat starts a third-party login whose callback stores oauthId and oauthType and passes them to
 * dealByThirdApp, which asks the server to bind and then relabels the row. Logout goes through
 * SetPresenter, and both its result and its error end in LoginHandler.logout and finish.
 */
package com.lanterel.instantgame.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import basic.common.controller.IPermissionEnum;
import basic.common.http.HTTPException;
import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.login.BindMobileAct;
import basic.common.login.LoginHandler;
import basic.common.login.ModifyPsdAct;
import basic.common.login.thirdLogin.AbsThirdLogin;
import basic.common.login.thirdLogin.ThirdLoginFactory;
import basic.common.model.AccountInfo;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.util.AndroidSysUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.LXUtil;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.SetItemAdapter;
import com.lanterel.instantgame.config.SetManager;
import com.lanterel.instantgame.contact.set.SetContact;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.user.SetItem;
import com.lanterel.instantgame.presenter.set.SetPresenter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingAct extends AbsBaseFragmentActivity implements SetContact.View, AdapterView.OnItemClickListener, AbsThirdLogin.OnThirdLoginListener {
    // 消息
    public static final int MSG_LOGOUT_SUCCESS = 1001;
    /**
     * Message codes count up from 1001, so MSG_LOGOUT_FAIL is 1002, the two cache codes are 1003
     * and 1004, and MSG_LOGOUT_FORWARD is 1005; they must stay distinct for the switch in handler.
     */
    public static final int MSG_LOGOUT_FAIL = MSG_LOGOUT_SUCCESS + 1;
    public static final int MSG_CLEAR_IMAGCHACHE_FAIL = MSG_LOGOUT_FAIL + 1;
    public static final int MSG_CLEAR_IMAGCHACHE_SUCCESS = MSG_CLEAR_IMAGCHACHE_FAIL + 1;
    public static final int MSG_LOGOUT_FORWARD = MSG_CLEAR_IMAGCHACHE_SUCCESS + 1;
    // Dialog
    private final static int CHANGELOGIN_DIALOG = 0;
    private final static int CLEARCACHE_DIALOG = 1;
    private ListView set_list;// 设置各项列表
    private SetItemAdapter adapter;
    private ArrayList<SetItem> myData;
    private SetContact.Presenter setPresenter;
    private String parentActivity;// 父类

    private AbsThirdLogin thirdLogin;
    private String thirdName;
    private String oauthId;
    private int oauthType;
    private AccountInfo accountInfo;
    private SetItem detailData;
    private SetItem psdData;
    private SetItem bindPhoneData;
    private SetItem bindQQData;
    private SetItem bindWXData;

    /**
     * Runs on the looper of the thread that creates the activity. Every message first dismisses
     * the progress dialog. Both logout outcomes are re-posted as MSG_LOGOUT_FORWARD, so the screen
     * finishes in one place, and the cache codes only show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {
                case MSG_LOGOUT_SUCCESS:
                case MSG_LOGOUT_FAIL:
                    sendEmptyMessage(MSG_LOGOUT_FORWARD);
                    break;
                case MSG_CLEAR_IMAGCHACHE_FAIL:
                    showToast("清除缓存图片失败");
                    break;
                case MSG_CLEAR_IMAGCHACHE_SUCCESS:
                    showToast("清除缓存图片成功");
                    break;
                case MSG_LOGOUT_FORWARD:
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getInflateLayout() {
        return R.layout.act_set_list;
    }

    @Override
    public String getStatisticsEventId() {
        return "page_setting";
    }

    @Override
    protected void requestDataFromServer(boolean isUpRefresh) {

    }

    @Override
    protected void setUpView(View contentView) {
        accountInfo = LXApplication.getInstance().getAccountInfo();
        Topbar topbar = $(R.id.topbar);
        topbar.showConfig("设置", 0, null);
        set_list = (ListView) contentView.findViewById(R.id.set_list);
        set_list.setOnItemClickListener(this);
        // getData must run before the adapter is built, because the adapter is handed myData. The
        // presenter is created afterwards, which works because only the exit dialog uses it, after
        // a tap.
        getData();
        adapter = new SetItemAdapter(this, myData);
        set_list.setAdapter(adapter);
        setPresenter = new SetPresenter(this);
    }

    @Override
    protected void getBundle(Bundle bundle) {
        Bundle data = bundle;
        // Without a bundle, parentActivity stays null.
        if (data != null) {
            parentActivity = data.getString("parentActivity");
        }
    }

    @Override
    public void registerComponent() {
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        if ("com.lianxi.ismpbc.bind.accound.phone.success".equals(action)) {
            if (bindPhoneData != null) {
                if (adapter != null) {
                    bindPhoneData.setName("已绑定");
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    // 获取数据
    private void getData() {
        // Builds the row list from scratch, and the order of the add calls is the order on screen.
        // SetItem(true) rows are section headers, and some get a title through setText.
        myData = new ArrayList<SetItem>();
        SetItem setItem;

        setItem = new SetItem(true);
        myData.add(setItem);

        detailData = new SetItem("系统通知栏消息", new SetItem.ClickLisener() {

            @Override
            public void onclick() {
                // Toggles the notification row: the new checked state is saved through SetManager
                // at once and the list is redrawn, so the switch and the stored preference stay in
                // step.
                showProgressDialog();
                detailData.setChecked(!detailData.isChecked());
                SetManager.setMsgShowDetail(context, detailData.isChecked());
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }
        });
        detailData.setType(1);
        detailData.setType(1);
        // The initial state is read from the stored preference, so reopening the screen shows the
        // last saved choice.
        detailData.setChecked(SetManager.getMsgShowDetail(context));
        myData.add(detailData);
        if (!LXApplication.getInstance().isTourist()) {//不是游客
            // With an empty cellphone the whole account-security section, header included, is
            // skipped.
            if (StrUtil.isNotEmpty(LXApplication.getInstance().getCloudContact().getCellphone())) {
                //设置头
                setItem = new SetItem(true);
                setItem.setText("账号安全");
                myData.add(setItem);

                // 账号安全
                psdData = new SetItem("修改登陆密码", new SetItem.ClickLisener() {

                    @Override
                    public void onclick() {
                        Intent intent = new Intent(context, ModifyPsdAct.class);
                        IntentHelper.startActivityWithAnim(context, intent);
                    }
                });
                psdData.setType(2);
                myData.add(psdData);
            }
            //设置头
            setItem = new SetItem(true);
            setItem.setText("账号管理");
            myData.add(setItem);
            // 绑定手机号
            bindPhoneData = new SetItem("手机号", new SetItem.ClickLisener() {

                @Override
                public void onclick() {
                    // A tap opens the bind screen only when no number is bound; once a number is
                    // bound the row does nothing. The label changes later, through the bind-phone
                    // event in onEventMainThread.
                    if (StrUtil.isEmpty(LXApplication.getInstance().getCloudContact().getCellphone())) {
                        Intent intent = new Intent(context, BindMobileAct.class);
                        IntentHelper.startActivityWithAnim(context, intent);
                    }
                }
            });

            bindPhoneData.setType(2);
            // The label is 已绑定 when a cellphone exists and empty otherwise. The QQ and WeChat rows
            // follow the same pattern with their uids.
            bindPhoneData.setName((StrUtil.isNotEmpty(LXApplication.getInstance().getCloudContact().getCellphone())) ? "已绑定" : "");
            myData.add(bindPhoneData);
            // qq
            bindQQData = new SetItem("QQ绑定", new SetItem.ClickLisener() {

                @Override
                public void onclick() {
                    if (StrUtil.isEmpty(LXApplication.getInstance().getCloudContact().getQq_uid())) {
                        // Type 9 is the code that dealByThirdApp matches to store a QQ uid. The
                        // login object is kept in a field so that its result reaches
                        // onThirdLoginCompelete and it can be released afterwards.
                        thirdLogin = ThirdLoginFactory.createThirdLogin(context, 9,
                                SettingAct.this);
                        thirdLogin.login();
                    }
                }
            });

            bindQQData.setType(2);
            bindQQData.setName((StrUtil.isNotEmpty(LXApplication.getInstance().getCloudContact().getQq_uid())) ? "已绑定" : "");
            myData.add(bindQQData);
            // 微信
            bindWXData = new SetItem("微信绑定", new SetItem.ClickLisener() {

                @Override
                public void onclick() {
                    if (StrUtil.isEmpty(LXApplication.getInstance().getCloudContact().getWechat_uid())) {
                        // WeChat binding needs the WeChat package installed; otherwise only a hint
                        // is shown and no login starts. Type 4 is matched in dealByThirdApp to
                        // store the WeChat uid.
                        if (AndroidSysUtil.isAppInstalled(context, "com.tencent.mm")) {
                            thirdLogin = ThirdLoginFactory.createThirdLogin(context, 4,
                                    SettingAct.this);
                            thirdLogin.login();
                        } else {// 没有安装微信
                            LoggerUtil.show(context, context.getString(R.string.weixin_uninstall));
                        }
                    }
                }
            });
            bindWXData.setType(2);
            bindWXData.setName((StrUtil.isNotEmpty(LXApplication.getInstance().getCloudContact().getWechat_uid())) ? "已绑定" : "");
            myData.add(bindWXData);

            // 设置头
            setItem = new SetItem(true);
            myData.add(setItem);

            // 行为管理-黑名单
            setItem = new SetItem("黑名单", new SetItem.ClickLisener() {

                @Override
                public void onclick() {
                    IntentHelper.gotoSettingBlackListAct(context);
                }
            });
            setItem.setType(2);
            myData.add(setItem);

            // 行为管理-隐私
            setItem = new SetItem("隐私", new SetItem.ClickLisener() {

                @Override
                public void onclick() {
                    IntentHelper.gotoSettingPrivacyAct(context);
                }
            });
            setItem.setType(2);
            myData.add(setItem);

        }

        // 关于我们
        setItem = new SetItem("关于我们", new SetItem.ClickLisener() {

            @Override
            public void onclick() {
                IntentHelper.gotoSettingAboutAct(context);
            }
        });
        setItem.setType(2);
        myData.add(setItem);
        // 设置头
        setItem = new SetItem(true);
        myData.add(setItem);
        // 清除缓存
        setItem = new SetItem("清除缓存", new SetItem.ClickLisener() {

            @Override
            public void onclick() {
                showClearCache();
            }
        });
        setItem.setType(2);
        myData.add(setItem);

        // 设置头
        setItem = new SetItem(true);
        myData.add(setItem);

        // 检查更新
        setItem = new SetItem("检查更新", new SetItem.ClickLisener() {

            @Override
            public void onclick() {
                // The check first asks for external storage write permission, and the update
                // broadcast itself is sent from dealPermissionsRequest once the grant comes back.
                Toast.makeText(context, "请稍侯...", Toast.LENGTH_SHORT).show();
                requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
            }
        });
        setItem.setType(2);
        myData.add(setItem);

        // 设置头
        setItem = new SetItem(true);
        myData.add(setItem);
        // 退出
        setItem = new SetItem("退出", new SetItem.ClickLisener() {

            @Override
            public void onclick() {
                loginOutDialog();
            }
        });
        // The exit row is built for everyone with type -1 instead of 2, but it is added only for
        // users who are not tourists.
        setItem.setType(-1);
        if (!LXApplication.getInstance().isTourist()) {
            myData.add(setItem);
        }

        // 设置头
        setItem = new SetItem(true);
        myData.add(setItem);
    }


    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        super.dealPermissionsRequest(requestCode, permissions, grantResults);
        // Only the first entry of the result is checked, which matches the single permission
        // requested by the check-update row.
        if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && grantResults[0]) {
            LXUtil.sendCheckupdateBroadCast(context, false);
        }

        // Returns true whatever the outcome.
        return true;
    }

    // 清除图片缓存提示
    private void showClearCache() {
        LXDialog dialog = new LXDialog.Builder(context).setMessage("清除缓存？")
                .setPositiveButton("确定", new LXDialog.Builder.LXDialogInterface() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        // clearCache runs synchronously on the UI thread between show and dismiss,
                        // so the progress dialog closes as soon as the Glide disk and memory
                        // caches have been cleared.
                        showProgressDialog();
                        clearCache();
                        dismissProgressDialog();

                    }
                }).create();
        dialog.show();
    }

    // 清除图片缓存
    private void clearCache() {
        GlideImgManager.getInstance().clearDiskCache(context);
        GlideImgManager.getInstance().clearMemoryCache(context);
    }

    // 退出登录
    private void loginOutDialog() {
        LXDialog dialog = new LXDialog.Builder(context).setMessage("确定退出？")
                .setPositiveButton("退出", new LXDialog.Builder.LXDialogInterface() {
                    @Override
                    public void onClick(DialogInterface dialog, View view) {
                        showProgressDialog();
                        // The progress dialog opened here is closed by logoutResult or onError.
                        // Both of them call LoginHandler.logout and finish, whether or not the
                        // server call succeeds.
                        setPresenter.logout(LXApplication.getInstance().getToken());
                    }
                })
                .create();
        dialog.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes myData directly, so the adapter must show exactly the rows of
        // myData in the same order.
        SetItem item = myData.get(position);
        item.getListener().onclick();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here and is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // thirdLogin is null until a QQ or WeChat binding has been started.
        if (thirdLogin != null) {
            thirdLogin.onDestory();
        }
    }

    @Override
    public void logoutResult(BaseBean baseBean) {
        // The response is not inspected, so success ends the same way as onError below.
        dismissProgressDialog();
        LoginHandler.logout(context, eventBus);
        finish();
    }

    @Override
    public void onError() {
        dismissProgressDialog();
        LoginHandler.logout(context, eventBus);
        finish();
    }


    /**
     * Requires oauthId and oauthType to have been stored by onThirdLoginCompelete. Reads the
     * third-party name into thirdName, then asks the server through LoginHandler.bindThird to
     * attach this OAuth id to the account.
     */
    private void dealByThirdApp() {

        showProgressDialog();
        thirdName = (String) AbsThirdLogin.getThirdPartyInfo(context, oauthId, oauthType).get("thirdName");
        AbsThirdLogin.getThirdPartyOauthToken(context, oauthId, oauthType);
        AbsThirdLogin.getAccountType(oauthType);
        LoginHandler.bindThird(context, oauthId, oauthType, new HttpResponseListener() {
            @Override
            public void onError(Object tag, HTTPException e) {
                dismissProgressDialog();//关闭进度条窗口
                LoggerUtil.showNetError(context);
            }

            @Override
            public void onComplete(Object tag, String o) {
                dismissProgressDialog();//关闭进度条窗口
                try {
                    JSONObject jsonObject = new JSONObject(o);
                    int resultCode = jsonObject.optInt("code");
                    // Code 200 in the response body counts as success. For example, oauthType 4
                    // stores oauthId as the WeChat uid and relabels the WeChat row, the list is
                    // redrawn, and the changed contact is passed to updateCloudContact.
                    if (resultCode == 200) {
                        CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
                        if (oauthType == 4) {
                            cloudContact.setWechat_uid(oauthId);
                            bindWXData.setName("已绑定");
                        } else if (oauthType == 9) {
                            cloudContact.setQq_uid(oauthId);
                            bindQQData.setName("已绑定");
                        }
                        adapter.notifyDataSetChanged();
                        LXApplication.getInstance().updateCloudContact(cloudContact);
                    } else {
                        // Any other code is turned into a hint by ServerCodeUtil and shown as a
                        // toast.
                        String hint = ServerCodeUtil.getInstance().getErrorHite(resultCode);
                        showToast(hint);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the result, such as a body that is
                    // not valid JSON, shows a generic error.
                    LoggerUtil.show(context, "未知错误");
                }
            }
        });
    }

    @Override
    public void onThirdLoginCompelete(String oauthId, int oauthType) {
        // An empty id means authorisation gave nothing usable, so nothing is sent to the server.
        // The login object is released in both branches.
        if (StrUtil.isEmpty(oauthId)) {
            LoggerUtil.show(context, "获取授权信息失败");
        } else {
            this.oauthId = oauthId;
            this.oauthType = oauthType;
            dealByThirdApp();
        }
        if (thirdLogin != null) {
            thirdLogin.onDestory();
        }
    }

    @Override
    public void onThirdLoginError(int thirdtype) {
        showToast("授权失败");
        if (thirdLogin != null) {
            thirdLogin.onDestory();
        }
    }

    @Override
    public void composite(Disposable disposable) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void setHiddenGpsResult(int modifyHiddenGpsType, BaseBean baseResponseBean) {

    }
}
