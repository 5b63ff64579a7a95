/*
 * A screen that lists chat conversations with people the user does not follow, drawn from the IM
 * SDK conversation list. The list is built in stages: the conversations passed to the view
 * callback are wrapped and shown. Their profiles are then fetched to fill in nicknames and
 * avatars. Finally the followed-contact list is loaded over HTTP, and every conversation whose
 * peer is followed is dropped. Incoming messages, deletions and the top-bar menu all change the
 * one shared list, mConversationList, in place and then redraw it through the adapter.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import basic.common.TIM.PushUtil;
import basic.common.TIM.adapter.ConversationAdapter;
import basic.common.TIM.event.RefreshEvent;
import basic.common.TIM.model.Conversation;
import basic.common.TIM.model.CustomMessage;
import basic.common.TIM.model.MessageFactory;
import basic.common.TIM.model.NomalConversation;
import basic.common.TIM.presenter.ConversationPresenter;
import basic.common.TIM.viewfeatures.ConversationView;
import basic.common.http.FunHttpResponseListener;
import basic.common.library.PullToRefreshBase;
import basic.common.library.PullToRefreshListView;
import basic.common.model.CloudContact;
import basic.common.model.MyCursorLoaderV4;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusListMenuDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ConversationView for a ConversationPresenter and as the click listener for the list
 * rows.
 */
public class MessageStrangerAct extends AbsBaseFragmentActivity implements ConversationView, AdapterView.OnItemClickListener {

    /**
     * Log tag, used by the SDK callbacks below.
     */
    private String TAG = MessageStrangerAct.class.getSimpleName();

    private ConversationPresenter presenter;
    private PullToRefreshListView pullToRefreshListView;
    private ConversationAdapter adapter;

    /**
     * The list object handed to the adapter in initData. Code here only changes it in place
     * (clear, add, remove, sort) and then calls notifyDataSetChanged, so the adapter is never
     * given a new list.
     */
    private List<Conversation> mConversationList = new LinkedList<>();
    /**
     * Peers of the C2C and Group conversations from the last initView call; it is rebuilt from
     * scratch on each call.
     */
    private List<String> groupList;

    private PopupWindow popupWindow;
    private Topbar topbar;


    /**
     * Sums getUnreadNum over the shown conversations and returns 0 for an empty list; a long is
     * used so large totals do not overflow an int.
     */
    private long getTotalUnreadNum() {
        long unreadNum = 0L;
        for (Conversation c : mConversationList) {
            unreadNum += c.getUnreadNum();
        }
        return unreadNum;
    }

    private MyCursorLoaderV4 loader;

    private ImageView logoImage;
    private TextView notifiCounterView;

    /**
     * Current account id, read once in setUpView.
     */
    private long accountId;

    @Override
    protected void setUpView(View view) {
        // The account id is read before initView builds the list and starts the presenter.
        accountId = LXApplication.getInstance().getAccountId();
        initView(view);
    }

    @Override
    public void onResume() {
        // Re-sorts and redraws the list on every return to the screen, then resets PushUtil before
        // the base class resumes.
        refresh();
        PushUtil.getInstance().reset();
        super.onResume();
    }

