/*
 * Holds one shared link parsed from JSON. A missing url or title becomes "", a missing createTime
 * becomes 0, and only createTime can be changed afterwards.
 */
package com.lanterel.instantgame.im;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 消息中带的一条分享链接
 */
public class ShareUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private long createTime;

    public ShareUrl(JSONObject json) {
        url = json.optString("url", "");
        title = json.optString("title", "");
        createTime = json.optLong("createTime");
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
