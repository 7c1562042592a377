/*
 * Drives one app start under Robolectric and prints each step. It builds MainActivity, grants any
 * permissions it asked for and replays the result, then builds the activity MainActivity started
 * for a result. If that screen is still open, it fires surfaceCreated on every callback registered
 * with its SurfaceView and drains the main looper. It then hands the screen's result back and
 * prints MainActivity's final state and extras.
 */
package com.galnelia.cardiscern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Starts the app as Android would, with Robolectric as its host: `mvn test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers camera 0 so camera lookups in the app find one device.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        System.out.println("start " + MainActivity.class.getName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadowMain = shadowOf(main.get());
        ShadowActivity.PermissionsRequest request = shadowMain.getLastRequestedPermission();
        if (request != null) {
            System.out.println("grant " + Arrays.toString(request.requestedPermissions));
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Every requested permission is reported granted, as after the user accepts the
            // dialog.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        printToasts();
        ShadowActivity.IntentForResult started = shadowMain.getNextStartedActivityForResult();
        System.out.println("start " + started.intent.getComponent().getClassName() + " for request " + started.requestCode);
        // The screen is loaded by the class name in the intent, so whichever activity MainActivity
        // chose is built with that same intent.
        Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity scan = Robolectric.buildActivity(screen, started.intent).setup().get();
        // A screen that finished in onCreate has no surface to drive.
        if (!scan.isFinishing()) {
            // Robolectric never creates the camera surface itself.
            SurfaceView surface = findSurface(scan.getWindow().getDecorView());
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        // Idling runs work posted by the surface callbacks before toasts and results are read.
        shadowOf(Looper.getMainLooper()).idle();
        printToasts();
        if (scan.isFinishing()) {
            // Delivers the scan's result code and data to MainActivity as a finished child
            // activity would.
            shadowMain.receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        }
        Intent result = shadowMain.getResultIntent();
        int code = shadowMain.getResultCode();
        System.out.println(MainActivity.class.getSimpleName() + (main.get().isFinishing() ? " finished" : " open")
                + " with " + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code)
                + (result == null ? " and no extras" : " and extras " + result.getExtras()));
    }

    /**
     * Number of toasts already printed, so each printToasts call prints only when new toasts have
     * appeared.
     */
    private int toastsShown = 0;

    /** Robolectric keeps the text of the latest toast only. */
    private void printToasts() {
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            // When several toasts appeared since the last call, only the latest text is printed.
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static SurfaceView findSurface(View view) {
        // Depth-first search in child order; returns the first SurfaceView found, or null.
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
