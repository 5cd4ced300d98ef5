/*
 * Turns each push broadcast with the matching action into a PushBean and saves it in the shared
 * DbHelper database; broadcasts with any other action are ignored.
 */
package com.nordetix.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.DbException;
import com.nordetix.utils.DbHelper;
import com.nordetix.utils.PushBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives push messages (action com.baidu.android.pushservice.action.MESSAGE, String extras
 * "title" and "content") and stores each one unread for the message centre.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MESSAGE.equals(intent.getAction())) {
            return;
        }
        PushBean push = new PushBean();
        push.setTitle(intent.getStringExtra("title"));
        push.setContent(intent.getStringExtra("content"));
        // Stamps the receive time to the minute using the pattern yyyy-MM-dd HH:mm;
        // MessageListViewAdapter shows this string as it is.
        push.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        // A read value of 0 makes the message list draw this title in bold.
        push.setRead(0);
        try {
            // If this throws DbException, the message is not stored and the receiver returns
            // without reporting anything.
            DbHelper.getInstance(context).getDb().saveOrUpdate(push);
        } catch (DbException e) {
        }
    }
}
