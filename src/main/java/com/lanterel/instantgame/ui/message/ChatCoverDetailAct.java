/*
 * Runs a one-to-one or group chat screen for one contact, built on the Tencent IM SDK. getBundle
 * picks the contact's account id, and setUpView wires a ChatPresenter, a ChatAdapter and the
 * bottom input bar, then starts the presenter. The presenter reports back through the ChatView
 * callbacks (showMessage, onSendMessageSuccess/Fail, showDraft, showRevokeMessage), which change
 * the shared messageList and refresh the adapter. Text, voice, image, file and game shares each
 * become a TIMMessage passed to presenter.sendMessage with showContact and a short summary. The
 * photo, camera and voice actions first ask for permissions in dealPermissionsRequest, and the
 * picked or captured files then arrive in onActivityResult.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.TIM.FileUtil;
import basic.common.TIM.MediaUtil;
import basic.common.TIM.RecorderUtil;
import basic.common.TIM.adapter.ChatAdapter;
import basic.common.TIM.event.RefreshEvent;
import basic.common.TIM.model.CustomMessage;
import basic.common.TIM.model.FileMessage;
import basic.common.TIM.model.ImageMessage;
import basic.common.TIM.model.Message;
import basic.common.TIM.model.MessageFactory;
import basic.common.TIM.model.TextMessage;
import basic.common.TIM.model.VoiceMessage;
import basic.common.TIM.presenter.ChatPresenter;
import basic.common.TIM.ui.VoiceSendingView;
import basic.common.TIM.viewfeatures.ChatView;
import basic.common.camera.activity.CameraActivity;
import basic.common.controller.IPermissionEnum;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.model.BaseBean;
import basic.common.model.CloudContact;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.util.UiUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.BottomIMBarStyle;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.selectphoto.widget.PicSelectAct;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.contact.user.LoginContact;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.presenter.user.LoginPresenter;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the LoginContact view, which receives the contact lookup result, and the ChatView
 * driven by ChatPresenter.
 */
public class ChatCoverDetailAct extends AbsBaseFragmentActivity implements LoginContact.View, ChatView {
    private static final String TAG = "ChatActivity";


    /**
     * Request codes for startActivityForResult, matched only in onActivityResult;
     * LOCAL_IMAGE_REQUEST_CODE shares its value 2001 with a permission code, but the two are read
     * by different callbacks.
     */
    private static final int IMAGE_STORE = 200;
    private static final int FILE_CODE = 300;
    private static final int IMAGE_PREVIEW = 400;
    private static final int VIDEO_RECORD = 500;
    private static final int CAMERA_PHOTO_REQUEST_CODE = 1001;
    private static final int LOCAL_IMAGE_REQUEST_CODE = 2001;
    /**
     * Account id of the other party; identify is its decimal string form and is the conversation
     * peer handed to ChatPresenter.
     */
    protected long showAccountId;//  详情显示的AcountId
    protected BottomIMBarStyle bottom;
    /**
     * Permission request codes passed to requestPermission and switched on in
     * dealPermissionsRequest to decide what to open once everything is granted.
     */
    public static final int PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM = 2001;//读写权限-》相册选图
    public static final int PERMISSION_REQUEST_CODE_SELECT_CAMERA = 2002;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int PERMISSION_REQUEST_CODE_SELECT_AUDIO = 2005;//读写，录音
    private ListView listView;
    /**
     * The same list instance is handed to ChatAdapter, so every add, remove or clear here must be
     * followed by notifyDataSetChanged for the list view to match; index 0 is the oldest loaded
     * message.
     */
    private List<Message> messageList;
    private ChatAdapter adapter;
    private TIMConversationType type;
    private ChatPresenter presenter;
    private VoiceSendingView voiceSendingView;
    private RecorderUtil recorder;
    private String identify;
    private Topbar topbar;
    private LXContactLogo logoView;
    private TextView tv_name;
    private Handler handler;
    private Runnable resetTitle = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Null until getOneSResult succeeds, or until setUpView copies the user's own contact; the
     * header and the settings button do nothing while it is null.
     */
    protected CloudContact showContact;// 详情显示的好友
    /**
     * Id of the signed-in user, compared with showAccountId to decide whether the contact must be
     * fetched from the server.
     */
    private long mAccountId;
    private LoginContact.Presenter loginPresenter;
    private Uri fileUri;


