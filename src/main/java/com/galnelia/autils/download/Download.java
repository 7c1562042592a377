/*
 * Shows a low-importance notification, then copies the URL's body into the app's external files
 * directory on a new thread. It removes the notification when the copy ends, whether it succeeded
 * or failed. The builder fills one Download instance, and startDownload reads the shared context
 * from AppUtils, so AppUtils.initialize must run first. Failures are only logged, and callers get
 * no result.
 */
package com.galnelia.autils.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.galnelia.autils.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 后台下载到应用外部文件目录的Download/下，下载时显示通知
 */
public class Download {
    private static final String CHANNEL_ID = "download";

    private String url;
    private String title;
    private String text;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same instance, so builder calls made after build still change it.
         */
        private final Download download = new Download();

        public Builder url(String url) {
            download.url = url;
            return this;
        }

        public Builder showNotification(String title, String text) {
            download.title = title;
            download.text = text;
            return this;
        }

        public Download build() {
            return download;
        }
    }

    public void startDownload() {
        Context context = AppUtils.getContext();
        // The file name is the text after the last '/': a URL ending in /a/app.apk saves app.apk,
        // and a URL with no '/' is used whole.
        File file = new File(context.getExternalFilesDir(null), "Download/" + url.substring(url.lastIndexOf('/') + 1));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        // The URL's hash is the notification id, so the same URL reuses one notification and the
        // cancel at the end finds it.
        final int id = url.hashCode();
        manager.notify(id, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .build());
        new Thread(() -> {
            try {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e("Download", "下载失败：" + url, e);
            } finally {
                manager.cancel(id);
            }
        }).start();
    }
}
