/*
 * Stores string values in a private SharedPreferences file, one entry per key, so they survive
 * restarts.
 */
package com.telronex.dalink.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按键保存字符串的持久缓存（天气数据按城市名保存）
 */
public class StringCache {

    private static final String CACHE_SHARED = "string_cache";

    private final SharedPreferences cacheShare;

    public StringCache(Context context) {
        cacheShare = context.getSharedPreferences(CACHE_SHARED, Context.MODE_PRIVATE);
    }

    public String getAsString(String key) {
        // Returns null for a key never stored or already removed.
        return cacheShare.getString(key, null);
    }

    public void put(String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        cacheShare.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        cacheShare.edit().remove(key).commit();
    }
}
