// Stand-in for the Alipay SDK, written for this project: only the members the app calls.
// There is no Alipay app here: every payment is answered as cancelled (6001) unless a test says otherwise;
// a paid order is notified, as Alipay does, to its notify_url (standin.PaymentNotice).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PaymentNotice;

public class PayTask {

	/**
	 * resultStatus of the answer to the next payment, then back to "6001" (cancelled).
	 * Only a test's own call may set it ("9000" = paid).
	 */
	public static String nextResultStatus = "6001";

	/**
	 * The activity is ignored in this stub, while the real SDK shows its payment pages over it.
	 */
	public PayTask(Activity activity) {
	}

	/** Blocking in the real SDK; call it off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = nextResultStatus;
		nextResultStatus = "6001";
		String memo = "9000".equals(status) ? "" : "用户中途取消";
		if ("9000".equals(status))
			PaymentNotice.post(field(orderInfo, "notify_url"), "{\"no_order\":\"" + field(orderInfo, "out_trade_no")
					+ "\",\"money_order\":\"" + field(orderInfo, "total_fee") + "\",\"result_pay\":\"SUCCESS\"}");
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
