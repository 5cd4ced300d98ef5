// Stand-in for Baidu push's PushManager, written for this project: no push service is started; deliver
// hands a message to the app's receiver as the push service would.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void deliver(Context context, String title, String content) {
		context.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
				.setPackage(context.getPackageName()).putExtra("title", title).putExtra("content", content));
	}
}
