/*
 * Stand-in for XDroid's request extension (com.xdroid.request), which no registry serves: one HTTP POST
 * of the form fields, UTF-8 encoded, off the main thread, with the listener's callbacks on the main
 * thread (prepare, then done and finish, or failed). It sends the cookie it is given and keeps the one
 * the answer sets.
 */
package com.xdroid.request.extension;

import android.os.Handler;
import android.os.Looper;

import com.xdroid.request.extension.config.DataType;
import com.xdroid.request.extension.impl.OnRequestListenerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XDroidRequest<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, Object> params;
    private final OnRequestListenerAdapter<T> listener;
    private String cookie;
    private String responseCookie;

    public XDroidRequest(String url, Map<String, Object> params, OnRequestListenerAdapter<T> listener) {
        this.url = url;
        this.params = params;
        this.listener = listener;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /** The cookie that the answer set (name=value), or null. */
    public String getResponseCookie() {
        return responseCookie;
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onRequestPrepare();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = post();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDone(XDroidRequest.this, response, DataType.NETWORK_DATA);
                            listener.onRequestFinish(response);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRequestFailed(e.toString());
                        }
                    });
                }
            }
        });
    }

    private String post() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                responseCookie = setCookie.split(";")[0];
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
