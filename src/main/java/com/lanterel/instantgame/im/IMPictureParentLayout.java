/*
 * Stacks three children in one frame: an IMPictureView that fills it with center-crop scaling, a
 * centered play icon that starts hidden, and an IMPictureUploadCompleteAnimView on top, which is
 * drawn last because it is added last. The picture view gets a reference to the overlay. Callers
 * reach both through the getters and resize them together through changeViewSize.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanterel.instantgame.R;

public class IMPictureParentLayout extends FrameLayout {

    private IMPictureView imPictureView;
    private IMPictureUploadCompleteAnimView imPictureUploadCompleteAnimView;

    public IMPictureParentLayout(@NonNull Context context) {
        super(context);
        init(null);
    }

    public IMPictureParentLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IMPictureParentLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    private void init(AttributeSet attrs) {
        // Both picture children receive the same AttributeSet, so attributes set on this layout in
        // XML also reach them; the one-argument constructor passes null here.
        imPictureView = new IMPictureView(getContext(), attrs);
        imPictureUploadCompleteAnimView = new IMPictureUploadCompleteAnimView(getContext(), attrs);
        LayoutParams LayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imPictureView.setLayoutParams(LayoutParams2);
        imPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams LayoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imPictureUploadCompleteAnimView.setLayoutParams(LayoutParams3);

        ImageView imageViewPlay = new ImageView(getContext());
        LayoutParams imageViewPlayLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewPlayLayoutParams.gravity = Gravity.CENTER;
        imageViewPlay.setLayoutParams(imageViewPlayLayoutParams);
        // No field keeps the play icon, so outside code must look it up with
        // findViewById(R.id.video_play) to change its visibility.
        imageViewPlay.setId(R.id.video_play);
        imageViewPlay.setImageResource(R.drawable.video_play_icon_in_im_video_list);
        imageViewPlay.setVisibility(GONE);

        addView(imPictureView);
        addView(imageViewPlay);
        addView(imPictureUploadCompleteAnimView);
        imPictureView.setImPictureUploadCompleteAnimView(imPictureUploadCompleteAnimView);
    }


    public void changeViewSize(int width, int height) {
        // Requires that this layout already has layout params, for example after it is added to a
        // parent; before that, getLayoutParams returns null and this line throws. Only the picture
        // and the overlay are resized, while the play icon keeps its wrap-content size, centered.
        ViewGroup.LayoutParams LayoutParams1 = getLayoutParams();
        LayoutParams1.width = width;
        LayoutParams1.height = height;
        requestLayout();

        ViewGroup.LayoutParams LayoutParams2 = imPictureView.getLayoutParams();
        LayoutParams2.width = width;
        LayoutParams2.height = height;
        imPictureView.requestLayout();

        ViewGroup.LayoutParams LayoutParams3 = imPictureUploadCompleteAnimView.getLayoutParams();
        LayoutParams3.width = width;
        LayoutParams3.height = height;
        imPictureUploadCompleteAnimView.requestLayout();
    }

    public IMPictureView getImPictureView() {
        return imPictureView;
    }

    public IMPictureUploadCompleteAnimView getImPictureUploadCompleteAnimView() {
        return imPictureUploadCompleteAnimView;
    }
}
