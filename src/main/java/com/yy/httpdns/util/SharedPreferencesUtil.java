/*
 * Reads and writes string values in one private SharedPreferences file named by FILE_NAME. get
 * returns null for a missing key, and put goes through apply, which writes to disk asynchronously.
 */
package com.yy.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，保存每个网络下域名对应的最快IP
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "httpdns";

    /**
     * 获取key对应的值，没有则返回null
     */
    public static String get(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    /**
     * 保存key对应的值
     */
    public static void put(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
