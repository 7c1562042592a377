/*
 * Starts the plate scanner as soon as it is created, after first registering a license file with
 * the plate library. It asks for camera and storage permissions on API 23 and above when they are
 * not held. It also copies two save-image flags from its launch intent into PlateInfoConfig. When
 * the scan activity returns, it passes the scan's result extras back to its own caller and
 * finishes.
 */
package com.galnelia.cardiscern;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.minovel.plate.PlateScanActivity;
import com.minovel.utils.PlateInfoConfig;
import com.minovel.utils.PlateStreamUtil;

public class MainActivity extends Activity {
    private static final int PERMISSION_CODE = 102;
    private static final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //认证许可证文件路径。
        PlateStreamUtil.initLicenseFile(this, "LICENSE_PLACEHOLDER.lic");

        // The scan is requested before the save flags below are read from the intent.
        scanPlate();

        if (getIntent() != null) {
            //是否保存原文件（单牌）
            PlateInfoConfig.isSaveImage = getIntent().getBooleanExtra("isSaveImage", true);
            //是否保存原文件（车牌区域）
            PlateInfoConfig.isSaveAreaImage = getIntent().getBooleanExtra("isSaveAreaImage", true);
        }
    }

    public void scanPlate() {

        // Below API 23, permissions are granted at install time, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                start();
            } else {
                //如果没有获得权限，申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_CODE);
            }
        } else {
            start();
        }

    }

    private void start() {
        Intent intent = new Intent(this, PlateScanActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data is relayed with RESULT_OK regardless of the scan's resultCode, and the
        // three extras are copied under the same keys. Without data, the activity finishes without
        // calling setResult, so its caller receives RESULT_CANCELED.
        if (data != null && requestCode == REQUEST_CODE) {
            String result = data.getStringExtra("result");
            String imgSmallPath = data.getStringExtra("imgSamllPath");
            String imgAreaPath = data.getStringExtra("imgAreaPath");
            Intent intent = new Intent();
            intent.putExtra("result", result);
            intent.putExtra("imgSamllPath", imgSmallPath);
            intent.putExtra("imgAreaPath", imgAreaPath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODE:
                boolean isAllGranted = true;
                // An empty grantResults array leaves isAllGranted true, so the scan is started.
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }

                if (!isAllGranted) {
                    // When a permission is denied, this activity shows a toast and stays open
                    // without scanning.
                    Toast.makeText(this, "请允许开启权限，否则无法使用", Toast.LENGTH_LONG).show();
                } else {
                    // Starts the scan the same way start() does.
                    Intent intent = new Intent(this, PlateScanActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                break;
            default:
                break;
        }
    }
}
