/*
 * Reads values back from a disk cache through one shared instance. That instance's cache manager
 * is created on first use with the first context passed in. Cookies are read synchronously from a
 * map entry, and other keys are read asynchronously through a listener.
 */
package com.lannonex.tugoureport.cache;

import android.content.Context;

import com.xdroid.request.extension.cache.DiskCacheManager;
import com.xdroid.request.extension.interfaces.OnCacheDataListener;

import java.util.HashMap;

/**
 * 读缓存
 */
public class DiskCacheReadTask {
    private DiskCacheManager<HashMap<String, Object>> mDiskCacheManager;

    private DiskCacheReadTask(){}

    /**
     * The holder class is loaded only when getInstance first runs, so the JVM creates the single
     * instance lazily and only once.
     */
    private static class DiskCacheReadTaskHolder {
        public static final DiskCacheReadTask INSTANCE = new DiskCacheReadTask();
    }

    public static DiskCacheReadTask getInstance() {
       return DiskCacheReadTaskHolder.INSTANCE;
    }

    /**
     * 懒加载磁盘缓存管理器
     * @param context
     * @return
     */
    private DiskCacheManager getDiskCacheManager(Context context){
        // Later calls reuse this manager and ignore the context they pass.
        if(mDiskCacheManager == null){
            mDiskCacheManager = new DiskCacheManager<>(context);
        }
        return mDiskCacheManager;
    }

    /**
     * 读取cookie
     *
     * @param context
     * @return 缓存的cookie，没有缓存时为null
     */
    public String readCookie(Context context) {
        HashMap<String, Object> map = (HashMap<String, Object>) getDiskCacheManager(context)
                .getDataFromDiskCache(CacheKey.COOKIE);
        if (map == null)
            return null;
        // Also null when the map lacks this key; a value that is not a String would fail the cast.
        return (String) map.get(CacheKey.COOKIE_MAP_KEY);
    }


    /**
     * 从磁盘缓存中异步读取指定key的数据
     * @param context
     * @param key
     * @param onCacheDataListener
     */
    public void readUserInfo(Context context,String key,OnCacheDataListener<HashMap<String,Object>> onCacheDataListener){
        getDiskCacheManager(context).getDataFromDiskCacheAsync(key, onCacheDataListener);
    }
}
