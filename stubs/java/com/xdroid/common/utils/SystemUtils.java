/*
 * Stand-in for XDroid's SystemUtils: the app's own versionCode, from the package manager.
 */
package com.xdroid.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
