/*
 * Stand-in for XDroid's UpdateController: downloads a new version of the app in the background into the
 * app's storage, shows its progress in a notification built from the given layout, and when the file is
 * complete opens it with the package installer's intent.
 */
package com.xdroid.functions.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateController {
    private static final int NOTIFICATION_ID = 0x00100;
    private static final UpdateController INSTANCE = new UpdateController();

    private int layoutId;
    private int iconViewId;
    private int textViewId;
    private int progressViewId;
    private Context context;
    private int icon;

    public static UpdateController getInstance() {
        return INSTANCE;
    }

    /** The layout, its root's id (unused here), and the ids of its icon, text and progress bar. */
    public void setNotificationView(int layoutId, int layoutViewId, int iconViewId, int textViewId, int progressViewId) {
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.textViewId = textViewId;
        this.progressViewId = progressViewId;
    }

    public void init(Context context, int icon) {
        this.context = context.getApplicationContext();
        this.icon = icon;
    }

    public void beginDownLoad(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        notifyProgress("正在下载 0%", 0, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyProgress("下载完成", 100, false);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyProgress("下载失败", 0, false);
                        }
                    });
                }
            }
        }).start();
    }

    private File download(String url, Handler main) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File dir = context.getExternalFilesDir(null);
            File file = new File(dir != null ? dir : context.getFilesDir(), Uri.parse(url).getLastPathSegment());
            long total = connection.getContentLength();
            long done = 0;
            int shown = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > shown) {
                        shown = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyProgress("正在下载 " + percent + "%", percent, true);
                            }
                        });
                    }
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private void notifyProgress(String text, int percent, boolean ongoing) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setImageViewResource(iconViewId, icon);
        views.setTextViewText(textViewId, text);
        views.setProgressBar(progressViewId, 100, percent, false);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContent(views)
                .setOngoing(ongoing)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
