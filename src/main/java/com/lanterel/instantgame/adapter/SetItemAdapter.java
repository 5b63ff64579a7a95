/*
 * BaseAdapter for a settings ListView that uses a single row layout holding a header part, a
 * normal item part and a logout part. getView shows exactly one of these per row according to the
 * SetItem. Because rows are recycled between kinds, every branch resets the visibility of the
 * parts it does not use.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.StrUtil;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.user.SetItem;

import java.util.ArrayList;

/**
 * 设置列表(ListView)的适配器：分组头画成间隔(可带文字)，不可点击；
 * 普通行显示标题、右侧文字，type 1 为开关，2 为箭头，-1 为居中的退出行
 */
public class SetItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SetItem> data;

    public SetItemAdapter(Context context, ArrayList<SetItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public SetItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    //分组头不可点击
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHead();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; its parts still hold whatever the previous
        // item set.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_list, parent, false);
        }
        SetItem item = getItem(position);
        View ll_head = convertView.findViewById(R.id.ll_head);
        TextView tv_head = convertView.findViewById(R.id.tv_head);
        View ll_item = convertView.findViewById(R.id.ll_item);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        CheckBox cb_check = convertView.findViewById(R.id.cb_check);
        ImageView iv_arrow = convertView.findViewById(R.id.iv_arrow);
        TextView tv_logout = convertView.findViewById(R.id.tv_logout);

        if (item.isHead()) {
            ll_head.setVisibility(View.VISIBLE);
            ll_item.setVisibility(View.GONE);
            tv_logout.setVisibility(View.GONE);
            // A header without text hides its label and shows only as a gap.
            tv_head.setVisibility(StrUtil.isNotEmpty(item.getText()) ? View.VISIBLE : View.GONE);
            tv_head.setText(item.getText());
            return convertView;
        }
        ll_head.setVisibility(View.GONE);
        // Type -1 shows only the centered logout text, taken from the item's title.
        if (item.getType() == -1) {
            //退出
            ll_item.setVisibility(View.GONE);
            tv_logout.setVisibility(View.VISIBLE);
            tv_logout.setText(item.getTitle());
            return convertView;
        }
        tv_logout.setVisibility(View.GONE);
        ll_item.setVisibility(View.VISIBLE);
        tv_title.setText(item.getTitle());
        // A null name is shown as empty text, so a recycled row does not keep an old value.
        tv_name.setText(item.getName() == null ? "" : item.getName());
        cb_check.setVisibility(item.getType() == 1 ? View.VISIBLE : View.GONE);
        // The checked state is set even when the switch is hidden, so recycled rows never carry a
        // stale state.
        cb_check.setChecked(item.isChecked());
        iv_arrow.setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
