/*
 * Stand-in for XDroid's TimeUtils: the current time as yyyy-MM-dd HH:mm:ss.
 */
package com.xdroid.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getCurrentTimeInString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
