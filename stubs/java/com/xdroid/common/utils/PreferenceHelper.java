/*
 * Stand-in for XDroid's PreferenceHelper (com.xdroid), which no registry serves: reads and writes values in the
 * SharedPreferences file of the given name.
 */
package com.xdroid.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences preferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
        return preferences(context, fileName).getBoolean(key, defValue);
    }

    public static String readString(Context context, String fileName, String key) {
        return readString(context, fileName, key, null);
    }

    public static String readString(Context context, String fileName, String key, String defValue) {
        return preferences(context, fileName).getString(key, defValue);
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        preferences(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static void write(Context context, String fileName, String key, String value) {
        preferences(context, fileName).edit().putString(key, value).commit();
    }
}
