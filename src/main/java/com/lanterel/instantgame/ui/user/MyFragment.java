/*
 * Supplies a tab page that inflates its layout once, hands back that same root view on later
 * onCreateView calls, and lets ButterKnife route taps on four rows to onClick, which opens the
 * settings screen or the user center.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import basic.common.base.BaseDataFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanterel.instantgame.R;

public class MyFragment extends BaseDataFragment{

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited from the base class; returning the kept view skips a second
        // inflate and a second bind when the fragment's view is asked for again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.user_fragment_home_my, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick({R.id.toSetting, R.id.llMyError, R.id.llMyFavor, R.id.llSetting})
    public void onClick(View view) {
        // Only llSetting and toSetting start an activity here; taps on the other two bound ids
        // match no case and do nothing.
        switch (view.getId()) {
            case R.id.llSetting:
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.toSetting:
                startActivity(new Intent(getActivity(), UserCenterActivity.class));
                break;
        }
    }

    @Override
    protected String getCustomTitle() {
        return "首页-我的";
    }
}
