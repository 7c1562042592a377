/*
 * Wraps one ProgressDialog that the user cannot cancel, so it stays until dismiss is called; show
 * can be called again with a new message.
 */
package com.galnelia.autils.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class ProgressDlg {
    private final ProgressDialog dialog;

    public ProgressDlg(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
