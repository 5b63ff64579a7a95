/*
 * An activity with no layout (resource 0), no view setup and no click handling.
 */
package com.lanterel.instantgame.im;

import android.view.View;

import basic.common.widget.activity.AbsBaseFragmentActivity;

public class IMGroupSetLabelAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    @Override
    protected int getInflateLayout() {
        return 0;
    }

    @Override
    protected void setUpView(View rootView) {

    }

    @Override
    public void onClick(View v) {

    }
}
