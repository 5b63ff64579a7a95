/*
 * Runs the earn-coins mission screen: an auto sign-in request fills a seven-day sign strip, and a
 * mission-list request fills two recycler lists of growth tasks and daily tasks. initData starts
 * both requests when the view is created and again each time the fragment is shown. A tapped row
 * is routed by its task id; task 7 starts the reward-video flow, in which adStart stores an ad id,
 * the closing video posts an EventBus intent, adEnd sends that id back, and playTreasureBoxAni
 * animates the box before granting the result and reloading the missions. Gold rewards are added
 * to the shared CloudContact and announced with an EventBus gold-update intent. A CountDownTimer
 * gates the box through isTreasureEnabled, and onDestroyView cancels both timers.
 */
package com.lanterel.instantgame.ui.mission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.base.BaseCallback;
import basic.common.base.BaseDataFragment;
import basic.common.config.TTAdManagerHolder;
import basic.common.library.recyclerview.SpringView;
import basic.common.login.LoginHandler;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.ttad.TtadPreLoadUtil;
import basic.common.util.GameUtil;
import basic.common.util.GlideImageLoader;
import basic.common.util.LogUtil;
import basic.common.util.UiUtil;
import basic.common.util.animutils.AnimationsContainer;
import basic.common.util.net.RetrofitHelper;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.DefaultEmptyFooter;
import basic.common.widget.view.LotteryWindow;
import basic.common.widget.view.MissionCompleteDialog;
import basic.common.widget.view.NoticeView;
import basic.common.widget.view.SignBannerWindow;
import basic.common.widget.view.Topbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.androidquery.callback.AQuery2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.api.MissionApi;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.model.mission.MissionList;
import com.lanterel.instantgame.model.mission.SignBean;
import com.lanterel.instantgame.model.mission.SignStatus;
import com.lanterel.instantgame.model.mission.TreasureBoxResult;
import com.lanterel.instantgame.ui.common.ttad.RewardVideoActivity;
import com.lanterel.instantgame.ui.user.WalletHomeAct;
import com.lanterel.instantgame.ui.user.WithdrawHomeAct;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 赚钱
 */
public class MissionFragment extends BaseDataFragment implements OnBannerListener {

    /**
     * Log tag for every LogUtil call in this fragment.
     */
    private static String TAG = MissionFragment.class.getSimpleName();

    @BindView(R.id.notice_view)
    NoticeView noticeView;

    @BindView(R.id.ll_sign_in)
    LinearLayout llSignIn;

    /**
     * Bound to R.id.ll_treasure_box but typed ImageView; playTreasureBoxAni plays the box frame
     * animation in it and hides it again when the animation ends.
     */
    @BindView(R.id.ll_treasure_box)
    ImageView ivTreasureBox;

    @BindView(R.id.banner)
    Banner banner;

    @BindView(R.id.rv_mission)
    RecyclerView rvMission;

    @BindView(R.id.rv_daily)
    RecyclerView rvDaily;

    @BindView(R.id.ll_mission)
    LinearLayout llMission;

    @BindView(R.id.ll_daily)
    LinearLayout llDaily;

    @BindView(R.id.topbar)
    Topbar topbar;

    /**
     * Pull container around the page; initView lets it pull only from the top and gives it
     * placeholder views for both header and footer.
     */
    @BindView(R.id.srl)
    SpringView srl;

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; bound views must
     * not be touched after that.
     */
    Unbinder unbinder;

    /**
     * Passed into each SignBannerWindow built in signAuto.
     */
    private AQuery2 mAQuery;
    /**
     * Ad loader that loadBannerAd uses when no preloaded banner is available.
     */
    private TTAdNative mTTAdNative;
    /**
     * Countdown for the treasure box row. At most one runs at a time: each new countdown cancels
     * the previous one.
     */
    private CountDownTimer mTimer;
    /**
     * Holds the Timer that ends the box animation, so onDestroyView can cancel it if the view goes
     * away first.
     */
    private Timer mTreasureTimer;

    /**
     * Sign reward popup, built in signAuto only when a reward was granted; the callbacks in
     * loadBannerAd write the ad into it.
     */
    private SignBannerWindow signBannerWindow;

    /**
     * Latest auto sign-in response; its history list drives the seven sign slots.
     */
    private SignBean signBean;

