/*
 * Wraps one private SharedPreferences file under fixed string keys. Every string read goes through
 * get, which yields null for an absent key, and every string write through put, which saves with
 * commit. User and region are turned to and from JSON with a new Gson on each call, while the
 * image, nickname and home-page strings are stored exactly as passed. Any Context will do, since
 * each call reopens the same named file.
 */
package com.nordetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nordetix.ticketbay.bean.RegionBean;
import com.nordetix.ticketbay.bean.UserBean;

/**
 * Small values kept in SharedPreferences: the logged-in user (as its raw JSON), the chosen
 * region, the last home page sections (raw JSON arrays) and a few flags.
 */
public class SharedUtils {
    /**
     * Name of the preferences file; renaming it leaves every value saved under the old name
     * unread.
     */
    private static final String NAME = "ticketbay";

    /**
     * Reopened on every call; MODE_PRIVATE keeps the file to this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The null default lets callers tell a missing key from a saved empty string.
     */
    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * commit writes on the calling thread before returning; its boolean result is ignored.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    // 用户

    public static void saveUserTable(Context context, String json) {
        // Stored unchanged; getUser parses it later, so it has to fit UserBean's fields.
        put(context, "user", json);
    }

    /**
     * The saved user, or null when nobody is logged in.
     */
    public static UserBean getUser(Context context) {
        String json = get(context, "user");
        // Parsed again on every read; a stored string that is not valid JSON makes Gson throw here
        // instead of returning null.
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    public static void delUser(Context context) {
        // Removes only the user JSON; the image and nickname saved under their own keys stay.
        prefs(context).edit().remove("user").commit();
    }

    public static void saveUserImage(Context context, String image) {
        put(context, "user_image", image);
    }

    public static String getUserImage(Context context) {
        return get(context, "user_image");
    }

    public static void saveUserNickname(Context context, String nickname) {
        put(context, "user_nickname", nickname);
    }

    public static String getUserNickname(Context context) {
        return get(context, "user_nickname");
    }

    // 地区

    public static void saveRegion(Context context, RegionBean region) {
        // Gson turns a null region into the text null, which getRegion parses back to null.
        put(context, "region", new Gson().toJson(region));
    }

    /**
     * The saved region, or null when none was saved.
     */
    public static RegionBean getRegion(Context context) {
        String json = get(context, "region");
        return json == null ? null : new Gson().fromJson(json, RegionBean.class);
    }

    // 首页缓存

    public static void saveBannerJson(Context context, String json) {
        // Each home-page section has its own key and is returned as stored; parsing is left to the
        // caller.
        put(context, "banner_json", json);
    }

    public static String getBannerJson(Context context) {
        return get(context, "banner_json");
    }

    public static void saveActJson(Context context, String json) {
        put(context, "act_json", json);
    }

    public static String getActJson(Context context) {
        return get(context, "act_json");
    }

    public static void saveFlagshipJson(Context context, String json) {
        put(context, "flagship_json", json);
    }

    public static String getFlagshipJson(Context context) {
        return get(context, "flagship_json");
    }

    public static void saveHotJson(Context context, String json) {
        put(context, "hot_json", json);
    }

    public static String getHotJson(Context context) {
        return get(context, "hot_json");
    }

    public static void saveEvaluateJson(Context context, String json) {
        put(context, "evaluate_json", json);
    }

    public static String getEvaluateJson(Context context) {
        return get(context, "evaluate_json");
    }

    public static void saveNewestJson(Context context, String json) {
        put(context, "newest_json", json);
    }

    public static String getNewestJson(Context context) {
        return get(context, "newest_json");
    }

    // 圣诞活动页的引导层

    public static boolean isChristmasOpen(Context context) {
        // False until setChristmasOpen has run once.
        return prefs(context).getBoolean("christmas_open", false);
    }

    public static void setChristmasOpen(Context context) {
        // Only ever writes true; nothing in this class sets the flag back.
        prefs(context).edit().putBoolean("christmas_open", true).commit();
    }
}
