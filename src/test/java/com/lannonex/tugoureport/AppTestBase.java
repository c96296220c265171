package com.lannonex.tugoureport;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lannonex.tugoureport.cache.DiskCacheReadTask;
import com.lannonex.tugoureport.constants.Constants;
import com.lannonex.tugoureport.constants.SPConstants;
import com.lannonex.tugoureport.start.AppHost;
import com.xdroid.common.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Runs the app in the start's host, against a fresh API stand-in, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        // the app keeps these in statics, which outlive one test's application
        ReflectionHelpers.setField(DiskCacheReadTask.getInstance(), "mDiskCacheManager", null);
        Constants.CITY_PATH = Constants.COUNTRYPATH = Constants.TOTAL_ADDRESS = "";
        Constants.CUSTOM_SOURCE_NOTE = Constants.CUSTOM_SOURCE_PATH = Constants.GUIDER_SOURCE_NOTE = Constants.GUIDER_SOURCE_PATH = "";
        host = new AppHost(newestVersion(), false);
    }

    @After
    public void stopHost() {
        host.server.stop();
    }

    protected int newestVersion() {
        return 1;
    }

    protected static String pref(String key) {
        return PreferenceHelper.readString(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, key);
    }

    protected static void writePref(String key, String value) {
        PreferenceHelper.write(AppHost.app(), SPConstants.SHARED_PREFERENCE_NAME, key, value);
    }

    /** Opens a screen of the app directly. */
    protected Activity open(Class<? extends Activity> screen) {
        return host.open(new Intent(AppHost.app(), screen));
    }

    /** Taps a view of the current screen and runs until the app waits. */
    protected Activity click(int id) {
        host.current().findViewById(id).performClick();
        return host.settle();
    }

    protected void type(int id, String text) {
        ((TextView) host.current().findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the login screen with one of the stand-in's accounts and returns the dashboard. */
    protected Activity login(String mobile, String password) {
        open(com.lannonex.tugoureport.ui.LoginActivity.class);
        type(R.id.et_phone, mobile);
        type(R.id.et_pwd, password);
        return click(R.id.btn_login);
    }
}
