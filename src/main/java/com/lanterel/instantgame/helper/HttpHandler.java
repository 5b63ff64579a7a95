/*
 * Holds the server endpoints for messaging, social relations, game history, invites, feedback,
 * coin and task features, with one static request method per endpoint. Every method follows the
 * same steps: create a fresh HttpParameters, append the arguments under the server's key names,
 * set a string tag, and pass the URL, the parameters and the caller's listener to HttpUtil.doPost.
 * The methods return nothing and the class holds no state, so each outcome is handled in the
 * caller's listener and calls need no particular order.
 */
package com.lanterel.instantgame.helper;

import basic.common.http.FunHttpResponseListener;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;

import com.lanterel.instantgame.config.Config;

public class HttpHandler {
    /**
     * Every URL is Config.BASE_URL followed by a controller/action path and a trailing slash,
     * fixed as a static final string; changing BASE_URL moves all of them together.
     */
    public static final String receiveURL = Config.BASE_URL + "imMsg/receive/";
    public static final String getAppVersionInfoURL = Config.BASE_URL + "index/getAppVersionInfo/";
    public static final String recommendList = Config.BASE_URL + "fans/recommendList/";
    public static final String blackList = Config.BASE_URL + "user/blackList/";
    public static final String addFollow = Config.BASE_URL + "fans/add/";
    public static final String cancelFollow = Config.BASE_URL + "fans/cancel/";
    public static final String addBother = Config.BASE_URL + "user/addBother/";
    public static final String cancelBother = Config.BASE_URL + "user/cancelBother/";
    public static final String addBlack = Config.BASE_URL + "user/addBlack/";
    public static final String cancelBlack = Config.BASE_URL + "user/cancelBlack/";
    public static final String setMemoNameURL = Config.BASE_URL + "user/setMemoName/";
    public static final String reportUser = Config.BASE_URL + "user/reportUser/";
    public static final String playedGameHistoryList = Config.BASE_URL + "game/playedGameHistoryList/";
    public static final String getImGameInvite = Config.BASE_URL + "game/getImGameInvite/";
    public static final String todayPlayGameTimeTotal = Config.BASE_URL + "game/todayPlayGameTimeTotal/";
    public static final String setUserCodeUrl = Config.BASE_URL + "invite/setUserCode/";
    public static final String feedbackUrl = Config.BASE_URL + "system/feedback/";
    public static final String getGoldLogUrl = Config.BASE_URL + "bank/getGoldLog/";
    public static final String getMoneyUrl = Config.BASE_URL + "bank/getMoney/";
    public static final String getMoneyElementUrl = Config.BASE_URL + "bank/getMoneyElement/";
    public static final String getMoneyLogUrl = Config.BASE_URL + "bank/getMoneyLog/";
    public static final String setXinGeThirdPushTokenUrl = Config.BASE_URL + "userSafe/setXinGeThirdPushToken/";
    public static final String initTaskUrl = Config.BASE_URL + "task/init/";
    public static final String triggerUrl = Config.BASE_URL + "task/trigger/";
    public static final String goldcoinExchangeRMBUrl = Config.BASE_URL + "index/goldcoinExchangeRMB/";
    public static final String getGoldcoinInfoUrl = Config.BASE_URL + "bank/getGoldcoinInfo/";

    /**
     * 向通讯服务器提交一条消息
     */
    public static void receive(long dstId, int type, String title, String content, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // dstId is sent under toUid, the key every user-targeted request in this class uses; type,
        // title and content go unchanged.
        httpParameters.append("toUid", dstId);
        httpParameters.append("type", type);
        httpParameters.append("title", title);
        httpParameters.append("content", content);
        // Tags in the earlier methods match the endpoint's action name (receive, addFollow), while
        // later methods use the constant's Java name with its Url suffix, such as setUserCodeUrl;
        // code matching on tags must use the exact string set here.
        httpParameters.setTag("receive");
        HttpUtil.doPost(receiveURL, httpParameters, listener);
    }

    /**
     * 获取app版本信息
     */
    public static void getAppVersionInfo(int appCode, FunHttpResponseListener listener) {
        // appCode is sent as an int exactly as the caller passes it; this method does not look it
        // up itself.
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("appCode", appCode);
        httpParameters.setTag("getAppVersionInfo");
        HttpUtil.doPost(getAppVersionInfoURL, httpParameters, listener);
    }

    /**
     * 获取推荐列表
     */
    public static void recommendList(FunHttpResponseListener listener) {
        // Requests with no arguments still create a parameter object so that the tag can be set on
        // it.
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("recommendList");
        HttpUtil.doPost(recommendList, httpParameters, listener);
    }

    /**
     * 获取我的黑名单列表
     */
    public static void blackList(FunHttpResponseListener listener) {
        // blackList and recommendList send only the tag; the list contents come back through the
        // listener.
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("blackList");
        HttpUtil.doPost(blackList, httpParameters, listener);
    }

    /**
     * 关注某人
     */
    public static void addFollow(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // Follow, bother and black-list changes come in add/cancel pairs that send the same single
        // toUid field and differ only in URL and tag; a cancel for a uid that was never added is
        // still sent.
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("addFollow");
        HttpUtil.doPost(addFollow, httpParameters, listener);
    }

    /**
     * 取消关注
     */
    public static void cancelFollow(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("cancelFollow");
        HttpUtil.doPost(cancelFollow, httpParameters, listener);
    }

    /**
     * 好友加入铁哥们列表
     */
    public static void addBother(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // Calling addBother twice for one uid sends two identical requests, because nothing here
        // tracks state.
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("addBother");
        HttpUtil.doPost(addBother, httpParameters, listener);
    }

