/*
 * Launches the picture picker with a count limit and a GIF option, and later unpacks its result.
 * selectPic and onActivityResult are linked by REQUEST_CODE_SELECT_PIC. The Activity or Fragment
 * that started the picker must pass its onActivityResult arguments here for the listener to
 * receive the chosen paths.
 */
package basic.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanterel.instantgame.config.Config;

import java.util.ArrayList;

import basic.common.widget.view.selectphoto.widget.PicSelectAct;

/**
 * 从相册选图：打开选图页(PicSelectAct)，在 onActivityResult 里取回选中的图片路径
 */
public class SelectMediaUtil {

    /** 选图的请求码 */
    public static final int REQUEST_CODE_SELECT_PIC = 7301;

    private static SelectMediaUtil instance;

    public interface OnActivityResultListener {
        void onGetImage(ArrayList<String> imgSrcList);
    }

    public static synchronized SelectMediaUtil getInstance() {
        if (instance == null) {
            instance = new SelectMediaUtil();
        }
        return instance;
    }

    /**
     * @param fragment 不为null时由 fragment 接收结果，否则由 context(Activity)接收
     * @param maxCount 最多选几张
     * @param single   为true时只选一张
     * @param showGif  是否列出GIF
     */
    public void selectPic(Context context, Fragment fragment, int maxCount, boolean single, boolean showGif) {
        // The limit goes to Config.setLimit rather than into the intent, and single overrides
        // maxCount with 1.
        Config.setLimit(single ? 1 : maxCount);
        Intent intent = new Intent(context, PicSelectAct.class);
        intent.putExtra(PicSelectAct.KEY_IS_SHOW_GIF, showGif);
        // A fragment receives the result in its own onActivityResult. With no fragment and a
        // context that is not an Activity, nothing is started.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
        } else if (context instanceof Activity) {
            IntentUtil.startActivityForResultWithAnim((Activity) context, intent, REQUEST_CODE_SELECT_PIC);
        }
    }

    /**
     * 选图页返回时把选中的路径交给 listener；其它请求不处理
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, OnActivityResultListener listener) {
        // Cancelled picks, other request codes, a missing intent or a missing listener are
        // ignored, and the listener is not called.
        if (requestCode != REQUEST_CODE_SELECT_PIC || resultCode != Activity.RESULT_OK || data == null || listener == null) {
            return;
        }
        listener.onGetImage(data.getStringArrayListExtra(PicSelectAct.KEY_IMAGES_STRLIST));
    }
}
