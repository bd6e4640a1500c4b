/*
 * Static boolean get and put on one private preferences file named share_data. Each call looks the
 * file up again from the given context, so any context from the same app sees the same values.
 */
package com.torvovo.sgzshz;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's SharedPreferences; callers store flags such as the consent mark.
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void put(Context context, String key, boolean value) {
        // apply writes to disk in the background, but get sees the new value right away.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
