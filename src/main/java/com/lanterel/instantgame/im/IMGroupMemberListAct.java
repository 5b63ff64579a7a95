/*
 * Lists the members of one chat group from the local cache and returns the member the user taps.
 * getBundle reads the title and group id, copies the cached member list and lets an optional
 * serialized filter prune the copy. The base class then shows what getData returns under the title
 * set in the top bar. A tap sets RESULT_OK with the chosen member in the result Intent and closes
 * the screen.
 */
package com.lanterel.instantgame.im;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.filter.AbsFilter;
import basic.common.widget.activity.AbsPersonListActivityInPluginProject;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 群成员列表（本地缓存的群）：ARG_FILTER 去掉的成员不显示，点一个成员把它放在 RETURN_KEY_ITEM 里返回
 */
public class IMGroupMemberListAct extends AbsPersonListActivityInPluginProject<GroupMember> {

    private String title;
    private ArrayList<GroupMember> members;

    @Override
    protected void getBundle(Bundle bundle) {
        title = bundle.getString("ARG_TITLE");
        // Wrapping the members in a new ArrayList means the filter below removes entries from this
        // list only, not from the collection the cached group handed out.
        members = new ArrayList<GroupMember>(AsyncChatGroupLoader.getInstance()
                .loadChatGroupFromLocalOnly(bundle.getLong("ARG_GROUP_ID")).getMembers());
        // The filter arrives as a Serializable and is cast without a check, so the caller must
        // pass a filter over GroupMember. When the key is absent, the full list is shown.
        AbsFilter<GroupMember> filter = (AbsFilter<GroupMember>) bundle.getSerializable("ARG_FILTER");
        if (filter != null)
            filter.doFilter(members);
    }

    @Override
    protected void onSetTopBar(Topbar topbar) {
        topbar.setTitle(title);
    }

    @Override
    protected void setUpYourView() {
    }

    @Override
    protected ArrayList<GroupMember> getData() {
        return members;
    }

    @Override
    protected void onItemClick(GroupMember item) {
        // The caller reads the member back from RETURN_KEY_ITEM in its onActivityResult.
        setResult(RESULT_OK, new Intent().putExtra("RETURN_KEY_ITEM", item));
        finish();
    }

    @Override
    public boolean onFillingLogo(BaseViewHolder helper, GroupMember itemData, LXContactLogo logoView) {
        return false;
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, GroupMember itemData, TextView nameTextView) {
        return false;
    }

    @Override
    public boolean onFillingSection(BaseViewHolder helper, GroupMember itemData, GroupMember frontItem, TextView sectionTextView) {
        return false;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, GroupMember itemData, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean onFillingLogoBottomIcon(BaseViewHolder helper, GroupMember item, ImageView logoBottomIcon) {
        return false;
    }

    @Override
    public boolean onFillingNameTailImg(BaseViewHolder helper, GroupMember item, ImageView tailImg) {
        return false;
    }

    @Override
    public boolean onSortData(ArrayList<GroupMember> rawData) {
        return false;
    }
}
