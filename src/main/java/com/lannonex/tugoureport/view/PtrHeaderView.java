/*
 * Builds a pull-to-refresh header in code. A colored band holds a progress wheel on a rounded
 * square background to the left, and a centered tip line above a time line. setState rewrites both
 * lines for four states and records the refresh time, skipping a state that is already current;
 * entering STATE_REFRESHING starts the wheel spinning. The band's height can be set and read, and
 * the height measured at construction is kept for getHeaderHeight.
 */
package com.lannonex.tugoureport.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonex.tugoureport.R;
import com.xdroid.common.utils.ImageUtils;
import com.xdroid.common.utils.ScreenUtils;
import com.xdroid.common.utils.TimeUtils;
import com.xdroid.common.utils.ViewUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class PtrHeaderView extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_COMPLETE = 3;

    /**
     * -1 matches no state, so the first setState(STATE_NORMAL) from initView is not skipped.
     */
    private int mState = -1;

    private Context mContext;
    private LinearLayout headerView;
    private TextView tipsTextview;
    private TextView headerTimeView;
    /**
     * Null until the first switch to STATE_NORMAL, which fills it with the current time. After
     * that it changes only on entering STATE_READY.
     */
    private String lastRefreshTime = null;
    private ProgressWheel headerProgressBar;
    private int headerHeight;

    public PtrHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public PtrHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    private void initView(Context context) {
        mContext = context;

        headerView = new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerView.setBackgroundColor(Color.rgb(228, 230, 234));
        ViewUtils.setPadding(headerView, 0, 25, 0, 25);

        FrameLayout headImage = new FrameLayout(context);

        //创建圆形背景
        headerProgressBar = new ProgressWheel(context);
        headerProgressBar.setBarColor(Color.rgb(255, 255, 255));
        headerProgressBar.setBarWidth((int) ScreenUtils.dpToPx(context, 2));
        headerProgressBar.setLinearProgress(true);

        // A 40 by 40 bitmap of one color, with corners rounded at radius 20 (half the side),
        // becomes the wheel's round background.
        int WIDTH = 40;
        int HEIGHT = 40;
        int[] colors = new int[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                colors[y * WIDTH + x] = 0x96EF7A07;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap roundBitmap = ImageUtils.getRoundedCornerBitmap(bitmap, 20);
        headerProgressBar.setBackground(ImageUtils.bitmapToDrawable(roundBitmap));
        LayoutParams layoutParamsWW = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsWW.gravity = Gravity.CENTER;
        layoutParamsWW.width = ViewUtils.scale(mContext, 50);
        layoutParamsWW.height = ViewUtils.scale(mContext, 50);
        headImage.addView(headerProgressBar, layoutParamsWW);

        LinearLayout headTextLayout = new LinearLayout(context);
        tipsTextview = new TextView(context);
        headerTimeView = new TextView(context);

        headTextLayout.setOrientation(LinearLayout.VERTICAL);
        headTextLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParamsHeadTextLayout = new LayoutParams((int) ScreenUtils.dpToPx(context, 120),
                LayoutParams.WRAP_CONTENT);
        headTextLayout.setLayoutParams(layoutParamsHeadTextLayout);
        headTextLayout.setId(273);
        ViewUtils.setPadding(headTextLayout, 0, 0, 0, 0);
        LayoutParams layoutParamsWW2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headTextLayout.addView(tipsTextview, layoutParamsWW2);
        headTextLayout.addView(headerTimeView, layoutParamsWW2);
        tipsTextview.setTextColor(context.getResources().getColor(R.color.bg_login_text_gray));
        headerTimeView.setTextColor(context.getResources().getColor(R.color.bg_login_text_gray));
        ViewUtils.setTextSize(tipsTextview, 30);
        ViewUtils.setTextSize(headerTimeView, 20);

        RelativeLayout headerLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams paramsHeadTextLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsHeadTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams paramsHeadImage = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsHeadImage.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsHeadImage.leftMargin = (int) ScreenUtils.dpToPx(context, 40);

        headerLayout.addView(headTextLayout, paramsHeadTextLayout);
        headerLayout.addView(headImage, paramsHeadImage);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        headerView.addView(headerLayout, lp);

        // Each level gets its own copy of these params (full width, wrapped height), so
        // setVisiableHeight sizes the band alone.
        addView(headerView, new LayoutParams(lp));

        // headerHeight comes from this single measurement, taken before setState fills the texts,
        // and is not updated later.
        ViewUtils.measureView(this);
        headerHeight = getMeasuredHeight();

        setState(STATE_NORMAL);
    }

    /**
     * A call with the current state returns at once, so texts and the recorded time are not
     * rewritten.
     */
    public void setState(int state) {
        if (state == mState)
            return;

        switch (state) {
            case STATE_NORMAL:
                tipsTextview.setText("下拉刷新");
                // On the first normal state there is no earlier time, so the current time is
                // recorded and shown as the current refresh time.
                if (lastRefreshTime == null) {
                    lastRefreshTime = TimeUtils.getCurrentTimeInString();
                    headerTimeView.setText("当前刷新时间：" + lastRefreshTime);
                } else
                    headerTimeView.setText("上次刷新时间：" + lastRefreshTime);
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    tipsTextview.setText("松开刷新");
                    // The old time is shown first, then replaced with now, so the refreshing and
                    // complete texts show when the pull crossed the refresh offset.
                    headerTimeView.setText("上次刷新时间：" + lastRefreshTime);
                    lastRefreshTime = TimeUtils.getCurrentTimeInString();
                }
                break;
            case STATE_REFRESHING:
                headerProgressBar.spin();
                tipsTextview.setText("正在刷新...");
                headerTimeView.setText("本次刷新时间：" + lastRefreshTime);
                break;
            case STATE_COMPLETE:
                tipsTextview.setText("刷新完成");
                headerTimeView.setText("本次刷新时间：" + lastRefreshTime);
                break;
            default:
        }

        // Any value is stored, including unknown ones, which leave the texts as they were.
        mState = state;
    }

    /**
     * 设置头部可见高度，负值按0处理
     *
     * @param height
     */
    public void setVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerView
                .getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    /**
     * Returns the params height, not a measured size, so it is WRAP_CONTENT (-2) until
     * setVisiableHeight has been called.
     */
    public int getVisiableHeight() {
        LayoutParams lp = (LayoutParams) headerView
                .getLayoutParams();
        return lp.height;
    }

    public LinearLayout getHeaderView() {
        return headerView;
    }

    /**
     * 设置刷新时间
     *
     * @param time
     */
    public void setRefreshTime(String time) {
        headerTimeView.setText(time);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setTextColor(int color) {
        tipsTextview.setTextColor(color);
        headerTimeView.setTextColor(color);
    }

    /**
     * Overridden to color only the inner band instead of this layout.
     */
    @Override
    public void setBackgroundColor(int color) {
        headerView.setBackgroundColor(color);
    }

    public ProgressWheel getHeaderProgressBar() {
        return headerProgressBar;
    }

    /**
     * Replaces the wheel's background, which is the rounded square set in initView.
     */
    public void setHeaderProgressBarDrawable(Drawable indeterminateDrawable) {
        headerProgressBar.setBackgroundDrawable(indeterminateDrawable);
    }

    public int getState() {
        return mState;
    }

    /**
     * TextView.setTextSize with one argument takes scaled pixels (sp).
     */
    public void setStateTextSize(int size) {
        tipsTextview.setTextSize(size);
    }

    public void setTimeTextSize(int size) {
        headerTimeView.setTextSize(size);
    }
}
