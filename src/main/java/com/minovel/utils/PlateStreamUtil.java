/*
 * File helpers for plate recognition: copying a licence asset into the cache directory and naming
 * pictures by the current time.
 */
package com.minovel.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 车牌识别文件工具
 */
public class PlateStreamUtil {

    /**
     * 将assets中的许可证文件复制到缓存目录，PlateAPI从那里读取
     *
     * @param context 上下文
     * @param name    许可证文件名
     */
    public static void initLicenseFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // Overwrites an earlier copy; failures are only logged.
            Files.copy(in, new File(context.getCacheDir(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e("PlateStreamUtil", "许可证文件复制失败：" + name, e);
        }
    }

    /**
     * @return 以当前时间命名的图片名称
     */
    public static String pictureName() {
        // Seventeen digits from year to milliseconds, so two calls in one millisecond return the
        // same name.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
