/*
 * Tests PlateCameraView on Robolectric's shadow camera. createSurface registers one camera and
 * puts the view in a fresh activity with a 480 by 640 screen. It then calls each holder callback's
 * surfaceCreated by hand so the view opens its camera, reads the private mCamera by reflection and
 * turns both image-saving flags on. Tests push preview frames through the shadow, then wait on the
 * private isStopRecog flag or on the activity finishing. Frames built by plate carry a number and
 * colour as text at the start of an otherwise zero buffer, and the tests expect that number and
 * colour back in the result.
 */
package com.minovel.plate;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.galnelia.cardiscern.MainActivity;
import com.minovel.utils.CameraManager;
import com.minovel.utils.PlateInfoConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

/**
 * The scan behind the licence: a PlateCameraView in an activity, on Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PlateCameraViewTest {
    private Activity activity;
    private PlateCameraView view;
    private Camera camera;

    @Before
    public void createSurface() throws Exception {
        // Registers camera 0 so the shadow has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PlateCameraView(activity);
        view.setActivity(activity);
        view.setScreenWidth(480);
        view.setFullHeight(640);
        activity.setContentView(view);
        // Robolectric's fake holder creates no surface by itself, so each registered callback is
        // told by hand.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        camera = (Camera) field("mCamera");
        // These flags are static and shared across tests; setup turns both on again, so a test
        // that turns one off cannot affect the next.
        PlateInfoConfig.isSaveImage = true;
        PlateInfoConfig.isSaveAreaImage = true;
        // Created ahead of time so that saved images have a folder.
        new File(PlateInfoConfig.saveImagePath).mkdirs();
    }

    @Test
    public void aPlateFinishesWithItsResultAndImagesAndMainActivityHandsThemOn() throws Exception {
        // preWidth reads 640, the long side of the 640 by 480 frames used below.
        assertEquals(640, view.preWidth);
        // 640*480*3/2 bytes is one 640 by 480 YUV 4:2:0 frame; an all-zero frame holds no plate
        // and must leave the activity running.
        frame(new byte[640 * 480 * 3 / 2]);
        assertFalse(activity.isFinishing());

        frame(plate("京A12345", "蓝"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("{\"plateNumber\":\"京A12345\",\"plateColor\":\"蓝\"}", data.getStringExtra("result"));
        for (String key : new String[]{"imgSamllPath", "imgAreaPath"}) {
            File image = new File(data.getStringExtra(key));
            // Both images sit directly in saveImagePath, which ends with a separator, hence the
            // one added to getParent.
            assertEquals(PlateInfoConfig.saveImagePath, image.getParent() + File.separator);
            assertTrue(image.isFile());
        }

        // With camera and storage permissions granted, MainActivity starts the scan for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers that pending request with the scan's intent, as if the scan activity had
        // returned it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        for (String key : new String[]{"result", "imgSamllPath", "imgAreaPath"}) {
            // MainActivity copies each extra unchanged into its own result.
            assertEquals(data.getStringExtra(key), shadowOf(main).getResultIntent().getStringExtra(key));
        }
    }

    @Test
    public void aFlagThatIsOffLeavesItsImageOut() throws Exception {
        // Turned off after setup, so only the area image is left out.
        PlateInfoConfig.isSaveAreaImage = false;
        frame(plate("沪B12345", "黄"));
        Intent data = shadowOf(activity).getResultIntent();
        assertTrue(data.hasExtra("imgSamllPath"));
        assertFalse(data.hasExtra("imgAreaPath"));
    }

    @Test
    public void thePreviewSizeHasTheNearestRatioAndTheLargerOnATie() {
        // Camera.Size is an inner class, so the sizes are made from the open camera.
        Camera.Size small = camera.new Size(320, 240);
        Camera.Size large = camera.new Size(640, 480);
        Camera.Size wide = camera.new Size(1280, 720);
        CameraManager manager = new CameraManager();
        // A 480 by 640 target has ratio 4:3, which 320x240 and 640x480 share, and the tie goes to
        // the larger size; 720 by 1280 matches only 1280x720 at 16:9; an empty list gives null.
        assertEquals(large, manager.getAdapterPreviewSize(Arrays.asList(small, wide, large), 480, 640));
        assertEquals(wide, manager.getAdapterPreviewSize(Arrays.asList(small, wide, large), 720, 1280));
        assertNull(manager.getAdapterPreviewSize(Arrays.asList(), 480, 640));
    }

    @Test
    public void theFlashNeedsTheFeatureAndZoomFollowsTheSeekBar() {
        // Without the flash feature, the torch request is refused.
        assertFalse(view.alterFlash(true));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(view.alterFlash(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(view.alterFlash(false));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        Camera.Parameters parameters = camera.getParameters();
        // With max zoom at 40, the test pins seek value 5 to zoom 10.
        parameters.set("max-zoom", 40);
        camera.setParameters(parameters);
        view.setSeekNumber(5);
        assertEquals(10, camera.getParameters().getZoom());
    }

    @Test
    public void releasingStopsTheCameraTheFramesAndTheKernel() throws Exception {
        // Kept so the last check can show that releaseCore drops this kernel instance.
        Object kernel = field("plateAPI");
        view.surfaceDestroyed(view.getHolder());
        assertTrue(shadowOf(camera).isReleased());
        // With no camera open, as after a failed open, the surface and the controls leave it alone.
        view.surfaceChanged(view.getHolder(), 0, 480, 640);
        assertFalse(view.alterFlash(true));
        view.setSeekNumber(5);
        view.releaseCore();
        // After releaseCore, the view's frame executor rejects further frames.
        assertThrows(RejectedExecutionException.class, () -> view.onPreviewFrame(plate("京A12345", "蓝"), camera));
        assertNotSame(kernel, PlateAPI.getPlateInstance());
    }

    private static byte[] plate(String number, String color) {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The number, a zero byte, then the colour, in UTF-8 at the start of the frame; the rest
        // stays zero.
        byte[] text = (number + "\0" + color).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, frame, 0, text.length);
        return frame;
    }

    /** Hands a frame to the view and waits until the frame thread has read it. */
    private void frame(byte[] data) throws Exception {
        shadowOf(camera).invokePreviewCallback(data);
        // Stops once isStopRecog turns false or the activity finishes, or after about five
        // seconds.
        for (int i = 0; i < 500 && (boolean) field("isStopRecog") && !activity.isFinishing(); i++) {
            Thread.sleep(10);
        }
    }

    private Object field(String name) throws Exception {
        // Reads a private field of PlateCameraView by reflection.
        Field field = PlateCameraView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
