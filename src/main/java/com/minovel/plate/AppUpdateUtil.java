/*
 * Checks a remote version file and offers to download a newer APK. Every entry point funnels into
 * update, which asks Detect to compare the version file at base URL plus file name with the
 * running version. It then removes any stale downloaded package and shows an info or confirm
 * dialog whose button starts AppUtil.downloadApk. The base URL is a static field shared by all
 * calls. The auto flag decides whether the progress dialog, errors and the up-to-date notice are
 * shown.
 */
package com.minovel.plate;

import android.content.Context;

import com.galnelia.autils.AppUtils;
import com.galnelia.autils.FileUtils;
import com.galnelia.autils.StrUtils;
import com.galnelia.autils.exception.FileException;
import com.galnelia.autils.http.HttpRequestException;
import com.galnelia.autils.upgrade.Detect;
import com.galnelia.autils.upgrade.LastVersionInfo;
import com.galnelia.autils.upgrade.OnDetectListener;
import com.galnelia.autils.view.MsgBox;
import com.galnelia.autils.view.ProgressDlg;
import com.galnelia.autils.view.Toaster;

import java.io.File;

/**
 * app版本更新
 */
public class AppUpdateUtil {

    /**
     * Shared by every call. update replaces it whenever it receives a non-empty service URL, so
     * that URL is used for later checks and for the download links built from it.
     */
    private static String updateUrl = AppConfig.getUpdateUrl();

    /**
     * 版本自动更新
     *
     * @param context
     */
    public static void autoUpdate(final Context context) {
        // Passes null as the service URL, so the stored base is kept, and reads the version file
        // car.txt from it.
        update(context, true, null, "car.txt");
    }

    /**
     * 版本自动更新
     *
     * @param context
     * @param fileName 版本配置文件名称
     */
    public static void autoUpdate(Context context, String fileName) {
        update(context, true, "", fileName);
    }

    /**
     * 版本自动更新
     *
     * @param context
     * @param auto       是否自动更新
     * @param serviceUrl 服务接口
     * @param fileName   版本配置文件名称
     */
    public static void update(final Context context, final boolean auto, String serviceUrl, String fileName) {
        // A serviceUrl that StrUtils.isEmpty rejects leaves the shared base unchanged; any other
        // value replaces it for this and all later calls.
        if (!StrUtils.isEmpty(serviceUrl)) {
            updateUrl = serviceUrl;
        }
        ProgressDlg mProgressDlg = new ProgressDlg(context);
        // Silent automatic checks skip the progress dialog, and onComplete dismisses it only in
        // the same non-auto case, so show and dismiss stay paired.
        if (!auto) {
            mProgressDlg.show("正在检测...");
        }
        // The version file URL is base plus file name, e.g. the configured .../carOCR/ followed by
        // car.txt.
        Detect.start(updateUrl + fileName, AppUtils.getVersionName(), new OnDetectListener() {
            @Override
            public void onSuccess(LastVersionInfo info) {
                if (info.needUpgrade) {
                    // 删除旧的apk包
                    deletePackage(context, info.appName);
                    // A forced upgrade uses MsgBox.info instead of a confirm dialog, and its
                    // button downloads from base URL plus the new package name.
                    if (info.forceUpgrade) {
                        MsgBox.info(context, "检测到新版本，是否要升级？\n\n" + info.note, (di, i) -> {
                            AppUtil.downloadApk(context, info.appName, updateUrl + info.appName);
                        });
                    } else {
                        String versionName = AppUtils.getVersionName();
                        // Automatic checks add their own StrUtils.cmpVersions test and prompt only
                        // when the server version is strictly greater; manual checks prompt
                        // whenever needUpgrade is set.
                        if (auto) {
                            if (StrUtils.cmpVersions(info.version, versionName) > 0) {
                                MsgBox.confirm(context, "检测到新版本，是否要升级？\n\n" + info.note, (di, i) -> {
                                    AppUtil.downloadApk(context, info.appName, updateUrl + info.appName);
                                });
                            }
                        } else {
                            MsgBox.confirm(context, "检测到新版本，是否要升级？\n\n" + info.note, (di, i) -> {
                                AppUtil.downloadApk(context, info.appName, updateUrl + info.appName);
                            });
                        }
                    }
                } else {
                    if (!auto) Toaster.center(context, "已是最新版本！");
                }
            }

            @Override
            public void onFailed(HttpRequestException e) {
                // Failures are reported only for manual checks; automatic checks fail silently.
                if (!auto) {
                    Toaster.errorL(context, e.getMessage());
                }
            }

            @Override
            public void onComplete() {
                if (!auto) mProgressDlg.dismiss();
            }
        });
    }

    /**
     * 删除已存在的apk
     *
     * @param appName 新app名称
     */
    private static void deletePackage(final Context context, String appName) {
        // The stale package is looked for under the app's external files Download folder with the
        // new package's name, and a failed delete is only printed, not rethrown.
        String pkgPath = context.getExternalFilesDir(null).getAbsolutePath()
                + File.separator
                + "Download/" + appName;
        if (FileUtils.isExistFile(pkgPath)) {
            try {
                FileUtils.deleteFile(pkgPath);
            } catch (FileException e) {
                e.printStackTrace();
            }
        }
    }
}
