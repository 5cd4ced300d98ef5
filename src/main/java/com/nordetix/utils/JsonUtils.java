/*
 * Builds one request message per server command, plus two web page URLs. Every message goes
 * through msg, which puts cmd first and then each key and value in the order passed, and Gson
 * writes the map as JSON text. Strings become JSON strings, ints and doubles become JSON numbers,
 * lists become arrays, and beans such as CartBean or AddressBean become nested objects built from
 * their fields. Overloads that share a cmd, such as the two getOrderCreateMsg, differ only in
 * which keys appear. The URL builders instead form-encode their string arguments onto a base
 * address read from the web.url system property.
 */
package com.nordetix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.nordetix.ticketbay.bean.AddressBean;
import com.nordetix.ticketbay.bean.CartBean;
import com.nordetix.ticketbay.bean.OrderCreateEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the messages sent to the server: each is the text of a JSON object whose "cmd" is the
 * method's name and which holds every argument (except the Context) under its parameter name.
 * Null arguments are left out.
 */
public class JsonUtils {

    /**
     * Pairs of key and value, in order.
     */
    private static String msg(String cmd, Object... pairs) {
        // A LinkedHashMap keeps insertion order, so cmd is always the first key and the rest
        // follow the argument order; a repeated key keeps its first position but takes the later
        // value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("cmd", cmd);
        // pairs must alternate key and value. With an odd count, the last key has no partner and
        // pairs[i + 1] throws ArrayIndexOutOfBoundsException, and a key that is not a String fails
        // the cast.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        // For example msg("getBalanceMsg", "userid", "42") gives
        // {"cmd":"getBalanceMsg","userid":"42"}.
        return new Gson().toJson(map);
    }

