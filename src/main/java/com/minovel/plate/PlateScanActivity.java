/*
 * Runs the plate scan screen around PlateCameraView. It checks the recognition core first and
 * closes with a toast if that fails. Otherwise it hands the view this activity and the screen
 * size, creates the image directory, and wires the flash button and the zoom bar. onDestroy
 * releases the core held by the view.
 */
package com.minovel.plate;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.SeekBar;
import android.widget.Toast;

import com.minovel.utils.PlateInfoConfig;

import java.io.File;

/**
 * 车牌扫描界面：识别到车牌后由PlateCameraView设置结果并关闭
 */
public class PlateScanActivity extends Activity {
    private PlateCameraView plateCameraView;
    private boolean isFlashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_scan);
        plateCameraView = findViewById(R.id.plate_camera_view);

        // 核心库未授权时不识别
        int code = plateCameraView.getInitCoreCode();
        if (code != 0) {
            Toast.makeText(this, "车牌识别核心初始化失败，错误码：" + code, Toast.LENGTH_LONG).show();
            finish();
            // Returning stops setup on a screen that is already finishing. No result is set, so
            // the caller gets RESULT_CANCELED.
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        plateCameraView.setActivity(this);
        plateCameraView.setScreenWidth(metrics.widthPixels);
        plateCameraView.setFullHeight(metrics.heightPixels);
        new File(PlateInfoConfig.saveImagePath).mkdirs();

        findViewById(R.id.flash).setOnClickListener(v -> {
            // The flag flips before the call, so each tap asks for the opposite of the last
            // request.
            isFlashOn = !isFlashOn;
            if (!plateCameraView.alterFlash(isFlashOn)) {
                Toast.makeText(this, "设备没有闪光灯", Toast.LENGTH_SHORT).show();
            }
        });
        ((SeekBar) findViewById(R.id.zoom)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar's raw progress is passed on unchanged.
                plateCameraView.setSeekNumber(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        plateCameraView.releaseCore();
    }
}
