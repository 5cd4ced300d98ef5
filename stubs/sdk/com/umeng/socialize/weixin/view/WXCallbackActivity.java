// Stand-in for Umeng share's WXCallbackActivity, written for this project: WeChat is not there to
// send a result, so the activity closes as soon as it starts.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
