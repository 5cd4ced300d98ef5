/*
 * Builds an Alipay order string from the caller's order fields and hands it to PayTask on a new
 * background thread. It then reads resultStatus from the reply, where only 9000 counts as paid.
 * The code and a matching string resource reach the listener on the UI thread.
 */
package com.nordetix.ticketbay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.nordetix.ticketbay.R;

/**
 * Pays an order through the Alipay SDK and reports the outcome on the main thread.
 */
public class AlipayHelper {

	public static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String SELLER = "YOUR_ALIPAY_SELLER";

	public interface AlipayListener {
		/** code 1 = paid, 0 = not paid; msg is the text to show. */
		void result(int code, String msg);
	}

	public static void alipay(final Activity activity, String orderNo, String subject,
			String body, String amount, String notifyUrl, final AlipayListener listener) {
		// Fields are written as key="value" pairs joined by &; for example orderNo A1 and amount
		// 0.01 become out_trade_no="A1" and total_fee="0.01".
		final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER
				+ "\"&out_trade_no=\"" + orderNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + amount
				+ "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
		// pay blocks until the Alipay flow returns, so it runs on this thread rather than on the
		// main thread.
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// result looks like resultStatus={9000};memo={...};result={...}
				int start = result.indexOf("resultStatus={") + "resultStatus={".length();
				// Worked case: for "resultStatus={6001};memo={...}" start lands just after the
				// brace, the substring up to the next } is 6001, and the code becomes 0.
				String status = result.substring(start, result.indexOf('}', start));
				final int code = "9000".equals(status) ? 1 : 0;
				// The listener may touch views, so the result is posted back to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.result(code, activity.getString(code == 1 ? R.string.pay_success
								: R.string.pay_fail));
					}
				});
			}
		}.start();
	}
}
