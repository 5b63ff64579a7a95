/*
 * Binds group members to rows. Two shared marker members, ADD_BUTTON and DEC_BUTTON, are drawn as
 * add and delete icons instead of people. Tapping a marker or a row's cancel badge posts an Intent
 * carrying an action string to the default EventBus rather than acting directly, so a subscriber
 * does the work. A delete-mode flag controls whether the cancel badges show and lowers the count
 * by two.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.GlideImgManager;
import basic.common.widget.adapter.AbsViewHolderAdapter;
import basic.common.widget.adapter.BaseViewHodler;

import com.lanterel.instantgame.R;

import org.greenrobot.eventbus.EventBus;

public class GroupManagerAdapter extends AbsViewHolderAdapter<GroupMember> {

    /**
     * convert compares these by identity, so only these exact instances are drawn as buttons; a
     * member that merely looks the same is drawn as a person.
     */
    public static final GroupMember ADD_BUTTON = new GroupMember();
    public static final GroupMember DEC_BUTTON = new GroupMember();

    private boolean isDeleteMode = false;

    public GroupManagerAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // The list view only asks for positions below this count, so in delete mode the last two
        // list entries get no row.
        return super.getCount() - (isDeleteMode ? 2 : 0);
    }

    @Override
    public void convert(BaseViewHodler viewHodler, final GroupMember member) {
        TextView name = (TextView) viewHodler.getView(R.id.name);
        // Rows are reused, so every branch resets visibility, images and listeners instead of
        // relying on what the previous item left.
        name.setVisibility(View.VISIBLE);
        if (member == ADD_BUTTON) {
            name.setVisibility(View.INVISIBLE);
            viewHodler.setVisible(R.id.logo, false);
            viewHodler.setVisible(R.id.logo_default, true);
            viewHodler.setImageResource(R.id.logo_default, R.drawable.icon_gray_white_add);
            viewHodler.getView(R.id.logo_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoSelectGroupMember();
                }
            });
        } else if (member == DEC_BUTTON) {
            name.setVisibility(View.INVISIBLE);
            viewHodler.setVisible(R.id.logo, false);
            viewHodler.setVisible(R.id.logo_default, true);
            viewHodler.setImageResource(R.id.logo_default, R.drawable.icon_gray_white_delete);
            viewHodler.getView(R.id.logo_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeMode();
                }
            });
        } else {
            name.setText(member.getName());
            viewHodler.setVisible(R.id.logo, true);
            viewHodler.setVisible(R.id.logo_default, false);
            GlideImgManager.getInstance().showImg(context, (ImageView) viewHodler.getView(R.id.logo), member.getLogo());
            // Clears a button listener left from a reused row, so tapping a person's placeholder
            // does nothing.
            viewHodler.getView(R.id.logo_default).setOnClickListener(null);
        }

        if (isDeleteMode) {
            viewHodler.getView(R.id.cancel).setVisibility(View.VISIBLE);
        } else {
            viewHodler.getView(R.id.cancel).setVisibility(View.GONE);
        }
        // Set on every row, buttons included; the posted event carries the member's account id.
        viewHodler.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMember(member);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_group_manager_list;
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        // Only sets the flag and refreshes nothing, so the rows change on the next bind.
        isDeleteMode = deleteMode;
    }

    private void gotoSelectGroupMember() {
        Intent intent = new Intent("com.lianxi.help.action.goto.select.manager");
        EventBus.getDefault().post(intent);
    }

    private void deleteMember(GroupMember member) {
        Intent intent = new Intent("com.lianxi.help.action.delete.manager");
        intent.putExtra("accountId", member.getAccountId());
        EventBus.getDefault().post(intent);
    }

    private void changeMode() {
        Intent intent = new Intent("com.lianxi.help.action.set.manager.change.mode");
        EventBus.getDefault().post(intent);
    }
}