    /**
     * The list, recorder and handler are created here so they already exist when setUpView and the
     * presenter callbacks run; the no-argument Handler binds to the Looper of the thread creating
     * the activity.
     */
    public ChatCoverDetailAct() {
        messageList = new ArrayList<>();
        recorder = new RecorderUtil();
        handler = new Handler();

    }


    @Override
    protected int getInflateLayout() {
        return R.layout.act_chat_cover_detail;
    }

    @Override
    protected void getBundle(Bundle savedInstanceState) {
        // Both the account id and the conversation type are read only when a saved bundle is
        // present; otherwise showAccountId keeps its default of 0.
        if (savedInstanceState != null) {
            showAccountId = savedInstanceState.getLong("showAccountId", 0);
            identify = "" + showAccountId;
            type = (TIMConversationType) getIntent().getSerializableExtra("type");
        }
        // A zero or negative id ends the screen at once, so setUpView and the presenter should not
        // be reached with an unusable peer.
        if(showAccountId<=0)
        {
            LoggerUtil.show(context,"无效联系人");
            finish();
            return;
        }
        mAccountId = LXApplication.getInstance().getAccountId();
    }

    @Override
    protected void setUpView(View bindView) {
        // identify and type must already be set by getBundle, since the presenter is bound to that
        // conversation for its whole life.
        presenter = new ChatPresenter(this, identify, type);
        loginPresenter = new LoginPresenter(this);
        topbar = (Topbar) $(R.id.topbar);
        logoView = (LXContactLogo) $(R.id.logoView);
        tv_name = (TextView) $(R.id.tv_name);
        topbar.showButtonText("设置", 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton2Click(View btn) {

            }

            @Override
            public void onButton3Click(View btn) {
                // Opens the friend settings page only once the contact has loaded.
                if(showContact==null)
                {
                    return;
                }
                IntentHelper.gotoSetFriendAct(context,showContact,true);
            }

            @Override
            public void onButton1Click(View btn) {
                finish();
            }
        });
        // The adapter renders messageList directly with the item_message row layout.
        adapter = new ChatAdapter(this, R.layout.item_message, messageList);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // With normal transcript mode the list follows new rows to the bottom only when it was
        // already showing the last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);
        bottom = (BottomIMBarStyle) findViewById(R.id.bottom);

