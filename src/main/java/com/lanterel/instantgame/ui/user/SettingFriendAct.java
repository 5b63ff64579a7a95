/*
 * Shows a settings list for one contact passed in the launching extras. From it the user can
 * toggle do-not-disturb and the blacklist, follow or unfollow, set a memo name, report the contact
 * and clear the one-to-one chat history. getBundle must supply showContact before setUpView runs,
 * because getData, the click handlers and every network call read it. Each request goes through
 * HttpHandler; its success callback writes the new 1/2 flag back into showContact, posts an update
 * on eventBus for other screens, and refreshes the adapter or the follow button. The chat-only
 * rows and the follow button appear only when isChat is true.
 */
package com.lanterel.instantgame.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import basic.common.TIM.event.RefreshEvent;
import basic.common.controller.IPermissionEnum;
import basic.common.http.FunHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.model.CloudContact;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.activity.EditActivity;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.LXDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.SetItemAdapter;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.user.SetItem;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own item-click listener so taps on list rows reach each SetItem's click listener.
 */
public class SettingFriendAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
    private Topbar topbar;
    private SetItemAdapter adapter;
    private ListView set_list;


    /**
     * Rows backing the adapter, built by getData; separator rows made with SetItem(true) sit
     * between the actionable rows, so indexes do not match the visible labels one to one.
     */
    private ArrayList<SetItem> myData;

    /**
     * True when opened from a chat; it adds the do-not-disturb and delete-history rows and shows
     * the follow button.
     */
    private boolean isChat;
    protected CloudContact showContact;

    /**
     * Kept as fields because their click handlers read and flip their checked state after the list
     * is built.
     */
    private SetItem notificationsData;
    private SetItem blackData;

    private TextView tv_follow_cancle;

    /**
     * Request code passed to the edit screen and matched in onActivityResult to recognise the
     * memo-name result.
     */
    private static final int REQUEST_MEMO_NAME = 1;

    @Override
    public void registerComponent() {
        // Subscribes this screen to eventBus; unRegisterComponet must undo it.
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if(intent == null)
            return;
        intent.getAction();
    }

    @Override
    protected void getBundle(Bundle extras) {
        if (extras != null) {
            // Both values come from the launching extras; a missing isChat reads as false, which
            // hides the chat-only rows.
            showContact = (CloudContact) extras.getSerializable("showCloudContact");
            isChat = extras.getBoolean("isChat");
        }

        //没选择联系人，返回并提示
        if (showContact == null) {
            LoggerUtil.show(context, "无效联系人");
            finish();
            return;
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_set_friend_chat_list;
    }

    @Override
    protected void setUpView(View contentView) {
        topbar = $(R.id.topbar);
        topbar.setTitle("设置");

        set_list = contentView.findViewById(R.id.set_list);
        tv_follow_cancle = contentView.findViewById(R.id.tv_follow_cancle);
        set_list.setOnItemClickListener(this);
        //备注名：编辑页返回的文字在onActivityResult提交
        contentView.findViewById(R.id.tv_memo_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-line editor prefilled with the contact's current name; the edited
                // text comes back under REQUEST_MEMO_NAME.
                IntentHelper.openEdit(context, REQUEST_MEMO_NAME, EditActivity.MODE_SINGLE_LINE, EditActivity.MAX_SINGLE_COUNT, "请输入备注名", "备注名", showContact.getName());
            }
        });


        // getData must run before the adapter is built, since it creates myData, and it reads
        // isChat set in getBundle.
        getData();
        adapter = new SetItemAdapter(SettingFriendAct.this, myData);
        set_list.setAdapter(adapter);


        if (isChat){
            tv_follow_cancle.setVisibility(View.VISIBLE);
            upFollowStyle();
        }else{
            tv_follow_cancle.setVisibility(View.GONE);
        }

        tv_follow_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without acting when LoginHandler.gotoLoginAct reports true.
                if (LoginHandler.gotoLoginAct(context)) return;

                // isFollow 1 means followed: with isFollow 1 the button reads 取消关注 and a tap
                // unfollows; any other value follows.
                if (showContact.getIsFollow() == 1) {//取消
                    cancelFollow();
                } else {
                    addFollow();
                }
            }
        });
    }

    /**
     * Restyles the follow button from showContact.getIsFollow(); it runs at setup and again after
     * each follow or unfollow succeeds, so the label matches the stored flag.
     */
    private void upFollowStyle() {
        if (showContact.getIsFollow() == 1) {
            tv_follow_cancle.setText("取消关注");
            tv_follow_cancle.setTextColor(context.getResources().getColor(R.color.public_txt_color_8B9BAF));
            tv_follow_cancle.setBackgroundResource(R.drawable.bg_person_followed);
        } else {
            tv_follow_cancle.setText("关注");
            tv_follow_cancle.setTextColor(context.getResources().getColor(R.color.white));
            tv_follow_cancle.setBackgroundResource(R.drawable.bg_person_follow);
        }
    }




    private View headerView;
    private LXContactLogo logoView;
    private ImageView iv_gender;
    private TextView tv_name, tv_id, tv_follow;

    /**
     * Inflates the profile header and adds it to set_list; onItemClick subtracts the header count,
     * so a header does not shift row lookups into myData.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.view_set_friend_information_header, null);
        set_list.addHeaderView(headerView);


        logoView = headerView.findViewById(R.id.logoView);
        iv_gender =  headerView.findViewById(R.id.iv_gender);
        tv_name =  headerView.findViewById(R.id.tv_name);
        tv_id =  headerView.findViewById(R.id.tv_id);
        tv_follow =  headerView.findViewById(R.id.tv_follow);


        upHeaderData();
    }

    private void upHeaderData() {
        if (showContact == null) return;
        // Gender 0 hides the icon; 2 shows the girl icon and any other positive value the boy
        // icon, so gender 1 gives a visible boy icon.
        iv_gender.setVisibility(showContact.getGender() > 0 ? View.VISIBLE : View.GONE);
        iv_gender.setImageResource(showContact.getGender() != 2 ? R.mipmap.icon_gender_boy : R.mipmap.icon_gender_girl);
        tv_name.setText(showContact.getName());
        tv_id.setText("ID：" + showContact.getId());
        logoView.initContactLogo(showContact.getId(), showContact.getLogo());
        logoView.getBorder().setImageResource(R.color.white);

        tv_follow.setVisibility(View.GONE);
    }


    //为listview准备数据
    private void getData() {
        // The order here is the on-screen order. With isChat true it is separator, do-not-disturb,
        // separator, delete history, separator, blacklist, separator, report, separator; with
        // isChat false the first four are left out.
        myData = new ArrayList<>();

        if (isChat) {

            SetItem set11 = new SetItem(true);
            myData.add(set11);
            notificationsData = new SetItem("消息免打扰", new SetItem.ClickLisener() {
                @Override
                public void onclick() {
                    showProgressDialog();
                    // The checked state is flipped before the request, and the new value picks the
                    // call: checked sends addBother, unchecked sends cancelBother.
                    notificationsData.setChecked(!notificationsData.isChecked());
                    adapter.notifyDataSetChanged();

                    if (notificationsData.isChecked()) {
                        addBother();
                    } else {
                        cancelBother();
                    }
                }
            });
            // Type 1 is given to the rows whose checked state is toggled; type 2 to rows that only
            // run an action.
            notificationsData.setType(1);
            notificationsData.setChecked(showContact.getIsBother() == 1);
            myData.add(notificationsData);
        }


        if (isChat) {
            SetItem set34 = new SetItem(true);
            myData.add(set34);
            SetItem deleteChat = new SetItem("删除聊天记录", new SetItem.ClickLisener() {
                @Override
                public void onclick() {
                    showClearCache();
                }
            });
            deleteChat.setType(2);
            myData.add(deleteChat);
        }



        SetItem set35 = new SetItem(true);
        myData.add(set35);

        blackData = new SetItem("加入黑名单", new SetItem.ClickLisener() {
            @Override
            public void onclick() {
                showProgressDialog();
                // Unlike the do-not-disturb row, this row does not refresh the adapter here; the
                // change shows once addBlack or cancelBlack succeeds and calls
                // notifyDataSetChanged.
                blackData.setChecked(!blackData.isChecked());

                if (blackData.isChecked()) {
                    addBlack();
                } else {
                    cancelBlack();
                }
            }
        });
        blackData.setType(1);
        // selfBlack 1 means the contact is on the user's blacklist; cancelBlack writes 2.
        blackData.setChecked(showContact.getSelfBlack() == 1);
        myData.add(blackData);


        SetItem set36 = new SetItem(true);
        myData.add(set36);
        SetItem reportUser = new SetItem("举报", new SetItem.ClickLisener() {
            @Override
            public void onclick() {
                showReportDialog();
            }
        });
        reportUser.setType(2);
        myData.add(reportUser);

        SetItem set37 = new SetItem(true);
        myData.add(set37);
    }

    private void showReportDialog() {
        String[] reportList = {"垃圾营销", "有害信息", "违法信息", "淫秽色情", "人身攻击我", "身份不实"};

        CusListMenuDialog cusListMenuDialog = new CusListMenuDialog(context, reportList, false);
        cusListMenuDialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {
                // The tapped position indexes reportList, so the reason sent is the label text
                // itself; position 0 sends 垃圾营销.
                reportUser(showContact.getId(), reportList[position]);
            }
        });
        cusListMenuDialog.showBottomDialog();
    }

    //举报好友
    private void reportUser(long id, String reason) {
        showProgressDialog();
        // The progress dialog stays up until one of the two callbacks dismisses it.
        HttpHandler.reportUser(id, reason, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                showToast("举报成功");
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    /**
     * Called from onActivityResult with the text returned by the edit screen.
     */
    private void setMemoName(long id, String memoName) {
        showProgressDialog();
        HttpHandler.setMemoName(id, memoName, new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                // The memo name updates the contact's nickname only after the server accepts it.
                showContact.setNickname(memoName);
                IntentHelper.sendUpdatePersonSetNickName(eventBus, showContact);
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    //关注好友
    private void addFollow() {
        showProgressDialog();
        HttpHandler.addFollow(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                showToast("关注成功，互相关注即为好友");


                // 1 marks the contact as followed; after storing it, a follow message is sent in
                // the C2C conversation, other screens are told through eventBus, and the button is
                // restyled.
                showContact.setIsFollow(1);
                IMYTXUtil.followPersonMessage(showContact, TIMConversationType.C2C);
                IntentHelper.sendUpdatePersonFollow(eventBus, showContact);
                upFollowStyle();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    //取消关注好友
    private void cancelFollow() {
        HttpHandler.cancelFollow(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                // 2 marks the contact as not followed; upFollowStyle then switches the button back
                // to 关注.
                showContact.setIsFollow(2);
                IntentHelper.sendUpdatePersonFollow(eventBus, showContact);
                upFollowStyle();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    //添加信息免打扰
    private void addBother() {
        HttpHandler.addBother(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                // 1 stores do-not-disturb as on and cancelBother writes 2, which matches getData
                // treating only 1 as checked.
                showContact.setIsBother(1);
                IntentHelper.sendUpdatePersonBotherSet(eventBus, showContact);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    //取消信息免打扰
    private void cancelBother() {
        HttpHandler.cancelBother(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();
                showContact.setIsBother(2);
                IntentHelper.sendUpdatePersonBotherSet(eventBus, showContact);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }



    //拉黑好友
    private void addBlack() {
        HttpHandler.addBlack(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();

                showContact.setSelfBlack(1);
                IntentHelper.sendUpdatePersonBlack(eventBus, showContact);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    //取消拉黑好友
    private void cancelBlack() {
        HttpHandler.cancelBlack(showContact.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object data, JSONObject rootObj) {
                dismissProgressDialog();

                showContact.setSelfBlack(2);
                IntentHelper.sendUpdatePersonBlack(eventBus, showContact);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object data, String message) {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] permissions, boolean[] grantResults) {
        super.dealPermissionsRequest(requestCode, permissions, grantResults);
        if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE) {
            boolean isSuccess = grantResults[0];
        }
        return true;
    }

    private void showClearCache() {
        // The dialog has only a positive button; deleting starts after 确定.
        LXDialog dialog = new LXDialog.Builder(context)
                .setMessage("删除聊天记录？")
                .setPositiveButton("确定", new LXDialog.Builder.LXDialogInterface() {

                    @Override
                    public void onClick(DialogInterface dialog, View which) {
                        showProgressDialog();
                        deleteChatMessage();
                        dismissProgressDialog();
                    }

                })
                .create();
        dialog.show();
    }

    private void deleteChatMessage() {
        // The C2C conversation is looked up by the contact id as a string, so id 1024 gives the
        // peer "1024".
        TIMConversationExt ext = new TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, showContact.getId() + ""));
        // Requests at most 200 messages of this conversation in one call; each returned message is
        // removed one by one.
        ext.getMessage(200, null, new TIMValueCallBack<List<TIMMessage>>() {  //获取此会话的消息

            @Override
            public void onSuccess(List<TIMMessage> msg) {
                if (msg != null && msg.size() > 0) {
                    for (int i = 0; i < msg.size(); i++) {
                        removeMesage(msg.get(i));
                    }

                }

                // The refresh event is sent even when no messages came back, so conversation views
                // reload after every successful fetch.
                RefreshEvent.getInstance().onRefresh();
                showToast("删除成功");

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a confirmed memo-name edit; any other result code changes nothing.
        if (requestCode == REQUEST_MEMO_NAME && resultCode == RESULT_OK) {
            setMemoName(showContact.getId(), data.getStringExtra(EditActivity.KEY_RETURN_VALUE));
        }
    }

    /**
     * Removes one message through the IM SDK's message extension; deleteChatMessage calls it for
     * each fetched message.
     */
    public void removeMesage(TIMMessage message) {
        TIMMessageExt messageExt = new TIMMessageExt(message);
        messageExt.remove();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted. With one header, a tap at
        // position 1 maps to myData index 0, and a tap on the header becomes -1 and is ignored.
        position -= set_list.getHeaderViewsCount();
        if (position < 0 || position >= myData.size()) {
            return;
        }
        myData.get(position).getListener().onclick();
    }

}
