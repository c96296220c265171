/*
 * Binds one image entry in a list or grid: createView inflates the item once and keeps its
 * ImageView, then each showData call loads the entry's path, appended to a fixed server base URL,
 * into it through the shared ImageLoader.
 */
package com.lannonex.tugoureport.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.entity.ImageHeadEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xdroid.functions.holder.ViewHolderBase;

public class ImageHeadViewHolder extends ViewHolderBase<ImageHeadEntity> {
    private ImageView img_head;
    DisplayImageOptions options_head;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.item_grid_tuanyuan_one, null);
        img_head = view.findViewById(R.id.img_head);
        return view;
    }

    @Override
    public void showData(int position, ImageHeadEntity itemData) {
        // Rebuilt on every bind. The same placeholder shows while loading, for an empty URI and on
        // failure, and loaded bitmaps are cached in memory and on disk.
        options_head = new DisplayImageOptions.Builder()
                .showStubImage( R.mipmap.default_bg)
                .showImageForEmptyUri( R.mipmap.default_bg)
                .showImageOnFail( R.mipmap.default_bg)
                .cacheInMemory( true)
                .cacheOnDisc( true)
                .considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage("http://api.report.example" + itemData.getPath(),img_head,options_head);
    }
}
