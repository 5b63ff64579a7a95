/*
 * Shows the user's wallet: coin balances with an estimated cash value, a list of earnings records,
 * and a shareable invite card with a QR code. setUpView wires the views, then fires two requests.
 * The gold-coin info is stored in the application-wide CloudContact and drawn by initData, while
 * the earnings log is parsed by dealData into myData, the list the adapter was built on. The share
 * button first asks for storage permission; dealPermissionsRequest then renders the invite card to
 * a bitmap, saves it and opens the share menu. Broadcast intents on the event bus redraw the
 * balances or close the screen.
 */
package com.lanterel.instantgame.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.config.StaticResourceUrl;
import basic.common.controller.IPermissionEnum;
import basic.common.http.FunHttpResponseListener;
import basic.common.model.CloudContact;
import basic.common.model.GoldInfo;
import basic.common.qrcode.CaptureActivity;
import basic.common.share.CusShareMenuDialog;
import basic.common.share.ShareUtils;
import basic.common.share.myShare.ShareContent;
import basic.common.util.ImgUtils;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.EarningsRecordListAdapter;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.model.user.EarningsRecord;
import com.lanterel.instantgame.ui.mission.InviteActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletHomeAct extends AbsBaseFragmentActivity {

    private TextView getCashBtn, currentCoinTv, rmbTv, todayCoinTv, totalCoinTv;
    private RecyclerView statementRecyclerView;
    private TextView tv_invite;
    private TextView tv_sun_income;
    private EarningsRecordListAdapter adapter;
    /**
     * Bound to the adapter once. dealData refills this same list in place, which is what lets
     * initAdapter's notifyDataSetChanged show new records.
     */
    private List<EarningsRecord> myData = new ArrayList<>();
    private Topbar topbar;
    private CloudContact showContact;
    private View view_header;
    private RelativeLayout rl_qrcode_view;
    private ImageView iv_qr, iv_qrcode;
    /**
     * QR side length in pixels: 160dp converted for the screen density.
     */
    private int ivQrWidth;
    private Bitmap imgBitmap;
    private TextView tv_code_name;
    /**
     * Link given to the shared content. Nothing here changes it from the library's default share
     * image URL.
     */
    private String url = ShareUtils.SHARE_DEFAULT_IMG_URL;
    private Bitmap bitmap;
    /**
     * Path of the saved share image. It is empty when saving failed, which dealPermissionsRequest
     * checks.
     */
    private String tempFile = "";

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void getBundle(Bundle bundle) {
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        view_header = $(R.id.view_header);
        getCashBtn = $(R.id.getCashBtn);
        currentCoinTv = $(R.id.currentCoinTv);
        rmbTv = $(R.id.rmbTv);
        todayCoinTv = $(R.id.todayCoinTv);
        totalCoinTv = $(R.id.totalCoinTv);
        statementRecyclerView = $(R.id.statementRecyclerView);
        tv_invite = $(R.id.tv_invite);
        tv_sun_income = $(R.id.tv_sun_income);
        rl_qrcode_view = (RelativeLayout) $(R.id.rl_qrcode_view);
        iv_qrcode = (ImageView) $(R.id.iv_qrcode);
        tv_code_name = (TextView) $(R.id.tv_code_name);

        topbar.setTitle("我的钱包");
        // Button 1 of the top bar closes the screen; the other two do nothing here.
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View view) {
                finish();
            }

            @Override
            public void onButton2Click(View view) {

            }

            @Override
            public void onButton3Click(View view) {

            }
        });

        statementRecyclerView.setLayoutFrozen(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        statementRecyclerView.setLayoutManager(layoutManager);
        // This manager replaces the one set just above and refuses vertical scrolling. With nested
        // scrolling also off, the list never scrolls by itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        statementRecyclerView.setLayoutManager(linearLayoutManager);
        statementRecyclerView.setNestedScrollingEnabled(false);
        statementRecyclerView.setHasFixedSize(true);
        statementRecyclerView.setFocusable(false);
        // Both requests start here. The views are filled later from their callbacks, so until then
        // the text views keep their layout defaults.
        getGoldcoinInfo();
        getData();

        initListener();
        initQRCodeData();
    }

/**
 * Reads everything from the cached CloudContact, so it shows whatever GoldInfo was last stored.
 * The cash estimate is the total times the exchange rate, formatted to two decimals: for example,
 * 1500 coins at rate 0.001 gives 1.5, shown as 约1.50元. With zero or fewer coins the estimate is
 * hidden.
 */
