// Stand-in for the Alipay SDK, written for this project: only the members the app calls; no network.
// There is no Alipay app here: every payment is answered as cancelled (6001) unless a test says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/**
	 * resultStatus of the answer to the next payment, then back to "6001" (cancelled).
	 * Only a test's own call may set it ("9000" = paid).
	 */
	public static String nextResultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Blocking in the real SDK; call it off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = nextResultStatus;
		nextResultStatus = "6001";
		String memo = "9000".equals(status) ? "" : "用户中途取消";
		return "resultStatus={" + status + "};memo={" + memo + "};result={}";
	}
}
