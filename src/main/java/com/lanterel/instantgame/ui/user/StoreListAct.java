/*
 * Lists mall commodities in a two-column grid and lets the user trade points for one. Loading goes
 * through a MallContact presenter: setUpView, pull-to-refresh and a tap on the empty view each
 * call getGoodsList, and the presenter answers through getGoodsListResult or onError. Tapping an
 * item chains dialogs: an exchange confirmation, then either a free-tokens dialog when points are
 * short or an email dialog whose answer triggers pointExchangeGoods, which is answered in
 * pointExchangeGoodsResult. The point balance in the top bar is read from the application-wide
 * CloudContact, which a successful exchange lowers and an incoming profile-update action redraws.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.library.recyclerview.DefaultHeader;
import basic.common.library.recyclerview.SpringView;
import basic.common.login.LoginHandler;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.util.PixelUtil;
import basic.common.util.ToastUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusCommodityExchangeDialog;
import basic.common.widget.view.CusEnterEmailDialog;
import basic.common.widget.view.CusFreeTokensDialog;
import basic.common.widget.view.DefaultEmptyFooter;
import basic.common.widget.view.GridSpacingItemDecoration;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.StoreListAdapter;
import com.lanterel.instantgame.contact.mall.MallContact;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.mall.Commodity;
import com.lanterel.instantgame.presenter.mall.MallPresenter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreListAct extends AbsBaseFragmentActivity implements MallContact.View, View.OnClickListener {
    private RecyclerView rv_list;
    /**
     * Items currently shown. getGoodsListResult swaps in the presenter's list instead of copying
     * into this one, and the item click handler and the empty-view check read this field at call
     * time, so they see the newest list.
     */
    private List<Commodity> myData = new ArrayList<>();
    private StoreListAdapter adapter;
    private MallContact.Presenter mallContactPresenter;
    private Topbar topbar;
    private View view_empty;
    private SpringView mSwipeRefreshLayout;


    @Override
    protected int getInflateLayout() {
        return R.layout.activity_store_list;
    }

    @Override
    protected void setUpView(View view) {
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        topbar = $(R.id.topbar);
        view_empty = $(R.id.view_empty);
        mSwipeRefreshLayout = $(R.id.swipeRefreshLayout);

        topbar.setTitle("商城");
        // Draws the point balance badge into the custom area of the top bar.
        setTopBarRight(context, topbar);

        // Two vertical columns, with 10dp gaps converted to pixels for this screen's density.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
        rv_list.setLayoutManager(mLayoutManager);
        rv_list.addItemDecoration(new GridSpacingItemDecoration(2, PixelUtil.dp2px(context, 10), true));
        rv_list.setHasFixedSize(true);

        mallContactPresenter = new MallPresenter(this);
        // First load of the goods list. The session token comes from the application object, and
        // the answer arrives in getGoodsListResult or onError.
        mallContactPresenter.getGoodsList(LXApplication.getInstance().getToken());

        mSwipeRefreshLayout.setType(SpringView.Type.FOLLOW);
        mSwipeRefreshLayout.setGive(SpringView.Give.TOP);
        mSwipeRefreshLayout.setHeader(new DefaultHeader(context));
        mSwipeRefreshLayout.setFooter(new DefaultEmptyFooter(context));
        // Only onRefresh does any work. onLoadmore is left empty, so the whole list is fetched as
        // one page each time.
        mSwipeRefreshLayout.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                mallContactPresenter.getGoodsList(LXApplication.getInstance().getToken());
            }

            @Override
            public void onLoadmore() {

            }
        });
        // The empty placeholder doubles as a retry button that repeats the same request.
        view_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mallContactPresenter.getGoodsList(LXApplication.getInstance().getToken());
            }
        });
    }


    /**
     * Static so other screens can reuse it. The custom area is cleared before inflating, so
     * calling this again after a profile update replaces the badge instead of stacking a second
     * one. A null context or top bar makes it a no-op.
     */
    public static void setTopBarRight(Context context, Topbar topbar) {
        if (context == null || topbar == null) {
            return;
        }
        ViewGroup v = topbar.customizeArea(4);
        v.removeAllViews();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_topbar_integral, null);
        v.addView(layout);
        // Params are read after addView because a view inflated with a null root has none until
        // its parent assigns defaults. The cast relies on that area handing out RelativeLayout
        // params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(params);
        TextView tv_token_num = (TextView) layout.findViewById(R.id.tv_token_num);
        // Concatenating with an empty string turns the int point count into text. Passing the int
        // directly would be taken as a string resource id.
        tv_token_num.setText("" + LXApplication.getInstance().getCloudContact().getPoint());
    }


    /**
     * Builds the adapter on the first successful load and attaches it to the grid. Later loads
     * reuse the same adapter and push the new list through replaceData.
     */
    private void initAdapter() {
        if (adapter != null) {
            adapter.replaceData(myData);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new StoreListAdapter(context, myData);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Ignores positions past the end, for example list size 3 with position 3, so
                    // a stale click after the list shrank does not index out of range.
                    if (myData == null || myData.size() - 1 < position) {
                        return;
                    }
                    Commodity itemData = myData.get(position);
                    //打开对话框
                    CusCommodityExchangeDialog cusCommodityExchangeDialog = new CusCommodityExchangeDialog(context, itemData);
                    cusCommodityExchangeDialog.setClickListener(new CusCommodityExchangeDialog.ClickListener() {
                        @Override
                        public void onOkClick(Commodity itemData) {
                            // Compares the item's price with the locally cached balance. A price
                            // of 300 against a balance of 250 opens the free-tokens dialog and
                            // stops. An equal price and balance goes on to the email step.
                            if (itemData.getPoint() > LXApplication.getInstance().getCloudContact().getPoint()) {
                                //Token不足
                                cusCommodityExchangeDialog.dismiss();
                                CusFreeTokensDialog cusFreeTokensDialog = new CusFreeTokensDialog(context);
                                cusFreeTokensDialog.setClickListener(new CusFreeTokensDialog.ClickListener() {
                                    @Override
                                    public void onOkClick() {

                                    }
                                });
                                cusFreeTokensDialog.show();
                                return;
                            }
                            // The confirmation dialog is dismissed on both branches before the
                            // next dialog opens.
                            cusCommodityExchangeDialog.dismiss();
                            CusEnterEmailDialog cusEnterEmailDialog = new CusEnterEmailDialog(context);
                            cusEnterEmailDialog.setClickListener(new CusEnterEmailDialog.ClickListener() {
                                // The commodity itself is passed along with its id so that the
                                // result callback knows how many points to deduct.
                                @Override
                                public void onOkClick(String email) {
                                    //积分兑换商品
                                    mallContactPresenter.pointExchangeGoods(itemData,itemData.getId(), email, LXApplication.getInstance().getToken());
                                }

                                @Override
                                public void onCancleClick() {
                                }
                            });
                            cusEnterEmailDialog.show();
                        }
                    });
                    cusCommodityExchangeDialog.showBottomDialog();
                }
            });

            rv_list.setAdapter(adapter);
        }
    }

    @Override
    public void getGoodsListResult(BaseBean<List<Commodity>> result) {
        // Stops the refresh animation first, whether or not the response carries data.
        mSwipeRefreshLayout.onFinishFreshAndLoad();
        // A null payload keeps the previous list on screen, and the empty view below is then
        // judged on that older list.
        if (result.getMsg() != null) {
            myData = result.getMsg();
            initAdapter();
        }
        initEmptyView();
    }

    @Override
    public void pointExchangeGoodsResult(String result, Commodity commodity) {
        // Parse failures are only printed, so a malformed response leaves the balance and the
        // screen unchanged with no message to the user.
        try {
            JSONObject object = new JSONObject(result);
            // optInt returns 0 when the code is missing, which falls through to the generic toast
            // as "error code 0".
            int code = object.optInt("code");
            if (code == 200) {
                IntentHelper.showCusCongratulationsDialog(context);
                // Deducts the price from the cached balance locally: 500 points minus a 120-point
                // item stores 380. The profile update is then sent over the event bus.
                CloudContact contact = LXApplication.getInstance().getCloudContact();
                int point = contact.getPoint();
                point = point - commodity.getPoint();
                contact.setPoint(point);
                LXApplication.getInstance().updateCloudContact(contact);
                IntentHelper.sendUpdateProfile(eventBus);
            } else if (code == 8230
                    || code == 8231
                    || code == 8232) {
                // token 失效，重新登录
                LoginHandler.tokenFailure(StoreListAct.this, eventBus);
                // Closes the store after handing the expired-session case to LoginHandler along
                // with the event bus.
                finish();
            } else if (code == 8101) {
                // Code 8101 is reported as a bad mailbox format, which relates to the email
                // entered in the previous dialog.
                ToastUtil.show("The mailbox format is incorrect ");
            } else {
                ToastUtil.show("error code " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        // On failure the refresh spinner stops, and the current list, possibly empty, decides
        // whether the retry view shows.
        mSwipeRefreshLayout.onFinishFreshAndLoad();
        initEmptyView();
    }

    /**
     * Shows the tappable empty view when the list is null or has no items, and hides it otherwise.
     */
    private void initEmptyView() {
        if (myData != null && myData.size() > 0) {
            view_empty.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void composite(Disposable disposable) {

    }

    @Override
    public void registerComponent() {
        // Registers with the shared event bus so that onEventMainThread receives broadcast
        // intents; unRegisterComponet undoes this.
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
        // Redraws the top-bar badge from the application's current CloudContact when a
        // profile-update action arrives.
        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            setTopBarRight(context, topbar);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismissLoading() {

    }
}
