package com.nordetix.ticketbay.llpay;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Turns a PayOrder into the JSON and the signing text the LianLian SDK expects.
 */
public class BaseHelper {

	/** The order's non-empty fields as a JSON object. */
	public static String toJSONString(PayOrder order) {
		return new JSONObject(fields(order)).toString();
	}

	/** "k=v&..." of the non-empty fields except sign, sorted by key. */
	public static String sortParam(PayOrder order) {
		Map<String, String> fields = fields(order);
		// sign is left out because the signing text is what sign is computed over.
		fields.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			// Unparseable input gives an empty object, so optString callers get empty values
			// instead of an exception.
			return new JSONObject();
		}
	}

	private static Map<String, String> fields(PayOrder order) {
		// TreeMap keeps keys in ascending order, which is where sortParam gets its order:
		// busi_partner comes before dt_order.
		Map<String, String> fields = new TreeMap<String, String>();
		for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(order).getAsJsonObject()
				.entrySet()) {
			// Gson leaves null fields out of the tree by default, so unset fields never reach this
			// line. Empty strings are dropped by the check below.
			String value = e.getValue().getAsString();
			if (value.length() > 0) {
				fields.put(e.getKey(), value);
			}
		}
		return fields;
	}
}
