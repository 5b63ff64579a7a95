/*
 * Binds each Commodity to an item_store_list row. It loads the picture through GlideImgManager
 * using the Context kept from the constructor, then sets the name and the point cost followed by "
 * Token". When the item is null, convert sets nothing, so the row keeps whatever its reused views
 * already showed.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.GlideImgManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.mall.Commodity;

import java.util.List;

/**
 * 商城商品：图片、名称和兑换所需积分
 */
public class StoreListAdapter extends BaseQuickAdapter<Commodity, BaseViewHolder> {

    /**
     * Context passed to the image loader on every bind. The constructor accepts null here, and the
     * value is handed to showImg unchanged.
     */
    private Context mContext;

    public StoreListAdapter(@Nullable Context context, @Nullable List<Commodity> data) {
        super(R.layout.item_store_list, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Commodity item) {
        ImageView iv_image = helper.getView(R.id.iv_image);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_point = helper.getView(R.id.tv_point);

        if (item != null) {
            GlideImgManager.getInstance().showImg(mContext, iv_image, item.getImg());
            tv_name.setText(item.getName());
            // The point value is joined directly to the suffix, so a point of 500 shows as "500
            // Token".
            tv_point.setText(item.getPoint() + " Token");
        }
    }
}
