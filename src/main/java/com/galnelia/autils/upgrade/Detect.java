/*
 * Downloads a JSON version file on a new thread, fills a LastVersionInfo, compares its version
 * with the running one and posts the listener's callbacks to the main looper. fetch maps
 * connection, HTTP-status and parsing failures to HttpRequestException, so start only has to route
 * that one type to onFailed. Each posted task calls onSuccess or onFailed, then onComplete.
 */
package com.galnelia.autils.upgrade;

import android.os.Handler;
import android.os.Looper;

import com.galnelia.autils.StrUtils;
import com.galnelia.autils.http.HttpRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检测：在后台读取版本配置文件（JSON：version、appName、note、forceUpgrade）
 */
public class Detect {

    public static void start(final String url, final String currentVersion, final OnDetectListener listener) {
        // Bound to the main looper, not the calling thread's, so callbacks land on the main thread
        // even when start is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                LastVersionInfo info = fetch(url, currentVersion);
                handler.post(() -> {
                    listener.onSuccess(info);
                    listener.onComplete();
                });
            } catch (HttpRequestException e) {
                handler.post(() -> {
                    listener.onFailed(e);
                    listener.onComplete();
                });
            }
        }).start();
    }

    private static LastVersionInfo fetch(String url, String currentVersion) throws HttpRequestException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // This is not an IOException, so it passes the catches below with its status
                    // message intact.
                    throw new HttpRequestException("版本检测失败，HTTP " + code + "：" + url);
                }
                JSONObject json = new JSONObject(read(connection.getInputStream()));
                LastVersionInfo info = new LastVersionInfo();
                info.version = json.getString("version");
                info.appName = json.getString("appName");
                // note and forceUpgrade are optional and default to an empty string and false. A
                // missing version or appName throws JSONException.
                info.note = json.optString("note");
                info.forceUpgrade = json.optBoolean("forceUpgrade");
                info.needUpgrade = StrUtils.cmpVersions(info.version, currentVersion) > 0;
                return info;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new HttpRequestException("无法连接服务器：" + e.getMessage());
        } catch (JSONException | NumberFormatException e) {
            throw new HttpRequestException("版本文件格式错误：" + e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Decodes once after all reads, so a multibyte character split across two 4096-byte
            // buffers stays whole.
            return out.toString("UTF-8");
        }
    }
}
