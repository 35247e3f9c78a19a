/*
 * Every call opens the same private preferences file, named after the package; the getters return
 * fixed defaults when a key is absent.
 */
package com.pelderex.pixelpurse.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's shared preferences.
 */
public class PreferencesUtils {

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * False until the key has been put.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * -1 until the key has been put.
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        // Same as putBoolean: the write reaches disk in the background.
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
