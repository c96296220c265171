/*
 * Stand-in for XDroid's DensityUtils: the screen's width in pixels.
 */
package com.xdroid.common.utils;

import android.app.Activity;

public class DensityUtils {

    public static int getScreenW(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
