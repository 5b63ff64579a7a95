package basic.common.config;

/**
 * 页面跳转用的URI：lanterel://<key>/<path>
 */
public class UriConfig {

    public static final String SCHEME = "lanterel";

    public static String getAction(String key, String path) {
        return SCHEME + "://" + key + "/" + path;
    }
}
