/*
 * Shows the user's fans as a contact list sectioned by first letter. getDataFromNet requests the
 * list through ContactHttpHandler.getFansList, dealData parses the "msg" array into CloudContact
 * objects stored in allData, and refreshAdapter redraws from getData, which sorts allData before
 * returning it. A reload starts from three places: setUpYourView at setup, the pull-down header of
 * springView, and a follow-update broadcast received over eventBus. onFillingSection draws the
 * letter headers, which depend on that sorted order.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.http.FunHttpResponseListener;
import basic.common.library.recyclerview.DefaultHeader;
import basic.common.library.recyclerview.SpringView;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.util.PinyinUtil;
import basic.common.widget.fragment.AbsPersonListFragment;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝Fragment
 */

public class FansFragment extends AbsPersonListFragment<CloudContact> {

    /**
     * Backing list handed out by getData. Its contents are replaced after each successful parse,
     * and onSortData sorts it.
     */
    private ArrayList<CloudContact> allData = new ArrayList<>();

    /**
     * Paired with unRegisterComponet, so onEventMainThread gets broadcasts only while this
     * fragment is registered on eventBus.
     */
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
        if (intent == null) return;
        // On a follow status change, the whole list is fetched again rather than one entry being
        // edited locally.
        if ("com.lanterel.instantgame.action.update.follow.person.success".equals(intent.getAction())) {
            try {
                getDataFromNet();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onSetTopBar(Topbar topBar) {
        topBar.setVisibility(View.GONE);
    }

    @Override
    protected void onItemClick(CloudContact data) {
        IntentHelper.gotoPersonInformationAct(context, data.getAccountId());
    }

    @Override
    protected void initRecyclerView(View view) {
        super.initRecyclerView(view);
        // Pull-down refresh reloads the full list. The load-more callback below does nothing, so
        // one request fills the list.
        springView.setHeader(new DefaultHeader(context));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getDataFromNet();
            }

            @Override
            public void onLoadmore() {

            }
        });
    }

    @Override
    protected ArrayList<CloudContact> getData() {
        // Sorting on every read keeps the letter order that onFillingSection relies on, whatever
        // order the server sent.
        onSortData(allData);
        return allData;
    }

    @Override
    protected void getBundle(Bundle bundle) {

    }

    @Override
    protected void setUpYourView() {
        getSideBar().setVisibility(View.VISIBLE);
        // The side index is built from allData as it is when this line runs, before the fetch
        // below has returned.
        getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(allData));
        // Initial load. The result arrives later through the listener in getDataFromNet.
        getDataFromNet();
    }

    private void getDataFromNet() {
        ContactHttpHandler.getFansList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject resultObj) {
                // The refresh indicator is stopped on both success and error, so the pull-down
                // header does not stay active.
                springView.onFinishFreshAndLoad();
                dealData(resultObj);
            }

            @Override
            public void onError(Object object, String errorMsg) {
                // On failure, allData keeps its previous contents and the adapter is not
                // refreshed.
                LoggerUtil.show(context, errorMsg);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void dealData(JSONObject data) {
        try {
            // Entries are built in a temporary list first, so a parse error on any element skips
            // the clear below and leaves allData and the adapter unchanged.
            ArrayList<CloudContact> list = new ArrayList<>();
            if (data != null) {
                // optJSONArray gives null when "msg" is absent or not an array. That case, a null
                // response and an empty array all end with allData cleared to an empty list.
                JSONArray jsonArray = data.optJSONArray("msg");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        list.add(new CloudContact(object));
                    }
                }
            }
            // The list is cleared and refilled rather than reassigned, because getData returns
            // this same object.
            allData.clear();
            allData.addAll(list);
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, LXContactLogo iv_head) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView iv_bottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView tv_name) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView iv_nameTailImg) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact preItem, TextView tv_section) {
        // Visibility is reset first because a recycled row view may still carry GONE from an
        // earlier row.
        tv_section.setVisibility(View.VISIBLE);
        // A header shows where the first letter changes. For top chars A, A, B, rows 0 and 2 show
        // "A" and "B" and row 1 hides its header. Position 0 is tested first, so preItem is not
        // read for the first row.
        if (helper.getPosition() == 0 || preItem.getTopChar() != item.getTopChar()) {
            tv_section.setText(item.getTopChar() + "");
        } else {
            tv_section.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> allData) {
        // The argument is not used. The field allData is always the list sorted, and getData
        // passes that same list.
        ContactHandler.sortList(this.allData);
        return false;
    }

    private void addFollow(final CloudContact data) {
        showProgressDialog();
        HttpHandler.addFollow(data.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject resultObj) {
                dismissProgressDialog();
                showToast("关注成功，互相关注即为好友");
                data.setIsFollow(1);
                IMYTXUtil.followPersonMessage(data, TIMConversationType.C2C);
                IntentHelper.sendUpdatePersonFollow(eventBus, data);
                refreshAdapter();
            }

            @Override
            public void onError(Object object, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    private void cancelFollow(final CloudContact data) {
        HttpHandler.cancelFollow(data.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject resultObj) {
                dismissProgressDialog();
                data.setIsFollow(2);
                IntentHelper.sendUpdatePersonFollow(eventBus, data);
                refreshAdapter();
            }

            @Override
            public void onError(Object object, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }
}
