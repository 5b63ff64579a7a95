/*
 * Shows a chat group's administrators in a grid and lets the user add or revoke them. updateInfo
 * rebuilds the grid from the members whose admin flag is 1, followed by two button entries. Grid
 * actions arrive as intents on the event bus: one toggles the adapter's delete mode, one opens a
 * member picker whose result returns through onActivityResult, and one asks for confirmation
 * before revoking. Adding and revoking both go through ChatGroupHttpHandler. Only on success do
 * they change the members' flags, store the group through AsyncChatGroupLoader and rebuild the
 * grid.
 */
package com.lanterel.instantgame.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import basic.common.controller.ViewStorageManager;
import basic.common.filter.AbsFilter;
import basic.common.log.LoggerUtil;
import basic.common.setting.SettingManager;
import basic.common.util.LXUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加管理员页面
 */
public class IMGroupAddManagerAct extends AbsBaseFragmentActivity {

    /**
     * Keys under which views are stored in viewManager.
     */
    private static final int LABEL_MANAGER_LIST = 0;
    private static final int LABEL_TOP_BAR = 1000;

    public static final String ARG_GROUP_ID = "ARG_GROUP_ID";
    /**
     * Request code for the member picker opened by gotoSelectGroupMember and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_MANAGER = 1000;

    private ViewStorageManager viewManager;
    private ChatGroup group;
    private long groupId;
    private GroupManagerAdapter adapter;

    private SettingManager settingManager;

    @Override
    protected void getBundle(Bundle bundle) {
        groupId = bundle.getLong(ARG_GROUP_ID);
        loadData();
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
     * Each action is tested on its own rather than through else-if. A delete event without an
     * accountId extra reads 0 and is ignored.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;
        String action = intent.getAction();
        if ("com.lianxi.help.action.set.manager.change.mode".equals(action)) {
            // 改变了adapter的编辑模式
            adapter.setDeleteMode(!adapter.isDeleteMode());
            // The top bar is redrawn so that its delete-mode button matches the new mode.
            initTopBar();
            adapter.notifyDataSetChanged();
        }
        if ("com.lianxi.help.action.goto.select.manager".equals(action)) {
            // 要去选中成员去添加成为管理员
            gotoSelectGroupMember();
        }
        if ("com.lianxi.help.action.delete.manager".equals(action)) {
            // 要去删除某个成员的管理员权限
            long accountId = intent.getLongExtra("accountId", 0);
            if (accountId == 0)
                return;
            showDeleteManagerDialog(accountId);
        }
    }

    /**
     * The loader returns the group directly, using the current account. When it returns null, a
     * toast is shown and the activity finishes.
     */
    private void loadData() {
        group = AsyncChatGroupLoader.getInstance().loadChatGroup(
                LXApplication.getInstance().getAccountId(), groupId, 0, false,
                null);
        if (group == null) {
            LoggerUtil.showSimplyToast(context, "该群不存在");
            finish();
        }
    }

    @Override
    protected void setUpView(View savedInstanceState) {
        viewManager = new ViewStorageManager();
        viewManager.addView($(R.id.list), LABEL_MANAGER_LIST);

        // The top bar is set up before the adapter exists, which is why initTopBar treats a null
        // adapter as not being in delete mode.
        initTopBar();
        initListView();
    }

    private void initListView() {
        GridView gridView = viewManager.getView(LABEL_MANAGER_LIST,
                GridView.class);
        adapter = new GroupManagerAdapter(context);
        updateInfo();
        gridView.setAdapter(adapter);
    }

    /**
     * Runs again on every mode change to redraw the bar, and stores the same view in viewManager
     * under the same label each time.
     */
    private void initTopBar() {
        Topbar topbar = (Topbar) $(R.id.topbar);
        viewManager.addView(topbar, LABEL_TOP_BAR);
        boolean showDelete = adapter != null && adapter.isDeleteMode();
        topbar.showConfig("设置管理员", true, false, showDelete);
        if (showDelete)
            topbar.showButtonText("取消", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton3Click(View v) {
                // Button 3 leaves delete mode, and the bar is then redrawn without it.
                adapter.setDeleteMode(false);
                adapter.notifyDataSetChanged();
                initTopBar();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton1Click(View v) {
                finish();
            }
        });
    }

