/*
 * Static helpers for PackageManager lookups, background APK downloads and small string formatting.
 * downApkTip asks the user and then calls downloadApk, which AppUpdateUtil also uses; the other
 * helpers stand alone and keep no state.
 */
package com.minovel.plate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.galnelia.autils.download.Download;
import com.galnelia.autils.view.MsgBox;
import com.galnelia.autils.view.Toaster;

import java.util.List;

/**
 * app工具
 */
public class AppUtil {

    /**
     * 根据包名获取应用版本号
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 版本号
     */
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A package that cannot be found yields 1 instead of an error.
        return pi != null ? pi.versionCode : 1;
    }

    public static String getAppVersionName(Context context) {
        String default_value = "1.0";
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package; if the lookup throws, the default "1.0" is
            // returned.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return pi != null ? pi.versionName : default_value;
    }

    /**
     * 检测指定包名程序是否安装
     *
     * @param ctx         上下文
     * @param packageName 包名
     * @return true:程序已安装；false:非安装
     */
    public static boolean isAppInstalled(Context ctx, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is signalled by the exception, which maps to false.
            return false;
        }
        return packageInfo != null;
    }

    /**
     * Intent是否有效
     *
     * @param context
     * @param action
     * @return true 有效 false 无效
     */
    public static boolean isIntentApp(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // True when at least one activity answers the bare action with the default category,
        // meaning the intent can be launched.
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 下载文件
     *
     * @param context 上下文
     * @param appName appName
     * @param appUrl  appUrl
     */
    public static void downloadApk(Context context, String appName, String appUrl) {
        // The download runs in the background with a notification titled appName. context is used
        // only for the toast shown right after the download starts, so this returns without
        // waiting for completion.
        Download.builder()
                .url(appUrl)
                .showNotification(appName, "下载中")
                .build()
                .startDownload();
        Toaster.info(context, "后台下载中...");
    }

    /**
     * 提示下载apk文件
     *
     * @param message 显示消息
     * @param apkUrl  app下载路径
     */
    public static void downApkTip(final Activity activity, final String message, final String apkUrl) {
        // message serves both as the missing app's name in the prompt and as the download
        // notification title. The cancel button has no listener and simply closes the dialog.
        MsgBox.confirm(activity,
                "未安装" + message + ",是否下载安装?",
                "下载",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(activity, message, apkUrl);
                    }
                },
                "取消",
                null);
    }

    /**
     * 应用程序是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装flag
     */
    public static boolean isApplicationAvilible(Context context, String packageName) {
        boolean flag = false;
        try {
            // Scans every installed package for an exact name match; a null list or any exception
            // while listing gives false.
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (packageName.equals(pn)) {
                        flag = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 将数组列表按指定字符连接
     *
     * @param list       list
     * @param connectStr 连接字符
     * @return String
     */
    public static String listToString(List list, char connectStr) {
        // Each element is followed by the separator and the last character is cut off afterwards,
        // e.g. [a, b, c] with ',' builds "a,b,c," and returns "a,b,c".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            sb.append(connectStr);
        }
        // An empty list returns "" here, before the trailing cut would go out of range.
        if (sb.length() == 0) {
            return "";
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * 转换年月日格式
     *
     * @param workDate 年月日
     * @return 年月日
     */
    public static String synfFormat(String workDate) {
        // 202103 -> 2021-03
        StringBuilder sbWorkDate = new StringBuilder(workDate);
        // Inserts a dash after the first four characters; input shorter than four characters
        // throws StringIndexOutOfBoundsException.
        sbWorkDate.insert(4, "-");
        return sbWorkDate.toString();
    }
}
