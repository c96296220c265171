/*
 * Loads one report by the id passed in the launch bundle, fills the detail screen from the
 * server's JSON, and lets a user with the right stored state assign or replace the person attached
 * to the report. onCreate reads identity values from shared preferences and starts two requests
 * with no ordering between them. The detail listener fills the views and sets the bottom button's
 * mode. The list listener only stores the first array element in get_data. Taps on the bottom bar
 * or the call bar branch on get_data and is_clilckable: they either send the logged-in user's own
 * id at once, or open TeacherSelectActivity and act on its result in onActivityResult.
 */
package com.lannonex.tugoureport.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.entity.ImageHeadEntity;
import com.lannonex.tugoureport.holder.ImageHeadViewHolder;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.showimage.ImagePagerActivity;
import com.lannonex.tugoureport.utils.CalendarUtils;
import com.lannonex.tugoureport.utils.TGmd5;
import com.lannonex.tugoureport.view.MyGridView;
import com.umeng.analytics.MobclickAgent;
import com.xdroid.common.utils.FunctionUtils;
import com.xdroid.common.utils.PreferenceHelper;
import com.xdroid.common.utils.ToastUtils;
import com.xdroid.functions.holder.ListViewDataAdapter;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field below is bound by ViewUtils.inject in onCreate, so none of them may be touched
 * before that call runs.
 */
