/*
 * Binds each earnings record to a list row with its title, signed coin amount, description and
 * formatted time. A null item sets nothing, so the recycled row keeps whatever its views last
 * showed.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import basic.common.util.DateUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.user.EarningsRecord;

import java.util.List;

public class EarningsRecordListAdapter extends BaseQuickAdapter<EarningsRecord, BaseViewHolder> {

    private Context mContext;

    public EarningsRecordListAdapter(@Nullable Context context, @Nullable List<EarningsRecord> data) {
        super(R.layout.item_wallet_statement, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, EarningsRecord item) {
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();

        TextView tv_title = helper.getView(R.id.taskNameTv);
        TextView tv_coins = helper.getView(R.id.coinTv);
        TextView tv_desc = helper.getView(R.id.taskDesc);
        TextView tv_time = helper.getView(R.id.timeTv);
        View spaceView = helper.getView(R.id.spaceView);

        if (item != null) {
            tv_title.setText(item.getTitle());
            // Only positive amounts get a leading plus; negative numbers already carry their
            // minus. For example, 5 shows as +5, -3 as -3, and 0 as plain 0.
            tv_coins.setText((item.getGoldNum() > 0 ? "+" : "") + item.getGoldNum() + "");
            tv_desc.setText(item.getDesc());
            tv_time.setText(DateUtil.dateFormat(item.getTime(), "yyyy-MM-dd HH:mm:ss"));
        }

    }
}