    /**
     * Backing list of missionAdapter. getMissionList clears and refills this same instance, so the
     * adapter never needs a new list.
     */
    private List<MissionList.GrowUpBean> missionList = new ArrayList<>();
    private BaseQuickAdapter missionAdapter;

    /**
     * Backing list of dailyAdapter, refilled in place in the same way as missionList.
     */
    private List<MissionList.DailyBean> dailyList = new ArrayList<>();
    private BaseQuickAdapter dailyAdapter;

    /**
     * Id returned by adStart and sent by adEnd. It starts at 0 and keeps its previous value if
     * adStart fails.
     */
    private int adId;

    // 宝箱倒计时结束后才可领取
    private boolean isTreasureEnabled = true;
    
    /**
     * Binding must run before initView, because initView uses the bound views. initData must run
     * after initView, because its callbacks notify the adapters created there. The dialog flag is
     * reset so a sign reward popup may show. The EventBus registration here is undone in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        initTopBar();
        initData();
        UserModel.setIsShowDialog(false);
        EventBus.getDefault().register(this);
        return view;
    }


    /**
     * Called when the fragment is switched with show or hide. Each time it becomes visible it
     * reloads the sign state and missions and allows the reward popup again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UserModel.setIsShowDialog(false);
            initData();
        }
    }

    @Override
    protected String getCustomTitle() {
        return null;
    }


    /**
     * Clears the title and lets IntentHelper set up the left side with index 2. Only button 1
     * reacts: it sends tourists to login and everyone else to main tab 3.
     */
    private void initTopBar() {
        topbar.setTitle("");
        IntentHelper.setTopBarLeft(getActivity(), topbar, EventBus.getDefault(), 2);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View view) {
                // A true result ends the handler before the switch to tab 3.
                if (LoginHandler.gotoLoginAct(getActivity())) return;
                IntentHelper.goToMainTab(getActivity(), 3);
            }

            @Override
            public void onButton2Click(View view) {

            }