public class ReportDetialActivity extends BaseActivity {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_shop_count)
    private RelativeLayout rl_shop_count;
    @ViewInject(R.id.rl_bottom)
    private RelativeLayout rl_bottom;
    @ViewInject(R.id.rl_call_phone)
    private RelativeLayout rl_call_phone;
    @ViewInject(R.id.tv_bottom_state)
    private TextView tv_bottom_state;

    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_travl_name)
    private TextView tv_travl_name;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_guider_name)
    private TextView tv_guider_name;
    @ViewInject(R.id.tv_car_num)
    private TextView tv_car_num;
    @ViewInject(R.id.tv_people_num)
    private TextView tv_people_num;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_source)
    private TextView tv_source;
    @ViewInject(R.id.tv_shop_times)
    private TextView tv_shop_times;
    @ViewInject(R.id.tv_requirment)
    private TextView tv_requirment;
    @ViewInject(R.id.tv_theme)
    private TextView tv_theme;
    @ViewInject(R.id.tv_main_product)
    private TextView tv_main_product;
    @ViewInject(R.id.tv_team_anylze)
    private TextView tv_team_anylze;
    @ViewInject(R.id.tv_panan)
    private TextView tv_panan;
    @ViewInject(R.id.tv_teacher_name)
    private TextView tv_teacher_name;
    @ViewInject(R.id.tv_tupian)
    private TextView tv_tupian;
    @ViewInject(R.id.tv_serious_foround)
    private TextView tv_serious_foround;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;


    /**
     * Backs the picture grid with ImageHeadEntity rows drawn by ImageHeadViewHolder; the detail
     * listener empties it before each refill, so a reload does not duplicate pictures.
     */
    private ListViewDataAdapter<ImageHeadEntity> imageHeadEntityListViewDataAdapter;
    @ViewInject(R.id.gridview)
    private MyGridView gridView;
    /**
     * Logged-in user id read from preferences; every request signature starts with it.
     */
    private String sellerId = "";
    private String reportID = "";
    private String teacher_Id = "";
    /**
     * Mode of the bottom button: "1" sends doReport (assign), "2" sends updateTeacher (change).
     * The detail listener sets it, and a successful assignment also switches it to "2".
     */
    private String is_clilckable = "2";
    /**
     * Raw JSON text of the Pictures field, passed unchanged to ImagePagerActivity as image_urls
     * when a grid cell is tapped.
     */
    private String img_urls = "";
    /**
     * Overwritten from preferences in onCreate; the detail listener can only make the bottom
     * button active when this is "1".
     */
    private String teacher_state = "0";
    /**
     * Id of the user attached to the report, taken from the detail response and parsed as an
     * integer, where a value above zero means someone is assigned.
     */
    private String user_id = "";
    /**
     * Text of the first element of the list response, empty until that response arrives. A length
     * of exactly 2, as with the text of an empty JSON array, makes both tap handlers use the
     * logged-in user's own id, name and phone instead of a picked person.
     */
    private String get_data = "";
    /**
     * The logged-in user's own id, name and account, read from preferences and used by the
     * two-character get_data branch.
     */
    private String personal_id = "";
    private String orgin_name = "";

    private String orgin_phone = "";


    private Dialog dialog_phone;
    /**
     * start_date holds ReachTime2 and end_date the current time cut to whole seconds; their
     * difference decides whether the change button is still offered.
     */
    Date start_date;
    Date end_date;

    /**
     * Values returned by TeacherSelectActivity. teacher_name and teacher_phone are also written by
     * the detail response, so they hold whichever source wrote last.
     */
    String picked_index;
    String picked_user_id;
    String teacher_name;
    String teacher_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop);
        ViewUtils.inject(this);
        tv_title.setText("预约详情");
        sellerId = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.LOGIN_USERID);
        teacher_state = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.TEACHER_STATE);
        personal_id = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USER_ID);
        orgin_name = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.REAL_NAME);
        orgin_phone = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.ACCOUNT);
        reportID = getTextFromBundle("id");
        initViewHolder();
        // The detail request is signed over sellerId followed by reportID, and the list request
        // over sellerId alone.
        String sign = TGmd5.getMD5(sellerId + reportID);
        String sellerSign = TGmd5.getMD5(sellerId);
        // Without a connection, neither request is sent and the views keep their layout defaults.
        if (checkNet()) {
            // A tap that comes before the list response finds get_data empty (length 0) and takes
            // the picker branch.
            getData(sellerId, reportID, sign);
            getTeacherList(sellerId, sellerSign);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The pager receives the whole Pictures JSON plus the tapped position as text, so
                // the grid order must match the array order used when filling the adapter.
                Bundle bundle = new Bundle();
                bundle.putString("image_urls", img_urls);
                bundle.putString("image_index", position + "");
                openActivity(ImagePagerActivity.class, bundle);
            }
        });

    }

    @OnClick({R.id.rl_back, R.id.rl_bottom, R.id.rl_call_phone})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_bottom:
                // With a two-character get_data the logged-in user's own id is sent at once,
                // signed over sellerId + reportID + personal_id: assign in mode "1", change in
                // mode "2".
                if (get_data.length() == 2) {
                    if (is_clilckable.equals("1")) {
                        String sign = TGmd5.getMD5(sellerId + reportID + personal_id);
                        doReport(sellerId, reportID, personal_id, sign);
                    } else if (is_clilckable.equals("2")) {
                        String sign = TGmd5.getMD5(sellerId + reportID + personal_id);
                        updateTeacher(sellerId, reportID, personal_id, sign);
                    }
                } else {
                    // Otherwise the picker is opened. The mode goes along as "index" and comes
                    // back in onActivityResult to choose the request, together with the current
                    // assignee's id, name and phone. The two branches differ only in index.
                    if (is_clilckable.equals("1")) {
                        Bundle pBundle = new Bundle();
                        pBundle.putString("index", "1");
                        pBundle.putString("get_data", get_data);
                        pBundle.putString("sellerId", sellerId);
                        pBundle.putString("user_id", user_id);
                        pBundle.putString("user_name", teacher_name);
                        pBundle.putString("user_phone", teacher_phone);
                        Intent intent = new Intent(ReportDetialActivity.this, TeacherSelectActivity.class);
                        intent.putExtras(pBundle);
                        startActivityForResult(intent, 1000);
                    } else if (is_clilckable.equals("2")) {
                        Bundle pBundle = new Bundle();
                        pBundle.putString("index", "2");
                        pBundle.putString("get_data", get_data);
                        pBundle.putString("sellerId", sellerId);
                        pBundle.putString("user_id", user_id);
                        pBundle.putString("user_name", teacher_name);
                        pBundle.putString("user_phone", teacher_phone);
                        Intent intent = new Intent(ReportDetialActivity.this, TeacherSelectActivity.class);
                        intent.putExtras(pBundle);
                        startActivityForResult(intent, 1000);
                    }
                }

                break;
            case R.id.rl_call_phone:
                // The call target follows the same get_data rule: the stored account and name in
                // the two-character case, otherwise teacher_phone and teacher_name, which may come
                // from the detail response or from the last pick.
                if (get_data.length() == 2) {
                    callPhone(orgin_phone, orgin_name);
                } else {
                    callPhone(teacher_phone, teacher_name);
                }
                break;
        }

    }

    /**
     * Must run before the detail listener appends pictures; onCreate calls it ahead of either
     * request.
     */
    public void initViewHolder() {
        imageHeadEntityListViewDataAdapter = new ListViewDataAdapter<>();
        imageHeadEntityListViewDataAdapter.setViewHolderClass(this, ImageHeadViewHolder.class);
        gridView.setAdapter(imageHeadEntityListViewDataAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked, so any returned intent is acted on. The name
        // label changes before the request finishes; index "1" assigns and "2" changes, signed
        // over sellerId + reportID + picked_user_id.
        if (data != null) {
            picked_index = data.getStringExtra("index");
            picked_user_id = data.getStringExtra("user_id");
            teacher_name = data.getStringExtra("user_name");
            teacher_phone = data.getStringExtra("user_phone");
            tv_teacher_name.setText(teacher_name);
            if (picked_index.equals("1")) {
                String sign = TGmd5.getMD5(sellerId + reportID + picked_user_id);
                doReport(sellerId, reportID, picked_user_id, sign);
            } else if (picked_index.equals("2")) {
                String sign = TGmd5.getMD5(sellerId + reportID + picked_user_id);
                updateTeacher(sellerId, reportID, picked_user_id, sign);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume to MobclickAgent for session statistics; onPause sends the matching
        // call.
        MobclickAgent.onResume(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The response goes to OnRequestListener, which shows a progress dialog while the request runs
     * and then fills the whole screen.
     */
    public void getData(String sellerId, String reportID, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sellerID", sellerId);
        maps.put("reportID", reportID);
        maps.put("sign", sign);
        RequestTask.getInstance().getReportDetial(this, maps, new OnRequestListener());
    }

    /**
     * Assignment request; on success its listener reloads the details so the button state is
     * computed again.
     */
    public void doReport(String sellerId, String reportID, String userID, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sellerID", sellerId);
        maps.put("reportID", reportID);
        maps.put("userID", userID);
        maps.put("sign", sign);
        RequestTask.getInstance().makeReport(this, maps, new OnReportRequestListener());
    }


    /**
     * Replacement request; no reload follows, and its listener patches the name label and the call
     * bar in place.
     */
    public void updateTeacher(String sellerID, String reportID, String userID, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sellerID", sellerID);
        maps.put("reportID", reportID);
        maps.put("userID", userID);
        maps.put("sign", sign);
        RequestTask.getInstance().updateTeacher(this, maps, new OnUpdateRequestListener());
    }

    /**
     * Of the response, only the first element of the result array is kept, in get_data.
     */
    public void getTeacherList(String sellerId, String sign) {
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sellerId", sellerId);
        maps.put("sign", sign);
        RequestTask.getInstance().getTeacherList(this, maps, new OnGetRequestListener());
    }


    /**
     * Its prepare, finish and failure overrides only call the adapter, so this request runs with
     * no progress dialog.
     */
    private class OnGetRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
        }

        @Override
        public void onRequestFinish(String data) {
            super.onRequestFinish(data);
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
        }


        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                // Any status other than "1", or a parse error, leaves get_data as it was, which on
                // first load is empty.
                if (status.equals("1")) {
                    String result = jsonObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result);
                    // A result of "[[]]" gives an empty JSONArray at index 0, whose text "[]" has
                    // length 2 and triggers the own-id branches.
                    get_data = jsonArray.get(0).toString();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class OnUpdateRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    ToastUtils.show(ReportDetialActivity.this, "更换成功");
                    // The label shows the name that matches the id sent: the user's own name in
                    // the two-character case, otherwise the picked name that onActivityResult
                    // already stored.
                    if (get_data.length() == 2) {
                        tv_teacher_name.setText(orgin_name);
                    } else {
                        tv_teacher_name.setText(teacher_name);
                    }
                    // Someone is now assigned, so the call bar is offered.
                    rl_call_phone.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class OnReportRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    ToastUtils.show(ReportDetialActivity.this, "分配成功");
                    // The reload sets the mode again from the new State and UserID; setting "2"
                    // here covers taps made before that reload arrives.
                    is_clilckable = "2";
                    String signs = TGmd5.getMD5(sellerId + reportID);
                    getData(sellerId, reportID, signs);
                } else {
                    // On failure the server's message text is shown to the user.
                    ToastUtils.show(ReportDetialActivity.this, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
            // The dialog is closed in both the finish and failure callbacks, so it does not stay
            // open after an error.
            showProgressDialog("努力加载中...");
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
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    // The detail is the first element of the result array, parsed again as an
                    // object from its text.
                    String result = jsonObject.getString("result");
                    JSONArray array = new JSONArray(result);
                    String data = array.get(0).toString();
                    JSONObject json_data = new JSONObject(data);
                        String state = json_data.getString("State");
                        String Travel = json_data.getString("Travel");
                        String TourName = json_data.getString("TourName");
                        String Mobile = json_data.getString("Mobile");
                        // These writes replace any earlier picker values on every load, including
                        // the reload after an assignment.
                        teacher_phone = json_data.getString("JJYMobile");
                        user_id = json_data.getString("UserID");
                        // Publishes the assigned id in a static field of Constants, where code
                        // outside this activity can read it.
                        Constants.SELECTE_POSITION02 = user_id;
                        teacher_name = json_data.getString("RealName");
                        String realName = json_data.getString("RealName");
                        String ShopName = json_data.getString("ShopName");
                        String Plate = json_data.getString("Plate");
                        String PeopleType = json_data.getString("PeopleType");


                        String PeopleCount1 = json_data.getString("PeopleCount1");
                        String PeopleCount2 = json_data.getString("PeopleCount2");

                        String ReachType = json_data.getString("ReachType");
                        String ReachTime1 = json_data.getString("ReachTime1");
                        String ReachTime2 = json_data.getString("ReachTime2");
                        String Source = json_data.getString("Adderss");


                        String ShopCount = json_data.getString("ShopCount");
                        String BeforeShopInfo = json_data.getString("BeforeShopInfo");

                        String Lecturer = json_data.getString("Lecturer");
                        String LecturerContent = json_data.getString("LecturerContent");
                        String LecturerProduct = json_data.getString("LecturerProduct");

                        String PandaInfo = json_data.getString("PandaInfo");
                        String TeamInfo = json_data.getString("TeamInfo");

                        String Pictures = json_data.getString("Pictures");
                        img_urls = json_data.getString("Pictures");

                        tv_shop_name.setText(ShopName);
                        tv_travl_name.setText(Travel);
                        tv_guider_name.setText(TourName);
                        tv_phone.setText(Mobile);
                        tv_car_num.setText(Plate);

                        // PeopleType "1" shows one total, "2" adults and children, "3" men and
                        // women; any other value leaves the label unchanged.
                        if (PeopleType.equals("1")) {
                            tv_people_num.setText("总人数 " + PeopleCount1);
                        } else if (PeopleType.equals("2")) {
                            tv_people_num.setText("大人" + PeopleCount1 + " 孩童" + PeopleCount2);
                        } else if (PeopleType.equals("3")) {
                            tv_people_num.setText("男" + PeopleCount1 + " 女" + PeopleCount2);
                        }

                        // Times are read by position: characters 5–9 as "MM-dd" and 11–15 as
                        // "HH:mm", as in "yyyy-MM-ddTHH:mm:ss". The same month-day range of
                        // CalendarUtils' strings for one and two days ahead is compared, so the
                        // year is ignored.
                        SimpleDateFormat dfs_one = new SimpleDateFormat("MM-dd");
                        String tommorw = new CalendarUtils().getBeforeOrAfterDay(1);
                        String afterday = new CalendarUtils().getBeforeOrAfterDay(2);

                        // A single arrival time gets a relative word or a "MM月dd日" fallback, plus
                        // HH:mm. For example, a ReachTime1 whose month-day matches today and whose
                        // time part is "09:30" shows "今天 09:30".
                        if (ReachType.equals("1")) {
                            if (dfs_one.format(new Date()).equals(ReachTime1.substring(5, 10))) {
                                tv_time.setText("今天 " + ReachTime1.substring(11, 16));
                            } else if (tommorw.substring(5, 10).equals(ReachTime1.substring(5, 10))) {
                                tv_time.setText("明天 " + ReachTime1.substring(11, 16));
                            } else if (afterday.substring(5, 10).equals(ReachTime1.substring(5, 10))) {
                                tv_time.setText("后天 " + ReachTime1.substring(11, 16));
                            } else {
                                tv_time.setText(ReachTime1.substring(5, 7) + "月" + ReachTime1.substring(8, 10) + "日 " + ReachTime1.substring(11, 16));
                            }

                        } else if (ReachType.equals("2")) {
                            // A range applies the same labelling to each end and joins them with "
                            // 至 "; the fallback labels already end in a space.
                            String one = "";
                            String two = "";
                            if (dfs_one.format(new Date()).equals(ReachTime1.substring(5, 10))) {
                                one = "今天";
                            } else if (tommorw.substring(5, 10).equals(ReachTime1.substring(5, 10))) {
                                one = "明天";
                            } else if (afterday.substring(5, 10).equals(ReachTime1.substring(5, 10))) {
                                one = "后天";
                            } else {
                                one = ReachTime1.substring(5, 7) + "月" + ReachTime1.substring(8, 10) + "日 ";
                            }

                            if (dfs_one.format(new Date()).equals(ReachTime2.substring(5, 10))) {
                                two = "今天";
                            } else if (tommorw.substring(5, 10).equals(ReachTime2.substring(5, 10))) {
                                two = "明天";
                            } else if (afterday.substring(5, 10).equals(ReachTime2.substring(5, 10))) {
                                two = "后天";
                            } else {
                                two = ReachTime2.substring(5, 7) + "月" + ReachTime2.substring(8, 10) + "日 ";
                            }

                            tv_time.setText(one + ReachTime1.substring(11, 16) + " 至 " + two + ReachTime2.substring(11, 16));
                        }
                        // Only the text before the first pipe is shown, so "A|B" gives "A". The
                        // character class "[|]" matches a literal pipe, where a bare "|" would be
                        // read as alternation.
                        tv_source.setText(Source.split("[|]")[0]);

                        tv_shop_times.setText(ShopCount);
                        // The earlier-shop info row is hidden only when ShopCount is exactly "1".
                        if (ShopCount.equals("1")) {
                            rl_shop_count.setVisibility(View.GONE);
                        } else {
                            rl_shop_count.setVisibility(View.VISIBLE);
                            tv_serious_foround.setText(BeforeShopInfo);
                        }
                        tv_requirment.setText(Lecturer);
                        tv_theme.setText(LecturerContent);
                        tv_main_product.setText(LecturerProduct);
                        tv_team_anylze.setText(TeamInfo);
                        tv_panan.setText(PandaInfo);

                        // UserID must be an integer string here; above zero, the call bar and the
                        // assignee's name are shown.
                        if (Integer.parseInt(user_id) > 0) {
                            rl_call_phone.setVisibility(View.VISIBLE);
                            tv_teacher_name.setText(realName);
                        }

                        // The "T" in ReachTime2 is swapped for a space to fit the pattern, and the
                        // current time is formatted and parsed back so that it also loses its
                        // milliseconds.
                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String start = ReachTime2.split("T")[0] + " " + ReachTime2.split("T")[1];
                        try {
                            start_date = dfs.parse(start);
                            end_date = dfs.parse(dfs.format(new Date()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Assign is offered when the stored state is "1", State is "1" and nobody
                        // is assigned. Change needs State "2", an assignee, and ReachTime2 at
                        // least a full second ahead: a 1500 ms gap divides to 1 and change is
                        // offered, while 800 ms divides to 0 and falls to the confirmed branch.
                        // That branch shows the bar light blue and disabled; every other case
                        // hides it.
                        if (teacher_state.equals("1") && state.equals("1") && Integer.parseInt(user_id) < 1) {
                            is_clilckable = "1";
                            rl_bottom.setVisibility(View.VISIBLE);
                            tv_bottom_state.setText("分配讲解员");
                            rl_bottom.setBackgroundColor(getResources().getColor(R.color.bg_login_blue));
                        } else if (teacher_state.equals("1") && state.equals("2") &&
                                Integer.parseInt(user_id) > 0 && ((start_date.getTime() - end_date.getTime()) / 1000) > 0) {
                            //讲解时间未过，讲解员被指派
                            is_clilckable = "2";
                            rl_bottom.setVisibility(View.VISIBLE);
                            tv_bottom_state.setText("更换讲解员");
                            rl_bottom.setBackgroundColor(getResources().getColor(R.color.bg_login_blue));
                        } else if ((teacher_state.equals("1") && state.equals("2") &&
                                Integer.parseInt(user_id) > 0) && ((start_date.getTime() - end_date.getTime()) / 1000) <= 0) {
                            tv_bottom_state.setText("已确认");
                            rl_bottom.setVisibility(View.VISIBLE);
                            rl_bottom.setBackgroundColor(getResources().getColor(R.color.bg_light_blue));
                            rl_bottom.setEnabled(false);
                        } else {
                            rl_bottom.setVisibility(View.GONE);
                        }

                        // Pictures must be a JSON array of objects with a fileUrl field; each
                        // entry gets its index as a string id.
                        JSONArray array_piture = new JSONArray(Pictures);
                        imageHeadEntityListViewDataAdapter.removeAll();
                        if (array_piture != null && array_piture.length() > 0) {
                            tv_tupian.setVisibility(View.VISIBLE);
                            for (int i = 0; i < array_piture.length(); i++) {
                                JSONObject picture = array_piture.getJSONObject(i);
                                String img_path = picture.getString("fileUrl");
                                ImageHeadEntity imageHeadEntity = new ImageHeadEntity(i + "", img_path);
                                imageHeadEntityListViewDataAdapter.append(imageHeadEntity);
                            }
                        } else {
                            tv_tupian.setVisibility(View.GONE);
                        }
                        // The scroll is queued through the handler, so it runs after this callback
                        // returns and the new texts are already set.
                        Message message = new Message();
                        message.what = 1000;
                        handler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.show(ReportDetialActivity.this, "数据加载失败");
            }
        }
    }

    /**
     * Created with the activity and so bound to the main thread's looper; only message 1000 is
     * handled, and it nudges the scroll view to a fixed offset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    scrollView.scrollTo(10,10);
                    break;
            }
        }
    };

    /**
     * A new dialog is built on each call, and dialog_phone keeps only the latest. The question
     * "确定拨打<name>电话<phone>吗？" is split over two text views.
     */
    public void callPhone(String phone, String name) {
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
                // The dialog is closed first, then the number is handed to
                // FunctionUtils.jump2PhoneView.
                FunctionUtils.jump2PhoneView(ReportDetialActivity.this, phone);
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
}
