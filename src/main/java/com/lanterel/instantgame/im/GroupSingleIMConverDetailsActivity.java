/*
 * Runs a one-to-one chat screen on top of IMConverDetailsAct, with its own top bar, its own row
 * parser and its own tagging of outgoing messages. init swaps the layout's top bar for a
 * SingleChatTopbar bound to toAccountId. upTopBar then fills in its title and its hurry checkbox
 * from the IMGroup content provider row for this account and peer. Each packageAndSend method
 * stamps its message through dealSpecial, which records the source room taken from the
 * "fromGroupId" extra, before generateGroupId and requestSendingIm. Intents posted on eventBus are
 * matched by action string in onEventMainThread and routed to dialogs, top bar updates, sends or
 * cursor reloads.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import basic.common.core.MessageManageIM;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.model.MediaResource;
import basic.common.util.JsonUtil;
import basic.common.util.SceneController;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.SingleChatTopbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.common.SelectTransmitTargetAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 针对小皇群的单聊
 */
public class GroupSingleIMConverDetailsActivity extends IMConverDetailsAct {

    private static final int REQUEST_CODE_SELECT_HOME = 1050;
    /**
     * Passed to the location search screen when the location action arrives; onActivityResult here
     * drops every non-OK result before the parent can see it.
     */
    public static final int REQUEST_CODE_LOCATION = 9000;

