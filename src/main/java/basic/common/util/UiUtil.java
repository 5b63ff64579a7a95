/*
 * Static helpers for screens. Toast text goes to LoggerUtil.show, and second counts become
 * countdown text. It also reads the device's first non-loopback IPv4 address and the channel id
 * from VersionConfig for statistics.
 */
package basic.common.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import basic.common.config.VersionConfig;
import basic.common.log.LoggerUtil;

/**
 * 界面工具
 */
public class UiUtil {

    public static void toast(String msg) {
        LoggerUtil.show(msg);
    }

    /**
     * 秒数转为倒计时文字："mm:ss"，满一小时为"HH:mm:ss"
     */
    public static String getTimeStrBySecond(long second) {
        // Negative counts are clamped to zero, so the countdown shows 00:00 rather than negative
        // fields.
        if (second < 0) {
            second = 0;
        }
        // Example: 3725 seconds gives hour 1, minute 2 and sec 5, so the result is 01:02:05. 125
        // seconds gives hour 0, so only 02:05 is returned.
        long hour = second / 3600;
        long minute = second % 3600 / 60;
        long sec = second % 60;
        String ms = DateUtil.formatToTwoDigit((int) minute) + ":" + DateUtil.formatToTwoDigit((int) sec);
        return hour > 0 ? DateUtil.formatToTwoDigit((int) hour) + ":" + ms : ms;
    }

    /**
     * 当前时间，单位秒
     */
    public static long getCurrentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 本机的IPv4地址(非回环)；取不到时为空串
     */
    public static String getStaisticsIP(Context context) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the host has no interfaces, hence the null
            // check. The first matching address wins, so the order of interfaces decides which
            // address is reported.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface has a non-loopback IPv4 address, or when enumerating threw.
        return "";
    }

    /**
     * 渠道号
     */
    public static int getChannelID() {
        return VersionConfig.getAppChannelId();
    }
}
