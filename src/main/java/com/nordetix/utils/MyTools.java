package com.nordetix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nordetix.ticketbay.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Assorted helpers: cache dir, unit conversion, device id and image files.
 */
public class MyTools {

    /**
     * The app's file cache on external storage, or the internal cache dir when that cannot be
     * created.
     */
    public static File getCache() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ticketbay/cache");
        // An existing directory is used as is; mkdirs fails when storage is missing or not
        // writable, giving the internal cache.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = BaseApplication.getApp().getCacheDir();
        }
        return dir;
    }

    public static int dp2px(Context context, int dp) {
        // The +0.5 rounds to nearest, e.g. 3 dp at density 1.5 gives 5 px, not 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The IMEI, or ANDROID_ID when the phone state may not be read or there is none.
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Throws SecurityException without READ_PHONE_STATE; id then stays null.
            id = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    /**
     * Writes the bitmap as a JPEG into the cache dir; a failed write leaves the file missing.
     */
    public static File bitmap2File(Bitmap bitmap) {
        // Named by the clock, so two calls in the same millisecond write the same file.
        File file = new File(getCache(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
        }
        // Returned even when writing failed; callers should check exists().
        return file;
    }

    /**
     * The last part of a path, e.g. "a.jpg" for "/sdcard/cache/a.jpg".
     */
    public static String GetFileName(String path) {
        // Without '/', the whole path comes back; with a trailing '/', "".
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
