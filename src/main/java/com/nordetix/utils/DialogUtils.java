/*
 * Builds loading ProgressDialogs from a string resource id or a literal message. The dialogs are
 * cancelable with back but not by touching outside. The cancel listener is attached only when
 * non-null, and callers must call show() themselves.
 */
package com.nordetix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具类
 *
 *
 */
public class DialogUtils {
    public static ProgressDialog getLoadingDialog(Context context, final int id, DialogInterface.OnCancelListener mListener) {
        ProgressDialog proDialog = new ProgressDialog(context);
        // Resolved immediately, so id must name an existing string resource.
        proDialog.setMessage(context.getString(id));
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.setCancelable(true);
        // With a null listener, cancelling just dismisses the dialog.
        if (mListener != null) {
            proDialog.setOnCancelListener(mListener);
        }
        return proDialog;
    }

    public static ProgressDialog getLoadingDialog(Context context, String msg, DialogInterface.OnCancelListener mListener) {
        ProgressDialog proDialog = new ProgressDialog(context);
        proDialog.setMessage(msg);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.setCancelable(true);
        if (mListener != null) {
            proDialog.setOnCancelListener(mListener);
        }
        return proDialog;
    }
}
