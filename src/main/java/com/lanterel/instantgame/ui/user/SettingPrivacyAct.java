/*
 * Shows the privacy settings list: one toggle that hides the user's location, plus separator rows.
 * A tap asks SetPresenter to change hidden_gps on the server. setHiddenGpsResult then flips the
 * row and stores the new value in the app-wide CloudContact, so the next tap starts from the
 * updated flag. An error only closes the progress dialog.
 */
package com.lanterel.instantgame.ui.user;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import basic.common.controller.IPermissionEnum;
import basic.common.model.AccountInfo;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.SetItemAdapter;
import com.lanterel.instantgame.contact.set.SetContact;
import com.lanterel.instantgame.model.user.SetItem;
import com.lanterel.instantgame.presenter.set.SetPresenter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class SettingPrivacyAct extends AbsBaseFragmentActivity implements SetContact.View, AdapterView.OnItemClickListener {
    private static final String TITLE = "隐私";
    private ListView set_list;
    private SetItemAdapter adapter;
    private AccountInfo accountInfo;
    private ArrayList<SetItem> myData;
    private SetContact.Presenter setPresenter;
    private SetItem locationData;
    private SetItem seeMyFriendData;
    private SetItem seeMyFollowData;
    private SetItem seeMyFansData;
    private SetItem recommendData;
    private SetItem feedToFriendData;

    private SetItem feedToStrangerData;
    private SetItem circleFriendsMsgData;
    private SetItem territoryMsgData;
    private SetItem blackListData;
    private SetItem nearFeedToFriendData;
    private SetItem nearFeedToStrangerData;


    @Override
    protected void setUpView(View contentView) {
        accountInfo = LXApplication.getInstance().getAccountInfo();

        Topbar topbar = $(R.id.topbar);
        topbar.showConfig(TITLE, 0, null);


        set_list = contentView.findViewById(R.id.set_list);
        set_list.setOnItemClickListener(this);

        getData();
        adapter = new SetItemAdapter(SettingPrivacyAct.this, myData);
        set_list.setAdapter(adapter);

        // The location row's click handler calls setPresenter, so it must be set before any tap is
        // handled.
        setPresenter = new SetPresenter(this);
    }

    private void getData() {
        myData = new ArrayList<>();

        SetItem set12 = new SetItem(true);
        myData.add(set12);
        locationData = new SetItem("隐藏我的位置信息", new SetItem.ClickLisener() {
            @Override
            public void onclick() {
                showProgressDialog();
                // hidden_gps 1 means hidden, and the request asks for the opposite: a current 1
                // sends 2, and any other value sends 1.
                int hiddenGps = LXApplication.getInstance().getCloudContact().getHidden_gps() == 1 ? 2 : 1;
                setPresenter.setHiddenGps(hiddenGps, LXApplication.getInstance().getToken());
            }
        });
        locationData.setType(1);
        locationData.setChecked(LXApplication.getInstance().getCloudContact().getHidden_gps() == 1);
        myData.add(locationData);

        SetItem set15 = new SetItem(true);
        myData.add(set15);


        SetItem set16 = new SetItem(true);
        myData.add(set16);
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // When the base class reports the request as handled, nothing else runs.
        if (super.dealPermissionsRequest(requestCode, permissions, grantResults)) {
            return true;
        }
        // A granted contacts permission only refreshes the list.
        if (permissions[0] == IPermissionEnum.PERMISSION.READ_CONTACTS) {
            boolean isSuccess = grantResults[0];
            if (isSuccess) {
                adapter.notifyDataSetChanged();
            }
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header is added on this screen, so the tap position indexes myData directly.
        SetItem setItem = myData.get(position);
        setItem.listener.onclick();
    }

    @Override
    public void logoutResult(BaseBean baseBean) {

    }

    @Override
    public void setHiddenGpsResult(int hiddenGps, BaseBean baseBean) {
        dismissProgressDialog();

        // The row is flipped rather than set from hiddenGps; the value the presenter reports is
        // then written into the shared contact and saved with updateCloudContact.
        locationData.setChecked(!locationData.isChecked());
        CloudContact contact = LXApplication.getInstance().getCloudContact();
        contact.setHidden_gps(hiddenGps);
        LXApplication.getInstance().updateCloudContact(contact);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError() {
        dismissProgressDialog();
    }

    @Override
    public void composite(Disposable disposable) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_set_list;
    }
}
