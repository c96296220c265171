/*
 * Shows full-size images in a ViewPager, one page per entry of the image_urls JSON array, starting
 * at the page given by image_index. Each entry's fileUrl is turned into a full address before any
 * page exists, and the adapter then makes one ImageView per page on demand. For example, an array
 * of two objects opened with image_index "1" gives two pages and opens on the second.
 */
package com.lannonex.tugoureport.showimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lannonex.tugoureport.R;
import com.lannonex.tugoureport.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 报备图片大图浏览，image_urls为图片JSON（fileUrl），从image_index开始
 */
public class ImagePagerActivity extends BaseActivity {
    @ViewInject(R.id.pager)
    private ViewPager pager;
    /**
     * Filled once in onCreate and only read afterwards; the adapter's page count is its size.
     */
    private final List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ViewUtils.inject(this);
        try {
            // A missing extra becomes "", which JSONArray rejects, so the pager ends up with no
            // pages. If a later entry is malformed, the entries added before it are kept.
            JSONArray array = new JSONArray(getTextFromBundle("image_urls"));
            for (int i = 0; i < array.length(); i++) {
                // Each fileUrl is joined to a fixed host prefix, so it must be a path that begins
                // where that prefix ends.
                urls.add("http://api.report.example" + array.getJSONObject(i).getString("fileUrl"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // default_bg shows while loading, for an empty address and on failure. Images are cached
        // in memory and on disk, and the EXIF orientation is applied.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.default_bg)
                .showImageForEmptyUri(R.mipmap.default_bg)
                .showImageOnFail(R.mipmap.default_bg)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the ImageView itself
                // as the page key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view for each page; destroyItem removes it, so only the pages the
                // ViewPager keeps alive stay attached.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the index is checked against the number of parsed pages.
        pager.setCurrentItem(Integer.parseInt(getTextFromBundle("image_index")));
    }
}
