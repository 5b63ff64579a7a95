/*
 * Holds app-wide constants. The server root is read once from the instantgame.server system
 * property, and the API and static-resource URLs are built by appending a path to it, so any value
 * set there must end with "/". The only mutable state is the picker limit, a static value shared
 * by every caller in the process.
 */
package com.lanterel.instantgame.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 应用配置。服务器地址取自系统属性 instantgame.server，默认为本机(127.0.0.1:18080)
 */
public class Config {

    /** 服务器根地址，以"/"结尾 */
    public static final String SERVER = System.getProperty("instantgame.server", "http://127.0.0.1:18080/");

    /** 接口地址 */
    public static final String BASE_URL = SERVER + "api/";

    /** 静态资源(H5页面、图片)地址 */
    public static final String STATICRESOURCE_URL = SERVER + "static/";

    /** 签到弹窗的横幅广告位 */
    public static final String BANNERCODE260 = "901121246";

    /** 任务按钮文字，下标为 taskId-1 */
    public static final List<String> MISSIONID = Collections.unmodifiableList(Arrays.asList(
            "去玩游戏",   // 1 玩游戏
            "去查看",     // 2 钱包
            "去提现",     // 3 提现
            "去聊天",     // 4 消息
            "去登录",     // 5 登录
            "去抽奖",     // 6 抽奖
            "去开启",     // 7 宝箱
            "去查看",     // 8 钱包
            "去邀请",     // 9 邀请
            "去玩游戏",   // 10
            "去玩游戏"    // 11
    ));

    /** 统计参数 */
    public static final String STATISTICS_GAMEID = "1";
    public static final String STATISTICS_SERVER_ID = "1";

    /** 选图页(PicSelectAct)最多可选的张数，打开选图页前设置 */
    private static int limit = 9;

    /**
     * The value lasts for the whole process. A caller that needs a limit other than the last one
     * set must call this again before opening the picker.
     */
    public static void setLimit(int limit) {
        Config.limit = limit;
    }

    public static int getLimit() {
        return limit;
    }
}
