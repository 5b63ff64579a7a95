/*
 * Routes share requests to WeChat, QQ, Weibo or SMS. WeChat and Weibo receive a plain-text
 * ACTION_SEND intent aimed at their package, with WeChat Moments aimed at a specific activity. QQ
 * requests are packed into a Bundle and handed to QQCallBackAct along with
 * ACTION_QQ_SHARE_RESPONSE. Each platform path first checks that the client is installed and shows
 * a notice otherwise. The invite helpers build their text and link from the signed-in contact's
 * name and invite code.
 */
package basic.common.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import basic.common.config.StaticResourceUrl;
import basic.common.log.LoggerUtil;
import basic.common.login.QQCallBackAct;
import basic.common.model.CloudContact;
import basic.common.share.myShare.ShareContent;
import basic.common.util.StrUtil;
import basic.common.util.WeiboUtil;
import basic.common.widget.application.LXApplication;
import basic.common.wx.WXUtil;

import com.lanterel.instantgame.config.Config;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 分享到微信、QQ、微博和短信。微信、微博通过系统分享交给对应客户端；QQ经 QQCallBackAct 调用QQ SDK
 */
public class ShareUtils {

    /** 群/内容分享链接，后接id */
    public static final String SHARE_URL = Config.STATICRESOURCE_URL + "frondend/FunGameInvite/share.html?id=";
    public static final String SHARE_DEFAULT_IMG_URL = StaticResourceUrl.SHARE_DEFAULT_IMG_URL;

    /**
     * Passed to QQCallBackAct as the response action, so code waiting for the QQ share result
     * listens for this string.
     */
    public static final String ACTION_QQ_SHARE_RESPONSE = "com.lanterel.instantgame.action.share.qq";

    private static final String PACKAGE_WX = "com.tencent.mm";
    private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";

    private static final String INVITE_TITLE = "开心玩赚小游戏";
    private static final String INVITE_TEXT = "你有一个红包待领取开心玩赚小游戏 随时随地交朋友 快来和我一起吧~";

    /**
     * 按平台分享内容
     *
     * @param silent 未用
     */
    public static void showShare(Activity activity, String platform, boolean silent, ShareContent sv) {
        // Platform strings must match exactly, case included; an unknown platform does nothing.
        if ("Wechat".equals(platform)) {
            sendToWeChat(activity, text(sv), false);
        } else if ("WechatMoments".equals(platform)) {
            sendToWeChat(activity, text(sv), true);
        } else if ("QQ".equals(platform) || "QZone".equals(platform)) {
            // picUrl goes into exactly one of the remote or local image slots, chosen by
            // isHttpImg.
            sendToQQ(activity, "QZone".equals(platform), sv.getTitle(), sv.getContent(), sv.getUrl(),
                    sv.isHttpImg() ? sv.getPicUrl() : null, sv.isHttpImg() ? null : sv.getPicUrl());
        } else if ("Sinaweibo".equals(platform)) {
            if (!WeiboUtil.isWeiboClientAvailable(activity)) {
                LoggerUtil.show(activity, "请先安装微博~");
                return;
            }
            Intent intent = textIntent(text(sv));
            intent.setPackage(PACKAGE_WEIBO);
            activity.startActivity(intent);
        } else if ("ShortMessage".equals(platform)) {
            // SMS uses only the content, not the title or link, and leaves the recipient blank.
            sendSMS(activity, "", sv.getContent());
        }
    }

    /**
     * 把邀请链接分享到微信好友或朋友圈
     */
    public static void shareWeChat(Context context, boolean timeline) {
        // The message text is the fixed invite sentence plus the invite link, separated by a
        // space.
        sendToWeChat(context, INVITE_TEXT + " " + inviteUrl(), timeline);
    }

    /**
     * 把邀请链接分享到QQ好友或QQ空间
     */
    public static void shareQQ(Context context, boolean qzone) {
        sendToQQ(context, qzone, INVITE_TITLE, INVITE_TEXT, inviteUrl(), SHARE_DEFAULT_IMG_URL, null);
    }

