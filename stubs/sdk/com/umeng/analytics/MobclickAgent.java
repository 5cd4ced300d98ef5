// Stand-in for Umeng analytics' MobclickAgent, written for this project: nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}
}
