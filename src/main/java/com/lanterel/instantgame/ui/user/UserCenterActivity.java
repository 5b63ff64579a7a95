/*
 * Shows a user centre screen built from a fixed layout, with a fixed title and no fragment. Its
 * click handler only reads the clicked view's id and acts on nothing.
 */
package com.lanterel.instantgame.ui.user;

import android.os.Bundle;
import android.view.View;

import basic.common.base.BaseDataActivity;

import com.lanterel.instantgame.R;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_user_center);
    }


    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected String getCustomTitle() {
        return "用户中心";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

}
