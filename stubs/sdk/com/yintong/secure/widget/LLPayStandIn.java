// Stand-in for the LianLian payment SDK, written for this project: no payment screen.
// Every payment is answered as cancelled (1006) unless a test says otherwise. A paid order is
// notified, as LianLian does, to its notify_url (standin.PaymentNotice).
package com.yintong.secure.widget;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PaymentNotice;

public class LLPayStandIn {

	/**
	 * ret_code of the answer to the next payment, then back to "1006" (cancelled).
	 * Only a test's own call may set it ("0000" = paid).
	 */
	public static String nextRetCode = "1006";

	/** Takes the order JSON, returns the result JSON. */
	public static String pay(String orderJson) {
		String code = nextRetCode;
		nextRetCode = "1006";
		try {
			JSONObject result = new JSONObject();
			result.put("ret_code", code);
			if ("0000".equals(code)) {
				JSONObject order = new JSONObject(orderJson);
				String agreement = order.optString("no_agree");
				result.put("ret_msg", "交易成功");
				result.put("result_pay", "SUCCESS");
				result.put("no_order", order.optString("no_order"));
				result.put("money_order", order.optString("money_order"));
				result.put("agreementno", agreement.length() > 0 ? agreement
						: "AG" + System.currentTimeMillis());
				PaymentNotice.post(order.optString("notify_url"), result.toString());
			} else {
				result.put("ret_msg", "用户中途取消支付");
			}
			return result.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
