/*
 * Formats the current time as text and splits epoch-millisecond times into local hour, minute and
 * second fields with the default Calendar. It then builds day offsets and delays from those
 * fields.
 */
package com.renbenix.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取时间的工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * 获取系统时分秒
     *
     * @return
     */
    public static String getFileName() {
        // Dashes separate every field, so the text has no spaces or colons.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = format.format(new Date(System.currentTimeMillis()));
        return time;
    }

    /**
     * 获取系统时分秒
     *
     * @return
     */
    public static String getDateEN() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date(System.currentTimeMillis()));
        return date;
    }

    /**
     * 时间换算成分钟
     *
     * @param time
     * @return
     */
    public static int getMuniteForDay(long time) {
        int hour = getTimeForHour(time);
        int muniteForhour = hour * 60;
        int minute = getTimeForMinute(time);

        return muniteForhour + minute;
    }

    /**
     * 获取距离00:00的秒数
     *
     * @param time
     * @return
     */
    public static int getSecondForDay(long time) {
        int hour = getTimeForHour(time);
        int muniteForhour = hour * 60;
        int minute = getTimeForMinute(time);
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(time));

        // Example: 13:05:30 local gives (13*60+5)*60+30 = 47130 seconds since midnight.
        return (muniteForhour + minute) * 60 + date.get(Calendar.SECOND);

    }

    /**
     * 外部时间换算成小时
     *
     * @param time
     * @return
     */
    public static int getTimeForHour(long time) {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(time));
        return date.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 外部时间换算成分钟
     *
     * @param time
     * @return
     */
    public static int getTimeForMinute(long time) {
        Calendar date = Calendar.getInstance();
        date.setTime(new Date(time));
        return date.get(Calendar.MINUTE);
    }

    /**
     * 获取距离时间
     *
     * @param t
     * @return
     */
    public static long getDelay(long t) {
        // t is in seconds, and a future target returns the plain difference in ms. A past one is
        // treated as the same clock time tomorrow: target 08:00 at now 09:30 gives dm 90 and a
        // delay of (1440-90)*60000 ms, 22.5 hours, with seconds ignored in that branch.
        long tt = t * 1000;
        long now = new Date().getTime();

        long delay = tt - now;
        if (delay < 0) {
            int tm = getMuniteForDay(tt);
            int cm = getMuniteForDay(now);
            int dm = (cm - tm + 24 * 60) % (24 * 60);
            delay = (24 * 60 - dm) * 60 * 1000;
        }

        return delay;
    }

}
