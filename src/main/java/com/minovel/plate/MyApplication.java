/*
 * Initializes the AppUtils helper library with the application context once, when the process
 * starts.
 */
package com.minovel.plate;

import android.app.Application;

import com.galnelia.autils.AppUtils;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.initialize(this);
    }
}
