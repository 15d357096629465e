/*
 * Converts between strings and dates with SimpleDateFormat, returning null or the input instead of
 * throwing, and compares two full timestamps.
 */
package com.evvetra.cloudorder.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 日期格式化与比较
 */
public class DateUtil {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    public static Date strToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String dateToStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 的时间改写成 pattern 的格式
     */
    public static String dateTransformat(String dateTime, String pattern) {
        // Tries the full date-time form first, then date only; if neither parses, the input comes
        // back unchanged.
        Date date = strToDate(dateTime, FULL);
        if (date == null) {
            date = strToDate(dateTime, "yyyy-MM-dd");
        }
        return date == null ? dateTime : dateToStr(date, pattern);
    }

    /**
     * 比较两个时间：flag 为 1 时 endTime 还没到，time 是相差的时长（x天x小时x分钟）
     */
    public static Map<String, Object> dateCompare(String startTime, String endTime) {
        Map<String, Object> map = new HashMap<String, Object>();
        Date start = strToDate(startTime, FULL);
        Date end = strToDate(endTime, FULL);
        // If either side fails to parse, diff is 0, giving flag 0 and a time of zero minutes.
        long diff = start == null || end == null ? 0 : end.getTime() - start.getTime();
        map.put("flag", diff > 0 ? 1 : 0);
        // Example: a diff of 90061000 ms is 1501 minutes, which gives 1 day, then 61 minutes left
        // over for 1 hour, then 1 minute; seconds are dropped. Taking the absolute value means a
        // past endTime still gets a duration, with flag 0.
        long minutes = Math.abs(diff) / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Hours are shown whenever days are, even as 0, so a gap of 1 day and 5 minutes reads as 1
        // day 0 hours 5 minutes.
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes % 60).append("分钟");
        map.put("time", sb.toString());
        return map;
    }
}