    /**
     * 显示消息对话框
     *
     * @param conversationList
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        // The list is cleared rather than replaced, so the adapter keeps the same object.
        mConversationList.clear();
        groupList = new ArrayList<>();
        List<String> identifys = new ArrayList<>();
        // Only C2C and Group conversations are wrapped; any other type is skipped here.
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                case Group:
                    mConversationList.add(new NomalConversation(item));
                    groupList.add(item.getPeer());
                    break;
                default:
                    break;
            }
            // Every peer is added, including those of skipped types, so the profile request can
            // ask for more ids than there are rows.
            identifys.add(item.getPeer());
        }
        // Profiles arrive asynchronously. Until then rows show whatever NomalConversation provides
        // on its own.
        TIMFriendshipManager.getInstance().getUsersProfile(identifys, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code含义请参见错误码表
                Log.e(TAG, "getUsersProfile failed: " + code + " desc");
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                Log.e(TAG, "getUsersProfile succ");
                // Each profile is compared with every conversation, and every conversation with
                // the same identifier gets the nickname and face URL. With 3 profiles and 10 rows,
                // that is 30 comparisons.
                for (int j = 0; j < result.size(); j++) {
                    TIMUserProfile timUserProfile = result.get(j);
                    for (int k = 0; k < mConversationList.size(); k++) {

                        NomalConversation conversation = (NomalConversation) mConversationList.get(k);
                        if (timUserProfile.getIdentifier().equals(conversation.getIdentify())) {
                            conversation.setNickName(result.get(j).getNickName());
                            conversation.setAvatarUrl(result.get(j).getFaceUrl());
                        }

                    }

                }
                // The follow filter starts only after profiles load. If the profile request fails,
                // this step is never reached and the list stays unfiltered.
                getFollowedList();
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Loads the followed contacts and splits the current conversations into followed and not
     * followed, keeping only the latter on screen.
     */
    private void getFollowedList() {
        ContactHttpHandler.getFollowedList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object requestCode, JSONObject response) {
                // followData is refreshed first, because the loop below reads it.
                dealData(response);
                mConversationFollowList.clear();
                mConversationUnFollowList.clear();
                if (mConversationList != null && mConversationList.size() > 0) {
                    for (int j = 0; j < mConversationList.size(); j++) {
                        Conversation conversation = mConversationList.get(j);
                        boolean hasFollowed = false;
                        if (followData != null && followData.size() > 0) {
                            for (int k = 0; k < followData.size(); k++) {
                                // The numeric id is turned into a string by concatenation. An id
                                // of 1024 becomes "1024" and matches a conversation whose identify
                                // is "1024".
                                if (("" + followData.get(k).getId()).equals(conversation.getIdentify())) {
                                    hasFollowed = true;
                                    break;
                                }
                            }
                        }
                        if (hasFollowed) {
                            mConversationFollowList.add(conversation);
                        } else {
                            mConversationUnFollowList.add(conversation);
                        }
                    }
                }
                // Followed conversations are dropped from the shown list. With rows A, B and C and
                // only B followed, the list becomes A, C in their earlier order.
                mConversationList.clear();
                mConversationList.addAll(mConversationUnFollowList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Object requestCode, String errMsg) {

            }
        });
    }

    /**
     * Parses the "msg" array into CloudContact entries and replaces followData with them. A null
     * response or a missing or empty array empties followData. If parsing throws partway, the
     * exception is printed and followData keeps its old contents, because it is only cleared after
     * the loop ends.
     */
    private void dealData(JSONObject response) {
        try {
            ArrayList<CloudContact> list = new ArrayList<>();
            if (response != null) {
                JSONArray data = response.optJSONArray("msg");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        CloudContact entity = new CloudContact(item);
                        list.add(entity);
                    }
                }
            }
            followData.clear();
            followData.addAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Followed contacts from the last successful parse. updateMessage also reads it to keep
     * followed peers off this screen.
     */
    private ArrayList<CloudContact> followData = new ArrayList<>();

    /**
     * 更新新消息
     *
     * @param message
     */
    @Override
    public void updateMessage(final TIMMessage message) {
        // A null message only triggers a redraw; nothing is added.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // System conversations and custom messages never create or update a row here.
        if (message.getConversation().getType() == TIMConversationType.System) {
            return;
        }
        if (MessageFactory.getMessage(message) instanceof CustomMessage) {
            return;
        }

        // A new message from a followed peer is ignored, so only strangers reach the list.
        NomalConversation conversation = new NomalConversation(message.getConversation());
        for (CloudContact contact : followData) {
            if (("" + contact.getId()).equals(conversation.getIdentify())) {
                return;
            }
        }
        // Finds the existing row for this conversation by equals. The existing object is reused so
        // that fields set earlier, such as nickname and avatar, are kept.
        Iterator<Conversation> iterator = mConversationList.iterator();
        //遍历会话列表对比新添加的会话是否存在，存在则更新
        while (iterator.hasNext()) {
            Conversation temp = iterator.next();
            if (conversation.equals(temp)) {
                conversation = (NomalConversation) temp;
                iterator.remove();
                break;
            }
        }
        // The row is updated with the new last message, moved to the end, then sorted into place.
        // refresh sorts again and redraws.
        conversation.setLastMessage(MessageFactory.getMessage(message));
        mConversationList.add(conversation);
        Collections.sort(mConversationList);
        refresh();
    }

    /**
     * 移除会话
     *
     * @param identify
     */
    @Override
    public void removeConversation(String identify) {
        // Removes only the first row whose identify equals the given id; rows with a null identify
        // are skipped.
        Iterator<Conversation> iterator = mConversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 更新群资料
     *
     * @param info
     */
    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        // Nothing in the list changes. The list is redrawn only if one of its rows has the group's
        // id, and otherwise it is left alone.
        for (Conversation conversation : mConversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 刷新界面
     */
    @Override
    public void refresh() {
        // Orders rows by Conversation's natural ordering before redrawing.
        Collections.sort(mConversationList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Scratch lists that getFollowedList clears and refills on each response.
     */
    private List<Conversation> mConversationFollowList = new LinkedList<>();
    private List<Conversation> mConversationUnFollowList = new LinkedList<>();

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only NomalConversation rows get the single delete entry, with item id Menu.FIRST.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Conversation conversation = mConversationList.get(info.position);
        if (conversation instanceof NomalConversation) {
            menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row is removed locally only when presenter.delConversation reports success.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        NomalConversation conversation = (NomalConversation) mConversationList.get(info.position);

        switch (item.getItemId()) {
            case Menu.FIRST:
                if (conversation != null && presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                    mConversationList.remove(conversation);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void registerComponent() {
        // These two calls pair up, so the event bus subscription lives exactly as long as the base
        // class keeps it registered.
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    /**
     * Builds at most five contacts, because the loop stops after index 4. An array of 8 yields 5
     * entries. A null response gives an empty list. Any exception, including a missing "msg"
     * object, gives null.
     */
    private ArrayList<CloudContact> dealRecommendList(JSONObject response) {
        ArrayList<CloudContact> mTmpRecommenList = new ArrayList<>();
        if (response != null) {
            try {
                JSONArray data = response.optJSONObject("msg").optJSONArray("list");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length() && i <= 4; i++) {
                        JSONObject item = data.getJSONObject(i);
                        CloudContact entity = new CloudContact(item);
                        mTmpRecommenList.add(entity);
                    }
                }
            } catch (Exception e) {
                mTmpRecommenList = null;
            }
        }
        return mTmpRecommenList;
    }

    /**
     * The adapter is attached in initData before the presenter is created and asked for
     * conversations, so the callbacks that call adapter.notifyDataSetChanged find it set.
     */
    private void initView(View view) {
        topbar = (Topbar) view.findViewById(R.id.topbar);
        initTopBar();
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is turned off; the widget serves only as a list container.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.getRefreshableView().setDivider(null); //间隔色设置为空
        pullToRefreshListView.getRefreshableView().setSelector(R.color.transparent); //选择器颜色为透明

        pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(true);//需要设置此句
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);  //添加item点击
        initData();
        presenter = new ConversationPresenter(this);
        presenter.getConversation();
    }

    /**
     * Button 1 closes the screen, button 3 opens the bulk-action menu, and button 2 does nothing.
     */
    private void initTopBar() {
        topbar.setTitle("陌生人消息");
        topbar.showButtonImage(R.drawable.top_point_menu, 4);
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View paramView) {
                finish();
            }

            @Override
            public void onButton2Click(View paramView) {
            }

            @Override
            public void onButton3Click(View paramView) {
                initMenu();
            }
        });
    }


    /**
     * Shows a bottom dialog. Position 0 marks every shown conversation as read, and position 1
     * deletes them all.
     */
    private void initMenu() {
        String[] list = new String[]{"设为已读", "清空所有陌生人消息"};
        CusListMenuDialog dialog = new CusListMenuDialog(context, list);
        dialog.setPositionClickListener(new CusListMenuDialog.onDialogItemClickListener() {
            @Override
            public void onDialogClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:
                        if (mConversationList != null && mConversationList.size() > 0) {
                            // Each entry is marked read through a conversation of its own type;
                            // the read calls are asynchronous, so the refresh and
                            // redraw below can run before they finish.
                            for (int i = 0; i < mConversationList.size(); i++) {
                                NomalConversation conversation = (NomalConversation) mConversationList.get(i);
                                TIMConversation temp = TIMManager.getInstance().getConversation(
                                        conversation.getType(),  //会话类型
                                        conversation.getIdentify());//会话对方用户帐号
                                TIMConversationExt iMConversationExt = new TIMConversationExt(temp);
                                iMConversationExt.setReadMessage(null, new TIMCallBack() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        //错误码code和错误描述desc，可用于定位请求失败原因
                                        //错误码code含义请参见错误码表
                                        Log.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.d(TAG, "setReadMessage succ");
                                    }
                                });
                            }
                            // Fires the global refresh event and redraws at once, without waiting
                            // for the read callbacks above.
                            RefreshEvent.getInstance().onRefresh();
                            MessageStrangerAct.this.adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        if (mConversationList != null && mConversationList.size() > 0) {
                            // Each conversation is deleted through the presenter, but its return
                            // value is not checked here; the local list is cleared either way.
                            for (int i = 0; i < mConversationList.size(); i++) {
                                NomalConversation conversation = (NomalConversation) mConversationList.get(i);
                                presenter.delConversation(conversation.getType(), conversation.getIdentify());
                            }
                            mConversationList.clear();
                            MessageStrangerAct.this.adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        dialog.showBottomDialog();
    }

    /**
     * Creates the adapter over mConversationList and attaches it to the inner ListView.
     */
    private void initData() {
        adapter = new ConversationAdapter(context, R.layout.item_message_imcover_layout, mConversationList);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private void initCoverAdapter() {
        if (adapter == null) {
            pullToRefreshListView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count list headers, so the header count is subtracted. With one header, a
        // tap at position 1 opens list index 0.
        int newPosition = position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        mConversationList.get(newPosition).navToDetail(context);
    }


    private void goFriendListAct() {
    }

    @Override
    protected void getBundle(Bundle bundle) {

    }

    @Override
    protected int getInflateLayout() {
        return R.layout.fra_im_conver_recommend_list;
    }

    /**
     * A null intent returns early; non-null intents are not acted on either.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
    }

    /**
     * The friendship-message callback is left empty on this screen.
     */
    @Override
    public void updateFriendshipMessage() {
    }
}
