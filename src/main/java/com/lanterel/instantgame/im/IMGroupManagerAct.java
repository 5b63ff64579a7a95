/*
 * Shows a group's management screen. getBundle reads the group id and loads the group. setUpView
 * registers every row under an integer label in a ViewStorageManager, and updateInfo fills the
 * rows and shows or hides them by the current account's admin flag. Each setting is read from and
 * written to a per-group key in SettingManager, but a change is first sent through
 * ChatGroupHttpHandler and is stored locally and re-rendered only after the request succeeds.
 * Tapping a row opens a bottom dialog, toggles a checkbox or starts another screen, and a
 * group-info event from the event bus runs updateInfo again.
 */
package com.lanterel.instantgame.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import basic.common.controller.ContactHandler;
import basic.common.controller.ViewStorageManager;
import basic.common.filter.AbsFilter;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.util.PicturesPluginUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import java.util.HashMap;

import org.json.JSONObject;

public class IMGroupManagerAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    public static final String ARG_GROUP_ID = "ARG_GROUP_ID";
    /**
     * Offsets passed to createBottomDialog. The tapped item position is shifted by offset plus
     * one, so -1 maps join-flag items to 0..2 and 2 maps relation-apply items to 3..4.
     * doAfterChangeSetting also switches on these values to pick which setting to save.
     */
    private static final int OFFSET_ADD_GROUP_VERIFY = -1;
    private static final int OFFSET_RELATION_APPLY = 2;
    private ViewStorageManager viewManager;
    /**
     * Set by loadData and replaced with the loader's cached copy on each updateInfo. While it is
     * null, setUpView does nothing.
     */
    private ChatGroup group;
    /**
     * Read from the ARG_GROUP_ID extra, where Bundle.getLong gives 0 if the extra is missing. It
     * is used for navigation and to match refresh events.
     */
    private long groupId;
    private SettingManager settingManager;
    //label
    private static final int LABEL_GROUP_ID = -1;
    /**
     * Keys under which setUpView stores views in viewManager. The values only need to be distinct
     * from one another, since every later lookup goes through them.
     */
    private static final int LABEL_GROUP_NAME = -2;
    private static final int LABEL_GROUP_LOGO = -3;
    private static final int LABEL_TOP_BAR = -4;
    private static final int LABEL_EDIT_INFO_FRAME = 0;
    private static final int LABEL_SET_MANAGERS_FRAME = 1;
    private static final int LABEL_VERIFICATION_FRAME = 2;
    private static final int LABEL_VERIFICATION_TYPE = 3;
    private static final int LABEL_ALLOW_INVITE_PEOPLE_FRAME = 4;
    private static final int LABEL_ALLOW_INVITE_PEOPLE_CHECK_BOX = 5;
    private static final int LABEL_ALLOW_TALK_PRIVATELY_FRAME = 6;
    private static final int LABEL_ALLOW_TALK_PRIVATELY_CHECK_BOX = 7;
    private static final int LABEL_CARD_MODEL_FRAME = 11;
    private static final int LABEL_GROUP_RELATION_ROOM_FRAME = 16;
    private static final int LABEL_GROUP_RELATION_ROOM_NAME = 17;
    private static final int LABEL_BLACK_LIST_FRAME = 14;
    private static final int LABEL_GROUP_STATISTIC_DATA_FRAME = 15;
    private static final int LABEL_GROUP_RELATION_APPLY_FRAME = 18;
    private static final int LABEL_GROUP_RELATION_APPLY_NAME = 19;
    private static final int LABEL_GROUP_RELATION_WITH_MINE_FRAME = 20;


    @Override
    protected int getInflateLayout() {
        return R.layout.act_im_group_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set if the base class runs getBundle or
        // setUpView from there. All the init and save methods for group settings go through it.
        settingManager = SettingManager.getInstance(context, LXApplication.getInstance().getAccountId());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getBundle(Bundle bundle) {
        groupId = bundle.getLong(ARG_GROUP_ID);
        // loadData may call finish(), but finish does not cut the setup short, which is why
        // setUpView and updateInfo check for a null group themselves.
        loadData();
    }

    /**
     * A missing group shows a toast and finishes the activity; the later steps skip their work
     * while group is null.
     */
    private void loadData() {
        group = AsyncChatGroupLoader.getInstance().loadChatGroup(LXApplication.getInstance().getAccountId(), groupId, 0, false, null);
        if (group == null) {
            LoggerUtil.showSimplyToast(context, "该群不存在");
            finish();
        }
    }

    @Override
    protected void setUpView(View view) {
        if (group == null) {
            return;
        }
        // Every row gets a label here and later code finds views only through viewManager, so a
        // view stored under the wrong label would be shown, hidden or handled as a different row.
        viewManager = new ViewStorageManager();
        viewManager.addView($(R.id.group_manager_logo_frame), LABEL_EDIT_INFO_FRAME);
        viewManager.addView($(R.id.group_manager_logo), LABEL_GROUP_LOGO);
        viewManager.addView($(R.id.group_manager_group_name), LABEL_GROUP_NAME);
        viewManager.addView($(R.id.group_manager_group_id), LABEL_GROUP_ID);
        viewManager.addView($(R.id.group_set_managers_frame), LABEL_SET_MANAGERS_FRAME);
        viewManager.addView($(R.id.group_verification_frame), LABEL_VERIFICATION_FRAME);
        viewManager.addView($(R.id.group_verification_type), LABEL_VERIFICATION_TYPE);
        viewManager.addView($(R.id.group_allow_invite_people_frame), LABEL_ALLOW_INVITE_PEOPLE_FRAME);
        viewManager.addView($(R.id.checkbox_allow_invite_people), LABEL_ALLOW_INVITE_PEOPLE_CHECK_BOX);
        viewManager.addView($(R.id.group_allow_talk_privately_frame), LABEL_ALLOW_TALK_PRIVATELY_FRAME);
        viewManager.addView($(R.id.checkbox_allow_talk_privately), LABEL_ALLOW_TALK_PRIVATELY_CHECK_BOX);
        viewManager.addView($(R.id.group_card_model_frame), LABEL_CARD_MODEL_FRAME);
        viewManager.addView($(R.id.group_black_list_frame), LABEL_BLACK_LIST_FRAME);
        viewManager.addView($(R.id.group_statistic_data_frame), LABEL_GROUP_STATISTIC_DATA_FRAME);
        viewManager.addView($(R.id.group_relation_room_frame), LABEL_GROUP_RELATION_ROOM_FRAME);
        viewManager.addView($(R.id.text_relation_room_name), LABEL_GROUP_RELATION_ROOM_NAME);
        viewManager.addView($(R.id.group_relation_apply_frame), LABEL_GROUP_RELATION_APPLY_FRAME);
        viewManager.addView($(R.id.text_relation_apply_name), LABEL_GROUP_RELATION_APPLY_NAME);
        viewManager.addView($(R.id.group_relation_with_mine_frame), LABEL_GROUP_RELATION_WITH_MINE_FRAME);


        // Only the frames get this activity as their click listener. onClick tells them apart by
        // comparing the clicked view with the view stored under each label.
        viewManager.getView(LABEL_EDIT_INFO_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_SET_MANAGERS_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_VERIFICATION_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_ALLOW_INVITE_PEOPLE_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_ALLOW_TALK_PRIVATELY_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_CARD_MODEL_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_BLACK_LIST_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_GROUP_STATISTIC_DATA_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_GROUP_RELATION_ROOM_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_GROUP_RELATION_APPLY_FRAME).setOnClickListener(this);
        viewManager.getView(LABEL_GROUP_RELATION_WITH_MINE_FRAME).setOnClickListener(this);
        // The rows must be registered before updateInfo runs. initZone runs again here whatever
        // the admin flag, so the relation room text is filled for anyone who reaches this point.
        initTopBar();
        updateInfo();
        initZone();

    }

    private void initTopBar() {
        Topbar bar = (Topbar) $(R.id.topbar);
        viewManager.addView(bar, LABEL_TOP_BAR);
        bar.showConfig("管理群", true, false, false);
        bar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View btn) {
                finish();
            }

            @Override
            public void onButton2Click(View btn) {
            }

            @Override
            public void onButton3Click(View btn) {
            }
        });
    }


    private void updateInfo() {
        if (group == null) {
            return;
        }
        // Takes the loader's current cached copy by id, so a refresh triggered by an event sees
        // up-to-date group data instead of the copy loaded at start.
        group = AsyncChatGroupLoader.getInstance().getChatGroupById(group.getId());
        int memberFlag = group.getMemberAdminFlag(LXApplication.getInstance().getAccountId());
        // Flags 2 and 1 both fill every row. Flag 0 shows a message and closes the screen, and any
        // other value leaves the rows as the layout defines them and unfilled.
        if (memberFlag == 2 || memberFlag == 1) {
            showAllItem();
            initGroupLogo();
            viewManager.getTextView(LABEL_GROUP_ID).setText("ID: " + group.getId());
            initGroupName();
            initAddGroupVerify();
            initAllowInvitePeople();
            initAllowPrivateChat();
            initZone();
            initRelationApplyFlag();
        }

        // Must run after showAllItem, which has just made the set-managers and card-model rows
        // visible. Hiding them here is what removes them for flag 1, along with four more rows.
        if (memberFlag == 1) {
            initItemForAdmin();
        } else if (memberFlag == 0) {
            LoggerUtil.show(context, "没有管理群的权限");
            finish();
        }
    }

    private void initItemForAdmin() {
        viewManager.getView(LABEL_SET_MANAGERS_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_GROUP_RELATION_ROOM_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_GROUP_RELATION_APPLY_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_GROUP_RELATION_WITH_MINE_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_CARD_MODEL_FRAME).setVisibility(View.GONE);
        viewManager.getView(LABEL_GROUP_STATISTIC_DATA_FRAME).setVisibility(View.GONE);
    }

    /**
     * Shows the row for the list of related groups only when the group has at least one relation;
     * an empty list hides it.
     */
    private void initRelationRoomListEnter() {
        if (group.getAllRelationsGroupList().isEmpty()) {
            viewManager.getView(LABEL_GROUP_RELATION_WITH_MINE_FRAME).setVisibility(View.GONE);
        } else {
            viewManager.getView(LABEL_GROUP_RELATION_WITH_MINE_FRAME).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes six rows visible. The relation rows and the statistic row are not touched, so for flag
     * 2 they keep the visibility the layout gives them.
     */
    private void showAllItem() {
        viewManager.getView(LABEL_SET_MANAGERS_FRAME).setVisibility(View.VISIBLE);
        viewManager.getView(LABEL_VERIFICATION_FRAME).setVisibility(View.VISIBLE);
        viewManager.getView(LABEL_ALLOW_INVITE_PEOPLE_FRAME).setVisibility(View.VISIBLE);
        viewManager.getView(LABEL_ALLOW_TALK_PRIVATELY_FRAME).setVisibility(View.VISIBLE);
        viewManager.getView(LABEL_CARD_MODEL_FRAME).setVisibility(View.VISIBLE);
        viewManager.getView(LABEL_BLACK_LIST_FRAME).setVisibility(View.VISIBLE);
    }

    /**
     * Reads the flag stored under the group's KEY_GROUP_TEMP_CHAT_FLAG key, using 1 when nothing
     * is stored, and has GroupSettingTypeInfo turn it into the checkbox state. The invite, join
     * and relation-apply settings below follow the same read, convert and render pattern.
     */
    private void initAllowPrivateChat() {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_TEMP_CHAT_FLAG");
        int tempChatFlag = settingManager.getNumberProperty(key, Integer.class, Integer.valueOf(1)).intValue();
        viewManager.getView(LABEL_ALLOW_TALK_PRIVATELY_CHECK_BOX, CheckBox.class)
                .setChecked(GroupSettingTypeInfo.getPrivateChatBool(tempChatFlag));
    }

    /**
     * Writes only the local copy. Callers invoke it after the server has accepted the change, then
     * re-render through the matching init method.
     */
    private void saveAllowPrivateChat(int flag) {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_TEMP_CHAT_FLAG");
        settingManager.setProperty(context, key, Integer.valueOf(flag));
    }

    private void initAllowInvitePeople() {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_INVITE_FLAG");
        int inviteFlag = settingManager.getNumberProperty(key, Integer.class, Integer.valueOf(1)).intValue();
        viewManager.getView(LABEL_ALLOW_INVITE_PEOPLE_CHECK_BOX, CheckBox.class)
                .setChecked(GroupSettingTypeInfo.getInvitePeopleBool(inviteFlag));
    }

    private void saveAllowInvitePeople(int flag) {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_INVITE_FLAG");
        settingManager.setProperty(context, key, Integer.valueOf(flag));
    }

    private void initAddGroupVerify() {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_JOIN_FLAG");
        int joinFlag = settingManager.getNumberProperty(key, Integer.class, Integer.valueOf(1)).intValue();
        viewManager.getTextView(LABEL_VERIFICATION_TYPE)
                .setText(GroupSettingTypeInfo.getJoinFlagStr(joinFlag));
    }

    private void saveAddGroupVerify(int flag) {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_JOIN_FLAG");
        settingManager.setProperty(context, key, Integer.valueOf(flag));
    }

    private void initGroupName() {
        viewManager.getTextView(LABEL_GROUP_NAME).setText(group.getName());
    }

    private void initGroupLogo() {
        PicturesPluginUtil.setGroupLogo(context, group.getLogo(), group.getPrivacy(), group.getRoomType(), viewManager.getImageView(LABEL_GROUP_LOGO));
    }

    private void saveRelationApplyFlag(int flag) {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_RELATION_APPLY_FLAG");
        settingManager.setProperty(context, key, Integer.valueOf(flag));
    }

    private void initRelationApplyFlag() {
        String key = SettingPropertyFactory.genGroupSettingKey(group.getId(), "KEY_GROUP_RELATION_APPLY_FLAG");
        int relationApplyFlag = settingManager.getNumberProperty(key, Integer.class, Integer.valueOf(1)).intValue();
        viewManager.getTextView(LABEL_GROUP_RELATION_APPLY_NAME).setText(GroupSettingTypeInfo.getRelationApplyFlagStr(relationApplyFlag));
    }

    /**
     * Called from the dialog's success callback with the flag that was just sent. It stores the
     * flag, then re-renders the row from the store so the text matches what was saved. Any other
     * offset is ignored.
     */
    private void doAfterChangeSetting(int offset, Object ret) {
        switch (offset) {
            case OFFSET_ADD_GROUP_VERIFY:
                saveAddGroupVerify((Integer) ret);
                initAddGroupVerify();
                break;
            case OFFSET_RELATION_APPLY:
                saveRelationApplyFlag((Integer) ret);
                initRelationApplyFlag();
                break;
        }
    }

    private void initZone() {
        // Flag 1 on the relation room info selects the first text. A null info or any other flag
        // falls into the second branch, so exactly one of the two texts is always set.
        if (group.getRelationRoomInfo() != null && group.getRelationRoomInfo().getFlag() == 1) {
            viewManager.getTextView(LABEL_GROUP_RELATION_ROOM_NAME).setText("宿舍对宿舍");
        } else if (group.getRelationRoomInfo() == null || (group.getRelationRoomInfo() != null && group.getRelationRoomInfo().getFlag() != 1)) {
            viewManager.getTextView(LABEL_GROUP_RELATION_ROOM_NAME).setText("未开启");
        }
    }

    /**
     * Shows the given choices as a bottom list and, on a tap, sends the mapped flag for the
     * setting chosen by offset. The shared listener then hides the progress dialog and either
     * saves and re-renders the value or shows the error message.
     */
    private void createBottomDialog(String[] types, final int offset) {
        // A one-element array lets the listener, which is built before any tap, read the flag
        // chosen later. It is filled just before each request is sent.
        final int[] ret = new int[1];
        final ChatGroupHttpHandler.GroupHttpResponseListener listener = new ChatGroupHttpHandler.GroupHttpResponseListener() {
            @Override
            public void onSucceed(Object obj, JSONObject info) {
                hideProgressDialog();
                doAfterChangeSetting(offset, ret[0]);
            }

            @Override
            public void onError(Object obj, String msg) {
                hideProgressDialog();
                LoggerUtil.showSimplyToast(context, "" + msg);
            }
        };
        CusListMenuDialog cusListMenuDialog = new CusListMenuDialog(context, types);
        cusListMenuDialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {

            @Override
            public void onDialogClick(BaseAdapter baseAdapter, int i) {
                // shift the item position by the list offset: 0..2 are join flags, 3..4 relation apply flags
                int flag = i + (offset + 1);
                // Join choices become flags 1..3 and relation-apply choices become 1..2. For
                // example, the third join item gives i=2 and flag=2+(-1+1)=2, which is sent as 3;
                // the first relation-apply item gives flag=0+3=3, sent as 1. This relies on the
                // join list having at most three entries and the relation-apply list at most two,
                // since further items would land in the other range or the ignored default.
                switch (flag) {
                    case 0:
                    case 1:
                    case 2:
                        flag++;
                        ret[0] = flag;
                        showProgressDialog();
                        ChatGroupHttpHandler.changeJoinFlag(group.getId(), flag, listener);
                        break;
                    case 3:
                    case 4:
                        flag -= 2;
                        ret[0] = flag;
                        showProgressDialog();
                        ChatGroupHttpHandler.changeAutoApplyInviteFlag(group.getId(), flag, listener);
                        break;
                    default:
                        break;
                }
            }
        });
        cusListMenuDialog.showBottomDialog();
    }

    private void gotoGroupBlackList() {
        IMUtil.startGroupBlackListAct(context, groupId);
    }

    private void gotoGroupStatisticDataPage() {
        IMUtil.gotoGroupStatisticDataPage(context, groupId);
    }

    @Override
    public void onClick(View v) {
        if (v == viewManager.getView(LABEL_GROUP_RELATION_WITH_MINE_FRAME)) {
            IMUtil.gotoRelationRoomListAct(context, groupId);
        }
        if (v == viewManager.getView(LABEL_GROUP_RELATION_APPLY_FRAME)) {
            createBottomDialog(GroupSettingTypeInfo.RELATION_APPLY_FLAG, OFFSET_RELATION_APPLY);
        }
        if (v == viewManager.getView(LABEL_GROUP_RELATION_ROOM_FRAME)) {
            IMUtil.gotoJoinZone(context, groupId, group.getRelationRoomInfo(), group.getAddress(), true);
        }
        if (v == viewManager.getView(LABEL_EDIT_INFO_FRAME)) {
        }

        if (v == viewManager.getView(LABEL_SET_MANAGERS_FRAME)) {
            // The target screen receives the group id under the same ARG_GROUP_ID key that this
            // screen reads.
            Intent intent = new Intent(context, IMGroupAddManagerAct.class);
            intent.putExtra(ARG_GROUP_ID, groupId);
            startActivity(intent);
        }

        if (v == viewManager.getView(LABEL_VERIFICATION_FRAME)) {
            createBottomDialog(GroupSettingTypeInfo.JOIN_FLAG, OFFSET_ADD_GROUP_VERIFY);

        }

        if (v == viewManager.getView(LABEL_ALLOW_INVITE_PEOPLE_FRAME)) {

            CheckBox checkBox = viewManager.getView(LABEL_ALLOW_INVITE_PEOPLE_CHECK_BOX, CheckBox.class);
            // The checkbox is flipped before the request so the tap shows at once. On success the
            // new flag is stored and re-rendered; on failure the row is re-rendered from the
            // stored flag, which flips the checkbox back.
            checkBox.setChecked(!checkBox.isChecked());
            final int type = GroupSettingTypeInfo.getInvitePeopleInt(checkBox.isChecked());
            showProgressDialog();
            ChatGroupHttpHandler.changeInviteFlag(group.getId(), type, new ChatGroupHttpHandler.GroupHttpResponseListener() {
                @Override
                public void onSucceed(Object obj, JSONObject info) {
                    hideProgressDialog();
                    saveAllowInvitePeople(type);
                    initAllowInvitePeople();
                }

                @Override
                public void onError(Object obj, String msg) {
                    hideProgressDialog();
                    initAllowInvitePeople();
                    LoggerUtil.showSimplyToast(context, "" + msg);

                }
            });
        }

        if (v == viewManager.getView(LABEL_ALLOW_TALK_PRIVATELY_FRAME)) {
            CheckBox checkBox = viewManager.getView(LABEL_ALLOW_TALK_PRIVATELY_CHECK_BOX, CheckBox.class);
            // Same early toggle as the invite row, applied to the private-chat flag, with the same
            // revert on failure.
            checkBox.setChecked(!checkBox.isChecked());
            final int type = GroupSettingTypeInfo.getPrivateChatInt(checkBox.isChecked());
            showProgressDialog();
            ChatGroupHttpHandler.changeTempChatFlag(group.getId(), type, new ChatGroupHttpHandler.GroupHttpResponseListener() {
                @Override
                public void onSucceed(Object obj, JSONObject info) {
                    hideProgressDialog();
                    saveAllowPrivateChat(type);
                    initAllowPrivateChat();
                }

                @Override
                public void onError(Object obj, String msg) {
                    hideProgressDialog();
                    initAllowPrivateChat();
                    LoggerUtil.showSimplyToast(context, "" + msg);
                }
            });
        }

        if (v == viewManager.getView(LABEL_CARD_MODEL_FRAME)) {
            try {
                // Opens the card-template screen through an implicit intent that carries the group
                // id. Any exception from startActivity, such as having no activity for the action,
                // is swallowed and the tap does nothing.
                Uri uriIntent = Uri.parse("lianxi_ismpbc://card/template");
                Intent resIntent = new Intent("com.lanterel.instantgame.action.view");
                resIntent.putExtra(ARG_GROUP_ID, group.getId());
                resIntent.setData(uriIntent);
                context.startActivity(resIntent);
            } catch (Exception e) {
            }
        }

        if (v == viewManager.getView(LABEL_BLACK_LIST_FRAME)) {
            gotoGroupBlackList();
        }

        if (v == viewManager.getView(LABEL_GROUP_STATISTIC_DATA_FRAME)) {
            gotoGroupStatisticDataPage();
        }
    }

    @Override
    public void registerComponent() {
        // Registration lets onEventMainThread receive group-info events while this screen is
        // registered.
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


        if ("com.lianxi.help.action.update.group.info".equals(action)) {
            long id = intent.getLongExtra("roomId", 0L);
            // getLongExtra returns 0 when roomId is missing, so an event without a room id
            // refreshes this screen whatever its group. Otherwise only an event for this group
            // does.
            if (id == 0L || id == groupId) {
                updateInfo();
            }
        }
    }

    /**
     * Filters group members: needRemove is true when the direct-contact map could not be read
     * (null), when the member's account is not in it, or when they became friends less than seven
     * days before the filter was created.
     */
    static class MyFilter extends AbsFilter<GroupMember> {
        /**
         * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
         */
        final long TIME_7_DAYS = 7 * 24 * 60 * 60 * 1000L;
        /**
         * Captured once when the filter is built, together with the contact map, so one instance
         * judges every member against the same snapshot. For example, a friend added 3 days
         * earlier gives 259,200,000 < 604,800,000 and is removed.
         */
        long curTime = System.currentTimeMillis();
        HashMap<Long, CloudContact> directContactListFromFile = ContactHandler.
                getDirectContactListFromFile(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());

        @Override
        public boolean needRemove(GroupMember obj) {
            if (directContactListFromFile == null) {
                return true;
            }
            CloudContact cloudContact = directContactListFromFile.get(obj.getAccountId());
            return cloudContact == null || curTime - cloudContact.getTimeBecomeFriend() < TIME_7_DAYS;
        }
    }
}
