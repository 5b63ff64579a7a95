/*
 * Binds each recommended contact to a row with a name, a contact logo, and a follow button whose
 * look depends on the follow flag. Taps on the logo or on the button go to a single
 * OnViewClickListener as an action type plus the item's data position. The follow action itself is
 * left to that listener.
 */
package com.lanterel.instantgame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import basic.common.model.CloudContact;
import basic.common.widget.view.LXContactLogo;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.instantgame.R;

import java.util.List;

public class RecommendPersonListAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

    private Context mContext;

    public RecommendPersonListAdapter(@Nullable Context context, @Nullable List<CloudContact> data) {
        super(R.layout.item_message_recommend_person_layout, data);
        mContext = context;
    }

    /**
     * Action codes passed as the first argument of onViewClick, telling the listener which view
     * was tapped.
     */
    public static final int TYPE_CLICK_FOLLOW = 1;
    public static final int TYPE_CLICK_LOGO = 2;

    @Override
    protected void convert(final BaseViewHolder helper, CloudContact item) {
        // Header rows are subtracted so the reported position indexes the data list. The value is
        // captured when the row is bound and used later by the click handlers.
        final int position = helper.getLayoutPosition() - getHeaderLayoutCount();

        TextView tv_title = helper.getView(R.id.name);
        TextView tv_follow = helper.getView(R.id.tv_follow);
        LXContactLogo lx_contact_logo = helper.getView(R.id.logo);
        LinearLayout ll_line_top = helper.getView(R.id.line_top);
        LinearLayout ll_line_bottom = helper.getView(R.id.line_bottom);
        if (item != null) {
            tv_title.setText(item.getName());
            lx_contact_logo.initContactLogo(item.getId(), item.getLogo(), item.getGender());
            // Only the value 1 counts as followed; any other value shows the follow state. Both
            // branches set the drawable, text, colour and background, so a recycled row carries
            // nothing over from its previous item.
            if (item.getIsFollow() == 1) {
                tv_follow.setCompoundDrawables(null, null, null, null);
                tv_follow.setText("已关注");
                tv_follow.setTextColor(mContext.getResources().getColor(R.color.public_txt_color_8B9BAF));
                tv_follow.setBackgroundResource(R.drawable.bg_person_followed);
            } else {
                // setCompoundDrawables draws nothing for a drawable without bounds, so the heart's
                // bounds are set to its intrinsic size first.
                Drawable img = mContext.getResources().getDrawable(R.mipmap.icon_follow_heart);
                img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                tv_follow.setCompoundDrawables(img, null, null, null);
                tv_follow.setText("关注");
                tv_follow.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_follow.setBackgroundResource(R.drawable.bg_person_follow);
            }

            // The listener field is read at tap time, so calling setListener after rows are bound
            // still takes effect.
            lx_contact_logo.setmClickListener(new LXContactLogo.ClickListener() {
                @Override
                public void onClick() {
                    if (listener != null) {
                        listener.onViewClick(TYPE_CLICK_LOGO, position);
                    }
                }
            });
            tv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewClick(TYPE_CLICK_FOLLOW, position);
                    }
                }
            });
        }

    }

    protected OnViewClickListener listener;

    public OnViewClickListener getListener() {
        return listener;
    }

    public void setListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public interface OnViewClickListener {
        void onViewClick(int actionType, int position);
    }
}
