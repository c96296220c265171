/*
 * Fills one search-result row using the same layout and entity as ReportCentralViewHolder. Unlike
 * that holder, it hides the status label and labels times relative to yesterday, today and
 * tomorrow. createView inflates the row and caches view references once, and showData then writes
 * each bound item's avatar, names, counts and time text. Row taps go to one static listener shared
 * by all instances, which is set through setOnListItemClickListener.
 */
package com.lannonex.tugoureport.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.entity.ReportCentralEntity;
import com.lannonex.tugoureport.inter.OnListItemClickListener;
import com.lannonex.tugoureport.utils.CalendarUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.xdroid.functions.holder.ViewHolderBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportSearchResultViewHolder extends ViewHolderBase<ReportCentralEntity> {
    /**
     * Static and shared by all instances. Until the setter is called it is null, and taps do
     * nothing.
     */
    private static OnListItemClickListener<ReportCentralEntity> onListItemClickListener;
    private ImageView img_head;
    private TextView tv_name;
    private TextView tv_times;
    private TextView tv_company_name;
    private TextView tv_time;
    private TextView tv_short_name;
    private TextView tv_shop_times;
    private TextView tv_people_num;
    private TextView tv_travl_name;
    private LinearLayout ll_item;
    private TextView tv_state;
    private Context context;
    @Override
    public View createView(LayoutInflater layoutInflater) {
        context = layoutInflater.getContext();
        View view = layoutInflater.inflate(R.layout.item_search_central, null);
        ll_item = view.findViewById(R.id.ll_item);
        img_head = view.findViewById(R.id.img_head);
        tv_name = view.findViewById(R.id.tv_name);
        tv_times = view.findViewById(R.id.tv_baobei_num);
        tv_company_name = view.findViewById(R.id.tv_shop_name);
        tv_short_name = view.findViewById(R.id.tv_name_one);
        tv_time = view.findViewById(R.id.tv_time);
        tv_shop_times = view.findViewById(R.id.tv_shop_times);
        tv_people_num = view.findViewById(R.id.tv_people_num);
        tv_travl_name = view.findViewById(R.id.tv_team_name);
        tv_state = view.findViewById(R.id.tv_state);
        return view;
    }

    @Override
    public void showData(int position, final ReportCentralEntity itemData) {
        SimpleDateFormat dfs = new SimpleDateFormat("MM-dd");
        // Calendar.getInstance starts at the current moment. Subtracting one day and formatting
        // with dfs gives yesterday's MM-dd, and add rolls correctly across month and year ends.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        // The status view from the shared layout is hidden for every search result.
        tv_state.setVisibility(View.GONE);
        // Rebuilt per bind. The default head image covers loading, an empty path and failure, the
        // bitmap is cached in memory and on disk, and the 360 radius rounds the avatar.
        options = new DisplayImageOptions.Builder()
                .showStubImage( R.mipmap.default_head)
                .showImageForEmptyUri( R.mipmap.default_head)
                .showImageOnFail( R.mipmap.default_head)
                .cacheInMemory( true)
                .cacheOnDisc( true)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        ImageLoader.getInstance().displayImage("http://api.report.example" + itemData.getImg_path(),img_head,options);
        tv_name.setText(itemData.getName());
        tv_travl_name.setText(itemData.getTraval_name());
        tv_times.setText("报备"+itemData.getTimes()+"次");
        tv_company_name.setText(itemData.getTraval_name());
        if(itemData.getName().equals(itemData.getShort_name())){
            tv_short_name.setVisibility(View.GONE);
        }else{
            tv_short_name.setVisibility(View.VISIBLE);
            tv_short_name.setText("【"+itemData.getShort_name()+"】");
        }

        String yesterday = dfs.format(cal.getTime());


        String tommorw = new CalendarUtils().getBeforeOrAfterDay(1);

        // For a range, only the start month-day at 5–9 picks the label. The end's day slice is not
        // read, so the end hour:minute at 31–35 follows a dash without its own day. The checks run
        // today, then yesterday, then tomorrow, and otherwise the raw MM-dd slice is printed.
        if(itemData.getTime().contains("|")){
            if(dfs.format(new Date()).equals(itemData.getTime().substring(5,10))){
                tv_time.setText("今天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
            }else if(yesterday.equals(itemData.getTime().substring(5,10))) {
                tv_time.setText("昨天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
            }else if(tommorw.substring(5,10).equals(itemData.getTime().substring(5,10))){
                tv_time.setText("明天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
            }else{
                tv_time.setText(itemData.getTime().substring(5,10)+" "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
            }
        }else {
            // A single time goes through the same checks in the same order, followed by
            // hour:minute from offsets 11–15, e.g. 昨天 14:00 when the time falls yesterday.
            if(dfs.format(new Date()).equals(itemData.getTime().substring(5,10))){
                tv_time.setText("今天 "+itemData.getTime().substring(11,16));
            }else if(yesterday.equals(itemData.getTime().substring(5,10))){
                tv_time.setText("昨天 "+itemData.getTime().substring(11,16));
            }else if(tommorw.substring(5,10).equals(itemData.getTime().substring(5,10))) {
                tv_time.setText("明天 "+itemData.getTime().substring(11,16));
            }else{
                tv_time.setText(itemData.getTime().substring(5,10)+" "+itemData.getTime().substring(11,16));
            }
        }

        tv_people_num.setText(itemData.getPeople_num()+"人");
        tv_shop_times.setText("第"+itemData.getShop_times()+"店");
        // Rebinding replaces the listener, so a tap reports the item this row currently shows.
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onListItemClickListener != null) {
                    onListItemClickListener.onListItemClick(itemData);
                }
            }
        });
    }


    /**
     * Replaces the shared listener for every instance of this holder.
     */
    public static void setOnListItemClickListener(OnListItemClickListener<ReportCentralEntity> onListItemClickListener) {
        ReportSearchResultViewHolder.onListItemClickListener = onListItemClickListener;
    }

    DisplayImageOptions options;


}