        bottom.setChatView(this);
        bottom.setVoiceSendingView(voiceSendingView);
        initBottomBar();

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏软键盘
                bottom.hideAllView();
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // input panels are hidden.
                return false;
            }
        });
        // Loads older history when the user lets the list settle at the very top: onScroll records
        // the first visible row and onScrollStateChanged checks it once scrolling stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: after dragging up until row 0 is visible and releasing, the oldest
                // loaded message is passed as the anchor; with an empty list null is passed
                // instead.
                if (scrollState == SCROLL_STATE_IDLE && firstItem == 0) {
                    presenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstItem = firstVisibleItem;
            }
        });



        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        switch (type)
        {
            case Group:
                break;
            case C2C:
                break;
        }
        // The presenter is started only after the adapter and list exist, because its callbacks
        // write straight into them.
        presenter.start();
        // Chatting with anyone else needs a server lookup whose answer comes back in
        // getOneSResult; chatting with oneself reuses the cached own contact and fills the header
        // at once.
        if(mAccountId!=showAccountId) {
            loginPresenter.getOneS(showAccountId, LXApplication.getInstance().getToken());
        }else{
            showContact = LXApplication.getInstance().getCloudContact();
            initTopBar();
        }
    }



    private void initBottomBar() {
        bottom.setShowSendGiftButton(true);
        bottom.setOnOpenInputListener(new BottomIMBarStyle.OnOpenInputListener() {
            @Override
            public boolean onOpenInput() {
                return true;
            }
        });
        bottom.setSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendMsg();
            }
        });
        bottom.setOnDFaceItemClickListener(new BottomIMBarStyle.OnDFaceItemClickListener() {
            @Override
            public void onItemClick(String img_name) {

            }
        });
    }

    /**
     * 刷新头部数据
     */
    private void initTopBar() {
        // Called from setUpView and getOneSResult; the null check covers a failed lookup.
        if(showContact==null)
        {
            return;
        }
        // Fills the header name and avatar; tapping the avatar opens the profile for the contact's
        // account id.
        tv_name.setText(showContact.getName());
        logoView.initContactLogo(showContact.getId(),showContact.getLogo());
        logoView.setmClickListener(new LXContactLogo.ClickListener() {
            @Override
            public void onClick() {
                IntentHelper.gotoPersonInformationAct(context,showContact.getAccountId());
            }
        });
        // The adapter also gets the contact so it can redraw rows with the peer's data.
        adapter.setShowContact(showContact);
        adapter.notifyDataSetChanged();
    }


    public void onSendMsg() {
        String msgContent = bottom.getEditString();
        onSendMsg(msgContent);
    }
    public void onSendMsg(String msgContent)
    {
        // Blank input is ignored, so pressing send with an empty box does nothing and keeps the
        // box as it is.
        if(StrUtil.isEmpty(msgContent))
        {
            return;
        }
        Message message = new TextMessage(msgContent);
        // Offline push settings travel with the message so a recipient who is not online still
        // gets a notification showing the message text.
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setEnabled(true);
        // 设置离线消息推送描述
        settings.setDescr(msgContent);
        // 设置离线消息推送扩展内容
        JSONObject params = new JSONObject();
        try {
            // The push extension is the JSON text of these two fields encoded as UTF-8; if
            // building it fails the stack trace is printed and the message is still sent without
            // an extension.
            params.put("level",15);
            params.put("task","TASK15");
            settings.setExt(params.toString().getBytes("utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        // 设置Android下通知的标题
        CloudContact self = LXApplication.getInstance().getCloudContact();
        // The notification title is the sender's own name, or empty when no own contact is cached.
        androidSettings.setTitle(self != null ? self.getName() : "");
        // 设置Android下通知模式及声音
        androidSettings.setNotifyMode(TIMMessageOfflinePushSettings.NotifyMode.Custom);
        // Custom notify mode plays the app's bundled cmn_message sound, addressed by an
        // android.resource URI built from the package name and the raw resource id.
        androidSettings.setSound(Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.cmn_message));
        settings.setAndroidSettings(androidSettings);

        TIMMessageOfflinePushSettings.IOSSettings iosSettings = new TIMMessageOfflinePushSettings.IOSSettings();
        // 开启ios离线推送badge计数功能
        iosSettings.setBadgeEnabled(true);
        // 设置ios下推送消息声音
        iosSettings.setSound("/path/to/sound/file");
        // The settings must be set on the TIMMessage before sendMessage hands it on.
        message.getMessage().setOfflinePushSettings(settings);
        presenter.sendMessage(showContact,msgContent,message.getMessage());
        // The input box is cleared only after the message is queued, then afterSendMsg runs as a
        // hook for subclasses.
        bottom.setEditString("");
        afterSendMsg();
    }

    /**
     * 消息发送后执行的操作
     */
    protected void afterSendMsg() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出聊天界面时保存聊天草稿
        // Save the chat draft when exiting the chat interface
        if(bottom!=null&&bottom.getIM_Text_Edit()!=null&&bottom.getIM_Text_Edit().getText().length()>0) {
            // A non-empty input box is stored as a draft text message; an empty one stores a null
            // draft, which replaces any earlier draft.
            TextMessage message = new TextMessage(bottom.getIM_Text_Edit().getText());
            presenter.saveDraft(message.getMessage());
        }else{
            presenter.saveDraft(null);
        }
        // Marks the conversation read and then fires RefreshEvent so other screens watching it can
        // refresh their counts.
        presenter.readMessages();
        RefreshEvent.getInstance().onRefresh();
        // Stops any voice message still playing so audio does not go on after the screen is left.
        MediaUtil.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the presenter so it no longer delivers callbacks to this activity once it is
        // destroyed.
        presenter.stop();
    }

    @Override
    public void showMessage(TIMMessage message) {
        // A null message means only the existing rows changed, for example a status update, so the
        // list is just redrawn.
        if (message == null) {
            adapter.notifyDataSetChanged();
        } else {
            Message mMessage = MessageFactory.getMessage(message);
            if (mMessage != null){
                // Custom messages are not added as rows; a TYPING signal only restarts the 3000 ms
                // timer for resetTitle.
                if(mMessage instanceof CustomMessage){
                    CustomMessage.Type customType = ((CustomMessage)mMessage).getType();
                    switch (customType){
                        case TYPING:
                            // Removing the pending callback first keeps a single timer, so several
                            // TYPING signals in a row push the reset back instead of stacking.
                            handler.removeCallbacks(resetTitle);
                            handler.postDelayed(resetTitle, 3000);
                            break;
                        default:
                            break;
                    }
                }else {
                    // setHasTime compares with the message just before it, so the row can decide
                    // whether to show a time stamp; the first row has nothing to compare with and
                    // gets null.
                    if(messageList.size()==0){
                        mMessage.setHasTime(null);
                    }else{
                        mMessage.setHasTime(messageList.get(messageList.size() - 1).getMessage());
                    }
                    messageList.add(mMessage);
                    adapter.notifyDataSetChanged();
                    // Jumps to the last row so a newly sent or received message is visible.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        }
    }

    @Override
    public void showMessage(List<TIMMessage> messages) {
        // Counts the messages actually inserted, and that count is used below as a scroll
        // position.
        int unreadCount = 0;
        for (int i = 0; i < messages.size(); ++i) {
            Message mMessage = MessageFactory.getMessage(messages.get(i));
            // Messages the factory cannot map, deleted messages and TYPING or INVALID custom
            // signals are skipped and do not count.
            if (mMessage == null || (messages.get(i).status() == TIMMessageStatus.HasDeleted))
                continue;
            if(mMessage instanceof  CustomMessage){
                CustomMessage.Type type = ((CustomMessage) mMessage).getType();
                if(type == CustomMessage.Type.TYPING || type == CustomMessage.Type.INVALID){
                    continue;
                }
            }
            unreadCount++;
            // The batch arrives newest first and each item is inserted at index 0, so the order
            // turns around. Example: [m3, m2, m1] ends as [m1, m2, m3, ...older rows]. Each item
            // is time-compared with the next entry, which ends up just above it, and the last
            // entry gets null.
            if (i != messages.size() - 1) {
                mMessage.setHasTime(messages.get(i + 1));
                messageList.add(0, mMessage);
            } else {
                mMessage.setHasTime(null);
                messageList.add(0, mMessage);
            }
        }
        adapter.notifyDataSetChanged();
        // Selecting the inserted count keeps the row that was on top before the load in view.
        // Example: 20 new rows put the former first row at index 20.
        listView.setSelection(unreadCount);
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator locator) {
        // A revoke changes no list entry here; each message matching the locator just triggers a
        // redraw so its row can show the revoked state.
        for(Message msg : messageList){
            if(new TIMMessageExt(msg.getMessage()).checkEquals(locator)){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void clearAllMessage() {
        // Only the list is cleared; the caller is expected to follow with a refresh or new
        // messages.
        messageList.clear();
    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        // Sent messages go through the same path as received ones, so they are appended with a
        // time check.
        showMessage(message);
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        // Failed messages are found by unique id; the raw error code is always shown as a toast.
        long id = message.getMsgUniqueId();
        UiUtil.toast(code+"");
        for (Message msg : messageList) {
            if (msg.getMessage().getMsgUniqueId() == id) {
                // For code 80001 a description is set on the matching row, using the
                // chat_content_bad string.
                if(code == 80001){
                    //发送内容包含敏感词
                    msg.setDesc(getString(R.string.chat_content_bad));
                    adapter.notifyDataSetChanged();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 发送图片消息
     */
    @Override
    public void sendImage() {
        // Only asks for storage permission; the picker opens from dealPermissionsRequest once
        // permission is granted.
        requestPermission(PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});

    }

    @Override
    public void sendText() {

    }

    /**
     * 发送照片
     */
    @Override
    public void sendPhoto() {
        // 申请权限，通过后在dealPermissionsRequest中调用拍照
        requestPermission(PERMISSION_REQUEST_CODE_SELECT_CAMERA, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,IPermissionEnum.PERMISSION.CAMERA,IPermissionEnum.PERMISSION.RECORD_AUDIO});
    }

    @Override
    public void sendFile() {

        // Opens the system content picker for any MIME type; the pick returns under FILE_CODE in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");

        startActivityForResult(intent, FILE_CODE);

    }

    @Override
    public void sendVideo(String path) {

    }

    @Override
    public void showSendVoice() {
        // Once the permissions are granted, dealPermissionsRequest switches the bar to voice
        // input.
        requestPermission(PERMISSION_REQUEST_CODE_SELECT_AUDIO, new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE,IPermissionEnum.PERMISSION.RECORD_AUDIO});
    }

    /**
     * 开始录制音频
     */
    @Override
    public void startSendVoice() {
        // The overlay is shown before recording starts so the user sees feedback while holding the
        // button.
        voiceSendingView.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.startRecording();
    }

    /**
     * 结束录制音频并发送
     */
    @Override
    public void endSendVoice() {
        // The overlay is released and hidden, and the recorder stopped, before the length check,
        // so a rejected clip still leaves the UI reset.
        voiceSendingView.release();
        voiceSendingView.setVisibility(View.GONE);
        recorder.stopRecording();
        bottom.setVoiceNor();
        if (voiceSendingView.isSendVoice()) {
            // Only clips whose length is from 1 to 60 are sent. Example: 0 or 61 shows a toast and
            // sends nothing, while 30 is sent as a voice message.
            if (recorder.getTimeInterval() < 1) {
                Toast.makeText(ChatCoverDetailAct.this, getResources().getString(R.string.chat_audio_too_short),
                        Toast.LENGTH_SHORT).show();
            } else if (recorder.getTimeInterval() > 60) {
                Toast.makeText(ChatCoverDetailAct.this, getResources().getString(R.string.chat_audio_too_long),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The voice message carries the length and the recorded file path; "[语音]" is the
                // summary passed to the presenter.
                Message message = new VoiceMessage(recorder.getTimeInterval(), recorder.getFilePath());
                presenter.sendMessage(showContact, "[语音]", message.getMessage());
            }
        }
    }

    /**
     * 取消录制音频
     */
    @Override
    public void cancelSendVoice() {

    }


    @Override
    public void videoAction() {

    }

    @Override
    public void composite(Disposable bindToLifecycle) {

    }

    /**
     * 发送正在输入状态消息
     */
    @Override
    public void sending() {
        // The typing signal is sent only in one-to-one chats and as an online message.
        if (type == TIMConversationType.C2C) {
            Message message = new CustomMessage(CustomMessage.Type.TYPING);
            presenter.sendOnlineMessage(message.getMessage());
        }
    }

    @Override
    public void showDraft(TIMMessageDraft draft) {
        // Turns the stored draft elements back into text and puts it in the input box.
        bottom.setEditString(TextMessage.getString(draft.getElems(), this));
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendGame(RecommendGame game) {
        // Builds a message from an empty text and then adds a custom element carrying the game as
        // JSON, with fields such as id, name, images and play_url.
        Message message = new TextMessage("");
        TIMMessage msg = message.getMessage();
        TIMCustomElem elem = new TIMCustomElem();
        JSONObject data = new JSONObject();
        try {
            data.put("id",game.getId());
            data.put("screen",game.getScreen());
            data.put("name",game.getName());
            data.put("small_img",game.getSmall_img());
            data.put("list_img",game.getList_img());
            data.put("index_reco_img",game.getIndex_reco_img());
            data.put("summary",game.getSummary());
            data.put("background_color",game.getBackground_color());
            data.put("play_url",game.getPlay_url());
            data.put("played_num",game.getPlayed_num());
            // If building the JSON fails, the error is logged, the element is left without data,
            // and the message is still sent.
            elem.setData(data.toString().getBytes());
        } catch (JSONException e) {
            Log.d("tencentim","createUserInfoElem fail" + e.toString());
        }
        // The element description and the "[游戏]" summary are what the presenter gets along with
        // the raw game data.
        elem.setDesc("分享游戏");
        msg.addElement(elem);
        presenter.sendMessage(showContact, "[游戏]", msg);
    }

    /**
     * 长按消息的处理
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position indexes messageList directly because the adapter is backed by that list.
        Message msg = messageList.get(info.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        // Menu ids: 1 delete (always), 2 resend (failed only), 4 recall (own messages that did not
        // fail), 3 save (images and files only).
        if(msg.isSendFail()){
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        } else if(msg.getMessage().isSelf()){
            menu.add(0, 4, 0, getString(R.string.chat_pullback));
        }
        if(msg instanceof ImageMessage || msg instanceof FileMessage) {
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Message msg = messageList.get(info.position);
        // The switch relies on the item ids given in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                msg.remove();
                messageList.remove(info.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // A resent message is taken out of the list first; if the presenter then reports
                // success, onSendMessageSuccess appends it again at the bottom.
                messageList.remove(msg);
                presenter.sendMessage(showContact, "一条消息", msg.getMessage());
                break;
            case 3:
                msg.save();
                break;
            case 4:
                presenter.revokeMessage(msg.getMessage());
                break;
        }
        // The result of the superclass call is returned even for ids handled here.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        // The superclass runs first; this method then routes each granted request to the screen it
        // was opened for.
        super.dealPermissionsRequest(requestCode, permissions, grantResults);

        // All requested permissions must be granted, otherwise a toast naming the missing kind is
        // shown for that request code.
        if (isAllPermissionGranted(grantResults))//是否同意了全部权限
        {
            if (requestCode == PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM)//调用相册
            {

                Intent intent = new Intent(context,PicSelectAct.class);
                // The limit is set through Config before PicSelectAct starts, so the picker allows
                // up to 9 images.
                Config.setLimit(9);
                startActivityForResult(intent,LOCAL_IMAGE_REQUEST_CODE);
            } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_CAMERA) {
                IntentHelper.gotoCameraAct(context, 0,CAMERA_PHOTO_REQUEST_CODE);
            }else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_AUDIO){
                bottom.voiceClickSwitcher();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_LOCAL_PHOTO_ALBUM) {
            showToast("需要存储权限");
        } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_CAMERA) {

            showToast("需要存储,相机,录音等权限");

        } else if (requestCode == PERMISSION_REQUEST_CODE_SELECT_AUDIO) {

            showToast("需要存储,录音等权限");

        } else {
            showToast("需要权限");
        }
        // Always reports the request as handled, granted or not.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result of an image capture; the preview opens only when fileUri has a path.
            if (resultCode == RESULT_OK) {
                // 不要在onActivityResult中编写耗时操作，否则可能出现界面还原异常！
                // return Image path
                if (fileUri != null){
                    // The preview screen returns under IMAGE_PREVIEW with the final path and
                    // original-size flag.
                    showImagePreview(fileUri.getPath());
                }
            }
        }else if (requestCode == CAMERA_PHOTO_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                //返回照相机照完照后的相片地址
                if(data!=null) {
                    // Camera results skip the preview; the photo path and the isOri flag go
                    // straight to sendImageToTim.
                    sendImageToTim(data.getStringExtra(CameraActivity.RETURN_KEY_PIC), data.getBooleanExtra("isOri", false));
                }
            }
        }else if (requestCode == LOCAL_IMAGE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                //返回多选图片的地址数组
                if (data != null&&data!=null) {
                    // Blank entries in the returned list are dropped, and each remaining image is
                    // then sent as its own message in list order.
                    ArrayList<String> adapterList = data.getStringArrayListExtra("images_strlist");
                    ArrayList<String>paths = new ArrayList<>();
                    if (adapterList != null && !adapterList.isEmpty()) {
                        for(int i=0;i<adapterList.size();i++)
                        {
                            String item = adapterList.get(i);
                            if (StrUtil.isEmpty(item)) {
                                continue;
                            }
                            paths.add(item);
                        }
                        // An empty or missing list instead shows a toast and sends nothing.
                        for(int i=0;i<paths.size();i++)
                        {
                            sendImageToTim(paths.get(i),false);
                        }
                    }else
                    {
                        showToast("The selected photo is empty");
                    }
                }
            }
        }
        else if(requestCode == IMAGE_STORE){
            // -1 is Activity.RESULT_OK; the picked content URI is resolved to a file path, and the
            // image is shown in the preview before it is sent.
            if (resultCode == -1 && data != null) {
                Uri uri = data.getData();
                String path = FileUtil.getFilePath(this, uri);
                showImagePreview(path);
            }
        }else if(requestCode == FILE_CODE) {
            if (resultCode == -1) {
                // The picked document URI is resolved to a local path, and sendFile returns
                // quietly when no path can be found.
                Uri uri = data.getData();
                String path = FileUtil.getFilePath(this, uri);
                sendFile(path);
            }
        }else if(requestCode == IMAGE_PREVIEW){
            if (resultCode == -1) {
                // The preview returns the chosen path and whether the original, full-size image
                // should be sent.
                boolean isOri = data.getBooleanExtra("isOri", false);
                sendImageToTim(data.getStringExtra("path"), isOri);
            }
        }
    }
    /**
     * 发送图片消息
     */
    private void sendImageToTim(String path, boolean isOri){
        // A missing file only shows the not-exist toast.
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the image size into options, so
            // the check costs little memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file is treated as missing only when it is empty and no width could be decoded.
            if(file.length() == 0  && options.outWidth == 0) {
                Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            }else if(file.length() > 10 * 1024 * 1024){
                Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            }else{
                Message mMessage = new ImageMessage(path, isOri);
                presenter.sendMessage(showContact, "[图片]", mMessage.getMessage());
            }
        }else {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送前预览图片
     */
    private void showImagePreview(String path){
        // A URI that cannot be resolved to a path opens no preview.
        if (path == null) return;
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, IMAGE_PREVIEW);
    }

    /**
     * 发送文件消息
     */
    private void sendFile(String path){
        if (path == null) return;
        File file = new File(path);
        if (file.exists()) {
            // The same 10,485,760-byte limit as for images applies; larger files show a toast and
            // are not sent.
            if(file.length() > 10 * 1024 * 1024){
                Toast.makeText(this, getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            }else{
                Message mMessage = new FileMessage(path);
                presenter.sendMessage(showContact, "[文件]", mMessage.getMessage());
            }
        }else {
            Toast.makeText(this, getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getTokenResult(String result) {

    }

    @Override
    public void getOneSResult(String result) {
        // Closes any progress dialog before parsing, so it also goes away when the answer is an
        // error.
        dismissProgressDialog();
        try{
            JSONObject msgDic = new JSONObject(result);
            int code = msgDic.optInt("code");
            JSONObject msg = msgDic.optJSONObject("msg");
            // Success needs code 200 and a "msg" object; the contact is built from it and the
            // header is filled in.
            if (code == 200 && msg != null) {
                showContact = new CloudContact(msg);
                initTopBar();
            }else if (code == 8230 || code == 8231 || code == 8232) {
                LoginHandler.tokenFailure(context, eventBus);
            }else {
                // Any other code is turned into a readable message by ServerCodeUtil and shown as
                // a toast; parse errors are only printed.
                showToast(ServerCodeUtil.getInstance().getErrorHite(code));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void initMissionResult(BaseBean<Integer> bean) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void registerComponent() {
        // Registers for bus events so onEventMainThread receives the broadcast-style intents
        // below.
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent mIntent) {
        if (mIntent == null) {
            return;
        }
        String action = mIntent.getAction();
        // A successful game invite refreshes the invite state in the bottom bar and stops further
        // handling of the event.
        if ("com.lanterel.instantgame.action.custom.imgameinvite.success".equals(action)) {


            if (bottom != null) {

                bottom.upDataGameInvite();

            }

            return;

        }

        // The blacklist, do-not-disturb and follow updates all carry the changed contact under the
        // "showContact" extra.
        if ("com.lanterel.instantgame.action.update.black.person.success".equals(action) || "com.lanterel.instantgame.action.update.Bother.set.person.success".equals(action) || "com.lanterel.instantgame.action.update.follow.person.success".equals(action)) {
            CloudContact item =(CloudContact) mIntent.getSerializableExtra("showContact");
            // A null extra, or one for another person, keeps the current contact. Only the field
            // is replaced here.
            if(item!=null && item.getId() == showAccountId)
            {
                showContact = item;
            }
        }
    }

}
