/*
 * WeChat app and pay settings plus the unified-order endpoint; AppRegister reads APP_ID.
 */
package com.nordetix.ticketbay.wxapi;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String API_KEY = "YOUR_WECHAT_PAY_API_KEY";
    public static final String MCH_ID = "YOUR_WECHAT_PAY_MCH_ID";

    public static String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
}
