/*
 * Builds a signed payment order and hands it, as JSON, to MobileSecurePayer together with the
 * caller's Handler and Activity. There are two variants. The shorter overloads use one business
 * code and partner id, plus a risk item filled with the logged-in user's data. The longer ones use
 * a different code and partner id and add delivery province, city and phone to the risk item.
 * Every field, including the risk item and partner id, is set before the parameters are sorted and
 * signed, so the signature covers all of them.
 */
package com.nordetix.ticketbay.llpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.nordetix.ticketbay.BaseApplication;
import com.nordetix.utils.MyTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LlpayHelper {

	/**
	 * Builds the order with the shorter overload of constructPreCardPayOrder, serialises it with
	 * BaseHelper and starts the payment.
	 */
	public static void pay(Activity activity, Handler handler, String userid, String idcard,
			String fullname, String money, String cardno, String agreeno, String orderNumber,
			String goodsName, String notify_url) {
		PayOrder order = LlpayHelper.constructPreCardPayOrder(activity, userid, idcard, fullname,
				money, cardno, agreeno, orderNumber, goodsName, notify_url);
		String content4Pay = BaseHelper.toJSONString(order);
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(content4Pay, handler, 1, activity, false);
	}
	
	
	/**
	 * Fills a PayOrder from the arguments and fixed values, attaches the risk item, then signs it.
	 * Callers get back an order whose sign field matches its other fields at that moment.
	 */
	public static PayOrder constructPreCardPayOrder(Context context, String userid,
			String idcard, String fullname, String money, String cardno, String agreeno,
			String orderNumber, String goodsName, String notify_url) {

		// The order time is the current local time in the device's default time zone as 14 digits,
		// year down to seconds.
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String timeString = dataFormat.format(date);

		PayOrder order = new PayOrder();
		order.setBusi_partner("101001");
		order.setNo_order(orderNumber);
		order.setDt_order(timeString);
		order.setName_goods(goodsName);
		order.setNotify_url(notify_url);
		order.setSign_type("MD5");
		order.setUser_id(userid);
		order.setId_no(idcard);
		order.setAcct_name(fullname);
		order.setMoney_order(money);
		order.setCard_no(cardno);
		order.setNo_agree(agreeno);
		order.setFlag_modify("0");

		// The risk item is a JSON string and must be set before signing, because sortParam reads
		// it as one of the signed fields.
		order.setRisk_item(constructRiskItem(context));

		order.setOid_partner("YOUR_OID_PARTNER_1");
		// Sorts the order's parameters into one string and signs it with MD5 using the fixed key.
		// Any setter called after this point would leave the sign field out of step with the
		// order.
		String content = BaseHelper.sortParam(order);
		String sign = Md5Algorithm.getInstance().sign(content, "YOUR_MD5_KEY");
		order.setSign(sign);
		return order;
	}

	/**
	 * Same flow as the shorter pay, but the delivery details go into the risk item through the
	 * longer builder.
	 */
	public static void pay(Activity activity, Handler handler, String userid, String idcard,
			String fullname, String money, String cardno, String agreeno, String orderNumber,
			String goodsName, String notify_url, String province_no, String city_no, String phone) {
		PayOrder order = LlpayHelper.constructPreCardPayOrder(activity, userid, idcard, fullname,
				money, cardno, agreeno, orderNumber, goodsName, notify_url, province_no, city_no, phone);
		String content4Pay = BaseHelper.toJSONString(order);
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(content4Pay, handler, 1, activity, false);
	}
	
	/**
	 * Mirrors the shorter builder and differs only in the business code, the partner id and the
	 * delivery-aware risk item.
	 */
	public static PayOrder constructPreCardPayOrder(Context context, String userid,
			String idcard, String fullname, String money, String cardno, String agreeno,
			String orderNumber, String goodsName, String notify_url, String province_no,
			String city_no, String phone) {

		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String timeString = dataFormat.format(date);

		PayOrder order = new PayOrder();
		order.setBusi_partner("109001");
		order.setNo_order(orderNumber);
		order.setDt_order(timeString);
		order.setName_goods(goodsName);
		order.setNotify_url(notify_url);
		order.setSign_type("MD5");
		order.setUser_id(userid);
		order.setId_no(idcard);
		order.setAcct_name(fullname);
		order.setMoney_order(money);
		order.setCard_no(cardno);
		order.setNo_agree(agreeno);
		order.setFlag_modify("0");

		order.setRisk_item(constructRiskItem(context, province_no, city_no, phone));

		order.setOid_partner("YOUR_OID_PARTNER_2");
		String content = BaseHelper.sortParam(order);
		String sign = Md5Algorithm.getInstance().sign(content, "YOUR_MD5_KEY");
		order.setSign(sign);
		return order;
	}
	
	
	/**
	 * Returns "{}" when no user is logged in. Otherwise it returns the user's id, bound mobile,
	 * registration time, a fixed goods category and the device id as a JSON string.
	 */
	public static String constructRiskItem(Context context) {
		JSONObject mRiskItem = new JSONObject();
		try {
			if (BaseApplication.getApp().mUser != null) {
				mRiskItem.put("user_info_mercht_userno", BaseApplication.getApp().mUser.getUserinfoid());
				mRiskItem.put("user_info_bind_phone", BaseApplication.getApp().mUser.getMobile());

				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat regFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date;
				// The stored registration date is expected as "yyyy-MM-dd HH:mm:ss" and is
				// reformatted to the compact 14-digit form. If parsing fails for any reason,
				// including a null date, the current time is used instead.
				try {
					date = regFormat.parse(BaseApplication.getApp().mUser.getRegDate());
				} catch (Exception e) {
					date = new Date();
				}
				String regDateString = dataFormat.format(date);
				mRiskItem.put("user_info_dt_register", regDateString);

				mRiskItem.put("frms_ware_category", "1006");
				mRiskItem.put("request_imei", MyTools.getDeviceId(context));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mRiskItem.toString();
	}
	
	/**
	 * Same user fields as the shorter variant, with a different category plus delivery province,
	 * city and phone, a fixed logistics mode and a 24-hour delivery cycle.
	 */
	public static String constructRiskItem(Context context, String province_no, String city_no, String phone) {
		JSONObject mRiskItem = new JSONObject();
		try {
			if (BaseApplication.getApp().mUser != null) {
				mRiskItem.put("user_info_mercht_userno", BaseApplication.getApp().mUser.getUserinfoid());
				mRiskItem.put("user_info_bind_phone", BaseApplication.getApp().mUser.getMobile());

				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat regFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date;
				try {
					date = regFormat.parse(BaseApplication.getApp().mUser.getRegDate());
				} catch (Exception e) {
					date = new Date();
				}
				String regDateString = dataFormat.format(date);
				mRiskItem.put("user_info_dt_register", regDateString);

				mRiskItem.put("frms_ware_category", "4999");
				mRiskItem.put("request_imei", MyTools.getDeviceId(context));

				// These values are taken as passed, with no check on their format.
				mRiskItem.put("delivery_addr_province", province_no);
				mRiskItem.put("delivery_addr_city", city_no);
				mRiskItem.put("delivery_phone", phone);
				mRiskItem.put("logistics_mode", "2");
				mRiskItem.put("delivery_cycle", "24h");  //发货周期
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mRiskItem.toString();
	}
}
