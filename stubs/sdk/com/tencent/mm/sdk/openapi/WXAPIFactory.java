// Stand-in for the WeChat SDK, written for this project: only the members the app calls.
// There is no WeChat app here: a payment request is answered at once, by starting the app's
// <package>.wxapi.WXPayEntryActivity with a PayResp whose errCode is nextErrCode (-2, cancelled).
// A paid prepay id is told to WeChat's stand-in server (/unifiedorder/paid), which notifies the merchant.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import standin.PaymentNotice;

public class WXAPIFactory {

	/**
	 * errCode of the answer to the next payment request, then back to -2 (cancelled).
	 * Only a test's own call may set it (0 = paid).
	 */
	public static int nextErrCode = -2;

	/** The app id registered last with WeChat (registerApp). */
	public static String registeredAppId;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName()
						+ ".wxapi.WXPayEntryActivity");
				intent.putExtra("_wxapi_command_type", req.getType());
				intent.putExtra("_wxapi_baseresp_errcode", nextErrCode);
				if (nextErrCode == 0 && req instanceof PayReq)
					PaymentNotice.post("/unifiedorder/paid", ((PayReq) req).prepayId);
				nextErrCode = -2;
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only pay answers (type 5) reach the handler; the WeChat SDK also passes other
				// command types on.
				if (intent.getIntExtra("_wxapi_command_type", 0) != 5) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
