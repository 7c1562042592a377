/*
 * Robolectric tests of MainActivity's start. With permissions granted, it launches
 * PlateScanActivity for request 101 and copies intent flags into PlateInfoConfig. A denial keeps
 * it open with a toast. A scan that closes without a result makes it finish with RESULT_CANCELED.
 */
package com.galnelia.cardiscern;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.minovel.plate.PlateScanActivity;
import com.minovel.utils.PlateInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void grantedPermissionsStartTheScanAndTheFlagsReachTheConfig() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        // Only isSaveImage is passed, so isSaveAreaImage must keep its true value.
        Intent intent = new Intent().putExtra("isSaveImage", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The scan is the next activity started for a result, not a permission request, because
        // both permissions were granted before setup.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlateScanActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        assertFalse(PlateInfoConfig.isSaveImage);
        assertTrue(PlateInfoConfig.isSaveAreaImage);
    }

    @Test
    public void aDenialShowsAToastAndAGrantStartsTheScan() {
        // No permissions are granted here, so MainActivity must ask for both camera and storage.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The permission dialog is the only activity started.
        assertEquals(request.requestCode, shadowOf(main).getNextStartedActivityForResult().requestCode);

        // One denial is enough: a toast appears, the activity stays open and no scan starts.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("请允许开启权限，否则无法使用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Replaying the same request with both permissions granted starts the scan.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(PlateScanActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theRefusedLicenceClosesTheScanAndMainActivityWithNoResult() {
        // Permissions are granted first so MainActivity starts the scan without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent scanIntent = shadowOf(main).getNextStartedActivityForResult().intent;

        // Under Robolectric the recognition core does not initialise, so the scan closes in
        // onCreate with a toast whose code text ends in -3 and sets no result.
        PlateScanActivity scan = Robolectric.buildActivity(PlateScanActivity.class, scanIntent).setup().get();
        assertTrue(scan.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("-3"));
        assertNull(shadowOf(scan).getResultIntent());

        // Delivering that empty result must close MainActivity with RESULT_CANCELED and no data.
        shadowOf(main).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertNull(shadowOf(main).getResultIntent());
    }
}
