/*
 * Fills one report row. createView inflates the row layout once and keeps references to its views
 * and Context. showData then runs for each bound item and writes the avatar, names, visit count, a
 * relative time label, group size, shop number and a colored status. The time label comes from
 * comparing month-day slices of the item's time string with today and with the strings
 * CalendarUtils returns for one and two days ahead. Row taps go to one static listener shared by
 * every instance, so taps do nothing until setOnListItemClickListener has been called.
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
import java.util.Date;

public class ReportCentralViewHolder extends ViewHolderBase<ReportCentralEntity> {
    /**
     * Static, so one listener serves all rows built from this holder, and each setter call
     * replaces it for all of them.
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
        // Kept for resource lookups when coloring the status text in showData, so createView must
        // run before showData.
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
        // MM-dd matches the month-day slice of the item's time at offsets 5–9, so today's date can
        // be compared as a plain string.
        SimpleDateFormat dfs = new SimpleDateFormat("MM-dd");
        // The default head image stands in while loading, for an empty path and on failure. A
        // corner radius of 360 lets the corners meet on images up to 720 px across, which draws
        // them as circles.
        options = new DisplayImageOptions.Builder()
                .showStubImage( R.mipmap.default_head)
                .showImageForEmptyUri( R.mipmap.default_head)
                .showImageOnFail( R.mipmap.default_head)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
        ImageLoader.getInstance().displayImage("http://api.report.example" + itemData.getImg_path(),img_head,options);
        tv_name.setText(itemData.getName());
        tv_travl_name.setText("客源地: "+itemData.getPath());
        tv_times.setText("预约"+itemData.getTimes()+"次");
        tv_company_name.setText(itemData.getTraval_name());
        // The bracketed short name shows only when it differs from the full name. Visibility is
        // set in both branches because a recycled row keeps its previous state.
        if(itemData.getName().equals(itemData.getShort_name())){
            tv_short_name.setVisibility(View.GONE);
        }else{
            tv_short_name.setVisibility(View.VISIBLE);
            tv_short_name.setText("【"+itemData.getShort_name()+"】");
        }

        // Only characters 5–9 of these results are compared, so they must carry the month-day at
        // the same offsets as the item time.
        String tommorw = new CalendarUtils().getBeforeOrAfterDay(1);
        String afterday = new CalendarUtils().getBeforeOrAfterDay(2);

        // A | marks a time range. The slices assume two yyyy-MM-dd HH:mm:ss values joined by |:
        // the start month-day sits at 5–9 and its hour:minute at 11–15, the end month-day at 25–29
        // and its hour:minute at 31–35. A shorter string makes substring throw.
        if(itemData.getTime().contains("|")){
            // When both ends fall today, the label is 今天 (today) followed by start-end, e.g. 今天
            // 09:30-11:00.
            if(dfs.format(new Date()).equals(itemData.getTime().substring(5,10)) && dfs.format(new Date()).equals(itemData.getTime().substring(25,30))){
                tv_time.setText("今天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
            }else if(itemData.getTime().substring(5,10).equals(itemData.getTime().substring(25,30))){
                if(afterday.substring(5,10).equals(itemData.getTime().substring(5,10))){
                    tv_time.setText("后天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
                }else if(tommorw.substring(5,10).equals(itemData.getTime().substring(5,10))){
                    tv_time.setText("明天 "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
                }else{
                    tv_time.setText(itemData.getTime().substring(5,7)+"月"+itemData.getTime().substring(8,10)+"日"+" "+itemData.getTime().substring(11,16)+"-"+itemData.getTime().substring(31,36));
                }

            }else{
                // The range ends on a different day, so each end gets its own label, with tomorrow
                // checked first. The two labels are joined with 至 (to).
                String one,two;
                if(tommorw.substring(5,10).equals(itemData.getTime().substring(5,10))){
                    one ="明天 ";
                }else if(afterday.substring(5,10).equals(itemData.getTime().substring(5,10))){
                    one ="后天 ";
                }else if(dfs.format(new Date()).equals(itemData.getTime().substring(5,10))){
                    one ="今天 ";
                }else {
                    one = itemData.getTime().substring(5, 7) + "月" + itemData.getTime().substring(8, 10) + "日";
                }

                if(tommorw.substring(5,10).equals(itemData.getTime().substring(25,30))){
                    two ="明天 ";
                }else if(afterday.substring(5,10).equals(itemData.getTime().substring(25,30))){
                    two ="后天 ";
                }else if(dfs.format(new Date()).equals(itemData.getTime().substring(25,30))){
                    two ="今天 ";
                }else{
                    two = itemData.getTime().substring(25,27)+"月"+itemData.getTime().substring(28,30)+"日 "  ;
                }
                tv_time.setText(one + " " + itemData.getTime().substring(11, 16) + " 至 " + two + itemData.getTime().substring(31, 36));
            }
        }else {
            // A single time reads only the start slices. Today is checked first, then the day
            // after tomorrow, then tomorrow, and anything else falls back to the month-day form.
            if(dfs.format(new Date()).equals(itemData.getTime().substring(5,10))){
                tv_time.setText("今天 "+itemData.getTime().substring(11,16));
            }else if (afterday.substring(5,10).equals(itemData.getTime().substring(5,10))){
                tv_time.setText("后天 "+itemData.getTime().substring(11,16));
            }else if(tommorw.substring(5,10).equals(itemData.getTime().substring(5,10))) {
                tv_time.setText("明天 "+itemData.getTime().substring(11,16));
            }else{
                tv_time.setText(itemData.getTime().substring(5,7)+"月"+itemData.getTime().substring(8,10)+"日"+" "+itemData.getTime().substring(11,16));
            }
        }

        tv_people_num.setText(itemData.getPeople_num()+"人");
        tv_shop_times.setText("第"+itemData.getShop_times()+"店");

        // States are string codes: 2 shows confirmed in green, 1 pending in red-orange, and 3
        // cancelled in gray. Any other code leaves tv_state's text and color unchanged.
        if(itemData.getStates().equals("2")){
            tv_state.setText("已确认");
            tv_state.setTextColor(context.getResources().getColor(R.color.bg_green));
        }else if(itemData.getStates().equals("1")){
            tv_state.setText("待确认");
            tv_state.setTextColor(context.getResources().getColor(R.color.bg_red_orange));
        }else if(itemData.getStates().equals("3")){
            tv_state.setText("已取消");
            tv_state.setTextColor(context.getResources().getColor(R.color.bg_login_text_gray));
        }


        // A fresh listener is attached on every bind, so a tap reports the item this row currently
        // shows, captured through the final itemData.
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
     * Replaces the shared listener for every instance. Passing null turns row taps into no-ops.
     */
    public static void setOnListItemClickListener(OnListItemClickListener<ReportCentralEntity> onListItemClickListener) {
        ReportCentralViewHolder.onListItemClickListener = onListItemClickListener;
    }

    /**
     * Reassigned on each showData call and read only there.
     */
    DisplayImageOptions options;


}
