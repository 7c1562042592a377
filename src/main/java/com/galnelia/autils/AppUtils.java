/*
 * Holds the application context set by initialize for static helpers; getVersionName reads this
 * package's version name through it.
 */
package com.galnelia.autils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息，需在Application中initialize
 */
public class AppUtils {
    private static Context context;

    public static void initialize(Context context) {
        // Keeps the application-wide context, not the caller's, so no Activity is held.
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * @return 本应用的versionName
     */
    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
