/*
 * Shows the contacts the user follows, fetched from the server, so that a game passed in the
 * "gameData" extra can be shared with one of them. onCreate reads the game and starts the first
 * fetch. getDataFromNet also runs on pull-to-refresh and on a follow-success event from the event
 * bus. dealData replaces allData with the parsed contacts and refreshes the adapter. Tapping a row
 * or its avatar sends the game as a one-to-one message, shows a toast and closes the page.
 */
package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.http.FunHttpResponseListener;
import basic.common.library.recyclerview.DefaultHeader;
import basic.common.library.recyclerview.SpringView;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.util.PinyinUtil;
import basic.common.widget.activity.AbsPersonListActivity;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.ContactHttpHandler;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.ui.message.AddContactActivity;
import com.lanterel.instantgame.util.IMYTXUtil;
import com.tencent.imsdk.TIMConversationType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectFriendToShareGameAct extends AbsPersonListActivity<CloudContact> {
	/**
	 * Contacts from the latest successful fetch; handed to the adapter in readyForData and sorted
	 * by onSortData whenever getData runs.
	 */
	private ArrayList<CloudContact> allData = new ArrayList<CloudContact>();
	private RecommendGame gameData;

	@Override
	public void registerComponent() {
		// Registration lets onEventMainThread receive Intents posted on the event bus until
		// unRegisterComponet removes it.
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
		// Only this follow-success action triggers a refetch, so the list picks up a newly
		// followed person; an exception while starting the request is swallowed.
		if ("com.lanterel.instantgame.action.update.follow.person.success".equals(action)) {
			try {
				getDataFromNet();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onSetTopBar(Topbar vTopbar) {
		vTopbar.setTitle("分享");
		vTopbar.setmListener(new Topbar.TopBarListener() {

			@Override
			public void onButton1Click(View v) {
				imm.hideSoftInputFromWindow(viewManager.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onButton2Click(View v) {
			}

			@Override
			public void onButton3Click(View v) {
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the game there is nothing to share, so a toast is shown and finish is called.
		gameData = (RecommendGame) getIntent().getSerializableExtra("gameData");
		if (gameData == null) {
			showToast("游戏参数异常");
			finish();
		}
		readyForData();
	}

	private void readyForData() {
		if (adapter != null) {
			adapter.setData(allData);
		}
		getDataFromNet();
	}

	@Override
	protected void initRecyclerView() {
		super.initRecyclerView();
		springView.setHeader(new DefaultHeader(this));
		// Pull-to-refresh refetches the whole list; load-more does nothing, since the list comes
		// from a single request.
		springView.setListener(new SpringView.OnFreshListener() {
			@Override
			public void onRefresh() {
				getDataFromNet();
			}

			@Override
			public void onLoadmore() {
			}
		});

	}

	private void getDataFromNet() {
		ContactHttpHandler.getContactList(new FunHttpResponseListener() {

			@Override
			public void onSucceed(Object tag, JSONObject json) {
				// The refresh indicator is stopped on both success and error, so it never keeps
				// spinning.
				springView.onFinishFreshAndLoad();
				dealData(json);
			}

			@Override
			public void onError(Object tag, String errMsg) {
				LoggerUtil.show(context, errMsg);
				springView.onFinishFreshAndLoad();
			}
		});
	}

	private void dealData(JSONObject data) {
		try {
			ArrayList<CloudContact> cellList = new ArrayList<CloudContact>();
			if (data != null) {
				// Contacts are expected under msg.follow; if "msg" is missing, optJSONObject
				// returns null and the next call throws, which the catch only prints, leaving
				// allData unchanged. A null response or an empty array instead clears allData.
				JSONArray cellsJson = data.optJSONObject("msg").optJSONArray("follow");
				if (cellsJson != null && cellsJson.length() > 0) {
					for (int i = 0; i < cellsJson.length(); i++) {
						JSONObject singleJson = cellsJson.getJSONObject(i);
						CloudContact cell = new CloudContact(singleJson);
						cellList.add(cell);
					}
				}
			}
			allData.clear();
			allData.addAll(cellList);
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/************************** 数据源相关 **************************************/

	@Override
	protected void setEmptyView(View emptyView) {
		// The passed emptyView is replaced by a layout whose add-friend text opens
		// AddContactActivity, giving users with no follows a way to add some.
		View noDataView = LayoutInflater.from(context).inflate(R.layout.layout_public_empty_view_share_friend, null);
		TextView tv_add_friend = (TextView) noDataView.findViewById(R.id.tv_add_friend);
		tv_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, AddContactActivity.class);
				IntentHelper.startActivityWithAnim(context, intent);
			}
		});
		super.setEmptyView(noDataView);
	}

	@Override
	protected void onItemClick(final CloudContact cell) {
		// The game is sent as a C2C message to the clicked contact, then the toast shows and the
		// page closes.
		IMYTXUtil.shareGameMessage(cell, gameData, TIMConversationType.C2C);
		showToast("分享成功");
		finish();
	}

	/******************************** 其他 *********************************/
	@Override
	protected ArrayList<CloudContact> getData() {
		onSortData(allData);
		return allData;
	}

	@Override
	protected void setUpYourView() {
		getSideBar().setVisibility(View.VISIBLE);
		// Sidebar letters are taken from allData at the time the view is set up.
		getSideBar().setListView(null, PinyinUtil.getAllFirstAlpha(allData));
	}

	@Override
	public boolean onSortData(ArrayList<CloudContact> src) {
		// Sorts allData rather than src; getData always passes allData, so both are the same list.
		ContactHandler.sortList(allData);
		return false;
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder helper, final CloudContact itemData, LXContactLogo logo) {
		// Avatar clicks share in the same way as row clicks.
		logo.setmClickListener(new LXContactLogo.ClickListener() {
			@Override
			public void onClick() {
				IMYTXUtil.shareGameMessage(itemData, gameData, TIMConversationType.C2C);
				showToast("分享成功");
				finish();
			}
		});
		return false;
	}

	@Override
	public boolean onFillingSection(BaseViewHolder baseViewHolder, final CloudContact itemData,
			final CloudContact preItemData, TextView vSection) {
		// 赋值
		vSection.setVisibility(View.VISIBLE);
		// A section letter shows on the first row and wherever the top char changes from the
		// previous row, so rows A, A, B show "A", nothing, "B"; this depends on the order
		// onSortData gives.
		if (baseViewHolder.getPosition() == 0 || preItemData.getTopChar() != itemData.getTopChar()) {
			vSection.setText(itemData.getTopChar() + "");
		} else {
			vSection.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onFillingName(BaseViewHolder baseViewHolder, CloudContact itemData, TextView vTitle) {
		return false;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder baseViewHolder, CloudContact itemData, CheckBox checkBox) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder baseViewHolder, CloudContact itemData, ImageView vTagImg) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder baseViewHolder, CloudContact itemData, ImageView img) {
		return false;
	}
}