    /**
     * 好友从铁哥们列表中删除
     */
    public static void cancelBother(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("cancelBother");
        HttpUtil.doPost(cancelBother, httpParameters, listener);
    }

    /**
     * 用户加入黑名单
     */
    public static void addBlack(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // addBlack keeps no local record of blocked users, so any list shown on screen changes
        // only through what the listener does.
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("addBlack");
        HttpUtil.doPost(addBlack, httpParameters, listener);
    }

    /**
     * 用户从黑名单中移出
     */
    public static void cancelBlack(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("cancelBlack");
        HttpUtil.doPost(cancelBlack, httpParameters, listener);
    }

    /**
     * 好友备注修改
     */
    public static void setMemoName(long toUid, String name, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("toUid", toUid);
        // nothing here checks name for empty or null before sending.
        httpParameters.append("name", name);
        httpParameters.setTag("setMemoName");
        HttpUtil.doPost(setMemoNameURL, httpParameters, listener);
    }

    /**
     * 举报用户
     */
    public static void reportUser(long toUid, String name, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.append("toUid", toUid);
        // The name argument goes out under the key content, the same key that feedback and receive
        // use for free text.
        httpParameters.append("content", name);
        httpParameters.setTag("reportUser");
        HttpUtil.doPost(reportUser, httpParameters, listener);
    }

    /**
     * 获取用户已玩过的游戏历史列表
     */
    public static void playedGameHistoryList(long toUid, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // toUid selects whose played games are requested; any uid, including the current user's,
        // is sent unchanged.
        httpParameters.append("toUid", toUid);
        httpParameters.setTag("playedGameHistoryList");
        HttpUtil.doPost(playedGameHistoryList, httpParameters, listener);
    }

    /**
     * 获取用户游戏邀请列表
     */
    public static void getImGameInvite(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // getImGameInvite and todayPlayGameTimeTotal take no uid; no field here sets which user
        // they cover.
        httpParameters.setTag("getImGameInvite");
        HttpUtil.doPost(getImGameInvite, httpParameters, listener);
    }

    /**
     * 获取今日游戏时长
     */
    public static void todayPlayGameTimeTotal(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("todayPlayGameTimeTotal");
        HttpUtil.doPost(todayPlayGameTimeTotal, httpParameters, listener);
    }

    /**
     * 绑定邀请码
     */
    public static void setUserCode(String code, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // code is sent exactly as passed, with no trimming or format check here.
        httpParameters.append("code", code);
        httpParameters.setTag("setUserCodeUrl");
        HttpUtil.doPost(setUserCodeUrl, httpParameters, listener);
    }

    /**
     * 意见反馈
     */
    public static void feedback(String content, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // content is sent unchanged; an empty feedback string is not filtered out here.
        httpParameters.append("content", content);
        httpParameters.setTag("feedbackUrl");
        HttpUtil.doPost(feedbackUrl, httpParameters, listener);
    }

    /**
     * 请求金币记录
     */
    public static void getGoldLog(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("getGoldLogUrl");
        HttpUtil.doPost(getGoldLogUrl, httpParameters, listener);
    }

    /**
     * 领取奖励接口
     */
    public static void getMoney(int elementId, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // elementId is sent unchanged; nothing here compares it with the entries getMoneyElement
        // returned.
        httpParameters.append("elementId", elementId);
        httpParameters.setTag("getMoneyUrl");
        HttpUtil.doPost(getMoneyUrl, httpParameters, listener);
    }

    /**
     * 获取可领取奖励接口
     */
    public static void getMoneyElement(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // getMoneyElement and getMoneyLog send no fields of their own, only the tag.
        httpParameters.setTag("getMoneyElementUrl");
        HttpUtil.doPost(getMoneyElementUrl, httpParameters, listener);
    }

    /**
     * 获取领钱日志
     */
    public static void getMoneyLog(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("getMoneyLogUrl");
        HttpUtil.doPost(getMoneyLogUrl, httpParameters, listener);
    }

    /**
     * 第三方推送设置token
     */
    public static void setXinGeThirdPushToken(String accessToken, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // Only the token string is sent; no platform or device field is added here.
        httpParameters.append("accessToken", accessToken);
        httpParameters.setTag("setXinGeThirdPushTokenUrl");
        HttpUtil.doPost(setXinGeThirdPushTokenUrl, httpParameters, listener);
    }

    /**
     * 初始化任务
     */
    public static void initTask(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("initTaskUrl");
        HttpUtil.doPost(initTaskUrl, httpParameters, listener);
    }

    /**
     * 触发指定任务
     */
    public static void trigger(int taskId, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // taskId is appended as an int; trigger does not check that initTask was called first, so
        // any ordering between the two is left to callers.
        httpParameters.append("taskId", taskId);
        httpParameters.setTag("triggerUrl");
        HttpUtil.doPost(triggerUrl, httpParameters, listener);
    }

    /**
     * 金币兑换人民币
     */
    public static void goldcoinExchangeRMB(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // The exchange request appends no amount or other field of its own.
        httpParameters.setTag("goldcoinExchangeRMBUrl");
        HttpUtil.doPost(goldcoinExchangeRMBUrl, httpParameters, listener);
    }

    /**
     * 获取金币信息
     */
    public static void getGoldcoinInfo(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // getGoldcoinInfo and getGoldLog both read coin data but post to different endpoints,
        // bank/getGoldcoinInfo/ and bank/getGoldLog/, under different tags.
        httpParameters.setTag("getGoldcoinInfoUrl");
        HttpUtil.doPost(getGoldcoinInfoUrl, httpParameters, listener);
    }
}
