package com.nordetix.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox and hands the verification code (the first run of 4 to 6 digits) of the
 * newest message to the handler as Message what=100, obj=code.
 */
public class SmsContent extends ContentObserver {
    /**
     * The lookarounds reject digits inside longer numbers: in "order 12345678, code 4821" only
     * 4821 matches.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private Activity activity;
    private Handler handler;

    public SmsContent(Activity activity, Handler handler) {
        // Passing the handler makes onChange run on its thread.
        super(handler);
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Needs READ_SMS; only the newest inbox message is examined. The cursor is null when the
        // provider is unavailable.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "date desc");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                Matcher matcher = CODE.matcher(cursor.getString(0));
                if (matcher.find()) {
                    handler.obtainMessage(100, matcher.group()).sendToTarget();
                }
            }
        } finally {
            cursor.close();
        }
    }
}
