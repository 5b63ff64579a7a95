/*
 * Chat card bubble that inflates cus_im_card_view and fills its avatar, group logo, name, id and
 * title views. setLogo and setGroupLogoMe each show one image view and hide the other, so only one
 * logo is visible at a time. The text setters write straight into the inflated views, so init must
 * have run first, which every constructor ensures.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.util.GlideImgManager;
import basic.common.widget.image.CircularImage;
import basic.common.widget.image.RoundedImageView;

import com.lanterel.instantgame.R;

public class CusIMCardView extends RelativeLayout {
    private Context context;
    private LinearLayout cardEntity;
    private View parentMe;
    private CircularImage logoMe;
    private RoundedImageView groupLogo;
    private TextView nameViewMe;
    private TextView idViewMe;
    private TextView titleMe;
    private boolean isGroupCard = false;
    private boolean isReport = false;

    public CusIMCardView(Context context) {
        super(context);
        this.init(context);
    }

    public CusIMCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public CusIMCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Shared by all three constructors. The casts must match the view types declared in the
     * layout, or inflation-time lookups throw ClassCastException.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.cus_im_card_view, this);
        this.cardEntity = (LinearLayout)this.findViewById(R.id.card_entity);
        this.parentMe = this.findViewById(R.id.card_frame_me);
        this.logoMe = (CircularImage)this.findViewById(R.id.chat_card_logo_me);
        this.nameViewMe = (TextView)this.findViewById(R.id.chat_card_contact_name_me);
        this.idViewMe = (TextView)this.findViewById(R.id.chat_card_contact_account_id_me);
        this.titleMe = (TextView)this.findViewById(R.id.chat_card_title_board_me);
        this.groupLogo = (RoundedImageView)this.findViewById(R.id.chat_card_group_logo_me);
    }

    public boolean isReport() {
        return this.isReport;
    }

    public void setReport(boolean report) {
    }

    public void showMe() {
    }

    public void showOther() {
    }

    public void setLogo(String imgUrl) {
        // 0 is View.VISIBLE and 8 is View.GONE. Hiding the group logo leaves the round avatar
        // alone in its slot.
        this.logoMe.setVisibility(0);
        GlideImgManager.getInstance().showImg(this.context, this.logoMe, imgUrl);
        this.groupLogo.setVisibility(8);
    }

    public void setGroupLogoMe(String imgUrl, int size, int index) {
        // The reverse of setLogo: the rounded group logo is shown and the avatar is gone.
        this.groupLogo.setVisibility(0);
        GlideImgManager.getInstance().showImg(this.context, this.groupLogo, imgUrl);
        this.logoMe.setVisibility(8);
    }

    public void setNameView(String text) {
        this.nameViewMe.setText(text);
    }

    public void setIdView(long id) {
        // The id is shown as plain decimal text; for example, 1024 displays as "1024".
        this.idViewMe.setText(id + "");
    }

    public void setIdView(String text) {
        this.idViewMe.setText(text);
    }

    public void setTitle(String text) {
        this.titleMe.setText(text);
    }
}
