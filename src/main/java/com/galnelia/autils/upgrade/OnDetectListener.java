/*
 * Detect calls onSuccess or onFailed, then onComplete, in the same main-thread task.
 */
package com.galnelia.autils.upgrade;

import com.galnelia.autils.http.HttpRequestException;

/**
 * 版本检测结果，在主线程回调
 */
public interface OnDetectListener {
    void onSuccess(LastVersionInfo info);

    void onFailed(HttpRequestException e);

    void onComplete();
}
