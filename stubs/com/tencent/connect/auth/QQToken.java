/*
 * Plain stand-in for the QQ Open SDK (com.tencent.connect), which no registry serves: called members only.
 */
package com.tencent.connect.auth;

/** The access token and open id the caller has set on Tencent. */
public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTime;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn is in seconds, as QQ hands it out. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expireTime = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0
                && openId != null && openId.length() > 0
                && System.currentTimeMillis() < expireTime;
    }
}
