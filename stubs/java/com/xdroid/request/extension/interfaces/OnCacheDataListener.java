/*
 * Stand-in for XDroid's OnCacheDataListener: gets a value read from the disk cache (null when absent).
 */
package com.xdroid.request.extension.interfaces;

public interface OnCacheDataListener<T> {

    void onFinishGetDataFromCache(T data);
}
