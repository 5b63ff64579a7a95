/*
 * Lets the user pick one of the account's direct contacts, read from a file, and opens a chat with
 * that contact. getBundle fills dataList and then builds the comparator; getData sorts dataList in
 * place with that comparator before returning it. The section-header hook and the side-bar letters
 * rely on that sorted order, so each letter group gets a single header. Tapping a row hides the
 * soft keyboard, starts the chat and closes this screen.
 */
package com.lanterel.instantgame.im;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.controller.ContactHandler;
import basic.common.model.CloudContact;
import basic.common.util.AndroidSysUtil;
import basic.common.util.PinyinUtil;
import basic.common.widget.activity.AbsPersonListActivityInPluginProject;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SelectContactsForIM extends AbsPersonListActivityInPluginProject<CloudContact>
{
	/**
	 * Built in readyForData and used by onSortData, so it must be assigned before getData sorts
	 * the list.
	 */
	protected Comparator<CloudContact> comparator;
	
	/**
	 * One shared list: loadData fills it, getData sorts it in place, and setUpYourView reads it
	 * for the side-bar letters.
	 */
	protected ArrayList<CloudContact> dataList =new ArrayList<CloudContact>();

	@Override
	protected void getBundle(Bundle bundle) 
	{
		// loadData runs first so that the adapter, if present, receives the filled list.
		loadData();
		readyForData();
	}

	protected void loadData()
	{
		HashMap<Long, CloudContact> contacts = ContactHandler.getDirectContactListFromFile(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
		// When the file yields null, dataList keeps whatever it held before, because the clear is
		// skipped.
		if(contacts != null)
		{
			// Clearing first keeps a repeated load from adding the same contacts twice.
			dataList.clear();
			dataList.addAll(contacts.values());
		}
	}
	
	protected void readyForData() {
		
		if(adapter!=null)
		{
			adapter.setData(dataList);
		}

		
		// Orders contacts whose top char is 'A' to 'Z' first, by letter, and puts every other top
		// char after them, ordered by char code. For example, 'B' against '#' takes the lhs-letter
		// branch and returns -1, so B sorts first; '#' (35) against '@' (64) takes the last branch
		// and returns -1.
		comparator = new Comparator<CloudContact>() {

			@Override
			public int compare(CloudContact lhs, CloudContact rhs) {

				if(lhs.getTopChar()>='A'&&lhs.getTopChar()<='Z'&&rhs.getTopChar()>='A'&&rhs.getTopChar()<='Z')
				{

					if(lhs.getTopChar()>rhs.getTopChar())
					{return 1; }
					if(lhs.getTopChar()<rhs.getTopChar())
					{return -1;}
				}
				else if(rhs.getTopChar()>='A'&&rhs.getTopChar()<='Z')
				{
					return 1;
				}
				else if(lhs.getTopChar()>='A'&&lhs.getTopChar()<='Z')
				{
					return -1;
				}
				else
				{

					if(lhs.getTopChar()> rhs.getTopChar())
					{return 1; }
					if(lhs.getTopChar()<rhs.getTopChar())
					{return -1;}
				}



				// Equal top chars reach here, and Collections.sort is stable, so contacts under
				// one letter keep their order from the map's values.
				return 0;
			}

		};
		
	
	}

	@Override
	protected void onSetTopBar(Topbar topbar) 
	{
		topbar.showConfig("选择对象", true, false, false);
		// Only the first button acts; the other two handlers do nothing.
		topbar.setmListener(new Topbar.TopBarListener()
		{

			@Override
			public void onButton1Click(View v) 
			{
				// The keyboard is hidden before finish(), using the window token of view 9002.
				imm.hideSoftInputFromWindow(viewManager.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onButton2Click(View v) {}

			@Override
			public void onButton3Click(View v) {}
			
		});
	}

	@Override
	protected void onItemClick(CloudContact p) 
	{
		AndroidSysUtil.collapseSoftInputMethod(context, viewManager.getView(9002));
		// Opens the chat with the contact's account id and name; finish() then takes this picker
		// off the back stack.
		IMUtil.startTochat(context, p.getAccountId(), p.getName());
		finish();

	}

	@Override
	protected ArrayList<CloudContact> getData() 
	{

		//对dataList进行排序
		onSortData(dataList);

		// Returns the same instance that was just sorted, so the adapter and the side bar read one
		// shared order.
		return dataList;
	}

	@Override
	protected void setUpYourView() 
	{
		// The side bar lists PinyinUtil.getAllFirstAlpha of dataList; null is passed for the list
		// view.
		getSideBar().setVisibility(View.VISIBLE);
		//设置右边字母
		getSideBar().setListView(null,
				PinyinUtil.getAllFirstAlpha(dataList));
	}

	@Override
	public boolean onFillingSection(BaseViewHolder holder, CloudContact currentData, CloudContact preItemData, TextView sectionTextView) {
		sectionTextView.setVisibility(View.VISIBLE);
		// A section header shows on the first row and on a row whose previous row has a different
		// top character, so the letter is printed on the first row of each group.
		if(holder.getPosition() == 0||(preItemData != null && preItemData.getTopChar()!=currentData.getTopChar()))
		{
			sectionTextView.setText(currentData.getTopChar()+"");
		}
		else
		{
			// GONE rather than empty text, so rows inside a group take up no header space.
			sectionTextView.setVisibility(View.GONE);
		}
		//是否接管修改section数据，true接管，false不接管使用系统默认
		return true;
	}

	@Override
	public boolean onSortData(ArrayList<CloudContact> data) 
	{
		//排序
		Collections.sort(data, comparator);
		// Always reports the data as sorted.
		return true;
	}

	@Override
	public boolean onFillingLogo(BaseViewHolder holder, CloudContact p, LXContactLogo logoView) {
		return false;
	}

	@Override
	public boolean onFillingLogoBottomIcon(BaseViewHolder holder, CloudContact p, ImageView bottomIcon) {

		return false;
	}

	@Override
	public boolean onFillingName(BaseViewHolder holder, CloudContact p, TextView nameView) {
		return false;
	}

	@Override
	public boolean onFillingLeftCheckBox(BaseViewHolder holder, CloudContact p, CheckBox leftCheckBox) {
		return false;
	}

	@Override
	public boolean onFillingNameTailImg(BaseViewHolder holder, CloudContact p, ImageView rightImg) {
		return false;
	}
}
