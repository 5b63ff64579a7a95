package com.lanterel.instantgame.ui.game.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.util.GlideImgManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.game.RecommendGame;

import java.util.List;

/**
 * 游戏首页的游戏格子：图标、名字，格子布局(item_game_grid)另有玩过人数
 */
public class GameListAdapter extends BaseQuickAdapter<RecommendGame, BaseViewHolder> {

    public GameListAdapter(int layoutResId, @Nullable List<RecommendGame> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendGame item) {
        helper.setText(R.id.tv_name, item.getName());
        TextView tvNum = helper.getView(R.id.tv_num);
        if (tvNum != null) {
            tvNum.setText(tvNum.getContext().getString(R.string.game_played_num, item.getPlayed_num()));
        }
        ImageView ivImage = helper.getView(R.id.iv_image);
        GlideImgManager.getInstance().showImg(ivImage.getContext(), ivImage, item.getSmall_img());
    }
}
