/*
 * Lets the user pick a withdrawal amount from server-supplied options and submit it, showing the
 * gold-coin total and its approximate yuan value. setUpView sets up the top bar and a two-column
 * grid and draws cached figures with initData. It then sends three requests: the amount options,
 * the exchange rate and the gold-coin total. The rate and total callbacks save their results in
 * the application's CloudContact and redraw through initData, so they may return in any order.
 * Submitting checks the selected amount against total times rate before calling getMoney, and each
 * outcome is shown through showWithdrawDialog.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import basic.common.http.FunHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.model.GoldInfo;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusWithdrawStatusDialog;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.SelectCashNumAdapter;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.user.SelectCashNum;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要提现
 */
public class WithdrawHomeAct extends AbsBaseFragmentActivity {
    private RecyclerView moneySelectGridView;
    /**
     * Amount options shown in the grid, together with their selected flags, which the submit
     * handler reads to find the chosen option.
     */
    private List<SelectCashNum> myData = new ArrayList<>();
    private SelectCashNumAdapter adapter;
    private TextView availableRmbTv;
    private TextView kCoinSumTv;

    //顶部
    private Topbar topbar;
    /**
     * Snapshot of the application's contact, fetched again after every update so initData shows
     * current values; when it is null, initData does nothing.
     */
    private CloudContact showContact;
    private TextView submitBtn;
    private TextView submit_desc;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_get_cash;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void setUpView(View rootView) {
        showContact = LXApplication.getInstance().getCloudContact();
        topbar = $(R.id.topbar);
        kCoinSumTv = $(R.id.kCoinSumTv);
        availableRmbTv = $(R.id.availableRmbTv);
        submit_desc = $(R.id.submit_desc);
        moneySelectGridView = (RecyclerView) $(R.id.moneySelectGridView);
        submitBtn = $(R.id.submitBtn);

        topbar.setTitle("我要提现");
        topbar.showButtonText("提现记录", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
                // The right-hand text button opens the withdrawal history screen.
                Intent i = new Intent(context, WithdrawHistoryAct.class);
                IntentHelper.startActivityWithAnim(context, i);
            }
        });

        // A frozen layout ignores scroll input, and nested scrolling is off, so the grid does not
        // scroll on its own inside the page.
        moneySelectGridView.setLayoutFrozen(true);
        GridLayoutManager gm = new GridLayoutManager(context, 2);
        gm.setOrientation(GridLayoutManager.VERTICAL);
        moneySelectGridView.setLayoutManager(gm);
        moneySelectGridView.setNestedScrollingEnabled(false);

        // initData runs before any request so cached figures appear at once; the rate, total and
        // profile-update paths call it again with fresh values.
        initData();
        getData();
        initListener();
        goldcoinExchangeRMB();
        getGoldcoinInfo();
    }

    private void initData() {
        if (showContact == null) {
            return;
        }
        kCoinSumTv.setText("" + showContact.getGoldInfo().getTotal());
        DecimalFormat df = new DecimalFormat("0.00");
        // Total times rate, formatted with two decimals: a total of 1234 at rate 0.01 gives 12.34,
        // shown as 约12.34元; a total of 50 at the same rate shows 约0.50元.
        double showLucky = showContact.getGoldInfo().getTotal() * showContact.getExchangeRate();
        availableRmbTv.setText("约" + df.format(showLucky) + "元");
    }

    //请求兑换比例接口
    private void goldcoinExchangeRMB() {
        HttpHandler.goldcoinExchangeRMB(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject msgObj) {
                dismissProgressDialog();
                if (msgObj != null) {
                    try {
                        double rate = msgObj.optDouble("msg");
                        CloudContact contact = LXApplication.getInstance().getCloudContact();
                        // The rate is written into the shared contact and saved through
                        // updateCloudContact, so the submit check, which reads the contact again,
                        // uses the new rate.
                        contact.setExchangeRate(rate);
                        LXApplication.getInstance().updateCloudContact(contact);
                        showContact = LXApplication.getInstance().getCloudContact();
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
            }
        });
    }

    //请求金币总额接口
    private void getGoldcoinInfo() {
        HttpHandler.getGoldcoinInfo(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject msgObj) {
                dismissProgressDialog();
                if (msgObj != null) {
                    try {
                        JSONObject object = msgObj.optJSONObject("msg");
                        GoldInfo goldinfo = new GoldInfo(object);
                        // The new gold info is saved through updateGoldInfo, then showContact is
                        // fetched again so initData reads the updated total.
                        LXApplication.getInstance().updateGoldInfo(goldinfo);
                        showContact = LXApplication.getInstance().getCloudContact();
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
            }
        });
    }


    private void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCashNum m = null;
                // Takes the first option flagged as selected. dealData preselects the first option
                // and each tap keeps the tapped one selected, so m stays null when no options have
                // loaded.
                if (myData != null && myData.size() > 0) {
                    for (int i = 0; i < myData.size(); i++) {
                        if (myData.get(i).isSelect()) {
                            m = myData.get(i);
                            break;
                        }
                    }
                }

                if (m == null) {
                    showToast("请选择提现金额");
                    return;
                }
                // The option's cash value, parsed as an integer, may not exceed total times rate.
                // With a total of 5000 and a rate of 0.001 the limit is 5.0, so choosing "10"
                // shows dialog code 8286 and sends no request.
                if (Integer.parseInt(m.getCashNum()) > LXApplication.getInstance().getCloudContact().getGoldInfo().getTotal() * LXApplication.getInstance().getCloudContact().getExchangeRate()) {
                    showWithdrawDialog(8286);
                    return;
                }
                // Only the selected option's element id is passed to the withdrawal request.
                getMoney(m.getElement_id());
            }
        });

        submit_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, WithdrawIntroductionsAct.class);
                IntentHelper.startActivityWithAnim(context, i);
            }
        });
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
        // A profile update from elsewhere refreshes the figures from the stored contact without a
        // network call.
        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            //更新完成
            showContact = LXApplication.getInstance().getCloudContact();
            initData();
        }
    }


    private void getData() {
        getMoneyElement();
    }


    private void initAdapter() {
        if (adapter != null) {
            // There is no replaceData call here: dealData clears and refills the same myData
            // object that was given to the adapter's constructor, so later loads only notify a
            // data change.
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SelectCashNumAdapter(context, myData);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                    if (myData == null || (myData.size() - 1) < i) {
                        return;
                    }

                    SelectCashNum dailyMission = myData.get(i);

                    // Selection is by element id: the tapped option and any other option with the
                    // same id become selected, and all others are cleared.
                    for (int j = 0; j < myData.size(); j++) {
                        if (myData.get(j).getElement_id() == dailyMission.getElement_id()) {
                            myData.get(j).setSelect(true);
                        } else {
                            myData.get(j).setSelect(false);
                        }
                    }
                    // This adapter is the callback's parameter, the one the click came from.
                    adapter.notifyDataSetChanged();
                }
            });

            moneySelectGridView.setAdapter(adapter);
        }
    }


    private void getMoneyElement() {
        HttpHandler.getMoneyElement(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject msgObj) {
                dismissProgressDialog();
                dealData(msgObj);
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
    }

    private void dealData(JSONObject jsonObject) {
        try {
            // Options are parsed into a temporary list first, so an exception from getJSONObject
            // or the SelectCashNum constructor leaves the current options as they were.
            ArrayList<SelectCashNum> list = new ArrayList<>();
            if (jsonObject != null) {
                JSONArray array = jsonObject.optJSONArray("msg");
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        SelectCashNum m = new SelectCashNum(obj);
                        // Only options whose allow value is 0 are kept for display.
                        if (m.getAllow() == 0){
                            list.add(m);
                        }

                    }
                }
            }

            myData.clear();
            myData.addAll(list);
            if (myData.size() > 0) {
                // The first kept option is preselected, so submitting without tapping withdraws
                // that amount.
                myData.get(0).setSelect(true);
            }
            initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提现
    private void getMoney(int element_id) {
        // The progress dialog raised here is dismissed in every callback below.
        showProgressDialog();
        HttpHandler.getMoney(element_id, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject msgObj) {
                dismissProgressDialog();
                showWithdrawDialog(200);
                // After a successful withdrawal the total and the option list are both reloaded,
                // and the reloaded options have their first entry preselected again.
                getGoldcoinInfo();
                getMoneyElement();
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
            }

            // This overload receives a response code and hands it to the status dialog; the
            // two-argument onError above only dismisses progress.
            @Override
            public void onError(Object tag, String msg, String detailMsg, int code) {
                super.onError(tag, msg, detailMsg, code);
                dismissProgressDialog();
                showWithdrawDialog(code);
            }
        });
    }

    private void showWithdrawDialog(int code) {
        // Every result, local or from the server, goes through this dialog, keyed only by the
        // numeric code.
        final CusWithdrawStatusDialog cusWithdrawStatusDialog = new CusWithdrawStatusDialog(context, code, "");
        cusWithdrawStatusDialog.setClickListener(new CusWithdrawStatusDialog.ClickListener() {
            @Override
            public void onOkClick(int code) {
                // This code is the one the dialog passes back on OK, and it shadows the method's
                // parameter; 8283 closes the dialog and opens settings.
                if (code == 8283) {
                    cusWithdrawStatusDialog.dismiss();
                    IntentHelper.gotoSettingAct(context);
                } else {
                    cusWithdrawStatusDialog.dismiss();
                    // Any other code closes the dialog, posts the wallet-home finish action on the
                    // event bus, switches to main tab 2 and closes this screen. OK after a
                    // successful withdrawal (code 200) therefore also leaves.
                    Intent i = new Intent("com.lanterel.instantgame.action.wallet.home.finish");
                    eventBus.post(i);
                    IntentHelper.goToMainTab(context, 2);
                    finish();
                }
            }
        });
        cusWithdrawStatusDialog.showBottomDialog();
    }

}
