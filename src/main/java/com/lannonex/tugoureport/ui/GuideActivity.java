/*
 * Shows the guide layout, and the start button replaces it with the login screen.
 */
package com.lannonex.tugoureport.ui;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.btn_start})
    public void OnClick(View view) {
        openActivity(LoginActivity.class);
        // Finishing here takes the guide off the back stack, so pressing back on the login screen
        // does not return to it.
        finish();
    }
}
