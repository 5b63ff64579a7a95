package com.lanterel.instantgame.ui.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import basic.common.http.FunHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 黑名单：列出我拉黑的人，"移出"把对方移出黑名单
 */
public class BlackListAct extends AbsBaseFragmentActivity {

    private ArrayList<CloudContact> myData = new ArrayList<>();
    private BaseQuickAdapter<CloudContact, BaseViewHolder> adapter;
    private TextView view_empty;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_black_list;
    }

    @Override
    protected void setUpView(View view) {
        Topbar topbar = $(R.id.topbar);
        topbar.showConfig("黑名单", true, false, false);
        view_empty = $(R.id.view_empty);
        view_empty.setOnClickListener(v -> getData());
        RecyclerView rv_list = $(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new BaseQuickAdapter<CloudContact, BaseViewHolder>(R.layout.item_black_list, myData) {
            @Override
            protected void convert(BaseViewHolder helper, CloudContact item) {
                LXContactLogo logo = helper.getView(R.id.logo);
                logo.initContactLogo(item.getId(), item.getLogo());
                helper.setText(R.id.name, item.getName());
                helper.getView(R.id.tv_remove).setOnClickListener(v -> cancelBlack(item));
            }
        };
        adapter.setOnItemClickListener((a, v, position) -> IntentHelper.gotoPersonInformationAct(context, myData.get(position).getId()));
        rv_list.setAdapter(adapter);
        getData();
    }

    private void getData() {
        showProgressDialog();
        HttpHandler.blackList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                dismissProgressDialog();
                myData.clear();
                JSONArray array = data.optJSONArray("msg");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        myData.add(new CloudContact(array.optJSONObject(i)));
                    }
                }
                refresh();
            }

            @Override
            public void onError(Object tag, String e) {
                dismissProgressDialog();
                if (StrUtil.isNotEmpty(e)) {
                    showToast(e);
                }
                refresh();
            }
        });
    }

    private void cancelBlack(final CloudContact contact) {
        showProgressDialog();
        HttpHandler.cancelBlack(contact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject data) {
                dismissProgressDialog();
                myData.remove(contact);
                contact.setSelfBlack(2);
                IntentHelper.sendUpdatePersonBlack(eventBus, contact);
                refresh();
            }

            @Override
            public void onError(Object tag, String e) {
                dismissProgressDialog();
                if (StrUtil.isNotEmpty(e)) {
                    showToast(e);
                }
            }
        });
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        view_empty.setVisibility(myData.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
