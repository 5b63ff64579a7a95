/*
 * Lets the user pick where to forward the messages queued in IMEditModeManager. Recent one-to-one
 * conversations for the current account are read from the local IM group content provider, an
 * optional filter is applied, and the result is listed under a "最近聊天" section with a header row
 * for starting a new chat. Tapping a target, or picking one on the new-chat screen, shows a
 * confirmation dialog summarising what will be forwarded. Sending reconfigures IMEditModeManager
 * for that target and returns the target ids to the caller as RESULT_OK.
 */
package com.lanterel.instantgame.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.filter.AbsFilter;
import basic.common.log.LoggerUtil;
import basic.common.model.AbsModel;
import basic.common.model.CloudContact;
import basic.common.util.IntentUtil;
import basic.common.widget.activity.AbsPersonListActivity;
import basic.common.widget.adapter.NormalPersonAdapter;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.RecommendDialog;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.im.AsyncPersonInfoLoader;
import com.lanterel.instantgame.im.ChatGroupHttpHandler;
import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMConstantsType;
import com.lanterel.instantgame.im.IMConver;
import com.lanterel.instantgame.im.IMEditModeManager;
import com.lanterel.instantgame.im.IMGroupColum;
import com.lanterel.instantgame.im.SelectTransmitTargetAdapter;

import java.util.ArrayList;

/**
 * 转发  选择一个转发对象
 *
 */
public class SelectTransmitTargetAct extends AbsPersonListActivity<AbsModel> {
	public static final int REQUEST_CODE_SELECT_CHAT_GROUP = 1000;
	public static final String ARG_FILTER = "ARG_FILTER", ARG_TOACCOUNT_ID = "ARG_TOACCOUNT_ID", ARG_GROUP_ID = "ARG_GROUP_ID";
	
	protected String title = "转发到";
	/**
	 * Account the forward came from; it is passed on as a filter to the new-chat screen when it is
	 * nonzero.
	 */
	protected long toAccountId;	// 过滤掉的(转发的源)
	protected AbsFilter filter;	// 过滤器
	/**
	 * Rebuilt by loadData and filtered in place by onSortData on each getData call.
	 */
	protected ArrayList<AbsModel> dataList = new ArrayList<AbsModel>();

	@Override
	protected void getBundle(Bundle extras) {
		if (extras != null) {
			toAccountId = extras.getLong(ARG_TOACCOUNT_ID);
			filter = (AbsFilter) extras.getSerializable(ARG_FILTER);
		}
		// Runs even when extras is null, in which case toAccountId stays 0 and filter stays null.
		loadData();
	}
	
