/*
 * Shows the default camera preview and feeds its frames to the native plate recognizer until a
 * plate is read. The constructor initializes the recognizer singleton. Surface callbacks open the
 * camera on a dedicated handler thread, choose a preview size from screenWidth and fullHeight, set
 * the recognition region and register this view for preview frames. onPreviewFrame and a
 * single-thread pool share the isStopRecog flag, so only one frame is analysed at a time. On a hit
 * the phone vibrates, images are optionally saved and a JSON result goes back to the activity set
 * through setActivity; releaseCore shuts down the pool, the thread and the recognizer.
 */
package com.minovel.plate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.minovel.utils.CameraManager;
import com.minovel.utils.PlateInfoConfig;
import com.minovel.utils.PlateStreamUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Chosen preview size, also passed to the recognizer and used for the ROI. Both stay 0 until a
     * size is found.
     */
    public int preWidth = 0, preHeight = 0;
    private int[] borders;
    /**
     * Gate between camera callbacks and the worker. It is true while a frame is being analysed or
     * after a hit, and false when another frame may be taken.
     */
    private boolean isStopRecog = false;
    private ProcessWithThreadPool processFrameThreadPool;
    private PlateAPI plateAPI;
    /**
     * Result of initPlateKernal at construction; 0 means the recognizer is ready.
     */
    private int stateCode;
    private Activity activity;
    private SurfaceHolder mHolder = getHolder();
    private Camera mCamera;
    /**
     * Target size for choosing the preview. Both are set through setScreenWidth and setFullHeight
     * and are 0 if not set before the surface is created.
     */
    private int screenWidth, fullHeight;
    private Camera.Parameters parameters;
    /**
     * Created lazily on the first open and reused afterwards; releaseCore quits it.
     */
    private CameraHandlerThread mThread;

    public int getInitCoreCode() {
        return stateCode;
    }

    public PlateCameraView(Context context) {
        this(context, null);
    }

    public PlateCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlateCameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHolder.addCallback(this);
        plateAPI = PlateAPI.getPlateInstance();
        // Once one view has initialized the recognizer, later views get 0 back without
        // reinitializing it, until releaseCore resets the singleton.
        stateCode = plateAPI.initPlateKernal(context);
        if (stateCode == 0) {
            // The license end date is logged only when initialization succeeded.
            Log.e("授权截止日期", plateAPI.GetEndTime());
        }

        processFrameThreadPool = new ProcessWithThreadPool();
    }

    private class CameraHandlerThread extends HandlerThread {
        Handler mHandler = null;

        /**
         * start runs before the handler is built, so getLooper has a looper to return.
         */
        public CameraHandlerThread(String name) {
            super(name);
            start();
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        /**
         * The caller must hold this thread's monitor, as getCameraInstance does. wait releases the
         * monitor so the posted task can enter notifyCameraOpened and wake the caller once mCamera
         * is set.
         */
        void openCamera() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    openCameraOriginal();// 打开一般Camera
                    notifyCameraOpened();
                }
            });
            try {
                // An interrupt is ignored, so the caller can continue before the camera is open
                // and find mCamera still null.
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Opens the default camera. On any failure the partly opened camera is released and mCamera is
     * left null, which callers check before using it.
     */
    private void openCameraOriginal() {
        try {
            mCamera = Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            mCamera.setParameters(parameters);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Opens the camera only when none is held. The synchronized block supplies the monitor that
     * openCamera's wait needs.
     */
    private Camera getCameraInstance() {
        if (mCamera == null) {
            if (mThread == null) {
                mThread = new CameraHandlerThread("camera thread");
            }
            synchronized (mThread) {
                mThread.openCamera();
            }
        }
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        getCameraInstance();
        // If opening failed, mCamera is still null and no preview starts.
        if (null != mCamera) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (null != mCamera) {
            // The preview is stopped first because startPreview applies the size and parameters
            // again before restarting it.
            mCamera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the camera is released here; the recognizer and the worker thread remain until
        // releaseCore.
        release();
    }

    /**
     * 打开闪光灯
     *
     * @param open true 开启 false 关闭
     * @return 设备是否具备闪光灯（相机未打开时为false）
     */
    public boolean alterFlash(boolean open) {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // 判断是否具备闪光灯模式
        PackageManager pm = getContext().getPackageManager();
        // Flash support is read from the device feature list, not from the camera parameters.
        // Torch mode keeps the light on for as long as open is true.
        boolean isFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (isFlash) {
            parameters.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            return true;
        } else
            return false;
    }

    public void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters parameters = mCamera.getParameters();

            //获取摄像头支持的PreviewSize列表
            List<Camera.Size> mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            // CameraManager picks a supported size for the target screen. When it returns null,
            // the previous preWidth and preHeight are kept (0 on a first run) and the ROI is not
            // reset.
            Camera.Size preViewSize = new CameraManager().getAdapterPreviewSize(mSupportedPreviewSizes, screenWidth, fullHeight);
            if (preViewSize != null) {
                preWidth = preViewSize.width;
                preHeight = preViewSize.height;
                Log.e("preWidth:" + preWidth, "preHeight:" + preHeight);
                setRecogRegion();
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewSize(preWidth, preHeight);
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            // Continuous picture focus is preferred, then continuous video; if neither is
            // supported the default focus mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Rotates only the displayed preview for portrait use. Frames passed to onPreviewFrame
            // keep the sensor orientation that preWidth and preHeight describe.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewCallback(this);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (Exception e) {
            // Any setup error is only printed, so the preview may not be running afterwards.
            e.printStackTrace();
        }
    }

    private void release() {
        if (null != mCamera) {
            // The callback is cleared first so that no frame reaches onPreviewFrame after the
            // camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void setSeekNumber(int number) {
        // Nothing happens while the camera is not open.
        parameters = mCamera != null ? mCamera.getParameters() : null;
        if (parameters != null) {
            // 获取最大变焦值
            int maxZoom = parameters.getMaxZoom();
            // 设置到变焦值
            int curZoom = maxZoom * number / 20;
            // number is a step on a 0 to 20 scale, mapped linearly onto 0..maxZoom with integer
            // division, e.g. maxZoom 99 and number 10 give 990 / 20 = 49.
            Log.e(number + "", curZoom + "");
            parameters.setZoom(curZoom);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * 写异步线程
     */
    private class ProcessWithThreadPool {
        private static final String TAG = "ThreadPool";

        private ThreadPoolExecutor mThreadPool;

        /**
         * One worker thread with an unbounded queue, so frames are analysed one at a time in the
         * order they were posted.
         */
        public ProcessWithThreadPool() {
            // 初始化ThreadPoolExecutor, 核心线程数为1, 最大线程数为1, 回收时间为1秒
            mThreadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }

        public synchronized void post(final byte[] frameData) {
            mThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    processFrame(frameData);
                }
            });
        }

        // 这里的处理主要是车牌识别
        private void processFrame(byte[] data) {
            if (plateAPI != null) {

                char[] cRecogResultData = new char[256];
                int[] nUsedTime = new int[144000];
                //车牌识别函数接口，返回结果上面均已说明
                int nRet = plateAPI.RecognizePlateNV21(data, 1, preWidth, preHeight, cRecogResultData, 256, nUsedTime);
                // Only a return of 0 counts as a hit. Any other value, including positive ones,
                // clears isStopRecog so the next preview frame is taken.
                if (nRet == 0) {
                    isStopRecog = true;//识别到车牌，停止识别避免重复返回结果
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);//震动50毫秒，一次
                    JSONObject rst = new JSONObject();
                    try {
                        // A JSONException is only printed, and the partly filled object is still
                        // sent.
                        rst.put("plateNumber", plateAPI.GetRecogResult(0));//车牌号码

                        rst.put("plateColor", plateAPI.GetRecogResult(1));//车牌颜色

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String imgSmallPath = "";
                    String imgAreaPath = "";
                    File file = new File(PlateInfoConfig.saveImagePath);
                    // Images are saved only into an existing directory. If the directory is
                    // missing but a save flag is on, the matching extra is still added with an
                    // empty path.
                    if (file.exists() && file.isDirectory()) {
                        if (PlateInfoConfig.isSaveImage) {
                            //不建议每上传一个车牌就保存图片，有时有误报，温馨提示
                            imgSmallPath = PlateInfoConfig.saveImagePath + "Plate_" + PlateStreamUtil.pictureName() + ".jpg";
                            plateAPI.SavePlateImg(imgSmallPath, 0);//保存经过后期处理的图片
                        }
                        if (PlateInfoConfig.isSaveAreaImage) {

                            //不建议每上传一个车牌就保存图片，有时有误报，温馨提示
                            imgAreaPath = PlateInfoConfig.saveImagePath + "Plate_ROI_" + PlateStreamUtil.pictureName() + ".jpg";
                            plateAPI.SavePlateImg(imgAreaPath, 1);//保存车牌识别区域附近原始图片
                        }
                    }

                    // The JSON goes under result and the image paths under imgAreaPath and
                    // imgSamllPath. isStopRecog stays true, so no further frame is posted before
                    // the activity finishes.
                    Intent intent = new Intent();
                    intent.putExtra("result", rst.toString());
                    if (PlateInfoConfig.isSaveAreaImage)
                        intent.putExtra("imgAreaPath", imgAreaPath);
                    if (PlateInfoConfig.isSaveImage)
                        intent.putExtra("imgSamllPath", imgSmallPath);
                    // activity must have been set through setActivity before any hit.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else
                    isStopRecog = false;

            }
        }

        public void setShutdownThread() {
            if (mThreadPool != null && !mThreadPool.isShutdown()) {
                // shutdown lets an already queued frame finish but rejects any later post.
                mThreadPool.shutdown();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!isStopRecog) {
            // Setting the flag before posting means frames arriving during analysis are dropped,
            // not queued.
            isStopRecog = true;
            processFrameThreadPool.post(data);
        }
    }

    /**
     * 全屏管理,因为四周会黑框，高保存
     *
     * @param fullHeight
     */
    public void setFullHeight(int fullHeight) {
        this.fullHeight = fullHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Re-arms recognition by letting the next preview frame through.
     */
    public void setIsStopRecog() {
        this.isStopRecog = false;
    }

    public void setRecogRegion() {

        // The region of interest is a vertical band from 27% to 65% of the preview width over the
        // full height, e.g. 1920x1080 gives x 518 to 1248 and y 0 to 1080.
        int leftTopX = (int) (preWidth * 0.27);
        int leftTopY = 0;
        int rightBottomX = (int) (preWidth * 0.65);
        int rightBottomY = preHeight;


        borders = new int[4];
        borders[0] = leftTopX;
        borders[1] = leftTopY;
        borders[2] = rightBottomX;
        borders[3] = rightBottomY;

        // Order is left, top, right, bottom, passed together with the preview size the recognizer
        // maps the band onto.
        plateAPI.ETSetPlateROI(borders, preWidth, preHeight);
    }

    public void releaseCore() {
        // Stops the worker, lets the camera thread finish its queued tasks and exit, then
        // uninitializes the recognizer. This also clears the singleton, so the next view creates
        // and initializes a new one.
        processFrameThreadPool.setShutdownThread();
        if (mThread != null) {
            mThread.quitSafely();
        }
        plateAPI.releaseKernal();
    }

}
