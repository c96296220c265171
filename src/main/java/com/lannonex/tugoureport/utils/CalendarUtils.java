/*
 * Formats today's date moved by n days as yyyy-MM-dd; Calendar.add carries across month and year
 * ends, so n = 1 on 31 December gives the next year's 1 January.
 */
package com.lannonex.tugoureport.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

    /**
     * 今天之前或之后n天的日期，yyyy-MM-dd
     */
    public String getBeforeOrAfterDay(int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, n);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }
}
