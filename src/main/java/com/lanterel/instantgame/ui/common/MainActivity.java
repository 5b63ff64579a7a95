package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import basic.common.base.BaseActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.DrawerLayoutInformationView;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.ui.game.GameFragment;
import com.lanterel.instantgame.ui.message.MessageAndRecommendFragment;
import com.lanterel.instantgame.ui.mission.MissionFragment;
import com.lanterel.instantgame.ui.user.MyFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页：游戏、消息、赚钱、我的四个标签。标签页用show/hide切换，
 * 附加参数"tab"为要选中的RadioButton的id(IntentHelper.goToMainTab)。
 */
public class MainActivity extends BaseActivity {

    public static final String EXTRA_TAB = "tab";

    private final SparseArray<Fragment> tabFragments = new SparseArray<>();
    private RadioGroup rgTab;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 侧栏：个人信息，打开时按当前账号资料重画
        getLayoutInflater().inflate(R.layout.view_main_drawer, (ViewGroup) findViewById(R.id.fl_drawer));
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                ((DrawerLayoutInformationView) findViewById(R.id.drawerInformationView))
                        .initData(LXApplication.getInstance().getCloudContact());
            }
        });
        addTab(R.id.rbGame, GameFragment.class);
        addTab(R.id.rbMessage, MessageAndRecommendFragment.class);
        addTab(R.id.rbMission, MissionFragment.class);
        addTab(R.id.rbMine, MyFragment.class);

        rgTab = findViewById(R.id.rgTab);
        rgTab.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        rgTab.check(getIntent().getIntExtra(EXTRA_TAB, R.id.rbGame));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 本地金币变了(签到、宝箱、抽奖、邀请码)：发出资料已更新，各页面按当前账号资料重画顶栏的金币
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        if ("com.lanterel.instantgame.action.need.updata.gold".equals(intent.getAction())) {
            EventBus.getDefault().post(new Intent("com.lanterel.instantgame.action.update.my.profile.success"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int tab = intent.getIntExtra(EXTRA_TAB, 0);
        if (tab != 0) {
            rgTab.check(tab);
        }
    }

    /**
     * 标签对应的Fragment；页面重建时沿用FragmentManager中已有的
     */
    private void addTab(int radioId, Class<? extends Fragment> fragmentClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(radioId));
        if (fragment == null) {
            fragment = Fragment.instantiate(this, fragmentClass.getName());
        }
        tabFragments.put(radioId, fragment);
    }

    private void showTab(int radioId) {
        Fragment fragment = tabFragments.get(radioId);
        if (fragment == currentFragment) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment != null) {
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.flContent, fragment, String.valueOf(radioId));
            }
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    @Override
    protected String getCustomTitle() {
        return "首页";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }
}
