/*
 * Forwarding variant of the friend picker for creating a group chat. It reads an optional
 * AbsFilter from the extras and applies it to the list before sorting. It adds a list header with
 * the face-to-face group entry hidden. Picking one person returns that CloudContact; creating a
 * group returns the new room's id and name. Both finish with result -1 (RESULT_OK).
 */
package com.lanterel.instantgame.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import basic.common.filter.AbsFilter;
import basic.common.model.CloudContact;

import com.lanterel.instantgame.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>
 * 作用于 转发消息给联系人
 * <p>
 * 目的: 可以创建新群聊
 */

public class SelectContactsForTransmitCreateNewTalkAct extends SelectFriendToCreateTalkGroupAct {

    public static final String ARG_FILTER = "ARG_FILTER";

    public static final String RETURN_ROOM_NAME = "RETURN_ROOM_NAME";
    public static final String RETURN_ROOM_ID = "RETURN_ROOM_ID";
    public static final String RETURN_CLOUD_CONTACT = "RETURN_CLOUD_CONTACT";

    private AbsFilter filter;

    @Override
    protected void getBundle(Bundle bundle) {
        if (bundle != null) {
            // The filter is read before the superclass processes the bundle, so it is already in
            // place for later sorting.
            filter = (AbsFilter) bundle.getSerializable(ARG_FILTER);
        }
        super.getBundle(bundle);
    }

    @Override
    public boolean onSortData(ArrayList<CloudContact> dataList) {
        if (filter != null) { // 排除既有的人员
            // Filters the list passed in, in place, to exclude contacts that already exist, then
            // sorts it with the inherited comparator.
            filter.doFilter(dataList);
        }
        Collections.sort(dataList, comparator);
        return true;
    }


    @Override
    protected void confirmSelectSinglePerson(CloudContact person) {
        Intent intent = new Intent();
        intent.putExtra(RETURN_CLOUD_CONTACT, person);
        final int RETURN_OK = -1;
        setResult(RETURN_OK, intent);
        finish();
    }

    @Override
    protected void afterTalkGroupCreate(long roomId, String roomName) {
        Intent intent = new Intent();
        intent.putExtra(RETURN_ROOM_NAME, roomName);
        intent.putExtra(RETURN_ROOM_ID, roomId);
        final int RETURN_OK = -1;
        setResult(RETURN_OK, intent);
        finish();
    }

    /**
     * 作用于 转发消息给联系人
     * 在列表中,添加一个 Header
     */
    @Override
    protected void createSearchTopLayout() {
        super.createSearchTopLayout();
        // 添加 header
        adapter.setHeaderAndEmpty(true);
        View header = LayoutInflater.from(context).inflate(R.layout.header_select_friend_to_create_talk_group, null);
        header.findViewById(R.id.select_group_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 隐藏当面创建群聊
        header.findViewById(R.id.face_to_face_create_group_frame).setVisibility(View.GONE);
        adapter.setHeaderView(header);
    }
}
