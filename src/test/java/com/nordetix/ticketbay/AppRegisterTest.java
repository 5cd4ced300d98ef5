/*
 * Checks that the WeChat refresh broadcast makes the app register Constants.APP_ID through
 * WXAPIFactory.
 */
package com.nordetix.ticketbay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nordetix.ticketbay.wxapi.Constants;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppRegisterTest extends ServerCase {
	@Test
	public void weChatsBroadcastRegistersTheAppId() {
		// Cleared first, so the assertion can only pass if this broadcast sets it.
		WXAPIFactory.registeredAppId = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Broadcast receivers run on the main looper, so it must be idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.APP_ID, WXAPIFactory.registeredAppId);
	}
}
