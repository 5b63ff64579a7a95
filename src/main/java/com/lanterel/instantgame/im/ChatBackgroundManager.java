/*
 * Resolves and shows a chat or home background, caching the chosen path in shared preferences
 * under a key of current account, shown account and home id. setBackgroundImg draws a cached value
 * at once. When nothing is cached, it shows transparency and asks the server, by shown account
 * first and otherwise by home. It then caches the reply and draws it. dealBg treats a numeric path
 * as the number of a bundled drawable and anything else as a remote picture loaded through
 * GlideImgManager.
 */
package com.lanterel.instantgame.im;

import android.text.TextUtils;
import android.widget.ImageView;

import basic.common.config.Constants;
import basic.common.http.HTTPException;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.util.GlideImgManager;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.SharedPreferencesUtils;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;

public class ChatBackgroundManager {
    private static ChatBackgroundManager instance = new ChatBackgroundManager();
    private static final String getChatBackground= Constants.apiDomain+"/message/getChatBackground";
    private static final String getHomeChatBackground = Constants.apiDomain + "/message/getHomeChatBackground";
    /**
     * Default for a missing key, separating "never fetched" from "" (fetched, but no background).
     */
    private static final String NONE = "NONE";

    private ChatBackgroundManager(){

    }

    public static ChatBackgroundManager getInstance(){

        return instance;
    }

    public void saveBackgroundPath(long showAccountId, long homeId, String path) {
        // For example, account 100, shown account 7 and home 0 give the key "100_7_0".
        String keyName = LXApplication.getInstance().getAccountId() + "_" + showAccountId + "_" + homeId;
        SharedPreferencesUtils.put(LXApplication.getInstance(), SP_NAME, keyName, path);
    }

    public String getBackgroundPath(long showAccountId, long homeId) {
        String keyName = LXApplication.getInstance().getAccountId() + "_" +
                showAccountId + "_" + homeId;
        return SharedPreferencesUtils.getString(LXApplication
                .getInstance(), SP_NAME, keyName, "");
    }

    public void setBackgroundImg(long showAccountId, long homeId, final ImageView bgView) {

        long accountId = LXApplication.getInstance().getAccountId();
        final String keyName = accountId + "_" + showAccountId + "_" + homeId;
        // Account-wide key with both ids at 0.
        final String keyName2 = accountId + "_0_0";
        String filePath = SharedPreferencesUtils.getString
                (LXApplication.getInstance(), SP_NAME, keyName, NONE);

        // The fallback is read only when the specific key holds "". An absent key yields NONE and
        // triggers a fetch instead. For example, a specific key of "" with "100_0_0" set to "3"
        // draws drawable 3.
        if (TextUtils.isEmpty(filePath)) {
            filePath = SharedPreferencesUtils.getString
                    (LXApplication.getInstance(), SP_NAME, keyName2, NONE);
        }

        // The view is cleared before the asynchronous request. When both ids are 0 or less,
        // nothing more happens.
        if (NONE.equals(filePath)) {
            bgView.setImageResource(R.color.transparent);
            if (showAccountId > 0) {
                getChatBackground(showAccountId, new IHttpResponseListener() {
                    @Override
                    public void onComplete(Object obj, String response) {

                        String filePath = JsonUtil.opt(response,
                                "filePath", String.class);

                        // A missing or empty reply is cached as "", so later calls for this key
                        // stop asking the server.
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = "";
                        }

                        SharedPreferencesUtils.put(LXApplication.getInstance(), SP_NAME, keyName, filePath);
                        if (filePath.length() > 0) {
                            dealBg(bgView, filePath);
                        }
                    }

                    // A failed request leaves the key unset, so the next call asks again.
                    @Override
                    public void onError(Object obj, HTTPException he) {

                    }
                });
            } else if (homeId > 0) {
                getHomeChatBackground(homeId, new IHttpResponseListener() {
                    @Override
                    public void onComplete(Object obj, String response) {

                        String filePath = JsonUtil.opt(response,
                                "filePath", String.class);

                        // Same caching rule as the single-chat reply, under the same key.
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = "";
                        }

                        SharedPreferencesUtils.put(LXApplication.getInstance(), SP_NAME, keyName, filePath);
                        if (filePath.length() > 0) {
                            dealBg(bgView, filePath);
                        }
                    }

                    @Override
                    public void onError(Object obj, HTTPException he) {

                    }
                });
            }

        } else if (TextUtils.isEmpty(filePath)) {
            bgView.setImageResource(R.color.transparent);
        } else {
            dealBg(bgView, filePath);
        }
    }

    /**
     * A numeric path such as "5" is looked up by name as the drawable bg_myrecord_5. Any other
     * path makes parseInt throw, and the outer catch loads it as a picture URL instead.
     */
    private void dealBg(ImageView iv, String filePath) {
        int bg;
        try {
            bg = Integer.parseInt(filePath);

            try {
                int resourceId = LXApplication.getInstance().getResources().getIdentifier("bg_myrecord_" + bg, "drawable", LXApplication.getInstance().getPackageName());
                iv.setImageResource(resourceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            GlideImgManager.getInstance().showImg(LXApplication.getInstance(),
                    iv, ImageUrlUtil.formatPictureUrl(filePath), -1, -1);
        }
    }

    /**
     * Posts showAccountId and hands the raw response to the listener. setBackgroundImg reads
     * "filePath" from that response.
     */
    public static void getChatBackground(long showAccountId, IHttpResponseListener listener) {

        HttpParameters params = new HttpParameters();
        params.append("showAccountId", showAccountId);

        HttpUtil.doPost(getChatBackground, params, listener);
    }

    public static void getHomeChatBackground(long homeId, IHttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("homeId", homeId);
        HttpUtil.doPost(getHomeChatBackground, params, listener);
    }
    /**
     * Preferences file shared by every key this class reads and writes.
     */
    private static final String SP_NAME = "ChatBackgroundManager_SP";
}
