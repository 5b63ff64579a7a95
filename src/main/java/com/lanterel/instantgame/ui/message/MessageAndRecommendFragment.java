/*
 * Shows the signed-in user's chat conversations in a pull-to-refresh list and a short list of
 * recommended people beneath it. setUpView builds the views, then a ConversationPresenter delivers
 * the conversations to initView(List). That method loads nicknames and avatars, then asks the
 * server for followed contacts. The list is split so that only followed peers stay visible, and
 * the others are reached through a header row. Recommendations come from a separate request and
 * appear in a footer only while fewer than five conversations are shown. New messages, deletions
 * and event-bus intents then update the shared lists in place and notify the adapters.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import basic.common.TIM.PushUtil;
import basic.common.TIM.adapter.ConversationAdapter;
import basic.common.TIM.model.Conversation;
import basic.common.TIM.model.CustomMessage;
import basic.common.TIM.model.MessageFactory;
import basic.common.TIM.model.NomalConversation;
import basic.common.TIM.presenter.ConversationPresenter;
import basic.common.TIM.viewfeatures.ConversationView;
import basic.common.http.FunHttpResponseListener;
import basic.common.library.PullToRefreshBase;
import basic.common.library.PullToRefreshListView;
import basic.common.login.LoginHandler;
import basic.common.model.CloudContact;
import basic.common.model.MyCursorLoaderV4;
import basic.common.util.LogUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.fragment.AbsBaseFragment;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.common.SelectFriendToTalkAct;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's ConversationView and as the click listener for the conversation
 * ListView.
 */
public class MessageAndRecommendFragment extends AbsBaseFragment implements ConversationView, AdapterView.OnItemClickListener {

    private String TAG = MessageAndRecommendFragment.class.getSimpleName();
    private long accountId;
    private Topbar topbar;
    private PullToRefreshListView pullToRefreshListView;
    private ConversationAdapter adapter;
    private ConversationPresenter presenter;
    /**
     * Never assigned anywhere in this class.
     */
    private MyCursorLoaderV4 loader;
    private ImageView logoImage;
    private TextView notifiCounterView;

    private View headerView;

    private PopupWindow popupWindow;

    /**
     * Backing list of the conversation adapter, which wraps this same instance, so it is cleared
     * and refilled rather than replaced. Once follow filtering has run, it holds only followed
     * peers.
     */
    private List<Conversation> mConversationList = new LinkedList<>();
    /**
     * Rebuilt by initView(List) with the peer id of every group and C2C conversation.
     */
    private List<String> groupList;

    private View footerView;

    private RecyclerView rv_recommend;
    private TextView tv_recommend_title;

    /**
     * Contacts the current user follows, as parsed by dealData; isFollowed and the follow split
     * compare against it.
     */
    private ArrayList<CloudContact> followData = new ArrayList<>();

    private RecommendPersonListAdapter adapterPeople;
    /**
     * Backing list of the recommendation adapter, which wraps this same instance; it holds at most
     * five entries taken from the recommend response.
     */
    private List<CloudContact> myDataPeople = new ArrayList<>();

    private LinearLayout ll_footer;

