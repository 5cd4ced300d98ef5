package com.nordetix.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Push helpers.
 */
public class Utils {

    /**
     * A &lt;meta-data&gt; value of the application, or null when it is not there.
     */
    public static String getMetaValue(Context context, String key) {
        // Returns null whether the package is not found, there is no metadata bundle, or the key
        // is absent.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
