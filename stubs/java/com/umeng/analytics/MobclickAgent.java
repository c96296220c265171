/*
 * Stand-in for Umeng's analytics agent, an outside service that is not rebuilt here: the screens'
 * onResume/onPause reports are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
