/*
 * Static helpers that read and write app settings and per-package open counts in the default
 * SharedPreferences. Setting keys are string literals inside the methods, while open counts use
 * the package name itself as the key, so every value lives in one shared namespace.
 */
package com.ixdetix.permission.manager.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoredPreferencesValue
{
    public static final String PREF_NAME = "SoftwareUpdate";
    public static final String access_service_key = "accessibility_service";
    public static final String appusage_service_key = "appusage_service";
    public static final String app_open_count_key = "app_open_count";
    public static final String KEY_AV_SCAN_FLAG = "av_scan_flag";
    public static final int MODE = Context.MODE_PRIVATE;


    /**
     * Defaults to true when the setting was never stored.
     */
    public static boolean enableBatchUninstall(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_batch_uninstall", true);
    }

    /**
     * Returns 0 when no sort type was ever saved.
     */
    public static int getDefaultSortType(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("setting_default_sort_type", 0);
    }

    public static void setDefaultSortType(Context context, int value){
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("setting_default_sort_type", value).commit();
    }

    public static void setAppOpenCount(String packageName, int appOpenedCount, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Package name is the raw key, so a package named like a setting key would overwrite that
        // setting.
        editor.putInt(packageName, appOpenedCount);
        editor.commit();
    }

    public static int getAppOpenCount(String packageName, Context context){
        // Packages never recorded read as 0 opens.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(packageName, 0);
    }

}
