/*
 * Shows the user's friends as an alphabetically sectioned contact list, and below it, while fewer
 * than five friends are loaded, a footer of up to five recommended people with follow and profile
 * actions. setUpYourView starts the friend request, builds the footer and starts the
 * recommendation request; pull-to-refresh repeats only the friend request, while the
 * follow-success broadcast on the event bus repeats both. Each friend response replaces allData as
 * a whole, refreshes the list and checks again whether the footer belongs. Recommendation
 * responses refill myDataPeople in place, the same list the footer adapter was built on, so
 * notifying that adapter shows them.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.http.FunHttpResponseListener;
import basic.common.library.recyclerview.DefaultHeader;
import basic.common.library.recyclerview.SpringView;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.model.CloudContact;
import basic.common.util.PinyinUtil;
import basic.common.widget.fragment.AbsPersonListFragment;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses adapter, springView, eventBus, context and the sidebar from AbsPersonListFragment. Every
 * onFilling hook returns false except onFillingSection, which sets the section header itself and
 * returns true.
 */
public class FriendsFragment extends AbsPersonListFragment<CloudContact> {

    /**
     * The one list object behind the main list: dealData clears and refills it rather than
     * replacing it, and getData sorts it in place.
     */
    private ArrayList<CloudContact> allData = new ArrayList<>();
    private View footerView;
    private LinearLayout ll_footer;
    private TextView tv_recommend_title;
    private RecyclerView rv_recommend;
    /**
     * Recommended people, at most five; adapterPeople holds this same list, so it is cleared and
     * refilled, never reassigned.
     */
    private List<CloudContact> myDataPeople = new ArrayList<>();
    private RecommendPersonListAdapter adapterPeople;

