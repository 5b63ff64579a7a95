/*
 * Binds transmit-target rows with NormalPersonAdapter and its own layout, then chooses the logo
 * view for each row. Models of type 2 show MultiLogoView, filled from getMultiLogos(9), with the
 * single logo hidden. Every other type shows the single logo.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import basic.common.model.AbsModel;
import basic.common.widget.adapter.NormalPersonAdapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.ArrayList;

public class SelectTransmitTargetAdapter extends
        NormalPersonAdapter<AbsModel> {
    public SelectTransmitTargetAdapter(@NonNull Context context, ArrayList<AbsModel> list) {
        super(context,R.layout.item_select_transmit_target_layout,list);
    }

    @Override
    public void convert(BaseViewHolder holder, AbsModel absModel) {
        // The base binding runs first. Both branches then set the visibility of both views,
        // because recycled rows may still carry the other state.
        super.convert(holder, absModel);
        MultiLogoView multiLogoView = holder.getView(R.id.logo_multi);
        if(absModel.getModelType() == 2){
            multiLogoView.setVisibility(View.VISIBLE);
            multiLogoView.setImage(absModel.getMultiLogos(9));
            holder.getView(R.id.logo).setVisibility(View.GONE);
        } else {
            multiLogoView.setVisibility(View.GONE);
            holder.getView(R.id.logo).setVisibility(View.VISIBLE);
        }
    }
}
