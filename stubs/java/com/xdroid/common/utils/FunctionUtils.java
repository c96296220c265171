/*
 * Stand-in for XDroid's FunctionUtils: opens the dialer on a number.
 */
package com.xdroid.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FunctionUtils {

    public static void jump2PhoneView(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
