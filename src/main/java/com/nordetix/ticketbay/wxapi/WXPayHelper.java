/*
 * Drives a WeChat payment in two signed steps. getXmlString builds the unified-order request as
 * XML, and decodeXml turns the XML reply into a map from element name to text. wxpay then signs a
 * PayReq for the returned prepay id and sends it to WeChat. Both signatures come from sign over a
 * TreeMap, so keys are taken in sorted order.
 */
package com.nordetix.ticketbay.wxapi;

import android.app.Activity;
import android.content.Context;
import android.util.Xml;

import com.nordetix.ticketbay.llpay.Md5Algorithm;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat Pay: builds and signs the unified-order request, reads its reply and starts the payment.
 */
public class WXPayHelper {

	public static String getXmlString(Context context, String body, String outTradeNo,
			int totalFee, String notifyUrl) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", Constants.APP_ID);
		params.put("body", body);
		params.put("mch_id", Constants.MCH_ID);
		params.put("nonce_str", nonce());
		params.put("notify_url", notifyUrl);
		params.put("out_trade_no", outTradeNo);
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("total_fee", String.valueOf(totalFee));
		params.put("trade_type", "APP");
		// Signed before the sign element is appended, so the signature covers only the nine fields
		// above.
		String sign = sign(params);
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(e.getValue())
					.append("</").append(e.getKey()).append('>');
		}
		xml.append("<sign>").append(sign).append("</sign></xml>");
		return xml.toString();
	}

	/** The text of each element of the reply, by element name. */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The root element is skipped, so only its children, such as the prepay id, become
				// map entries.
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					String name = parser.getName();
					xml.put(name, parser.nextText());
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	public static void wxpay(Activity activity, String prepayId) {
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonce();
		// Seconds since the epoch, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// These keys are the lower-case names signed for the client call, which differ from the
		// request map's keys above, for example noncestr versus nonce_str.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		req.sign = sign(params);
		WXAPIFactory.createWXAPI(activity, Constants.APP_ID).sendReq(req);
	}

	/** MD5 over the key-sorted "k=v&..." + "&key=" + API_KEY, upper-case hex. */
	private static String sign(Map<String, String> sortedParams) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sortedParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return Md5Algorithm.getInstance().sign(sb.toString(), Constants.API_KEY).toUpperCase();
	}

	private static String nonce() {
		// A random UUID without its hyphens: 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
