/*
 * Shows a profile card for the account id passed in the launch bundle, together with a
 * three-column grid of games that account has played. getBundle checks the id, and setUpView wires
 * the views, starts the history request and then either asks LoginPresenter for the contact or
 * takes the signed-in user's own contact. showContact drives initData and followStatus and is
 * replaced by server replies and event-bus intents, while myData feeds the adapter and decides
 * whether the empty view shows.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.http.FunHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.util.GameUtil;
import basic.common.util.ServerCodeUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.PersonGameListAdapter;
import com.lanterel.instantgame.contact.person.PersonContact;
import com.lanterel.instantgame.contact.user.LoginContact;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.presenter.person.PersonPresenter;
import com.lanterel.instantgame.presenter.user.LoginPresenter;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的个人名片
 */

public class PersonInformationAct extends AbsBaseFragmentActivity implements LoginContact.View, PersonContact.View, View.OnClickListener {

    private Topbar topbar;
    private LXContactLogo logoView;
    private ImageView iv_gender;
    private TextView tv_name;
    private TextView tv_id;
    private TextView tv_follow;
    private LinearLayout ll_message;
    private TextView tv_message;

    private LoginContact.Presenter loginPresenter;
    private PersonContact.Presenter personPresenter;

    private RecyclerView rv_list;
    /**
     * Backing list of the game grid; the HTTP history callback clears and refills it in place, and
     * initEmptyView decides visibility from its size.
     */
    private List<RecommendGame> myData = new ArrayList<>();
    private PersonGameListAdapter adapter;
    private View view_empty;
    private TextView tv_tip;
    /**
     * Signed-in account id, compared with showAccountId to choose between loading from the server
     * and using the cached own contact.
     */
    private long mAccountId;

