/*
 * Thin wrappers over HttpUtil.doPost for the game SDK's server endpoints. Each method puts its
 * arguments into HttpParameters under fixed keys, tags the request with the name of its URL
 * constant, and posts it to that URL, handing the response to the caller's listener. No argument
 * is checked or cached here. getAccessToken sends only gameId; every other call sends an
 * accessToken together with gameId.
 */
package com.lanterel.instantgame.helper;

import basic.common.http.FunHttpResponseListener;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;

import com.lanterel.instantgame.config.Config;

public class SDKHandler {

    /**
     * Each endpoint is Config.BASE_URL plus a path under sdk/ ending in a slash, built once when
     * the class loads.
     */
    public static final String getAccessTokenURL = Config.BASE_URL + "sdk/getAccessToken/";
    public static final String getRankCountURL = Config.BASE_URL + "sdk/getRankCount/";
    public static final String getRankListURL = Config.BASE_URL + "sdk/getRankList/";
    public static final String getUserRankURL = Config.BASE_URL + "sdk/getUserRank/";
    public static final String setRankListScoreURL = Config.BASE_URL + "sdk/setRankListScore/";
    public static final String setCacheDataURL = Config.BASE_URL + "sdk/setCacheData/";
    public static final String getCacheDataURL = Config.BASE_URL + "sdk/getCacheData/";

    /**
     * 获取accessToken
     *
     * @param gameId 游戏ID
     * @param responseListener 请求回调
     */
    public static void getAccessToken(int gameId, FunHttpResponseListener responseListener) {

        HttpParameters params = new HttpParameters();
        //游戏ID
        params.append("gameId", gameId);
        // The tag is the URL constant's name written as a string, and every method here follows
        // that pattern.
        params.setTag("getAccessTokenURL");
        HttpUtil.doPost(getAccessTokenURL, params, responseListener);
    }

    public static void getRankCount(String accessToken,
                                    int gameId,
                                    FunHttpResponseListener responseListener) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.setTag("getRankCountURL");
        HttpUtil.doPost(getRankCountURL, params, responseListener);
    }


    /**
     * Page size, offset and the isDesc flag go to the server as ints unchanged; their ranges are
     * not checked here.
     */
    public static void getRankList(String accessToken,
                                   int gameId,
                                   int everyPageNum,
                                   int offset,
                                   int isDesc,
                                   FunHttpResponseListener responseListener
    ) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.append("everyPageNum", everyPageNum);
        params.append("offset", offset);
        params.append("isDesc", isDesc);
        params.setTag("getRankListURL");
        HttpUtil.doPost(getRankListURL, params, responseListener);
    }


    /**
     * Uses the same accessToken, gameId and isDesc keys as getRankList, without the paging values.
     */
    public static void getUserRank(String accessToken,
                                   int gameId,
                                   int isDesc,
                                   FunHttpResponseListener responseListener
    ) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.append("isDesc", isDesc);
        params.setTag("getUserRankURL");
        HttpUtil.doPost(getUserRankURL, params, responseListener);
    }


    /**
     * Sends the score as an int alongside the token and game id.
     */
    public static void setRankListScore(String accessToken,
                                   int gameId,
                                   int score,
                                   FunHttpResponseListener responseListener
    ) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.append("score", score);
        params.setTag("setRankListScoreURL");
        HttpUtil.doPost(setRankListScoreURL, params, responseListener);
    }


    /**
     * Posts dataValue under dataKey for the game; getCacheData sends the same dataKey and gameId
     * keys without a value.
     */
    public static void setCacheData(String accessToken,
                                   int gameId,
                                   String dataKey,
                                   String dataValue,
                                   FunHttpResponseListener responseListener
    ) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.append("dataKey", dataKey);
        params.append("dataValue", dataValue);
        params.setTag("setCacheDataURL");
        HttpUtil.doPost(setCacheDataURL, params, responseListener);
    }


    public static void getCacheData(String accessToken,
                                    int gameId,
                                    String dataKey,
                                    FunHttpResponseListener responseListener
    ) {
        HttpParameters params = new HttpParameters();
        params.append("accessToken", accessToken);
        //游戏ID
        params.append("gameId", gameId);
        params.append("dataKey", dataKey);
        params.setTag("getCacheDataURL");
        HttpUtil.doPost(getCacheDataURL, params, responseListener);
    }
}