    /**
     * The reply is plain JSON text and is handed on unchanged.
     */
    public static String parseJson(String result) {
        // Returns its argument, so null in gives null out.
        return result;
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty string; form encoding turns a space into + and
            // each non-ASCII character into %XX bytes of its UTF-8 form.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * Customer-service chat page for a goods item.
     */
    public static String getChatUrl(String userid, int ticketId, String username) {
        // The base falls back to the default address when web.url is not set; ticketId is an int
        // and needs no encoding.
        return System.getProperty("web.url", "http://m.service.example") + "/chat?userid=" + encode(userid)
                + "&ticket_id=" + ticketId + "&username=" + encode(username);
    }

    /**
     * Parcel tracking page.
     */
    public static String getPostUrl(String post_comp, String post_num) {
        // Same base as getChatUrl; a null post_comp or post_num appears as an empty parameter
        // value, as in post_num= at the end.
        return System.getProperty("web.url", "http://m.service.example") + "/post?post_comp=" + encode(post_comp)
                + "&post_num=" + encode(post_num);
    }

    // 启动页、首页、分类

    public static String getIndexMsg(Context context) {
        // The message holds only the cmd key, as does getVersionMsg.
        return msg("getIndexMsg");
    }

    public static String getVersionMsg(Context context) {
        return msg("getVersionMsg");
    }

    public static String getMainDataMsg(Context context, int regionid) {
        return msg("getMainDataMsg", "regionid", regionid);
    }

    public static String getGoodsListMsg(Context context, String type, String key, int page, String sort, int regionid) {
        // A null key or sort is left out of the message, while page and regionid, being ints,
        // always appear, even when 0.
        return msg("getGoodsListMsg", "type", type, "key", key, "page", page, "sort", sort, "regionid", regionid);
    }

    public static String getSortMsg(Context context, int areaid) {
        return msg("getSortMsg", "areaid", areaid);
    }

    public static String getSortBannerMsg(Context context, int areaid) {
        return msg("getSortBannerMsg", "areaid", areaid);
    }

    public static String getSortData(Context context, int areaid) {
        return msg("getSortData", "areaid", areaid);
    }

    public static String getFeedbackMsg(Context context, String userid, String content, String phone, String qq) {
        return msg("getFeedbackMsg", "userid", userid, "content", content, "phone", phone, "qq", qq);
    }

    // 商品

    public static String getSearchGoodsMsg(Context context, String key, int sortid, int areaid, int page) {
        return msg("getSearchGoodsMsg", "key", key, "sortid", sortid, "areaid", areaid, "page", page);
    }

    public static String getGoodsIndexMsg(Context context, int ticket_id, String userid) {
        return msg("getGoodsIndexMsg", "ticket_id", ticket_id, "userid", userid);
    }

    public static String getGoodsInfoMsg(Context context, int ticket_id, int shaptype) {
        return msg("getGoodsInfoMsg", "ticket_id", ticket_id, "shaptype", shaptype);
    }

    public static String getGoodsEvalsMsg(Context context, int ticket_id, int page) {
        return msg("getGoodsEvalsMsg", "ticket_id", ticket_id, "page", page);
    }

    /**
     * The list goes out as a JSON array of objects, with each map's entries becoming one object's
     * members.
     */
    public static String getRecommendedGoodsMsg(Context context, List<Map<String, Object>> list) {
        return msg("getRecommendedGoodsMsg", "list", list);
    }

    // 购物车

    public static String getAddCartMsg(Context context, String userid, int goods_id, int goods_count, String goods_spec,
                                       int get_addr_id, String get_addr, String get_date) {
        // get_addr_id is an int here and is sent as a JSON number, whereas getStockMsg takes it as
        // a String and sends a JSON string.
        return msg("getAddCartMsg", "userid", userid, "goods_id", goods_id, "goods_count", goods_count,
                "goods_spec", goods_spec, "get_addr_id", get_addr_id, "get_addr", get_addr, "get_date", get_date);
    }

    public static String getCartListMsg(Context context, String userid) {
        return msg("getCartListMsg", "userid", userid);
    }

    public static String getDelCartsMsg(Context context, String userid, List<Map<String, Integer>> cart_ids) {
        // cart_ids is a list of maps, so it is sent as an array of small objects rather than an
        // array of bare numbers.
        return msg("getDelCartsMsg", "userid", userid, "cart_ids", cart_ids);
    }

    public static String getEditCartsMsg(Context context, String userid, CartBean cart) {
        // Gson writes the CartBean's fields as a nested object under cart, using its field names
        // as keys.
        return msg("getEditCartsMsg", "userid", userid, "cart", cart);
    }

    public static String getStockMsg(Context context, int goods_id, String get_addr_id, String get_date, String goods_spec) {
        return msg("getStockMsg", "goods_id", goods_id, "get_addr_id", get_addr_id, "get_date", get_date,
                "goods_spec", goods_spec);
    }

    // 订单

    public static String getOrderDiscountMsg(Context context, List<Map<String, Object>> goods_list, String userid) {
        return msg("getOrderDiscountMsg", "goods_list", goods_list, "userid", userid);
    }

    public static String getOrderFreightMsg(Context context, int post_province, int post_city) {
        // Province and city are ints here, sent as JSON numbers.
        return msg("getOrderFreightMsg", "post_province", post_province, "post_city", post_city);
    }

    public static String getOrderCreateMsg(Context context, OrderCreateEvent order) {
        return msg("getOrderCreateMsg", "order", order);
    }

    public static String getOrderCreateMsg(Context context, OrderCreateEvent order, String activity_id, String pay_way) {
        // Adds activity_id and pay_way to the two-argument form under the same cmd; passing null
        // for both gives exactly that form's message.
        return msg("getOrderCreateMsg", "order", order, "activity_id", activity_id, "pay_way", pay_way);
    }

    public static String getCreateQrMsg(Context context, List<Map<String, Object>> list) {
        return msg("getCreateQrMsg", "list", list);
    }

    public static String getOrderListMsg(Context context, String userid, int type) {
        return msg("getOrderListMsg", "userid", userid, "type", type);
    }

    public static String getOrderPayMsg(Context context, String order_number) {
        return msg("getOrderPayMsg", "order_number", order_number);
    }

    public static String getOrderCancelMsg(Context context, String userid, String order_number) {
        return msg("getOrderCancelMsg", "userid", userid, "order_number", order_number);
    }

    public static String getAcceptGoods(Context context, String userid, String order_number) {
        return msg("getAcceptGoods", "userid", userid, "order_number", order_number);
    }

    public static String getLogisticsMsg(Context context, String post_comp, String post_num) {
        return msg("getLogisticsMsg", "post_comp", post_comp, "post_num", post_num);
    }

    public static String getPaymentMsg(Context context, String pay_way, String order_number, double amount) {
        // amount is a double and is written as a JSON number, for example 25.5, or 12.0 for
        // twelve.
        return msg("getPaymentMsg", "pay_way", pay_way, "order_number", order_number, "amount", amount);
    }

    public static String getWalletPayMsg(Context context, String userid, String order_number, double amount) {
        return msg("getWalletPayMsg", "userid", userid, "order_number", order_number, "amount", amount);
    }

    public static String getUnevalListMsg(Context context, String userid) {
        return msg("getUnevalListMsg", "userid", userid);
    }

    public static String getAddEvalMsg(Context context, String userid, int score, String content, int ticket_id,
                                       String order_num) {
        return msg("getAddEvalMsg", "userid", userid, "score", score, "content", content, "ticket_id", ticket_id,
                "order_num", order_num);
    }

    public static String getEvalListMsg(Context context, String userid, int page) {
        return msg("getEvalListMsg", "userid", userid, "page", page);
    }

    public static String getMyCoupon(Context context, String userid, String type) {
        return msg("getMyCoupon", "userid", userid, "type", type);
    }

    // 用户

    public static String getLoginMessage(Context context, String phone, String password) {
        return msg("getLoginMessage", "phone", phone, "password", password);
    }

    public static String getSendCodeMsg(Context context, String phone) {
        return msg("getSendCodeMsg", "phone", phone);
    }

    public static String getCheckCodeMsg(Context context, String phone, String code) {
        return msg("getCheckCodeMsg", "phone", phone, "code", code);
    }

    public static String getResetPasswordMsg(Context context, String userid, String password) {
        return msg("getResetPasswordMsg", "userid", userid, "password", password);
    }

    public static String getUpdatePasswordMsg(Context context, String userid, String old_password, String new_password) {
        return msg("getUpdatePasswordMsg", "userid", userid, "old_password", old_password, "new_password", new_password);
    }

    public static String getUserInfoMessage(Context context, String userid) {
        return msg("getUserInfoMessage", "userid", userid);
    }

    /**
     * Changes the nickname or the avatar; the one passed as null stays as it is.
     */
    public static String getUserInfoMessage(Context context, String userid, String username, String faceimages_middle) {
        // Shares the cmd of the one-argument getUserInfoMessage; the two messages differ only in
        // whether username and faceimages_middle are present.
        return msg("getUserInfoMessage", "userid", userid, "username", username, "faceimages_middle", faceimages_middle);
    }

    public static String getUserInfoMsg(Context context, String userid, String mobile) {
        // A different cmd, getUserInfoMsg rather than getUserInfoMessage, and it carries mobile
        // instead of the name and avatar.
        return msg("getUserInfoMsg", "userid", userid, "mobile", mobile);
    }

    public static String getMyActMsg(Context context, String userid) {
        return msg("getMyActMsg", "userid", userid);
    }

    // 收货地址

    public static String getAddressMsg(Context context, String userid, int type) {
        return msg("getAddressMsg", "userid", userid, "type", type);
    }

    public static String getAddressDefaultMsg(Context context, String userid, int post_addr_id) {
        return msg("getAddressDefaultMsg", "userid", userid, "post_addr_id", post_addr_id);
    }

    public static String getAddressDeleteMsg(Context context, String userid, int post_addr_id) {
        return msg("getAddressDeleteMsg", "userid", userid, "post_addr_id", post_addr_id);
    }

    public static String getAddressAddMsg(Context context, String userid, AddressBean address) {
        return msg("getAddressAddMsg", "userid", userid, "address", address);
    }

    public static String getAddressUpdateMsg(Context context, String userid, AddressBean address) {
        return msg("getAddressUpdateMsg", "userid", userid, "address", address);
    }

    public static String getAllAreaMsg(Context context, int areatype, int areaid) {
        return msg("getAllAreaMsg", "areatype", areatype, "areaid", areaid);
    }

    // 钱包、银行卡

    public static String getBalanceMsg(Context context, String userid) {
        // Sent by WithdrawalActivity on start; the money field of the reply becomes its balance.
        return msg("getBalanceMsg", "userid", userid);
    }

    public static String getBalanceDetailMsg(Context context, String userid) {
        return msg("getBalanceDetailMsg", "userid", userid);
    }

    public static String getHelp(Context context, String userid) {
        return msg("getHelp", "userid", userid);
    }

    public static String getWithdrawalMsg(Context context, String userid, String money) {
        // money is a String, so the rounded text from WithdrawalActivity goes out as a JSON
        // string, not a number.
        return msg("getWithdrawalMsg", "userid", userid, "money", money);
    }

    public static String getBankcardMsg(Context context, String userid) {
        // BankcardPayWalletActivity parses the reply as an array of BankcardBean and uses the
        // first.
        return msg("getBankcardMsg", "userid", userid);
    }

    public static String cancelBindBankcard(Context context, String user_bank_id, String userid) {
        return msg("cancelBindBankcard", "user_bank_id", user_bank_id, "userid", userid);
    }

    public static String payCard(Context context, String userid, String type, String money, String mobile) {
        // BankcardPayWalletActivity sends type "1" with the rounded amount and the user's mobile,
        // and reads rechargeNum from the reply.
        return msg("payCard", "userid", userid, "type", type, "money", money, "mobile", mobile);
    }

    public static String getAddBankcardMsg(Context context, String userid, String name, String idcard, String cardno,
                                           String agreeno, String mobile) {
        return msg("getAddBankcardMsg", "userid", userid, "name", name, "idcard", idcard, "cardno", cardno,
                "agreeno", agreeno, "mobile", mobile);
    }

    // 小鱼卡

    public static String getMyTicketMsg(Context context, String phone, int status, int page) {
        return msg("getMyTicketMsg", "phone", phone, "status", status, "page", page);
    }

    public static String getMyTicketDetailMsg(Context context, String orderdetailsid) {
        return msg("getMyTicketDetailMsg", "orderdetailsid", orderdetailsid);
    }

    // 抽奖

    public static String getAction(Context context, String activityId) {
        // The key here is the camelCase activityId, while getOrderCreateMsg uses activity_id.
        return msg("getAction", "activityId", activityId);
    }

    public static String getDrawPeople(Context context, String activityId) {
        return msg("getDrawPeople", "activityId", activityId);
    }

    public static String getMyCode(Context context, String userid) {
        return msg("getMyCode", "userid", userid);
    }

    public static String getMyCode(Context context, String userid, String order_number) {
        // Same cmd as the one-argument getMyCode, with order_number added when it is not null.
        return msg("getMyCode", "userid", userid, "order_number", order_number);
    }
}
