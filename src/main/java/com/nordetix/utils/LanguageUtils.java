/*
 * Saves the chosen locale in the "language" preferences under key "font" and applies it to the
 * context's resources. setLanguage applies the locale and stores locale.toString(). loadLanguage
 * reapplies a stored value but only distinguishes simplified Chinese from everything else. Any
 * other stored string, such as one saved for English, is restored as traditional Chinese.
 */
package com.nordetix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 语言工具类
 *
 * @ClassName: LanguageUtils
 *
 */
public class LanguageUtils {

    /**
     * 加载语言
     */
    public static void loadLanguage(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("language",
                Context.MODE_PRIVATE);
        // With nothing saved, or an empty value, the current configuration is left untouched.
        if (sp.contains("font") && !TextUtils.isEmpty(sp.getString("font", ""))) {
            String langName = sp.getString("font", "");
            Resources resources = mContext.getResources();
            Configuration config = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Matches only the exact string form of SIMPLIFIED_CHINESE.
            if (langName.equals(Locale.SIMPLIFIED_CHINESE.toString()))
                config.locale = Locale.SIMPLIFIED_CHINESE;
            else
                config.locale = Locale.TRADITIONAL_CHINESE;
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * 设置语言并保存
     *
     * @param mContext 上下文
     * @param locale   语言种类
     */
    public static void setLanguage(Context mContext, Locale locale) {
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Applied before saving, so the change takes effect even if commit fails.
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        SharedPreferences sp = mContext.getSharedPreferences("language",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("font", locale.toString());
        // commit writes synchronously; its result is ignored.
        editor.commit();
    }
}
