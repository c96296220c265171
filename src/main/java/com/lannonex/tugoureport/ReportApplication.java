/*
 * Sets up the shared ImageLoader once, when the process starts, with the library's default
 * configuration, so screens can call ImageLoader.getInstance().displayImage without initialising
 * it themselves.
 */
package com.lannonex.tugoureport;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ReportApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