	/** 加载数据-准备数据 */
	private void loadData() {
		dataList.clear();
		// The selection keeps rows owned by the current account that either have a group id above
		// 0 with a version at least the stored database number, or have a group id of at least 0
		// and an rids above 0 other than 9527. Rows come back newest first.
		long dataVersion = ChatGroupHttpHandler.getDataBaseNumber(context);
		String[] selArgs = new String[]{LXApplication.getInstance().getAccountId() + "", "0", dataVersion + "", "0", "0"};
		Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context), null,
				"accountid =? and ((imgroupid >? and version >=? ) or (imgroupid >=? and rids >? and rids != 9527 ))", selArgs, "latesttime desc");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				IMConver conver = new IMConver(cursor);
				long imgroupid = conver.getImgroupid();
				// Any row with a nonzero group id is skipped, so only rows with imgroupid 0
				// (one-to-one conversations) reach the list.
				if (imgroupid > 0 || imgroupid != 0) {
					continue;
				}
				long aid = conver.getRids();
				// The returned contact is used directly and the callbacks are empty, so a contact
				// that comes back null is simply left out of this list.
				CloudContact cContact = AsyncPersonInfoLoader
						.getInstance().loadPersonInfo(aid, 0,
								new AsyncPersonInfoLoader.ContactCallback() {
									@Override
									public void contactLoadSuccess(CloudContact contact) {
									}
									@Override
									public void contactLoadFail(CloudContact contact) {
									}
								});
				if (cContact != null) {
					cContact.setModelType(0);
					// Encodes the target as "accountId_0"; onItemClick later splits this uid on
					// "_" to recover the two ids.
					cContact.setModelUid(aid + "_0");
					dataList.add(cContact);
				}
			}
			cursor.close();
		}
	}
	
	@Override
	protected NormalPersonAdapter<AbsModel> onSetAdapter() {
		ArrayList<AbsModel> data = getData();
		if (data == null) {
			data = new ArrayList<AbsModel>();
		}
		return new SelectTransmitTargetAdapter(context, data);
	}
	
	@Override
	protected void onSetTopBar(Topbar topbar) {
		topbar.showConfig(title, true, false, false);
		topbar.setmListener(new Topbar.TopBarListener() {
			
			@Override
			public void onButton3Click(View v) {
			}
			
			@Override
			public void onButton2Click(View v) {
			}
			
			@Override
			public void onButton1Click(View v) {
				imm.hideSoftInputFromWindow(viewManager.getView(9002).getWindowToken(), 0);
				finish();
			}
		});
	}

	private void initListViewHeader() {
		View viewHeader = LayoutInflater.from(context).inflate(R.layout.layout_select_transmit_target_create_new_chat_header, null);
		addHeader(viewHeader);
		viewHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoSelectNewChat();
			}
		});
	}
	
	/** 创建新的群聊 */
	protected void gotoSelectNewChat() {
		Intent intent = new Intent(context, SelectContactsForTransmitCreateNewTalkAct.class);
		// The filter is attached only for a nonzero source account, so the new-chat screen hides
		// that account as a choice.
		if(toAccountId!=0) {
			MyFilter filter = new MyFilter();
			filter.toAccountId = toAccountId;
			intent.putExtra(ARG_FILTER, filter);
		}
		IntentUtil.startActivityForResultWithAnim(context, intent, REQUEST_CODE_SELECT_CHAT_GROUP);
	}

	private static class MyFilter extends AbsFilter<CloudContact> {
		private long toAccountId;
		@Override
		public boolean needRemove(CloudContact content) {
			boolean isRemove = content.getAccountId() == toAccountId;
			return isRemove;
		}
	}
	
	@Override
	protected void onItemClick(final AbsModel itemData) {
		String text;
		String path = null;
		int msgType = 15;
		// Counts queued messages that are allowed to be forwarded. When none qualify but the queue
		// is not empty, the user is told there is nothing to forward and no dialog opens.
		final int size = IMEditModeManager.getInstance().getTransmitListRemoveCannotTransmit().size();
		if (size == 0 && IMEditModeManager.getInstance().getTransmitList().size() > 0) {
			LoggerUtil.show("当前没有可转发的内容");
			return ;
		}
		// 如果 逐条转发
		if (IMEditModeManager.getInstance().isTransmitOneByOne()) {
			if (size > 1) {
				text = String.format("%s共%d条记录", "[逐条转发]", size);
			} else {
				IM im = (IM) IMEditModeManager.getInstance().getTransmitListRemoveCannotTransmit().get(0);
				msgType = im.getFileType();
				if (im.getFileType() == 3) {
					text = "[语音]";
					msgType = 0 ;
				} else if (msgType == 1 || msgType == 2) {
					text = null;
					path = im.getFilePath();
				} else if (msgType == 5) {
					text = null;
					path =	im.getFileImagePath();
				} else {
					text = msgType == 0 ? im.getMsg() : IMConstantsType.msgFormat(im, false);
				}
			}
		} else {
			// Merged forwarding always shows a count, for example "[合并转发]共2条记录".
			text = String.format("%s共%d条记录", "[合并转发]", size);
		}
		final RecommendDialog dialog = new RecommendDialog(context, msgType, itemData, text, path, true);
		dialog.setOnSendClickListener(new RecommendDialog.ClickListener() {

			@Override
			public void onSend(String msg) {
				try {
					// With uid "1234_0", imgroupid becomes 1234 and toaccountId 0. These go to
					// IMEditModeManager and into the result as "toAccountId"=1234 and "roomId"=0.
					// A uid without "_" or with non-numeric parts throws, and the catch shows
					// "转发数据异常" without finishing.
					String id = itemData.getModelUid();
					long imgroupid = Long.parseLong(id.split("_")[0]);
					long toaccountId = Long.parseLong(id.split("_")[1]);
					if (IMEditModeManager.getInstance().isTransmitOneByOne()) {
						IMEditModeManager.getInstance().resetupIMValue(
								context, imgroupid, toaccountId);
					} else {
						IMEditModeManager.getInstance().resetupIMValueForTransTogether(
								context, imgroupid, toaccountId);
					}
					// The transmit flag is set before the result is returned, so the caller
					// receives an IMEditModeManager already prepared for the chosen target.
					IMEditModeManager.getInstance().setTransmitFlag(true);
					Intent intent = new Intent();
					intent.putExtra("toAccountId", imgroupid);
					intent.putExtra("roomId", toaccountId);
					intent.putExtra("KEY_LEAVE_MSG", msg);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					LoggerUtil.show(context, "转发数据异常");
				}
			}


		});
		dialog.show();

	}
	
	@Override
	protected ArrayList<AbsModel> getData() {
		onSortData(dataList);
		return dataList;
	}
	
	@Override
	protected void setUpYourView() {
		initListViewHeader();
		
	}

	@Override
	public boolean onFillingSection(BaseViewHolder holder, AbsModel itemData, AbsModel preItemData, final TextView sectionView) {
		sectionView.setVisibility(View.VISIBLE);
		// Subtracts the header count so the create-chat header row is not counted. Only the first
		// data row shows the "最近聊天" label.
		final int curPos = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
		if (curPos == 0) {
			sectionView.setText("最近聊天");
		} else {
			sectionView.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder holder, AbsModel itemData, CheckBox cbCheck) {
		return false;
	}


	@Override
	public boolean onFillingLogo(final BaseViewHolder helper, final AbsModel itemData, LXContactLogo logo) {
		// Type 2 models return true without drawing a logo; type 1 models draw the logo from their
		// id and logo fields; all other models return false.
		if (itemData.getModelType() == 2) {
			return true;
		}
		if (itemData.getModelType() == 1) {
			logo.initContactLogo(itemData.getId(), itemData.getLogo());
			return true;
		}
		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder helper, AbsModel itemData, TextView nameView) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder helper, AbsModel itemData, ImageView imageView) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder helper, AbsModel itemData, ImageView icon) {
		return false;
	}

	@Override
	public boolean onSortData(ArrayList<AbsModel> dataList) {
		// Applies only the optional filter and performs no sorting, so the list keeps the query's
		// newest-first order.
		if (filter != null) {
			filter.doFilter(dataList);
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode != Activity.RESULT_OK) {
			return ;
		}
		switch (requestCode) {
		case REQUEST_CODE_SELECT_CHAT_GROUP:
			CloudContact contact = (CloudContact) data.getSerializableExtra("RETURN_CLOUD_CONTACT");
			// A contact returned from the new-chat screen is given the same type and "accountId_0"
			// uid that loadData assigns, then goes through the normal tap flow.
			if (contact != null) { // 点击好友
				contact.setModelType(0);
				contact.setModelUid(contact.getAccountId() + "_0");
				
				onItemClick(contact);
			} else { // 点击群聊
				long roomId = data.getLongExtra("RETURN_ROOM_ID", 0);
				String name = data.getStringExtra("RETURN_ROOM_NAME");
			}
			break;
		default:
			break;
		}
	}

}
