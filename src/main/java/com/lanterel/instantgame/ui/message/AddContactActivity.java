/*
 * Lets a user search for other users by ID and browse a recommended list, with follow/unfollow and
 * profile navigation from either list. Two RecyclerViews each get a RecommendPersonListAdapter
 * bound to a list field, and the activity refills that list in place from HTTP callbacks. The
 * recommendation adapter also carries a header with the user's own ID and share-invite buttons.
 * Follow changes are sent to the server and posted on the event bus, and incoming bus events patch
 * both lists so they stay in step with other screens.
 */
package com.lanterel.instantgame.ui.message;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.config.StaticResourceUrl;
import basic.common.http.FunHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.model.CloudContact;
import basic.common.share.ShareUtils;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.adapter.RecommendPersonListAdapter;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.HttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友搜索页面
 */
public class AddContactActivity extends AbsBaseFragmentActivity {
    private static final String TAG = "AddContactActivity";

    private Topbar topbar;
    private EditText etSearch;
    private RelativeLayout rlDelete;
    private LinearLayout llBefore;
    private LinearLayout llAfter;
    private RecyclerView recyclerView;//搜索结果

    private RecommendPersonListAdapter adapterSearch;
    /**
     * adapterSearch is built on this same list object, so the list must only be changed in place
     * (clear, addAll, set, remove) and never reassigned, or the adapter would keep showing the old
     * list.
     */
    private List<CloudContact> searchData = new ArrayList<CloudContact>();
    //添加好友
    private TextView tvMyId;
    private TextView tv_wx;
    private TextView tv_qq ;
    private TextView tv_phone ;

    //推荐列表
    private LinearLayout ll_header;
    private TextView tv_recommend_title;
    private RecyclerView rv_recommend;
    private RecommendPersonListAdapter adapterPeople;
    /**
     * Follows the same in-place rule as searchData, shared with adapterPeople; onEventMainThread
     * removes entries from it and getRecAgain refetches once it is empty.
     */
    private List<CloudContact> myDataPeople =new ArrayList<CloudContact>();

    @Override
    protected void setUpView(View view) {
        topbar = (Topbar)findViewById(R.id.topbar);
        etSearch = (EditText)findViewById(R.id.EditText_Search);
        rlDelete = (RelativeLayout)findViewById(R.id.btn_del_search_parent);
        llBefore = (LinearLayout) findViewById(R.id.ll_before);
        llAfter = (LinearLayout)findViewById(R.id.ll_after);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);//搜索结果展示

        // Hidden until the search box has text; the TextWatcher toggles it from then on.
        rlDelete.setVisibility(View.INVISIBLE);

        // This reference is replaced in initHeaderView by the title inside the header view, so
        // setRecommendView ends up toggling the header's copy.
        tv_recommend_title = (TextView) findViewById(R.id.tv_recommend_title);
        rv_recommend = (RecyclerView) findViewById(R.id.rv_recommend);

