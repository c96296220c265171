/*
 * Shows a paged, pull-to-refresh list of report records for the logged-in user, with an image
 * toggle that switches the filter value sent to the server between "0" and "1". onCreate reads the
 * seller and user IDs from shared preferences, wires the adapter and refresh listener, then
 * requests page 1. Every request goes through getData, which sends a signed parameter map through
 * RequestTask; the inner OnRequestListener handles the reply. The click handler, the refresh
 * callbacks and the listener share pageindex, type, total_page and mIsUp: mIsUp decides whether a
 * reply replaces or extends the list. Tapping a row opens the detail screen with that row's ID.
 */
package com.lannonex.tugoureport.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.entity.ReportCentralEntity;
import com.lannonex.tugoureport.holder.ReportCentralViewHolder;
import com.lannonex.tugoureport.inter.OnListItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lannonex.tugoureport.request.RequestTask;
import com.lannonex.tugoureport.utils.TGmd5;
import com.umeng.analytics.MobclickAgent;
import com.xdroid.common.utils.PreferenceHelper;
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

public class ReportCentralActivity extends BaseActivity implements OnListItemClickListener<ReportCentralEntity> {

    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView pullToRefreshListView;

    private ListView lv_list;

    /**
     * Filter value sent with every request and folded into its signature; this code only ever sets
     * "0" or "1", flipping it when img_yet is tapped.
     */
    private String type = "0";

    /**
     * One-based page of the latest request: reset to 1 by pull-down and by the toggle, raised by
     * pull-up, and lowered again when a pull-up request fails.
     */
    private int pageindex = 1;

    /**
     * Set from TotalPages in the latest successful reply; it starts at 0, so a pull-up before any
     * reply finds 1 < 0 false and only shows the no-more-data toast.
     */
    private int total_page;

    @ViewInject(R.id.img_yet)
    private ImageView img_yet;

    @ViewInject(R.id.rl_none)
    private RelativeLayout rl_none;

    @ViewInject(R.id.ll_visibilty)
    private LinearLayout ll_visibilty;

    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    private String sellerId = "";

    private String sign = "";

    private String reportuserID = "";