private void initData() {
    // 初始化页面数据
    final CloudContact UserContact = LXApplication.getInstance().getCloudContact();
    currentCoinTv.setText(UserContact.getGoldInfo().getTotal() + "");
    todayCoinTv.setText(UserContact.getGoldInfo().getToday() + "");
    totalCoinTv.setText(UserContact.getGoldInfo().getSum() + "");
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    double rmb = UserContact.getGoldInfo().getTotal() * UserContact.getExchangeRate();
    rmbTv.setText("约" + decimalFormat.format(rmb) + "元");
    rmbTv.setVisibility(UserContact.getGoldInfo().getTotal() > 0 ? View.VISIBLE : View.GONE);
}

    /**
     * Builds the invite landing link from the URL-encoded user name and invite code, and draws it
     * as a square QR image. If encoding fails, the name part is left empty; if QR creation throws,
     * the image view stays blank.
     */
    private void initQRCodeData() {
        ivQrWidth = PixelUtil.dp2px(context, 160);
        CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
        String nickName = "";
        try {
            nickName = URLEncoder.encode(cloudContact.getName(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String loadStr = StaticResourceUrl.INVITELANDING + "username=" + nickName + "&code=" + cloudContact.getInvite_code();
        try {
            imgBitmap = CaptureActivity.CreateTwoDCode(loadStr, ivQrWidth, ivQrWidth);
            iv_qrcode.setImageBitmap(imgBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The amount in this caption is a fixed literal and is not read from the user's earnings.
        String desc = cloudContact.getName() + "在这里赚了97.98元";
        initNameText(tv_code_name, cloudContact.getName(), "97.98", desc);
    }

    /**
     * Colours the first occurrence of the name and of the amount inside info and enlarges both to
     * 17sp. If either is absent, indexOf gives -1, setSpan throws, and the catch falls back to the
     * plain caption.
     */
    private void initNameText(TextView textView, String name, String amount, String info) {
        try {
            SpannableString ss = new SpannableString(info);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_FDF05E)), info.indexOf(name), info.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(PixelUtil.sp2px(context, 17)), info.indexOf(name), info.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_FDF05E)), info.indexOf(amount), info.indexOf(amount) + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(PixelUtil.sp2px(context, 17)), info.indexOf(amount), info.indexOf(amount) + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A transparent highlight keeps touches on the text from tinting it while
            // LinkMovementMethod is installed.
            textView.setHighlightColor(context.getResources().getColor(R.color.transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(info);
        }
    }

    /**
     * The withdraw and invite buttons open their screens with the helper's animation. The
     * share-income button only asks for permission and records share flag 2 on UserModel; the
     * share itself happens in dealPermissionsRequest once access is granted.
     */
    private void initListener() {
        getCashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WithdrawHomeAct.class);
                IntentHelper.startActivityWithAnim(context, intent);
            }
        });
        tv_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(context, InviteActivity.class);
                IntentHelper.startActivityWithAnim(context, intent);
            }
        });
        tv_sun_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
                UserModel.setShareFlag(2);
            }
        });

    }

    /**
     * Success and failure both close the progress dialog. On success the "msg" object becomes a
     * GoldInfo and is stored on the application, and only then does initData run. A null msg
     * leaves the screen untouched, and parse errors are only printed.
     */
    private void getGoldcoinInfo() {
        HttpHandler.getGoldcoinInfo(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject msg) {
                dismissProgressDialog();
                if (msg != null) {
                    try {
                        JSONObject jsonObject = msg.optJSONObject("msg");
                        GoldInfo goldInfo = new GoldInfo(jsonObject);
                        LXApplication.getInstance().updateGoldInfo(goldInfo);
                        initData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(Object object, String errorMsg) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Creates the adapter on the first call, bound to myData, and on later calls only notifies it.
     * This relies on myData staying the same list object.
     */
    private void initAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new EarningsRecordListAdapter(context, myData);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Positions at or past the list size are ignored, so a stale index does not
                    // reach get.
                    if (myData == null || myData.size() - 1 < position) {
                        return;
                    }
                    EarningsRecord itemData = myData.get(position);
                }
            });
            statementRecyclerView.setAdapter(adapter);
        }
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
     * Two broadcast actions matter here. A profile update redraws the balances from the cached
     * contact, and the wallet-finish action closes this screen.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(action)) {
            initData();
        }
        if ("com.lanterel.instantgame.action.wallet.home.finish".equals(action)) {
            finish();
        }
    }

    /**
     * The adapter is attached right after the request is issued, independent of when the response
     * arrives. Success goes to dealData; failure shows the error text as a toast.
     */
    private void getData() {
        HttpHandler.getGoldLog(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object object, JSONObject msg) {
                dealData(msg);
            }

            @Override
            public void onError(Object object, String errorMsg) {
                showToast(errorMsg);
            }
        });
        initAdapter();
    }

    /**
     * Parses into a separate list first, so an exception on any record leaves myData as it was.
     * Only after the whole array parses is myData cleared and refilled. A null msg, or a missing
     * or empty array, clears the list.
     */
    private void dealData(JSONObject msg) {
        try {
            List<EarningsRecord> dataList = new ArrayList<>();
            if (msg != null) {
                JSONArray jsonArray = msg.optJSONArray("msg");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        EarningsRecord dbOrderDetail = new EarningsRecord(object);
                        dataList.add(dbOrderDetail);
                    }
                }
            }
            myData.clear();
            myData.addAll(dataList);
            initAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first permission and its result are checked. When storage access is granted, the
     * on-screen invite card is captured as a bitmap and saved to the gallery, and the saved path
     * becomes the picture URL. If saving returned an empty path, a failure toast appears, yet the
     * share menu still opens with the in-memory bitmap. Returns true whether or not permission was
     * granted.
     */
    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] isSuccess) {
        super.dealPermissionsRequest(requestCode, permissions, isSuccess);
        if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && isSuccess[0]) {
            ShareContent shareContent = new ShareContent();
            shareContent.setUrl(url);
            shareContent.setTitle("晒收入");
            shareContent.setContent("晒收入");
            shareContent.setType(1);
            shareContent.setHttpImg(false);
            shareContent.setQQOnlyImg(true);
            bitmap = ImgUtils.getBitmap(rl_qrcode_view);
            shareContent.setImage(bitmap);
            tempFile = ImgUtils.saveImageToGallery(context, bitmap, false);
            if (StrUtil.isNotEmpty(tempFile)) {
                shareContent.setPicUrl(tempFile);
            } else {
                showToast("分享失败，请重新分享");
            }
            new CusShareMenuDialog(context, "", shareContent, 0, 14).showBtmDialog();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
