/*
 * Holds process-wide static state for the app's package scan: lists of installed-package info and
 * app and permission entries, app and risk counters, the package currently selected, and one date
 * formatter. Any screen can read or replace these fields.
 */
package com.ixdetix.permission.manager;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.ixdetix.permission.manager.classes.PermissionListClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppHelper extends Application 
{
    public static ArrayList<Object> array_all_apps = new ArrayList<Object>();
    public static List<PackageInfo> arry_package_info = new ArrayList<>();
    public static ArrayList<PermissionListClass> array_PermisionClass = new ArrayList<>();
    public static PackageManager packageManager;
    public static List<PackageInfo> packageList;
    public static AllAppsClass all_apps_data;
    public static PackageInfo selected_package_info = null;
    public static int Installed_App_Count = 0;
    public static int System_App_Count = 0;
    public static int Permission_Count = 0;
    public static int HighRisk_App_Count = 0;
    public static int LowRisk_App_Count = 0;
    public static String Single_Permission_Name;
    public static String[] mAllPermissionArray;


    /**
     * Formats epoch milliseconds as day-month-year with 24-hour time in the device's default time
     * zone, for example 0 in UTC gives "01-01-1970 00:00".
     */
    public static String formatDate(long myDate)
    {
        Date date = new Date(myDate);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        return formatter.format(date);
    }
}
