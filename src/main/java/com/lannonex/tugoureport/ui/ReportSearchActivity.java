/*
 * Collects search filters and passes them all as strings to ReportSearchResultActivity. The two
 * source fields are not typed here: tapping a row opens SelectProvinceActivity, which writes the
 * choice into static Constants fields, and onResume shows those values again when this screen
 * comes back to the front.
 */
package com.lannonex.tugoureport.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;

/**
 * 报备搜索条件，空的条件不过滤
 */
public class ReportSearchActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_key)
    private EditText et_key;
    @ViewInject(R.id.et_start_time)
    private EditText et_start_time;
    @ViewInject(R.id.et_end_time)
    private EditText et_end_time;
    @ViewInject(R.id.et_start_people)
    private EditText et_start_people;
    @ViewInject(R.id.et_end_people)
    private EditText et_end_people;
    @ViewInject(R.id.cb_picture)
    private CheckBox cb_picture;
    @ViewInject(R.id.cb_first)
    private CheckBox cb_first;
    @ViewInject(R.id.tv_custom_source)
    private TextView tv_custom_source;
    @ViewInject(R.id.tv_guider_source)
    private TextView tv_guider_source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_search);
        ViewUtils.inject(this);
        tv_title.setText("报备搜索");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, because the selection is made on another screen that
        // only updates Constants before it finishes.
        tv_custom_source.setText(Constants.CUSTOM_SOURCE_NOTE);
        tv_guider_source.setText(Constants.GUIDER_SOURCE_NOTE);
    }

    @OnClick({R.id.rl_back, R.id.rl_custom_source, R.id.rl_guider_source, R.id.btn_search})
    public void OnClick(View view) {
        // A new bundle on each click; the back button leaves it unused.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_custom_source:
                // "1" makes SelectProvinceActivity write the customer source fields, and "2" the
                // guide source fields.
                bundle.putString("index", "1");
                openActivity(SelectProvinceActivity.class, bundle);
                break;
            case R.id.rl_guider_source:
                bundle.putString("index", "2");
                openActivity(SelectProvinceActivity.class, bundle);
                break;
            case R.id.btn_search:
                // Text fields are trimmed, so input of only spaces is sent as "", which leaves
                // that filter off.
                bundle.putString("key", et_key.getText().toString().trim());
                bundle.putString("start_time", et_start_time.getText().toString().trim());
                bundle.putString("end_time", et_end_time.getText().toString().trim());
                bundle.putString("start_people", et_start_people.getText().toString().trim());
                bundle.putString("end_people", et_end_people.getText().toString().trim());
                // A checked box sends "1" and an unchecked one sends "", so an unchecked box adds
                // no filter rather than asking for items without it.
                bundle.putString("is_picture", cb_picture.isChecked() ? "1" : "");
                bundle.putString("is_fisrt", cb_first.isChecked() ? "1" : "");
                // The sources are sent as the dicpath values held in Constants, not as the names
                // shown on screen; they stay as they were if nothing was chosen.
                bundle.putString("source", Constants.CUSTOM_SOURCE_PATH);
                bundle.putString("agentsource", Constants.GUIDER_SOURCE_PATH);
                openActivity(ReportSearchResultActivity.class, bundle);
                break;
        }
    }
}
