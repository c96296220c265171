/*
 * Sends every API call as a request to one Url constant through the shared instance. Each public
 * method differs only in its endpoint; the caller's map becomes the request parameters. Results
 * reach the caller's OnRequestListenerAdapter callbacks, such as onRequestPrepare and onDone.
 */
package com.lannonex.tugoureport.request;

import android.content.Context;

import com.lannonex.tugoureport.cache.DiskCacheReadTask;
import com.lannonex.tugoureport.constants.Url;
import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.util.Map;

/**
 * 所有接口请求，带上缓存的cookie
 */
public class RequestTask {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object, and the
     * object holds no state of its own.
     */
    private static final RequestTask INSTANCE = new RequestTask();

    public static RequestTask getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new XDroidRequest on each call, so concurrent calls with different maps and
     * listeners don't share a request object.
     */
    private void post(Context context, String url, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        XDroidRequest<Object> request = new XDroidRequest<>(url, maps, listener);
        // The cookie is read from disk on every call rather than held in memory, so a cookie saved
        // after login is picked up by the next request without recreating this object.
        request.setCookie(DiskCacheReadTask.getInstance().readCookie(context));
        // Starts the request and returns; the outcome arrives later through the listener.
        request.start();
    }

    public void doUpdate(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.UPDATE_APP, maps, listener);
    }

    public void doLogin(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.LOGIN, maps, listener);
    }

    public void getIndex(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.INDEX, maps, listener);
    }

    public void doRegisterCode(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.SEND_CODE_REGISTER, maps, listener);
    }

    public void doRegister(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.REGISTER, maps, listener);
    }

    public void getTeacherList(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.GET_TEACHER, maps, listener);
    }

    public void getReportList(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.REPORT_CENTRAL, maps, listener);
    }

    public void doReportSearchResult(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.REPORT_SEARCH_RESULT, maps, listener);
    }

    public void getReportDetial(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.REPORT_DETIAL, maps, listener);
    }

    public void makeReport(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.MAKE_REPORT, maps, listener);
    }

    public void updateTeacher(Context context, Map<String, Object> maps, OnRequestListenerAdapter<Object> listener) {
        post(context, Url.UPDATE_TEACHER, maps, listener);
    }
}