            @Override
            public void onButton3Click(View view) {

            }
        });
    }


    /**
     * Builds every view part once per view creation: ad loader, scrolling notices, seven empty
     * sign slots, image banner, pull container, and both task lists.
     */
    private void initView() {
        mTTAdNative = TTAdManagerHolder.get().createAdNative(getActivity());
        mAQuery = new AQuery2(getActivity());

        //滚动公告
        String[] strings = getResources().getStringArray(R.array.notice_view);
        // Notice lines come from the notice_view string-array resource.
        noticeView.addNotice(Arrays.asList(strings));
        noticeView.setOnNoticeClickListener(new NoticeView.OnNoticeClickListener() {
            @Override
            public void onNotieClick(int index, String msg) {
                // Tapping any notice opens InviteActivity for logged-in users and the login screen
                // for tourists.
                if (!LXApplication.getInstance().isTourist()) {
                    startActivity(new Intent(getActivity(), InviteActivity.class));
                } else {
                    LoginHandler.goLoginAct(getActivity());
                }
            }
        });
        noticeView.startFlipping();


        // sign in
        for (int i = 0; i < 7; i++) {
            // Each slot gets zero width and weight 1 so the seven share the row equally. signAuto
            // later fetches them back by index with getChildAt.
            View my = View.inflate(getActivity(), R.layout.inflate_sign_layout, null);
            my.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            llSignIn.addView(my);
        }

        //设置点击事件
        banner.setOnBannerListener(this);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片网址或地址的集合
        List<Object> list = new ArrayList<>();
        // Two local images, at banner positions 0 and 1; OnBannerClick ignores position 1.
        list.add(R.mipmap.banner_mission);
        list.add(R.mipmap.banner_mission1);
        if (list != null && list.size() != 0) {
            banner.setImages(list);
            //banner设置方法全部调用完毕时最后调用
            banner.start();
        }

        // FOLLOW with Give.TOP lets the page be pulled only from the top edge.
        srl.setType(SpringView.Type.FOLLOW);
        srl.setGive(SpringView.Give.TOP);
        srl.setHeader(new DefaultEmptyFooter(getActivity()));
        srl.setFooter(new DefaultEmptyFooter(getActivity()));

        rvMission.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Growth rows show the title, the gold as "+N", and button text from Config.MISSIONID at
        // taskId - 1. Task ids are therefore 1-based: task 3 reads index 2, and an id above the
        // list size would throw IndexOutOfBoundsException.
        missionAdapter = new BaseQuickAdapter<MissionList.GrowUpBean, BaseViewHolder>(R.layout.item_mission, missionList) {
            @Override
            protected void convert(BaseViewHolder helper, MissionList.GrowUpBean item) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_gold, "+" + item.getRewardGoldcoin())
                        .setText(R.id.tv_button, Config.MISSIONID.get(item.getTaskId() - 1))
                        .setText(R.id.tv_desc, item.getDesc());
            }
        };
        // The position maps directly into missionList because the adapter holds that same list.
        missionAdapter.setOnItemClickListener((adapter, view, position) ->
                actionByTaskId(missionList.get(position).getTaskId()));
        missionAdapter.bindToRecyclerView(rvMission);

        rvDaily.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Daily rows bind the same fields as growth rows. They also hide the gold box when the
        // reward is zero and swap the button for a countdown on the treasure box row.
        dailyAdapter = new BaseQuickAdapter<MissionList.DailyBean, BaseViewHolder>(R.layout.item_mission, dailyList) {
            @Override
            protected void convert(BaseViewHolder helper, MissionList.DailyBean item) {
                helper.setText(R.id.tv_title, item.getTitle())
                        .setText(R.id.tv_gold, "+" + String.valueOf(item.getRewardGoldcoin()))
                        .setText(R.id.tv_button, Config.MISSIONID.get(item.getTaskId() - 1))
                        .setText(R.id.tv_desc, item.getDesc());
                LinearLayout llGold = (LinearLayout) helper.getView(R.id.ll_gold);
                // Both branches set visibility because row views are reused, and a reused row
                // could otherwise keep the previous row's state.
                if (item.getRewardGoldcoin() == 0) {
                    llGold.setVisibility(View.GONE);
                } else {
                    llGold.setVisibility(View.VISIBLE);
                }

                TextView tvButton = (TextView) helper.getView(R.id.tv_button);
                LinearLayout llTimer = (LinearLayout) helper.getView(R.id.ll_timer);

                // A row with task id 7 and config id 7 is the treasure box; its countdown is in
                // seconds.
                if (item.getTaskId() == 7 && item.getTaskConfigId() == 7) { //宝箱
                    // A countdown of 0 means the box can be claimed now: the button shows and
                    // goVideoGetReward is allowed.
                    if (item.getCountdown() == 0) {
                        isTreasureEnabled = true;
                        tvButton.setVisibility(View.VISIBLE);
                        llTimer.setVisibility(View.GONE);
                    } else {
                        isTreasureEnabled = false;
                        tvButton.setVisibility(View.GONE);
                        llTimer.setVisibility(View.VISIBLE);
                        // Each rebind of the box row, for example after getMissionList notifies
                        // the adapter, creates a new timer. Cancelling the old one stops two
                        // timers writing the same text.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        // Runs for countdown + 2 seconds and ticks every second. For a countdown
                        // of 60 it lasts 62000 ms, and the first tick shows about 62 seconds.
                        mTimer = new CountDownTimer((item.getCountdown() + 2) * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // millisUntilFinished / 1000 turns the remaining time into whole
                                // seconds for the timer label.
                                helper.setText(R.id.tv_timer, UiUtil.getTimeStrBySecond(millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                // When the time runs out, the button returns and the flag is set,
                                // so a tap on the row starts the video again.
                                helper.getView(R.id.tv_button).setVisibility(View.VISIBLE);
                                helper.getView(R.id.ll_timer).setVisibility(View.GONE);
                                isTreasureEnabled = true;
                            }
                        };
                        mTimer.start();
                    }
                } else {
                    // Rows other than the box always show the button; this also resets reused
                    // views that last held the box timer.
                    tvButton.setVisibility(View.VISIBLE);
                    llTimer.setVisibility(View.GONE);
                }
            }
        };
        // Same routing as growth rows, but indexed into dailyList.
        dailyAdapter.setOnItemClickListener((adapter, view, position) ->
                actionByTaskId(dailyList.get(position).getTaskId()));
        dailyAdapter.bindToRecyclerView(rvDaily);
    }

    /**
     * Unregisters from EventBus, unbinds the views, and cancels both timers so none of them fire
     * against released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTreasureTimer != null) {
            mTreasureTimer.cancel();
            mTreasureTimer = null;
        }
    }

    /**
     * The sign strip acts on a tap only for tourists, who are sent to the login screen.
     */
    @OnClick({R.id.ll_sign_in })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_sign_in:
                if (LXApplication.getInstance().isTourist()) {
                    LoginHandler.goLoginAct(getActivity());
                    return;
                }
                break;
            default:

                break;
        }
    }

    /**
     * Banner taps on any position except 1 open the invite screen, after the login check; a true
     * result from gotoLoginAct ends the handler.
     */
    @Override
    public void OnBannerClick(int position) {
        if (position != 1) {
            if (LoginHandler.gotoLoginAct(getActivity())) return;

            Intent intent = new Intent(getActivity(), InviteActivity.class);
            IntentHelper.startActivityWithAnim(getActivity(), intent);
        }
    }

    /**
     * Starts two independent requests; their responses can arrive in either order.
     */
    private void initData() {
        signAuto();
        getMissionList();
    }

    //自动签到
    private void signAuto() {
        // Sends the auto sign-in request on the io scheduler and handles the reply on the main
        // thread. The subscription goes through the base fragment's composite.
        this.composite(
                RetrofitHelper.create(MissionApi.class)
                        .autoSign(LXApplication.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BaseCallback<BaseBean<SignBean>>(this) {
                            @Override
                            public void onSuccess(BaseBean<SignBean> data) {
                                // Only code 200 with a non-null body updates the screen; any other
                                // reply is just logged.
                                if (data.getCode() == 200) {
                                    if (data.getMsg() != null) {
                                        signBean = data.getMsg();
                                        // The reward arrives as a string, and any value other than
                                        // "0" is treated as gold granted by this call. It is
                                        // parsed with Integer.parseInt, so a non-numeric value
                                        // throws here.
                                        if (!signBean.getRewardGold().equals("0")) {
                                            //修改CloudContact
                                            CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
                                            // The reward is added to both the total and today's
                                            // count. For example, total 500 and today 20 with a
                                            // reward of 30 become 530 and 50.
                                            cloudContact.getGoldInfo().setTotal(cloudContact.getGoldInfo().getTotal() + Integer.parseInt(signBean.getRewardGold()));
                                            cloudContact.getGoldInfo().setToday(cloudContact.getGoldInfo().getToday() + Integer.parseInt(signBean.getRewardGold()));
                                            LXApplication.getInstance().updateCloudContact(cloudContact);
                                            //通知更新金币
                                            EventBus.getDefault().post(new Intent("com.lanterel.instantgame.action.need.updata.gold"));
                                            //签到奖励弹窗
                                            if (!UserModel.getIsShowDialog()) {
                                                // Built only while the dialog flag is false;
                                                // onCreateView and onHiddenChanged reset that flag.
                                                signBannerWindow = new SignBannerWindow(getActivity(), mAQuery, false,
                                                        Integer.parseInt(signBean.getRewardGold()));
                                                TtadPreLoadUtil ttadPreLoadUtil = TtadPreLoadUtil.getInstance();
                                                TTBannerAd mTTBannerAd = ttadPreLoadUtil.getTTBannerAd();
                                                // Uses the preloaded banner when there is one,
                                                // otherwise fetches one live with BANNERCODE260.
                                                // Either way, a new preload starts for the next
                                                // popup.
                                                if (mTTBannerAd != null) {
                                                    signBannerWindow.loadBannerAd(mTTBannerAd);
                                                    ttadPreLoadUtil.preLoad(getActivity());
                                                } else {
                                                    loadBannerAd(Config.BANNERCODE260);
                                                    ttadPreLoadUtil.preLoad(getActivity());
                                                }
                                            }
                                            //获取签到状态
                                            getSignStatus();
                                        }
                                        //更新签到列表
                                        llSignIn.setVisibility(View.VISIBLE);
                                        // History item i fills slot i. There are only seven slots,
                                        // so the history must have at most seven entries for
                                        // getChildAt to find a view.
                                        if (signBean.getHistoryList() != null && signBean.getHistoryList().size() > 0) {
                                            for (int i = 0; i < signBean.getHistoryList().size(); i++) {
                                                SignBean.HistoryListBean historyListBean = signBean.getHistoryList().get(i);
                                                View view = llSignIn.getChildAt(i);
                                                RelativeLayout rlGoldAdd = (RelativeLayout) view.findViewById(R.id.rl_gold_add1);
                                                TextView tvGoldAdd = (TextView) view.findViewById(R.id.tv_gold_add1);
                                                RelativeLayout rlGold = (RelativeLayout) view.findViewById(R.id.rl_gold1);
                                                TextView tvGold = (TextView) view.findViewById(R.id.tv_gold1);
                                                TextView tvDay = (TextView) view.findViewById(R.id.tv_day1);
                                                tvGold.setText("" + historyListBean.getRewardGold());
                                                // A non-zero bonus shows as "+N". INVISIBLE rather
                                                // than GONE keeps the space, so the slots stay
                                                // aligned.
                                                if (historyListBean.getAddition() != 0) {
                                                    rlGoldAdd.setVisibility(View.VISIBLE);
                                                    tvGoldAdd.setText("+" + historyListBean.getAddition());
                                                } else {
                                                    rlGoldAdd.setVisibility(View.INVISIBLE);
                                                }
                                                // isSign 0 shows the unsigned style with the day
                                                // number; for example, index 2 shows "3天". Any other
                                                // value shows the signed style with "已签".
                                                if (historyListBean.getIsSign() == 0) {
                                                    rlGold.setBackgroundResource(R.mipmap.unsigned_bg);
                                                    tvGold.setTextColor(getResources().getColor(R.color.unsigned_gold_text));
                                                    tvDay.setTextColor(getResources().getColor(R.color.unsigned_day_text));
                                                    tvDay.setText((i + 1) + "天");
                                                } else {
                                                    rlGold.setBackgroundResource(R.mipmap.signed_bg);
                                                    tvGold.setTextColor(getResources().getColor(R.color.signed_gold_text));
                                                    tvDay.setTextColor(getResources().getColor(R.color.signed_day_text));
                                                    tvDay.setText("已签");
                                                }
                                            }
                                        }
                                    }
                                    LogUtil.e(TAG, "sign auto success");
                                } else {
                                    LogUtil.e(TAG, "sign auto failure");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtil.e(TAG, "sign auto failure");
                            }
                        }));
    }

    //获取签到状态
    private void getSignStatus() {
        // Called after a sign reward. It stores the status in UserModel and posts the
        // sign.status.update intent, which onEventMainThread handles by redrawing the top bar's
        // right side.
        this.composite(
                RetrofitHelper.create(MissionApi.class)
                        .getSignStatus(LXApplication.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BaseCallback<BaseBean<SignStatus>>(this) {
                            @Override
                            public void onSuccess(BaseBean<SignStatus> data) {
                                if (data.getCode() == 200) {
                                    if (data.getMsg() != null) {
                                        UserModel.setSignStatus(data.getMsg());
                                        Intent intent = new Intent("com.lanterel.instantgame.sign.status.update");
                                        EventBus.getDefault().post(intent);
                                    }
                                    LogUtil.e(TAG, "sign status success");
                                } else {
                                    LogUtil.e(TAG, "sign status failure");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtil.e(TAG, "sign status failure");
                            }
                        }));
    }

    /**
     * Rebuilds both task lists from the server reply, keeping only rows whose bntStatus is 1. It
     * hides each section when its list ends up empty and notifies both adapters.
     */
    private void getMissionList() {
        this.composite(
                RetrofitHelper.create(MissionApi.class)
                        .getMissionList(LXApplication.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BaseCallback<BaseBean<MissionList>>(this) {
                            @Override
                            public void onSuccess(BaseBean<MissionList> data) {
                                if (data.getCode() == 200) {
                                    missionList.clear();
                                    for (MissionList.GrowUpBean growUp : data.getMsg().getGrowUp()) {
                                        // Rows with any bntStatus other than 1 are left out of the
                                        // list.
                                        if (growUp.getBntStatus() == 1) {
                                            missionList.add(growUp);
                                        }
                                    }
                                    dailyList.clear();
                                    for (MissionList.DailyBean daily : data.getMsg().getDaily()) {
                                        if (daily.getBntStatus() == 1) {
                                            dailyList.add(daily);
                                        }
                                    }
                                    // Sections hide when they are empty; for example, a reply with
                                    // no growth row at bntStatus 1 hides llMission.
                                    if (missionList.size() > 0) {
                                        llMission.setVisibility(View.VISIBLE);
                                    } else {
                                        llMission.setVisibility(View.GONE);
                                    }
                                    missionAdapter.notifyDataSetChanged();
                                    if (dailyList.size() > 0) {
                                        llDaily.setVisibility(View.VISIBLE);
                                    } else {
                                        llDaily.setVisibility(View.GONE);
                                    }
                                    dailyAdapter.notifyDataSetChanged();

                                    LogUtil.e(TAG, "get mission success");
                                } else {
                                    LogUtil.e(TAG, "get mission failure");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtil.e(TAG, "get mission failure");
                            }
                        }));
    }

    /**
     * Reports the start of a reward video with the fixed argument "23" and stores the returned id
     * in adId for adEnd.
     */
    private void adStart() {
        this.composite(
                RetrofitHelper.create(MissionApi.class)
                        .adStart("23", LXApplication.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BaseCallback<BaseBean<Integer>>(this) {
                            @Override
                            public void onSuccess(BaseBean<Integer> data) {
                                if (data.getCode() == 200) {
                                    adId = data.getMsg();
                                    LogUtil.e(TAG, "ad start success");
                                } else {
                                    LogUtil.e(TAG, "ad start failure");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtil.e(TAG, "ad start failure");
                            }
                        }));
    }

    /**
     * Sends the stored adId back. On code 200 it plays the box animation with the returned result;
     * otherwise it only logs.
     */
    private void adEnd() {
        this.composite(
                RetrofitHelper.create(MissionApi.class)
                        .adEnd(adId, LXApplication.getInstance().getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new BaseCallback<BaseBean<TreasureBoxResult>>(this) {
                            @Override
                            public void onSuccess(BaseBean<TreasureBoxResult> data) {
                                if (data.getCode() == 200) {
                                    playTreasureBoxAni(data.getMsg());
                                    LogUtil.e(TAG, "ad end success");
                                } else {
                                    LogUtil.e(TAG, "ad end failure");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                LogUtil.e(TAG, "ad end failure");
                            }
                        }));
    }

    /**
     * Requests one banner with a 600 by 400 image size and deep links enabled. It is called only
     * from signAuto, after signBannerWindow has been set. An error calls loadError on the popup,
     * and a null ad is ignored.
     */
    private void loadBannerAd(String codeId) {
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 400)
                .build();
        //请求广告
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {

            @Override
            public void onError(int code, String message) {
                signBannerWindow.loadError();
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                if (ad == null) {
                    return;
                }
                signBannerWindow.loadBannerAd(ad);
            }
        });
    }

    /**
     * Tourists are sent to login for every task except 5, which opens the login screen itself.
     */
    private void actionByTaskId(int taskId) {
        if (taskId != 5) {
            if (LXApplication.getInstance().isTourist()) {
                LoginHandler.goLoginAct(getActivity());
                return;
            }
        }


        // Task ids 1, 10 and 11 open main tab 0, and 4 opens tab 1. Ids 2 and 8 open the wallet, 3
        // the withdraw screen, 6 the lottery, 7 the reward video, and 9 the invite screen. Any
        // other id does nothing.
        switch (taskId) {
            case 1:
                IntentHelper.goToMainTab(getActivity(), 0);
                break;
            case 2:
                Intent wallet = new Intent(getActivity(), WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(getActivity(), wallet);
                break;
            case 3:
                Intent withdraw = new Intent(getActivity(), WithdrawHomeAct.class);
                IntentHelper.startActivityWithAnim(getActivity(), withdraw);
                break;
            case 4:
                IntentHelper.goToMainTab(getActivity(), 1);
                break;
            case 5:
                LoginHandler.goLoginAct(getActivity());
                break;
            case 6:
                new LotteryWindow(getActivity()).show();
                break;
            case 7:
                goVideoGetReward();
                break;
            case 8:
                Intent walletHome = new Intent(getActivity(), WalletHomeAct.class);
                IntentHelper.startActivityWithAnim(getActivity(), walletHome);
                break;
            case 9:
                Intent invite = new Intent(getActivity(), InviteActivity.class);
                IntentHelper.startActivityWithAnim(getActivity(), invite);
                break;
            case 10:
                IntentHelper.goToMainTab(getActivity(), 0);
                break;
            case 11:
                IntentHelper.goToMainTab(getActivity(), 0);
                break;
            default:

                break;
        }
    }

    //开启动画
    private void playTreasureBoxAni(final TreasureBoxResult result) {
        // Shows the box and starts its frame animation; a Timer ends it 2100 ms later.
        final AnimationsContainer.FramesSequenceAnimation animation = AnimationsContainer.getInstance(R.array.treasurebox_anim, 10).createProgressDialogAnim(ivTreasureBox);
        ivTreasureBox.setVisibility(View.VISIBLE);
        animation.start();
        // TimerTask runs on the Timer's own thread, so all view work is posted through
        // runOnUiThread.
        final Timer t = new Timer();
        // Kept in a field so onDestroyView can cancel the timer before it fires.
        mTreasureTimer = t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // getActivity() is null once the fragment is detached, so nothing is done if the
                // timer fires after the user has left.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the view may be unbound, which
                        // makes ivTreasureBox null, or the fragment may be detached between
                        // posting and running.
                        if (ivTreasureBox == null || getActivity() == null) {
                            animation.stop();
                            t.cancel();
                            return;
                        }
                        ivTreasureBox.setVisibility(View.GONE);
                        animation.stop();
                        t.cancel();
                        // Reward type 3 opens a random game in a web view, or main tab 0 when
                        // GameUtil has none to offer.
                        if (result.getRewardType() == 3) {
                            // 展示小游戏
                            RecommendGame game = GameUtil.getRandomGame();
                            if (game != null) {
                                GameUtil.toWebView(getActivity(), game);

                            } else {
                                IntentHelper.goToMainTab(getActivity(), 0);
                            }
                        } else if (result.getRewardType() == 1 && !UserModel.getIsShowDialog()) {
                            // 弹出金币弹出框
                            //修改CloudContact
                            CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
                            // Same gold update as sign-in: the reward is added to total and today,
                            // and the updated contact is saved.
                            cloudContact.getGoldInfo().setTotal(cloudContact.getGoldInfo().getTotal() + Integer.parseInt(result.getRewardGold()));
                            cloudContact.getGoldInfo().setToday(cloudContact.getGoldInfo().getToday() + Integer.parseInt(result.getRewardGold()));
                            LXApplication.getInstance().updateCloudContact(cloudContact);
                            //通知更新金币
                            EventBus.getDefault().post(new Intent("com.lanterel.instantgame.action.need.updata.gold"));

                            // Shows the parsed reward amount. This branch runs only when the
                            // reward type is 1 and the dialog flag is false. Every reward type
                            // then reloads the missions.
                            new MissionCompleteDialog(getActivity(), Integer.parseInt(result.getRewardGold())).show();
                        }

                        // 刷新列表
                        getMissionList();
                    }
                });
            }
        }, 2100);

    }

    // 获得随机数
    private int getRandomResult() {
        int result = new Random().nextInt(100);
        if (result < 30) {
            return 0;
        } else if (result > 29 && result < 50) {
            return 1;
        } else if (result > 49 && result < 90) {
            return 2;
        } else if (result > 89 && result < 95) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Receives Intent events on the main thread and checks each known action in turn. A profile
     * update matches two blocks: it reloads data for non-tourists and redraws both sides of the
     * top bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();

        if("com.lanterel.instantgame.action.update.my.profile.success".equals(action)){
            if (!LXApplication.getInstance().isTourist()){
                initData();
            }
        }

        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            // 资料更新成功
            IntentHelper.setTopBarLeft(getActivity(), topbar, EventBus.getDefault(), 2);
            IntentHelper.setTopBarRight(getActivity(), topbar, UserModel.getSignStatus());
        }

        // The video screen closing completes the pair begun by adStart.
        if ("com.lanterel.instantgame.reward.video.closed".equals(action)) {
            // 奖励视频关闭
            adEnd();
        }

        if ("com.lanterel.instantgame.sign.status.update".equals(action)) {
            // 签到状态更新
            IntentHelper.setTopBarRight(getActivity(), topbar, UserModel.getSignStatus());
        }

        // The sign popup can start the same video flow as tapping the box row.
        if ("com.lanterel.instantgame.action.to.video.from.sign.window".equals(action)) {
            // 从签到窗口去看视频
            goVideoGetReward();
        }
    }

    //去看视频获取奖励
    private void goVideoGetReward() {
        // Runs only while the box is claimable; otherwise the tap does nothing. adStart is sent
        // before the video screen opens, and the isFromTreasureBox extra is set to true.
        if (isTreasureEnabled) {
            adStart();
            startActivity(new Intent(getActivity(), RewardVideoActivity.class).putExtra("isFromTreasureBox", true));
        }
    }
}
