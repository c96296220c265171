/*
 * Shows one page at a time of report search results, filtered by criteria read from the launching
 * bundle, and lets the user open a result's detail screen. Each request sends the filters, page
 * number and an MD5 sign. The sign is built by concatenating the same values in a fixed order. The
 * response callback fills the summary header and either replaces or appends list rows. Which one
 * it does depends on mIsUp, which the pull-down and pull-up handlers set before each request.
 * pageindex, mIsUp and total_page are shared between those handlers and the callback: a failed
 * pull-up load rolls pageindex back so the same page is retried.
 */
package com.lannonex.tugoureport.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.entity.ReportCentralEntity;
import com.lannonex.tugoureport.holder.ReportSearchResultViewHolder;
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

/**
 * 搜索结果
 */
public class ReportSearchResultActivity  extends BaseActivity implements OnListItemClickListener<ReportCentralEntity>{

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;


    @ViewInject(R.id.pull_refresh_list)
    private PullToRefreshListView pullToRefreshListView;
    /**
     * All filter fields are read from the bundle in onCreate and kept unchanged, so every later
     * page request and sign uses the same criteria and only pageindex varies.
     */
    private String sellerId = "";
    private int pageindex = 1;
    private String key = "";            //关键字
    private String starttime = "";      //报备开始时间
    private String endtime = "";        //报备结束时间
    private String peoplemin = "";      //接待人次开始值
    private String peoplemax = "";      //接待人次结束值
    private String ispic = "";          //是否有图
    private String isfirst = "";        //是否首次到店
    private String sign = "";           //MD5签名
    private String reportuserID = "";
    private String source = "";        //类型
    private String agentsource = "";    //来源

    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_time;

    @ViewInject(R.id.tv_end_date)
    private TextView tv_end_time;

    @ViewInject(R.id.tv_baobei_num)
    private TextView tv_baobei_num;
    @ViewInject(R.id.tv_player_num)
    private TextView tv_player_num;

    @ViewInject(R.id.rl_none)
    private RelativeLayout rl_none;//暂无数据


    @ViewInject(R.id.ll_visibilty)
    private LinearLayout ll_visibilty;


    private ListViewDataAdapter<ReportCentralEntity> reportCentralEntityListViewDataAdapter;
    private ListView lv_list;
    /**
     * Set by the refresh handlers just before each request so the response callback knows whether
     * to clear the adapter (false) or append to it (true); it stays false for the first load.
     */
    boolean mIsUp;//是否为上拉加载
    /**
     * Stays 0 until the first successful response sets it from TotalPages, so a pull-up before
     * then goes straight to the no-more-data toast.
     */
    private int total_page;//总页数

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ViewUtils.inject(this);
        tv_title.setText("搜索结果");