        // initView must run first: it creates adapterPeople and, through initHeaderView, assigns
        // tv_wx, tv_qq and tv_phone, which initListener dereferences.
        initView();
        initListener();
    }

    /***
     * 初始化
     */
    private void initView(){
        topbar.setTitle("添加好友");
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton3Click(View view) {

            }

            @Override
            public void onButton2Click(View view) {

            }

            @Override
            public void onButton1Click(View view) {
                finish();
            }
        });

        etSearch.setHint("搜索好友ID");
        etSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible exactly when the field holds at least one character.
                if (StrUtil.isEmpty(etSearch.getText().toString())) {
                    rlDelete.setVisibility(View.INVISIBLE);
                } else {
                    rlDelete.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches on the keyboard's send action or on an Enter key event; event is null
                // for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (StrUtil.isNotEmpty(etSearch.getText().toString())) {
                        // Leading and trailing spaces are trimmed from the query before it is
                        // sent.
                        searchContact(etSearch.getText().toString().trim());
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after the request is started.
                return false;
            }
        });

        recyclerView.setLayoutFrozen(true);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        // Creates adapterSearch over the still-empty searchData; results arrive later through
        // searchContact.
        onInitPeopleAdapterView();

        //推荐列表
        rv_recommend.setLayoutFrozen(true);
        LinearLayoutManager managerPeople = new LinearLayoutManager(context);
        rv_recommend.setLayoutManager(managerPeople);
        rv_recommend.setNestedScrollingEnabled(false);
        // Must precede initHeaderView, which adds the header to adapterPeople and needs the
        // adapter to exist.
        onInitRecommendAdapterView();//初始化推荐列表adapter

        // Starts the recommendation request now; its callback refills myDataPeople and refreshes
        // the adapter whenever the response arrives.
        recommendList();//请求推荐列表
        initHeaderView();//初始化头部View
    }

    /***
     * 监听
     */
    private void initListener(){
        rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires the TextWatcher, which hides this button again; the
                // results are then emptied and the screen swaps back to the pre-search panel.
                etSearch.setText("");
                searchData.clear();
                onInitPeopleAdapterView();
                setPeopleView();
            }
        });

        tv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests are sent to the login screen instead of sharing; the QQ and SMS buttons
                // below follow the same rule.
                if (!LXApplication.getInstance().isTourist()) {
                    ShareUtils.shareWeChat(AddContactActivity.this,false);
                } else {
                    LoginHandler.goLoginAct(AddContactActivity.this);
                }
            }
        });

        tv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LXApplication.getInstance().isTourist()) {
                    ShareUtils.shareQQ(AddContactActivity.this,false);
                } else {
                    LoginHandler.goLoginAct(AddContactActivity.this);
                }
            }
        });

        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LXApplication.getInstance().isTourist()) {
                    CloudContact cloudContact = LXApplication.getInstance().getCloudContact();
                    String name = "";
                    try{
                        // URL-encodes the name as UTF-8 so it fits as a query value in the invite
                        // link; if encoding throws, name stays empty and the link carries an empty
                        // username.
                        name = URLEncoder.encode(cloudContact.getName(),"utf-8");
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Opens an SMS with no recipient, whose body is the invite text plus the
                    // landing URL with username and the user's invite code appended as query
                    // parameters.
                    ShareUtils.sendSMS(AddContactActivity.this, "", "你有一个红包待领取开心玩赚小游戏 随时随地交朋友 快来和我一起吧~" + StaticResourceUrl.INVITELANDING+"username="+name+"&code="+cloudContact.getInvite_code());
                } else {
                    LoginHandler.goLoginAct(AddContactActivity.this);
                }
            }
        });
    }

    /***
     * 初始化头部view
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(context).inflate(R.layout.view_add_friend_header, null);

        ll_header = (LinearLayout) headerView.findViewById(R.id.ll_header);
        tv_recommend_title = (TextView) headerView.findViewById(R.id.tv_recommend_title);

        tvMyId = (TextView) headerView.findViewById(R.id.tv_my_id);
        tv_wx = (TextView) headerView.findViewById(R.id.tv_wx);
        tv_qq = (TextView) headerView.findViewById(R.id.tv_qq);
        tv_phone = (TextView) headerView.findViewById(R.id.tv_phone);

        // Adds the header as the adapter's header row, so it scrolls together with the
        // recommendation list.
        adapterPeople.addHeaderView(headerView);
        initHeaderData();
    }

    /**
     * 初始化头部数据
     */
    private void initHeaderData(){
        // Reads the id from the application's current CloudContact; this runs once, when the
        // header is built.
        tvMyId.setText("我的ID : "+LXApplication.getInstance().getCloudContact().getId());
    }

    /***
     * 推荐人列表接口访问
     */
    private void recommendList() {
        HttpHandler.recommendList(new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object dataTag, final JSONObject data) {
                if (data != null) {
                    try {
                        // Cleared and refilled in place because adapterPeople holds this list
                        // object. If dealRecommendList returns null after a parse error, addAll
                        // throws, the catch below prints it, and the list stays empty with no
                        // adapter refresh.
                        myDataPeople.clear();
                        myDataPeople.addAll(dealRecommendList(data));//解析数据
                        onInitRecommendAdapterView();//初始化适配器
                        setRecommendView();//设置
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Object dataTag, String error) {
                // Request errors are shown as a toast and the current list is kept.
                showToast(error);
            }
        });
    }

    /**
     * 解析推荐列表数据
     */
    private ArrayList<CloudContact> dealRecommendList(JSONObject data) {
        // Expects {"msg":{"list":[...]}}. Null data or a missing or empty list array gives an
        // empty list; a missing msg object or a malformed element throws inside the try, so the
        // method returns null.
        ArrayList<CloudContact> list = new ArrayList<CloudContact>();
        if (data != null) {
            try {
                JSONObject jsonMsg = data.optJSONObject("msg");
                JSONArray jsonArray = jsonMsg.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject js = null;
                    CloudContact item = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        js = jsonArray.getJSONObject(i);
                        item = new CloudContact(js);
                        list.add(item);
                    }
                }

            } catch (Exception e) {
                list = null;
            }
        }

        return list;
    }

    /**
     * 设置推荐列表
     */
    private void setRecommendView() {
        // The title is shown only when there are recommendations; the list view stays visible in
        // both branches.
        if (myDataPeople != null && myDataPeople.size() > 0) {
            tv_recommend_title.setVisibility(View.VISIBLE);
            rv_recommend.setVisibility(View.VISIBLE);
        } else {
            tv_recommend_title.setVisibility(View.GONE);
            rv_recommend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化推荐列表的适配器
     */
    private void onInitRecommendAdapterView() {
        // The adapter is built once over myDataPeople, and later calls only notify it of changes.
        // The click listeners below are set again on every call, replacing the earlier ones.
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
                // Ignores positions past the end of the list, e.g. position 3 when the size is 3
                // (3 - 1 < 3).
                if (myDataPeople == null || myDataPeople.size() - 1 < position) {
                    return;
                }
                // When gotoLoginAct returns true, the click goes no further.
                if (LoginHandler.gotoLoginAct(context)) {
                    return;
                }
                CloudContact item = myDataPeople.get(position);

                IntentHelper.gotoPersonInformationAct(context,item.getAccountId());
            }
        });

        adapterPeople.setListener(new RecommendPersonListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                if (position < 0 || position >= myDataPeople.size()) {
                    return;
                }
                CloudContact itemPerson = myDataPeople.get(position);
                // Type 1 toggles follow state and type 2 opens the profile; any other type is
                // ignored.
                switch (type) {
                    case 1://关注/取消关注
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }
                        // An isFollow of 1 means already followed, so the tap unfollows; any other
                        // value follows.
                        if (itemPerson.getIsFollow() == 1) {//取消关注
                            cancelFollow(itemPerson);
                        } else {//关注
                            addFollow(itemPerson);
                        }

                        break;
                    case 2: //跳转到个人信息页面
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }
                        IntentHelper.gotoPersonInformationAct(context,itemPerson.getAccountId());
                        break;
                }
            }
        });
    }

    /**
     * 初始化显示列表
     */
    private void setPeopleView() {
        // Shows the results panel only when the search returned at least one user, otherwise the
        // pre-search panel.
        if (searchData != null && searchData.size() > 0) {
            llBefore.setVisibility(View.GONE);
            llAfter.setVisibility(View.VISIBLE);
        } else {
            llBefore.setVisibility(View.VISIBLE);
            llAfter.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化适配器
     */
    private void onInitPeopleAdapterView() {
        // Uses the same build-once pattern as onInitRecommendAdapterView, bound to searchData.
        if (adapterSearch == null) {
            adapterSearch = new RecommendPersonListAdapter(context, searchData);
            recyclerView.setAdapter(adapterSearch);
            adapterSearch.notifyDataSetChanged();

        } else {
            adapterSearch.notifyDataSetChanged();
        }
        adapterSearch.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Unlike the recommendation list, tapping a search result opens the profile
                // without the gotoLoginAct check.
                if (searchData == null || searchData.size() - 1 < position) {
                    return;
                }
                CloudContact item = searchData.get(position);
                IntentHelper.gotoPersonInformationAct(context,item.getAccountId());
            }
        });

        adapterSearch.setListener(new RecommendPersonListAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(int type, int position) {
                if (position < 0 || position >= searchData.size()) {
                    return;
                }
                CloudContact itemPerson = searchData.get(position);
                // Only type 1 (follow toggle) is handled for search results; any other type does
                // nothing here.
                switch (type) {
                    case 1://关注/取消关注
                        if (LoginHandler.gotoLoginAct(context)) {
                            return;
                        }
                        if (itemPerson.getIsFollow() == 1) {//取消关注
                            cancelFollow(itemPerson);
                        } else {//关注
                            addFollow(itemPerson);
                        }

                        break;

                }
            }
        });
    }

    /***
     * 搜素页面接口访问
     * @param searchId
     */
    private void searchContact(String searchId) {
        // The response callback replaces searchData wholesale, so each search discards the
        // previous results.
        ContactHttpHandler.searchContact(searchId,new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object dataTag, final JSONObject data) {
                try {
                    if(data!=null){
                        searchData.clear();
                        searchData.addAll(dealData(data));
                        // An empty result still shows a toast, refreshes the adapter and switches
                        // back to the pre-search panel.
                        if(searchData.size() == 0){
                            showToast("没有搜索用户");
                        }
                        onInitPeopleAdapterView();
                        setPeopleView();
                    }else{
                        showToast("没有搜索用户");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object dataTag, String error) {
                // Errors go to LoggerUtil.show rather than a toast.
                LoggerUtil.show(context, error);
            }
        });
    }

    /**
     * 解析搜索结果数据
     */
    private ArrayList<CloudContact> dealData(JSONObject heardData) {
        // Unlike the recommendation response, msg is the array itself: {"msg":[...]}. Null input
        // or a missing or empty array gives an empty list; a malformed element makes the method
        // return null, which makes addAll in the caller throw into its catch.
        ArrayList<CloudContact> list = new ArrayList<CloudContact>();
        if (heardData != null) {
            try {
                JSONArray jsonArray = heardData.optJSONArray("msg");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject js = null;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        js = jsonArray.getJSONObject(i);
                        CloudContact p = new CloudContact(js);
                        list.add(p);
                    }
                }

            } catch (Exception e) {
                list = null;
            }
        }

        return list;
    }

    /**
     * 关注用户
     *
     * @param itemData
     */
    private void addFollow(final CloudContact itemData) {
        // The dialog is dismissed in both callbacks.
        showProgressDialog();
        HttpHandler.addFollow(itemData.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object dataTag, final JSONObject data) {
                dismissProgressDialog();
                showToast("关注成功，互相关注即为好友");

                // Updates the CloudContact object in place, so any list holding that object shows
                // the change on its next refresh; only adapterSearch is notified here.
                itemData.setIsFollow(1);
                adapterSearch.notifyDataSetChanged();

                // After the server confirms, the contact is passed to
                // IMYTXUtil.followPersonMessage with a C2C conversation type, and the change is
                // posted on the event bus for other screens.
                IMYTXUtil.followPersonMessage(itemData, TIMConversationType.C2C);
                IntentHelper.sendUpdatePersonFollow(eventBus,itemData);
            }

            @Override
            public void onError(Object dataTag, String error) {
               dismissProgressDialog();
                showToast(error);
            }
        });
    }

    /**
     * 取消关注用户
     *
     * @param itemData
     */
    private void cancelFollow(final CloudContact itemData) {
        HttpHandler.cancelFollow(itemData.getId(), new FunHttpResponseListener() {
            @Override
            public void onSucceed(Object dataTag, final JSONObject data) {
                dismissProgressDialog();

                // 2 marks the user as not followed; the click handlers treat any value other than
                // 1 that way.
                itemData.setIsFollow(2);
                adapterSearch.notifyDataSetChanged();

                IntentHelper.sendUpdatePersonFollow(eventBus,itemData);
            }

            @Override
            public void onError(Object dataTag, String error) {
                // A failed unfollow leaves isFollow unchanged and shows no message.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void registerComponent() {
        // Registering lets onEventMainThread receive the Intents posted on the bus;
        // unRegisterComponet undoes it.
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
        // Replaces every search result with the same id by the updated object; the recommendation
        // list is left as it is.
        if ("com.lanterel.instantgame.action.update.Bother.set.person.success".equals(action)) {// 更新搜索结果中的用户
            CloudContact itemPerson = (CloudContact) intent.getSerializableExtra("showContact");
            if (itemPerson == null) {
                return;
            }
            if(searchData != null && searchData.size() >0){
                for(int i=0;i<searchData.size();i++){
                    if(searchData.get(i).getId() == itemPerson.getId()){
                        searchData.set(i,itemPerson);
                    }
                }
            }

            adapterSearch.notifyDataSetChanged();

        }

        if ("com.lanterel.instantgame.action.update.follow.person.success".equals(action)) {// 关注状态更新
            CloudContact itemPerson = (CloudContact) intent.getSerializableExtra("showContact");
            if (itemPerson == null) {
                return;
            }

            if (itemPerson == null) {
                return;
            }
            if(searchData != null && searchData.size() >0){
                for(int i=0;i<searchData.size();i++){
                    if(searchData.get(i).getId() == itemPerson.getId()){
                        searchData.set(i,itemPerson);
                    }
                }
            }
            adapterSearch.notifyDataSetChanged();

            // Removes at most one recommendation with that id; the break also stops the loop
            // before the shifted index could skip an element.
            if(myDataPeople != null && myDataPeople.size() >0){
                for(int i=0;i<myDataPeople.size();i++){
                    if(myDataPeople.get(i).getId() == itemPerson.getId()){
                        myDataPeople.remove(i);
                        break;
                    }
                }
            }
            adapterPeople.notifyDataSetChanged();
            // Refetches recommendations only if this removal emptied the list.
            getRecAgain();
        }

        if ("com.lanterel.instantgame.action.update.black.person.success".equals(action)) {// 拉黑后从搜索结果移除
            CloudContact itemPerson = (CloudContact) intent.getSerializableExtra("showContact");
            if (itemPerson == null) {
                return;
            }

            // Removes only the first matching search result; recommendations are not touched for
            // this action.
            if(searchData != null && searchData.size() >0){
                for(int i=0;i<searchData.size();i++){
                    if(searchData.get(i).getId() == itemPerson.getId()){
                        searchData.remove(i);
                        break;
                    }
                }
            }
            adapterSearch.notifyDataSetChanged();

        }


    }
    private void getRecAgain(){
        // isHasVideo is true when myDataPeople is null or empty, e.g. after the last recommended
        // user was removed, and only then is a new list requested.
        boolean isHasVideo = !(myDataPeople != null && myDataPeople.size() > 0);
        if(isHasVideo){
            recommendList();
        }
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.activity_add_contact;
    }
}