    /**
     * Results of the last follow split: followed conversations, and the rest, which the header row
     * stands in for.
     */
    private List<Conversation> mConversationFollowList = new LinkedList<>();
    private List<Conversation> mConversationUnFollowList = new LinkedList<>();
    /**
     * False while mConversationList still holds every conversation; set true once getFollowedList
     * has split it. updateMessage uses it to decide where a brand-new conversation goes.
     */
    private boolean followFiltered;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Cached once per view creation; rootView is supplied by the base class's onCreateView.
        accountId = LXApplication.getInstance().getAccountId();// 设置默认唯一身份标识accountId
        return rootView;
    }

    @Override
    protected void getBundle(Bundle arguments) {
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.fra_im_conver_recommend_list;
    }


    @Override
    protected void setUpView(View rootView) {
        // initView starts the presenter's conversation load, and recommendList runs alongside it
        // as an independent request.
        initView(rootView);
        recommendList();
    }



    /**
     * popWindow菜单
     */
    private void showSelectIM() {
        // The popup fills the whole container and contains a board area and three menu entries;
        // every entry dismisses the popup first.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_main_act_pop_up_window, null);
        contentView.findViewById(R.id.board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.start_to_chat_frame).setOnClickListener(new View.OnClickListener() {   // 发起聊天
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                // gotoLoginAct returning true means the login screen was opened instead, so
                // choosing a friend is skipped.
                if (LoginHandler.gotoLoginAct(context))
                    return;
                Intent intent = new Intent(context, SelectFriendToTalkAct.class);
                IntentHelper.startActivityWithAnim(context, intent);
            }
        });
        // Unlike the chat entry, adding a contact opens without a login check.
        contentView.findViewById(R.id.add_friend_frame).setOnClickListener(new View.OnClickListener() {     // 添加联系人
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                Intent intent = new Intent(context, AddContactActivity.class);
                IntentHelper.startActivityWithAnim(context, intent);
            }
        });
        contentView.findViewById(R.id.qrcode_frame).setOnClickListener(new View.OnClickListener() {     // 扫一扫
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        // 显示弹出菜单
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable, here transparent, together with outside-touchable lets a tap
        // outside the content dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        popupWindow.setAnimationStyle(R.style.GuidePopupAnimation);
        popupWindow.update();
        // Anchored at 0,0 with no gravity, so the full-size popup covers the container view.
        popupWindow.showAtLocation((View) rootView.findViewById(R.id.container), Gravity.NO_GRAVITY, 0, 0);

    }

    @Override
    public void onResume() {
        // Re-sorts and redraws the current list on every return to this screen, then resets
        // PushUtil.
        refresh();
        PushUtil.getInstance().reset();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called by the presenter for each incoming message; a null message only redraws the list.
     */
    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        //更新用户信息、消息预览
        if (message.getConversation().getType() == TIMConversationType.System){
            return;
        }

        if (MessageFactory.getMessage(message) instanceof CustomMessage) {
            return;
        }
        //收到新消息把这个会话顶置，并且刷新
        final NomalConversation fresh = new NomalConversation(message.getConversation());
        NomalConversation conversation = fresh;
        Iterator iterator = mConversationList.iterator();
        while (iterator.hasNext()) {
            Conversation c = (Conversation) iterator.next();
            if (conversation.equals(c)) {
                conversation = (NomalConversation) c;
                iterator.remove();
                break;
            }
        }
        // Still holding the fresh wrapper means the peer was not in the visible list. Its profile
        // is then fetched asynchronously and the list is redrawn when it arrives, after the
        // conversation has already been placed.
        if (conversation == fresh) {
            //新会话：和重建列表一样取对方的昵称、头像
            TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(fresh.getIdentify()), new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtil.e(TAG,"getUsersProfile failed: " + i + " desc");
                }

                @Override
                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                    fresh.setNickName(timUserProfiles.get(0).getNickName());
                    fresh.setAvatarUrl(timUserProfiles.get(0).getFaceUrl());
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // The preview is set on whichever object was kept, so an existing entry keeps its nickname
        // and avatar.
        conversation.setLastMessage(MessageFactory.getMessage(message));
        // After filtering, an unknown peer that is not followed goes to the end of the unfollowed
        // list instead of the visible one. remove uses the same equals as the search loop, so an
        // earlier entry for that peer is replaced. headerData then shows the header row if it was
        // hidden.
        if (conversation == fresh && followFiltered && !isFollowed(conversation.getIdentify())) {
            mConversationUnFollowList.remove(conversation);
            mConversationUnFollowList.add(conversation);
            headerData();
            return;
        }
        mConversationList.add(conversation);
        // Sorting uses Conversation's natural order, so the updated conversation lands wherever
        // its compareTo places it.
        Collections.sort(mConversationList);
        refresh();
    }

    @Override
    public void updateFriendshipMessage() {
    }


    /**
     * Removes only the first conversation whose id matches; entries with a null id are skipped.
     */
    @Override
    public void removeConversation(String identify) {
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
     * Redraws only if the changed group is one of the visible conversations.
     */
    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : mConversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void refresh() {
        // Every list mutation in this class ends here or in a direct notify, keeping the adapter
        // in step with the shared list.
        Collections.sort(mConversationList);
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof MainActivity) {
        }
    }



    /**
     * Receives the full conversation list from the presenter and rebuilds the visible list
     * unfiltered, resetting followFiltered.
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        mConversationList.clear();
        followFiltered = false;
        groupList = new ArrayList<>();

        List<String> strings = new ArrayList<>();
        for (TIMConversation item : conversationList) {
            // Group and C2C are handled alike; other types are skipped for display, but their peer
            // still goes into the profile request.
            switch (item.getType()) {
                case Group:
                    mConversationList.add(new NomalConversation(item));
                    groupList.add(item.getPeer());
                    break;
                case C2C:
                    mConversationList.add(new NomalConversation(item));
                    groupList.add(item.getPeer());
                    break;
                default:
                    break;
            }
            strings.add(item.getPeer());
        }
        //更新用户的资料

        TIMFriendshipManager.getInstance().getUsersProfile(strings, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.e(TAG,"getUsersProfile failed: " + i + " desc");
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                LogUtil.e(TAG,"getUsersProfile succ");
                for (int i = 0; i < timUserProfiles.size(); i++) {
                    TIMUserProfile timUserProfile = timUserProfiles.get(i);
                    for (int j = 0; j < mConversationList.size(); j++) {
                        NomalConversation nomalConversation = (NomalConversation) mConversationList.get(j);

                        if ((timUserProfile.getIdentifier()).equals(nomalConversation.getIdentify())) {
                            nomalConversation.setNickName(timUserProfiles.get(i).getNickName());
                            nomalConversation.setAvatarUrl(timUserProfiles.get(i).getFaceUrl());
                        }
                    }
                }
                footerData();
                getFollowedList();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Fetches followed contacts, then splits the current conversations into followed and
     * unfollowed. The visible list is replaced with only the followed ones.
     */
    private void getFollowedList() {
        ContactHttpHandler.getFollowedList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object key, JSONObject data) {
                dealData(data);
                mConversationFollowList.clear();
                mConversationUnFollowList.clear();
                if (mConversationList != null && mConversationList.size() > 0) {
                    for (int i = 0; i < mConversationList.size(); i++) {
                        Conversation conversation = mConversationList.get(i);

                        boolean isFollow = false;
                        if (followData != null && followData.size() > 0) {
                            for (int j = 0; j < followData.size(); j++) {
                                // A contact id is turned into a string and compared with the
                                // conversation id; for example, id 1024 matches a conversation
                                // whose identify is "1024".
                                if ((followData.get(j).getId() + "").equals(conversation.getIdentify())) {
                                    isFollow = true;
                                    break;
                                }
                            }
                        }
                        if (isFollow) {
                            mConversationFollowList.add(conversation);
                        } else {
                            mConversationUnFollowList.add(conversation);
                        }
                    }
                }

                // The header row is shown only when at least one unfollowed conversation exists.
                headerData();

                mConversationList.clear();
                mConversationList.addAll(mConversationFollowList);
                followFiltered = true;

                adapter.notifyDataSetChanged();
            }

            // On failure the list stays unfiltered and followFiltered stays false.
            @Override
            public void onError(Object key, String errorMsg) {

            }
        });
    }

    /**
     * Uses the same string comparison as the follow split; an empty followData returns false.
     */
    private boolean isFollowed(String identify) {
        for (CloudContact contact : followData) {
            if ((contact.getId() + "").equals(identify)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "msg" array into CloudContact objects. A null data object clears followData. A
     * parse error leaves followData unchanged, because it is cleared only after temp is fully
     * built.
     */
    private void dealData(JSONObject data) {
        try {
            ArrayList<CloudContact> temp = new ArrayList<>();

            if (data != null) {
                JSONArray recentListArray = data.optJSONArray("msg");
                if (recentListArray != null && recentListArray.length() > 0) {
                    for (int i = 0; i < recentListArray.length(); i++) {
                        JSONObject data2 = recentListArray.getJSONObject(i);

                        CloudContact cloudContact = new CloudContact(data2);

                        temp.add(cloudContact);
                    }
                }


            }

            followData.clear();
            followData.addAll(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // ListView positions include header rows, so their count is subtracted. For example, with
        // the header shown, position 1 maps to index 0.
        int index = info.position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= mConversationList.size()) {
            return;
        }
        Conversation conversation = mConversationList.get(index);
        if (conversation instanceof NomalConversation) {
            // Item id 1 is the delete entry that onContextItemSelected checks.
            menu.add(0, 1, 0, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Uses the same header offset as onCreateContextMenu to find the tapped conversation.
        NomalConversation conversation = (NomalConversation) mConversationList.get(menuInfo.position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (item.getItemId() == 1) {
            if (conversation != null) {
                // The local list changes only if the presenter reports the deletion succeeded.
                // Dropping below five conversations brings the recommendation footer back.
                if (presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                    mConversationList.remove(conversation);
                    if (mConversationList != null && mConversationList.size() < 5)
                        footerData();
                    adapter.notifyDataSetChanged();
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Sums unread counts over mConversationList, so after filtering only followed conversations
     * are counted.
     */
    private long getTotalUnreadNum() {
        long unRead = 0;
        for (Conversation conversation : mConversationList) {
            unRead += conversation.getUnreadNum();
        }
        return unRead;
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
     * Reacts to app intents by action name; several may be checked, but each intent carries one
     * action.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        String actionName = intent.getAction();

        if ("com.lanterel.instantgame.action.update.my.profile.success".equals(actionName)) {
            IntentHelper.setTopBarLeft(getActivity(), topbar, eventBus, 1);
        }

        // Reloads recommendations once login has finished.
        if ("com.lanterel.instantgame.action.update.login.process.end".equals(actionName)) {
            recommendList();
        }

        // Replaces the matching recommended person with the updated copy from the intent; matching
        // is by id, and every match is replaced.
        if ("com.lanterel.instantgame.action.update.Bother.set.person.success".equals(actionName)) {
            CloudContact cloudContact = (CloudContact) intent.getSerializableExtra("showContact");
            if (cloudContact == null) {
                return;
            }

            if (myDataPeople != null && myDataPeople.size() > 0) {
                for (int i = 0; i < myDataPeople.size(); i++) {
                    if (myDataPeople.get(i).getId() == cloudContact.getId()) {
                        myDataPeople.set(i, cloudContact);
                    }
                }
            }

            adapterPeople.notifyDataSetChanged();
            getRecAgain();
        }

        // A followed or blacklisted person leaves the recommendation list. getRecAgain reloads it
        // if that removal emptied it.
        if ("com.lanterel.instantgame.action.update.follow.person.success".equals(actionName)) {
            CloudContact cloudContact = (CloudContact) intent.getSerializableExtra("showContact");
            if (cloudContact == null) {
                return;
            }

            if (myDataPeople != null && myDataPeople.size() > 0) {
                for (int i = 0; i < myDataPeople.size(); i++) {
                    if (myDataPeople.get(i).getId() == cloudContact.getId()) {
                        myDataPeople.remove(i);
                        break;
                    }
                }
            }

            adapterPeople.notifyDataSetChanged();
            getRecAgain();
        }

        if ("com.lanterel.instantgame.action.update.black.person.success".equals(actionName)) {
            CloudContact cloudContact = (CloudContact) intent.getSerializableExtra("showContact");
            if (cloudContact == null) {
                return;
            }

            if (myDataPeople != null && myDataPeople.size() > 0) {
                for (int i = 0; i < myDataPeople.size(); i++) {
                    if (myDataPeople.get(i).getId() == cloudContact.getId()) {
                        myDataPeople.remove(i);
                        break;
                    }
                }
            }

            adapterPeople.notifyDataSetChanged();
            getRecAgain();

        }


    }

    /**
     * Requests a new batch of recommendations only when the current list is empty; otherwise it
     * does nothing.
     */
    private void getRecAgain() {
        boolean needRecAgain = false;
        if (myDataPeople == null || myDataPeople.size() <= 0) {
            needRecAgain = true;
        }
        if (needRecAgain) {
            recommendList();
        }
    }

    /**
     * The title and the recycler are shown or hidden together, depending on whether any
     * recommendation is loaded.
     */
    private void setPeopleView() {
        if (myDataPeople != null && myDataPeople.size() > 0) {
            tv_recommend_title.setVisibility(View.VISIBLE);
            rv_recommend.setVisibility(View.VISIBLE);
        } else {
            tv_recommend_title.setVisibility(View.GONE);
            rv_recommend.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is created once around myDataPeople, so later calls only notify. Both listeners
     * are set again on each call, replacing the earlier ones.
     */
    private void onInitPeopleAdapterView() {
        if (adapterPeople == null) {
            adapterPeople = new RecommendPersonListAdapter(context, myDataPeople);
            rv_recommend.setAdapter(adapterPeople);
            adapterPeople.notifyDataSetChanged();
        } else {
            adapterPeople.notifyDataSetChanged();
        }

        adapterPeople.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores clicks on positions beyond the current list, for example after an item
                // was just removed.
                if (myDataPeople == null || myDataPeople.size() - 1 < position) {
                    return;
                }

                if (LoginHandler.gotoLoginAct(context)) {
                    return;
                }

                CloudContact cloudContact = myDataPeople.get(position);

                IntentHelper.gotoPersonInformationAct(context, cloudContact.getAccountId());
            }
        });

        adapterPeople.setListener(new RecommendPersonListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(int function, int position) {
                if (position < 0 || position > myDataPeople.size()) {
                    return;
                }

                final CloudContact cloudContact = myDataPeople.get(position);

                switch (function) {
                    // 关注 / 取消关注
                    case 1:
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }

                        if (cloudContact.getIsFollow() == 1) {
                            cancelFollow(cloudContact);
                        } else {
                            addFollow(cloudContact);
                        }
                        break;

                    // 查看个人资料
                    case 2:
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }

                        IntentHelper.gotoPersonInformationAct(context, cloudContact.getAccountId());

                        break;
                }
            }
        });

    }

    /**
     * Shows a progress dialog during the request. On success it sends an IM follow notice to the
     * person and drops them from the recommendations.
     */
    private void addFollow(final CloudContact itemData) {
        showProgressDialog();
        HttpHandler.addFollow(itemData.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object key, JSONObject data) {
                dismissProgressDialog();
                showToast("关注成功，互相关注即为好友");
                IMYTXUtil.followPersonMessage(itemData, TIMConversationType.C2C);
                if (myDataPeople != null && myDataPeople.size() > 0) {
                    for (int i = 0; i < myDataPeople.size(); i++) {
                        if (myDataPeople.get(i).getId() == itemData.getId()) {
                            myDataPeople.remove(i);
                            break;
                        }
                    }
                }

                adapterPeople.notifyDataSetChanged();
                getRecAgain();
            }

            @Override
            public void onError(Object key, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * On success only the person's follow flag is set to 2 and the row redrawn; the person stays
     * in the list.
     */
    private void cancelFollow(final CloudContact itemData) {
        HttpHandler.cancelFollow(itemData.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object key, JSONObject data) {
                dismissProgressDialog();
                itemData.setIsFollow(2);
                adapterPeople.notifyDataSetChanged();
            }

            @Override
            public void onError(Object key, String errorMsg) {
                dismissProgressDialog();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Parses "msg.list" and keeps only the first five entries; the loop stops once i passes 4. Any
     * parse error, including a missing "msg" object, returns null instead of a partial list.
     */
    private ArrayList<CloudContact> dealRecommendList(JSONObject data) {
        ArrayList<CloudContact> temp = new ArrayList<>();

        if (data != null) {

            try {
                JSONObject msg = data.optJSONObject("msg");
                JSONArray recommendListArray = msg.optJSONArray("list");

                if (recommendListArray != null && recommendListArray.length() > 0) {
                    for (int i = 0; i < recommendListArray.length(); i++) {
                        if (i > 4) {
                            break;
                        }
                        JSONObject data2 = recommendListArray.getJSONObject(i);

                        CloudContact cloudContact = new CloudContact(data2);

                        temp.add(cloudContact);
                    }
                }
            } catch (Exception e) {
                temp = null;
            }


        }

        return temp;
    }


    /**
     * The header row is a fixed entry with the launcher icon as its logo. It opens the list of
     * conversations with unfollowed peers, and headerData decides whether it is attached.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.view_message_header_message, null);

        LXContactLogo logo = (LXContactLogo) headerView.findViewById(R.id.logo);

        TextView nameTextView = (TextView) headerView.findViewById(R.id.name);
        TextView lastMessageView = (TextView) headerView.findViewById(R.id.last_message);
        TextView lastTimeView = (TextView) headerView.findViewById(R.id.message_time);
        TextView unreadView = (TextView) headerView.findViewById(R.id.unread_num);


        logo.initForSimpleImageView(R.mipmap.ic_launcher);


        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessageStrangerAct.class);
                IntentHelper.startActivityWithAnim(context, intent);
            }
        });
    }

    /**
     * Removing first keeps the header from being added twice; removing a header that is not
     * attached has no effect.
     */
    private void headerData() {
        pullToRefreshListView.getRefreshableView().removeHeaderView(headerView);
        if (mConversationUnFollowList != null && mConversationUnFollowList.size() > 0) {
            pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        }

    }

    /**
     * The recommendation recycler sits inside a ListView footer. Freezing its layout and turning
     * off nested scrolling keeps it from scrolling on its own.
     */
    private void initFooterer() {

        footerView = LayoutInflater.from(context).inflate(R.layout.view_message_recommend_person_list, null);

        ll_footer = (LinearLayout) footerView.findViewById(R.id.ll_footer);

        tv_recommend_title = (TextView) footerView.findViewById(R.id.tv_recommend_title);
        rv_recommend = (RecyclerView) footerView.findViewById(R.id.rv_recommend);

        rv_recommend.setLayoutFrozen(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rv_recommend.setLayoutManager(mLayoutManager);
        rv_recommend.setNestedScrollingEnabled(false);

        onInitPeopleAdapterView();
    }

    /**
     * The footer is attached only while fewer than five conversations are visible. For example, 3
     * conversations show it and 5 hide it. It is removed first so it never appears twice.
     */
    private void footerData() {
        pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
        if (mConversationList != null && mConversationList.size() < 5) {
            pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        }

    }


    /**
     * Views are built in order: topbar, list, header and footer, then the conversation adapter.
     * The presenter is created last because its callbacks use the adapter and list.
     */
    private void initView(View rootView) {
        topbar = (Topbar) rootView.findViewById(R.id.topbar);

        initTopBar();

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getRefreshableView().setDivider(null);
        pullToRefreshListView.getRefreshableView().setSelector(R.color.transparent);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads only the recommendations; the conversation list is not
                // requested again.
                recommendList();
            }
        });

        initHeaderView();
        initFooterer();
        // Called before any conversations have arrived, so the footer starts out attached.
        footerData();

        pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(true);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(pullToRefreshListView.getRefreshableView());

        initData();

        presenter = new ConversationPresenter(this);
        presenter.getConversation();// 获取当前会话的具体信息

    }


    private void initTopBar() {
        topbar.setTitle("");
        topbar.showButtonImage(R.mipmap.top_message_add, 4);
        // The same left-side setup is reapplied when the profile-updated intent arrives.
        IntentHelper.setTopBarLeft(getActivity(), topbar, eventBus, 1);

        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View button1) {
                if (LoginHandler.gotoLoginAct(context))
                    return;

                // Button 1 switches the main screen to tab 3 when the user is logged in.
                IntentHelper.goToMainTab(getActivity(), 3);

            }

            @Override
            public void onButton2Click(View button2) {

            }

            @Override
            public void onButton3Click(View button3) {
                showSelectIM();
            }
        });
    }


    private void initData() {
        // The adapter wraps mConversationList directly, so mutations elsewhere need only a notify.
        adapter = new ConversationAdapter(getActivity(), R.layout.item_message_imcover_layout, mConversationList);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setListener(new RecommendPersonListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(int function, int position) {
                if (position < 0 || position > mConversationList.size()) {
                    return;
                }

                switch (function) {
                    // Function 1 opens the tapped conversation. The position here is an adapter
                    // index, so no header offset is applied.
                    case 1:
                        mConversationList.get(position).navToDetail(getActivity());
                        break;
                }
            }
        });

    }

    private void initCoverAdapter() {
        if (adapter == null) {
            pullToRefreshListView.setAdapter(adapter);
        }
    }

    private void recommendList() {
        HttpHandler.recommendList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object key, JSONObject data) {
                // The refresh indicator is stopped on both success and error.
                pullToRefreshListView.onRefreshComplete();

                if (data != null) {
                    try {
                        // The list is cleared before parsing. The catch also covers a null result
                        // from dealRecommendList, which leaves the recommendations empty.
                        myDataPeople.clear();
                        myDataPeople.addAll(dealRecommendList(data));

                        onInitPeopleAdapterView();
                        setPeopleView();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object key, String errorMsg) {
                pullToRefreshListView.onRefreshComplete();
                showToast(errorMsg);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the same header offset as the context menu. Taps on the header or footer fall
        // outside the range and are ignored here; the header has its own click listener.
        int index = position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= mConversationList.size()) {
            return;
        }
        Conversation conversation = mConversationList.get(index);
        conversation.navToDetail(getActivity());
    }

    private void goFriendListAct() {
    }

}