    /**
     * Account whose card is shown; only values above zero pass getBundle, and it keys the history,
     * follow and chat calls.
     */
    protected long showAccountId;
    /**
     * Null until the own-contact branch, getOneSResult or a matching event sets it; initData and
     * followStatus return early while it is null.
     */
    protected CloudContact showContact;

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_person_information;
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // A missing bundle or key leaves showAccountId at 0, which the check below rejects.
        if (null != bundle) {
            showAccountId = bundle.getLong("showAccountId");
        }
        if (showAccountId <= 0) {
            LoggerUtil.show(context, "Invalid contacts");
            // finish only schedules closing, so the return keeps mAccountId from being read for a
            // rejected id.
            finish();
            return;
        }
        mAccountId = LXApplication.getInstance().getAccountId();
    }

    @Override
    protected void setUpView(View rootView) {
        topbar = (Topbar) findViewById(R.id.topbar);

        logoView = (LXContactLogo) findViewById(R.id.logoView);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        ll_message = (LinearLayout) findViewById(R.id.ll_message);
        tv_message = (TextView) findViewById(R.id.tv_message);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        tv_name.setTextColor(getResources().getColor(R.color.public_txt_color_31373F));
        tv_id.setTextColor(getResources().getColor(R.color.public_txt_color_31373F));

        tv_follow.setOnClickListener(this);
        tv_message.setOnClickListener(this);

        rv_list.setLayoutFrozen(true);
        view_empty = $(R.id.view_empty);
        tv_tip = $(R.id.tv_tip);
        tv_tip.setText("暂时没有游戏记录");
        // Three columns stacked vertically; with nested scrolling off, the grid does not take part
        // in a parent's nested scroll.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setNestedScrollingEnabled(false);

        loginPresenter = new LoginPresenter(this);
        personPresenter = new PersonPresenter(this);

        // History loads for every profile, and a tap on the empty view repeats the same request,
        // so an empty or failed load can be retried.
        playedGameHistoryList();
        view_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playedGameHistoryList();
            }
        });

        // Another user's contact is fetched and arrives in getOneSResult; the own account uses the
        // contact already held by the application.
        if (mAccountId != showAccountId) {
            showProgressDialog();
            loginPresenter.getOneS(showAccountId,LXApplication.getInstance().getToken());
        } else {
            showContact = LXApplication.getInstance().getCloudContact();
            initData();
        }

        // Own card shows an edit button whose third showConfig flag is false for tourist accounts;
        // other cards show a settings button.
        if (LXApplication.getInstance().isMySelf(showAccountId)) {
            topbar.showButtonText("编辑", 4);
            topbar.showConfig(true, false, !LXApplication.getInstance().isTourist());
        } else {
            topbar.showButtonText("设置", 4);
            topbar.showConfig(true, false, true);
        }
        topbar.setmListener(new Topbar.TopBarListener() {

            @Override
            public void onButton3Click(View v) {
                if (LXApplication.getInstance().isMySelf(showAccountId)) {
                    // A true result from gotoLoginAct stops here, so the edit screen opens only
                    // when it returns false.
                    if (LoginHandler.gotoLoginAct(context)) {
                        return;
                    }
                    IntentHelper.gotoEditProfileAct(context, LXApplication.getInstance().getAccountId());
                } else {
                    IntentHelper.gotoSetFriendAct(context, showContact, false);
                }
            }

            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {

            }
        });


    }

    /**
     * Fills the card from showContact; e.g. gender 0 hides the icon, 2 shows the girl icon and 1
     * or any other positive value the boy icon. Follow and message controls are hidden on one's
     * own card.
     */
    private void initData() {
        if (showContact == null) {
            return;
        }
        tv_name.setText(showContact.getName());
        tv_id.setText("ID："+showContact.getId());
        iv_gender.setVisibility(showContact.getGender() > 0 ? View.VISIBLE : View.GONE);
        iv_gender.setImageResource(showContact.getGender() != 2 ? R.mipmap.icon_gender_boy : R.mipmap.icon_gender_girl);
        logoView.initContactLogo(showContact.getId(), showContact.getLogo());

        if (LXApplication.getInstance().isMySelf(showAccountId)) {
            tv_follow.setVisibility(View.GONE);
            ll_message.setVisibility(View.GONE);
        } else {
            tv_id.setVisibility(View.VISIBLE);
            tv_follow.setVisibility(View.VISIBLE);
            ll_message.setVisibility(View.VISIBLE);
        }
        followStatus();
    }

    /**
     * isFollow 1 draws the followed style without an icon; any other value, including the 2 set by
     * cancelFollow, draws the heart and the follow style.
     */
    private void followStatus() {
        if (showContact == null) {
            return;
        }
        if (showContact.getIsFollow() == 1) {
            tv_follow.setCompoundDrawables(null, null, null, null);
            tv_follow.setText("已关注");
            tv_follow.setTextColor(context.getResources().getColor(R.color.public_txt_color_8B9BAF));
            tv_follow.setBackgroundResource(R.drawable.bg_person_followed);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_follow_heart);
            // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
            // its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tv_follow.setCompoundDrawables(drawable, null, null, null);
            tv_follow.setText("关注");
            tv_follow.setTextColor(context.getResources().getColor(R.color.white));
            tv_follow.setBackgroundResource(R.drawable.bg_person_follow);
        }
    }

    /**
     * First call creates the adapter over myData and attaches it; later calls only notify it of
     * changes to that list.
     */
    private void initAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PersonGameListAdapter(context, myData);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Rejects a position past the end, e.g. with 3 games position 3 gives 2 < 3
                    // and returns.
                    if (myData == null || myData.size() - 1 < position) {
                        return;
                    }
                    RecommendGame recommendGame = myData.get(position);
                    GameUtil.toWebView(context,recommendGame);
                }
            });
            rv_list.setAdapter(adapter);
        }
    }

    private void playedGameHistoryList() {
        // Turns each entry of the msg array into a RecommendGame. A null jsonRoot leaves myData as
        // it was, a missing or empty array leaves it empty, and both then refresh adapter and
        // empty view; a parse failure mid-array skips the refresh and keeps the rows read so far.
        HttpHandler.playedGameHistoryList(showAccountId, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject jsonRoot) {
                dismissProgressDialog();
                try {
                    if (jsonRoot != null) {
                        myData.clear();
                        JSONArray jsonArray = jsonRoot.optJSONArray("msg");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RecommendGame myHistoryGame = new RecommendGame(jsonObject);
                                myData.add(myHistoryGame);
                            }
                        }
                    }
                    initAdapter();
                    initEmptyView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object data, String error) {
                dismissProgressDialog();
                showToast(error);
                initEmptyView();
            }
        });
    }

    /**
     * On success sets isFollow to 1, sends a follow message on a one-to-one conversation,
     * broadcasts the contact on the event bus and redraws the button.
     */
    private void addFollow() {
        showProgressDialog();
        HttpHandler.addFollow(showAccountId, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject jsonRoot) {
                dismissProgressDialog();
                showContact.setIsFollow(1);
                IMYTXUtil.followPersonMessage(showContact, TIMConversationType.C2C);
                IntentHelper.sendUpdatePersonFollow(eventBus, showContact);

                followStatus();

                showToast("关注成功，互相关注即为好友");
            }

            @Override
            public void onError(Object data, String error) {
                dismissProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * Like addFollow but sets isFollow to 2, with no chat message and no success toast.
     */
    private void cancelFollow() {
        HttpHandler.cancelFollow(showAccountId, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject jsonRoot) {
                dismissProgressDialog();
                showContact.setIsFollow(2);
                IntentHelper.sendUpdatePersonFollow(eventBus, showContact);

                followStatus();
            }

            @Override
            public void onError(Object data, String error) {
                dismissProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * Both actions pass the login check first; the follow button cancels when isFollow is 1 and
     * follows otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_follow:
                if (LoginHandler.gotoLoginAct(context)) {
                    return;
                }
                if (showContact.getIsFollow() == 1) {
                    cancelFollow();
                } else {
                    addFollow();
                }
                break;
            case R.id.tv_message:
                if (LoginHandler.gotoLoginAct(context)) {
                    return;
                }
                IntentHelper.gotoChatCoverAct(context, showAccountId, TIMConversationType.C2C);
                break;
        }
    }

    /**
     * Presenter callbacks close the progress dialog and refresh the empty view just as the direct
     * HTTP callbacks do.
     */
    @Override
    public void playedGameHistoryListResult(BaseBean<List<RecommendGame>> bean) {
        dismissProgressDialog();
        if (bean.getMsg() != null) {
            myData = bean.getMsg();
            initAdapter();
        }
        initEmptyView();
    }

    @Override
    public void onError() {
        dismissProgressDialog();
        initEmptyView();
    }

    /**
     * Shows the empty view for a null or empty list and hides it once at least one game is
     * present.
     */
    private void initEmptyView() {
        if (myData != null && myData.size() > 0) {
            view_empty.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initMissionResult(BaseBean<Integer> bean) {
    }

    /**
     * Code 200 with a msg object builds the contact and fills the card; 8230, 8231 and 8232 go to
     * LoginHandler.tokenFailure; any other code shows the text ServerCodeUtil gives for it.
     * Malformed JSON is only printed.
     */
    @Override
    public void getOneSResult(String result) {
        dismissProgressDialog();
        try {
            JSONObject roots = new JSONObject(result);
            int code = roots.optInt("code");
            JSONObject msg = roots.optJSONObject("msg");
            if (code == 200 && null != msg) {
                showContact = new CloudContact(msg);
                initData();
            } else if (code == 8230 || code == 8231 || code == 8232) {
                LoginHandler.tokenFailure(context, eventBus);
            } else {
                showToast(ServerCodeUtil.getInstance().getErrorHite(code));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getTokenResult(String result) {
    }

    @Override
    public void dismissLoading() {

    }

    /**
     * Once registered, onEventMainThread receives intents such as those sent by addFollow and
     * cancelFollow.
     */
    @Override
    public void registerComponent() {
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }


    /**
     * The three contact update actions replace showContact only when the sent contact has this
     * card's id, without redrawing; a profile update reloads and redraws the card only when it
     * shows the signed-in user.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (null == intent)
            return;
        String action = intent.getAction();
        if ("com.lanterel.instantgame.action.update.black.person.success".equals(action)
                || "com.lanterel.instantgame.action.update.Bother.set.person.success".equals(action)
                || "com.lanterel.instantgame.action.update.follow.person.success".equals(action)
                ) {
            CloudContact contact = (CloudContact) intent.getSerializableExtra("showContact");
            if (contact != null && contact.getId() == showAccountId) {
                showContact = contact;
            }
        }
        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            if (showContact != null && showContact.getId() == LXApplication.getInstance().getCloudContact().getId()) {
                showContact = LXApplication.getInstance().getCloudContact();
                initData();
            }
        }

    }

    @Override
    public void composite(Disposable disposable) {

    }
}
