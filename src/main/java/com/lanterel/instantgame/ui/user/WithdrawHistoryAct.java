/*
 * Shows the user's withdrawal records as a vertical list that can be refreshed by pulling down.
 * setUpView wires the views and the top bar, then shows a progress dialog and calls getData. A
 * pull-down refresh calls getData again. Each response, success or error, stops the spring
 * animation and dismisses the progress dialog. On success, dealData parses the records into myData
 * and initAdapter pushes them to the list, and initEmptyView then shows or hides the placeholder
 * from myData's size.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import basic.common.http.FunHttpResponseListener;
import basic.common.library.recyclerview.DefaultHeader;
import basic.common.library.recyclerview.SpringView;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.DefaultEmptyFooter;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.CashHistoryListAdapter;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.user.CashHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录
 */
public class WithdrawHistoryAct extends AbsBaseFragmentActivity {

    private RecyclerView rv_list;
    /**
     * Backing list shared by the adapter and initEmptyView; only dealData refills it, after a
     * successful parse.
     */
    private List<CashHistory> myData = new ArrayList<>();
    private CashHistoryListAdapter adapter;
    private SpringView mSwipeRefreshLayout;
    private Topbar topbar;
    private View view_empty;
    private TextView tv_tip;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_get_cash_history;
    }

    @Override
    protected void setUpView(View rootView) {
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        topbar = $(R.id.topbar);
        view_empty = $(R.id.view_empty);
        tv_tip = $(R.id.tv_tip);
        tv_tip.setText("暂无提现记录");
        mSwipeRefreshLayout = $(R.id.swipeRefreshLayout);

        topbar.setTitle("提现记录");
        topbar.showButtonText("帮助", 4);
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
                // The text button set above opens the feedback screen rather than a page on this
                // screen.
                IntentHelper.gotoFeedBackAct(context);
            }
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        rv_list.setLayoutManager(mLinearLayoutManager);
        mSwipeRefreshLayout.setType(SpringView.Type.FOLLOW);
        mSwipeRefreshLayout.setGive(SpringView.Give.TOP);
        mSwipeRefreshLayout.setHeader(new DefaultHeader(context));
        mSwipeRefreshLayout.setFooter(new DefaultEmptyFooter(context));
        mSwipeRefreshLayout.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadmore() {

            }
        });

        // The progress dialog covers the first load only; later loads come from the spring
        // header's refresh, and both callbacks dismiss it either way.
        showProgressDialog();
        getData();
    }


    private void getData() {
        HttpHandler.getMoneyLog(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject msgObj) {
                dismissProgressDialog();
                mSwipeRefreshLayout.onFinishFreshAndLoad();
                dealData(msgObj);
                initEmptyView();
            }

            @Override
            public void onError(Object tag, String msg) {
                // myData is not touched on error, so a failed refresh keeps the previously shown
                // rows and the empty view reflects those rows.
                mSwipeRefreshLayout.onFinishFreshAndLoad();
                dismissProgressDialog();
                showToast(msg);
                initEmptyView();
            }
        });
    }

    private void dealData(JSONObject jsonObject) {
        try {
            // Records go into a temporary list first, so if getJSONObject or the CashHistory
            // constructor throws, the catch below leaves myData and the displayed list as they
            // were.
            ArrayList<CashHistory> list = new ArrayList<>();
            if (jsonObject != null) {
                JSONArray array = jsonObject.optJSONArray("msg");
                // A missing or empty "msg" array yields an empty list, which clears the display
                // and makes initEmptyView show the placeholder.
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.getJSONObject(j);
                        CashHistory m = new CashHistory(obj);
                        list.add(m);
                    }
                }
            }

            myData.clear();
            myData.addAll(list);
            initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initAdapter() {
        // The first call creates and attaches the adapter; later calls give the existing adapter
        // the refreshed myData through replaceData.
        if (adapter != null) {
            adapter.replaceData(myData);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CashHistoryListAdapter(context, myData);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter,
                                        View view, int i) {
                    if (myData == null || (myData.size() - 1) < i) {
                        return;
                    }
                }
            });

            rv_list.setAdapter(adapter);
        }
    }


    private void initEmptyView() {
        // Only the placeholder's visibility is switched here: visible when there are no records,
        // gone otherwise.
        if (myData == null || myData.size() <= 0) {
            view_empty.setVisibility(View.VISIBLE);
        } else {
            view_empty.setVisibility(View.GONE);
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
            //更新完成

        }
    }

}
