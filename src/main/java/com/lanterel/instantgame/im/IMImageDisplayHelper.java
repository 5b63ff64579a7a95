/*
 * Sizes and loads the picture of a chat message. When a parent layout is given, it first sizes
 * that layout from the width and height stored in the message's ext JSON. It then picks the first
 * usable path from the message and hands it to GlideImgManager.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import basic.common.util.AndroidFileUtils;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.PixelUtil;
import basic.common.util.StrUtil;

import org.json.JSONObject;

public class IMImageDisplayHelper {
    public static void displayImg(Context context, ImageView imgIv, IM im, @Nullable IMPictureParentLayout parentLayout) {
        if (parentLayout != null) {

            // Any exception while reading the size leaves the parent layout's size unchanged, and
            // the image is still loaded below.
            try {
                String extJson = im.getExtJson();
                if (!TextUtils.isEmpty(extJson)) {

                    JSONObject jsonObject = JsonUtil.opt(extJson, "imageSize", JSONObject.class);
                    int width = jsonObject.optInt("width");
                    int height = jsonObject.optInt("height");
                    int pWidth;
                    int pHeight;
                    // Landscape or square images get a fixed 140dp width and a height scaled by
                    // the same ratio, with a floor of 40dp. At 3 px per dp, a 1000x500 image gives
                    // ratio 420/1000=0.42 and height 210px. Portrait images get 80dp by 140dp.
                    // Missing fields read as 0, so width>=height holds, the ratio is Infinity, 0
                    // times Infinity is NaN, which casts to 0, and the height falls to the 40dp
                    // floor.
                    if (width >= height) {
                        float ratio = (float) PixelUtil.dp2px(context, 140.0F) / width;
                        pWidth = PixelUtil.dp2px(context, 140.0F);
                        pHeight = Math.max((int) (ratio * height), PixelUtil.dp2px(context, 40.0F));
                    } else {
                        pWidth = PixelUtil.dp2px(context, 80.0F);
                        pHeight = PixelUtil.dp2px(context, 140.0F);
                    }

                    parentLayout.changeViewSize(pWidth, pHeight);
                }
            } catch (Exception e) {
            }
        }


        // A type-1 message with an existing local original shows that original. Otherwise it tries
        // the file image path, then the temp path, then the file path. If one of the first two
        // passes the URL check but is not an existing file, the middle logo of the file path is
        // shown instead. The last branch passes the formatted file image path without any check.
        if (im.getFileType() == 1 &&
                StrUtil.isUrl(ImageUrlUtil.formatPictureUrl(im.getTempFilePathOri())) &&
                AndroidFileUtils.isFileExist(im.getTempFilePathOri())) {
            GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.formatPictureUrl(im.getTempFilePathOri()));
        } else {
            if (StrUtil.isUrl(ImageUrlUtil.formatPictureUrl(im.getFileImagePath()))) {
                if (AndroidFileUtils.isFileExist(im.getFileImagePath())) {
                    GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.formatPictureUrl(im.getFileImagePath()));
                } else {
                    GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.getMiddleLogo(im.getFilePath()));
                }
            } else if (StrUtil.isUrl(ImageUrlUtil.formatPictureUrl(im.getTempFilePath()))) {
                if (AndroidFileUtils.isFileExist(im.getTempFilePath())) {
                    GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.formatPictureUrl(im.getTempFilePath()));
                } else {
                    GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.getMiddleLogo(im.getFilePath()));
                }
            } else if (StrUtil.isUrl(ImageUrlUtil.formatPictureUrl(im.getFilePath()))) {
                GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.getMiddleLogo(im.getFilePath()));
            } else {
                GlideImgManager.getInstance().showImg(context, imgIv, ImageUrlUtil.formatPictureUrl(im.getFileImagePath()));
            }
        }
    }
}
