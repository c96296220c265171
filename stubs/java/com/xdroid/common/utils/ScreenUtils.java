/*
 * Stand-in for XDroid's ScreenUtils: dp to pixels.
 */
package com.xdroid.common.utils;

import android.content.Context;

public class ScreenUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
