/*
 * Fetches version data through HttpHelper with the request built by JsonUtils, compares the
 * server's versionCode with the installed one, and when the server's is higher shows a dialog
 * whose confirm button opens the given url with ACTION_VIEW. showLatest is handed on to HttpHelper
 * and also decides whether an up-to-date result is reported with a toast.
 */
package com.nordetix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.nordetix.ticketbay.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it when it is newer than the installed one;
 * with showLatest, says so when the app is already up to date.
 */
public class UpdateUtils {
    private Context context;
    private boolean showLatest;

    public UpdateUtils(Context context, boolean showLatest) {
        this.context = context;
        this.showLatest = showLatest;
    }

    public void checkUpdate() {
        HttpHelper.start(context, JsonUtils.getVersionMsg(context), showLatest, new HttpHelper.HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                // A reply that is not a JSON object, or lacks a key read in the branch taken,
                // throws JSONException and ends the check with no message.
                try {
                    JSONObject version = new JSONObject(data);
                    // Strictly greater, so an equal code counts as current; when getVersionCode
                    // falls back to 0, any positive server code offers an update.
                    if (version.getInt("versionCode") > getVersionCode()) {
                        showDialog(version.getString("versionName"), version.getString("desc"),
                                version.getString("url"));
                    } else if (showLatest) {
                        Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            // A failed request shows nothing from here.
            @Override
            public void onFail(String str) {
            }
        });
    }

    private int getVersionCode() {
        try {
            // versionCode of the running package, read from the PackageManager.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showDialog(String versionName, String desc, final String url) {
        // Built on the stored context, so that context has to be able to host a dialog.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_found, versionName))
                .setMessage(desc)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
