/*
 * Picks, from the camera's preview sizes, the one whose aspect ratio best fits the screen.
 */
package com.minovel.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机预览尺寸选择
 */
public class CameraManager {

    /**
     * 预览旋转90度，预览的宽对应屏幕的高：取宽高比最接近 fullHeight/screenWidth 的尺寸，相同时取大的
     *
     * @return 没有可选尺寸时为null
     */
    public Camera.Size getAdapterPreviewSize(List<Camera.Size> sizes, int screenWidth, int fullHeight) {
        double ratio = (double) fullHeight / screenWidth;
        // An empty list leaves best null.
        Camera.Size best = null;
        double bestDiff = 0;
        for (Camera.Size size : sizes) {
            // Example: a 1080 by 2340 screen gives 2.167; 1920x1080 scores 0.389, while 2340x1080
            // scores 0 and wins.
            double diff = Math.abs((double) size.width / size.height - ratio);
            if (best == null || diff < bestDiff
                    || diff == bestDiff && size.width * size.height > best.width * best.height) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