        sellerId = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.LOGIN_USERID);
        reportuserID = PreferenceHelper.readString(this, SPConstants.SHARED_PREFERENCE_NAME, SPConstants.USER_ID);

        // The adapter and header settings must target the inner ListView, not the pull-to-refresh
        // wrapper.
        lv_list = pullToRefreshListView.getRefreshableView();

        key = getTextFromBundle("key");
        starttime = getTextFromBundle("start_time");
        endtime = getTextFromBundle("end_time");
        peoplemin = getTextFromBundle("start_people");
        peoplemax = getTextFromBundle("end_people");
        ispic = getTextFromBundle("is_picture");
        isfirst = getTextFromBundle("is_fisrt");
        source = getTextFromBundle("source");
        agentsource = getTextFromBundle("agentsource");

        // The adapter is attached to lv_list, so lv_list must be assigned first.
        initViewHolder();
        initCreateView();

        // The sign is the MD5 of the values joined with no separator, in the same order as the
        // request parameters. For example, sellerId "S" with page 1 and every other value empty
        // hashes "S1" followed by reportuserID.
        String sign = TGmd5.getMD5(sellerId + pageindex + key + starttime + endtime + peoplemin + peoplemax + ispic + isfirst + reportuserID + source + agentsource);
        // Only this first load is guarded by checkNet; the refresh handlers below send their
        // requests without that check.
        if (checkNet()){
            getData(sellerId, pageindex + "", key, starttime, endtime, peoplemin, peoplemax, ispic, isfirst, reportuserID, source, agentsource, sign);
        }
    }
    @OnClick({R.id.rl_back})
    public void OnClick(View view) {
        switch(view.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }
    /**
     * 设置数据并设置适配器
     */
    public void initViewHolder(){
        reportCentralEntityListViewDataAdapter = new ListViewDataAdapter<ReportCentralEntity>();
        reportCentralEntityListViewDataAdapter.setViewHolderClass(this, ReportSearchResultViewHolder.class);
        // The listener is registered through a static setter on the holder class rather than per
        // adapter, so row clicks reach onListItemClick here.
        ReportSearchResultViewHolder.setOnListItemClickListener(this);
        lv_list.setAdapter(reportCentralEntityListViewDataAdapter);
    }
    /**
     * 设置下拉刷新和上拉加载
     */

    public void initCreateView(){
        // getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
        // these labels apply to load-more, not to pull-down.
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("下拉加载更多");// 刚下拉时，显示的提示
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
        pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放开始加载");// 下来达到一定距离时，显示的提示
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The current date and time, abbreviated, become the last-updated label shown on
                // the pull-down header.
                String label = DateUtils.formatDateTime(ReportSearchResultActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                mIsUp = false;
                // Pull-down always restarts at page 1, and because mIsUp is false the callback
                // clears existing rows before adding the new ones.
                pageindex = 1;
                String sign = TGmd5.getMD5(sellerId + pageindex + key + starttime + endtime + peoplemin + peoplemax + ispic + isfirst + reportuserID + source + agentsource);
                getData(sellerId, pageindex + "", key, starttime, endtime, peoplemin, peoplemax, ispic, isfirst, reportuserID, source, agentsource, sign);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUp = true;
                // More pages are requested only while pageindex is below total_page. For example,
                // with total_page 3 and pageindex 3 the user gets the no-more-data toast, and no
                // request is sent.
                if (pageindex < total_page) {
                    // pageindex is advanced before the request and then hashed into the sign; the
                    // failure paths decrement it again when mIsUp is true.
                    pageindex ++;
                    String sign = TGmd5.getMD5(sellerId + pageindex + key + starttime + endtime + peoplemin + peoplemax + ispic + isfirst + reportuserID + source + agentsource);
                    getData(sellerId, pageindex + "", key, starttime, endtime, peoplemin, peoplemax, ispic, isfirst, reportuserID, source, agentsource, sign);
                }else {
                    ToastUtils.show(ReportSearchResultActivity.this, "没有更多数据");
                    //delay refresh complete
                    new CancleRefreshTask().execute();
                }
            }
        });
    }
    /***
     * 获取搜索结果
     * @param sellerID
     * @param pageindex
     * @param key
     * @param starttime
     * @param endtime
     * @param peoplemin
     * @param peoplemax
     * @param ispic
     * @param isfirst
     * @param reportuserID
     * @param source
     * @param agentsource
     * @param sign
     */
    public void getData(String sellerID, String pageindex, String key, String starttime, String endtime, String peoplemin, String peoplemax, String ispic, String isfirst, String reportuserID, String source, String agentsource, String sign) {
        // Parameter names here must match what the server reads. The sign passed in must have been
        // computed from these same values, including the string form of pageindex.
        Map<String, Object> maps = new HashMap<String, Object>();
        maps.put("sellerID", sellerID);
        maps.put("pageindex", pageindex);
        maps.put("key", key);
        maps.put("starttime", starttime);
        maps.put("endtime", endtime);
        maps.put("peoplemin", peoplemin);
        maps.put("peoplemax", peoplemax);
        maps.put("ispic", ispic);
        maps.put("isfirst", isfirst);
        maps.put("reportuserID", reportuserID);
        maps.put("source", source);
        maps.put("agentsource", agentsource);
        maps.put("sign", sign);
        RequestTask.getInstance().doReportSearchResult(this, maps, new OnRequestListener());
    }

    @Override
    public void onListItemClick(ReportCentralEntity itemData) {
        Bundle bundle = new Bundle();
        bundle.putString("id", itemData.getId());
        openActivity(ReportDetialActivity.class, bundle);
    }
    //隐藏列表和无数据布局
    public void showOrGone(){
        ll_visibilty.setVisibility(View.GONE);
        rl_none.setVisibility(View.GONE);
    }
    /**
     * 请求回调
     */
    private class OnRequestListener extends OnRequestListenerAdapter<Object> {

        @Override
        public void onRequestPrepare() {
            super.onRequestPrepare();
            // A progress dialog is shown for every request, including pull-to-refresh loads, and
            // is dismissed in onRequestFinish or onRequestFailed.
            showProgressDialog("加载中...");
        }
        @Override
        public void onRequestFinish(String data) {
            super.onRequestFinish(data);
            dismissProgressDialog();
            pullToRefreshListView.onRefreshComplete();
        }
        @Override
        public void onRequestFailed(String error) {
            super.onRequestFailed(error);
            dismissProgressDialog();
            pullToRefreshListView.onRefreshComplete();
            // Undoes the increment done in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            if (mIsUp) {
                pageindex --;
            }
        }
        /**
         * 成功回调
         */
        @Override
        public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
            super.onDone(request, response, dataType);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String state = jsonObject.getString("status");
                if (state.equals("1")) {
                    String result = jsonObject.getString("result");
                    // result is a positional array. Index 0 holds a JSON object string with
                    // TotalPages and Items. Indexes 1 to 4 hold the start time, end time and the
                    // two counts shown in the header.
                    JSONArray jsonArray = new JSONArray(result);//对result里面数据的处理
                    String item = jsonArray.get(0).toString();   //item对resuslt进行处理
                    String start_time =  jsonArray.get(1).toString();
                    String end_time = jsonArray.get(2).toString();
                    String baobei_num =  jsonArray.get(3).toString();
                    String player_num = jsonArray.get(4).toString();
                    tv_start_time.setText(start_time);
                    tv_end_time.setText(end_time);
                    tv_baobei_num.setText(baobei_num);
                    tv_player_num.setText(player_num);


                    JSONObject itemObject = new JSONObject(item);  // item进行处理再次变成json对象
                    total_page = itemObject.getInt("TotalPages");
                    String itemsText = itemObject.getString("Items");   // item进行处理
                    JSONArray itemsArray = new JSONArray(itemsText);    //itemText进行处理
                    // A fresh load (pull-down or first load) clears the adapter; a pull-up load
                    // keeps existing rows and appends.
                    if (!mIsUp) {
                        reportCentralEntityListViewDataAdapter.removeAll();
                    } else if (mIsUp){

                    }
                    // Both layouts are hidden first, then exactly one is shown below depending on
                    // whether this page has items.
                    showOrGone();//显示暂无数据判断

                    if (itemsArray != null && itemsArray.length() > 0) {
                        ll_visibilty.setVisibility(View.VISIBLE);//显示线性布局
                        for (int i = 0; i < itemsArray.length(); i ++) {
                            JSONObject itemJson = itemsArray.getJSONObject(i);

                            // getString and getInt throw JSONException when a key is missing. The
                            // loop then stops there, and rows appended before that point stay in
                            // the adapter.
                            String id = itemJson.getString("ID");
                            String states = itemJson.getString("State");
                            String img_path = itemJson.getString("BeforeShopInfo");
                            String real_name = itemJson.getString("DistributorRealName");
                            String reportCount = itemJson.getString("ReportCount");
                            String TourName = itemJson.getString("TourName");
                            String Travel = itemJson.getString("Travel");
                            String ShopCount = itemJson.getString("ShopCount");

                            int peopleCount1 = itemJson.getInt("PeopleCount1");
                            int peopleCount2 = itemJson.getInt("PeopleCount2");
                            // The two people counts are summed for display, e.g. PeopleCount1 3
                            // and PeopleCount2 5 give "8".
                            int total = peopleCount1 + peopleCount2;

                            String ReachType = itemJson.getString("ReachType");
                            // With ReachType "1" the time is ReachTime1 alone. With "2" it is
                            // ReachTime1 and ReachTime2 joined by "|". Any other ReachType adds no
                            // row for that item.
                            if (ReachType.equals("1")){
                                String time = itemJson.getString("ReachTime1");
                                ReportCentralEntity reportCentralEntity = new ReportCentralEntity(id, ShopCount, states, Travel, total+"", TourName, time, reportCount, real_name, img_path, "");
                                reportCentralEntityListViewDataAdapter.append(reportCentralEntity);
                            }else if (ReachType.equals("2")){
                                String time = itemJson.getString("ReachTime1") + "|" + itemJson.getString("ReachTime2");
                                ReportCentralEntity reportCentralEntity = new ReportCentralEntity(id, ShopCount, states, Travel, total+"", TourName, time, reportCount, real_name, img_path, "");
                                reportCentralEntityListViewDataAdapter.append(reportCentralEntity);
                            }
                        }
                    }else {
                        showOrGone();//显示暂无数据判断
                        rl_none.setVisibility(View.VISIBLE);//显示无数据布局
                    }
                } else if (mIsUp) {
                    pageindex --;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse error shows a generic failure toast, with no pageindex rollback.
                ToastUtils.show(ReportSearchResultActivity.this, "数据加载失败");
            }
        }
    }



    /**
     * 下拉加载更多刷新线程
     */
    private class CancleRefreshTask extends AsyncTask<Void, Void, Void> {//cancle refresh
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupt just ends the wait early; onPostExecute still runs and completes
                // the refresh.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
