/*
 * Builds and at once shows an AlertDialog titled 提示. info has a single OK button, and the short
 * confirm form fills in the OK and Cancel labels with no cancel listener.
 */
package com.galnelia.autils.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class MsgBox {

    public static void info(Context context, String msg, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", okListener)
                .show();
    }

    public static void confirm(Context context, String msg, DialogInterface.OnClickListener okListener) {
        // A null cancel listener still closes the dialog, since AlertDialog buttons dismiss it
        // after any listener runs.
        confirm(context, msg, "确定", okListener, "取消", null);
    }

    public static void confirm(Context context, String msg, String okText, DialogInterface.OnClickListener okListener,
                               String cancelText, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
