/*
 * Reads and writes typed values in one private SharedPreferences file named cloudorder, reached
 * through BaseApplication, so it must not be used before the application's onCreate has run.
 */
package com.evvetra.cloudorder.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvetra.cloudorder.base.BaseApplication;

/**
 * SharedPreferences 读写
 */
public class SPUtil {

    private static SharedPreferences sp() {
        return BaseApplication.getApplication().getSharedPreferences("cloudorder", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread before returning, so a value put here
        // is stored by the time the next line runs; the other put methods do the same.
        sp().edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }
}
