/*
 * Binds custom face items to grid cells for IMCustomFaceAct. Real faces load their picture through
 * Glide and show a checkbox only while isDelete is set; the item with id -1 shows the add icon,
 * with its checkbox hidden and disabled. Each checkbox change is written to the item's checked
 * flag and reported to OnImageSelectedListener, first with the item and then through
 * notifyChecked. The activity uses these calls to keep its delete list and counter.
 */
package com.lanterel.instantgame.im;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import basic.common.config.Constants;
import basic.common.model.FaceObject;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.widget.adapter.AbsViewHolderAdapter;
import basic.common.widget.adapter.BaseViewHodler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.instantgame.R;

public class IMCustomFaceAdapter extends AbsViewHolderAdapter<FaceObject> {
    private OnImageSelectedListener onImageSelectedListener;
    /**
     * Read only during binding, so a change takes effect after the caller's notifyDataSetChanged.
     */
    private boolean isDelete = false;

    public IMCustomFaceAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_im_custom_face;
    }

    @Override
    public void convert(BaseViewHodler holder, final FaceObject itemData) {
        ImageView mImageView = (ImageView) holder.getView(R.id.iv_image);
        final CheckBox mCheckBox = (CheckBox) holder.getView(R.id.checkBox);

        if (itemData.getId() != -1) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mCheckBox.setEnabled(true);
            if (isDelete) {
                mCheckBox.setVisibility(View.VISIBLE);
            } else {
                mCheckBox.setVisibility(View.GONE);
            }

            // Non-gif faces use the middle-size logo URL; gif faces switch to the full picture URL
            // and to CENTER_INSIDE, so the image is scaled to fit instead of cropped.
            String iconPath = ImageUrlUtil.getMiddleLogo(itemData.getFilePath());

            // file type 2: gif
            if (itemData.getFileType() == 2) {
                //gif 地址
                iconPath = ImageUrlUtil.formatPic(itemData.getFilePath(), Constants.DOMAIN_PIC);
                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.app_default_search_logo).error(R.drawable.app_default_search_logo_false);


            Glide.with(context)
                    .load(iconPath)
                    .apply(options)
                    .into(mImageView);

            // The checkbox state comes from itemData.isChecked(), which the listener below keeps
            // in step with the box.
            mCheckBox.setOnCheckedChangeListener(null);
            if (itemData.isChecked()) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

        } else {
            mCheckBox.setVisibility(View.GONE);
            mCheckBox.setEnabled(false);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setBackgroundResource(R.color.transparent);
            GlideImgManager.getInstance().showImg(context, mImageView, R.drawable.icon_face_add_custom);
        }


        // A new listener is set on every bind, after setChecked has run above. The setChecked
        // calls therefore do not trigger the new listener, and a recycled view's old listener
        // is cleared before them.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The item's stored flag is read before it is overwritten, so the pop animation
                // plays only when a box goes from unchecked to checked.
                if (!itemData.isChecked() && isChecked) {
                    addAnimation(mCheckBox);
                }
                itemData.setChecked(isChecked);

                // Without a listener, the item's flag still changes but nothing else learns of it.
                if (onImageSelectedListener != null) {
                    onImageSelectedListener.selectedImageBean(itemData, isChecked);
                    onImageSelectedListener.notifyChecked();
                }
            }
        });
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    private void addAnimation(View v) {
        // Scales from half size up past full size to 1.3, then settles back at 1.0, on both axes
        // within 150 ms.
        float[] vaules = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(v, "scaleX", vaules),
                ObjectAnimator.ofFloat(v, "scaleY", vaules)
        );
        set.setDuration(150).start();
    }

    public OnImageSelectedListener getOnImageSelectedListener() {
        return onImageSelectedListener;
    }

    public void setOnImageSelectedListener(OnImageSelectedListener onImageSelectedListener) {
        this.onImageSelectedListener = onImageSelectedListener;
    }

    /**
     * Implemented by the activity; on every checkbox change selectedImageBean runs first, so the
     * count read in notifyChecked already includes that change.
     */
    public interface OnImageSelectedListener {
        /*** 数据刷新 ***/
        void notifyChecked();

        /*** 选中image对象 ***/
        void selectedImageBean(FaceObject imageBean, boolean isSelected);
    }
}
