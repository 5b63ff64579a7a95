/*
 * Hosts the contacts screen: a pager of three fragments (friends, follows, fans) driven by a
 * sliding tab strip, plus a top-bar callback that opens AddContactActivity. initPager creates the
 * fragments and keeps them in mFragmentArrayList, whose order must match mTitles. The same list is
 * used to route activity results to the visible page.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import basic.common.util.PixelUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.adapter.MyPagerAdapter;
import basic.common.widget.view.NoScrollViewPager;
import basic.common.widget.view.Topbar;

import com.flyco.tablayout.SlidingTabLayout;
import com.lanterel.instantgame.R;

import java.util.ArrayList;

/**
 * 通讯录
 */
public class ContactActivity extends AbsBaseFragmentActivity {
    private final String TAG = ContactActivity.class.getSimpleName();
    private Topbar topbar;
    private SlidingTabLayout mSlidingTabLayout;
    private NoScrollViewPager mViewPager;

    private ArrayList<Fragment> mFragmentArrayList = new ArrayList<Fragment>();
    /**
     * Holds the tab titles by page index; title i labels mFragmentArrayList.get(i), so both must
     * change together.
     */
    private final String[] mTitles = {"好友", "关注", "粉丝"};

    @Override
    protected void getBundle(Bundle bundle) {

    }

    @Override
    protected void setUpView(View view) {
        topbar = (Topbar) $(R.id.topbar);
        mSlidingTabLayout = (SlidingTabLayout) $(R.id.tabLyout);
        mViewPager = (NoScrollViewPager) $(R.id.viewPager);
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.requestDisallowInterceptTouchEvent(false);
        topbar.setTitle("");
        // Shows the add-friend icon in top-bar slot 4; here the add-contact screen is opened from
        // the onButton3Click callback.
        topbar.showButtonImage(R.drawable.contact_icon_add_friend, 4);
        topbar.getLine().setVisibility(View.VISIBLE);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton3Click(View view) {
                Intent intent = new Intent(context, AddContactActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onButton2Click(View view) {

            }

            @Override
            public void onButton1Click(View view) {
                context.finish();
            }
        });
        initPager();
    }

    /**
     * 初始化pager
     */
    private void initPager() {
        // The add order fixes page indices 0, 1 and 2, matching mTitles.
        mFragmentArrayList.add(loadFriendsFragment());
        mFragmentArrayList.add(loadFollowFragment());
        mFragmentArrayList.add(loadFansFragment());

        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), mFragmentArrayList, mTitles));
        // 三个页面都保留：页面的视图销毁重建会重复注册EventBus，推荐列表也不会再接上适配器
        mViewPager.setOffscreenPageLimit(2);

        // Tab width is the screen width run through PixelUtil.px2dp and divided by 5. For example,
        // a value of 360 gives 72 per tab and an indicator of 52 (72 - 20).
        mSlidingTabLayout.setTabWidth(PixelUtil.px2dp(context, PixelUtil.getScreenWidth(context)) / 5);
        mSlidingTabLayout.setIndicatorWidth(PixelUtil.px2dp(context, PixelUtil.getScreenWidth(context)) / 5 - 20);

        // Must come after setAdapter, since the tab strip builds its tabs from the pager's
        // adapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    private Fragment loadFriendsFragment() {
        Fragment fragment = new FriendsFragment();
        Bundle bundle = new Bundle();
        // Each fragment gets an empty arguments Bundle; the other two loaders do the same.
        fragment.setArguments(bundle);

        return fragment;
    }

    private Fragment loadFollowFragment() {
        Fragment fragment = new FollowFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    private Fragment loadFansFragment() {
        Fragment fragment = new FansFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void registerComponent() {
        eventBus.register(this);

    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    /**
     * Registered on the bus, but every event is ignored here.
     */
    @Override
    public void onEventMainThread(Intent receiveIntent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards the result to the fragment on the visible page, found by the pager's
            // current index in mFragmentArrayList; any exception is caught and only printed.
            mFragmentArrayList.get(mViewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_contact;
    }
}