    /**
     * Stays null until init builds it, which is why the event handlers and setHurryCheckBoxState
     * check for null before touching it.
     */
    protected SingleChatTopbar singleChatTopbar;
    /**
     * 标识由哪个区域正在聊
     */
    protected long srcRoomId;//在哪个房间里聊

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
    }

    @Override
    protected void setUpView(View view){
        super.setUpView(view);
    }

    /**
     * Wraps the cursor with officeId and autoRequery set to true, so message rows are parsed by
     * IMAdapterParserInLXGroup.
     */
    @Override
    protected ICommonIM createAdapter(Cursor cursor) {
        return new SingleChatCursorAdapter(officeId,this, cursor, true);
    }

    /**
     * Differs from IMCursorAdapter only in the parser factory it overrides.
     */
    private class SingleChatCursorAdapter extends IMCursorAdapter {

        public SingleChatCursorAdapter(long officeId, Activity context, Cursor c,
                                       boolean autoRequery) {
            super(officeId, context, c, autoRequery);
        }

        @Override
        public IMAdapterParserHighPerformance createImAdapterParser(Activity context) {
            return new IMAdapterParserInLXGroup(context);
        }
    }

    /**
     * Turns a single message into a MediaResource whose fields depend on its file type. Type 15
     * carries extJson as content, type 8 carries only msg, and every other type also carries file
     * path, image path and file time. Unlike the batch path in setCollectActionRunnable, no
     * creation time is set and the file time is never rescaled.
     */
    @Override
    protected void menuIndexCollect(IM im) {
        List<MediaResource> transmitList = new ArrayList();
        MediaResource mediaResource = new MediaResource();
        if (im.getFileType() == 15) {// 根据type设置附件内容
            mediaResource.setContent(im.getExtJson());
        } else if (im.getFileType() == 8) {
            mediaResource.setContent(im.getMsg());
        } else {
            mediaResource.setContent(im.getMsg());
            mediaResource.setFilePath(im.getFilePath());
            mediaResource.setFileImagePath(im.getFileImagePath());
            mediaResource.setFileTime(im.getFileTime());
        }
        mediaResource.setFileType(im.getFileType());
        mediaResource.setFromPersonAid(im.getFromAccount());
        // The sender is compared with the logged-in account id, so messages this user sent take
        // the logo and name from the local profile rather than the copies stored on the message.
        mediaResource.setFromPersonLogo(im.getFromAccount() == LXApplication.getInstance()
                .getAccountId() ? LXApplication.getInstance().getLogo() : im.getFromAccountLogo());
        mediaResource.setFromPersonName(im.getFromAccount() == LXApplication.getInstance()
                .getAccountId() ? LXApplication.getInstance().getName() : im.getFromAccountName());
        transmitList.add(mediaResource);
        switch (im.getFileType()) {
            case 0:
                String msg = im.getMsg();
                break;
            default:
                break;
        }
    }

    /**
     * First asks the edit-mode manager whether the selection holds messages that cannot be
     * collected. If it does, a dialog warns that they will be skipped and runs the action from its
     * positive button; otherwise the action runs at once. The action turns each remaining selected
     * message into a MediaResource.
     */
    @Override
    protected void setCollectActionRunnable() {
        boolean hasNonCollect = IMEditModeManager.getInstance().hasNonCollectedIM();
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // The list comes from the manager with the uncollectable messages already removed,
                // which is what makes the dialog's "ignored" wording hold, and it is copied into a
                // fresh ArrayList before the loop.
                ArrayList<IM> selectedIM = new ArrayList(IMEditModeManager.getInstance().
                        getTransmitListRemoveCannotCollect());
                List<MediaResource> transmitList = new ArrayList();
                for (int i = 0; i < selectedIM.size(); i++) {
                    IM im = selectedIM.get(i);
                    MediaResource mediaResource = new MediaResource();
                    if (im.getFileType() == 15) {// 根据type设置附件内容
                        mediaResource.setContent(im.getExtJson());
                    } else if (im.getFileType() == 8) {
                        mediaResource.setContent(im.getMsg());
                    } else {
                        mediaResource.setContent(im.getMsg());
                        mediaResource.setFilePath(im.getFilePath());
                        mediaResource.setFileImagePath(im.getFileImagePath());
                        // Type 3 times above 1000 are scaled down by a factor of 1000, so 5400
                        // becomes 5400 / 1000. Times of 1000 or less, such as 800, pass through
                        // unchanged because the test is strictly greater than.
                        if (im.getFileType() == 3 && im.getFileTime() > 1000) {
                            mediaResource.setFileTime(im.getFileTime() / 1000);
                        } else {
                            mediaResource.setFileTime(im.getFileTime());
                        }
                    }
                    // Only this batch path records the message date as the creation time.
                    mediaResource.setFromCreateTime(im.getDate());
                    mediaResource.setFileType(im.getFileType());
                    mediaResource.setFromPersonAid(im.getFromAccount());
                    mediaResource.setFromPersonLogo(im.getFromAccount() == LXApplication.getInstance()
                            .getAccountId() ? LXApplication.getInstance().getLogo() : im.getFromAccountLogo());
                    mediaResource.setFromPersonName(im.getFromAccount() == LXApplication.getInstance()
                            .getAccountId() ? LXApplication.getInstance().getName() : im.getFromAccountName());
                    transmitList.add(mediaResource);
                }
            }
        };
        // In this branch the action runs only from the positive button callback; no other code
        // path in the dialog calls it.
        if (hasNonCollect) {
            new LXDialog.Builder(context)
                    .setMessage("所选消息包含无法收藏的类型，收藏时将自动忽略")
                    .setPositiveButton(new LXDialog.Builder.LXDialogInterface() {
                        @Override
                        public void onClick(DialogInterface arg0, View arg1) {
                            action.run();
                        }
                    }).create().show();// 弹出提示
        } else {
            action.run();
        }
    }

    /**
     * Drives a two-step wave exchange keyed on the integer sayHi in extJson, with the local state
     * kept in its nested clientJson object. Each step sends a new fileType 13 message to the peer
     * through pushImToNet. Only when that send succeeds is the tapped row's extJson and text
     * rewritten through IMHandler.updateById.
     */
    @Override
    protected void onClickSayHi(IM im) {
        try {
            String extJson = im.getExtJson();
            int sayHi = JsonUtil.opt(extJson, "sayHi", Integer.class);
            JSONObject optClientJson = JsonUtil.opt(extJson, "clientJson", JSONObject.class);
            // These values are final because the response listeners below capture them and write
            // into them later.
            final JSONObject clientJson = optClientJson != null ? optClientJson : new JSONObject();
            // If extJson is not valid JSON, this line throws before anything is sent, and the
            // outer catch ends the tap with nothing changed.
            final JSONObject extJsonObj = new JSONObject(extJson);
            // From state 0 the outgoing message carries sayHi 2 and the tapped row moves to 1.
            // From state 2 both carry 3. A tap on a row in state 1 or 3 therefore matches neither
            // branch and does nothing.
            if (sayHi == 0) {// 同步服务器
                // The message goes straight to pushImToNet instead of through requestSendingIm, so
                // dealSpecial never runs on it and it carries no source-room stamp.
                final IM imToAdd = new IM();
                imToAdd.setSendToNet(true);
                imToAdd.setAccountId(accountId);
                imToAdd.setFromAccount(accountId);
                imToAdd.setRoomType(getRoomType());
                imToAdd.setToAccount(getRelativeId());
                imToAdd.setFileType(13);
                imToAdd.setDate(System.currentTimeMillis());
                JSONObject clientJsonObject = new JSONObject();
                try {
                    clientJsonObject.put("sayHi", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imToAdd.setExtJson(clientJsonObject.toString());
                // The outgoing text is formatted with the current user's own name, taken from
                // LXApplication.
                imToAdd.setMsg(String.format("%s在向你招手！\n轻触即可向对方招手",
                        LXApplication.getInstance().getName()));
                CreateIMHandler createIMHandler = new CreateIMHandler(context, imToAdd);
                createIMHandler.pushImToNet(context, imToAdd, new ChatGroupHttpHandler.GroupHttpResponseListener() {
                    @Override
                    public void onSucceed(Object result, JSONObject object) {
                        try {
                            // clientJson starts empty when extJson has no clientJson object, so
                            // the local row is still updated after the message was sent.
                            clientJson.put("sayHi", 1);
                            extJsonObj.put("clientJson", clientJson);
                            ContentValues values = new ContentValues();
                            values.put("extJson", extJsonObj.toString());
                            values.put("msg", String.format("你向%s招手了！\n正在等待%s回应..."
                                    , toAccount.getName(), toAccount.getName()));
                            // The row updated is the tapped message found by im.getId(), not the
                            // wave message that was just sent.
                            IMHandler.updateById(context, im.getId(), values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object errMsg, String errorCode) {
                        // On failure the tapped row is left as it was, so it stays at state 0 and
                        // another tap sends the wave again.
                        LoggerUtil.show("打招呼失败");
                    }
                });
            } else if (sayHi == 2) {//  同步服务器
                final IM imToAdd = new IM();
                imToAdd.setSendToNet(true);
                imToAdd.setAccountId(accountId);
                imToAdd.setFromAccount(accountId);
                imToAdd.setRoomType(getRoomType());
                imToAdd.setToAccount(getRelativeId());
                imToAdd.setFileType(13);
                imToAdd.setDate(System.currentTimeMillis());
                JSONObject clientJsonObject = new JSONObject();
                try {
                    clientJsonObject.put("sayHi", 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                imToAdd.setExtJson(clientJsonObject.toString());
                // As in the first branch, the outgoing text uses the current user's name, while
                // the local text written on success uses toAccount's name.
                imToAdd.setMsg(String.format("你和%s相互招手了！",
                        LXApplication.getInstance().getName()));
                CreateIMHandler createIMHandler = new CreateIMHandler(context, imToAdd);
                createIMHandler.pushImToNet(context, imToAdd, new ChatGroupHttpHandler.GroupHttpResponseListener() {
                    @Override
                    public void onSucceed(Object result, JSONObject object) {
                        try {
                            // Setting 3 here moves the row out of both handled states, so later
                            // taps on it do nothing.
                            clientJson.put("sayHi", 3);
                            extJsonObj.put("clientJson", clientJson);
                            ContentValues values = new ContentValues();
                            values.put("extJson", extJsonObj.toString());
                            values.put("msg", String.format("你和%s相互招手了！"
                                    , toAccount.getName()));
                            IMHandler.updateById(context, im.getId(), values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Object errMsg, String errorCode) {
                        LoggerUtil.show("打招呼失败");
                    }
                });
            }
        } catch (Exception e) {
            // Any failure in reading extJson ends the tap without sending and without changing the
            // row.
            e.printStackTrace();
        }

    }

    /**
     * 单聊中点击角色，可不做判断
     * 直接跳
     *
     * @param im
     */
    @Override
    public boolean onLogoClick(final IM im) {
        // Returns true in every case, after opening the profile of whoever sent the tapped
        // message.
        IntentHelper.gotoPersonInformationAct(context, im.getFromAccount());
        return true;
    }

    @Override
    protected void clearUnreadMsgCount() {
        super.clearUnreadMsgCount();

    }

    @Override
    protected void requestSendingIm(IM im) {
        super.requestSendingIm(im);
    }

    @Override
    public void registerComponent() {
        // Registration is what lets onEventMainThread below receive intents; unRegisterComponet
        // must undo it on the same eventBus.
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    /**
     * The parent handles each intent first, and a null intent stops here after that. Each action
     * is tested in its own if. The early returns inside the mood, hurry and blocked branches end
     * the whole method, which skips no other match because the action strings all differ.
     */
    @Override
    public void onEventMainThread(final Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null)
            return;

        String action = intent.getAction();

        // The edit-mode dialog lets the user type a verification request, and the Send button
        // reads the trimmed text from its edit field.
        if ("com.lianxi.lx.help.group.ACTION_SEND_ADD_FRIEND_MSG".equals(action)) {
            new LXDialog.Builder(context)
                    .setTitle("对方启用了朋友验证")
                    .setMessage("你需要发送验证申请，对方通过后你才能添加其为朋友。")
                    .isEditMode(true)
                    .setPositiveButton("发送", new LXDialog.Builder.LXDialogInterface() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            String auditMsg = ((LXDialog) dialog).getEditText().getText()
                                    .toString().trim();
                        }
                    })
                    .create()
                    .show();
        }
        if ("com.lianxi.action.ACTION_PERSON_MOOD_CHANGE".equals(action)) {
            // A missing aid extra defaults to 0, so it matches only when toAccountId is also 0;
            // intents about any other peer are ignored.
            final long aid = intent.getLongExtra("aid", 0);
            if (aid != toAccountId) {
                return;
            }
            if (singleChatTopbar != null) {
                singleChatTopbar.updateMood();
            }

        }
        // Forwards a leave message chosen on the recommend screen into this chat as a normal text
        // send.
        if ("SelectPersonToRecommendAct_INTENT_SEND_LEAVE_MSG".equals(action)) {
            packageAndSendMsg(intent.getStringExtra("KEY_LEAVE_MSG"));
        }
        if ("SelectPersonToRecommendAct_INTENT_SEND_PERSON_CARD".equals(action)) {
            // The contact card arrives as a Serializable CloudContact and is sent as a fileType 6
            // card message.
            packageAndSendContactCard((CloudContact) intent.getSerializableExtra("KEY_CONTACT"));
        }

        if ("com.lianxi.lx.help.group.ACTION_OTHER_CHANGE_HURRY_STATE".equals(action)) {
            final long aid = intent.getLongExtra("aid", 0);
            if (aid != toAccountId) {
                return;
            }
            if (singleChatTopbar != null) {
                // Always unchecks the box when the peer changes its hurry state, rather than
                // reading the new value from the provider as upTopBar does.
                singleChatTopbar.changeHurryCheckBox(false);
            }
        }
        if ("com.lianxi.action.ACTION_POST_APPOINTMENT_SUCCESS".equals(action)) {
            String description = intent.getStringExtra("content");
            String itemJson = intent.getStringExtra("json");
            try {
                // Parsing doubles as a check: if itemJson is null or not valid JSON, the exception
                // skips cancelAppointmentFlag.
                final JSONObject jsonObject = new JSONObject(itemJson);

                cancelAppointmentFlag();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if ("com.lianxi.action.ACTION_SINGLE_TALK_IM_BLOCKED_BY_OTHERS".equals(action)) {
            final String reason = intent.getStringExtra("reason");
            final long createTime = intent.getLongExtra("createTime", System.currentTimeMillis());
            // This local toAccountId shadows the field, which is why the comparison below reads
            // the field through this.
            final long toAccountId = intent.getLongExtra("toAccountId", 0);
            if (TextUtils.isEmpty(reason))
                return;
            if (toAccountId != this.toAccountId)
                return;

            // Only a non-empty reason meant for this peer is inserted, as a system message stamped
            // with createTime, which falls back to the current time.
            IMHandler.createAndInsertSystemIMByToAccountId(context, toAccountId, reason, createTime);
        }
        if ("com.lianxi.lx.help.group.ACTION_CHANGE_GROUP_ID".equals(action)) {
            // The current groupId is kept when the extra is absent. Both cursors are reloaded
            // afterwards so the message list and the image set follow the new id.
            this.groupId = intent.getLongExtra("groupId", this.groupId);
            getCursor();
            getCursorForAllImage();
        }
        if ("com.lianxi.calendar.action.im.location".equals(action)) {
            IntentHelper.gotoSearchLocationAct(context, REQUEST_CODE_LOCATION);
        }
        if ("com.lianxi.help.action.hide.bottom.bar".equals(action)) {
            // Closes the soft keyboard, the face panel, the extra panel and the audio input
            // together, so the bottom bar ends fully collapsed.
            bottom.toggleSoft(false);
            bottom.hideFace();
            bottom.hidePanel();
            bottom.hideAudioInput();
        }
        if ("com.lianxi.action.send.im.data.set.change".equals(action)
                || "com.lianxi.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Only the remark action also reruns upTopBar, which resets the title and reloads the
            // hurry checkbox state.
            if ("com.lianxi.lx.help.group.ACTION_UPDATE_PERSON_REMARK".equals(action)) {
                upTopBar();
            }
        }

    }

    /**
     * Runs after the parent's init so that R.id.topbar already exists. Every child of that view's
     * parent is removed and only SingleChatTopbar is added back.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        singleChatTopbar = new SingleChatTopbar(context, toAccountId);
        ViewGroup parent = (ViewGroup) findViewById(R.id.topbar).getParent();
        parent.removeAllViews();
        parent.addView(singleChatTopbar);

        singleChatTopbar.setListener(new SingleChatTopbar.OnButtonClickListener() {
            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickRightBtn() {
                // Leaving edit mode before opening settings keeps the selection state from
                // carrying over to the settings screen.
                if (adapter.isEditMode())
                    hideEditMode(true);

                onClickSetting();
            }
        });
    }

    @Override
    protected void initIntentData() {
        super.initIntentData();
        // A default of 0 means no source room, and in that case sealFromGroupInfo leaves outgoing
        // messages untouched.
        srcRoomId = getIntent().getLongExtra("fromGroupId", 0);
    }

    @Override
    @NonNull
    protected Class getTransmitTargetActClass() {
        return SelectTransmitTargetAct.class;
    }

    @Override
    protected void initOthers() {
        super.initOthers();
        // Passes 0 for both the count and the date, the same values loadChatHistoryFromNet
        // forwards to getChatList and the listener.
        loadChatHistoryFromNet(0, 0);// 打开时从服务器取最新的消息(对方发来的)

        // msgId is cleared after the jump so later calls do not scroll back to the same message.
        if (msgId != 0) {
            locateIMPosition(msgId);
            msgId = 0;
        }
    }

    /**
     * Expects toAccount to be set already, since it is dereferenced for the bottom bar and the
     * title. Sender names are hidden because only two people take part in this chat.
     */
    @Override
    public void upTopBar() {
        super.upTopBar();

        bottom.setToAccount(toAccount);
        adapter.setShowName(false);
        adapter.notifyDataSetChanged();

        if (singleChatTopbar != null)
            singleChatTopbar.setTitle(toAccount.getName());

        // Looks up the IMGroup row whose accountid is the logged-in account and whose rids is the
        // peer id; only the imgroupnum column is fetched.
        Cursor cursor = context.getContentResolver().query(IMGroupColum
                        .getContentUri(context),
                new String[]{"imgroupnum"},
                "accountid =? and rids =? ", new String[]{
                        LXApplication.getInstance().getAccountId() + "",
                        toAccountId + ""}, null);

        if (cursor != null) {
            // A value of 1 checks the hurry box and any other value unchecks it; when no row
            // exists, the box keeps its current state.
            if (cursor.moveToFirst()) {
                int hurryIsOpen = cursor.getInt(cursor
                        .getColumnIndex("imgroupnum"));
                setHurryCheckBoxState(hurryIsOpen);
            }
            cursor.close();
        }

    }

    /**
     * Does nothing when there is no peer id. It reads type_2 from the IMGroup row whose _id is
     * groupId and writes 0 only when the value is not already 0, so an already-cleared row causes
     * no update.
     */
    @Override
    protected void cancelAppointmentFlag() {
        if (toAccountId == 0) {
            return;
        }

        try {
            Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context),
                    null, "_id = ? ", new String[]{groupId + ""}, null);
            // When no row matches, moveToFirst returns false and the getInt that follows throws;
            // the catch absorbs this and nothing is updated.
            cursor.moveToFirst();
            int hasAppoimtment = cursor.getInt(cursor.getColumnIndex("type_2"));
            cursor.close();
            if (hasAppoimtment == 0) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("type_2", 0);
            context.getContentResolver().update(IMGroupColum.getContentUri(context),
                    values, "_id = ? ", new String[]{groupId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHurryCheckBoxState(int state) {
        if (singleChatTopbar == null)
            return;
        // Only a state of exactly 1 checks the box.
        singleChatTopbar.changeHurryCheckBox(state == 1);
    }

    @Override
    protected void onClickSetting() {
        // Opens the friend settings screen for toAccount, with true as the flag argument.
        IntentHelper.gotoSetFriendAct(context, toAccount, true);
    }

    /**
     * Tags an outgoing message with the room the chat was opened from, using the locally cached
     * group only. Keys already in extJson are kept. For example, srcRoomId 42 and extJson {"a":1}
     * give {"a":1,"srcroomid":42,"srcroomjson":{...}}. An uncached group falls back to "", "" and
     * 0 inside srcroomjson.
     */
    private void sealFromGroupInfo(IM im) {
        if (srcRoomId == 0)
            return;

        ChatGroup srcChatGroup = AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(srcRoomId);
        // The source room id is set on the message before the JSON parse, so it stays set even if
        // invalid extJson makes the parse throw.
        im.setSrcRoomId(srcRoomId);
        String extJson = im.getExtJson();
        try {
            JSONObject extJsonObject;
            if (TextUtils.isEmpty(extJson))
                extJsonObject = new JSONObject();
            else
                extJsonObject = new JSONObject(extJson);
            extJsonObject.put("srcroomid", srcRoomId);

            JSONObject srcroomjson = new JSONObject();
            srcroomjson.put("type_b", srcChatGroup == null ? "" : srcChatGroup.getTypeB());
            srcroomjson.put("name", srcChatGroup == null ? "" : srcChatGroup.getName());
            srcroomjson.put("id", srcChatGroup == null ? 0 : srcChatGroup.getId());
            extJsonObject.put("srcroomjson", srcroomjson);

            im.setExtJson(extJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void dealSpecial(IM im) {
        // Each packageAndSend method calls this before generateGroupId, so the message carries its
        // source-room stamp when the group id is generated.
        sealFromGroupInfo(im);
    }

    /**
     * Builds a fileType 8 message whose msg is a JSON object with lng, lat and location keys, and
     * whose filePath is a map URL built from the same coordinates. needToUpload is false, so the
     * map URL is kept as the file path.
     */
    private void packageAndSendLocation(double longitude,
                                        double latitude, String desc) {
        String filePath = CusMapView.createMapUrl(longitude, latitude);
        addDataMax(1);
        final IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getRelativeId());
        im.setFileType(8);

        JSONObject extJsonObject = new JSONObject();
        try {
            extJsonObject.put("lng", longitude);
            extJsonObject.put("lat", latitude);
            extJsonObject.put("location", desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setMsg(extJsonObject.toString());
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        dealSpecial(im);
        groupId = generateGroupId(im);
        im.setGroupId(groupId);
        im.setNeedToUpload(false);
        im.setFilePath(filePath);
        requestSendingIm(im);
    }

    /**
     * Builds a fileType 7 card message. quncardroom is stored as a JSON string inside quncard,
     * while quncardroomid is stored as a number, and msg holds the room id as text.
     */
    private void packageAndSendChatGroupCard(ChatGroup chatGroup) {
        addDataMax(1);
        final IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getRelativeId());
        im.setFileType(7);
        im.setDate(System.currentTimeMillis());

        JSONObject extJsonObject = new JSONObject();

        JSONObject quncard = new JSONObject();
        JSONObject quncardroom = new JSONObject();
        try {
            quncardroom.put("createDate", chatGroup.getCreateDate());
            quncardroom.put("areacode", chatGroup.getAreacode());
            quncardroom.put("des", chatGroup.getDesc());
            quncardroom.put("id", chatGroup.getId());
            quncardroom.put("logo", chatGroup.getRealLogo());
            quncardroom.put("name", chatGroup.getName());
            quncardroom.put("privacy", chatGroup.getPrivacy());
            quncardroom.put("type", chatGroup.getRoomType());
            quncardroom.put("type_b", chatGroup.getTypeB());
            quncard.put("quncardroom", quncardroom.toString());
            quncard.put("quncardroomid", chatGroup.getId());
            extJsonObject.put("quncard", quncard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJsonObject.toString());
        im.setMsg(chatGroup.getId() + "");
        im.setStatus(0);
        dealSpecial(im);
        groupId = generateGroupId(im);
        im.setGroupId(groupId);
        requestSendingIm(im);
    }

    /**
     * Builds a fileType 6 card message. Unlike the group card, friendProfileSimple is nested as a
     * JSON object, not a string, and msg holds the contact's account id as text.
     */
    private void packageAndSendContactCard(CloudContact cloudContact) {
        addDataMax(1);
        final IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());
        im.setToAccount(getRelativeId());
        im.setFileType(6);
        im.setDate(System.currentTimeMillis());

        JSONObject extJsonObject = new JSONObject();
        JSONObject friendCard = new JSONObject();
        JSONObject friendProfileSimple = new JSONObject();

        try {
            friendProfileSimple.put("gender",
                    cloudContact.getGender());
            friendProfileSimple.put("name",
                    cloudContact.getName());
            friendProfileSimple.put("logo",
                    cloudContact.getLogo());
            friendProfileSimple.put("aid",
                    cloudContact.getAccountId());
            friendProfileSimple.put("age",
                    cloudContact.getAge());
            friendProfileSimple.put("socialId",
                    cloudContact.getSocialId());
            friendCard.put("friendProfileSimple",
                    friendProfileSimple);
            friendCard.put("friendcardaid", cloudContact.getAccountId());
            extJsonObject.put("friendcard", friendCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
        im.setExtJson(extJsonObject.toString());
        im.setMsg(cloudContact.getAccountId() + "");
        im.setStatus(0);
        dealSpecial(im);
        groupId = generateGroupId(im);
        im.setGroupId(groupId);
        requestSendingIm(im);
    }

    @Override
    protected void dealIMListManage(List<IM> list) {
        // A new MessageManageIM is created on every call, so it keeps no state between history
        // batches.
        MessageManageIM messageManage = new MessageManageIM();
        messageManage.manageIMListForHistory(list);
    }

    @Override
    protected void loadChatHistoryFromNet(int msgMaxCount, long date) {
        // Fetches history by peer id and imGroupId from the given date. msgMaxCount is handed only
        // to the response listener, never to the request.
        ChatGroupHttpHandler.getChatList(0, toAccountId, imGroupId, 0,
                date, createLoadChatHistoryListener(msgMaxCount, 0));
    }

    @Override
    protected void onClickLocation(IM im) {
        // Reads back the lng, lat and location keys that packageAndSendLocation writes into msg;
        // optDouble returns NaN when a key is missing.
        String content = im.getMsg();
        try {
            JSONObject jsonObject = new JSONObject(content);
            double lat = jsonObject.optDouble("lat");
            double lng = jsonObject.optDouble("lng");
            String desc = jsonObject.optString("location");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void openScene() {
        // openScene and closeScene both build the key from getRelativeId, so the relative id must
        // not change between the two calls or they address different scenes.
        SceneController.getInstance(LXApplication.getInstance().getAccountId())
                .openScene(IMHandler.genSingleChatSceneKey(getRelativeId()));
    }

    @Override
    protected void closeScene() {
        SceneController.getInstance(LXApplication.getInstance().getAccountId())
                .closeScene(IMHandler.genSingleChatSceneKey(getRelativeId()));
    }

    @Override
    protected void onClickHomeCard(IM im) {
        final String json = im.getExtJson();
        long homeId = JsonUtil.opt(json, "home_id", Long.class);
    }

    @Override
    protected void onClickAppointmentCard(IM im) {
        final String json = im.getExtJson();
        if (TextUtils.isEmpty(json))
            return;

        JSONObject appointment = JsonUtil.opt(json, "appointment", JSONObject.class);
        if (appointment == null)
            return;
    }

    @Override
    protected void onClickRecordSetCard(IM im) {
        final String content = im.getExtJson();
        if (TextUtils.isEmpty(content))
            return;

        try {
            JSONObject jsonObject = new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results stop here, so the parent never receives cancelled results for any request
        // code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void fastReply() {

    }
}
