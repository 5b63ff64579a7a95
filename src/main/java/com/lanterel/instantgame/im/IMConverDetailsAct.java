/*
 * Runs a chat screen for one contact (toAccountId) or one group (imGroupId, which takes priority
 * when positive); subclasses supply network history loading, the forward-target screen and
 * post-processing of fetched messages. Messages are read from the local content provider into a
 * cursor adapter whose window grows by PAGE_STEP rows on each pull-to-refresh, and
 * loadChatHistoryFromNet is called once local rows run out. Outgoing messages are built by the
 * sendIm overload chain and queued through requestSendingIm, which then scrolls to the bottom.
 * Broadcast receivers and onEventMainThread react to sends, deletes, incoming messages and group
 * changes, and a handler loop advances voice playback every 50 ms.
 */
package com.lanterel.instantgame.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import basic.common.audio.AudioRecordHandler;
import basic.common.config.Constants;
import basic.common.controller.IPermissionEnum;
import basic.common.controller.TimerManager;
import basic.common.creationfactory.CreationFactory;
import basic.common.filter.AbsFilter;
import basic.common.http.HTTPException;
import basic.common.http.IHttpResponseListener;
import basic.common.library.GestureEnabledPullToRefreshListView;
import basic.common.library.PullToRefreshBase;
import basic.common.log.LoggerUtil;
import basic.common.message.LXBaseThreadHandelr;
import basic.common.model.AbsModel;
import basic.common.model.CloudContact;
import basic.common.model.FaceObject;
import basic.common.model.MediaResource;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.util.AndroidFileUtils;
import basic.common.util.AndroidSysUtil;
import basic.common.util.ClipboardUtil;
import basic.common.util.FaceCustomUtil;
import basic.common.util.FileUtil;
import basic.common.util.ImageUrlUtil;
import basic.common.util.IntentUtil;
import basic.common.util.JsonUtil;
import basic.common.util.LXUtil;
import basic.common.util.PicturesPluginUtil;
import basic.common.util.PixelUtil;
import basic.common.util.ScreenUtil;
import basic.common.util.SharedPreferencesUtils;
import basic.common.util.StrUtil;
import basic.common.util.VoiceIMTranslater;
import basic.common.util.WeiboUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.BottomIMBar;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.CusPopupWindow;
import basic.common.widget.view.CusUnreadIMMsgBottomView;
import basic.common.widget.view.CusVoiceSeekBarView;
import basic.common.widget.view.IMVoiceInputButton;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.RecordTouchEventRelativeLayout;
import basic.common.widget.view.SwipeBackLayout;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.guide.GuidePagePopupWindow;
import basic.common.widget.view.selectphoto.entity.ImageBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.lanterel.instantgame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself for several callbacks: onScroll keeps isOnBottom current,
 * onSizeChangeFinish decides whether to jump to the newest message, and onItemClick and
 * onItemLongClick receive taps relayed by the adapter's parser.
 */