    /**
     * Example: members A (flag 1), B (flag 0) and C (flag 1) give the list A, C, ADD_BUTTON,
     * DEC_BUTTON, so the two button entries always come after the admins.
     */
    private void updateInfo() {
        ArrayList<GroupMember> allManager = new ArrayList<GroupMember>();
        ArrayList<GroupMember> gmList = group.getMembers();
        for (int i = 0; i < gmList.size(); i++) {
            GroupMember gm = gmList.get(i);
            if (gm.getAdminFlag() == 1) {
                // 只取管理员
                allManager.add(gm);
            }
        }
        allManager.add(GroupManagerAdapter.ADD_BUTTON);
        allManager.add(GroupManagerAdapter.DEC_BUTTON);
        adapter.setData(allManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends all selected account ids in one addAdmin request. An empty or null list returns before
     * the progress dialog or any request.
     */
    private void requestAddManager(final ArrayList<GroupMember> selectList) {
        if (selectList == null || selectList.isEmpty())
            return;
        ArrayList<Long> accountIds = new ArrayList<Long>();
        for (int i = 0; i < selectList.size(); i++) {
            accountIds.add(selectList.get(i).getAccountId());
        }
        showProgressDialog();
        ChatGroupHttpHandler.addAdmin(groupId, accountIds,
                new ChatGroupHttpHandler.GroupHttpResponseListener() {
                    @Override
                    public void onSucceed(Object obj, JSONObject response) {
                        // For each added account, only the first member with that account id is
                        // flagged. The group is then stored so the local copy reflects the change.
                        for (int k = 0; k < selectList.size(); k++) {
                            long accountId = selectList.get(k).getAccountId();
                            for (int i = 0; i < group.getMembers().size(); i++) {
                                GroupMember oldGm = group.getMembers().get(i);
                                if (oldGm.getAccountId() == accountId) {
                                    oldGm.setAdminFlag(1);
                                    break;
                                }
                            }
                        }
                        // 更新本地群
                        AsyncChatGroupLoader.getInstance()
                                .updateOrInsertChatGroupInfo(context, group);
                        hideProgressDialog();
                        updateInfo();
                    }

                    @Override
                    public void onError(Object obj, String msg) {
                        // Joining with "" makes a null message show as "null". The local group is
                        // left unchanged when the request fails.
                        LoggerUtil.show(context, "" + msg);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * MyFilter removes existing admins and the current user from the picker's list.
     */
    private void gotoSelectGroupMember() {
        AbsFilter<GroupMember> filter = new MyFilter();
        LXUtil.startGroupMemberList(context, groupId, filter, "添加管理员", true,
                REQUEST_CODE_ADD_MANAGER);
    }

    /**
     * Falls back to the default label when the account is not among the members. Only the positive
     * button revokes the admin.
     */
    private void showDeleteManagerDialog(final long accountId) {
        String name = "该成员";
        for (int i = 0; i < group.getMembers().size(); i++) {
            GroupMember oldGm = group.getMembers().get(i);
            if (oldGm.getAccountId() == accountId) {
                name = oldGm.getName();
                break;
            }
        }
        LXDialog dialog = new LXDialog.Builder(this)
                .setMessage("确认撤销" + name + "的管理员权限吗？")
                .setPositiveButton(new LXDialog.Builder.LXDialogInterface() {
                    @Override
                    public void onClick(DialogInterface dialog, View popupView) {
                        deleteManager(accountId);
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Works like requestAddManager for a single account, clearing that member's admin flag on
     * success.
     */
    private void deleteManager(final long accountId) {
        showProgressDialog();
        ChatGroupHttpHandler.deleteAdmin(groupId, accountId,
                new ChatGroupHttpHandler.GroupHttpResponseListener() {
                    @Override
                    public void onSucceed(Object obj, JSONObject response) {
                        for (int i = 0; i < group.getMembers().size(); i++) {
                            GroupMember oldGm = group.getMembers().get(i);
                            if (oldGm.getAccountId() == accountId) {
                                oldGm.setAdminFlag(0);
                                break;
                            }
                        }
                        // 更新本地群
                        AsyncChatGroupLoader.getInstance()
                                .updateOrInsertChatGroupInfo(context, group);
                        hideProgressDialog();
                        updateInfo();
                    }

                    @Override
                    public void onError(Object obj, String msg) {
                        LoggerUtil.show(context, "" + msg);
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        // The picker returns one member under RETURN_KEY_ITEM. If none comes back, the list stays
        // empty and requestAddManager returns without sending a request.
        if (requestCode == REQUEST_CODE_ADD_MANAGER) {
            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
            GroupMember selectMem = (GroupMember) data
                    .getSerializableExtra("RETURN_KEY_ITEM");
            if (selectMem != null)
                list.add(selectMem);
            requestAddManager(list);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves delete mode; a later press closes the activity.
        if (adapter.isDeleteMode()) {
            adapter.setDeleteMode(false);
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_im_group_add_manager;
    }

    /**
     * Hides every member with a positive admin flag, as well as the current account, so neither
     * can be picked as a new admin.
     */
    static class MyFilter extends AbsFilter<GroupMember> {

        @Override
        public boolean needRemove(GroupMember obj) {
            return obj.getAdminFlag() > 0
                    || obj.getAccountId() == LXApplication.getInstance()
                    .getAccountId();
        }
    }

}
