package cn.com.daltalix.oxygen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SP
 */
public abstract class PreferenceUtils {
    /**
     * Every value lives in this one private preferences file. The field is public and not final,
     * so reassigning it redirects all later reads and writes.
     */
    public static String prefFileName = "config";

    /**
     * 设置Boolean类型偏好参数。
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // commit writes to disk synchronously and returns whether it succeeded, so it blocks the
        // calling thread.
        return editor.commit();
    }

    /**
     * 获取偏好参数Boolean类型值。
     *
     * @param context
     * @param key
     * @return 默认返回false值
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    /**
     * 获取偏好参数Boolean类型值。
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static boolean getBooleanWithDefault(Context context,
                                                String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        // Throws ClassCastException if the key holds a value of another type.
        return pref.getBoolean(key, defValue);
    }


    /**
     * 设置int类型偏好参数。
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 获取偏好参数int类型值。
     *
     * @param context
     * @param key
     * @return 默认返回-1
     */
    public static int getInt(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getIntWithDefault(context, key, -1);
    }

    /**
     * 获取偏好参数int类型值。
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static int getIntWithDefault(Context context,
                                        String key, int defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * 设置String类型偏好参数。
     *
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 获取偏好参数String类型值。
     *
     * @param context
     * @param key
     * @return 默认返回null
     */
    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringWithDefault(context, key, null);
    }

    /**
     * 获取偏好参数String类型值。
     *
     * @param context
     * @param key
     * @param defValue
     * @return
     */
    public static String getStringWithDefault(Context context,
                                              String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

}
