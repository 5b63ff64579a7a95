package com.lanterel.instantgame.im;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享链接消息里的一条链接（IM.shareUrls 数组中的一项）
 */
public class ShareUrl implements Serializable {
    private String title;
    private String url;
    private String image;
    private String content;
    private long createTime;

    public ShareUrl(JSONObject jsonObject) {
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        image = jsonObject.optString("image");
        content = jsonObject.optString("content");
        createTime = jsonObject.optLong("createTime");
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
