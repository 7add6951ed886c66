/*
 * Mutable holder for one installed app's display data: name, package, version, install and update
 * time strings, icon forms, package info and a system-app flag.
 */
package com.ixdetix.permission.manager.classes;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AllAppsClass
{
    public String app_name="";
    public String app_package="";
    public String app_version="";
    public String install_time="";
    public String last_update_time="";
    public Drawable icon_drawable = null;
    public Bitmap icon_bitmap = null;
    public PackageInfo packageInfo = null;
    public boolean is_SystemApp = false;
}
