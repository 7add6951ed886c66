package com.ixdetix.permission.manager.appmonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-monitor settings, kept in the app's default shared preferences.
 */
public class PreferenceManager {

    private static PreferenceManager mInstance;
    private final SharedPreferences mPreferences;

    private PreferenceManager(Context context) {
        mPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        mInstance = new PreferenceManager(context);
    }

    public static PreferenceManager getInstance() {
        return mInstance;
    }

    /**
     * Returns 0 for a key that was never stored.
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }
}
