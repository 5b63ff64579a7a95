/*
 * Static date helpers over millisecond timestamps, all using the default time zone and locale.
 * parseDateExactlyTime chooses a chat-style label by comparing the time with today and yesterday.
 */
package basic.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，时间均为毫秒
 */
public class DateUtil {

    public static String dateFormat(long time, String pattern) {
        // A new SimpleDateFormat is created on every call, so concurrent callers share no
        // formatter state.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 不足两位前面补0，如 5 -> "05"
     */
    public static String formatToTwoDigit(int value) {
        // Negative values are returned without padding, e.g. -5 gives "-5".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    /**
     * 聊天时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，更早"yyyy-MM-dd HH:mm"；无效时间为空串
     */
    public static String parseDateExactlyTime(long time) {
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String hm = dateFormat(time, "HH:mm");
        if (isSameDay(now, cal)) {
            return hm;
        }
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add adjusts the year as well, so on January 1 this lands on December 31 of the
        // previous year. isSameDay compares both year and day of year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(yesterday, cal)) {
            return "昨天 " + hm;
        }
        // Any other time in the current year, including a future date, shows month and day.
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            return dateFormat(time, "MM-dd HH:mm");
        }
        return dateFormat(time, "yyyy-MM-dd HH:mm");
    }

    public static boolean isSameYear(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * 月份相同(年份另由 isSameYear 判断)
     */
    public static boolean isSameMonth(long t1, long t2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(t1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(t2);
        return c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
