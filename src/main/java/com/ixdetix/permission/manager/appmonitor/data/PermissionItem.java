package com.ixdetix.permission.manager.appmonitor.data;

/**
 * One permission card: its name, icon resource and the text listing its apps.
 */
public class PermissionItem {

    public String mName;
    public int icon;
    public String apps;

    public PermissionItem(String name, int icon, String apps) {
        this.mName = name;
        this.icon = icon;
        this.apps = apps;
    }
}