    /**
     * Holds the rows shown in lv_list; onDone clears it or appends to it depending on mIsUp.
     */
    private ListViewDataAdapter<ReportCentralEntity> reportCentralEntityListViewDataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_central);
        /* 注入控件*/
        ViewUtils.inject(this);
        /* 当前登录人的ID */
        sellerId = PreferenceHelper.readString(ReportCentralActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.LOGIN_USERID);
        reportuserID = PreferenceHelper.readString(ReportCentralActivity.this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USER_ID);
        // Must run before initViewHolder, which sets the adapter on lv_list.
        lv_list = pullToRefreshListView.getRefreshableView();
        initViewHolder();
        initCreateView();
        // The signature is the MD5 of sellerId, page, type and reportuserID joined in that order,
        // e.g. page 1 and type "0" hash sellerId + "1" + "0" + reportuserID; every getData call
        // builds it the same way.
        String sign = TGmd5.getMD5(sellerId + pageindex + type + reportuserID);
        // Only this first load is gated on checkNet; the refresh and toggle paths request without
        // it.
        if (checkNet()) {
            getData(sellerId, "" + pageindex, type, reportuserID, sign);
        }
    }

    /* 点击事件*/
    @OnClick(value = {R.id.rl_back, R.id.rl_search, R.id.img_yet})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                openActivity(MainActivity.class);
                finish();
                break;
            case R.id.rl_search:
                // Empties these four shared static values so the search screen does not start with
                // values left by an earlier use.
                Constants.GUIDER_SOURCE_NOTE = "";
                Constants.GUIDER_SOURCE_PATH = "";
                Constants.CUSTOM_SOURCE_NOTE = "";
                Constants.CUSTOM_SOURCE_PATH = "";
                openActivity(ReportSearchActivity.class);
                break;
            case R.id.img_yet:
                // Each tap flips type and reloads from page 1 with mIsUp false, so the reply
                // replaces the list; the literal "1" in the signature and the parameter matches
                // the reset pageindex.
                if (type.equals("0")) {
                    type = "1";
                    mIsUp = false;
                    pageindex = 1;
                    img_yet.setBackgroundResource(R.mipmap.all_blue);
                    String sign = TGmd5.getMD5(sellerId + "1" + type + reportuserID);
                    getData(sellerId, "1", type, reportuserID, sign);
                } else if (type.equals("1")) {
                    type = "0";
                    mIsUp = false;
                    pageindex = 1;
                    img_yet.setBackgroundResource(R.mipmap.baobei_weida);
                    String sign = TGmd5.getMD5(sellerId + "1" + type + reportuserID);
                    getData(sellerId, "1", type, reportuserID, sign);
                }
                break;
        }
    }

    /* 初始化视图持有者*/
    public void initViewHolder() {
        reportCentralEntityListViewDataAdapter = new ListViewDataAdapter<ReportCentralEntity>();
        reportCentralEntityListViewDataAdapter.setViewHolderClass(this, ReportCentralViewHolder.class);
        // Registered through a static method of the holder class, so row taps from the holders
        // reach onListItemClick here.
        ReportCentralViewHolder.setOnListItemClickListener(this);
        lv_list.setAdapter(reportCentralEntityListViewDataAdapter);
    }

 /*Umeng数据统计 onResume */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /* Umeng数据统计 onPause*/
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * True while the pending request is a pull-up load-more; false for the first load, pull-down
     * and toggle. onDone clears the adapter only when false, and the failure paths step pageindex
     * back only when true.
     */
    boolean mIsUp;

    /* 上下拉加载数据刷新*/
    public void initCreateView() {
        // The (false, true) proxy covers only the end (pull-up) loading layout, so these labels
        // apply to load-more, not to pull-down.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time, abbreviated, as the last-updated label before
                // the list reloads from page 1.
                String label = DateUtils.formatDateTime(ReportCentralActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mIsUp = false;
                pageindex = 1;
                String sign = TGmd5.getMD5(sellerId + pageindex + type + reportuserID);
                getData(sellerId, "" + pageindex, type, reportuserID, sign);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUp = true;
                // E.g. with total_page 3: pageindex 2 becomes 3 and page 3 is requested; at
                // pageindex 3 nothing is requested and the toast is shown.
                if (pageindex < total_page) {
                    pageindex += 1;
                    String sign = TGmd5.getMD5(sellerId + pageindex + type + reportuserID);
                    getData(sellerId, "" + pageindex, type, reportuserID, sign);
                } else {
                    ToastUtils.show(ReportCentralActivity.this, "没有更多数据");
                    // No request is sent on this path, so no listener callback will end the
                    // refresh; this task ends it after about a second instead.
                    new CancleRefreshTask().execute();
                }
            }
        });
    }

    /* 延迟一秒后结束刷新状态的异步类*/
    private class CancleRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interruption is ignored and the result is still null, so onPostExecute runs
                // and the refresh state is always ended.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, where the list view can be touched.
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /*获取数据*/
    public void getData(String sellerID, String pageindex, String type, String reportuserID, String sign) {
        // All values are strings; the keys are the request fields sent with the report-list
        // request.
        Map<String, Object> maps = new HashMap<>();
        maps.put("sellerID", sellerID);
        maps.put("pageindex", pageindex);
        maps.put("type", type);
        maps.put("reportuserID", reportuserID);
        maps.put("sign", sign);
        // A new listener is made for each request; it reads the shared fields when the reply
        // arrives, not when the request is sent.
        RequestTask.getInstance().getReportList(ReportCentralActivity.this, maps, new OnRequestListener());
    }

    /*列表点击事件 携带参数 详情ID*/
    @Override
    public void onListItemClick(ReportCentralEntity itemData) {
        Bundle bundle = new Bundle();
        // The detail screen receives the record's ID under the key "id".
        bundle.putString("id", itemData.getId());
        openActivity(ReportDetialActivity.class, bundle);
    }

    /* 处理View的显示和隐藏*/
    public void showOrGone() {
        // Hides both the list container and the empty view; callers then make one of them visible
        // again.
        ll_visibilty.setVisibility(View.GONE);
        rl_none.setVisibility(View.GONE);
    }

    /*重写onBackPressed返回键*/
    @Override
    public void onBackPressed() {
        // The base call finishes this screen; MainActivity is then opened in its place.
        super.onBackPressed();
        openActivity(MainActivity.class);
        finish();
    }

    /*接口回调 OnRequestListener*/
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {
        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
            // Shown for each request and dismissed in both onRequestFinish and onRequestFailed.
            showProgressDialog("加载中...");
        }

        @Override
        public void onRequestFinish(String data) {
            super.onRequestFinish(data);
            dismissProgressDialog();
            // Ends the pull-to-refresh spinner whichever gesture started the request.
            pullToRefreshListView.onRefreshComplete();
        }

        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            dismissProgressDialog();
            pullToRefreshListView.onRefreshComplete();
            if (mIsUp) {
                // Undoes the increment from onPullUpToRefresh, e.g. a failed request for page 3
                // leaves pageindex at 2, so the next pull-up asks for page 3 again.
                pageindex -= 1;
            }
        }

        @Override
        public void onDone(XDroidRequest<?> requestInfo, String response, DataType dataType) {
            super.onDone(requestInfo, response, dataType);
            try {
                // Expects status "1" and a result that parses as an array whose first element
                // carries TotalPages and an Items array; any missing key throws and ends in the
                // catch below.
                JSONObject jsonObject = new JSONObject(response);
                String state = jsonObject.getString("status");
                if (state.equals("1")) {
                    String result = jsonObject.getString("result");
                    JSONArray jsonArray = new JSONArray(result);
                    String resultItem = jsonArray.get(0).toString();
                    JSONObject jsonObject1 = new JSONObject(resultItem);
                    total_page = jsonObject1.getInt("TotalPages");
                    String items = jsonObject1.getString("Items");
                    JSONArray jsonArray1 = new JSONArray(items);
                    // A first load, pull-down or toggle replaces the rows; a pull-up keeps them
                    // and appends the new page.
                    if (mIsUp == false) {
                        reportCentralEntityListViewDataAdapter.removeAll();
                    } else if (mIsUp == true) {

                    }
                    showOrGone();
                    // An empty Items array hides the list container and shows rl_none, whatever
                    // mIsUp is, though appended rows stay in the adapter.
                    if (jsonArray1 != null && jsonArray1.length() > 0) {
                        ll_visibilty.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                            /* 获取详情ID*/
                            String id = jsonObject2.getString("ID");
                            /*获取状态*/
                            String states = jsonObject2.getString("State");
                            /* 获取图片*/
                            String img_path = jsonObject2.getString("BeforeShopInfo");
                            /* 获取真实姓名*/
                            String real_name = jsonObject2.getString("DistributorRealName");
                            /* 获取报备次数*/
                            String reportCount = jsonObject2.getString("ReportCount");
                            /* 获取团名*/
                            String TourName = jsonObject2.getString("TourName");
                            String Travel = jsonObject2.getString("Travel");
                            /* 获取地址*/
                            String city_path = jsonObject2.getString("Adderss");
                            String ShopCount = jsonObject2.getString("ShopCount");
                            /* 获取人数1*/
                            int peopleCount1 = jsonObject2.getInt("PeopleCount1");
                            /* 获取人数2*/
                            int peopleCount2 = jsonObject2.getInt("PeopleCount2");
                            /* 合计*/
                            int total = peopleCount1 + peopleCount2;
                            /* 区分是否有两个时间返回*/
                            String ReachType = jsonObject2.getString("ReachType");
                            // Only ReachType "1" or "2" produces a row; an item with any other
                            // value is skipped.
                            if (ReachType.equals("1")) {
                                /* 如果1 只有时间1返回 */
                                String time = jsonObject2.getString("ReachTime1");
                                ReportCentralEntity reportCentralEntity = new ReportCentralEntity(id, ShopCount, states, Travel, total + "", TourName, time, reportCount, real_name, img_path, city_path);
                                reportCentralEntityListViewDataAdapter.append(reportCentralEntity);
                            } else if (ReachType.equals("2")) {
                                /* 如果2 时间1 | 时间2 返回 */
                                String time = jsonObject2.getString("ReachTime1") + "|" + jsonObject2.getString("ReachTime2");
                                ReportCentralEntity reportCentralEntity = new ReportCentralEntity(id, ShopCount, states, Travel, total + "", TourName, time, reportCount, real_name, img_path, city_path);
                                reportCentralEntityListViewDataAdapter.append(reportCentralEntity);
                            }
                        }
                    } else {
                        showOrGone();
                        rl_none.setVisibility(View.VISIBLE);
                    }
                } else if (mIsUp) {
                    pageindex -= 1;
                }
            } catch (JSONException e) {
                // Rows appended before the failing item stay in the adapter; the toast is shown
                // whatever stage the parse had reached.
                e.printStackTrace();
                ToastUtils.show(ReportCentralActivity.this, "数据加载失败");
            }
        }
    }
}