public abstract class IMConverDetailsAct extends AbsBaseFragmentActivity implements View.OnCreateContextMenuListener,
        AbsListView.OnScrollListener, BottomIMBar.ShowContactSelectListener,
        IMAdapterParserHighPerformance.OnItemClickListener, PullToRefreshBase.OnSizeChangeFinishListener,
        TimerManager.TickTockListener2 {


    /**
     * Empty click hooks. onItemClick routes card-like message types to these and the similar
     * protected methods further down, so a subclass can react to a type by overriding only the
     * matching hook.
     */
    protected void onClickHomeCard(IM im) {
    }

    protected void onClickLocation(IM im) {
    }


    /**
     * startRefreshJob calls this from its background thread once the local store has no older
     * rows. start is the window size before the step grew and timeStamp is the date of the oldest
     * loaded message; createLoadChatHistoryListener takes the same window size as curIMCount, so a
     * listener built from it restores the scroll position.
     */
    protected abstract void loadChatHistoryFromNet(int start, long timeStamp);

    /**
     * The activity started with request code 1000 from the forward actions; its OK result reaches
     * onActivityResult, which reads KEY_LEAVE_MSG and calls transmit.
     */
    @NonNull
    protected abstract Class getTransmitTargetActClass();

    /**
     * Receives the messages parsed from a network history page. It runs before the local cursor is
     * queried again, so rows it writes to the store appear in the refreshed list.
     */
    protected abstract void dealIMListManage(List<IM> list);

    /**
     * Room type stamped on every outgoing IM, published to IMConstantsType in onResume and passed
     * to the group loader; 0 unless a subclass overrides it.
     */
    protected int getRoomType() {
        return 0;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_im_conver_detail;
    }
    /**
     * Passed as ARG_FILTER to the forward-target screen so the current conversation is left out of
     * the choices. needRemove compares the model uid with "<toAccountId>_0" and "0_<imGroupId>".
     */
    public static class TransmitTargetFilter extends AbsFilter<AbsModel>{

        long toAccountId;
        long imGroupId;
        public TransmitTargetFilter() {
        }

        public TransmitTargetFilter(long toAccountId, long imGroupId) {
            this.toAccountId = toAccountId;
            this.imGroupId = imGroupId;
        }

        /**
         * Example: toAccountId 42 and imGroupId 0 remove uids "42_0" and "0_0"; imGroupId 7
         * removes "0_7".
         */
        @Override
        public boolean needRemove(AbsModel data) {
            String uid =data.getModelUid();
            return (toAccountId+"_0").equals(uid)|| ("0_" + imGroupId).equals(uid);
        }
    }

    /**
     * Reacts to the local send and delete broadcasts. A send only rebuilds the image-viewer lists;
     * a delete also shrinks the window counters and releases the click lock.
     */
    class IMSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (intent.getAction().equals("com.lianxi.action.send.im.db")
                        || intent.getAction().equals("com.lianxi.action.send.im.net")) {
                    getCursorForAllImage();
                } else if (intent.getAction().equals("com.lianxi.action.del.im.db")) {
                    // One row left the store, so currentDataMax and currentStep each drop by one
                    // and later offsets in startRefreshJob stay aligned with the real row count.
                    decDataMax(1);
                    getCursorForAllImage();
                    // Releases the lock set in menuFuncDeleteIMItem; until this broadcast arrives,
                    // onItemClick ignores every tap.
                    deleteIMSafeLock = false;
                }
            }
        }
    }

    /**
     * Handles conversation-level changes: the title is redrawn, the screen closed, the group
     * reloaded from the loader cache, a new-contact system line inserted or the list redrawn for
     * remark changes.
     */
    class IMNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                if (intent.getAction().equals("com.lianxi.action.im.update_group_info")) {
                    upTopBar();
                } else if (intent != null && intent.getAction().equals("com.lianxi.action.im.finish_im")) {
                    finish();
                } else if (intent != null && intent.getAction().equals("updata_group_ring_icon")) {
                    if (chatGroup != null) {
                        // Re-reads the group by id from the loader; if the lookup returns null the
                        // previous chatGroup reference stays in use.
                        ChatGroup chatGroup1 = AsyncChatGroupLoader.getInstance().getChatGroupById(chatGroup.getId());
                        if (chatGroup1 != null) {
                            chatGroup = chatGroup1;
                            upTopBar();
                        }
                    }
                } else if (intent != null && intent.getAction().equals("updata_group_name_display")) {
                    if (chatGroup != null) {
                        ChatGroup chatGroup1 = AsyncChatGroupLoader.getInstance().getChatGroupById(chatGroup.getId());
                        if (chatGroup1 != null) {
                            chatGroup = chatGroup1;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (intent != null && intent.getAction().equals("com.lianxi.action.change_imgroup_ava")) {
                    if (isChatGroup()) {

                        long groupId = intent.getLongExtra("groupId", 0);
                        if (groupId == getRelativeId()) {
                            if (chatGroup != null) {
                                // Status -1000 is the value sendIm checks before refusing to send
                                // to this group; the change is written back through the loader.
                                chatGroup.setStatus(-1000);
                                AsyncChatGroupLoader.getInstance().updateOrInsertChatGroupInfo(context, chatGroup);
                            }
                        }
                    }
                } else if (intent != null && intent.getAction().equals("com.lianxi.action.add.new.notif")) {

                    if (toAccount != null) {
                        // The system line is stored at the current time under officeId and this
                        // conversation's id, then the adapter redraws.
                        String msg = "你和" + toAccount.getName() + "已成为联系人";
                        IMHandler.createAndInsertSystemIMByImGroupId(context, officeId, getRelativeId(), msg,
                                System.currentTimeMillis());
                        adapter.notifyDataSetChanged();
                    }
                } else if (intent != null && intent.getAction().equals("com.lianxi.help.action.update.remark")) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Handles incoming, cleared and updated message broadcasts, but only those addressed to this
     * conversation; image types trigger an image-list rebuild, and when the list is scrolled up
     * the message is counted as unread instead.
     */
    class IMReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && adapter != null) {
                long fromAccountId = intent.getLongExtra("singleChatUid", 0L);
                long roomId = intent.getLongExtra("roomId", 0L);

                // && binds tighter than ||, so a broadcast matches either as a group message
                // (roomId non-zero and equal to imGroupId) or a one-to-one one (roomId 0 and
                // sender equal to toAccountId). Example: roomId 0, singleChatUid 42, toAccountId
                // 42 is accepted.
                if (!(roomId != 0 && roomId == imGroupId || roomId == 0 && fromAccountId == toAccountId)) {
                    return;
                }
                int fileType = intent.getIntExtra("fileType", -1);
                // -1 means the extra was missing; 1 and 2 are the image types
                // buildSqlImageSelection collects, so the viewer lists are rebuilt for them.
                if (fileType == -1 || fileType == 1 || fileType == 2) {
                    IMConverDetailsAct.this.getCursorForAllImage();
                }
                // A bare IM carrying only the broadcast's ids and types is enough for the parser's
                // unread counter, which drives cusUnreadIMMsgBottomView through the listener set
                // in init.
                if (!isOnBottom) {
                    List<IM> list = new ArrayList<IM>();
                    IM im = new IM();
                    im.setImGroupId(roomId);
                    im.setFromAccount(fromAccountId);
                    im.setFileType(intent.getIntExtra("fileType", 0));
                    im.setType(intent.getIntExtra("type", 1));
                    im.setImId(intent.getLongExtra("imId", 0));
                    list.add(im);
                    addNewUnreadMsg(list);
                }

            }
        }
    }

    /**
     * Hook checked first by the main sendIm; returning true makes it return false before any
     * counter or state changes, and onSendMsg then keeps the typed text.
     */
    protected boolean isBlockSendIm(String msg) {
        return false;
    }

    /**
     * Every query, draft key and read-marker uses this id: imGroupId for groups, toAccountId
     * otherwise.
     */
    protected long getRelativeId() {
        return isChatGroup() ? imGroupId : toAccountId;
    }

    public static final int MAX_WORD_COUNT_IN_ONE_IM = 5000;

    /**
     * These ids serve twice: as item ids for the long-press popup in onItemLongClick and as both
     * id and sort order for onCreateContextMenu, so changing a value also reorders the context
     * menu.
     */
    public static final int MENU_INDEX_RESEND = 0;
    public static final int MENU_INDEX_SAVE_PIC = 1;
    public static final int MENU_INDEX_ADD_TO_CUSTOM_FACE = 2;
    public static final int MENU_INDEX_COPY = 3;
    public static final int MENU_INDEX_COPY_URL = 4;
    public static final int MENU_INDEX_TRANSMIT = 5;
    public static final int MENU_INDEX_BROAD_CAST = 6;
    public static final int MENU_INDEX_DEEP = 7;
    public static final int MENU_INDEX_REPLY = 8;
    public static final int MENU_INDEX_POINT_GOOD = 9;
    public static final int MENU_INDEX_CREATE_DISCUSS = 10;
    public static final int MENU_INDEX_SEND_TO_TOP = 11;
    public static final int MENU_INDEX_EAR_PHONE_PLAY = 12;
    public static final int MENU_INDEX_VOICE_TRANSLATER = 13;
    public static final int MENU_INDEX_VIDEO_SILENCE_PLAY = 14;
    public static final int MENU_INDEX_COLLECT = 15;
    public static final int MENU_INDEX_VOICE_TRANSLATER_CLEAR = 16;


    /**
     * Kept apart from the 0–16 range; the context menu uses the id as order too, so these items
     * sort after the others.
     */
    public static final int MENU_INDEX_DELETE_LOCAL = 99;
    public static final int MENU_INDEX_REPORT = 100;
    public static final int MENU_INDEX_RESOLVE_QR = 160;
    public static final int MENU_INDEX_REVOCATION = 150;


    public static final int MENU_INDEX_MORE = 200;

    /**
     * The message window starts at PAGE_START + 2 * PAGE_STEP = 40 rows and each pull-to-refresh
     * asks for 20 more.
     */
    private static final int PAGE_START = 0;
    protected static final int PAGE_STEP = 20;

    public static final int[] NAME_COLORS = new int[]{-6776680, -7237231, -11053225, -5526613, -11053225, -5526613,
            -10921639, -12698050, -9276814};


    protected BottomIMBar bottom;

    protected ICommonIM adapter = null;

    /**
     * Greater than 0 marks a group conversation; isChatGroup, getRelativeId and both SQL builders
     * decide on this value alone.
     */
    protected long imGroupId;
    protected CloudContact toAccount;
    protected ChatGroup chatGroup;

    protected long accountId;
    protected long toAccountId;
    protected long officeId;
    /**
     * Thread id read from the intent; it selects the thread row for the wait-to-reply flag and
     * read state and joins the image query, and generateGroupId overwrites it on each sent
     * message.
     */
    protected long groupId;
    protected long msgId;
    /**
     * Message id from the "msgId" extra. While positive, buildSqlImSelection drops its limit and
     * loads every row with imid at or above it; getCursor resets it to 0 after its first query.
     */
    protected long targetImId;
    /**
     * Copied from targetImId inside getCursor so getData can scroll to and flash that message once
     * the adapter exists.
     */
    protected long targetImIdForLocate;
    private int currNameColorIndex = 0;


    protected Topbar topbar;


    protected GestureEnabledPullToRefreshListView IMList;


    private IMReceiver receiver;
    private IMSendReceiver sendReceiver;
    private IMNameReceiver imNameReceiver;


    private String shareURL = "";
    private String title = "";
    private String content = "";
    private String imgstr = "";
    private String tmgStr = "";


    protected ContextMenu.ContextMenuInfo savedMenuInfo;


    /**
     * Number of rows getCursor() asks for; getCursor resets it to the row count it got back, but
     * never below 40.
     */
    protected int currentStep = PAGE_START + PAGE_STEP * 2;


    /**
     * Row count of the last cursor fetched; startRefreshJob compares it with the new count to tell
     * whether older local rows remain.
     */
    protected int currentDataMax = 0;


    /**
     * Set by onScroll when the last data row is visible; decides whether new content jumps to the
     * bottom or is counted as unread.
     */
    protected boolean isOnBottom;
    /**
     * True from a local delete until the delete broadcast arrives; onItemClick returns early while
     * it is set.
     */
    private boolean deleteIMSafeLock = false;

    private Bitmap readBitMap;
    private ImageView chatBackground;

    private GuidePagePopupWindow guideWindow;

    private View giftView;


    protected AudioRecordHandler voiceHandler;

    private int curPlayLength;
    private int curProgress;

    protected SwipeBackLayout swipeBackLayout;

    private final int VOICE_INTERVAL = 50;

    private static final int DOWN_VOICE_RESULT = 1011;
    private static final int REQUEST_VOICE = 1010;
    private static final int REQUEST_CODE_SELECT_CONTACT = 100001;
    private static final int REQUEST_CODE_SELECT_ORIGINAL = 100002;

    @SuppressLint("HandlerLeak")
    protected LXBaseThreadHandelr<Activity> handler;

    /**
     * Three parallel lists filled by getCursorForAllImageSync with one entry per image message in
     * date order: full path, preview path and a "width,height" string; onClickImageIM passes them
     * to the viewer by index.
     */
    private ArrayList<String> imgArrayList = new ArrayList<>();
    private ArrayList<String> imgSizeArrayList = new ArrayList<>();
    private ArrayList<String> imgPreviewArrayList = new ArrayList<>();
    protected SettingManager settingManager;

    protected boolean isNeedSetChatBackground = true;
    private boolean isResetChatBackground ;
    protected boolean isForcedDefaultBg = false;


    protected boolean isShowSendGiftButton = true;

    protected View imRootScrollView;
    protected ImageView imRootImageView;


    private int imOutsideCount = 0;
    /**
     * When true, the next onPause keeps this conversation published in IMConstantsType; onPause
     * resets it, so it lasts for one pause only.
     */
    protected boolean saveIMStatusOneTime = false;

    protected CusUnreadIMMsgBottomView cusUnreadIMMsgBottomView;

    /**
     * Raised while gotoBottom animates so onScrollStateChanged does not close the keyboard or
     * panels during the programmatic scroll.
     */
    protected boolean isLockPanelWhenScroll = false;

    /**
     * Set when the screen opened on a specific message; onSizeChangeFinish skips its bottom check
     * once so the located message stays on screen.
     */
    protected boolean hasTargetImId = false;

    protected boolean isSilentLoadData = false;
    protected int roomType = -1;

    /**
     * Lets cancelWaitToReplyFlag query the thread row only on its first call; every later call
     * returns at once.
     */
    protected boolean needCheckWaitToReplyState = true;

    private static final String TAG = "IMConverDetailsAct";


    /**
     * Only ever posted to handler as a Runnable and never started in this code, so its run()
     * executes on the handler's looper and sends REQUEST_VOICE; handleMessage posts it again every
     * 50 ms, forming the playback progress loop.
     */
    Thread progressThread = new Thread() {

        @Override
        public void run() {

            handler.sendEmptyMessage(REQUEST_VOICE);

            super.run();

        }
    };

    /**
     * Restores normal transcript mode; enableListviewScrollable posts it 400 ms later and
     * disableListviewScrollable removes a pending one before switching the mode off.
     */
    private final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            IMList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    };

    /**
     * Debounce state for requeryFromDatabase: the shared runnable, the number of requests that
     * force an immediate run, and how many requests are pending.
     */
    private Runnable requeryTask;
    private int maxCount = 5;
    private int curCount = 0;

    /**
     * Applied before super.onCreate because a theme has to be set before the window's views are
     * created.
     */
    protected void setTranslucentTheme() {
        setTheme(R.style.Theme_AppCompat_Translucent);
    }

    protected void convertActFromTranslucent() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setTranslucentTheme();
        super.onCreate(savedInstanceState);
        context = this;
        settingManager = SettingManager.getInstance(context, LXApplication.getInstance().getAccountId());

        HideNameManager.getInstance().clearData();
        initHandler();
        init(savedInstanceState);
        initOthers();
        initSwipeFinishLayout();
        clearUnreadMsgCount();
    }

    protected void initSwipeFinishLayout() {
        swipeBackLayout = new SwipeBackLayout(context);
        swipeBackLayout.attachToActivity(this);

        swipeBackLayout.setConvertActFromTranslucentListener(new SwipeBackLayout.ConvertActFromTranslucentListener() {
            @Override
            public void convertFromTranslucent() {
                IMConverDetailsAct.this.convertActFromTranslucent();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }


    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
    }

    @Override
    public void registerComponent() {
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }


    @Override
    protected void setUpView(View contentView) {
        imRootImageView = (ImageView) $(R.id.im_root_view);
        imRootScrollView = $(R.id.im_root_view_scroll);
        imRootImageView.post(new Runnable() {
            @Override
            public void run() {
                int zoomImgHeight = imRootScrollView.getHeight();
                imRootImageView.getLayoutParams().height = zoomImgHeight;
                imRootImageView.requestLayout();
                ChatBackgroundManager.getInstance().setBackgroundImg(toAccountId, imGroupId, imRootImageView);
            }
        });
    }


    /**
     * Adds a 100x100 half-transparent red square at the right centre of the talk cell whose click
     * only logs a message.
     */
    private void testDisconnectPush() {
        ImageView imageView = new ImageView(context) ;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(params);

        imageView.setBackgroundColor(0x7FFF0000);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.show("断开push");
            }
        });
        ((ViewGroup)findViewById(R.id.im_cell_talk)).addView(imageView);
    }


    @Override
    protected void getBundle(Bundle bundle) {
        super.getBundle(bundle);

        Intent intent = getIntent();
        if (intent != null) {
            targetImId = intent.getLongExtra("msgId", 0L);
            hasTargetImId = targetImId > 0;
            initIntentData();
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // A recalled text comes back into the editor with the cursor at its end and the bar
        // switched to text input.
        if ("com.lianxi.lx.help.group.ACTION_REVOCATION_RE_EDIT".equals(action)) {
            String msg = intent.getStringExtra("msg");
            if (!TextUtils.isEmpty(msg)) {
                bottom.getIM_Text_Edit().setText(msg);
                bottom.getIM_Text_Edit().setSelection(msg.length());
                bottom.setToText();
            }

        }
        if ("com.lianxi.lx.help.group.ACTION_RECEIVE_NEW_IM_AND_REFRESH_BLURRED_VIEW_IF_NEEDED".equals(action)) {
            // The blurred view is refreshed only while the voice input handler reports a positive
            // action state.
            if (bottom != null && bottom.getVoice_input() != null && bottom.getVoice_input().getVoiceHandler() != null
                    && bottom.getVoice_input().getVoiceHandler().getActionState() > 0) {
                bottom.updateBlurredView();
            }
        }
        if ("com.lianxi.lx.help.group.ACTION_CHAT_SET_BG_FINISH".equals(action)) {
            ChatBackgroundManager.getInstance().setBackgroundImg(toAccountId, imGroupId, imRootImageView);
        }
        if ("AudioRecordPopupWindow_INTENT_POPUP_WINDOW_DISMISS".equals(action)) {
            if (bottom != null) {
                bottom.setLockForAudioRecord(false);
            }
        }
        if ("AudioRecordPopupWindow_INTENT_POPUP_WINDOW_SHOWN".equals(action)) {
            if (bottom != null) {
                bottom.setLockForAudioRecord(true);
            }
        }
        if ("com.lianxi.lx.help.group.ACTION_CLICK_BOTTOM_UNREAD_IM_MSG".equals(action)) {
            IMConverDetailsAct.this.gotoBottom();
        }
        if ("com.lianxi.lx.help.group.ACTION_CHECK_NEED_GO_TO_BOTTOM".equals(action)) {
            checkNeedGotoBottomOneShot();
        }
        if ("com.lianxi.lx.help.group.ACTION_FORCE_GO_TO_BOTTOM".equals(action)) {
            IMConverDetailsAct.this.gotoBottom();
        }
        if ("com.lianxi.ismpbc.custom.face.success".equals(action) && bottom != null) {
            bottom.upDataCustomFace();
        }

        if ("com.lianxi.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE".equals(action)) {
            if (bottom != null) {
                bottom.updateEditModeStatus(IMEditModeManager.getInstance().getCurrentArrayCount());
            }
        }
        // Resend requests go straight to the creation factory; send requests also scroll to the
        // bottom and close the voice input.
        if ("com.lianxi.lx.help.group.ACTION_REQUEST_RESENDING_IM".equals(action)) {
            requestResendingIm((IM) intent.getSerializableExtra("im"));
        }
        if ("com.lianxi.lx.help.group.ACTION_REQUEST_SENDING_IM".equals(action)) {
            requestSendingIm((IM) intent.getSerializableExtra("im"));
            if (bottom != null) {
                bottom.hideAudioInput();
            }
        }
    }

    /**
     * Finds imId in the adapter, enlarging the window by PAGE_STEP rows while getDataPosition
     * reports -2, up to 100 times. If a non-negative position is found, the list selects it,
     * flashes the row, and redraws on the following frame.
     */
    protected void locateIMPosition(final long imId) {
        if (adapter == null) {
            return;
        }
        int position = adapter.getDataPosition(imId);
        int count = 0;
        // getCursor resets currentStep to the returned row count (at least 40), so once the store
        // has no older rows the window stops growing and the loop ends only after 100 tries.
        while (position == -2 && count < 100) {
            addCurrentStep(PAGE_STEP);

            adapter.changeCursor(getCursor());
            position = adapter.getDataPosition(imId);
            count++;
        }
        if (adapter.getDataPosition(imId) >= 0) {
            IMList.postDelayed(new Runnable() {

                @Override
                public void run() {

                    IMList.getRefreshableView().setSelection(adapter.getDataPosition(imId));
                    adapter.shiningOnceTime(imId);
                    IMList.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }, 0);
        }
    }

    /**
     * The start time argument is ignored; this overload exists for subclasses that call it with
     * two arguments.
     */
    protected void locateIMPosition(final long imId, final long bgn) {
        locateIMPosition(imId);
    }

    /**
     * REQUEST_VOICE keeps advancing the seek bar while the elapsed progress is within the clip
     * length, then clears the playing state. DOWN_VOICE_RESULT toasts the outcome of a voice
     * download.
     */
    private void initHandler() {
        handler = new LXBaseThreadHandelr<Activity>(context, new LXBaseThreadHandelr.OnHandelrMessageListener() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REQUEST_VOICE:
                        // curPlayLength is the clip's fileTime. Example: a 3000 ms clip starts at
                        // 50 and ticks every 50 ms until progress passes 3000, about 60 ticks.
                        if (curPlayLength >= curProgress) {

                            curProgress += VOICE_INTERVAL;
                            CusVoiceSeekBarView curVoiceSeekBarHolder = adapter.getImAdapterParser().getCurVoiceSeekBarHolder();
                            if (curVoiceSeekBarHolder != null) {
                                // When a seek bar is bound, its own progress plus 50 replaces the
                                // counter, so the bar and the loop's stop test stay in step.
                                curProgress = (int) (curVoiceSeekBarHolder.getCurProgress() + VOICE_INTERVAL);
                                curVoiceSeekBarHolder.setSeekBarBeginTimeProgress(curProgress, true);
                            }

                            handler.postDelayed(progressThread, VOICE_INTERVAL);

                        } else {
                            disableListviewScrollable();
                            adapter.setPlaying(false);
                            adapter.setCurPlayingImSqlId(-1L);
                            curProgress = VOICE_INTERVAL;
                            blockAutoCheckGotoBottomTemperory();
                            adapter.notifyDataSetChanged();
                            enableListviewScrollable();
                        }
                        break;
                    case DOWN_VOICE_RESULT:
                        // obj carries the download result code; a positive value counts as
                        // success.
                        if ((Integer) msg.obj > 0) {
                            Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The loaders can return a cached value at once and also call back later, so both paths
     * refresh the title. A one-to-one contact that cannot be loaded finishes the screen; a found
     * group also triggers getGroupDataFromNet.
     */
    protected void loadTarget() {
        if (!isChatGroup()) {
            toAccount = AsyncPersonInfoLoader.getInstance().loadDirectOrUnknownPerson(getRelativeId(),
                    new AsyncPersonInfoLoader.ContactCallback() {

                        @Override
                        public void contactLoadSuccess(CloudContact contact) {

                            if (contact != null) {
                                toAccount = contact;
                                upTopBar();
                            }
                        }

                        @Override
                        public void contactLoadFail(CloudContact contact) {

                            finish();
                            LoggerUtil.show(context, "无效的联系人");
                        }

                    });
            if (toAccount != null) {
                upTopBar();
            }
        } else {
            chatGroup = AsyncChatGroupLoader.getInstance().loadChatGroup(accountId, imGroupId, getRoomType(),
                    new AsyncChatGroupLoader.Callback() {
                        @Override
                        public void contactLoaded(long roomId, ChatGroup group, long roomType) {
                            if (group != null) {
                                chatGroup = group;
                                getGroupDataFromNet();
                                upTopBar();
                            }
                        }

                        @Override
                        public void contactLoadedError() {

                        }
                    });
            // Cached group found synchronously; the callback above can run again later with
            // fresher data.
            if (chatGroup != null) {
                getGroupDataFromNet();
                upTopBar();
            }
        }
    }


    /**
     * Runs after init, so the adapter and views exist; the image list is built in the background
     * and the unread-overflow counter starts at zero.
     */
    protected void initOthers() {
        loadTarget();
        registerReceiver();
        clearIMNotificationOnTopbar();
        imOutsideCount = 0;
        getCursorForAllImage();
        resumeShake();
    }

    protected void getGroupDataFromNet() {
    }

    /**
     * Runs only while IMEditModeManager reports a pending forward. It leaves edit mode, sends the
     * selection one by one or as one merged record, then queues the optional leave message.
     */
    private void transmit(final String leaveMsg) {
        if (IMEditModeManager.getInstance().shouldTransmit()) {
            IMEditModeManager.getInstance().setTransmitFlag(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
            bottom.hideEditPanel();

            IM im;
            // In one-by-one mode, each selected message that canTransmit allows is sent on its
            // own, and disallowed ones are skipped silently. After this loop im holds the last
            // message sent, or null if none was, for the leave-message runnable below.
            if (IMEditModeManager.getInstance().isTransmitOneByOne()) {
                IM lastSentIm = null;

                while ((im = IMEditModeManager.getInstance().moveToNext()) != null) {
                    if (IMEditModeManager.getInstance().canTransmit(im)) {
                        sendImForTransmit(im);
                        lastSentIm = im;
                    }
                }
                im = lastSentIm;
            } else {
                im = makeTransmitTogetherIm();
                if (im == null) {
                    LoggerUtil.show("转发失败");
                    return;
                }
                sendImForTransmit(im);
            }

            // The leave message goes 200 ms later as a plain text message to the same target as
            // the last forwarded message; if nothing was forwarded the runnable returns without
            // sending.
            if (!TextUtils.isEmpty(leaveMsg)) {
                final IM finalIM = im;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IM im = new IM();
                        if (finalIM == null) {
                            return;
                        }
                        im.setAccountId(LXApplication.getInstance().getAccountId());

                        im.setToAccount(finalIM.getToAccount());
                        im.setImGroupId(finalIM.getImGroupId());
                        im.setMsg(leaveMsg);
                        im.setFileType(0);
                        im.setFromAccount(LXApplication.getInstance().getAccountId());
                        im.setDate(System.currentTimeMillis());
                        im.setStatus(0);
                        im.setType(0);

                        long groupId = IMConstantsType.getOrCreateThreadId(context, im, 0);
                        im.setGroupId(groupId);

                        requestSendingIm(im);
                    }
                }, 200);

            }
            Toast.makeText(context, "已转发", Toast.LENGTH_SHORT).show();
            hideEditMode(true);
        }
    }

    /**
     * Drains the current selection into one JSON record set: each message becomes an entry with
     * sender, time, file fields and text. The set is zipped by StrUtil, stored under extJson
     * clientJson.recordSet, and sent as fileType 15, the type onItemClick hands to
     * onClickRecordSetCard.
     */
    private IM makeTransmitTogetherIm() {
        String title = "";
        long fromAccoutnId = LXApplication.getInstance().getAccountId();
        String fromAccountLogo = LXApplication.getInstance().getLogo();
        String fromAccountName = LXApplication.getInstance().getName();
        long createTime = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        JSONArray recordList = new JSONArray();
        int recordType = 0;
        long to_im_group_id = 0;
        long to_account_id = 0;
        IM im;
        while ((im = IMEditModeManager.getInstance().moveToNext()) != null) {

            // Only the first selected message sets the title and the target ids, because title is
            // non-empty from then on.
            if (TextUtils.isEmpty(title)) {
                to_im_group_id = im.getTransmitTargetImGroupId();
                to_account_id = im.getTransmitTargetAccountId();
                if (imGroupId > 0) {
                    if (im.isFromFaceChat()) {
                        recordType = 1;
                        title = "群聊的脸聊记录";
                    } else {
                        title = "群聊的聊天记录";
                    }
                } else if (toAccount != null) {
                    title = ("与" + toAccount.getRealName() + "的聊天记录");
                } else {
                    title = ("聊天记录");
                }
            }
            try {

                JSONObject object = new JSONObject();
                object.put("extJson", im.getExtJson());
                String pic = im.getFromAccountLogo();
                // A missing sender logo falls back to the current user's logo; a missing name is
                // filled only when the message is the current user's own.
                if (TextUtils.isEmpty(pic)) {
                    pic = LXApplication.getInstance().getLogo();
                }
                String name = im.getFromAccountRealName();
                if (TextUtils.isEmpty(name)) {
                    if (im.getFromAccount() == LXApplication.getInstance().getAccountId()) {
                        name = LXApplication.getInstance().getName();
                    }
                }
                object.put("sLogo", pic);
                object.put("fileTime", im.getFileTime());
                object.put("fileSize", im.getFileSize());
                object.put("sAid", im.getFromAccount());
                object.put("sName", name);
                object.put("sourceId", im.getImId());
                object.put("createTime", im.getDate());
                object.put("fileImagePath", im.getFileImagePath());
                object.put("filePath", im.getFilePath());
                object.put("fileType", im.getFileType());
                object.put("msg", im.getMsg());

                recordList.put(object);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        try {
            jsonObject.put("recordList", recordList);
            jsonObject.put("title", title);
            jsonObject.put("sAid", fromAccoutnId);
            jsonObject.put("sLogo", fromAccountLogo);
            jsonObject.put("sName", fromAccountName);
            jsonObject.put("createTime", createTime);
            // recordType stays 0 unless the first message of a group selection came from a face
            // chat, which writes 2.
            int rt = 0;
            if (recordType != 0) {
                rt = 2;
            }
            jsonObject.put("recordType", rt);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        im = new IM();
        im.setSendToNet(true);
        im.setNeedToUpload(false);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());
        im.setImGroupId(to_im_group_id);
        im.setToAccount(to_account_id);
        im.setFileType(15);
        im.setMsg("");
        im.setDate(System.currentTimeMillis());

        try {
            JSONObject clientJson = new JSONObject();
            // An empty zip result aborts the forward; transmit then shows a failure text and sends
            // nothing.
            String recordSet = StrUtil.zip(jsonObject.toString());
            if (TextUtils.isEmpty(recordSet)) {
                LoggerUtil.e("IM转发", "IM转发 - 压缩错误");
                return null;
            } else {
                // Every '/' becomes '_' and every '+' becomes '-' in the zipped text before it is
                // stored.
                recordSet = recordSet.replaceAll("/", "_").replaceAll("\\+", "-");
            }
            clientJson.put("recordSet", recordSet);
            im.addExtJsonNode("clientJson", clientJson);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        im.setStatus(0);
        // Thread id for the forward target, derived from the IM's target fields through
        // IMConstantsType.
        long targetGroupId = generateGroupId(im);
        im.setGroupId(targetGroupId);
        return im;
    }

    protected boolean isChatGroup() {
        return imGroupId > 0;
    }

    /**
     * Builds a text whose repeated part grows with the press time.
     */
    private void sendShakeText(long time, long limit) {
        String str = "(*^__^*)" + "Lu";
        // Example: time 900 gives (900 - 150) / 250 = 3 repeats; the count is clamped to 1..8, so
        // 100 gives 1 and 3000 gives 8.
        int shakeCount = (int) ((time - 150) / 250);
        if (shakeCount <= 0) {
            shakeCount = 1;
        }
        if (shakeCount > 8) {
            shakeCount = 8;
        }
        for (int i = 0; i < shakeCount; i++) {
            str += "o~";
        }
        str += "Suo~";


    }

    /**
     * Registers three receivers with their action filters; destroyReceiver unregisters them from
     * destroy.
     */
    protected void registerReceiver() {

        receiver = new IMReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lianxi.message.receive.im");
        filter.addAction("com.lianxi.message.clear.im");
        filter.addAction("com.lianxi.message.update.im");
        registerReceiver(receiver, filter);

        sendReceiver = new IMSendReceiver();
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("com.lianxi.action.send.im.db");
        sendFilter.addAction("com.lianxi.action.del.im.db");
        sendFilter.addAction("com.lianxi.action.send.im.net");
        registerReceiver(sendReceiver, sendFilter);

        imNameReceiver = new IMNameReceiver();
        IntentFilter imFilter = new IntentFilter();
        imFilter.addAction("com.lianxi.action.im.update_group_info");
        imFilter.addAction("com.lianxi.action.im.finish_im");
        imFilter.addAction("com.lianxi.action.change_imgroup_ava");
        imFilter.addAction("updata_group_ring_icon");
        imFilter.addAction("updata_group_name_display");
        imFilter.addAction("com.lianxi.help.action.update.remark");

        registerReceiver(imNameReceiver, imFilter);

    }

    /**
     * Skipped while recording so the shared handler is not stopped mid-record; otherwise playback,
     * the adapter's playing marker and the progress loop are all reset.
     */
    private void stopPlaying() {
        if (voiceHandler != null && !voiceHandler.isRecording()) {
            voiceHandler.stopPlaying();
            voiceHandler.stop();
            adapter.setCurPlayingImSqlId(-1L);
            adapter.setPlaying(false);
            handler.removeCallbacks(progressThread);
            curProgress = 0;
        }
    }

    @Override
    protected void onPause() {
        bottom.stopRecording();
        stopPlaying();
        if (!saveIMStatusOneTime) {
            IMConstantsType.setImChatToId(0);
            IMConstantsType.setImChatToGroupId(0);
            IMConstantsType.setRoomType(0);
        }
        saveIMStatusOneTime = false;
        super.onPause();
        closeScene();
    }

    @Override
    protected void onResume() {
        resumeShake();
        if (isChatGroup()) {
            IMConstantsType.setImChatToGroupId(getRelativeId());
        } else {
            IMConstantsType.setImChatToId(getRelativeId());
        }
        IMConstantsType.setRoomType(getRoomType());
        super.onResume();
        openScene();
    }

    @Override
    protected void onDestroy() {
        destroy();
        super.onDestroy();
        if (voiceHandler != null) {
            voiceHandler.releasePlayer();
        }
        this.clearUnreadMsgCount();
        clearScene();
    }

    protected void clearUnreadMsgCount() {
        IMHandler.clearMsgCountAsync(context, toAccountId, imGroupId);
    }


    /**
     * Null checks cover a destroy that happens before registerReceiver ran.
     */
    protected void destroyReceiver() {
        if (receiver != null)
            unregisterReceiver(receiver);
        if (sendReceiver != null)
            unregisterReceiver(sendReceiver);
        if (imNameReceiver != null)
            unregisterReceiver(imNameReceiver);
    }


    @Override
    public void destroy() {
        saveToDraft();
        if (guideWindow != null) {
            guideWindow.destroy();
        }
        destroyReceiver();
        IMEditModeManager.getInstance().deleteObservers();
        IMEditModeManager.getInstance().clear();
        IMEditModeManager.getInstance().clearTransmitList();
        IMEditModeManager.getInstance().clearBestImList();
        IMHandler.clearMsgCount(context, toAccountId, imGroupId);
        try {
            if (adapter != null) {
                // A null cursor makes the adapter release the current one.
                adapter.changeCursor(null);
            }
            if (readBitMap != null && !readBitMap.isRecycled()) {
                readBitMap.recycle();
                readBitMap = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reads the conversation ids and room type from the intent and the share fields later used for
     * fileType 82 messages.
     */
    protected void initIntentData() {
        accountId = LXApplication.getInstance().getAccountId();
        groupId = getIntent().getLongExtra("groupId", 0);
        imGroupId = getIntent().getLongExtra("imGroupId", 0);
        toAccountId = getIntent().getLongExtra("toAccountId", 0);
        roomType = getIntent().getIntExtra("roomType", -1);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareURL = bundle.getString("shareURL");
            title = bundle.getString("title");
            content = bundle.getString("cotent");
            imgstr = bundle.getString("imgstr");
        }

    }


    /**
     * Reads the draft text and input mode that saveToDraft wrote to the "im_draft_1" preferences.
     * Example: group 7 uses keys "TEMP_GROUP_7" and "TEMP_GROUP_STATE_7"; contact 42 uses
     * "TEMP_42" and "TEMP_STATE_42".
     */
    protected void restoreDraft() {

        SharedPreferences sp = getSharedPreferences("im_draft_1", 0);
        String msgString = "";
        int flagMode = 0;
        // Uses the same key scheme as saveToDraft, so the two must change together.
        if (imGroupId > 0) {
            msgString = sp.getString("TEMP_GROUP_" + imGroupId, "");
            flagMode = sp.getInt("TEMP_GROUP_STATE_" + imGroupId, 0);
            bottom.setFlagMode(flagMode);
        } else {
            msgString = sp.getString("TEMP_" + toAccountId, "");
            flagMode = sp.getInt("TEMP_STATE_" + toAccountId, 0);
            bottom.setFlagMode(flagMode);
        }
        if (StrUtil.isNotEmpty(msgString)) {
            SpannableString spString = WeiboUtil.formatContent(msgString, context, bottom.getIM_Text_Edit());
            bottom.setFirstInit(true);
            bottom.setEditString(spString);
        }
        // Mode 1 reopens voice input with panels closed; mode 2 reopens text input with face and
        // panels closed; any other value leaves the bar as it is.
        if (flagMode == 1) {
            bottom.setToVoice();
            bottom.hidePanel();
        } else if (flagMode == 2) {
            bottom.hidePanel();
            bottom.hideFace();
            bottom.setToText();
        }
    }

    /**
     * Builds the top bar, bottom bar, voice handler, list and adapter in an order where each step
     * relies only on the ones before it; getData creates the adapter, so code after it may use
     * adapter.
     */
    protected void init(Bundle savedInstanceState) {

        // Resets the window to 40 rows, which matters when recreate reruns setup.
        currentStep = PAGE_START + PAGE_STEP * 2;

        topbar = (Topbar) this.findViewById(R.id.topbar);
        topbar.showConfig("", true, false, true);
        topbar.showButtonImage(0, 0, R.drawable.topbar_icon_im_setting);
        topbar.setmListener(new Topbar.TopBarListener() {

            @Override
            public void onButton3Click(View v) {
                if (adapter.isEditMode()) {
                    hideEditMode(true);
                }
                onClickSetting();
            }

            @Override
            public void onButton2Click(View v) {

            }

            @Override
            public void onButton1Click(View v) {
                finish();
            }
        });

        bottom = (BottomIMBar) findViewById(R.id.bottom);
        // Voice input gets the touch only when both audio and storage permissions are held;
        // otherwise the first touch-down requests them and every event is consumed.
        bottom.setOnTouchEventInterceptor(new IMVoiceInputButton.OnTouchEventInterceptor() {
            @Override
            public boolean interceptTouchEvent(MotionEvent event) {
                if (hasPermission(IPermissionEnum.PERMISSION.RECORD_AUDIO)
                        && hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.RECORD_AUDIO,
                            IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                }
                return true;
            }
        });
        // The contact-selection listener is installed for group chats only.
        if (imGroupId > 0) {
            bottom.setShowContactSelectListener(this);
        }
        bottom.setShowSendGiftButton(isShowSendGiftButton);
        bottom.setConfig(imGroupId, toAccountId, officeId);

        voiceHandler = new AudioRecordHandler(context);
        // After a clip ends, scans the cursor for the first voice message with a larger _id than
        // the one just played. Example: last played _id 10, rows 11 text and 12 voice with status
        // -2: row 12 plays; if row 12 had another status the scan stops there.
        voiceHandler.setRecordListener(new AudioRecordHandler.SimplePlayingListener() {
            @Override
            public void onCompletePlay() {
                long curImId = adapter.getLastPlayingSqlId();
                if (curImId < 0) {
                    return;
                }
                Cursor cursor = adapter.getCursor();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    long imId = cursor.getLong(cursor.getColumnIndex("_id"));
                    int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // The scan ends at the first later voice message whether or not it plays, so
                    // only consecutive status -2 clips play in a chain.
                    if (imId > curImId) {
                        if (fileType == 3) {
                            if (status == -2) {
                                IM im = new IM(cursor);
                                onClickVoiceIM(im, i, im.getTempFilePath(), adapter.getCurPlayingMode());
                                break;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        });
        // Runs after setConfig so the bar can switch input mode for the draft.
        restoreDraft();
        // A subclass can refuse to open input; otherwise opening input may scroll the list to the
        // bottom.
        bottom.setOnOpenInputListener(new BottomIMBar.OnOpenInputListener() {
            @Override
            public boolean onOpenInput() {
                if (checkNeedInterruptInputReq()) {
                    return false;
                }
                checkNeedGotoBottom();
                return true;
            }
        });

        bottom.setSendListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSendMsg();
            }
        });

        bottom.setOnDFaceItemClickListener(new BottomIMBar.OnDFaceItemClickListener() {

            @Override
            public void onItemClick(String msg) {

            }
        });

        bottom.setVoiceHandlerListener(new AudioRecordHandler.RecordListener() {

            @Override
            public void onStrartRecord() {

            }

            @Override
            public void onStopRecord() {

            }

            @Override
            public void onStrartPlay() {

            }

            @Override
            public void onStopPlay() {

            }

            @Override
            public void onRecordError() {

            }

            @Override
            public void onRecordCancel() {

            }

            @Override
            public void onPreRecord() {

            }

            @Override
            public void onPlayRecord() {

            }

            @Override
            public void onPlayError() {

            }

            @Override
            public void onCompletePlay() {

            }

            // Recording length comes in seconds and is stored in milliseconds; example 4 seconds
            // becomes fileTime 4000. An empty or missing file shows a permission hint instead of
            // sending.
            @Override
            public void onCompleteRecord(int time, String filePath) {
                bottom.setVoiceNor();
                File file = new File(filePath);
                // file.length() is 0 when nothing was recorded.
                if (file.exists() && file.length() != 0) {
                    sendIm("", 3, filePath, time * 1000);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "录音权限可能被禁用，请检查权限设置", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
        // Leaves edit mode without redrawing, deletes the selected rows locally by SQL id, then
        // marks them deleted on the server by message id joined with commas.
        bottom.setDeleteRunnable(new Runnable() {
            @Override
            public void run() {
                hideEditMode(false);
                ArrayList<Long> allData = IMEditModeManager.getInstance().getAllData();
                final ArrayList<Long> allImIdData = IMEditModeManager.getInstance().getAllImIdData();
                IMHandler.delIMByIdArray(context, allData);
                String imIdArrayString = StrUtil.transListToStringSplitWithComma(allImIdData);
                // One-to-one chats pass type 0 with toAccountId; groups pass type 1 with 0 as
                // account and imGroupId.
                ChatGroupHttpHandler.markDeleteIm(isChatGroup() ? 1 : 0, isChatGroup() ? 0 : toAccountId, imGroupId, imIdArrayString, null);
            }
        });

        // 逐条转发
        bottom.setTransmitOneByOneRunnable(new Runnable() {
            @Override
            public void run() {
                // This flag tells transmit to send each message on its own once the target screen
                // returns with request code 1000.
                IMEditModeManager.getInstance().setTransmitOneByOne(true);

                // 如果包含不能转发的消息
                boolean has10fileTypeMsg = IMEditModeManager.getInstance().hasNonTransmittedIM();

                // 转发命令执行
                final Runnable intentRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, getTransmitTargetActClass());
                        TransmitTargetFilter filter = new TransmitTargetFilter();
                        filter.toAccountId = toAccountId;
                        filter.imGroupId = imGroupId;
                        intent.putExtra("ARG_FILTER", filter);
                        intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
                        IntentUtil.startActivityForResultWithAnim(context, intent, 1000);
                    }
                };

                // 如果包含不能转发的消息，需要提示用户一下
                if (has10fileTypeMsg ) {
                    new LXDialog.Builder(context).setMessage("所选消息包含无法转发的类型，转发时将自动忽略").setPositiveButton(new LXDialog.Builder.LXDialogInterface() {

                        @Override
                        public void onClick(DialogInterface dialog, View v) {
                            intentRunnable.run();
                        }
                    }).create().show();

                } else {
                    intentRunnable.run();
                }
            }
        });

        // 合并转发
        bottom.setTransmitTogetherRunnable(new Runnable() {
            @Override
            public void run() {
                // Merged forward: transmit will build one record-set message from the whole
                // selection through makeTransmitTogetherIm.
                IMEditModeManager.getInstance().setTransmitOneByOne(false);
                Intent intent = new Intent(context, getTransmitTargetActClass());

                TransmitTargetFilter filter = new TransmitTargetFilter();
                filter.toAccountId = toAccountId;
                filter.imGroupId = imGroupId;
                intent.putExtra("ARG_FILTER", filter);
                intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
                IntentUtil.startActivityForResultWithAnim(context, intent, 1000);
            }
        });

        bottom.setCollectTogetherRunnable(new Runnable() {
            @Override
            public void run() {
                setCollectActionRunnable();
            }
        });
        cusUnreadIMMsgBottomView = (CusUnreadIMMsgBottomView) findViewById(R.id.unread_im_msg_bottom_view);
        findIMList();
        chatBackground = (ImageView) findViewById(R.id.chat_background);
        initFooter();

        // Long press on the list opens the wait-to-reply dialog and double tap calls fastReply;
        // item long presses reach the adapter's listener instead.
        IMList.setLongClickable(false);
        IMList.setGestureEnable(true);
        IMList.setStateChangeListener(new GestureEnabledPullToRefreshListView.StateChangeListener() {

            @Override
            public void onStateIdle() {

            }

            @Override
            public void onStateAuto() {

            }

            @Override
            public void onSingleTap() {

            }

            @Override
            public void onLongPress() {
                showWaitToReplyStateSelectDialog();
            }

            @Override
            public void onDoubleTap() {
                fastReply();
            }
        });

        IMList.setOnSizeChangeFinishListener(this);
        IMList.disableOverscrollShadow();
        changeIMListMode();

        // A 20 dp spacer footer; onScroll subtracts footer views from the total so this spacer
        // still counts as the bottom.
        View footer = new View(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(-1, PixelUtil.dp2px(context, 20)));
        IMList.getRefreshableView().addFooterView(footer);
        IMList.getRefreshableView().setDivider(null);
        IMList.getRefreshableView().setSelector(R.color.transparent);
        IMList.setOnScrollListener(this);
        // Any touch on the list closes the keyboard, face panel and extra panel; returning false
        // lets the list scroll as usual.
        IMList.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bottom.toggleSoft(false);
                bottom.hideFace();
                bottom.hidePanel();
                return false;
            }
        });
        // Touch down, up, cancel and outside events hide the adapter's context state for the
        // touched view.
        IMList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE
                        || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
                        && adapter != null) {
                    adapter.changeContextVisible(false, v);
                }
                return false;
            }
        });
        // A manual pull is never silent, then the older page is loaded.
        IMList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                IMConverDetailsAct.this.isSilentLoadData = false;
                startRefreshJob();
            }
        });

        bottom.setOnClickCustomFaceListener(new BottomIMBar.OnClickCustomFaceListener() {

            @Override
            public void onClickCustom(FaceObject faceObject) {

                sendIm("", faceObject.getFileType(), "", faceObject.getFilePath(), 0, 0, false, true, false,
                        faceObject.getImageSize());

            }
        });

        // Creates the adapter, which the listener registrations and bounds runnable below use.
        getData();

        // 设置回调，刷新界面显示的未读消息数量
        adapter.getImAdapterParser().setOnUnreadMsgCountChangeListener(new IMAdapterParserHighPerformance.OnUnreadMsgCountChangeListener() {
            @Override
            public void onUnreadMsgCountChange(int unreadMsgCount) {
                cusUnreadIMMsgBottomView.setUnreadMsgCount(unreadMsgCount);
            }
        });

        adapter.getImAdapterParser().setVoiceHandler(voiceHandler);

        // 设置列表的触摸边界
        bottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Bounds are read 500 ms later, after layout. Example: device height 1920 and bar
                // height 150 give a bottom bound of 1770; the top bound is the list's y on screen.
                int deviceHeight = AndroidSysUtil.getDeviceHeight(context);
                deviceHeight = deviceHeight - bottom.getHeight();
                int[] location = new int[2];
                IMList.getLocationOnScreen(location);
                int height = location[1];

                if (adapter != null) {
                    adapter.getImAdapterParser().setTopBound(height);
                    adapter.getImAdapterParser().setBottomBound(deviceHeight);
                }

            }
        }, 500);
        bottom.setPullToRefreshListView(IMList);
        IMList.setTouchEventPriorityView(bottom.getVoice_input());
        bottom.setBlurredView(findViewById(R.id.final_root), 0);
    }

    /**
     * Reads the thread row's type_1 flag. When it is 0 the dialog offers marking the chat as
     * waiting for reply, which sets the flag, inserts a system line and closes the screen;
     * otherwise it offers cancelling the mark. A missing row throws and is caught.
     */
    protected void showWaitToReplyStateSelectDialog() {

        try {
            Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context), null, "_id = ? ",
                    new String[]{"" + groupId}, null);
            cursor.moveToFirst();
            int type = cursor.getInt(cursor.getColumnIndex("type_1"));
            cursor.close();
            // Position 0 is the first option and only dismisses; position 1 applies the mark.
            if (type == 0) {
                CusListMenuDialog dialog = new CusListMenuDialog(context, new String[]{"现在很忙", "标记为待回复并返回"}, true);
                dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
                    @Override
                    public void onDialogClick(BaseAdapter adapter, int position) {
                        if (position == 0) {
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put("type_1", 1);
                        context.getContentResolver().update(IMGroupColum.getContentUri(context), values, "_id = ? ",
                                new String[]{"" + groupId});
                        if (toAccountId > 0) {
                            IMHandler.createAndInsertSystemIMByToAccountId(context, toAccountId, "标为待回复",
                                    LastIMTimeMemory.getLastIMTimeForSingleChat(toAccountId));
                        } else {
                            IMHandler.createAndInsertSystemIMByImGroupId(context, imGroupId, "标为待回复",
                                    LastIMTimeMemory.getLastIMTimeForGroup(imGroupId));
                        }

                        // The tip is shown once per install: the flag is written before the dialog
                        // appears, and the screen closes when the tip is dismissed.
                        boolean hasShown = SharedPreferencesUtils.getBool(context, "IM_WAIT_TO_REPLY_TIPS", "key", false);
                        SharedPreferencesUtils.put(context, "IM_WAIT_TO_REPLY_TIPS", "key", true);
                        if (!hasShown) {
                            LXDialog dialog = new LXDialog.Builder(context).setMessage("已标为“待回复”\n该聊天优先显示在聊天列表。").isHiddenCancleButton(true).create();
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                        } else {
                            finish();
                        }
                    }
                });
                dialog.showBottomDialog();
            } else {
                CusListMenuDialog dialog = new CusListMenuDialog(context, new String[]{"取消待回复标记"});
                dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
                    @Override
                    public void onDialogClick(BaseAdapter adapter, int position) {
                        cancelWaitToReplyFlag();
                    }
                });
                dialog.showBottomDialog();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called before every send through sendIm. It checks the thread row once per screen; if type_1
     * is set, it resets it to 0 and inserts a system line at the last message time.
     */
    protected void cancelWaitToReplyFlag() {
        if (!needCheckWaitToReplyState) {
            return;
        }
        // Whatever the row says, needCheckWaitToReplyState becomes false, so the database is read
        // only once.
        try {
            Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context), null, "_id = ? ",
                    new String[]{"" + groupId}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                needCheckWaitToReplyState = false;
                return;
            }
            int type = cursor.getInt(cursor.getColumnIndex("type_1"));
            cursor.close();
            needCheckWaitToReplyState = false;
            if (type == 0) {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("type_1", 0);
            context.getContentResolver().update(IMGroupColum.getContentUri(context), values, "_id = ? ",
                    new String[]{"" + groupId});
            if (toAccountId > 0) {
                IMHandler.createAndInsertSystemIMByToAccountId(context, toAccountId, "已取消待回复",
                        LastIMTimeMemory.getLastIMTimeForSingleChat(toAccountId));
            } else {
                IMHandler.createAndInsertSystemIMByImGroupId(context, imGroupId, "已取消待回复",
                        LastIMTimeMemory.getLastIMTimeForGroup(imGroupId));
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void findIMList() {
        IMList = (GestureEnabledPullToRefreshListView) findViewById(R.id.IMList);
    }

    /**
     * Both pull directions are enabled; gotoBottom disables them during its animation and restores
     * BOTH afterwards.
     */
    protected void changeIMListMode() {
        IMList.setMode(PullToRefreshBase.Mode.BOTH);
        IMList.setNeedOverScrollBottom(true);
    }

    /**
     * Loads an older page on a background thread. The window grows by PAGE_STEP; if the new cursor
     * has no more rows than before, the request goes to loadChatHistoryFromNet and the scroll lock
     * is released later by loadFinishFromNet. Otherwise the cursor is swapped on the UI thread
     * with the previous first message kept in place.
     */
    protected void startRefreshJob() {
        new Thread() {
            @Override
            public void run() {
                disableListviewScrollable();
                // Window size before growth; getCursor later resets currentStep, so it must be
                // captured first.
                final int curIMCount = currentStep;
                addCurrentStep(PAGE_STEP);

                final int cursor_length = currentDataMax;
                IM oldestIm = null;
                int timeFrameOffset = 0;
                if (adapter.getCount() > 0) {
                    Cursor oldCursor = (Cursor) adapter.getItem(0);
                    oldestIm = new IM(oldCursor);
                }
                final Cursor cursor = getCursor();
                // getCursor has already set currentDataMax to the new count, while cursor_length
                // holds the old one.
                if (oldestIm != null && cursor != null && cursor.getCount() <= cursor_length) {
                    loadChatHistoryFromNet(curIMCount, oldestIm.getDate());// 本地没有更早的了，向服务器要
                    return;
                }
                try {
                    if (oldestIm != null && cursor != null) {
                        // Index of the newest newly loaded row, just above the previous oldest.
                        // Example: 40 rows before and 60 after gives position 19.
                        int position = currentDataMax - cursor_length - 1;
                        if (cursor.moveToPosition(position)) {
                            IM newIm = new IM(cursor);
                            if (oldestIm.getDate() - newIm.getDate() < 5 * 60 * 1000) {
                                timeFrameOffset = IMAdapterParserHighPerformance.getSysTimeFrameHeight();
                            }
                        }
                    }
                    Thread.sleep(500);

                    // Example: 60 rows now and 40 before gives to = 20; the extra 1 skips the
                    // pull-to-refresh header, and the offset adds a time-divider height when the
                    // two rows are under five minutes apart.
                    final int to = currentDataMax - curIMCount;
                    final int frameOffset = timeFrameOffset;
                    IMList.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.changeCursor(cursor);
                            IMList.setPositionToScroll(to);
                            IMList.getRefreshableView().setSelectionFromTop(to + 1,
                                    IMList.getHeaderLoadingLayoutHeight() + frameOffset);
                            IMList.onRefreshComplete();
                            currentDataMax = cursor.getCount();
                        }
                    });
                    enableListviewScrollable();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    IMList.post(new Runnable() {
                        @Override
                        public void run() {
                            IMList.onRefreshComplete();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds the network-history listener: rows are parsed on a background thread, stored through
     * dealIMListManage, and the cursor is swapped with the same position restore as
     * startRefreshJob. An empty page, error or exception only calls loadFinishFromNet.
     */
    protected ChatGroupHttpHandler.GroupHttpResponseListener createLoadChatHistoryListener(final int curIMCount, final int count) {
        return new ChatGroupHttpHandler.GroupHttpResponseListener() {
            @Override
            public void onSucceed(Object obj, final JSONObject data) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<IM> imArray = new ArrayList<IM>();
                            JSONArray array = JsonUtil.opt(data, "list", JSONArray.class);
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject imJson = array.getJSONObject(i);
                                    imArray.add(new IM(imJson, true));
                                }
                                // Compares the oldest loaded message with the first fetched one; a
                                // gap under five minutes adds the time-divider height to the
                                // restore offset.
                                int timeFrameOffset = 0;
                                if (adapter.getCount() > 0) {
                                    Cursor oldCursor = (Cursor) adapter.getItem(0);
                                    IM oldestIm = new IM(oldCursor);
                                    IM newIm = imArray.get(0);
                                    if (oldestIm.getDate() - newIm.getDate() < 5 * 60 * 1000) {
                                        timeFrameOffset = IMAdapterParserHighPerformance.getSysTimeFrameHeight();
                                    }
                                }
                                // Must run before getCursor so the fetched rows are in the store
                                // when the cursor is queried again.
                                dealIMListManage(imArray);
                                // addDataMax also adds to currentStep, so the step grows by twice
                                // the page length here; getCursor then resets both counters to the
                                // actual row count.
                                addCurrentStep(array.length());
                                addDataMax(array.length());
                                final Cursor cursor = getCursor();
                                getCursorForAllImageSync();
                                Thread.sleep(500);

                                final int to = currentDataMax - curIMCount;
                                final int frameOffset = timeFrameOffset;
                                IMList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.changeCursor(cursor);
                                        IMList.setPositionToScroll(to);
                                        IMList.getRefreshableView().setSelectionFromTop(to + 1,
                                                IMList.getHeaderLoadingLayoutHeight() + frameOffset);
                                        IMList.onRefreshComplete();
                                        currentDataMax = cursor.getCount();
                                        loadFinishFromNet();
                                    }
                                });
                            } else {
                                Thread.sleep(500);
                                IMList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFinishFromNet();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            IMList.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadFinishFromNet();
                                }
                            });
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                }.start();
            }

            @Override
            public void onError(Object obj, String error) {
                loadFinishFromNet();
            }
        };
    }

    /**
     * Ends every network-load path by releasing the scroll lock and closing the refresh header.
     */
    protected void loadFinishFromNet() {
        enableListviewScrollable();
        IMList.onRefreshComplete();
    }

    @Override
    public void timeEllapse(String tag, long millis) {

    }

    @Override
    public void tickTock(String tag, long millis) {

    }

    public void onSendMsg() {

        String msg = bottom.getEditString();
        onSendMsg(msg);

    }

    /**
     * Empty text is ignored. The editor is cleared only when sendText returns true, which includes
     * the deleted-group case that shows a toast instead of sending.
     */
    public void onSendMsg(String msg) {

        if (StrUtil.isEmpty(msg)) {
            return;
        }
        if (!sendText(msg)) {
            return;
        }
        // afterSendMsg is a hook that runs only after a message was accepted.
        bottom.setEditString("");
        afterSendMsg();
    }

    protected void afterSendMsg() {

    }

    /**
     * Group title is "<name>(<member count>)", with a default name when empty, and the mute icon
     * follows the group's mute flag; one-to-one chats show the contact's name.
     */
    public void upTopBar() {
        if (topbar == null) {
            return;
        }
        if (isChatGroup() && chatGroup != null) {
            String name = chatGroup.getName();
            String count = "";
            // Example: a group named "Team" with 12 members shows "Team(12)".
            int numm = chatGroup.getMembers().size();
            count += numm;

            if (StrUtil.isEmpty(name)) {
                name = "群聊";
            }
            topbar.setTitle(name + "(" + count + ")");
            if (chatGroup.isMute()) {
                topbar.getImage2().setVisibility(View.VISIBLE);
                topbar.getImage2().setBackgroundResource(R.drawable.chat_mute_in_im_list);
            } else {
                topbar.getImage2().setVisibility(View.GONE);
            }
        } else if (toAccount != null) {
            topbar.setTitle(toAccount.getName());
        }
    }

    /**
     * Writes the draft twice: to the setting manager under a highlight key and to "im_draft_1"
     * with the same keys restoreDraft reads; commit writes synchronously before destroy continues.
     */
    protected void saveToDraft() {
        String key = SettingPropertyFactory.genHighLightMsgKey(imGroupId, imGroupId == 0 ? toAccountId : 0,
                "KEY_HIGH_LIGHT_DRAFT");
        settingManager.setProperty(context, key, bottom.getEditString());
        SharedPreferences m = getSharedPreferences("im_draft_1", 0);
        SharedPreferences.Editor e = m.edit();
        if (isChatGroup()) {
            e.putString("TEMP_GROUP_" + getRelativeId(), bottom.getEditString());
            e.putInt("TEMP_GROUP_STATE_" + getRelativeId(), bottom.flagMode);
        } else {
            e.putString("TEMP_" + getRelativeId(), bottom.getEditString());
            e.putInt("TEMP_STATE_" + getRelativeId(), bottom.flagMode);
        }
        e.commit();
    }

    /**
     * Creates the adapter on the current window and selects the last row, then jumps to a target
     * message if getCursor recorded one.
     */
    public void getData() {
        Cursor cursor = getCursor();
        adapter = createAdapter(cursor);
        adapter.getImAdapterParser().setOnItemClickListener(this);
        IMList.setAdapter(adapter);
        // Selecting the row count lands on the newest message.
        IMList.getRefreshableView().setSelection(cursor == null ? 0 : cursor.getCount());
        if (targetImIdForLocate > 0) {
            locateIMPosition(targetImIdForLocate);
            targetImIdForLocate = 0;
        }
    }

    protected ICommonIM createAdapter(Cursor cursor) {
        return new IMCursorAdapter(officeId, this, cursor, true);
    }

    public void addCurrentStep(int step) {
        currentStep += step;
    }

    private void decCurrentStep(int step) {
        currentStep -= step;
    }

    protected void addDataMax(int num) {
        currentDataMax += num;
        addCurrentStep(num);
    }

    private void decDataMax(int num) {
        currentDataMax -= num;
        decCurrentStep(num);
    }

    /**
     * Every overload ends in the four-argument version; the flag argument is not used there and
     * the boolean decides whether the window counters are updated.
     */
    public Cursor getCursor() {
        return getCursor(0, currentStep);
    }

    public Cursor getCursor(int limitStart, int limitStep) {
        return getCursor(limitStart, limitStep, 0);
    }

    public Cursor getCursor(int limitStart, int limitStep, int flag) {
        return getCursor(limitStart, limitStep, flag, true);
    }

    /**
     * Queries the current window; when a target message leaves fewer than 20 rows, the query runs
     * again without the target, so the normal newest-first window loads and locateIMPosition grows
     * it later.
     */
    public Cursor getCursor(int limitStart, int limitStep, int flag, boolean b) {

        String se = buildSqlImSelection(limitStart, limitStep);
        Cursor cursor = getContentResolver().query(IMColum.getContentUri(context), null, se, null, "date asc");

        targetImIdForLocate = targetImId;
        // Example: a target with 8 rows from it onward triggers a second query for the newest
        // currentStep rows.
        if (targetImId > 0 && cursor != null && cursor.getCount() < 20) {
            targetImId = 0;
            se = buildSqlImSelection(limitStart, limitStep);
            cursor = getContentResolver().query(IMColum.getContentUri(context), null, se, null, "date asc");
        }
        targetImId = 0;
        // currentStep follows the real row count but never drops below 40, so a short chat still
        // asks for a full first page next time.
        if (cursor != null && b) {
            currentDataMax = cursor.getCount();
            currentStep = currentDataMax;
            if (currentStep < PAGE_START + PAGE_STEP * 2) {
                currentStep = PAGE_START + PAGE_STEP * 2;
            }
        }
        return cursor;

    }

    /**
     * The inner select takes the newest rows, limitStep of them from offset limitStart, and the
     * outer query re-sorts them by date ascending. Example: limit 0,40 shows the 40 newest
     * messages oldest first. With a target id the limit is dropped and rows from that imid onward
     * are returned.
     */
    protected String buildSqlImSelection(int limitStart, int limitStep) {
        String se = null;
        if (isChatGroup()) {
            se = " _id in (select _id from t_im where (imgroupid = "
                    + getRelativeId() + ") and accountid = " + accountId + " and status"
                    + " > -999" + (targetImId > 0 ? " and imid >= " + targetImId : "") + " order by "
                    + "date desc " + (targetImId == 0 ? (" limit " + limitStart + "," + limitStep) : "") + ")";
        } else {
            se = " _id in (select _id from t_im where accountid = "
                    + accountId + (targetImId > 0 ? " and imid >= " + targetImId : "") + " and imgroupid"
                    + "=0 and (fromaccountid = " + getRelativeId() + " or toacccountid = "
                    + getRelativeId() + ")" + " order by date desc "
                    + (targetImId == 0 ? (" limit " + limitStart + "," + limitStep) : "") + ")";
        }
        return se;
    }

    /**
     * Selects image rows (filetype 1 or 2) for the viewer: groups match by thread id or room id,
     * one-to-one chats by thread id when known, otherwise by sender or recipient.
     */
    protected String buildSqlImageSelection() {
        String se = null;
        if (isChatGroup()) {
            se = "(groupid = " + groupId + " or imgroupid = " + getRelativeId() + ") and "
                    + "accountid = " + accountId + " and status > -999"
                    + " and (filetype = 1 or filetype = 2)";
        } else {
            if (groupId > 0) {
                se = "groupid = " + groupId + " and accountid = " + accountId + " and ("
                        + "filetype = 1 or filetype = 2)";
            } else {
                se = " _id in (select _id from t_im where (fromaccountid = "
                        + getRelativeId() + " or toacccountid = " + getRelativeId() + ")  and "
                        + "accountid = " + accountId + " and (filetype = 1 or filetype = 2)" + ")";
            }
        }
        return se;
    }

    public void getCursorForAllImage() {
        getCursorForAllImage(getRoomType());
    }

    public void getCursorForAllImageSync() {
        getCursorForAllImageSync(getRoomType());
    }

    public void getCursorForAllImage(final int roomType) {
        new Thread() {
            @Override
            public void run() {
                getCursorForAllImageSync(roomType);
            }
        }.start();
    }

    /**
     * synchronized so an asynchronous rebuild and a synchronous one cannot interleave their writes
     * to the three lists.
     */
    public synchronized void getCursorForAllImageSync(final int roomType) {
        try {
            String se = buildSqlImageSelection();
            Cursor cursor = getContentResolver().query(IMColum.getContentUri(context),
                    new String[]{"filepath", "fileimagepath", "extJson"}, se, null,
                    "date asc");
            int count = cursor != null ? cursor.getCount() : 0;
            // The lists are cleared only when rows come back, so an empty result leaves the
            // previous lists as they were.
            if (count > 0) {
                imgArrayList.clear();
                imgPreviewArrayList.clear();
                imgSizeArrayList.clear();
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                    imgArrayList.add(filePath);
                    String fileImPath = cursor.getString(cursor.getColumnIndexOrThrow("fileimagepath"));
                    imgPreviewArrayList.add(fileImPath);
                    String jsonString = cursor.getString(cursor.getColumnIndexOrThrow("extJson"));
                    try {
                        // A missing or malformed imageSize adds "0,0", keeping the three lists the
                        // same length so one index addresses all of them.
                        JSONObject imageSize = JsonUtil.opt(jsonString, "imageSize", JSONObject.class);
                        int w = JsonUtil.opt(imageSize, "width", Integer.class);
                        int h = JsonUtil.opt(imageSize, "height", Integer.class);
                        imgSizeArrayList.add(w + "," + h);
                    } catch (Exception e) {
                        imgSizeArrayList.add("0,0");
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public void sendDAR(String path) {
    }

    /**
     * Sends a local video as fileType 5 with its duration read from the file; an empty path or
     * missing file shows a toast instead.
     */
    private void sendLocalVideo(String path) {
        if (StrUtil.isNotEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                long videoTime = AndroidFileUtils.getVideoOrAudioFileTime(path);
                sendIm("", 5, path, videoTime);
            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "获取路径失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SELECT_ORIGINAL) {
            int sendImage = data.getIntExtra("send_image", 0);
            if (sendImage == 0) {
                return;
            }
            boolean isSelectedOriginal = data.getBooleanExtra("isSelectedOriginal", false);
            sendPic(bottom.getCFilePath(), isSelectedOriginal);
        } else if (requestCode == 7015) {
            // Picker results are sent from a worker thread that prepares a Looper, because the
            // toasts in sendLocalVideo need one; Looper.loop keeps that thread running afterwards.
            new Thread() {
                @Override
                public void run() {
                    // type 0 sends each selected photo, 1 sends one photo, 2 sends a recorded
                    // video.
                    Looper.prepare();
                    int type = data.getIntExtra("type", -1);
                    boolean isSelectedOriginal = false;
                    if (type == 0) {// 多选
                        List<ImageBean> backWithPhoto = (List<ImageBean>) data.getSerializableExtra("back_with_photo");
                        for (int i = 0; i < backWithPhoto.size(); i++) {
                            if (!StrUtil.isEmpty(backWithPhoto.get(i).getPath())) {
                                isSelectedOriginal = data.getBooleanExtra("isSelectedOriginal", false);
                                sendPic(backWithPhoto.get(i).getPath(), isSelectedOriginal);
                            }
                        }
                    } else if (type == 1) {// 单张
                        String backWithTokenPhoto = data.getStringExtra("back_with_token_photo");
                        isSelectedOriginal = data.getBooleanExtra("isSelectedOriginal", false);
                        sendPic(backWithTokenPhoto, isSelectedOriginal);
                    } else if (type == 2) {// 拍摄
                        String filePath = data.getStringExtra("back_with_sight");
                        sendLocalVideo(filePath);
                    }
                    Looper.loop();
                }
            }.start();
        } else if (requestCode == 8004) {
            ArrayList<String> array = data.getStringArrayListExtra("list");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    if (!StrUtil.isEmpty(array.get(i))) {
                        sendDAR(array.get(i));
                    }
                }
            }
        } else if (requestCode == 7014) {
            String cFilePath = PicturesPluginUtil.getInstance().getCurrentPhotoFile().getPath();
            sendPicSelectOriginal(cFilePath);
        } else if (requestCode == 8005) {
            String path = data.getDataString();
            path = path.replace("file://", "");
            String parentPath = "";
            if (StrUtil.isNotEmpty(path)) {
                parentPath = path.substring(0, path.lastIndexOf("/"));
            }
            // Example: ".../video_cache/a.mp4" has parent ".../video_cache" and is sent as
            // fileType 5 with duration 0.
            if (parentPath.equalsIgnoreCase(BottomIMBar.DIC + "video_cache")) {
                sendIm("", 5, path, 0);
            }
        } else if (requestCode == 8006) {
            // A file URI gives its path directly; a content URI is queried and column 1 of the
            // first row is taken as the path.
            Uri uri = data.getData();
            String filePath = null;
            if (uri.getScheme().equalsIgnoreCase("file")) {
                filePath = data.getData().getPath();
            } else if (uri.getScheme().equalsIgnoreCase("content")) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(data.getData(), null, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(1);
            }
            sendLocalVideo(filePath);
        } else if (requestCode == REQUEST_CODE_SELECT_CONTACT) {

            // The keyboard reopens 200 ms later; the chosen name, if not empty, is inserted into
            // the editor.
            bottom.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottom.toggleSoft(true);
                }
            }, 200);
            String name = data.getStringExtra("name");
            if (TextUtils.isEmpty(name)) {
                return;
            }
            bottom.insertToEditText(name);
        } else if (requestCode == 8008) {
            // A gift with zero or fewer items is ignored; the total is count times unit value.
            String giftName = data.getStringExtra("giftName");
            int length = data.getIntExtra("giftCount", 0);
            long price = data.getLongExtra("giftValue", 0);
            String url = data.getStringExtra("giftImgPath");
            if (length <= 0) {
                return;
            }
            // Example: 3 items at value 10 send a total of 30.
            sendGift(giftName, length, url, length * price);
        } else if (requestCode == 1000) {
            String leaveMsg = data.getStringExtra("KEY_LEAVE_MSG");
            transmit(leaveMsg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the stored row's status to 0 before a resend.
     */
    private void updateSendingStatus(long imSqlId) {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        context.getContentResolver().update(IMColum.getContentUri(context), values, "_id = ? ", new String[]{imSqlId + ""});
    }

    private void reSendIm(IM im) {
        requestResendingIm(im);
        sendIMBroad(im, "com.lianxi.action.send.im.again");
    }

    protected void sendIMBroad(IM im, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("im", im);
        sendBroadcast(intent);
    }

    @Override
    public void onSizeChangeFinish() {
        if (hasTargetImId) {
            hasTargetImId = false;

        } else {
            checkNeedGotoBottom();
        }
    }

    // 短时间内多次请求时合并为一次刷新
    private void requeryFromDatabase() {
        if (requeryTask == null) {
            requeryTask = new Runnable() {
                @Override
                public void run() {
                    curCount = 0;
                    new Thread() {
                        @Override
                        public void run() {
                            final Cursor cursor = getCursor();
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.changeCursor(cursor);
                                }
                            });
                        }
                    }.start();
                    getCursorForAllImage();
                }
            };
        }
        curCount++;
        handler.removeCallbacks(requeryTask);
        // Example: four calls 100 ms apart give one requery 500 ms after the last; a fifth call
        // before then runs it immediately.
        if (curCount >= maxCount) {
            handler.postDelayed(requeryTask, 0);
        } else {
            handler.postDelayed(requeryTask, 500);
        }
    }

    /**
     * Prefers the name stored locally for the contact and falls back to the contact object's own
     * name when the lookup fails or returns null.
     */
    private String getRealName(CloudContact contact) {
        String name = contact.getName();
        try {
            CloudContact localContact = AsyncPersonInfoLoader.getPersonFromLocal(this, officeId, contact.getId(), false);
            if (localContact != null) {
                name = localContact.getName();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return name;
    }


    /**
     * Sends plain text directly, without the block, deleted-group, frequency and wait-to-reply
     * checks that sendIm applies.
     */
    protected void packageAndSendMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        addDataMax(1);
        final IM im = new IM();
        im.setSendToNet(true);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());

        if (imGroupId > 0) {
            im.setImGroupId(getRelativeId());
        } else {
            im.setToAccount(getRelativeId());
        }
        im.setFileType(0);
        im.setDate(System.currentTimeMillis());
        im.setMsg(msg);
        im.setStatus(0);

        groupId = generateGroupId(im);
        im.setGroupId(groupId);
        requestSendingIm(im);
    }

    public boolean sendText(String msg) {
        return sendIm(msg, 0, "", 0);
    }

    public void sendText(String msg, int fileType) {
        sendIm(msg, fileType, "", 0);
    }

    public void sendPicSelectOriginal(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        sendIm("", 1, path, 0, false);
    }

    public boolean sendPic(String path, boolean isSelectedOriginal) {
        return sendIm("", 1, path, 0, isSelectedOriginal);
    }

    /**
     * Stored as "<third argument>,<first argument>,<count>,<total>"; onActivityResult passes image
     * path, name, count and total, giving e.g. "g.png,Rose,3,30". fileType 9999 is kept local and
     * not sent to the network.
     */
    public void sendGift(String url, int num, String path, long price) {

        String giftContent = path + "," + url + "," + num + "," + price;
        sendImNotSendToNet(giftContent, 9999, "", 0);

    }

    /**
     * Overloads fill defaults in turn: empty source path, share type 0, network send on, upload on
     * and empty size, ending in the ten-argument sendIm.
     */
    public boolean sendIm(String msg, int fileType, String tempFilePath, long fileTime) {
        return sendIm(msg, fileType, tempFilePath, "", fileTime, false);

    }

    public void sendImNotSendToNet(String msg, int fileType, String tempFilePath, long fileTime) {
        sendIm(msg, fileType, tempFilePath, "", fileTime, false, false);
    }

    public boolean sendIm(String msg, int fileType, String tempFilePath, long fileTime, boolean isSelectedOriginal) {
        return sendIm(msg, fileType, tempFilePath, "", fileTime, isSelectedOriginal);
    }

    public boolean sendIm(String msg, int fileType, String tempFilePath, String sourceFilePath, long fileTime,
                          boolean isSelectedOriginal) {
        return sendIm(msg, fileType, tempFilePath, sourceFilePath, fileTime, 0, isSelectedOriginal);
    }

    public boolean sendIm(String msg, int fileType, String tempFilePath, String sourceFilePath, long fileTime,
                          boolean isSelectedOriginal, boolean isSendToNet) {
        return sendIm(msg, fileType, tempFilePath, sourceFilePath, fileTime, 0, isSelectedOriginal, isSendToNet);
    }

    public boolean sendIm(String msg, int fileType, String tempFilePath, String sourceFilePath, long fileTime,
                          int shareContentType, boolean isSelectedOriginal) {
        return sendIm(msg, fileType, tempFilePath, sourceFilePath, fileTime, shareContentType, isSelectedOriginal, true);
    }

    public boolean sendIm(String msg, int fileType, String sendFilePath, String imgPath, long fileTime,
                          int shareContentType, boolean isSelectedOriginal, boolean isSendToNet) {
        return sendIm(msg, fileType, sendFilePath, imgPath, fileTime, shareContentType, isSelectedOriginal, isSendToNet,
                true, "");
    }

    /**
     * Checks run in order: the block hook returns false, a deleted group returns true with a
     * toast, and network sends must pass the frequency hook. It then builds the IM, adds gif size
     * or share data, assigns the thread id and queues it on the handler.
     */
    public boolean sendIm(String msg, int fileType, String sendFilePath, String imgPath, long fileTime,
                          int shareContentType, boolean isSelectedOriginal, boolean isSendToNet, boolean sendTo, String size) {
        // Returning true for a deleted group lets onSendMsg clear the editor even though nothing
        // is queued.
        if (isBlockSendIm(msg)) {
            return false;
        } else if (isChatGroup() && chatGroup != null && chatGroup.getStatus() == -1000) {
            Toast.makeText(context, "该群组已被删除", Toast.LENGTH_SHORT).show();
            return true;
        } else if (isSendToNet) {
            if (!checkFrequencyToSendIm()) {
                return false;
            }
        }
        // Sending clears a wait-to-reply mark and lets subclasses clear their appointment mark
        // before the message is counted.
        cancelWaitToReplyFlag();
        cancelAppointmentFlag();
        // The window grows by one row so the next query includes this message.
        addDataMax(1);
        final IM im = new IM();
        im.setSendToNet(isSendToNet);
        im.setNeedToUpload(sendTo);
        im.setAccountId(accountId);
        im.setFromAccount(accountId);
        im.setRoomType(getRoomType());
        if (isChatGroup()) {
            im.setImGroupId(getRelativeId());
        } else {
            im.setToAccount(getRelativeId());
        }
        im.setFileType(fileType);
        im.setMsg(msg);
        im.setSendSource(shareContentType);
        im.setFileTime(fileTime);
        im.setUseOriginal(isSelectedOriginal);
        im.setOrganizationId(officeId);

        im.setDate(System.currentTimeMillis());
        // Share messages carry one JSON entry built from the share fields read in initIntentData.
        if (im.getFileType() == 82) {
            try {
                JSONArray result = new JSONArray();
                JSONObject json = new JSONObject();
                json.put("title", title);
                json.put("url", shareURL);
                json.put("image", imgstr);
                json.put("content", content);
                json.put("createTime", System.currentTimeMillis());
                result.put(json);
                im.setShareUrls(result.toString());
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        int[] gifSize = new int[2];
        // FileUtil.isGif also fills gifSize; an image path that is a GIF is sent as fileType 2.
        if (fileType == 1 && !TextUtils.isEmpty(sendFilePath)
                && FileUtil.isGif(sendFilePath, gifSize))
            im.setFileType(2);
        if (im.getFileType() == 2) {
            // If the file gave no size, a "width,height" size argument is used; example "240,180"
            // gives 240 by 180. Non-numeric parts throw NumberFormatException, which is not caught
            // here.
            if ((gifSize[0] == 0 || gifSize[1] == 0)) {
                if (!TextUtils.isEmpty(size)) {
                    String[] split = size.split(",");
                    if (split.length == 2) {
                        gifSize[0] = Integer.parseInt(split[0]);
                        gifSize[1] = Integer.parseInt(split[1]);
                    }
                }
            }
            dealGifSize(im, gifSize);
        }
        im.setStatus(0);


        dealSpecial(im);
        groupId = generateGroupId(im);
        im.setGroupId(groupId);
        im.setTempFilePath(sendFilePath);
        im.setFilePath(imgPath);
        // Queued through the handler, so callers on worker threads such as the picker thread hand
        // the request to the handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {

                requestSendingIm(im);

            }
        });
        return true;
    }

    protected boolean checkNeedInterruptInputReq() {
        return false;
    }

    protected boolean checkFrequencyToSendIm() {
        return true;
    }


    /**
     * Stores the GIF size under extJson clientJson.imageSize, the path transfIMToJson and
     * transfIMToFaceObject read; a zero width or height stores nothing.
     */
    protected void dealGifSize(IM im, int[] gifSize) {
        if (gifSize == null || gifSize[0] == 0 || gifSize[1] == 0) {
            return;
        } else {
            try {
                JSONObject clientJson = new JSONObject();
                JSONObject imageSize = new JSONObject();
                imageSize.put("width", gifSize[0]);
                imageSize.put("height", gifSize[1]);
                clientJson.put("imageSize", imageSize);
                im.addExtJsonNode("clientJson", clientJson);
            } catch (Exception e) {

            }
        }
    }


    protected void dealSpecial(IM im) {


    }

    protected long generateGroupId(IM im) {
        return IMConstantsType.getOrCreateThreadId(IMConverDetailsAct.this, im, 0);
    }

    /**
     * Unlike requestSendingIm, forwarding adds no keyword animation and does not scroll the list.
     */
    protected void requestTransmitingIm(IM im) {
        if (toAccountId > 0 && toAccount != null) {
            im.setToAccountName(toAccount.getName());
        }
        CreationFactory.getInstance().appendTaskToSend(context, 6, im);

    }

    /**
     * Queues the IM as send task type 6 and scrolls to the bottom; one-to-one messages first get
     * the contact's display name.
     */
    protected void requestSendingIm(IM im) {

        if (toAccountId > 0 && toAccount != null) {
            im.setToAccountName(toAccount.getName());
        }
        CreationFactory.getInstance().appendTaskToSend(context, 6, im);
        // Text messages are checked for keyword animations, keyed by the single-chat uid in
        // one-to-one chats and by 0 in groups.
        if (im.getFileType() == 0) {
            if (imGroupId == 0) {
                KeyWordAnimationManager.getInstance(context, accountId)
                        .checkAndAddAnimation(context, imGroupId, im.getSingleChatUid(), im.getMsg());
            } else {
                KeyWordAnimationManager.getInstance(context, accountId)
                        .checkAndAddAnimation(context, imGroupId, 0L, im.getMsg());
            }
        }
        gotoBottom();
    }

    protected void requestResendingIm(IM im) {
        if (toAccountId > 0 && toAccount != null) {
            im.setToAccountName(toAccount.getName());
        }
        CreationFactory.getInstance().createICreation(context, 6, im).resend();
    }

    /**
     * Pictures, GIFs and videos are forwarded without uploading their files again.
     */
    private void sendImForTransmit(IM im) {
        if (im == null) {
            return;
        }
        if (im.getFileType() == 1
                || im.getFileType() == 5
                || im.getFileType() == 2) {
            im.setNeedToUpload(false);
        }
        requestTransmitingIm(im);
    }

    /**
     * True when the last visible data row is at or past the last adapter index; an empty adapter
     * counts as index 0.
     */
    protected boolean justCheckNeedGotoBottomWhenNewImComing() {
        int endPos = adapter.getCount() - 1;
        if (endPos < 0) {
            endPos = 0;
        }

        return endPos
                - (IMList.getRefreshableView().getLastVisiblePosition() - getHeaderAndFooterViewsCount()) <= 0;
    }

    protected void addNewUnreadMsg(List<IM> list) {
        if (adapter != null) {
            adapter.getImAdapterParser().addNewUnreadMsg(list);
        }
    }


    protected void checkNeedGotoBottom() {
        checkNeedGotoBottom(false);
    }


    /**
     * Jumps to the bottom when asked or when already there. endPos overshoots the last row by 10
     * so the footer is shown too.
     */
    protected void checkNeedGotoBottom(boolean isNeedToUpBottom) {
        int endPos = adapter.getCount() - 1;
        if (endPos < 0) {
            endPos = 0;
        }
        // Example: 50 rows give endPos 59.
        endPos = endPos + 10;
        if (isNeedToUpBottom || isOnBottom) {

            // The same selection is applied at 20, 100, 300 and 450 ms so it still holds while the
            // keyboard or panels change the list height.
            int[] delay = new int[]{20, 100, 300, 450};

            for (int i = 0; i < delay.length; i++) {
                final int finalEndPos = endPos;
                IMList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IMList.getRefreshableView().setSelection(finalEndPos);
                    }
                }, delay[i]);
            }
        }
    }


    protected int getHeaderAndFooterViewsCount() {
        return IMList.getRefreshableView().getFooterViewsCount() + IMList.getRefreshableView().getHeaderViewsCount();
    }

    /**
     * Single delayed jump 200 ms later; the return value tells the caller whether the list was at
     * the bottom.
     */
    protected boolean checkNeedGotoBottomOneShot() {
        int endPos = adapter.getCount() - 1;
        if (endPos < 0) {
            endPos = 0;
        }
        endPos = endPos + 10;
        boolean needToUpBottom = isOnBottom;

        if (needToUpBottom) {
            final int finalEndPos = endPos;
            IMList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IMList.getRefreshableView().setSelection(finalEndPos);
                }
            }, 200);
        }
        return needToUpBottom;
    }


    /**
     * On the UI thread: at the bottom it jumps; otherwise it animates, locking panels and pull
     * modes until twice the scroll duration plus 1000 ms has passed.
     */
    protected void gotoBottom() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                int endPos = adapter.getCount() - 1;
                if (endPos < 0) {
                    endPos = 0;
                }
                endPos = endPos + 10;

                int last = IMList.getRefreshableView().getLastVisiblePosition() - getHeaderAndFooterViewsCount();
                // Rows between the last visible one and the last row; the animation's duration
                // grows with this count and is halved.
                int deltaY = endPos - 10 - last;

                if (isOnBottom) {
                    IMList.getRefreshableView().setSelection(endPos);
                } else {
                    isLockPanelWhenScroll = true;
                    IMList.setMode(PullToRefreshBase.Mode.DISABLED);// 移动完成前禁止面板收起
                    // Example: if ScreenUtil gives 400 ms for the distance, the scroll takes 200
                    // ms and the lock lifts after 400 * 2 + 1000 = 1800 ms.
                    int duration = ScreenUtil.getDurationByScrollOverItemCount(deltaY) / 2;

                    ScreenUtil.smoothScrollToPositionFromTopNeedFixBug(IMList.getRefreshableView(), endPos, duration, IMConverDetailsAct.this);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLockPanelWhenScroll = false;
                            IMList.setMode(PullToRefreshBase.Mode.BOTH);// 移动完成，允许面板收起
                        }
                    }, ScreenUtil.getDurationByScrollOverItemCount(deltaY) * 2 + 1000);
                }
            }
        });
    }

    /**
     * Jumps to the last row plus 10 without animation, wherever the list was.
     */
    protected void gotoBottomNoAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int endPos = adapter.getCount() - 1;
                if (endPos < 0) {
                    endPos = 0;
                }
                endPos = endPos + 10;

                int last = IMList.getRefreshableView().getLastVisiblePosition() - getHeaderAndFooterViewsCount();

                IMList.getRefreshableView().setSelection(endPos);
            }
        });
    }

    public BottomIMBar getBottom() {
        return bottom;
    }


    /**
     * A user drag or fling closes keyboard and panels, except while gotoBottom holds the lock.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!isLockPanelWhenScroll) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                bottom.toggleSoft(false);
                bottom.hideFace();
                bottom.hidePanel();
            }
        }
    }


    protected void unlockPanelWhenScrollFlag() {
        IMList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Recomputed on every scroll; the footer count is subtracted so the spacer footer does not
     * block bottom detection.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        isOnBottom = false;
        // Example: first 30, visible 11, total 42 and 1 footer gives 41 >= 41, so the list is at
        // the bottom.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - IMList.getRefreshableView().getFooterViewsCount()) {
            isOnBottom = true;
        }
    }

    protected void fastReply() {

    }


    protected void setCollectActionRunnable() {
    }


    private void addNewIMNotificationOnTopbar(Intent intent) {
        if (intent == null) {
            return;
        }

    }

    private void clearIMNotificationOnTopbar() {

    }


    private void initFooter() {

    }


    private void menuIndexEarPhonePlay(IM im) {
        onClickVoiceIM(im, 0, im.getTempFilePath(), AudioRecordHandler.PLAY_MODE_EARPIECE);
    }

    /**
     * Marks the video read and opens the player in silent mode, with list auto-scroll paused
     * around the launch.
     */
    private void menuIndexVideoSilencePlay(IM im) {

        disableListviewScrollable();

        setImReaded(im);

        IntentUtil.gotoMediaPlayerActivity(context, ImageUrlUtil.formatPic(im.getFilePath(), Constants.DOMAIN_PIC), ImageUrlUtil.formatPictureUrl(im.getFileImagePath()), "", true);
        enableListviewScrollable();

    }

    protected void menuIndexCollect(IM im) {

    }

    private void menuFuncReport(IM im) {
        ChatGroupHttpHandler.reportRoomIm(im.getImId(), new ChatGroupHttpHandler.GroupHttpResponseListener() {
            @Override
            public void onSucceed(Object obj, JSONObject object) {
                LoggerUtil.show(context, "举报成功");
            }

            @Override
            public void onError(Object obj, String error) {
                LoggerUtil.show(context, "" + error);
            }
        });
    }


    /**
     * Reuses the voice download routine: when the file exists the first runnable runs and does
     * nothing; after a download the method calls itself again.
     */
    private void menuFuncVoiceTranslate(final IM im) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

            }
        };
        Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                // 语音下载完成后重新发起转文字
                menuFuncVoiceTranslate(im);
            }
        };
        downloadVoiceFileAndDoWhatYouWant(im, 0, im.getTempFilePath(), runnable, runnable1);

    }

    private void menuFuncVoiceTranslateClear(IM im) {
        im.reWriteVoiceTranslateMsgToDb("");
    }


    /**
     * The dialog's first row is the question and row 1 confirms. On success the local message is
     * deleted by server id and a system line is inserted whose ext JSON has self = 1 and, for text
     * messages, the original text.
     */
    private void menuFuncRevocation(final IM im) {
        final long imImId = im.getImId();
        CusListMenuDialog cusListMenuDialog = new CusListMenuDialog(context, new String[]{"是否撤回该条消息？", "确定"}, new int[]{0, -1}, true);
        cusListMenuDialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {
                // Position 0 is the prompt row, so only position 1 calls the server.
                if (position == 1) {
                    ChatGroupHttpHandler.revocationIm(imImId, new ChatGroupHttpHandler.GroupHttpResponseListener() {
                        @Override
                        public void onSucceed(Object obj, JSONObject object) {
                            // 删除本地消息记录，并插入一条系统消息
                            IMHandler.delIMByImid(context, imImId);
                            JSONObject extContentJson = new JSONObject();
                            String ext_content = null;
                            try {
                                if (im.getFileType() == 0) {
                                    ext_content = im.getMsg();
                                }
                                // ext_content is added only for text, so recalled media leaves
                                // only the self marker.
                                extContentJson.put("self", 1);
                                if (!TextUtils.isEmpty(ext_content)) {
                                    extContentJson.put("ext_content", ext_content);
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }


                            String result1 = "你撤回了一条消息";
                            if (imGroupId == 0) {
                                IMHandler.createAndInsertSystemIMByToAccountId(context, 0, toAccountId, result1, System.currentTimeMillis(), extContentJson.toString());
                            } else if (imGroupId > 0) {
                                IMHandler.createAndInsertSystemIMByImGroupId(context, 0, imGroupId, result1, System.currentTimeMillis(), 0, extContentJson.toString());
                            }
                        }

                        @Override
                        public void onError(Object obj, String error) {
                            LoggerUtil.show(context, "" + error);
                        }
                    });
                }
            }
        });
        cusListMenuDialog.showBottomDialog();

    }

    private void menuResolveQR(IM im) {

    }

    /**
     * Enters edit mode with an empty forward list and preselects the pressed message when
     * canChoose allows it, posting a selection event so the bottom bar count updates.
     */
    private void menuFuncSetEditMode(IM im) {
        blockAutoCheckGotoBottomTemperory();
        IMEditModeManager.getInstance().clearTransmitList();
        adapter.setEditMode(true);
        bottom.showEditPanel();
        // Unselectable messages still open edit mode, just with nothing selected.
        if (IMEditModeManager.getInstance().canChoose(im)) {
            IMEditModeManager.getInstance().addIMSelectionState(im.getId(), im.getImId(), true);
            IMEditModeManager.getInstance().pushIMNodeAboutToTransmit(im);
            eventBus.post(new Intent("com.lianxi.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"));
        }
        adapter.notifyDataSetChanged();
        pauseShake();
    }

    /**
     * Uploads the image as a custom face first; only after the server answers is it saved to the
     * local face file.
     */
    private void menuAddCustomFace(final IM im) {
        showProgressDialog();
        ChatGroupHttpHandler.addUserDefinedFace(0, transfIMToJson(im), new IHttpResponseListener() {
            @Override
            public void onComplete(Object tag, String response) {
                dismissProgressDialog();
                FaceCustomUtil.saveCustomFaceOnlyToFile(context, transfIMToFaceObject(im));
            }

            @Override
            public void onError(Object tag, HTTPException ex) {
                dismissProgressDialog();
                showToast("网络异常");
            }
        });
    }

    /**
     * Serialises the message as a one-element MediaResource list with Gson, taking width and
     * height from extJson clientJson.imageSize or 0 when absent; a null IM gives an empty string.
     */
    private String transfIMToJson(IM im) {
        String json = "";
        if (im == null) {
            return json;
        }
        ArrayList<MediaResource> mediaResourceArrayList = new ArrayList<>();
        int width = 0;
        int height = 0;
        try {
            JSONObject jsonObject = new JSONObject(im.getExtJson());
            if (jsonObject != null) {
                JSONObject object = jsonObject.optJSONObject("clientJson");
                if (object != null) {
                    JSONObject optJSONObject = object.optJSONObject("imageSize");
                    if (optJSONObject != null) {
                        width = optJSONObject.optInt("width");
                        height = optJSONObject.optInt("height");
                    }
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        MediaResource mediaResource = new MediaResource();
        mediaResource.setFileName("");
        mediaResource.setFilePath(im.getFilePath());
        mediaResource.setFileSize(im.getFileSize());
        mediaResource.setFileTime(0);
        mediaResource.setImageSize(width + "," + height);
        mediaResource.setFileImagePath("");
        mediaResource.setSourcePathType(0);
        mediaResource.setFileType(im.getFileType());
        mediaResource.setPageJSon("");
        mediaResource.setFileImagePath("");
        mediaResourceArrayList.add(mediaResource);
        Gson gson = new Gson();
        json = gson.toJson(mediaResourceArrayList);
        return json;
    }

    /**
     * Builds the local face entry from the same fields as transfIMToJson; a null IM returns an
     * empty FaceObject.
     */
    private FaceObject transfIMToFaceObject(IM im) {
        FaceObject faceObject = new FaceObject();
        if (im == null) {
            return faceObject;
        }
        int width = 0;
        int height = 0;
        try {
            JSONObject jsonObject = new JSONObject(im.getExtJson());
            if (jsonObject != null) {
                JSONObject object = jsonObject.optJSONObject("clientJson");
                if (object != null) {
                    JSONObject optJSONObject = object.optJSONObject("imageSize");
                    if (optJSONObject != null) {
                        width = optJSONObject.optInt("width");
                        height = optJSONObject.optInt("height");
                    }
                }

            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        faceObject.setFileName("");
        faceObject.setFilePath(im.getFilePath());
        faceObject.setFileSize(im.getFileSize());
        faceObject.setFileTime(0);
        faceObject.setImageSize(width + "," + height);
        faceObject.setFileImagePath("");
        faceObject.setSouecePathType(0);
        faceObject.setFileType(im.getFileType());
        faceObject.setPageJSon("");
        faceObject.setFileImagePath("");
        return faceObject;
    }

    /**
     * Forwards one message: the forward list is reset to just this message before the target
     * screen opens with request code 1000.
     */
    private void menuFuncTransmit(IM im) {
        IMEditModeManager.getInstance().clearTransmitList();
        IMEditModeManager.getInstance().pushIMNodeAboutToTransmit(im);

        Intent intent = new Intent(context, getTransmitTargetActClass());
        TransmitTargetFilter filter = new TransmitTargetFilter();
        filter.toAccountId = toAccountId;
        filter.imGroupId = imGroupId;
        intent.putExtra("ARG_TOACCOUNT_ID", toAccountId);
        intent.putExtra("ARG_FILTER", filter);
        IntentUtil.startActivityForResultWithAnim(context, intent, 1000);

    }


    /**
     * Locks clicks until the delete broadcast arrives, removes the row locally, marks it deleted
     * on the server, and stops playback if this was the clip playing.
     */
    protected void menuFuncDeleteIMItem(IM im) {
        deleteIMSafeLock = true;

        long imSqlId = im.getId();
        long imId = im.getImId();
        IMHandler.delIMById(context, imSqlId);
        ChatGroupHttpHandler.markDeleteIm(isChatGroup() ? 1 : 0, isChatGroup() ? 0 : toAccountId, imGroupId, imId + "", null);
        // Matching by SQL id keeps a different playing clip untouched.
        if (adapter.isPlaying() && adapter.getCurPlayingImSqlId() == im.getId()) {
            voiceHandler.stopPlaying();
            adapter.setCurPlayingImSqlId(-1L);
            adapter.setPlaying(false);
            handler.removeCallbacks(progressThread);
            curProgress = 0;
        }
    }

    /**
     * Leaves edit mode and clears both selection lists; the adapter redraws only when the argument
     * is true. A finish event is posted for other listeners.
     */
    protected void hideEditMode(boolean hideEdid) {

        try {
            blockAutoCheckGotoBottomTemperory();
            adapter.setEditMode(false);
            IMEditModeManager.getInstance().clearTransmitList();
            IMEditModeManager.getInstance().clearBestImList();
            if (hideEdid) {
                adapter.notifyDataSetChanged();
            }
            bottom.hideEditPanel();
            resumeShake();
            eventBus.post(new Intent("com.lianxi.lx.help.group.ACTION_TRANSMIT_IM_FINISH"));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void onClickSetting() {
    }


    protected void onClickAlbumNewMsg(IM im) {

    }


    protected void onClickDeepDynamic(final IM im) {
    }

    protected void onClickDeepDynamicVirtualMsg(final IM im) {

    }

    protected void onClickAppointmentCard(IM im) {

    }

    protected void onClickGroupNotice(IM im) throws JSONException {
    }

    protected void onClickGroupVote(IM im) {
    }

    protected void onClickRecordSetCard(IM im) {

    }

    protected boolean onInterceptClickEvent(View v, IM im, int fileType) {
        return false;
    }

    /**
     * Closes input panels, runs afterItemClick, then lets onInterceptClickEvent consume the tap;
     * otherwise the file type chooses the action. Exceptions from any branch are caught and
     * printed.
     */
    @Override
    public void onItemClick(View v, IM im, int position) {
        // Taps are ignored while a local delete waits for its broadcast.
        if (deleteIMSafeLock) {
            return;
        }
        try {
            bottom.toggleSoft(false);
            bottom.hideFace();
            bottom.hidePanel();
            bottom.hideAudioInput();
            int fileType = im.getFileType();
            afterItemClick(im);

            // A subclass returning true here takes over the click for every type.
            boolean interceptClickEvent = onInterceptClickEvent(v, im, fileType);
            if (interceptClickEvent) {
                return;
            }

            String sourcePath = im.getFilePath();
            String tempPath = im.getTempFilePath();
            // Images and GIFs need a remote path; the picture view inside the row, or else the GIF
            // frame, is the transition source.
            if ((fileType == 1 || fileType == 2)
                    && StrUtil.isNotEmpty(sourcePath)) {
                IMPictureView pictureView = null;
                IMPictureParentLayout chat_pic = (IMPictureParentLayout) v.findViewById(R.id.chat_pic);
                if (chat_pic != null) {
                    pictureView = chat_pic.getImPictureView();
                }
                View gif_frame = v.findViewById(R.id.gif_frame);
                onClickImageIM(im, pictureView != null ? pictureView : gif_frame);
            } else if (fileType == 0 && StrUtil.isNotEmpty(sourcePath)) {
                Toast.makeText(context, "暂未实现", Toast.LENGTH_SHORT).show();
            } else if (fileType == 3) {
                onClickVoiceIM(im, position, tempPath);
            } else if (fileType == 5) {
                try {
                    disableListviewScrollable();
                    setImReaded(im);
                    IntentUtil.gotoMediaPlayerActivity(context, ImageUrlUtil.formatPic(sourcePath, Constants.DOMAIN_PIC),
                            ImageUrlUtil.formatPictureUrl(im.getFileImagePath()), "");
                    enableListviewScrollable();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else if (fileType == 81 || fileType == 82) {
                // Links open in the browser only when the message has no share list.
                if (!(im.getShareList() == null || im.getShareList().isEmpty())) {
                    return;
                }
                AndroidSysUtil.seeUrl(context, sourcePath);
            } else if (fileType == 9999) {
                // dealGiftData returns "logo,name,count,total", split here into four fields.
                String[] giftInfo = dealGiftData(im.getShareUrls()).split(",");
                boolean fromOther = im.getFromAccount() != toAccountId;
                if (fromOther && im.getMsg().split(",").length < 4) {

                }
            } else if (fileType == 6) {
                onClickPersonalCard(im);
            } else if (fileType == 7) {
                onClickChatGroupCard(im);
            } else if (fileType == 100) {
                onClickGroupNotice(im);
            } else if (fileType == 8) {
                onClickLocation(im);
            } else if (fileType == 14) {
                onClickAppointmentCard(im);
            } else if (fileType == 15) {
                onClickRecordSetCard(im);
            } else if (fileType == 13) {
                onClickSayHi(im);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void onClickSayHi(IM im) {
    }

    /**
     * Reads extJson friendProfileSimple.aid; onClickPersonalCard then opens that person with
     * source "4".
     */
    private void onClickPersonalCard(IM im) {
        JSONObject friendProfileSimple = JsonUtil.opt(im.getExtJson(), "friendProfileSimple", JSONObject.class);
        long aid = JsonUtil.opt(friendProfileSimple, "aid", Long.class);
        onClickPersonalCard(aid);
    }

    /**
     * Reads extJson quncard.quncardroomid and opens that group's apply page.
     */
    private void onClickChatGroupCard(IM im) {
        JSONObject card = JsonUtil.opt(im.getExtJson(), "quncard", JSONObject.class);
        long groupId = JsonUtil.opt(card, "quncardroomid", Long.class);
        onClickChatGroupCard(groupId);
    }

    protected void onClickPersonalCard(long aid) {
        IntentUtil.gotoPersonAct(context, aid, imGroupId, "4");
    }

    /**
     * Source code "2" is parsed to an int before the call.
     */
    protected void onClickChatGroupCard(long groupId) {
        String from = "2";
        IMUtil.startApplyGroupDetail(context, groupId, Integer.parseInt(from));
    }

    protected void onClickVoiceIM(IM im, int pos, String path) {
        onClickVoiceIM(im, pos, path, AudioRecordHandler.PLAY_MODE_SPEAKER);
    }

    /**
     * Needs storage permission; without it the permission is requested and nothing plays. After
     * the file is ready it stops the same clip, switches to another or starts playback, and starts
     * the 50 ms progress loop.
     */
    protected void onClickVoiceIM(final IM im, final int pos, final String path, final int mode) {
        if (!hasPermission(IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
            return;
        }
        disableListviewScrollable();
        // The clip length drives the REQUEST_VOICE loop's stop test.
        curPlayLength = (int) im.getFileTime();
        setImReaded(im);
        downloadVoiceFileAndDoWhatYouWant(im, pos, path, new Runnable() {
            @Override
            public void run() {
                // Three cases: same clip playing stops it, another clip playing switches to this
                // one, nothing playing starts this one.
                if (adapter.isPlaying()) {
                    if (adapter.getCurPlayingImSqlId() == im.getId()) {
                        voiceHandler.stopPlaying();
                        adapter.setCurPlayingImSqlId(-1L);
                        adapter.setPlaying(false);
                        handler.removeCallbacks(progressThread);
                        blockAutoCheckGotoBottomTemperory();
                        curProgress = 0;
                    } else {
                        handler.removeCallbacks(progressThread);
                        voiceHandler.stopPlaying();

                        adapter.setCurPlayingImSqlId(im.getId());
                        curProgress = 0;
                        adapter.setCurPlayingMode(mode);
                        voiceHandler.play(path, mode);

                        handler.postDelayed(progressThread, VOICE_INTERVAL);

                        if (adapter instanceof IMCursorAdapter && pos != adapter.getCount() - 1) {
                            blockAutoCheckGotoBottomTemperory();
                        }
                    }

                } else {
                    adapter.setPlaying(true);
                    curProgress = VOICE_INTERVAL;
                    adapter.setCurPlayingMode(mode);
                    voiceHandler.play(path, mode);
                    adapter.setCurPlayingImSqlId(im.getId());
                    handler.postDelayed(progressThread, VOICE_INTERVAL);
                    if (adapter instanceof IMCursorAdapter && pos != adapter.getCount() - 1) {
                        blockAutoCheckGotoBottomTemperory();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, new Runnable() {
            @Override
            public void run() {
                String imFilePath = IMHandler.getIMFilePath(im);
                onClickVoiceIM(im, pos, imFilePath, mode);
            }
        });
        enableListviewScrollable();
    }

    /**
     * Sets the adapter's block on automatic bottom checks and lifts it 500 ms later.
     */
    protected void blockAutoCheckGotoBottomTemperory() {
        ((IMCursorAdapter) adapter).setBlockGotoBottomCheck(true);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((IMCursorAdapter) adapter).setBlockGotoBottomCheck(false);
            }
        }, 500);
    }

    protected void doAfterVoiceDownLoadFinish(IM im, String path) {

    }

    /**
     * With a missing local file, downloads the remote file on a new thread, stores both paths on
     * the row, runs the hook and then the after-download runnable on the UI thread unless the
     * screen is finishing. With a local file present, runnable runs at once on the caller's
     * thread.
     */
    protected void downloadVoiceFileAndDoWhatYouWant(final IM im, final int pos, final String path,
                                                     final Runnable runnable, final Runnable runAfterDownloaded) {
        // An empty path or a path to a missing file both count as not downloaded.
        if (!StrUtil.isNotEmpty(path) || !(new File(path)).exists()) {

            if (TextUtils.isEmpty(im.getFilePath())) {
                Toast.makeText(context, "获取语音文件失败", Toast.LENGTH_SHORT).show();
                return;
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String oriPath = im.getFilePath();
                        // filePath is cleared on the IM before IMHandler computes the local target
                        // path.
                        im.setFilePath("");
                        String imFilePath = IMHandler.getIMFilePath(im);
                        int v = FileUtil.downloadFile(ImageUrlUtil.formatPictureUrl(oriPath), imFilePath);
                        if (v > 0) {
                            ContentValues values = new ContentValues(1);
                            values.put("filepath", oriPath);
                            values.put("filelocalpath", imFilePath);
                            IMHandler.updateById(context, im.getId(), values);
                            doAfterVoiceDownLoadFinish(im, imFilePath);
                            if (!context.isFinishing() && runAfterDownloaded != null) {
                                context.runOnUiThread(runAfterDownloaded);
                            }
                        } else {
                            Message.obtain(handler, DOWN_VOICE_RESULT, v).sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Opens the image viewer at this image's index in the conversation's image list, with a
     * vertical offset when the image is partly hidden; if the list is empty, the message's own
     * comma-separated paths are shown instead.
     */
    protected void onClickImageIM(final IM im, View view) {
        final String filePath = im.getFilePath();
        int offsetY = 0;
        if (view != null) {
            int[] img = new int[2];
            int[] list = new int[2];
            IMList.getLocationOnScreen(list);
            view.getLocationOnScreen(img);
            // Example: device 1920, bar 150, image top 1700 and height 200 overflow by 200 - (1770
            // - 1700) = 130, so offsetY is -130.
            boolean OVER_BOT = img[1] + view.getHeight() > AndroidSysUtil.getDeviceHeight(context) - bottom.getHeight();
            if (OVER_BOT) {
                offsetY = view.getHeight()
                        - (AndroidSysUtil.getDeviceHeight(context) - bottom.getHeight() - img[1]);
                offsetY = -offsetY;
            }
            // An image above the list top is shifted down by the gap; example list top 200 and
            // image top 150 give 50.
            if (img[1] < list[1]) {
                offsetY = list[1] - img[1];
            }
        }
        // The last matching path wins, and the last image is used when none matches.
        if (imgArrayList != null && !imgArrayList.isEmpty()) {
            int index = imgArrayList.size() - 1;
            for (int i = 0; i < imgArrayList.size(); i++) {
                if (imgArrayList.get(i).equals(filePath)) {
                    index = i;
                }
            }
            if (view != null) {
                LXUtil.seeImageSmoothTransition(context, imgArrayList, imgPreviewArrayList, imgSizeArrayList, index, view,
                        offsetY);
            } else {
                LXUtil.seeImage(context, imgArrayList, index);
            }
        } else {
            // Each comma-separated path of the message becomes one viewer page.
            ArrayList<String> urll = new ArrayList<String>(Arrays.asList(filePath.split(",")));
            if (view != null) {
                LXUtil.seeImageSmoothTransition(context, urll, imgSizeArrayList, 0, view, offsetY);
            } else {
                LXUtil.seeImage(context, urll, 0);
            }
        }
    }

    /**
     * Reads the first share entry and builds "logo,name,num,total"; example num 3 and giftValue 10
     * give "...,3,30". Invalid JSON returns what was built so far, and non-numeric counts throw
     * NumberFormatException past the JSONException catch.
     */
    private String dealGiftData(String data) {
        String gift = "";
        if (StrUtil.isNotEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);

                JSONObject object = array.optJSONObject(0);
                gift = object.optString("giftLogo") + ",";
                gift += object.optString("giftName") + ",";
                gift += object.optString("num") + ",";
                gift += Integer.parseInt(object.optString("num"))
                        * Integer.parseInt(object.optString("giftValue"));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
        return gift;
    }


    /**
     * Disables transcript mode so data changes do not scroll the list; enableListviewScrollable
     * restores it after 400 ms.
     */
    protected void disableListviewScrollable() {
        IMList.removeCallbacks(runnable);
        IMList.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

    }

    protected void enableListviewScrollable() {
        IMList.postDelayed(runnable, 400);
    }

    /**
     * Incoming messages get status 3 and the row is written back on a worker thread, by _id when
     * known or else by imid. When the message is the last row in the cursor, the thread row gets
     * status 3 as well.
     */
    private void setImReaded(final IM im) {
        if (im.getFromAccount() != LXApplication.getInstance().getAccountId()) {
            im.setStatus(3);
        }

        IM lastIM = null;
        // The last row is read on the calling thread, before the worker runs and while the cursor
        // is current.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().moveToLast();
            lastIM = new IM(adapter.getCursor());
        }
        final IM finalLastIM = lastIM;
        new Thread() {
            @Override
            public void run() {
                try {
                    ContentValues values = im.toDB();
                    if (im.getId() > 0) {
                        context.getContentResolver().update(IMColum.getContentUri(context), values,
                                " _id = ? ", new String[]{im.getId() + ""});
                    } else {
                        context.getContentResolver().update(IMColum.getContentUri(context), values,
                                " imid = ? ", new String[]{im.getImId() + ""});
                    }
                    // Only the newest message updates the thread row's status.
                    if (adapter != null && adapter.getCursor() != null && finalLastIM != null
                            && finalLastIM.getId() == im.getId()) {
                        ContentValues v = new ContentValues();
                        v.put("status", 3);
                        context.getContentResolver().update(IMGroupColum.getContentUri(context), v, "_id = ? ",
                                new String[]{groupId + ""});
                    }

                    IMContentProvider.notifyChange();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }.start();

    }

    @Override
    public boolean onLogoClick(IM im) {
        return false;
    }

    /**
     * Builds the long-press popup from the message state. Type 99 gets no menu. Unsent messages
     * (imId 0) offer forward and collect for text, plus delete and multi-select. Sent messages add
     * playback, forward, collect, translation, reply, recall or delete, subclass items and
     * multi-select.
     */
    @Override
    public boolean onItemLongClick(View v, IM im, int position) {
        if (im.getType() == 99) {
            return false;
        }

        CusPopupWindow.WindowComposer composer = CusPopupWindow.get(v);
        composer.location(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY()).sendTargetObject(im)
                .listener(new CusPopupWindow.OnPopupWindowItemClickListener() {

                    @Override
                    public void onWindowItemClick(int position, CusPopupWindow.WindowItem item, Object object) {
                        switch (item.getId()) {
                            case MENU_INDEX_DELETE_LOCAL:
                                menuFuncDeleteIMItem((IM) object);
                                break;
                            case MENU_INDEX_RESEND:// 重发
                                menuFuncReSendIMItem((IM) object);
                                break;
                            case MENU_INDEX_ADD_TO_CUSTOM_FACE:// 添加表情
                                menuAddCustomFace((IM) object);
                                break;
                            case MENU_INDEX_COPY:
                                menuFuncCopyIMItem((IM) object);
                                break;
                            case MENU_INDEX_TRANSMIT:
                                menuFuncTransmit((IM) object);
                                break;
                            case MENU_INDEX_REPORT:
                                menuFuncReport((IM) object);
                                break;
                            case MENU_INDEX_MORE:
                                menuFuncSetEditMode((IM) object);
                                break;
                            case MENU_INDEX_EAR_PHONE_PLAY:
                                menuIndexEarPhonePlay((IM) object);
                                break;
                            case MENU_INDEX_VIDEO_SILENCE_PLAY:
                                menuIndexVideoSilencePlay((IM) object);
                                break;
                            case MENU_INDEX_VOICE_TRANSLATER:
                                menuFuncVoiceTranslate((IM) object);
                                break;
                            case MENU_INDEX_VOICE_TRANSLATER_CLEAR:
                                menuFuncVoiceTranslateClear((IM) object);
                                break;
                            case MENU_INDEX_COLLECT:
                                menuIndexCollect((IM) object);
                                break;
                            case MENU_INDEX_REVOCATION:
                                menuFuncRevocation((IM) object);
                                break;
                            case MENU_INDEX_RESOLVE_QR:
                                menuResolveQR((IM) object);
                                break;
                        }
                    }
                });

        int imStatus = im.getStatus();
        int fileType = im.getFileType();
        // fileType 104 is treated as text, and the IM itself is changed to 0.
        if (fileType == 104) {
            im.setFileType(0);
            fileType = 0;
        }
        String msgKey = im.getMsg();

        // Failed sends (status -1 or -4) of text, card, picture, voice or video get a resend item.
        if ((imStatus == -1 || imStatus == -4)
                && (fileType == 0
                || fileType == 6
                || fileType == 1
                || fileType == 3
                || fileType == 5)) {

            composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_RESEND, "重发"));
        }
        if (fileType == 0) {
            composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_COPY, "复制"));
        }
        // imId 0 means the server never assigned an id, so only local actions are offered.
        if (im.getImId() == 0) {
            if (im.getFileType() == 0) {
                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_TRANSMIT, "转发"));

                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_COLLECT, "收藏"));
            }
            composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_DELETE_LOCAL, "删除"));
            composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_MORE, "多选"));
            composer.showWindow();
            return true;
        } else {
            if (im.getFileType() == 5) {
                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_VIDEO_SILENCE_PLAY, "静音播放"));
            }
            if (im.getFileType() == 3) {
                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_EAR_PHONE_PLAY, "听筒播放"));
            }
            if (IMEditModeManager.getInstance().canTransmit(im)) {
                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_TRANSMIT, "转发"));
            }
            if (IMEditModeManager.getInstance().canCollect(im)) {
                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_COLLECT, "收藏"));
            }

            if (im.getFileType() == 3) {
                if (im.canTranslate()) {
                    composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_VOICE_TRANSLATER, "转文字"));
                } else {
                    composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_VOICE_TRANSLATER_CLEAR, "清空识别"));
                }
            }

            if (im.getType() == 99) {
                composer.showWindow();
                return true;
            }
            // fileType 10 shows only the items added so far.
            if (im.getFileType() != 10) {
                if (im.getFromAccount() != LXApplication.getInstance().getAccountId() && imGroupId > 0
                        && (im.getFileType() == 0
                        || im.getFileType() == 1
                        || im.getFileType() == 2)) {
                    composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_REPLY, "回复"));
                }

                boolean isSelf = (im.getFromAccount() == LXApplication.getInstance().getAccountId());
                // Own messages up to fileType 6 can be recalled for two minutes, otherwise delete
                // is offered; example, a text sent 90 s ago shows recall, at 121 s delete.
                if (isSelf && fileType <= 6
                        && System.currentTimeMillis() - im.getDate() <= 2 * 60 * 1000) {
                    composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_REVOCATION, "撤回"));
                } else {
                    composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_DELETE_LOCAL, "删除"));
                }

                if (StrUtil.isNotEmpty(im.getFilePath())) {
                }

                dealSpecialContextMenu(composer, im);

                composer.items(new CusPopupWindow.WindowItem(MENU_INDEX_MORE, "多选"));
                composer.showWindow();
                return true;
            } else {
                composer.showWindow();
                return true;
            }
        }

    }

    protected void afterItemClick(IM im) {

    }

    protected void dealSpecialContextMenu(CusPopupWindow.WindowComposer composer, IM im) {

    }

    /**
     * The stored status is set to 0 before the resend request and its broadcast go out.
     */
    private void menuFuncReSendIMItem(IM im) {
        updateSendingStatus(im.getId());
        reSendIm(im);
    }

    /**
     * Copies the text; link messages without share entries copy their path instead.
     */
    private void menuFuncCopyIMItem(IM im) {
        if (StrUtil.isNotEmpty(im.getMsg())) {
            ClipboardUtil.copyToClipboard(context, im.getMsg());
        } else if (im.getFileType() == 81
                || im.getFileType() == 82) {
            if (StrUtil.isEmpty(im.getShareUrls())) {
                ClipboardUtil.copyToClipboard(context, im.getFilePath());
            }
        }
    }

    @Override
    public void showContactAct() {

    }

    /**
     * Builds the context-menu variant from the row at the pressed position. Each item's order
     * equals its id, delete is added first with order 99, and unsent messages stop after delete,
     * resend and copy.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        if (adapter != null) {
            adapter.changeContextVisible(true, v);
        }
        savedMenuInfo = info;
        menu.setHeaderTitle("操作");

        int position = ((AdapterView.AdapterContextMenuInfo) info).position;
        Cursor cursor = (Cursor) IMList.getRefreshableView().getItemAtPosition(position);

        IM im = new IM(cursor);
        if (im.getType() == 99) {
            return;
        }
        int statusKey = cursor.getInt(cursor.getColumnIndex("status"));
        int fileType = cursor.getInt(cursor.getColumnIndex("filetype"));
        String msgKey = im.getMsg();
        menu.add(Menu.FIRST, MENU_INDEX_DELETE_LOCAL, 99, "删除");

        if ((statusKey == -1 || statusKey == -4)
                && (fileType == 0
                || fileType == 6
                || fileType == 1
                || fileType == 3
                || fileType == 5)) {
            menu.add(Menu.FIRST, MENU_INDEX_RESEND, MENU_INDEX_RESEND, "重发");
        }

        if (fileType == 0) {

            menu.add(Menu.FIRST, MENU_INDEX_COPY, MENU_INDEX_COPY, "复制");
        }

        if (im.getImId() == 0) {
            super.onCreateContextMenu(menu, v, info);
            return;

        }
        if (im.getFileType() == 3) {
            menu.add(Menu.FIRST, MENU_INDEX_VOICE_TRANSLATER, MENU_INDEX_VOICE_TRANSLATER, "转文字");

        }

        if (im.getFileType() == 3) {
            menu.add(Menu.FIRST, MENU_INDEX_EAR_PHONE_PLAY, MENU_INDEX_EAR_PHONE_PLAY, "听筒播放");
        }
        if (im.getType() != 99) {
            if (im.getFileType() != 10) {
                if (im.getFromAccount() != LXApplication.getInstance().getAccountId() && imGroupId > 0
                        && (im.getFileType() == 0
                        || im.getFileType() == 1
                        || im.getFileType() == 2)) {
                    menu.add(Menu.FIRST, MENU_INDEX_REPLY, MENU_INDEX_REPLY, "回复");
                }

                boolean isSelf = (im.getFromAccount() == LXApplication.getInstance().getAccountId());
                // Recall here covers fileType up to 5 within two minutes.
                if (isSelf && fileType <= 5
                        && System.currentTimeMillis() - im.getDate() <= 2 * 60 * 1000) {
                    menu.add(Menu.FIRST, MENU_INDEX_REVOCATION, MENU_INDEX_REVOCATION, "撤回");
                }
                if (StrUtil.isNotEmpty(im.getFilePath()) && fileType == 2) {
                    menu.add(Menu.FIRST, MENU_INDEX_ADD_TO_CUSTOM_FACE, MENU_INDEX_ADD_TO_CUSTOM_FACE, "添加表情");
                }

                if (StrUtil.isNotEmpty(im.getFilePath())) {

                }

                menu.add(Menu.FIRST, MENU_INDEX_MORE, MENU_INDEX_MORE, "更多");

                if (IMEditModeManager.getInstance().canTransmit(im)) {
                    menu.add(Menu.FIRST, MENU_INDEX_TRANSMIT, MENU_INDEX_TRANSMIT, "转发");
                }
                super.onCreateContextMenu(menu, v, info);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    protected void changeBackgroundColor(int resId) {

    }

    protected void changeBackgroundImage(int resId) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }


    @Override
    public void onBackPressed() {
        if (dealBackPressed()) {
            return;
        }
        VoiceIMTranslater.getInstance().clearAll();
        super.onBackPressed();
    }

    @Override
    public void finish() {

        try {
            bottom.getVoice_input().requestStopSurfaceView();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        super.finish();
        try {
            bottom.toggleSoft(false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Handles back in layers: guide window first, then any open face, extra or audio panel (all
     * three closed at once), then edit mode; false lets the screen close.
     */
    protected boolean dealBackPressed() {
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.destroy();
            guideWindow = null;
            return true;
        }

        // All three hide calls run before the check, so one press closes every open panel.
        boolean res1 = bottom.hideFace();
        boolean res2 = bottom.hidePanel();
        boolean res3 = bottom.hideAudioInput();
        if (res1 || res2 || res3) {
            return true;
        }
        if (adapter.isEditMode()) {
            hideEditMode(true);
            return true;
        }
        return false;
    }

    protected long getMarkDeleteIMListDiscussId() {
        return 0;
    }

    protected long getDiscussId() {
        return 0;
    }

    protected void receiveIM(int from) {

    }

    /**
     * Empty hooks: pauseShake on entering edit mode, resumeShake on create, resume and edit exit,
     * openScene and closeScene after resume and pause, clearScene on destroy, and
     * cancelAppointmentFlag before each sendIm.
     */
    protected void pauseShake() {

    }

    protected void resumeShake() {
    }

    protected void openScene() {

    }

    protected void closeScene() {

    }

    protected void clearScene() {

    }

    protected void cancelAppointmentFlag() {

    }
}
