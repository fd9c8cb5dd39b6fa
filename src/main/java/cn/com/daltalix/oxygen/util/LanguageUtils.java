/*
 * Stores and reads the UI language string under preference key "LANG2" through PreferenceUtils.
 */
package cn.com.daltalix.oxygen.util;

import android.content.Context;

import cn.com.daltalix.oxygen.activity.MyApplication;

/**
 * SP
 */
public abstract class LanguageUtils {
    /**
     * 设置UI语言
     *
     * @param language
     */
    public static void setLanguage(String language) {
        PreferenceUtils.putString(MyApplication.getInstance(), "LANG2", language);
    }

    /**
     * 获取UI语言
     *
     * @return
     */
    public static String getLanguage() {
        // This form uses the application instance and defaults to an empty string. The Context
        // form below defaults to "en".
        return PreferenceUtils.getStringWithDefault(MyApplication.getInstance(), "LANG2", "");
    }

    public static String getLanguage(Context context) {
        return PreferenceUtils.getStringWithDefault(context, "LANG2", "en");
    }

}