    @Override
    public void registerComponent() {
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    /**
     * Only the follow-success action triggers anything; it reloads both friends and
     * recommendations so both reflect the new follow state. Other Intents are ignored, and so is
     * any exception thrown while starting the requests.
     */
    @Override
    public void onEventMainThread(Intent event) {
        if (event == null)
            return;
        if ("com.lanterel.instantgame.action.update.follow.person.success".equals(event.getAction())) {
            try {
                getDataFromNet();
                recommendList();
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

    /**
     * Sorts allData in place through onSortData and then returns that same shared list, not a
     * copy.
     */
    @Override
    protected ArrayList<CloudContact> getData() {
        onSortData(allData);
        return allData;
    }

    @Override
    protected void setUpYourView() {
        getSideBar().setVisibility(View.VISIBLE);
        // The sidebar letters come from allData as it is when setup runs; later network loads
        // rebuild them through refreshAdapter.
        getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(allData));
        // Friends load asynchronously, so the footerData call below runs while allData is still
        // empty (size 0 < 5) and attaches the footer; the friend response checks it again.
        getDataFromNet();
        //footer
        initFooterer();
        // initFooterer above has to run first, because footerData attaches footerView and the
        // recommendation response notifies adapterPeople, both of which it creates.
        footerData();
        recommendList();
    }

    @Override
    protected void getBundle(Bundle bundle) {

    }

    @Override
    protected void setEmptyView(View emptyDataView) {
    }

    @Override
    protected void initRecyclerView(View mMainView) {
        super.initRecyclerView(mMainView);
        // springView is set up by super.initRecyclerView, so the header and listener are attached
        // after that call; pull-to-refresh reloads friends only, and load-more does nothing.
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

    /**
     * On success it stops the refresh animation, replaces allData and re-checks the footer; on
     * error it shows the message and stops the animation, leaving allData unchanged.
     */
    private void getDataFromNet() {
        ContactHttpHandler.getContactList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject result) {
                springView.onFinishFreshAndLoad();
                dealData(result);
                footerData();
            }

            @Override
            public void onError(Object tag, String msg) {
                LoggerUtil.show(context, msg);
                springView.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Makes one CloudContact per entry of result.msg.friend; a null result or an empty array gives
     * an empty list. Entries go into a local list first, so an exception while parsing (for
     * example, no msg object) leaves allData and the adapter untouched.
     */
    private void dealData(JSONObject result) {
        try {
            ArrayList<CloudContact> datas = new ArrayList<>();
            if (result != null) {
                JSONObject obj = result.optJSONObject("msg");
                JSONArray array = obj.optJSONArray("friend");
                if ((array != null) && (array.length() > 0)) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        CloudContact data = new CloudContact(jsonObject);
                        datas.add(data);
                    }
                }
            }
            allData.clear();
            allData.addAll(datas);
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a non-null success it refills myDataPeople, notifies the footer adapter, and shows or
     * hides the recommendation title and list depending on whether anyone arrived; an error shows
     * the message as a toast.
     */
    private void recommendList() {
        HttpHandler.recommendList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject result) {
                springView.onFinishFreshAndLoad();
                if (result != null) {
                    try {
                        myDataPeople.clear();
                        myDataPeople.addAll(dealRecommendList(result));
                        onInitPeopleAdapterView();
                        setPeopleView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object tag, String msg) {
                springView.onFinishFreshAndLoad();
                showToast(msg);
            }
        });
    }

    /**
     * Reads result.msg.list but keeps only indices 0 to 4: the loop breaks once i reaches 5, so a
     * ten-entry array gives five contacts. A parse exception makes it return null rather than a
     * partial list.
     */
    private ArrayList<CloudContact> dealRecommendList(JSONObject result) {
        ArrayList<CloudContact> datas = new ArrayList<>();
        if (result != null) {
            try {
                JSONObject obj = result.optJSONObject("msg");
                JSONArray array = obj.optJSONArray("list");
                if ((array != null) && (array.length() > 0)) {
                    for (int i = 0; i < array.length(); i++) {
                        if (i > 4)
                            break;
                        JSONObject jsonObject = array.getJSONObject(i);
                        CloudContact data = new CloudContact(jsonObject);
                        datas.add(data);
                    }
                }
            } catch (Exception e) {
                datas = null;
            }
        }
        return datas;
    }

    /**
     * The footer is inflated without a parent, so it only joins the list when footerData adds it.
     * The inner RecyclerView has a frozen layout and nested scrolling turned off, so it does not
     * scroll on its own inside the outer list. Its adapter is created here on the still-empty
     * myDataPeople.
     */
    private void initFooterer() {
        footerView = LayoutInflater.from(context).inflate(R.layout.view_message_recommend_person_list, null);
        ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);
        tv_recommend_title = (TextView) footerView.findViewById(R.id.tv_recommend_title);
        rv_recommend = (RecyclerView) footerView.findViewById(R.id.rv_recommend);
        rv_recommend.setLayoutFrozen(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rv_recommend.setLayoutManager(linearLayoutManager);
        rv_recommend.setNestedScrollingEnabled(false);
        onInitPeopleAdapterView();
    }

    /**
     * Removes the footer first so that repeated calls never attach it twice, then adds it back
     * only while fewer than five friends are loaded: it shows with 3 friends and stays removed
     * with 5 or more.
     */
    private void footerData() {
        adapter.removeFooterView(footerView);
        if (null == allData)
            return;
        if (allData.size() < 5) {
            adapter.addFooterView(footerView);
        }
    }


    private void setPeopleView() {
        if ((myDataPeople != null) && (myDataPeople.size() > 0)) {
            tv_recommend_title.setVisibility(View.VISIBLE);
            rv_recommend.setVisibility(View.VISIBLE);
        } else {
            tv_recommend_title.setVisibility(View.GONE);
            rv_recommend.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter only once, bound to myDataPeople; later calls just notify it. Both
     * listeners are set again on every call and replace the earlier ones; each looks the person up
     * by position in myDataPeople and ignores positions outside it.
     */
    private void onInitPeopleAdapterView() {
        if (null == adapterPeople) {
            adapterPeople = new RecommendPersonListAdapter(context, myDataPeople);
            rv_recommend.setAdapter(adapterPeople);
            adapterPeople.notifyDataSetChanged();
        } else {
            adapterPeople.notifyDataSetChanged();
        }
        adapterPeople.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                if ((myDataPeople == null) || (myDataPeople.size() - 1 < i))
                    return;
                // A true result from gotoLoginAct ends the click without opening the profile.
                if (LoginHandler.gotoLoginAct(context)) {
                    return;
                }
                CloudContact person = myDataPeople.get(i);
                IntentHelper.gotoPersonInformationAct(context, person.getAccountId());
            }
        });
        adapterPeople.setListener(new RecommendPersonListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(int action, int position) {
                if ((position < 0) ||  (position >= myDataPeople.size()))
                    return;
                final CloudContact person = myDataPeople.get(position);
                // Action 1 toggles follow based on the person's current state and action 2 opens
                // the profile; both pass the login check first, and any other action code is
                // ignored.
                switch (action) {
                    case 1:
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }
                        if (person.getIsFollow() == 1)//1是已经关注
                            cancelFollow(person);
                        else
                            addFollow(person);
                        break;
                    case 2:
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }
                        IntentHelper.gotoPersonInformationAct(context, person.getAccountId());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * On success it sets the person's follow state to 1, calls IMYTXUtil.followPersonMessage with
     * the C2C conversation type, posts the updated person on the event bus and redraws the list.
     * The progress dialog is closed on both outcomes.
     */
    private void addFollow(final CloudContact person) {
        showProgressDialog();
        HttpHandler.addFollow(person.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject result) {
                dismissProgressDialog();
                showToast("关注成功，互相关注即为好友");
                person.setIsFollow(1);
                IMYTXUtil.followPersonMessage(person,
                        TIMConversationType.C2C);
                IntentHelper.sendUpdatePersonFollow(eventBus, person);
                refreshAdapter();
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
    }

    /**
     * The local person is changed only after the server succeeds, setting state 2, posting the
     * person on the event bus and redrawing; on failure isFollow stays as it was.
     */
    private void cancelFollow(final CloudContact person) {
        HttpHandler.cancelFollow(person.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object tag, JSONObject result) {
                dismissProgressDialog();
                person.setIsFollow(2);//2是未关注
                IntentHelper.sendUpdatePersonFollow(eventBus, person);
                refreshAdapter();
            }

            @Override
            public void onError(Object tag, String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox cb) {
        return false;
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, CloudContact item, LXContactLogo logo) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, CloudContact item, ImageView iv) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView tv) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, CloudContact item, ImageView iv) {
        return false;
    }


    /**
     * The header shows on row 0 and on every row whose top character differs from the previous
     * item's; with items A, A, B it appears on rows 0 and 2 and is hidden on row 1. Visibility is
     * reset to VISIBLE first because row views are reused, and the position test comes first so
     * lastItem is not read for row 0.
     */
    @Override
    public boolean onFillingSection(BaseViewHolder helper, CloudContact item, CloudContact lastItem, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        if (helper.getPosition() != 0
                && lastItem.getTopChar() == item.getTopChar()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(item.getTopChar() + "");
        }
        return true;
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> data) {
        ContactHandler.sortList(allData);
        return false;
    }
}