    /**
     * 打开短信编辑，收件人可为空
     */
    public static void sendSMS(Context context, String to, String body) {
        // A null recipient becomes an empty smsto: address, so the user picks the recipient in the
        // messaging app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (to == null ? "" : to)));
        intent.putExtra("sms_body", body);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.show(context, "无法发送短信");
        }
    }

    private static String inviteUrl() {
        CloudContact me = LXApplication.getInstance().getCloudContact();
        // The name is URL-encoded so that spaces or non-ASCII characters survive in the query. If
        // encoding fails, the name stays empty but the invite code is still sent.
        String name = "";
        try {
            name = URLEncoder.encode(me.getName() == null ? "" : me.getName(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StaticResourceUrl.INVITELANDING + "username=" + name + "&code=" + me.getInvite_code();
    }

    private static String text(ShareContent sv) {
        // Content is preferred over title, and the link is appended after a space. Content "Hi"
        // with url "u" gives "Hi u"; with neither text nor link the result is empty.
        StringBuilder sb = new StringBuilder();
        if (StrUtil.isNotEmpty(sv.getContent())) {
            sb.append(sv.getContent());
        } else if (StrUtil.isNotEmpty(sv.getTitle())) {
            sb.append(sv.getTitle());
        }
        if (StrUtil.isNotEmpty(sv.getUrl())) {
            sb.append(' ').append(sv.getUrl());
        }
        return sb.toString();
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static void sendToWeChat(Context context, String text, boolean timeline) {
        if (!WXUtil.isWeixinAvilible(context)) {
            LoggerUtil.show(context, "请先安装微信~");
            return;
        }
        Intent intent = textIntent(text);
        if (timeline) {
            // Moments needs an explicit component, while a chat share only restricts the package
            // and lets the system pick the matching activity.
            intent.setComponent(new ComponentName(PACKAGE_WX, WX_TIMELINE_UI));
        } else {
            intent.setPackage(PACKAGE_WX);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.show(context, "分享失败");
        }
    }

    /**
     * QQ分享：参数按QQ SDK的键放入Bundle，交给 QQCallBackAct
     */
    private static void sendToQQ(Context context, boolean qzone, String title, String summary, String targetUrl,
                                 String imageUrl, String imageLocalUrl) {
        if (!WXUtil.isQQClientAvailable(context)) {
            LoggerUtil.show(context, "请先安装QQ~");
            return;
        }
        Bundle bundle = new Bundle();
        // 1 为图文链接分享(QQ好友)/分享到空间(QQ空间)
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        if (qzone) {
            // QZone takes a list under imageUrl holding at most one image: the remote one if
            // present, otherwise the local one. The list is sent even when it is empty.
            ArrayList<String> images = new ArrayList<>();
            if (StrUtil.isNotEmpty(imageUrl)) {
                images.add(imageUrl);
            } else if (StrUtil.isNotEmpty(imageLocalUrl)) {
                images.add(imageLocalUrl);
            }
            bundle.putStringArrayList("imageUrl", images);
        } else {
            // QQ friends get separate imageUrl and imageLocalUrl strings, and both may be set.
            if (StrUtil.isNotEmpty(imageUrl)) {
                bundle.putString("imageUrl", imageUrl);
            }
            if (StrUtil.isNotEmpty(imageLocalUrl)) {
                bundle.putString("imageLocalUrl", imageLocalUrl);
            }
        }
        Intent intent = new Intent(context, QQCallBackAct.class);
        intent.putExtra(QQCallBackAct.KEY_ACT_TYPE, QQCallBackAct.TYPE_SHARE_ACT);
        intent.putExtra(QQCallBackAct.KEY_RESPONSE_ACTION, ACTION_QQ_SHARE_RESPONSE);
        intent.putExtra(QQCallBackAct.KEY_SHARE_TYPE, qzone ? 1 : QQCallBackAct.TYPE_SHARE_QQ);
        intent.putExtra(QQCallBackAct.KEY_SHARE_DATA, bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
