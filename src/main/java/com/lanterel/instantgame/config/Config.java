package com.lanterel.instantgame.config;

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

    /** 选图页(PicSelectAct)最多可选的张数，打开选图页前设置 */
    private static int limit = 9;

    public static void setLimit(int limit) {
        Config.limit = limit;
    }

    public static int getLimit() {
        return limit;
    }
}
