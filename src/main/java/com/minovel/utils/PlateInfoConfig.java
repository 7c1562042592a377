package com.minovel.utils;

import android.os.Environment;

import java.io.File;

/**
 * 车牌识别配置
 */
public class PlateInfoConfig {

    // 是否保存原文件（单牌）
    public static boolean isSaveImage = true;

    // 是否保存原文件（车牌区域）
    public static boolean isSaveAreaImage = true;

    // 车牌图片保存目录，以分隔符结尾
    public static String saveImagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Plate" + File.separator;
}
