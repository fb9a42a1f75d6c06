package com.garretra.kshare.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts. Times given as "long" may be in seconds (server datelines) or milliseconds (local
 * clock): values below 10^11 are taken as seconds.
 */
public class DateUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static long toMillis(long t) {
        return t < 100_000_000_000L ? t * 1000L : t;
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** A past moment relative to now: 刚刚, N分钟前, N小时前, 昨天 HH:mm, MM-dd HH:mm, yyyy-MM-dd. */
    public static String converTime(long time) {
        long t = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = now - t;
        if (diff < MINUTE) return "刚刚";
        if (diff < HOUR) return diff / MINUTE + "分钟前";
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (t >= today.getTimeInMillis()) return diff / HOUR + "小时前";
        if (t >= today.getTimeInMillis() - DAY) return "昨天 " + format("HH:mm", t);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) return format("MM-dd HH:mm", t);
        return format("yyyy-MM-dd", t);
    }

    public static String converTime(Long time) {
        return converTime(time == null ? 0L : time.longValue());
    }

    /** Date and time, "yyyy-MM-dd HH:mm". */
    public static String converTime2(long time) {
        return format("yyyy-MM-dd HH:mm", toMillis(time));
    }

    /** The day, "yyyy-MM-dd". */
    public static String converDayTime(long time) {
        return format("yyyy-MM-dd", toMillis(time));
    }

    /** Day and time of a record, "yyyy-MM-dd HH:mm:ss". */
    public static String converDayTimeDF(long time) {
        return format("yyyy-MM-dd HH:mm:ss", toMillis(time));
    }

    /** Chat time: HH:mm today, 昨天 HH:mm, else MM-dd HH:mm (this year) or yyyy-MM-dd HH:mm. */
    public static String convertTimeTime(long time) {
        long t = toMillis(time);
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
            if (days == 0) return format("HH:mm", t);
            if (days == 1) return "昨天 " + format("HH:mm", t);
            return format("MM-dd HH:mm", t);
        }
        return format("yyyy-MM-dd HH:mm", t);
    }

    /** A duration in ms as "mm:ss" (or "h:mm:ss" from one hour). */
    public static String formatRecordDuration(long ms) {
        long sec = Math.max(0, ms) / 1000;
        if (sec >= 3600) return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
        return String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60);
    }

    /** Time stamp for log reports, "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String formatReportLogTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", toMillis(time));
    }

    /** The day in Chinese form, "yyyy年MM月dd日". */
    public static String getZhongWenTime(long time) {
        return format("yyyy年MM月dd日", toMillis(time));
    }

    /** The calendar's day, year-month-day joined by sep. */
    public static String getDate(Calendar c, String sep) {
        return String.format(Locale.US, "%04d%s%02d%s%02d", c.get(Calendar.YEAR), sep, c.get(Calendar.MONTH) + 1,
                sep, c.get(Calendar.DAY_OF_MONTH));
    }

    /** The calendar's time of day with milliseconds, hour, minute, second and ms joined by sep. */
    public static String getTimeWithMillSec(Calendar c, String sep) {
        return String.format(Locale.US, "%02d%s%02d%s%02d%s%03d", c.get(Calendar.HOUR_OF_DAY), sep,
                c.get(Calendar.MINUTE), sep, c.get(Calendar.SECOND), sep, c.get(Calendar.MILLISECOND));
    }

    private static final int[] CONSTELLATION_EDGE = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};

    /** The star sign of a birthday. */
    public static String date2Constellation(Calendar c) {
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int index = day < CONSTELLATION_EDGE[month] ? month : (month + 1) % 12;
        return CONSTELLATIONS[index];
    }
}
