/*
 * Builds every server address from Config.SERVER, trimmed once at class load; webDomain adds
 * exactly one slash, while apiDomain and DOMAIN_PIC reuse the trimmed root.
 */
package basic.common.config;

import com.lanterel.instantgame.config.Config;

/**
 * 服务器地址常量。全部由 Config.SERVER(系统属性 instantgame.server，默认本机)推出
 */
public class Constants {

    /** 网络环境：1 开发，2 测试，其它为正式；本机服务按开发环境显示 */
    public static int switchNetEvn = 1;

    /** 服务器根地址，不带结尾的"/" */
    public static final String DOMAIN = trimSlash(Config.SERVER);

    /** 图片服务器地址，不带结尾的"/" */
    public static final String DOMAIN_PIC = DOMAIN;

    /** 旧接口地址，以"/"结尾，如 webDomain + "room/joinRoom" */
    public static final String webDomain = DOMAIN + "/";

    /** 接口地址，不带结尾的"/"，如 apiDomain + "/room/getRoom" */
    public static final String apiDomain = DOMAIN;

    private static String trimSlash(String url) {
        // Loops rather than trimming once, so "host//" also becomes "host".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
