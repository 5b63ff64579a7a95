/*
 * Binds each recommended game to a card row with its name, play count, and small image loaded
 * through the Glide wrapper. The bottom strip takes the game's background colour when a non-empty
 * value is given and it parses.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.util.GlideImgManager;
import basic.common.util.StrUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.game.RecommendGame;

import java.util.List;

public class PersonGameListAdapter extends BaseQuickAdapter<RecommendGame, BaseViewHolder> {

    private Context mContext;

    public PersonGameListAdapter(@Nullable Context context, @Nullable List<RecommendGame> data) {
        super(R.layout.item_person_game, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendGame item) {
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_num = helper.getView(R.id.tv_num);
        ImageView iv_image = helper.getView(R.id.iv_image);
        LinearLayout ll_bottom = helper.getView(R.id.ll_bottom);

        if (item != null) {
            tv_name.setText(item.getName());
            tv_num.setText(item.getPlayed_num() + "");

            // The same white game-logo drawable is passed as both drawable arguments of showImg.
            GlideImgManager.getInstance().showImg(mContext, iv_image, item.getSmall_img(), R.drawable.bg_game_logo_white, R.drawable.bg_game_logo_white);

            // Color.parseColor throws IllegalArgumentException on text it cannot read, such as a
            // value without a leading #. The catch logs the exception, and the strip keeps the
            // colour it already had, just as it does when the value is empty.
            try {
                if (StrUtil.isNotEmpty(item.getBackground_color())) {
                    ll_bottom.setBackgroundColor(Color.parseColor(item.getBackground_color()));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }
}
