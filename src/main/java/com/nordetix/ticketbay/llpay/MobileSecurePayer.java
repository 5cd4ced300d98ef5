package com.nordetix.ticketbay.llpay;

import android.app.Activity;
import android.os.Handler;

import com.yintong.secure.widget.LLPayStandIn;

/**
 * Hands an order to the LianLian SDK and returns its result JSON through the caller's Handler.
 */
public class MobileSecurePayer {

	/** Sends handler a Message with the given what and obj = the result JSON string. */
	public boolean pay(final String json, final Handler handler, final int what, Activity activity,
			boolean isTest) {
		// The SDK call runs on its own thread, and sendMessage delivers the result on the
		// Handler's thread. pay always returns true.
		new Thread() {
			@Override
			public void run() {
				String result = LLPayStandIn.pay(json);
				handler.sendMessage(handler.obtainMessage(what, result));
			}
		}.start();
		return true;
	}
}
