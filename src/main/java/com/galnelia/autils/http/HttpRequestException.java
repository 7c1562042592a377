/*
 * Checked exception with a readable message; Detect reports failed version checks through it.
 */
package com.galnelia.autils.http;

/**
 * 请求失败
 */
public class HttpRequestException extends Exception {
    public HttpRequestException(String message) {
        super(message);
    }
}
