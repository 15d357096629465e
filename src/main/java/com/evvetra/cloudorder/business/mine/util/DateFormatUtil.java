/*
 * Converts "yyyy-MM-dd" strings. format turns one into epoch milliseconds divided by 100000 as an
 * int, and parse writes it back out in the same pattern. On bad input both print the stack trace
 * and return a default: 0 or "".
 */
package com.evvetra.cloudorder.business.mine.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    public static int format(String startTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        int dateformat=0;
        try {
            date = format.parse(startTime);
            // Integer division drops the remainder, so 250000 ms gives 2.
            dateformat = (int) (date.getTime() / 100000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateformat;
    }

    public static String parse(String startTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        String dateformat = "";
        try {
            date = format.parse(startTime);
            dateformat =  format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateformat;

    }
}
