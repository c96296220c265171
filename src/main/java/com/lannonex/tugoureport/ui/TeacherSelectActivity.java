/*
 * Lets the user pick one person from a list and hands that choice back to the calling screen. On
 * creation it reads sellerId, index, get_data and any preselected user from the extras. It fills
 * the list at once from the get_data JSON text, then requests a fresh list signed with the MD5 of
 * sellerId; a successful reply replaces the rows. Row clicks arrive through
 * onClassifyPostionClick, which either records a selection or opens a call confirmation dialog.
 * The confirm button returns the selection with result code 1000, but only when id, name and phone
 * are all non-empty.
 */
package com.lannonex.tugoureport.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.entity.TeacherEntity;
import com.lannonex.tugoureport.holder.TeahcerViewHolder;
import com.lannonex.tugoureport.inter.OnClassifyPostionClickListener;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.umeng.analytics.MobclickAgent;
import com.xdroid.common.utils.FunctionUtils;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherSelectActivity extends BaseActivity implements OnClassifyPostionClickListener<TeacherEntity> {
    @ViewInject(R.id.lv_list)
    private ListView listView;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_none)
    private RelativeLayout rl_none;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_sure)
    private RelativeLayout rl_sure;
    @ViewInject(R.id.ll_visiable)
    private LinearLayout ll_visiable;
    private ListViewDataAdapter<TeacherEntity> teacherEntityListViewDataAdapter;
    private String sellerId = "";
    /**
     * Current selection. It starts from the caller's extras and is overwritten by each row
     * selection; user_id, name and phone must all be non-empty for rl_sure to return a result.
     */
    private String user_id = "";
    private String name = "";
    private String phone = "";
    private Dialog dialog_phone;
    /**
     * Picks the title: "1" and "2" set different texts, and any other value leaves the layout's
     * title. It is also sent back unchanged in the result.
     */
    private String index = "";
    /**
     * JSON array text used to show rows before the network reply arrives.
     */
    private String get_data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        ViewUtils.inject(this);
        sellerId = getTextFromBundle("sellerId");
        index = getTextFromBundle("index");
        get_data = getTextFromBundle("get_data");
        user_id = getTextFromBundle("user_id");
        name = getTextFromBundle("user_name");
        phone = getTextFromBundle("user_phone");
        if (index.equals("1")) {
            tv_title.setText("分配讲解员");
        } else if (index.equals("2")) {
            tv_title.setText("选择讲解员");
        }
        // The adapter must exist before showTeachers, which clears and fills it.
        initViewHolder();
        showTeachers(get_data);
        // Runs after showTeachers, so the rows from the extras stay visible until a status "1"
        // reply replaces them.
        getData(sellerId, TGmd5.getMD5(sellerId));
    }

    @OnClick({R.id.rl_back, R.id.rl_sure})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_sure:
                // A selection preset through the extras also passes this check, so the button can
                // return without any row being tapped.
                if (!user_id.equals("") && !name.equals("") && !phone.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("index", index);
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("user_name", name);
                    intent.putExtra("user_phone", phone);
                    // The caller receives result code 1000, with index sent back next to the
                    // selected id, name and phone.
                    setResult(1000, intent);
                    finish();
                } else {
                    ToastUtils.show(this, "请选择讲解员");
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void initViewHolder() {
        teacherEntityListViewDataAdapter = new ListViewDataAdapter<>();
        teacherEntityListViewDataAdapter.setViewHolderClass(this, TeahcerViewHolder.class);
        // The click listener is registered through a static call on the holder class rather than
        // on this adapter instance.
        TeahcerViewHolder.setOnClassifyPostionClickListener(this);
        listView.setAdapter(teacherEntityListViewDataAdapter);
    }

    /**
     * Hides both the list container and the empty view; each caller then makes visible the one
     * that applies.
     */
    public void showOrGone() {
        ll_visiable.setVisibility(View.GONE);
        rl_none.setVisibility(View.GONE);
    }

    /**
     * Replaces the rows with those in a JSON array string, reading UserID, RealName and ShopName;
     * ShopName is stored as the phone. The adapter is cleared before parsing, so malformed text
     * leaves an empty list and only prints the stack trace. An empty array shows neither the list
     * container nor rl_none. A missing key stops the loop, and rows appended before it stay.
     */
    public void showTeachers(String result) {
        try {
            teacherEntityListViewDataAdapter.removeAll();
            JSONArray jsonArray = new JSONArray(result);
            if (jsonArray != null && jsonArray.length() > 0) {
                showOrGone();
                ll_visiable.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject teacherObject = jsonArray.getJSONObject(i);
                    String id = teacherObject.getString("UserID");
                    String name = teacherObject.getString("RealName");
                    String phone = teacherObject.getString("ShopName");
                    TeacherEntity teacherEntity = new TeacherEntity(id, name, phone);
                    teacherEntityListViewDataAdapter.append(teacherEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sign is supplied by the caller; onCreate passes the MD5 of sellerId.
     */
    public void getData(String sellerId, String sign) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("sellerId", sellerId);
        maps.put("sign", sign);
        RequestTask.getInstance().getTeacherList(this, maps, new OnRequestListener());
    }

    /**
     * Shows a progress dialog while the request runs and dismisses it on finish or failure; onDone
     * handles the parsed reply.
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
            showProgressDialog("加载中...");
        }

        @Override
        public void onRequestFinish(String data) {
            super.onRequestFinish(data);
            dismissProgressDialog();
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            dismissProgressDialog();
        }

        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                //将获取到的数据转化为对象的数据
                JSONObject jsonObject = new JSONObject(response);
                String ret = jsonObject.getString("status");
                if (ret.equals("1")) {
                    String result = jsonObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result);
                    // Element 0 is turned into text and parsed again, so it works whether it is a
                    // nested array or a string that holds one.
                    JSONArray array_data = new JSONArray(jsonArray.get(0).toString());
                    teacherEntityListViewDataAdapter.removeAll();
                    if (array_data != null && array_data.length() > 0) {
                        showOrGone();
                        ll_visiable.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array_data.length(); i++) {
                            JSONObject teacherObject = array_data.getJSONObject(i);
                            String id = teacherObject.getString("UserID");
                            String name = teacherObject.getString("RealName");
                            String phone = teacherObject.getString("ShopName");
                            TeacherEntity teacherEntity = new TeacherEntity(id, name, phone);
                            teacherEntityListViewDataAdapter.append(teacherEntity);
                        }
                    } else {
                        showOrGone();
                        rl_none.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new confirmation dialog on every call and stores it in dialog_phone. Both buttons
     * dismiss whatever dialog_phone holds when clicked.
     */
    public void callPhone(final String phone, String name) {
        dialog_phone = new Dialog(this, R.style.Mydialog);
        View view = View.inflate(this, R.layout.dialog_call_phone, null);
        Button sure = view.findViewById(R.id.sure);
        Button cancle = view.findViewById(R.id.cancle);
        TextView tv_content = view.findViewById(R.id.tv_content);
        TextView tv_dialog_phone = view.findViewById(R.id.tv_phone);
        tv_content.setText("确定拨打" + name);
        tv_dialog_phone.setText("电话" + phone + "吗？");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
                FunctionUtils.jump2PhoneView(TeacherSelectActivity.this, phone);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_phone.dismiss();
            }
        });
        dialog_phone.setContentView(view);
        dialog_phone.show();
    }

    /**
     * postion is an action code sent by the row, not a list index. 1 selects the row, 2 asks to
     * call its phone, and any other value does nothing.
     */
    @Override
    public void onClassifyPostionClick(TeacherEntity itemData, int postion) {
        switch (postion) {
            case 1:
                // The shared id is set before notifyDataSetChanged, so the redrawn rows already
                // see the new selection.
                Constants.SELECTE_POSITION02 = itemData.getId();
                teacherEntityListViewDataAdapter.notifyDataSetChanged();
                user_id = itemData.getId();
                name = itemData.getName();
                phone = itemData.getPhone();
                break;
            case 2:
                callPhone(itemData.getPhone(), itemData.getName());
                break;
        }
    }
}
