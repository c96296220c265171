/*
 * Stand-in for XDroid's OnRequestListenerAdapter: a request's callbacks, each doing nothing until a
 * screen overrides it.
 */
package com.xdroid.request.extension.impl;

import com.xdroid.request.extension.XDroidRequest;
import com.xdroid.request.extension.config.DataType;

public class OnRequestListenerAdapter<T> {

    public void onRequestPrepare() {
    }

    public void onRequestFinish(String data) {
    }

    public void onRequestFailed(String error) {
    }

    public void onDone(XDroidRequest<?> request, String response, DataType dataType) {
    }
}
