/*
 * Binds each cash withdrawal record to a list row, showing the amount, the request time, and a
 * status text and icon. A month heading appears on the first row and on any row whose year or
 * month differs from the item before it, so consecutive records from the same month share one
 * heading.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.user.CashHistory;

import java.util.List;

public class CashHistoryListAdapter extends BaseQuickAdapter<CashHistory, BaseViewHolder> {

    private Context mContext;

    public CashHistoryListAdapter(@Nullable Context context, @Nullable List<CashHistory> data) {
        super(R.layout.item_get_cash_history, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CashHistory item) {
        // Header rows are subtracted so that position indexes mData directly; 0 is the first data
        // item.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();

        TextView spaceTime = helper.getView(R.id.spaceTime);
        ImageView iv_cash = helper.getView(R.id.iv_cash);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_status = helper.getView(R.id.tv_status);
        TextView tv_cash_num = helper.getView(R.id.tv_cash_num);

        if (item != null) {
            // The first data row has no predecessor to compare with, so it always shows its
            // heading.
            if (position == 0) {
                spaceTime.setVisibility(View.VISIBLE);
            } else {
                // Compares this item with the one just before it in mData. For example, two March
                // records in a row hide the second heading, while a March record followed by an
                // April one shows it.
                if ((DateUtil.isSameYear(mData.get(position - 1).getTime(), item.getTime()))
                        && (DateUtil.isSameMonth(mData.get(position - 1).getTime(), item.getTime()))) {
                    spaceTime.setVisibility(View.GONE);
                } else {
                    spaceTime.setVisibility(View.VISIBLE);
                }
            }
            spaceTime.setText(DateUtil.dateFormat(item.getTime(), "yyyy年MM月"));
            tv_cash_num.setText("¥" + item.getCashNum());
            tv_time.setText("申请时间：" + DateUtil.dateFormat(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
            // Statuses 1 and 2 both use the success icon. Any other value, including codes not
            // listed here, falls through to the failure text and icon.
            if (item.getStatus() == 1) {
                tv_status.setText("状态：进行中");
                iv_cash.setImageResource(R.mipmap.icon_cash_history_success);
            } else if (item.getStatus() == 2) {
                tv_status.setText("状态：提现成功");
                iv_cash.setImageResource(R.mipmap.icon_cash_history_success);
            } else {
                tv_status.setText("状态：提现失败");
                iv_cash.setImageResource(R.mipmap.icon_cash_history_faile);
            }
        }

    }
}
