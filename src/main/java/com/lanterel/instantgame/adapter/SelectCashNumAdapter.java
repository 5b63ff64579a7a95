/*
 * Binds each selectable withdrawal amount to a chip that shows the amount with a yuan suffix,
 * filled when the item is selected and outlined when it is not. A hint view appears only for the
 * amount "1".
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.user.SelectCashNum;

import java.util.List;

public class SelectCashNumAdapter extends BaseQuickAdapter<SelectCashNum, BaseViewHolder> {

    private Context mContext;

    public SelectCashNumAdapter(@Nullable Context context, @Nullable List<SelectCashNum> data) {
        super(R.layout.item_select_cash_num, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectCashNum item) {
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();

        TextView tv_num = helper.getView(R.id.tv_num);
        TextView tv_hite = helper.getView(R.id.tv_hite);

        if (item != null) {
            // This is an exact text match, so values such as "1.0" or " 1" keep the hint hidden. A
            // null cash number throws here.
            if (item.getCashNum().equals("1")) {
                tv_hite.setVisibility(View.VISIBLE);
            } else {
                tv_hite.setVisibility(View.GONE);
            }
            tv_num.setText(item.getCashNum() + "元");
            // Selection is read from the item on each bind, so moving the highlight means updating
            // the items' selected flags and rebinding the affected rows.
            if (item.isSelect()) {
                tv_num.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_num.setBackgroundResource(R.drawable.bg_login_f54b5b);
            } else {
                tv_num.setTextColor(mContext.getResources().getColor(R.color.public_txt_color_f54b5b));
                tv_num.setBackgroundResource(R.drawable.bg_login_stroke_f54b5b);
            }
        }

    }
}
