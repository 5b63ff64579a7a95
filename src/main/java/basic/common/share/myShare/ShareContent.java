/*
 * Mutable holder for one share request; ShareUtils.showShare reads its title, content, url, picUrl
 * and httpImg when building platform intents.
 */
package basic.common.share.myShare;

import android.graphics.Bitmap;

/**
 * 一次分享的内容：标题、文字、链接、图片，以及分享到的平台
 */
public class ShareContent {

    /**
     * Appended after a space to the text sent to WeChat and Weibo, and passed as targetUrl for QQ.
     */
    private String url;
    private String title;
    /**
     * Preferred over title for WeChat and Weibo text, sent alone for SMS, and sent as the QQ
     * summary.
     */
    private String content;
    // 1 为图片分享，其余为链接分享
    private int type;
    // 图片为网络地址(true)还是本地文件(false)
    private boolean httpImg;
    // QQ只分享图片
    private boolean qqOnlyImg;
    private Bitmap image;
    /**
     * Used as a remote image URL or as a local file path according to httpImg; showShare sends it
     * to QQ in the matching slot.
     */
    private String picUrl;
    // 平台名：Wechat、WechatMoments、QQ、QZone、Sinaweibo、ShortMessage
    private String platform;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHttpImg() {
        return httpImg;
    }

    public void setHttpImg(boolean httpImg) {
        this.httpImg = httpImg;
    }

    public boolean isQQOnlyImg() {
        return qqOnlyImg;
    }

    public void setQQOnlyImg(boolean qqOnlyImg) {
        this.qqOnlyImg = qqOnlyImg;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
