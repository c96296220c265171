/*
 * Stand-in for XDroid's DiskCacheManager: keeps each value, serialized, in a file of the app's cache
 * directory named after its key.
 */
package com.xdroid.request.extension.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xdroid.request.extension.interfaces.OnCacheDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DiskCacheManager<T> {
    private final Context context;

    public DiskCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private File file(String key) {
        return new File(context.getCacheDir(), "xdroid_cache_" + key);
    }

    @SuppressWarnings("unchecked")
    public T getDataFromDiskCache(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public void getDataFromDiskCacheAsync(final String key, final OnCacheDataListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T data = getDataFromDiskCache(key);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinishGetDataFromCache(data);
                    }
                });
            }
        }).start();
    }

    public void setDataToDiskCache(String key, T data) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject((Serializable) data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
