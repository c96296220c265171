/*
 * Lets the user pick a region in two steps from the raw region JSON. The whole file is read, and
 * its top-level array is shown as provinces. Tapping one keeps it in province and replaces the
 * list with that entry's son array. Tapping again writes the city's dicpath and the joined
 * province and city name into Constants fields chosen by index, then finishes, and the screen that
 * opened this one reads those fields.
 */
package com.lannonex.tugoureport.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.entity.ProvinceEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省份，再选择城市。index "0" 注册地址，"1" 客源地，"2" 导游来源地
 */
public class SelectProvinceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_list)
    private ListView lv_list;
    /**
     * Read once from the extras; "" when absent, which falls through to the registration-address
     * branch.
     */
    private String index = "";
    /**
     * Null while provinces are shown; once set, the next tap is treated as a city choice.
     */
    private ProvinceEntity province;
    /**
     * Rebuilt in step with the names shown, so a tapped position indexes the matching entry.
     */
    private final List<ProvinceEntity> entities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_province);
        ViewUtils.inject(this);
        index = getTextFromBundle("index");
        lv_list.setOnItemClickListener(this);
        try (InputStream in = getResources().openRawResource(R.raw.region)) {
            // The \A delimiter makes the first token the whole stream, so next() returns the
            // entire file as one string.
            showList("选择省份", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示一级地区列表，每项的son是其下级地区的JSON
     */
    private void showList(String title, String json) {
        tv_title.setText(title);
        // Cleared first so the city list does not keep provinces ahead of it; otherwise positions
        // would no longer match rows.
        entities.clear();
        List<String> names = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString gives "" when an entry has no son, and parsing "" then fails in the
                // catch block, so such a province leads to an empty city list.
                ProvinceEntity entity = new ProvinceEntity(item.getString("id"), item.optString("son"),
                        item.getString("name"), item.getString("dicpath"));
                entities.add(entity);
                names.add(entity.getName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lv_list.setAdapter(new ArrayAdapter<>(this, R.layout.item_province, names));
    }

    @OnClick({R.id.rl_back})
    public void OnClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProvinceEntity entity = entities.get(position);
        // A province tap only steps down a level; nothing is written until a city is chosen.
        if (province == null) {
            province = entity;
            showList("选择城市", entity.getSon());
            return;
        }
        // The saved name joins the two levels with no separator, for example province "A" and city
        // "B" give "AB".
        String name = province.getName() + entity.getName();
        if (index.equals("1")) {
            Constants.CUSTOM_SOURCE_PATH = entity.getDicpath();
            Constants.CUSTOM_SOURCE_NOTE = name;
        } else if (index.equals("2")) {
            Constants.GUIDER_SOURCE_PATH = entity.getDicpath();
            Constants.GUIDER_SOURCE_NOTE = name;
        } else {
            // Any other index, such as "0", sets both path fields to the same city dicpath.
            Constants.CITY_PATH = entity.getDicpath();
            Constants.COUNTRYPATH = entity.getDicpath();
            Constants.TOTAL_ADDRESS = name;
        }
        finish();
    }
}
