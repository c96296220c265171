/*
 * Binds one ClassifyEntity to an inflated item_classify row. createView must run before showData,
 * because showData uses the view fields that createView fills in. Every instance sends clicks to
 * one static listener, and a host screen registers that listener through
 * setClassifyEntityOnClassifyPostionClickListener.
 */
package com.lannonex.tugoureport.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.entity.ClassifyEntity;
import com.lannonex.tugoureport.inter.OnClassifyPostionClickListener;
import com.xdroid.functions.holder.ViewHolderBase;

/**
 * 店铺切换列表的一行，当前店铺（Constants.SELECTE_POSITION01）带标记
 */
public class ClassifyViewHolder extends ViewHolderBase<ClassifyEntity> {
    /**
     * Static, so one registration covers every row, and it lives as long as the class; while it is
     * null, taps on a row do nothing.
     */
    private static OnClassifyPostionClickListener<ClassifyEntity> onClassifyPostionClickListener;
    private RelativeLayout rl_item;
    private TextView tv_name;
    private ImageView img_selected;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.item_classify, null);
        rl_item = view.findViewById(R.id.rl_item);
        tv_name = view.findViewById(R.id.tv_name);
        img_selected = view.findViewById(R.id.img_selected);
        return view;
    }

    @Override
    public void showData(final int position, final ClassifyEntity itemData) {
        tv_name.setText(itemData.getName());
        // The mark shows only when the row's id equals Constants.SELECTE_POSITION01. INVISIBLE
        // keeps its space, so rows with and without the mark line up.
        img_selected.setVisibility(Constants.SELECTE_POSITION01.equals(itemData.getId()) ? View.VISIBLE : View.INVISIBLE);
        // The listener is set again on every bind, so a reused row reports its current item and
        // position, not the ones from an earlier bind.
        rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClassifyPostionClickListener != null) {
                    onClassifyPostionClickListener.onClassifyPostionClick(itemData, position);
                }
            }
        });
    }

    /**
     * Replaces the listener for all rows, including rows already on screen, because they read the
     * static field only when tapped.
     */
    public static void setClassifyEntityOnClassifyPostionClickListener(OnClassifyPostionClickListener<ClassifyEntity> listener) {
        ClassifyViewHolder.onClassifyPostionClickListener = listener;
    }
}
