/* Stand-in for the FastSave library (not served by any registry): keeps booleans in the app's
 * SharedPreferences, so values last across a restart. Only the members the app calls. */
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;

public class FastSave {
    private static final String PREFS_NAME = "fastsave_stand_in";
    private static FastSave instance;

    private final SharedPreferences prefs;

    private FastSave(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new FastSave(context.getApplicationContext());
    }

    public static synchronized FastSave getInstance() {
        return instance;
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
