/*
 * Stand-in for XDroid's view sizing helpers: sizes given for a 720-pixel-wide design, scaled to this
 * screen's width, and the measuring of a view that is not laid out yet.
 */
package com.xdroid.common.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static int scale(Context context, int size) {
        return Math.round(size * context.getResources().getDisplayMetrics().widthPixels / 720f);
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        view.setPadding(scale(context, left), scale(context, top), scale(context, right), scale(context, bottom));
    }

    public static void setTextSize(TextView view, int size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(view.getContext(), size));
    }

    public static void measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }
}
