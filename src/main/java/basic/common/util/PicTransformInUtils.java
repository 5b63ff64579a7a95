/*
 * Opens the large-image viewer for an IM message, starting the transition from the thumbnail's
 * on-screen position. It corrects that start point for any part of the thumbnail clipped by the
 * list bounds. The message's comma-separated file paths become the viewer list. Only a single
 * image also gets its thumbnail path and a "width,height" size.
 */
package basic.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanterel.instantgame.im.IM;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 点开消息里的图片：从缩略图的位置带过渡动画进入看大图页。
 */
public class PicTransformInUtils {

    /**
     * @param topBound    列表可见区域顶部在屏幕上的 y，缩略图被它遮住时动画从可见部分开始
     * @param bottomBound 列表可见区域底部在屏幕上的 y
     */
    public static void picTransformIn(Context context, IM im, View view, int topBound, int bottomBound) {
        String filePath = im.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // 被遮住的高度：底部被遮为负，顶部被遮为正
        int offsetY = 0;
        int[] img = new int[2];
        view.getLocationOnScreen(img);
        // Bottom clipped: with top y 900, height 200 and bottomBound 1000, offsetY = -(200 - 100)
        // = -100.
        if (img[1] + view.getHeight() > bottomBound) {
            offsetY = -(view.getHeight() - (bottomBound - img[1]));
        }
        // Top clipped: y 50 with topBound 120 gives 70. When both edges are clipped, this top
        // value wins.
        if (img[1] < topBound) {
            offsetY = topBound - img[1];
        }

        ArrayList<String> paths = new ArrayList<String>(Arrays.asList(filePath.split(",")));
        ArrayList<String> thumbs = null;
        ArrayList<String> sizes = null;
        // For several images the thumbnail and size lists stay null.
        if (paths.size() == 1) {
            thumbs = new ArrayList<String>();
            thumbs.add(im.getFileImagePath());
            sizes = new ArrayList<String>();
            sizes.add(getImageSize(im.getExtJson()));
        }
        LXUtil.seeImageSmoothTransition(context, paths, thumbs, sizes, 0, view, offsetY);
    }

    /**
     * extJson 里的 imageSize 写成 "宽,高"，没有时为 "0,0"
     */
    private static String getImageSize(String extJson) {
        try {
            JSONObject imageSize = new JSONObject(extJson).optJSONObject("imageSize");
            if (imageSize != null) {
                // For example, width 640 and height 480 give "640,480"; a missing field counts as
                // 0.
                return imageSize.optInt("width") + "," + imageSize.optInt("height");
            }
        } catch (Exception e) {
            // extJson 为空或不是 JSON
        }
        return "0,0";
    }
}
