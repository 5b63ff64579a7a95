/*
 * Lets the user pick a contact to recommend as a name card to another account, whose id, name,
 * logo and model arrive in the launch bundle. The list from the parent screen is loaded, then the
 * recipient's own entry is removed. Tapping a contact opens a dialog, and sending from it posts
 * two event-bus intents in order: first the card, and after a short delay the leave-message text.
 * The screen closes after the second post.
 */
package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.model.AbsModel;
import basic.common.model.CloudContact;
import basic.common.util.AndroidSysUtil;
import basic.common.widget.view.RecommendDialog;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;

public class SelectPersonToRecommendAct extends SelectContactListPublicAct {
	
	public static final String INTENT_SEND_PERSON_CARD = "SelectPersonToRecommendAct_INTENT_SEND_PERSON_CARD";
	public static final String INTENT_SEND_LEAVE_MSG = "SelectPersonToRecommendAct_INTENT_SEND_LEAVE_MSG";
	public static final String KEY_CONTACT = "KEY_CONTACT";
	public static final String KEY_LEAVE_MSG = "KEY_LEAVE_MSG";
	private long curToAccountId;
	private String curToAccountName;
	private String curToAccountLogo;
	private AbsModel target;

	@Override
	protected void getBundle(Bundle bundle) {
		super.getBundle(bundle);
		// Account id of the recipient (default 0), whose own entry must not appear as a choice.
		curToAccountId = bundle.getLong("KEY_EXTRA_1", 0);
		curToAccountName = bundle.getString("KEY_EXTRA_2");
		curToAccountLogo = bundle.getString("KEY_EXTRA_3");
		// The model handed to RecommendDialog as the recommendation target.
		target = (AbsModel) bundle.getSerializable("KEY_EXTRA_4");
	}

	@Override
	protected void loadData() {
		super.loadData();
		// 从dataList中，将curToAccount 去除
		for (int i = 0; i < dataList.size(); i++) {
			CloudContact tmpContact = dataList.get(i);
			if (tmpContact.getAccountId() == curToAccountId) {
				dataList.remove(i);
				break;
			}
		}
	}

	@Override
	protected void onSetTopBar(Topbar topbar) {
		super.onSetTopBar(topbar);
		topbar.showConfig(true, false, false);
	}

	@Override
	protected void onItemClick(final CloudContact itemData) {
		// With a real name of "X" the dialog text becomes "[推荐好友]X".
		String text = String.format("[推荐好友]%s", itemData.getRealName());
		final RecommendDialog dialog = new RecommendDialog(context, 0, target, text, null);
		dialog.setOnSendClickListener(new RecommendDialog.ClickListener() {

			@Override
			public void onSend(String msg) {
				requestSendCard(itemData, msg, dialog);
			}
		});
		dialog.show();
	}

	/**
	 * 发送请求 发送个人名片
	 * @param itemData
	 */
	private void requestSendCard(final CloudContact itemData, final String msg, final RecommendDialog dialog) {
		AndroidSysUtil.collapseSoftInputMethod(context, dialog.getLeaveMsgView());
		Intent intent = new Intent(INTENT_SEND_PERSON_CARD);
		intent.putExtra(KEY_CONTACT, itemData);
		eventBus.post(intent);
		
		// The leave message is posted 200 ms after the card intent, so listeners receive the card
		// first. The dialog is dismissed and the activity finished only after both posts have been
		// made.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(INTENT_SEND_LEAVE_MSG);
				intent.putExtra(KEY_LEAVE_MSG, msg);
				eventBus.post(intent);
				
				dialog.dismiss();
				finish();
			}
		}, 200);
	}

	@Override
	protected String getTopbarTitle() {
		return "选择联系人";
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact itemData, CheckBox cbCheck) {
		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder helper, CloudContact itemData, TextView nameView) {
		// Draws the contact name with the current search key highlighted, and returns true since
		// the name view has been filled here.
		ContactHandler.drawContactNameBySearchKey(context, itemData, nameView, adapter.getSearchKey(), itemData.getName());
		return true;
	}

}
