/*
 * Builds and shows a bottom-sheet share menu. Its top grid lists share targets taken from resource
 * arrays, filtered by shareType. An optional row shows recent contacts, and a grid of action
 * buttons (report, save, collect, delete) is driven by the isShow* states. onCreate inflates the
 * views in initView, then setListenter wires the clicks. A tapped target either sets a platform on
 * the ShareContent and hands it to ShareUtils.showShare, or is forwarded to one of the registered
 * listener interfaces. showBtmDialog pins the window to the bottom of the screen at full width
 * before showing it. Most clicks dismiss the dialog first, so callbacks run after it has closed.
 */
package basic.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.controller.ContactHandler;
import basic.common.model.CloudContact;
import basic.common.share.myShare.ShareContent;
import basic.common.util.AndroidSysUtil;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.util.WeiboUtil;
import basic.common.widget.adapter.AbsViewHolderAdapter;
import basic.common.widget.adapter.BaseViewHodler;
import basic.common.widget.application.LXApplication;
import basic.common.widget.image.CircularImage;
import basic.common.widget.view.GridSpacingItemDecoration;
import basic.common.widget.view.NoScrollGridView;
import basic.common.wx.WXUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.IMGroupColum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CusShareMenuDialog extends Dialog implements View.OnClickListener {
    /**
     * shareType takes one of these values, and initView reads it to decide which resource entries
     * go into mList and whether the recent-contacts row is shown.
     */
    public static final int SHARE_TYPE_ALL = 0;//底部分享所有.
    public static final int SHARE_TYPE_FRIEND_MORESHARE = 1;//联兮好友或更多分享
    public static final int SHARE_TYPE_FRIEND = 2;//只分享给联兮好友
    public static final int SHARE_TYPE_LOCAL_FRIENDS = 3;//显示本地最近好友
    public static final int SHARE_TYPE_INSIDE = 4;//只分享到内部平台
    public static final int REQUEST_CODE_SELECT_CONCERN_EACH_OTHER_FRIENDS = 9990;
    public static final int SHARE_TO_POST = 12;
    public static final int SHARE_TO_INVITE_GUEST = 10;
    public static final int SHARE_TO_INVITE_FANS = 11;
    public static final int SHARE_TO_BEST_IM = 13;
    public static final int SHARE_TO_MY_ZXING = 14;
    /**
     * Content to share. It may be null (the two-argument constructor leaves it unset); every
     * platform branch then skips setting a platform, and the final showShare call is not made.
     */
    private ShareContent sv;
    /**
     * The constructors cast the given Context to Activity, so passing an Application or Service
     * context throws ClassCastException at construction.
     */
    private Activity context;
    private TextView shareTxt;
    private LinearLayout perchLayout, otherLayout;
    private LinearLayout reportLl, saveGalleryLl, collectLl, deleteLl;
    private NoScrollGridView shareFuncGridView;
    /**
     * Holds the action buttons. The same adapter class is reused for memberAdapter (recent
     * contacts), and the two are told apart by the account IDs they hold.
     */
    private MemberAdapter funcAdapter;
    private LinearLayout ll_share_friend, ll_share_third_part;
    private RecyclerView recyclerView;
    private GroupShareAdapter popAdapter;
    private TextView deleteTxt;
    private ImageView deleteImg;

    private OnDialogClickListener onDialogClickListener;
    private OnDialogClickShareToLianXiListener onDialogClickShareToLianXiListener;
    /**
     * The short constructors keep these defaults, so the menu shows every target and the isShow*
     * flags stay 0, which hides the action grid.
     */
    private int shareType = SHARE_TYPE_ALL;
    private int shareFlag = SHARE_TO_INVITE_GUEST;

    private List<Share> mList = new ArrayList<>();

    /**
     * Link used by the SMS and copy-link entries. When null or empty, both fall back to
     * ShareUtils.SHARE_URL followed by groupId.
     */
    private String url = null;
    /**
     * Called after a third-party app check passes, before ShareUtils.showShare runs. It is not
     * called when the app is missing.
     */
    public OutSideClick outSideClick;

    // 底部功能按钮点击回调
    public interface OnDialogClickListener {
        void onClick(int position);
    }

    // 分享到联兮回调
    public interface OnDialogClickShareToLianXiListener {
        void onClick(int position);
    }

    // 本地好友点击回调
    public interface OnLocalPersonClickListener {
        void onClickLocalPerson(long accountId);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogClickShareToLianXiListener(OnDialogClickShareToLianXiListener onDialogClickListener) {
        this.onDialogClickShareToLianXiListener = onDialogClickListener;
    }

    // 分享到第三方平台时回调
    public interface OutSideClick {
        void onOutSideClick();
    }

    public void setOutSideClick(OutSideClick outSideClick) {
        this.outSideClick = outSideClick;
    }

    /**
     * Leaves sv null, so third-party entries can only notify outSideClick and the copy-link or
     * listener entries.
     */
    public CusShareMenuDialog(Context context, String url) {
        super(context, R.style.DialogMenu_STYLE);
        this.url = url;
        this.context = (Activity) context;
        setOwnerActivity(this.context);
    }

    public CusShareMenuDialog(Context context, String url, ShareContent sv, int shareType, int shareFlag) {
        super(context, R.style.DialogMenu_STYLE);
        this.url = url;
        this.context = (Activity) context;
        this.shareType = shareType;
        this.shareFlag = shareFlag;
        this.sv = sv;
        setOwnerActivity(this.context);
    }

    /**
     * Each isShow* value is a ButtonState. A value of 0 removes that action from the grid, 1 or 2
     * shows it clickable, and any other value shows it greyed out without a listener. isShowShare
     * must be exactly 1, or every share tap is refused with a toast.
     */
    public CusShareMenuDialog(Context context, String url, ShareContent sv, int shareType, int shareFlag, int isShowDelete,
                              int isShowReport, int isShowShare, int isShowSaveGallery, int isShowCollect) {
        super(context, R.style.DialogMenu_STYLE);
        this.url = url;
        this.context = (Activity) context;
        this.shareType = shareType;
        this.isShowDelete = isShowDelete;
        this.isShowReport = isShowReport;
        this.isShowShare = isShowShare;
        this.isShowSaveGallery = isShowSaveGallery;
        this.isShowCollect = isShowCollect;
        this.shareFlag = shareFlag;
        this.sv = sv;
        setOwnerActivity(this.context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, which is why it comes before
        // getContentView. setListenter has to follow getContentView because it uses
        // share_friend_gridview and popAdapter, which initView creates.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getContentView();
        setListenter();
    }

    private void getContentView() {
        setContentView(R.layout.cus_group_sharemenu);
        initView();
    }

    private OnLocalPersonClickListener onLocalPersonClickListener;

    public void setOnLocalPersonClickListener(OnLocalPersonClickListener l) {
        onLocalPersonClickListener = l;
    }

    private NoScrollGridView share_friend_gridview;

    /**
     * Binds the views, builds mList for the target grid according to shareType, then builds the
     * action grid from the isShow* states. Both grids are filled here, once per dialog creation.
     */
    private void initView() {
        share_friend_gridview = (NoScrollGridView) findViewById(R.id.share_friend_gridview);
        ll_share_friend = (LinearLayout) findViewById(R.id.ll_share_friend);
        ll_share_third_part = (LinearLayout) findViewById(R.id.ll_share_third_part);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        View emptyView = (View) findViewById(R.id.empty_no_friend);
        shareTxt = (TextView) findViewById(R.id.shareTxt);
        otherLayout = (LinearLayout) findViewById(R.id.otherLayout);
        perchLayout = (LinearLayout) findViewById(R.id.layout);
        reportLl = (LinearLayout) findViewById(R.id.reportLl);
        deleteImg = (ImageView) findViewById(R.id.deleteImg);
        saveGalleryLl = (LinearLayout) findViewById(R.id.saveGalleryLl);
        collectLl = (LinearLayout) findViewById(R.id.collectLl);
        deleteLl = (LinearLayout) findViewById(R.id.deleteLl);
        deleteTxt = (TextView) findViewById(R.id.delete_txt);
        shareFuncGridView = (NoScrollGridView) findViewById(R.id.share_func_gridview);
        findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Names and icons are read by the same index, so the two resource arrays must have the
        // same length and order. Otherwise getDrawable(i) pairs the wrong icon or fails.
        String[] names = context.getResources().getStringArray(R.array.share_names_all);
        TypedArray imgs = context.getResources().obtainTypedArray(R.array.share_icons_all);
        // Only this branch and the local-friends branch add every entry. The other branches keep
        // entries whose title exactly equals one of the literal strings, so renaming an entry in
        // the resource array silently drops it.
        if (shareType == SHARE_TYPE_ALL) {
            ll_share_friend.setVisibility(View.GONE);
            ll_share_third_part.setVisibility(View.VISIBLE);
            for (int i = 0; i < names.length; i++) {
                Share share = new Share();
                share.setDrawable(imgs.getDrawable(i));
                share.setTitle(names[i]);
                mList.add(share);
            }
        } else if (shareType == SHARE_TYPE_FRIEND_MORESHARE) {
            // Keeps only the in-app friend entry and the more-share entry. The friend row is
            // hidden, and the third-party section keeps its layout default.
            ll_share_friend.setVisibility(View.GONE);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals("联兮好友") || names[i].equals("更多分享")) {
                    Share share = new Share();
                    share.setDrawable(imgs.getDrawable(i));
                    share.setTitle(names[i]);
                    mList.add(share);
                }
            }
        } else if (shareType == SHARE_TYPE_FRIEND) {
            ll_share_friend.setVisibility(View.GONE);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals("联兮好友")) {
                    Share share = new Share();
                    share.setDrawable(imgs.getDrawable(i));
                    share.setTitle(names[i]);
                    mList.add(share);
                }
            }
        } else if (shareType == SHARE_TYPE_LOCAL_FRIENDS) {
            // Hides the target grid's section and shows the recent-contacts row instead, though
            // mList is still filled with every entry for popAdapter.
            ll_share_third_part.setVisibility(View.GONE);
            ll_share_friend.setVisibility(View.VISIBLE);
            share_friend_gridview.setNumColumns(5);
            memberAdapter = new MemberAdapter(context);
            // This query runs on the UI thread during onCreate. It returns recent single-chat
            // friends first, followed by up to five other friends.
            ArrayList<CloudContact> fl = findNearestSingleChatUid();
            memberAdapter.setData(fl);
            share_friend_gridview.setAdapter(memberAdapter);

            // When memberAdapter reports a count of 0 (no friends found), the grid shows the
            // empty_no_friend view instead.
            share_friend_gridview.setEmptyView(emptyView);
            for (int i = 0; i < names.length; i++) {
                Share share = new Share();
                share.setDrawable(imgs.getDrawable(i));
                share.setTitle(names[i]);
                mList.add(share);
            }
        } else if (shareType == SHARE_TYPE_INSIDE) {
            ll_share_friend.setVisibility(View.GONE);
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals("联兮好友") || names[i].equals("联兮朋友圈")) {
                    Share share = new Share();
                    share.setDrawable(imgs.getDrawable(i));
                    share.setTitle(names[i]);
                    mList.add(share);
                }
            }
        }
        // Four columns with 10dp spacing, and includeEdge true, so an eight-entry list lays out as
        // two full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, PixelUtil.dp2px(context, 10), true));
        recyclerView.setHasFixedSize(true);
        popAdapter = new GroupShareAdapter(context, mList);
        recyclerView.setAdapter(popAdapter);
        // otherLayout is hidden in both branches; only the function grid's visibility depends on
        // the enabled buttons. The grid is hidden only when none of them is enabled.
        if (isShowDelete == 0 && isShowReport == 0 && isShowSaveGallery == 0 && isShowCollect == 0) {
            otherLayout.setVisibility(View.GONE);
            shareFuncGridView.setVisibility(View.GONE);
        } else {
            otherLayout.setVisibility(View.GONE);
            shareFuncGridView.setVisibility(View.VISIBLE);
        }
        shareFuncGridView.setNumColumns(5);
        funcAdapter = new MemberAdapter(context);
        // One placeholder contact is created per possible action, but only those whose state is
        // non-zero are added. The order stays report, save, collect, delete; for example, states
        // 0, 1, 2, 0 give the cells save, then collect.
        ArrayList<CloudContact> fl = new ArrayList<>();
        CloudContact sfl = new CloudContact();
        sfl.setAccountId(FAKE_ID_REPORT);
        if (isShowReport != 0) {
            fl.add(sfl);
        }
        CloudContact sfl_save_gallery = new CloudContact();
        sfl_save_gallery.setAccountId(FAKE_ID_SAVE_TO_ALBUM);
        if (isShowSaveGallery != 0) {
            fl.add(sfl_save_gallery);
        }
        CloudContact sfl_collect = new CloudContact();
        sfl_collect.setAccountId(FAKE_ID_COLLECT);
        if (isShowCollect != 0) {
            fl.add(sfl_collect);
        }
        CloudContact sfl_delete = new CloudContact();
        sfl_delete.setAccountId(FAKE_ID_DELETE);
        if (isShowDelete != 0) {
            fl.add(sfl_delete);
        }
        funcAdapter.setData(fl);
        shareFuncGridView.setAdapter(funcAdapter);
    }

    // 底部功能按钮的占位ID
    private static final long FAKE_ID_REPORT = -1;
    /**
     * The negative IDs mark action cells. convert treats any ID above 0 as a real contact, so
     * these values can never be confused with a friend.
     */
    private static final long FAKE_ID_SAVE_TO_ALBUM = -2;
    private static final long FAKE_ID_COLLECT = -3;
    private static final long FAKE_ID_DELETE = -4;
    /**
     * Only the long constructor overrides this. Any value other than 1 turns every share and
     * contact tap into a dismiss plus a "sharing forbidden" toast.
     */
    private int isShowShare = 1;
    /**
     * Codes passed to OnDialogClickListener.onClick, one per action button.
     */
    public static final int BOTTOM_LINE_ICON_TYPE_REPORT = 0;
    public static final int BOTTOM_LINE_ICON_TYPE_SAVE_TO_ALBUM = 1;
    public static final int BOTTOM_LINE_ICON_TYPE_COLLECT = 2;
    public static final int BOTTOM_LINE_ICON_TYPE_DELETE = 3;
    /**
     * These hold ButtonState values. initView uses them to choose which cells exist, and
     * changeBtnState uses them to style each cell.
     */
    private int isShowReport;
    private int isShowSaveGallery;
    private int isShowCollect;
    private int isShowDelete;

    /**
     * 按状态设置按钮：0 不处理，1「可点击」，2「已点击可取消」，其他值为「不可点击」
     *
     * @param state         按钮状态
     * @param logo
     * @param btn_text
     * @param showSource    可点击时的图标
     * @param unShowSourece 不可点击时的图标
     * @param listener
     */
    private void changeBtnState(int state, ImageView logo, View rootView, TextView btn_text, int showSource, int unShowSourece, View.OnClickListener listener) {
        // GONE leaves the cell untouched, but initView never adds a cell whose state is 0, so in
        // practice the cases are clickable, clickable-opposite, or greyed out. The greyed branch
        // sets no click listener, so a tap on it does nothing.
        switch (state) {
        case ButtonState.GONE:
            break;
        case ButtonState.CLICKABLE:
        case ButtonState.CLICKABLE_OPPOSITE:
            logo.setImageResource(showSource);
            rootView.setOnClickListener(listener);
            btn_text.setTextColor(this.context.getResources().getColor(R.color.black));
            break;
        default:
            logo.setImageResource(unShowSourece);
            btn_text.setTextColor(this.context.getResources().getColor(R.color.public_bg_color_999999));
            break;
        }
    }

    /**
     * Source retention means this only drives lint checks on int arguments; at runtime the states
     * are plain ints and any value is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ButtonState.GONE, ButtonState.CLICKABLE, ButtonState.CLICKABLE_OPPOSITE, ButtonState.UNCLICKABLE})
    public @interface ButtonState {
        int GONE = 0;
        int CLICKABLE = 1;
        int CLICKABLE_OPPOSITE = 2;
        int UNCLICKABLE = 3;
    }

    /**
     * Works only after onCreate has set the content view. Before that, findViewById returns null
     * and the cast call throws.
     */
    public void changeText(String txt, int id) {
        ((TextView) findViewById(id)).setText(txt);
    }

    /**
     * This is the intended way to show the dialog. It anchors the window to the bottom of the
     * screen at full screen width, sets the slide animation and enables cancel on touch outside,
     * then calls show.
     */
    public void showBtmDialog() {
        Window mWindow = getWindow();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mOutMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mOutMetrics);
        int widthPixels = mOutMetrics.widthPixels;
        int heightPixels = mOutMetrics.heightPixels;
        mWindow.setWindowAnimations(R.style.share_menu_animstyle);
        WindowManager.LayoutParams wl = mWindow.getAttributes();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.x = -1;
        wl.y = -1;
        // Width is taken from the default display's pixel width, so on rotation it keeps the width
        // measured when the method was called.
        wl.width = widthPixels; // 设置宽度
        mWindow.setAttributes(wl);
        mWindow.setGravity(Gravity.BOTTOM);
        // 点击外边可消失
        onWindowAttributesChanged(wl);
        setCanceledOnTouchOutside(true);
        // 设置窗口高度为包裹内容
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.show();
    }

    /**
     * Wires the recent-contacts grid and the target grid. Both check isShowShare first, and both
     * dismiss before calling back.
     */
    public void setListenter() {
        share_friend_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isShowShare != 1) {
                    dismiss();
                    Toast.makeText(context, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                } else {
                    dismiss();
                    // getItemAtPosition goes through MemberAdapter.getItem, which returns null for
                    // the fifth cell (index 4) and beyond. That more-contacts cell therefore
                    // reports account ID 0 to the listener.
                    CloudContact p = (CloudContact) parent.getItemAtPosition(position);
                    if (p == null) {
                        if (onLocalPersonClickListener != null) {
                            onLocalPersonClickListener.onClickLocalPerson(0);
                        }
                        return;
                    }
                    if (onLocalPersonClickListener != null) {
                        onLocalPersonClickListener.onClickLocalPerson(p.getAccountId());
                    }
                }
            }
        });
        popAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The target is identified by the text of the tapped cell's share_way label, not
                // by position. A missing label leaves an empty string that matches no case.
                String shareTxt = "";
                TextView tv = (TextView) view.findViewById(R.id.share_way);
                if (tv != null)
                    shareTxt = tv.getText().toString().trim();
                if (isShowShare != 1) {
                    dismiss();
                    Toast.makeText(context, "该帖子禁止分享", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    dismiss();
                    // Each third-party case first checks that the app is installed. If it is, the
                    // case sets the platform name on sv and calls outSideClick; if not, it shows
                    // an install toast and sets no platform, so showShare is skipped.
                    switch (shareTxt) {
                    case "微信好友":
                        if (WXUtil.isWeixinAvilible(context)) {
                            if (sv != null) sv.setPlatform("Wechat");
                            if (outSideClick != null)
                                outSideClick.onOutSideClick();
                        } else
                            Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
                        break;
                    case "微信朋友圈":
                        if (WXUtil.isWeixinAvilible(context)) {
                            if (sv != null) sv.setPlatform("WechatMoments");
                            if (outSideClick != null)
                                outSideClick.onOutSideClick();
                        } else
                            Toast.makeText(context, "请先安装微信~", Toast.LENGTH_SHORT).show();
                        break;
                    case "QQ好友":
                        if (WXUtil.isQQClientAvailable(context)) {
                            if (sv != null) sv.setPlatform("QQ");
                            if (outSideClick != null)
                                outSideClick.onOutSideClick();
                        } else
                            Toast.makeText(context, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                        break;
                    case "QQ空间":
                        if (WXUtil.isQQClientAvailable(context)) {
                            if (sv != null) sv.setPlatform("QZone");
                            if (outSideClick != null)
                                outSideClick.onOutSideClick();
                        } else
                            Toast.makeText(context, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                        break;
                    case "微博":
                        if (WeiboUtil.isWeiboClientAvailable(context)) {
                            if (sv != null) sv.setPlatform("Sinaweibo");
                            if (outSideClick != null)
                                outSideClick.onOutSideClick();
                        } else
                            Toast.makeText(context, "请先安装微博~", Toast.LENGTH_SHORT).show();
                        break;
                    // SMS needs sv because the message text is built into its content. With sv
                    // null the case does nothing.
                    case "短信":
                        if (sv == null)
                            break;
                        sv.setPlatform("ShortMessage");
                        // With a url and existing content, the case appends the url and a tag. For
                        // example, content "hi" without the circle keyword becomes "hi <url>
                        // 【精英】". Content that contains the keyword gets the 【圈子】 tag. With empty
                        // content, the message is the share_to_sms text, a colon and the url.
                        if (StrUtil.isNotEmpty(url)) {
                            if (StrUtil.isNotEmpty(sv.getContent())) {
                                if (sv.getContent().contains("圈子"))
                                    sv.setContent(sv.getContent() + " " + url + " 【圈子】");
                                else
                                    sv.setContent(sv.getContent() + " " + url + " 【精英】");
                            } else {
                                sv.setContent(context.getString(R.string.share_to_sms) + ":" + url);
                            }
                        } else {
                            // With no url, the link is built from ShareUtils.SHARE_URL and
                            // groupId.
                            sv.setContent(context.getString(R.string.share_to_sms) + ":" + ShareUtils.SHARE_URL + groupId);
                        }
                        break;
                    case "复制链接":
                        // Copies to the clipboard and shares nothing. The platform on sv is not
                        // set here.
                        if (StrUtil.isNotEmpty(url)) {
                            AndroidSysUtil.CopyToClipboard(context, url);
                        } else {
                            AndroidSysUtil.CopyToClipboard(context, ShareUtils.SHARE_URL + groupId);
                        }
                        break;
                    // The in-app friend, in-app moments and more-share entries pass 0, 1 and 2 to
                    // the listener. If no listener is registered, the tap only dismisses the
                    // dialog.
                    case "联兮好友":
                        if (onDialogClickShareToLianXiListener != null)
                            onDialogClickShareToLianXiListener.onClick(0);
                        break;
                    case "联兮朋友圈":
                        if (onDialogClickShareToLianXiListener != null)
                            onDialogClickShareToLianXiListener.onClick(1);
                        break;
                    case "更多分享":
                        if (onDialogClickShareToLianXiListener != null)
                            onDialogClickShareToLianXiListener.onClick(2);
                        break;
                    case "保存图片":
                        // Posts an Intent carrying only an action string as an EventBus event.
                        // Whatever subscribes to Intent events performs the save; this dialog
                        // passes no image data.
                        Intent intent = new Intent("com.lianxi.action_save_img_to_gallery");
                        EventBus.getDefault().post(intent);
                        break;
                    }
                }
                // Only the branches that set a platform reach showShare; Lianxi, copy-link and
                // save-image leave it unset. The platform stays on sv after a call, so reusing the
                // same sv on a later tap re-shares to the previous platform. This line is
                // skipped when sv is null, as with the constructor without sv.
                if (sv != null && StrUtil.isNotEmpty(sv.getPlatform())) {
                    ShareUtils.showShare(context, sv.getPlatform(), false, sv);
                }
            }
        });
    }

    private long groupId;

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the action codes. The dialog is dismissed only when a listener
        // is registered, so without one a tap leaves the dialog open.
        int id = v.getId();
        if (id == R.id.reportLl) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_REPORT);
                dismiss();
            }
        } else if (id == R.id.saveGalleryLl) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_SAVE_TO_ALBUM);
                dismiss();
            }
        } else if (id == R.id.collectLl) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_COLLECT);
                dismiss();
            }
        } else if (id == R.id.deleteLl) {
            if (onDialogClickListener != null) {
                onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_DELETE);
                dismiss();
            }
        }
    }

    private MemberAdapter memberAdapter;

    /**
     * Grid adapter for both recent contacts and action buttons. Real contacts have account IDs
     * above 0, action cells use the negative placeholder IDs, and a null item or an out-of-range
     * position becomes the more-contacts cell.
     */
    class MemberAdapter extends AbsViewHolderAdapter<CloudContact> {
        /**
         * Caps the grid at five cells. The getItem check against MAX_COUNT - 1 makes the fifth
         * cell a placeholder instead of a contact.
         */
        private int MAX_COUNT = 5;

        public MemberAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // For example, seven contacts give a count of 5 and three give 3; null or empty data
            // gives 0, which lets the grid show its empty view.
            if (null == data || data.isEmpty())
                return 0;
            if (super.getCount() < MAX_COUNT) {
                return super.getCount();
            } else {
                return MAX_COUNT;
            }
        }

        @Override
        public CloudContact getItem(int i) {
            if (null == data || data.size() == 0)
                return null;
            // Returns null for index 4 and beyond even when data has more items. With five or more
            // contacts, the fifth cell therefore carries no contact.
            if (i >= data.size() || i >= (MAX_COUNT - 1)) {
                return null;
            }
            return data.get(i);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_talk_group_member_list;
        }

        /**
         * The base adapter is told that null data is acceptable, and the count and item methods
         * above handle a null list.
         */
        @Override
        protected boolean allowNullData() {
            return true;
        }

        @Override
        public void convert(final BaseViewHodler helper, CloudContact item) {
            int position = helper.getPosition();
            CircularImage logo = (CircularImage) helper.getView(R.id.logo);
            TextView name = (TextView) helper.getView(R.id.name);
            View rootView = helper.getView(R.id.root);
            // A null item or a position past the data size draws the more-contacts entry with a
            // local drawable, not a contact logo.
            if (item == null || position >= data.size()) {
                name.setText("更多联系人");
                GlideImgManager.getInstance().showImg(context, logo, R.drawable.share_dialog_icon_more_person);
            } else if (item.getAccountId() > 0) {
                GlideImgManager.getInstance().showImg(context, logo, ImageUrlUtil.getMiddleLogo(item.getLogo()));
                name.setText(item.getName());
            } else if (item.getAccountId() == FAKE_ID_REPORT) {
                name.setText("举报");
                changeBtnState(isShowReport, logo, rootView, name, R.drawable.share_dialog_icon_report, R.drawable.share_dialog_icon_report,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_REPORT);
                                    dismiss();
                                }
                            }
                        });
            } else if (item.getAccountId() == FAKE_ID_SAVE_TO_ALBUM) {
                name.setText("保存相册");
                changeBtnState(isShowSaveGallery, logo, rootView, name, R.drawable.share_dialog_icon_save, R.drawable.share_dialog_icon_save,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_SAVE_TO_ALBUM);
                                    dismiss();
                                }
                            }
                        });
            } else if (item.getAccountId() == FAKE_ID_COLLECT) {
                // State 2 (CLICKABLE_OPPOSITE) labels the cell as uncollect. It still sends the
                // same collect code, so the listener must know the current state itself.
                name.setText(isShowCollect == ButtonState.CLICKABLE_OPPOSITE ? "取消收藏" : "收藏");
                changeBtnState(isShowCollect, logo, rootView, name, R.drawable.share_dialog_icon_collect, R.drawable.share_dialog_icon_collect,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_COLLECT);
                                    dismiss();
                                }
                            }
                        });
            } else if (item.getAccountId() == FAKE_ID_DELETE) {
                name.setText("清除视频");
                changeBtnState(isShowDelete, logo, rootView, name, R.drawable.share_dialog_icon_delete, R.drawable.share_dialog_icon_delete,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onDialogClickListener != null) {
                                    onDialogClickListener.onClick(BOTTOM_LINE_ICON_TYPE_DELETE);
                                    dismiss();
                                }
                            }
                        });
            }
        }
    }

    // 最近单聊过的好友排在前面，再补上最多5个其他好友
    private ArrayList<CloudContact> findNearestSingleChatUid() {
        // Starts from all friends in the locally stored friend list. If that list is null, the
        // result is empty.
        ArrayList<CloudContact> uids = new ArrayList<CloudContact>();
        HashMap<Long, CloudContact> fl = ContactHandler.getFriendListFromFile(LXApplication.getInstance());
        if (null != fl) {
            uids.clear();
            uids.addAll(fl.values());
        }

        ArrayList<CloudContact> nearest = new ArrayList<CloudContact>();
        Cursor c = null;
        ContentResolver cr = context.getContentResolver();
        // Selects single chats (imgroupid 0 with a positive rids) for the current account, newest
        // first, and reads only the rids column.
        String selection = "accountid =" + LXApplication.getInstance().getAccountId() + " and rids >0 and imgroupid =0";
        c = cr.query(IMGroupColum.getContentUri(context), new String[]{"rids"}, selection, null,
                "latesttime desc");// 按最近时间倒序
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        long uid = c.getLong(c.getColumnIndex("rids"));
                        // Each chat's peer is moved out of uids into nearest. Removing it means a
                        // peer seen again in a later row is not added twice, and chats with
                        // non-friends are skipped. For example, friends A through G with chats
                        // with C then A give nearest [C, A].
                        for (int i = 0; i < uids.size(); i++) {
                            if (uids.get(i).getAccountId() == uid) {
                                nearest.add(uids.remove(i));
                                break;
                            }
                        }
                    } while (c.moveToNext());
                }
            }
            c.close();
        }
        // Appends up to five of the remaining friends, in the map's iteration order. In the A-to-G
        // example, that adds B, D, E, F and G for seven entries, of which the grid shows only the
        // first five cells.
        for (int i = 0; i < Math.min(5, uids.size()); i++) {
            nearest.add(uids.get(i));
        }
        return nearest;
    }
}
