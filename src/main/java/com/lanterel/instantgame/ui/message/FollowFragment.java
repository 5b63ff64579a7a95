/*
 * Shows the users this account follows, as a contact list sectioned by first letter.
 * getDataFromNet requests the list through ContactHttpHandler.getFollowedList, dealData turns the
 * "msg" array into CloudContact objects held in allData, and refreshAdapter redraws from getData,
 * which sorts allData first. A reload is triggered by setUpYourView at setup, by pulling down
 * springView, or by a follow-update broadcast delivered over eventBus. Letter headers come from
 * onFillingSection and depend on that sorted order.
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
 * 关注Fragment
 */

public class FollowFragment extends AbsPersonListFragment<CloudContact> {

    /**
     * Backing list returned by getData. Its contents are swapped after each successful parse and
     * sorted by onSortData.
     */
    private ArrayList<CloudContact> allData = new ArrayList<>();

    /**
     * Matches unRegisterComponet, so broadcasts reach onEventMainThread only while this fragment
     * is registered.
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
        // Any follow status change triggers a full reload from the server instead of a local edit
        // of one entry.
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
    protected ArrayList<CloudContact> getData() {
        // Sorting on each read keeps the order that the section headers in onFillingSection
        // compare against.
        onSortData(allData);
        return allData;
    }

    @Override
    protected void getBundle(Bundle bundle) {

    }

    @Override
    protected void setUpYourView() {
        getSideBar().setVisibility(View.VISIBLE);
        // The side index is built from allData as it is now, before the fetch below has completed.
        getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(allData));
        // First load. The data is applied later, when the listener in getDataFromNet fires.
        getDataFromNet();
    }


    @Override
    protected void initRecyclerView(View mRootView) {
        super.initRecyclerView(mRootView);
        // Pull-down refresh fetches the whole list again. The load-more callback is empty, so the
        // list comes from one request.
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

    private void getDataFromNet() {
        ContactHttpHandler.getFollowedList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject resultObj) {
                // The indicator is stopped on both outcomes, so the pull-down header does not stay
                // active.
                springView.onFinishFreshAndLoad();
                dealData(resultObj);
            }

            @Override
            public void onError(Object object, String errorMsg) {
                // On error, allData and the displayed rows stay as they were.
                LoggerUtil.show(context, errorMsg);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void dealData(JSONObject data) {
        try {
            // Rows are collected in a temporary list first, so if any element fails to parse, the
            // catch is reached before allData is touched.
            ArrayList<CloudContact> list = new ArrayList<>();
            if (data != null) {
                // optJSONArray returns null for a missing or non-array "msg". That case, a null
                // response and an empty array all leave allData empty after the clear.
                JSONArray jsonArray = data.optJSONArray("msg");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        list.add(new CloudContact(object));
                    }
                }
            }
            // The list is cleared and refilled in place because getData hands out this same list
            // object.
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
        // Visibility is made VISIBLE first because recycled row views may keep GONE from a row
        // shown earlier.
        tv_section.setVisibility(View.VISIBLE);
        // The header appears at each change of first letter. Top chars C, D, D give headers at
        // rows 0 and 1 and none at row 2. The position-0 test comes first, so preItem is not read
        // for the first row.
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
        // The parameter is ignored and the field allData is always the list sorted. getData passes
        // that same list anyway.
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
