/*
 * Scans every installed package once and fills the shared static lists and counters in AppHelper:
 * one AllAppsClass entry per app, counted as system or installed, plus one PermissionListClass row
 * per recognised permission that each app requests. GetData must run first, because it stores the
 * Context in mContext and the PackageManager in AppHelper.packageManager, and
 * getPermissionsByPackageName reads both. For each package GetData builds the app entry and then
 * calls getPermissionsByPackageName. That method reads the package's requested permissions again
 * and passes each one to Add_Value with its dangerous and granted flags.
 */
package com.ixdetix.permission.manager.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.R;

import java.util.List;

public class ScanAllDataList {
    /**
     * Only GetData sets this, and getPermissionsByPackageName reads it, so that method needs
     * GetData to have run earlier in the same process.
     */
    static Context mContext;

    /**
     * Returns false in every case, whatever the scan finds. It appends to the AppHelper lists and
     * increments the counters without clearing them first, so a second call with nothing cleared
     * in between lists each package twice and doubles both counts.
     */
    public static boolean GetData(Context context) {
        mContext = context;
        AppHelper.mAllPermissionArray = mContext.getResources().getStringArray(R.array.All_Permission);
        AppHelper.packageManager = mContext.getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions on each PackageInfo, though
        // getPermissionsByPackageName still fetches each package again by name.
        AppHelper.packageList = AppHelper.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        for (final PackageInfo pack : AppHelper.packageList)
        {
            // FLAG_SYSTEM splits the list.
            if (isSystemPackage(pack)) {
                AppHelper.System_App_Count++;

                String appName = AppHelper.packageManager.getApplicationLabel(pack.applicationInfo).toString();
                // Taken straight from the scanned PackageInfo, so it is null when the app declares
                // no version name.
                String version = pack.versionName;
                String packageName = pack.packageName;

                String strFirstInstallDate = AppHelper.formatDate(pack.firstInstallTime);

                String strLastInstallDate = AppHelper.formatDate(pack.lastUpdateTime);

                Drawable icon_drawable = AppHelper.packageManager.getApplicationIcon(pack.applicationInfo);

                // A new object is made for each package; after the loop AppHelper.all_apps_data
                // refers only to the last one added.
                AppHelper.all_apps_data = new AllAppsClass();

                AppHelper.all_apps_data.app_name = appName.trim();
                AppHelper.all_apps_data.app_package = packageName.trim();
                AppHelper.all_apps_data.app_version = version;

                AppHelper.all_apps_data.install_time = strFirstInstallDate.trim();
                AppHelper.all_apps_data.last_update_time = strLastInstallDate.trim();

                AppHelper.all_apps_data.icon_drawable = icon_drawable;
                AppHelper.all_apps_data.packageInfo = pack;
                AppHelper.all_apps_data.is_SystemApp = true;
                AppHelper.array_all_apps.add(AppHelper.all_apps_data);

                AppHelper.arry_package_info.add(pack);

                // Runs after the app entry has been added, so the app stays in array_all_apps even
                // if its permission scan stops on an exception.
                getPermissionsByPackageName(appName, packageName, true, icon_drawable);

            }
            else {
                AppHelper.Installed_App_Count++;

                String appName = AppHelper.packageManager.getApplicationLabel(pack.applicationInfo).toString();
                String packageName = pack.packageName;
                String version = "";
                // Unlike the system branch, the version comes from a second lookup with no flags.
                // If the package was removed after the list was taken, NameNotFoundException
                // leaves version as the empty string and the app is still listed.
                try {
                    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
                    version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                String strFirstInstallDate = AppHelper.formatDate(pack.firstInstallTime);

                String strLastInstallDate = AppHelper.formatDate(pack.lastUpdateTime);

                Drawable icon_drawable = AppHelper.packageManager.getApplicationIcon(pack.applicationInfo);

                AppHelper.all_apps_data = new AllAppsClass();

                AppHelper.all_apps_data.app_name = appName.trim();
                AppHelper.all_apps_data.app_package = packageName.trim();
                AppHelper.all_apps_data.app_version = version;

                AppHelper.all_apps_data.install_time = strFirstInstallDate.trim();
                AppHelper.all_apps_data.last_update_time = strLastInstallDate.trim();

                AppHelper.all_apps_data.icon_drawable = icon_drawable;
                AppHelper.all_apps_data.packageInfo = pack;
                AppHelper.all_apps_data.is_SystemApp = false;
                AppHelper.array_all_apps.add(AppHelper.all_apps_data);

                AppHelper.arry_package_info.add(pack);

                getPermissionsByPackageName(appName, packageName, false, icon_drawable);
            }

        }
        return false;
    }

    /**
     * Adds one PermissionListClass row per recognised requested permission, and always returns "".
     * Any other exception ends the scan of this package, and rows already added stay. This includes
     * requestedPermissions being null for a package that requests nothing. A permission the device
     * does not define, on which isDangerous fails, is skipped alone.
     */
    protected static String getPermissionsByPackageName(String App_Name, String pkgName, boolean is_System_app, Drawable inAppIcon) {
        String permissions = "";
        try {
            // The package is fetched again by name. An app uninstalled since GetData took its list
            // throws NameNotFoundException here, the outer catch takes it, and the app gets no
            // rows.
            PackageInfo packageInfo = mContext.getPackageManager().
                    getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                String requestedPermission = packageInfo.requestedPermissions[i];
                List<String> permissionList = Permission.transformText(mContext, requestedPermission);
                // Only permissions for which Permission.transformText returns at least one entry
                // are kept, and only that first entry becomes the row's Permission_Name.
                if (permissionList.size() != 0) {
                    try {
                        // The grant state is checked for the installed package, while isDangerous
                        // depends only on the permission's definition. Together they choose one of
                        // four flag pairs: for example, a granted permission whose base level is
                        // dangerous is added with is_dangerous and is_granted both true, and a
                        // refused normal one with both false.
                        if (AppHelper.packageManager.checkPermission(requestedPermission,
                                packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                            if (!isDangerous(requestedPermission, AppHelper.packageManager)) {
                                Add_Value(packageInfo, App_Name, permissionList.get(0), pkgName, false, true, is_System_app, inAppIcon);
                            } else {
                                Add_Value(packageInfo, App_Name, permissionList.get(0), pkgName, true, true, is_System_app, inAppIcon);
                            }
                        } else {
                            if (!isDangerous(requestedPermission, AppHelper.packageManager)) {
                                Add_Value(packageInfo, App_Name, permissionList.get(0), pkgName, false, false, is_System_app, inAppIcon);
                            } else {
                                Add_Value(packageInfo, App_Name, permissionList.get(0), pkgName, true, false, is_System_app, inAppIcon);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    // Private method to add value
    private static void Add_Value(PackageInfo package_info, String permission_app_name, String permission_name, String permission_pkname, boolean is_dangerous, boolean is_granted, boolean is_system, Drawable icon_drawable) {

        // Each call adds a new row and nothing checks for an earlier row with the same package and
        // permission name, so a repeated entry in requestedPermissions gives two rows.
        PermissionListClass permissionhelper = new PermissionListClass();

        permissionhelper.Permission_App_Name = permission_app_name;
        permissionhelper.Permission_Name = permission_name;
        permissionhelper.Permission_PkgName = permission_pkname;
        permissionhelper.Permission_isDangerous = is_dangerous;
        permissionhelper.Permission_isGRANTED = is_granted;
        permissionhelper.Permission_System_App = is_system;

        permissionhelper.packageInfo = package_info;
        permissionhelper.icon_drawable = icon_drawable;

        AppHelper.array_PermisionClass.add(permissionhelper);
    }

    public static boolean isDangerous(String permission, PackageManager packageManager)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for a permission the device does not define, so every
        // caller has to catch it.
        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission,
                PackageManager.GET_META_DATA);

        // Only the base protection level counts; flag bits such as "instant" are masked off
        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
            // For example, a protectionLevel of 0x1001, which is dangerous plus the instant flag
            // 0x1000, masks with 0xf to 1, PROTECTION_DANGEROUS, and counts as dangerous. A level
            // of 0 (normal) or 2 (signature) returns false.
            return true;
        }
        return false;
    }

    private static boolean isSystemPackage(PackageInfo pkgInfo) {
        // True for apps that come with the system image, including ones updated since; any package
        // with this bit clear is counted as installed.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

}
