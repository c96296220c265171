/*
 * Renders one selectable entry with a name and phone number, and marks it as selected when its id
 * equals the shared Constants.SELECTE_POSITION02 value. Taps on the row and on the call area both
 * go to one static listener, with codes 1 and 2 respectively, so the receiver tells selection from
 * calling by that number. The listener is set once for all instances through
 * setOnClassifyPostionClickListener.
 */
package com.lannonex.tugoureport.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.entity.TeacherEntity;
import com.lannonex.tugoureport.inter.OnClassifyPostionClickListener;
import com.xdroid.functions.holder.ViewHolderBase;

public class TeahcerViewHolder extends ViewHolderBase<TeacherEntity> {
    private ImageView img_icon;
    private TextView tv_name;
    private TextView tv_phone;
    private RelativeLayout rl_item;
    /**
     * Static, so every row shares it. Until it is set it is null, and taps are ignored.
     */
    private static OnClassifyPostionClickListener<TeacherEntity> onClassifyPostionClickListener;
    private RelativeLayout rl_call;
    @Override
    public View createView(LayoutInflater layoutInflater) {

        View view = layoutInflater.inflate(R.layout.tiem_teahcer_select, null);
        rl_item = view.findViewById(R.id.rl_item);
        img_icon = view.findViewById(R.id.img_selected);
        tv_name = view.findViewById(R.id.tv_name);
        tv_phone = view.findViewById(R.id.tv_phone);
        rl_call = view.findViewById(R.id.rl_call);
        return view;
    }

    @Override
    public void showData(int position, final TeacherEntity itemData) {

        // Visibility is set in both branches because recycled rows keep their old state. INVISIBLE
        // keeps the mark's space in the layout, unlike GONE.
        if(Constants.SELECTE_POSITION02.equals(itemData.getId())){
            img_icon.setVisibility(View.VISIBLE);
        }else{
            img_icon.setVisibility(View.INVISIBLE);
        }
        tv_name.setText(itemData.getName());
        tv_phone.setText(itemData.getPhone());
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassifyPostionClickListener != null) {
                    onClassifyPostionClickListener.onClassifyPostionClick(itemData, 1);
                }

            }
        });

        rl_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassifyPostionClickListener != null) {
                    onClassifyPostionClickListener.onClassifyPostionClick(itemData, 2);
                }
            }
        });
    }

    /**
     * Replaces the shared listener for every instance of this holder.
     */
    public static void setOnClassifyPostionClickListener(OnClassifyPostionClickListener<TeacherEntity> onClassifyPostionClicker) {
        TeahcerViewHolder.onClassifyPostionClickListener = onClassifyPostionClicker;
    }
}
