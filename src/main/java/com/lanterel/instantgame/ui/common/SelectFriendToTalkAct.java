/*
 * Shows the user's followed contacts as a letter-sectioned list with a side index bar, and opens a
 * one-to-one chat with whichever contact is tapped. On create, the existing allData list is handed
 * to the adapter and a network fetch starts; pull-to-refresh repeats the same fetch. Each
 * successful response replaces allData wholesale before the adapter is refreshed, and getData
 * sorts allData in place each time it is asked for, so allData is the single list that the fetch,
 * the adapter and the index bar all share.
 */
package com.lanterel.instantgame.ui.common;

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
import basic.common.widget.activity.AbsPersonListActivity;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择好友 请使用 getContactList接口
 */
public class SelectFriendToTalkAct extends AbsPersonListActivity<CloudContact> {
    /**
     * Read from the launching intent's "showAccountId" extra, holding -1 when the extra is absent.
     */
    private long showAccountId;

    /**
     * The one backing list for the screen; it is cleared and refilled on each successful fetch
     * rather than replaced, so references already held by the adapter stay valid.
     */
    private ArrayList<CloudContact> allData = new ArrayList<CloudContact>();

    @Override
    protected void onSetTopBar(Topbar topbar) {
        topbar.setTitle("发起聊天");
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                // Hides the soft keyboard using the window token of the view registered under 9002
                // before closing, so the keyboard does not stay up after the screen is gone.
                imm.hideSoftInputFromWindow(
                        viewManager.getView(9002)
                                .getWindowToken(), 0);
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAccountId = getIntent().getLongExtra("showAccountId", -1);
        readyForData();
    }

    /**
     * Binds allData only if the adapter already exists, then always starts a fetch; the list may
     * be empty until the response arrives.
     */
    private void readyForData() {
        if (adapter != null) {
            adapter.setData(allData);
        }
        getDataFromNet();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        springView.setHeader(new DefaultHeader(this));
        // Pulling down refetches the whole contact list; load-more does nothing, because the fetch
        // returns everything in one page.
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
        ContactHttpHandler.getContactList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object o, JSONObject jsonObject) {
                // The refresh indicator is stopped on both success and error, so a failed request
                // never leaves the spinner running.
                springView.onFinishFreshAndLoad();
                dealData(jsonObject);
            }

            @Override
            public void onError(Object o, String s) {
                LoggerUtil.show(context, s);
                springView.onFinishFreshAndLoad();
            }
        });
    }


    /**
     * Expects the response shape {"msg":{"follow":[...]}} and builds one CloudContact per array
     * element. A null response yields an empty list, so allData is cleared. A missing "msg" object
     * throws inside the try, leaving allData with its previous contents.
     */
    private void dealData(JSONObject jsonObject) {
        try {
            ArrayList<CloudContact> list = new ArrayList<>();
            if (jsonObject != null) {
                JSONArray array = jsonObject.optJSONObject("msg").optJSONArray("follow");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CloudContact contact = new CloudContact(object);
                        list.add(contact);
                    }
                }
            }
            allData.clear();
            allData.addAll(list);
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setEmptyView(View emptyView) {
        super.setEmptyView(emptyView);

    }

    @Override
    protected void onItemClick(CloudContact itemData) {
        IntentHelper.gotoChatCoverAct(context, itemData.getAccountId(), TIMConversationType.C2C);
    }

    /**
     * Sorting happens on every call, so the list is re-sorted whenever the base class asks for
     * data.
     */
    @Override
    protected ArrayList<CloudContact> getData() {
        onSortData(allData);
        return allData;
    }

    @Override
    protected void setUpYourView() {
        getSideBar().setVisibility(View.VISIBLE);
        // The side index letters are taken from allData as it stands when this runs, so they
        // reflect whatever data has been loaded by then.
        getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(allData));
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact itemData, LXContactLogo logo) {
        // Tapping the avatar opens the same C2C chat as tapping the row.
        logo.setmClickListener(new LXContactLogo.ClickListener() {
            @Override
            public void onClick() {
                IntentHelper.gotoChatCoverAct(context, itemData.getAccountId(), TIMConversationType.C2C);

            }
        });
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder holder, CloudContact itemData,
                                    CloudContact preItemData, TextView sectionView) {
        sectionView.setVisibility(View.VISIBLE);
        // A header is shown on the first row or when the first letter changes. For example, a
        // previous contact under 'A' followed by one under 'B' shows "B", while a second 'B'
        // contact hides its header.
        if (holder.getPosition() == 0 || preItemData.getTopChar() != itemData
                .getTopChar()) {
            sectionView.setText(itemData.getTopChar() + "");
        } else {
            sectionView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> allData) {
        // Sorts the activity's own allData field rather than the argument; getData passes that
        // same list, so the two are identical there.
        ContactHandler.sortList(this.allData);
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact itemData, TextView nameView) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact itemData, CheckBox cbCheck) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact itemData, ImageView imageView) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact itemData, ImageView icon) {
        return false;
    }

}
