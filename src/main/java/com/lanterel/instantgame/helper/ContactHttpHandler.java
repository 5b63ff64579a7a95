/*
 * Sends contact and profile requests: each static method fills a fresh HttpParameters, names the
 * request with a tag, and passes the endpoint URL and the caller's listener to HttpUtil.doPost.
 * The methods return nothing, so callers get outcomes through that listener. The class keeps no
 * state, so call order does not matter.
 */
package com.lanterel.instantgame.helper;

import basic.common.http.FunHttpResponseListener;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.util.MD5FileUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;

public class ContactHttpHandler {
    public static final String contactList = Config.BASE_URL + "imMsg/contactList/";
    public static final String followList = Config.BASE_URL + "fans/getFollowList/";
    public static final String getFansList = Config.BASE_URL + "fans/getFansList/";
    public static final String search = Config.BASE_URL + "index/search/";
    public static final String upInfo = Config.BASE_URL + "user/upInfo/";
    public static final String upAvatar = Config.BASE_URL + "user/upAvatar/";

    /**
     * 获取联系人列表
     */
    public static void getContactList(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("contactList");
        HttpUtil.doPost(contactList, httpParameters, listener);
    }

    /**
     * 获取我关注的人列表
     */
    public static void getFollowedList(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("followList");
        HttpUtil.doPost(followList, httpParameters, listener);
    }

    /**
     * 获取我的粉丝列表
     */
    public static void getFansList(FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        httpParameters.setTag("getFansList");
        HttpUtil.doPost(getFansList, httpParameters, listener);
    }

    /**
     * 向服务器搜索联系人
     */
    public static void searchContact(String key, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // key goes out under keyword as given, with no empty check.
        httpParameters.append("keyword", key);
        httpParameters.setTag("search");
        HttpUtil.doPost(search, httpParameters, listener);
    }

    /**
     * 修改用户信息，空值或非正数的字段不提交
     */
    public static void upInfo(String nickName, String url, int sex, String sign, String summary, String psw, FunHttpResponseListener listener) {
        HttpParameters httpParameters = new HttpParameters();
        // Each optional field is appended only when it carries a value, so a call with only
        // nickName set and sex 0 sends nickname and token and nothing else.
        if (StrUtil.isNotEmpty(nickName)) {
            httpParameters.append("nickname", nickName);
        }
        // A sex of 0 or below means unchanged: sex 2 is sent, sex 0 is left out.
        if (sex > 0) {
            httpParameters.append("sex", sex);
        }
        if (StrUtil.isNotEmpty(sign)) {
            httpParameters.append("sign", sign);
        }
        if (StrUtil.isNotEmpty(summary)) {
            httpParameters.append("summary", summary);
        }
        if (StrUtil.isNotEmpty(psw)) {
            // The password is sent under ps as the md5Encrypt digest, not as plain text.
            httpParameters.append("ps", MD5FileUtil.md5Encrypt(psw));
        }
        // upInfo appends the token itself and, unlike the other methods here, sets no tag.
        httpParameters.append("token", LXApplication.getInstance().getToken());
        HttpUtil.doPost(upInfo, httpParameters, listener);
    }

    public static String uploadUpInfo() {
        HttpParameters httpParameters = new HttpParameters();
        // Sends nothing: returns the avatar address, a ?, and whatever fromMap renders for a new,
        // empty parameter set.
        return upAvatar + "?" + httpParameters.fromMap();
    }

}
