/*
 * Lets the user pick friends from the locally stored friend list to start a chat or create a group
 * chat, or to invite people into an existing group when a room id is passed. getBundle reads the
 * launch arguments, then runs loadData and readyForData, which fill dataList and build the
 * comparator. getData later filters and sorts that same list through onSortData before the adapter
 * shows it. Row checkboxes reflect selectedDataList, and the top bar's done button shows the
 * selection count. Pressing it routes to confirmInvitation or inviteToCurHome depending on roomId.
 */
package com.lanterel.instantgame.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.filter.AbsFilter;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.util.AndroidSysUtil;
import basic.common.util.JsonUtil;
import basic.common.util.PinyinUtil;
import basic.common.util.ScreenUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.IMHandler;
import com.lanterel.instantgame.im.IMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class SelectFriendToCreateTalkGroupAct extends SelectContactListPublicAct {
	public static final String ARG_IS_DIRECTLY_INVITE = "ARG_IS_DIRECTLY_INVITE";// 是否是已有群里的直接邀请
	public static final String ARG_ROOM_ID = "ARG_ROOM_ID";// 群id
	public static final String ARG_NEED_INVITE_MAN = "ARG_NEED_INVITE_MAN";// 需要邀请的人，比如扫码二维码邀请或者链接邀请的人
	public static final String ARG_FILTER = "ARG_FILTER";// 过滤器

	private static final int SEARCH_BAR_MIN_WIDTH_DP = 100;// 搜索框最小的宽度
	private static final int MAX_PEOPLE = 20;// 最大人数

	/**
	 * Friends read from the local friend file by loadData; readyForData hands this list to the
	 * adapter, and getData filters and sorts it before returning it.
	 */
	protected ArrayList<CloudContact> dataList = new ArrayList<CloudContact>();// 数据

	/**
	 * Built in readyForData, so it is set only after getBundle has run; onSortData sorts with it.
	 */
	protected Comparator<CloudContact> comparator;// 比较器
	/**
	 * Optional filter from ARG_FILTER, applied to the list in onSortData before sorting.
	 */
	protected AbsFilter filter;// 过滤
	/**
	 * Extra person from ARG_NEED_INVITE_MAN; when set, confirmInvitation puts them first in the id
	 * list and member list and skips the one-to-one chat shortcut.
	 */
	protected CloudContact needInviteMan;// 需要邀请的人

	protected boolean isDirectlyInvite = false;// 直接邀请
	protected int deviceWidth;// 设备宽度
	protected int maxWidth;// 最大宽度

	/**
	 * Zero means no existing group, so the header with the group entries is shown and the done
	 * button calls confirmInvitation; any other value routes the button to inviteToCurHome.
	 */
	protected long roomId;// 群id
	protected ArrayList<CloudContact> allreadyInList = new ArrayList<CloudContact>();// 已经在群里面的人
	protected Handler handler = new Handler();// 处理器

	@Override
	protected void getBundle(Bundle bundle) {
		if (bundle != null) {
			isDirectlyInvite = bundle.getBoolean(ARG_IS_DIRECTLY_INVITE, false);
			roomId = bundle.getLong(ARG_ROOM_ID, 0);
			filter = (AbsFilter) bundle.getSerializable(ARG_FILTER);
			needInviteMan = (CloudContact) bundle.getSerializable(ARG_NEED_INVITE_MAN);
		}
		loadData();
		readyForData();
	}

	@Override
	protected void loadData() {
		// If the file yields null, dataList keeps whatever it held; otherwise it is replaced by
		// every friend in the map's iteration order, and onSortData orders it later.
		HashMap<Long, CloudContact> map = ContactHandler.getFriendListFromFile(LXApplication.getInstance());
		if (map != null) {
			dataList.clear();
			dataList.addAll(map.values());
		}
		deviceWidth = ScreenUtil.getDeviceWidth(this);
		if (roomId != 0) {
		}
	}

	private void readyForData() {
		if (adapter != null) {
			adapter.setData(dataList);
		}
		// 字母开头的排在非字母开头的前面，其余按首字母排序
		comparator = new Comparator<CloudContact>() {
			@Override
			public int compare(CloudContact obj1, CloudContact obj2) {
				if ((obj1.getTopChar() < 'A' || obj1.getTopChar() > 'Z') && obj2.getTopChar() >= 'A'
						&& obj2.getTopChar() <= 'Z') {
					return 1;
				} else if ((obj2.getTopChar() < 'A' || obj2.getTopChar() > 'Z') && obj1.getTopChar() >= 'A'
						&& obj1.getTopChar() <= 'Z') {
					return -1;
				} else if (obj1.getTopChar() > obj2.getTopChar()) {
					return 1;
				} else if (obj1.getTopChar() < obj2.getTopChar()) {
					return -1;
				} else {
					return 0;
				}
			}
		};
	}

	@Override
	protected void setUpYourView() {
		createSearchTopLayout();
	}

	private void initSideBar() {
		// Section letters come from the first letters of dataList at the time of the call.
		getSideBar().setVisibility(View.VISIBLE);
		getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(dataList));
	}

	@Override
	protected void createSearchTopLayout() {
		super.createSearchTopLayout();
		adapter.setHeaderAndEmpty(true);
		View headerView = LayoutInflater.from(context).inflate(R.layout.header_select_friend_to_create_talk_group,
				null);

		headerView.findViewById(R.id.select_group_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		headerView.findViewById(R.id.face_to_face_create_group_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// The header is attached only when starting a new chat; reCalculateEmptyViewSize then
		// resizes the empty view to fit around the header.
		if (roomId == 0) {
			adapter.setHeaderView(headerView);
			reCalculateEmptyViewSize();
		}

	}

	protected void updateSelectView() {
		updateSelectList();
	}

	@Override
	protected void onSetTopBar(Topbar vTopbar) {
		vTopbar.showConfig("选择联系人", true, false, true);
		vTopbar.showButtonText("完成", 4);
		// Button 3 is the done button on the right, and button 1 closes the page after hiding the
		// keyboard of the view registered under 9002.
		vTopbar.setmListener(new Topbar.TopBarListener() {
			@Override
			public void onButton3Click(View v) {
				if (roomId == 0) {
					confirmInvitation();
				} else {
					inviteToCurHome();
				}
			}

			@Override
			public void onButton1Click(View v) {
				imm.hideSoftInputFromWindow(viewManager.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onButton2Click(View v) {
			}

		});
		// Shows the selection count, so three selected contacts give "完成(3)"; with none selected
		// it stays "完成" and the button is not clickable.
		vTopbar.showButtonText("完成" + (selectedDataList.size() > 0 ? String.format("(%d)", selectedDataList.size()) : ""),
				4);
		vTopbar.setRightAreaTextBtnClickable(selectedDataList.size() > 0);
	}

	/**
	 * 与某人单聊
	 */
	private void chatWithSingleMan() {
		// Takes the first selected contact, so the selection must not be empty or get(0) throws;
		// the keyboard is collapsed before the chat opens.
		final CloudContact cell = selectedDataList.get(0);

		AndroidSysUtil.collapseSoftInputMethod(context, viewManager.getView(9002));
		IMUtil.startTochat(context, cell.getAccountId(), cell.getName());
		finish();
	}

	/**
	 * 是单聊
	 * 
	 * @return
	 */
	private boolean isSingleChat() {
		// One selected contact counts as a single chat only when this page is not a direct invite
		// into an existing group.
		return (selectedDataList.size() == 1 && !isDirectlyInvite);
	}

	protected boolean needCheckLimitation() {
		return true;
	}

	/**
	 * 邀请加入区域
	 */
	private void inviteToCurHome() {
		// With nothing selected it shows a prompt and stops; otherwise it gathers each selected
		// account id in selection order and joins them through StrUtil.
		if (selectedDataList.size() == 0) {
			LoggerUtil.show("请选择邀请对象");
			return;
		}
		ArrayList<Long> idsList = new ArrayList<Long>();
		String contactsIdsStr = "";// 所有选人的id
		for (int i = 0; i < selectedDataList.size(); i++) {
			CloudContact cell = selectedDataList.get(i);
			idsList.add(cell.getAccountId());
		}
		contactsIdsStr = StrUtil.transListToStringSplitWithComma(idsList);
	}

	private void sendApplyUseReason(String contactId, String reason) {
		showProgressDialog();
	}

	/**
	 * 确认邀请
	 */
	private void confirmInvitation() {
		// With nothing selected it shows a prompt and stops before any id is collected.
		if (selectedDataList.size() == 0) {
			LoggerUtil.show("请选择邀请对象");
			return;
		}
		String reason = "";// 理由是空的
		if (!TextUtils.isEmpty(reason)) {
			return;
		}
		// 如果是单聊
		if (needInviteMan == null && selectedDataList.size() == 1) {
			// With no extra invitee and exactly one pick, the chat opens directly instead of a
			// group being created.
			confirmSelectSinglePerson(selectedDataList.get(0));
			return;
		}
		ArrayList<Long> idsList = new ArrayList<Long>();
		String contactsIdsStr = "";// 所有选人的id
		// The extra invitee goes first, then the selections in order; for example, invitee 5 with
		// picks 7 and 9 gives ids 5, 7, 9 before StrUtil joins them.
		if (needInviteMan != null) {
			idsList.add(needInviteMan.getAccountId());
		}
		for (int i = 0; i < selectedDataList.size(); i++) {
			CloudContact cell = selectedDataList.get(i);
			idsList.add(cell.getAccountId());
		}
		contactsIdsStr = StrUtil.transListToStringSplitWithComma(idsList);
		// 是直接发起聊天请求的话 所有的人都得一起放里面
		final ArrayList<CloudContact> list = new ArrayList<CloudContact>();
		if (needInviteMan != null) {
			list.add(needInviteMan);
		}
		list.addAll(selectedDataList);
		showProgressDialog("正在创建聊天");
	}

	/**
	 * 群聊创建完成后的事情处理
	 * 
	 * @param id
	 * @param name
	 */
	protected void afterTalkGroupCreate(long id, String name) {

	}

	/**
	 * Opens the chat by account id with a null name; subclasses can override this to change what
	 * one pick does.
	 */
	protected void confirmSelectSinglePerson(CloudContact cell) {
		IMUtil.startTochat(context, cell.getAccountId(), null);
	}

	/**
	 * 处理群聊天创建
	 * 
	 * @param dataJson
	 * @param itemList
	 */
	private String dealTalkGroupCreate(JSONObject dataJson, ArrayList<CloudContact> itemList) {
		// Reads the group's createTime, id and name from the response, builds the invited names
		// and writes a system message "邀请…加入群聊" stamped with createTime into that group's
		// conversation; the joined names are returned.
		long timestamp = JsonUtil.opt(dataJson, "createTime", Long.class);
		long imGroupId = JsonUtil.opt(dataJson, "id", Long.class);
		String name = JsonUtil.opt(dataJson, "name", String.class);
		long curUserId = LXApplication.getInstance().getAccountId();
		String curUserIdName = LXApplication.getInstance().getName();
		String users = "";
		try {
			for (int i = 0; i < itemList.size(); i++) {
				CloudContact cell = itemList.get(i);
				// Each name gets a trailing "、", so Wang and Zhao give "Wang、Zhao、" before
				// cutLastlyCharacter trims the end; an exception here is only printed and users
				// keeps what was built so far.
				users += cell.getName() + "、";
			}
			users = StrUtil.cutLastlyCharacter(users, "、");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String exitRuler = "邀请" + users + "加入群聊";
		// 本地已有该群组时插入系统消息
		if (IMHandler.hasDataInDb(context, 0, imGroupId) || curUserId == LXApplication.getInstance().getAccountId()) {
			IMHandler.createAndInsertSystemIMByImGroupId(context, imGroupId, exitRuler, timestamp);
		}
		return users;
	}

	/**
	 * 邀请加入群聊
	 */
	private void inviteToTalkGroup(long groupId, ArrayList<CloudContact> itemList) {
		// Builds the account ids with commas, so 7 and 9 give "7,9," before cutLastlyComma trims
		// the end.
		String users = "";
		for (int i = 0; i < itemList.size(); i++) {
			CloudContact cell = itemList.get(i);
			users += cell.getAccountId() + ",";
		}
		users = StrUtil.cutLastlyComma(users);
	}

	private String genTalkGroupName(ArrayList<CloudContact> itemList) {
		// Starts with the current user's name, so Li with Wang and Zhao gives "Li、Wang、Zhao"; an
		// empty list leaves only the user's own name after trimming.
		String name = LXApplication.getInstance().getName() + "、";
		for (int i = 0; i < itemList.size(); i++) {
			CloudContact cell = itemList.get(i);
			name += cell.getName() + "、";
		}
		name = StrUtil.cutLastlyCharacter(name, "、");
		return name;
	}

	@Override
	protected void removeContactFromList(CloudContact cell) {
		super.removeContactFromList(cell);
	}

	@Override
	protected void onItemClick(CloudContact cell) {
		// Contacts reported as already in the group stop here, so clicking them changes nothing;
		// all others go to the base class handling.
		if (allreadyIn(cell.getAccountId())) {
			return;
		}
		super.onItemClick(cell);
	}

	protected void updateSelectList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected ArrayList<CloudContact> getData() {
		// Filters and sorts dataList in place on every request, so the adapter always receives the
		// current order.
		onSortData(dataList);
		return dataList;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact itemData, CheckBox cb) {
		// Already-in members get a disabled box and the non-pressable background; other rows get
		// an enabled box whose checked state is reset from isSelected, so recycled rows keep no
		// stale check.
		cb.setVisibility(View.VISIBLE);
		if (allreadyIn(itemData.getAccountId())) {
			cb.setEnabled(false);
			holder.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_normal);
			return true;
		} else {
			holder.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
		}
		cb.setEnabled(true);
		if (isSelected(itemData.getAccountId())) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		return true;
	}

	@Override
	public boolean onSortData(final ArrayList<CloudContact> src) {
		if (filter != null) {
			filter.doFilter(src);
		}
		Collections.sort(src, comparator);
		return false;
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder holder, CloudContact itemData, LXContactLogo logo) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact itemData, ImageView img) {

		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact itemData, ImageView vTagImg) {
		return false;
	}

	@Override
	public boolean onFillingSection(BaseViewHolder holder, CloudContact itemData, CloudContact preItemData,
			TextView vSection) {
		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder holder, CloudContact itemData, TextView vName) {
		return false;
	}

	private boolean allreadyIn(long id) {
		for (int i = 0; i < allreadyInList.size(); i++) {
		}
		return false;
	}

	private boolean isSelected(long id) {
		// Linear scan by account id, so the cost grows with the number of selected contacts.
		for (int i = 0; i < selectedDataList.size(); i++) {
			if (selectedDataList.get(i).getAccountId() == id)
				return true;
		}
		return false;
	}

}
