/*
 * Starts activities with a fade transition played right after the start, and builds view intents
 * for a media URL and for a contact detail URI. Every start path ends in the Activity overloads,
 * which call overridePendingTransition immediately after startActivity or startActivityForResult.
 * A context that is not an Activity skips the transition and launches in a new task instead. The
 * two intent builders wrap the launch in try/catch, so a missing handler only prints a stack
 * trace.
 */
package basic.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import basic.common.config.UriConfig;

/**
 * 界面跳转：带切换动画的 startActivity / startActivityForResult
 */
public class IntentUtil {

    /** 默认的切换动画：淡入淡出 */
    public static final int ANIM_IN = android.R.anim.fade_in;
    public static final int ANIM_OUT = android.R.anim.fade_out;

    public static void startActivityWithAnim(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // A transition can only be overridden on an Activity. Any other context, such as an
        // application or service context, must add FLAG_ACTIVITY_NEW_TASK or Android refuses the
        // start.
        if (context instanceof Activity) {
            startActivityWithAnim((Activity) context, intent, ANIM_IN, ANIM_OUT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * inAnim/outAnim 为0时不做动画
     */
    public static void startActivityWithAnim(Activity activity, Intent intent, int inAnim, int outAnim) {
        if (activity == null || intent == null) {
            return;
        }
        // The transition override applies to the launch just made, so it has to follow the start
        // call and cannot come before it.
        activity.startActivity(intent);
        activity.overridePendingTransition(inAnim, outAnim);
    }

    public static void startActivityForResultWithAnim(Activity activity, Intent intent, int requestCode) {
        startActivityForResultWithAnim(activity, intent, requestCode, ANIM_IN, ANIM_OUT);
    }

    public static void startActivityForResultWithAnim(Activity activity, Intent intent, int requestCode, int inAnim, int outAnim) {
        if (activity == null || intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(inAnim, outAnim);
    }

    /**
     * 用系统播放器播放视频
     */
    public static void gotoMediaPlayerActivity(Context context, String url, String thumb, String title) {
        gotoMediaPlayerActivity(context, url, thumb, title, false);
    }

    /**
     * @param isVideo true 时按视频类型打开，否则交给系统按地址判断
     */
    public static void gotoMediaPlayerActivity(Context context, String url, String thumb, String title, boolean isVideo) {
        if (context == null || StrUtil.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (isVideo) {
            intent.setDataAndType(Uri.parse(url), "video/*");
        } else {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("thumb", thumb);
        intent.putExtra("title", title);
        // A start that fails, including one with no matching handler, is caught here and only
        // logged, so the caller gets no signal.
        try {
            startActivityWithAnim(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开个人资料页(按 URI 跳转，与 LXUtil.seeContact 相同)
     */
    public static void gotoPersonAct(Context context, long accountId, long roomId, String source) {
        if (context == null) {
            return;
        }
        // The last dotted segment of the package name forms the contacts scheme. For example,
        // package a.b.demo gives demo_contacts, combined with action detail.
        String[] split = context.getPackageName().split("\\.");
        String uri = UriConfig.getAction(split[split.length - 1] + "_contacts", "detail");
        Intent intent = new Intent("com.lanterel.instantgame.action.view");
        intent.setData(Uri.parse(uri));
        intent.putExtra("roomId", roomId);
        intent.putExtra("showAccountId", accountId);
        intent.putExtra("source", source);
        try {
            startActivityWithAnim(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
