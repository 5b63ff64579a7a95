/*
 * Builds a shared map of common parameters attached to statistics reports: timestamp, IP, channel,
 * game and server ids, and device details. The constructor fills the static map, and the static
 * getter and setter read or replace it for all callers.
 */
package basic.common.util;

import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.Config;

import java.util.HashMap;

/**
 * 统计上报的公共参数
 */
public class StaticsMapUtil {
    private static final String TAG = "StaticsMapUtil";

    public StaticsMapUtil() {
        keyMap = new HashMap<>();
        initData();
    }


    private static HashMap<String, String> keyMap;


    /**
     * Values are captured once per construction, so the timestamp records when the map was built
     * rather than when a report is sent; a new instance refreshes them.
     */
    private void initData() {
        keyMap.clear();
        // The "" + prefix turns each value into a String, so a null becomes the text "null".
        keyMap.put("timestamp", "" + UiUtil.getCurrentSeconds());
        keyMap.put("ip", "" + UiUtil.getStaisticsIP(LXApplication.getInstance()));
        keyMap.put("f", "" + UiUtil.getChannelID());
        keyMap.put("gameid", "" + Config.STATISTICS_GAMEID);
        keyMap.put("serverid", "" + Config.STATISTICS_SERVER_ID);
        keyMap.put("device", "android");
        keyMap.put("devicetype", "" + AndroidSysUtil.getMobileModel(LXApplication.getInstance()));
        keyMap.put("deviceversion", "" + AndroidSysUtil.getSdkVersion(LXApplication.getInstance()));


    }

    /**
     * Returns null until a constructor or setKeyMap has run.
     */
    public static HashMap<String, String> getKeyMap() {
        return keyMap;
    }

    /**
     * Replaces the map for every caller; no copy is made.
     */
    public static void setKeyMap(HashMap<String, String> keyMap) {
        StaticsMapUtil.keyMap = keyMap;
    }
}
