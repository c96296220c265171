/*
 * Stand-in for XDroid's StringUtils: empty text, and an 11-digit mainland mobile number.
 */
package com.xdroid.common.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }
}
