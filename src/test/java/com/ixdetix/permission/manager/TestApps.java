package com.ixdetix.permission.manager;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Test input: packages installed in Robolectric's package manager, and the app started again over
 * them as Android starts it (its Application's onCreate, with the scan it runs).
 */
public final class TestApps {

    private TestApps() {
    }

    /**
     * Installs a package that requests the given permissions; those listed in granted are granted.
     * Every requested permission is defined as a dangerous one, as the platform defines them.
     */
    public static PackageInfo install(String packageName, String label, boolean system, String[] requested, String... granted) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.firstInstallTime = 1_000_000L;
        info.lastUpdateTime = 2_000_000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.requestedPermissions = requested;
        info.requestedPermissionsFlags = new int[requested.length];
        for (int i = 0; i < requested.length; i++) {
            for (String permission : granted) {
                if (permission.equals(requested[i])) {
                    info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
                }
            }
            PermissionInfo permissionInfo = new PermissionInfo();
            permissionInfo.name = requested[i];
            permissionInfo.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(pm).addPermissionInfo(permissionInfo);
        }
        shadowOf(pm).installPackage(info);
        return info;
    }

    /**
     * Starts the app again with what is installed now: the shared lists that its start-up scan
     * fills are emptied first, as in a new process.
     */
    public static void startApp() {
        AppHelper.array_all_apps.clear();
        AppHelper.arry_package_info.clear();
        AppHelper.array_PermisionClass.clear();
        AppHelper.Installed_App_Count = 0;
        AppHelper.System_App_Count = 0;
        AppHelper.HighRisk_App_Count = 0;
        AppHelper.LowRisk_App_Count = 0;
        RuntimeEnvironment.getApplication().onCreate();
    }
}
