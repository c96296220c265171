/*
 * Builds a styled progress dialog from view_progress_dialog. It sits near the top of the screen,
 * is sized from the screen width, and has a message line that can be changed later. Only
 * createDialog sets tvMsg, so on a dialog made with the plain constructors setMessage changes
 * nothing.
 */
package com.lannonex.tugoureport.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannonex.tugoureport.R;
import com.xdroid.common.utils.DensityUtils;

/**
 * Each dialog keeps its own message view, so setMessage writes to that dialog and returns it.
 */
public class CustomProgressDialog extends Dialog {
    TextView tvMsg;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context,
                                int theme) {
        super(context, theme);
    }

    /**
     * context must be an Activity, because the screen width lookup casts it. Width is 90% and
     * height 20% of the screen width, so a 1080-pixel-wide screen gives 972 by 216, placed 100
     * pixels below the top.
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(context,
                R.style.style_custom_dialog);
        View view = View.inflate(context, R.layout.view_progress_dialog, null);

        //初始化视图
        customProgressDialog.tvMsg = view.findViewById(R.id.tv_progress_dialog_title);
        customProgressDialog.setContentView(view);
        //设置卡片显示位置
        WindowManager.LayoutParams params = customProgressDialog.getWindow().getAttributes();
        customProgressDialog.getWindow().setGravity(Gravity.TOP);
        params.y = 100;
        params.width = (int) (DensityUtils.getScreenW((Activity) context) * 0.9);
        params.height = (int) (DensityUtils.getScreenW((Activity) context) * 0.2);
        customProgressDialog.getWindow().setAttributes(params);
        return customProgressDialog;
    }


    /**
     * The title is ignored; the call only returns this dialog.
     */
    public CustomProgressDialog setTitile(String strTitle) {
        return this;
    }

    /**
     * Writes only when the view exists and returns this dialog, so calls can be chained.
     */
    public CustomProgressDialog setMessage(String strMessage) {
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return this;
    }
}
