/*
 * Carries one app's details for lists and sorting, and five constructors fill different subsets of
 * the fields: from a PackageInfo, from preformatted install data, from last-use time, from a
 * directory size, or from a Context plus a power value. The Context constructor fetches icon,
 * label, PackageInfo and system status through PackageManager in setQuickNameIcon. Any field a
 * constructor leaves alone keeps its Java default (null, zero or false), so getters only return
 * useful data for the fields that constructor set.
 */
package com.ixdetix.permission.manager.classes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppInfo implements Comparable<AppInfo> {

    private final HashMap<String, UidToDetail> mUidCache = new HashMap<String, UidToDetail>();
    private double percent;
    public long usageTime;
    public long cpuTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long cpuFgTime;
    public long wakeLockTime;
    public long tcpBytesReceived;
    public long tcpBytesSent;
    public double noCoveragePercent;
    private DrainType drainType;
    private double[] values;
    private boolean mSelected;
    private boolean isSystemApp;
    private double value;
    private String path, mName, mNameWithVersion, mFormattedFirstInstalledTime;
    private Drawable mIcon;
    private long mAppSize =0L;
    private long mFirstInstalledTime=0L;
    private String mFormattedAppSize;
    private PackageInfo mPackageInfo;
    private String mPackageName;
    private String lastUseTimeStr;
    private long lastUseTimeLong;
    private long dirSize;
    private Context mContext;

    /**
     * The label is cast to String, so a CharSequence of another class throws ClassCastException.
     */
    public AppInfo(PackageInfo packageInfo, CharSequence label, Drawable icon, long size, long
            firstInstalledTime) {
        mPackageInfo = packageInfo;
        mPackageName = mPackageInfo.packageName;
        mName = (String) label;
        // Version suffix is empty when versionName is null: label "Maps" with "11.2" gives "Maps
        // 11.2", and with null gives "Maps " with a trailing space.
        mNameWithVersion = mName + " " + (mPackageInfo.versionName != null ? mPackageInfo.versionName : "");
        mIcon = icon;
        mFirstInstalledTime = firstInstalledTime;
        mFormattedFirstInstalledTime = formatDate(firstInstalledTime);
    }

    /**
     * Takes the install date already formatted and stores it unchanged; mName and mPackageInfo
     * stay null.
     */
    public AppInfo(String package_name, Drawable icon, String name_with_version, String date_installed,
                   long first_installed_time) {
        this.mPackageName = package_name;
        this.mIcon = icon;
        this.mNameWithVersion = name_with_version;
        this.mFormattedFirstInstalledTime = date_installed;
        this.mFirstInstalledTime = first_installed_time;
    }

    /**
     * Usage-time form: only name, package and both last-use values are set.
     */
    public AppInfo(String package_name, String app_name, String use_time, long lastUseTimeLong) {
        this.mName = app_name;
        this.mPackageName = package_name;
        this.lastUseTimeStr = use_time;
        this.lastUseTimeLong = lastUseTimeLong;
    }

    /**
     * Directory-size form: only package, dirSize and name are set.
     */
    public AppInfo(String package_name, long app_dir_size, String app_name) {
        this.mPackageName = package_name;
        this.dirSize = app_dir_size;
        this.mName = app_name;
    }

    public AppInfo(Context context, String packageName, double power) {
        // Must be assigned before setQuickNameIcon, which reads mContext to get the
        // PackageManager.
        mContext = context;
        value = power;
        // This constructor always tags the entry as an app drain.
        drainType = DrainType.APP;
        mPackageName = packageName;
        setQuickNameIcon(packageName);
    }

    public String getLastUseTimeStr() {
        return lastUseTimeStr;
    }

    public void setLastUseTimeStr(String lastUseTimeStr) {
        this.lastUseTimeStr = lastUseTimeStr;
    }

    public long getLastUseTimeLong() {
        return lastUseTimeLong;
    }

    public void setLastUseTimeLong(long lastUseTimeLong) {
        this.lastUseTimeLong = lastUseTimeLong;
    }

    public long getDirSize() {
        return dirSize;
    }

    public void setDirSize(long dirSize) {
        this.dirSize = dirSize;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    /**
     * Needs mPackageInfo, which only the PackageInfo constructor and a successful Context lookup
     * set.
     */
    public String getVersionName() {
        return mPackageInfo.versionName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public String getAppName() {
        return mName;
    }

    public void setAppName(String name) {
        mName = name;
    }

    public String getAppNameWithVersion() {
        return mNameWithVersion;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getFormattedFirstInstalledTime() {
        return mFormattedFirstInstalledTime;
    }

    public long getFirstInstalledTime() {
        return mFirstInstalledTime;
    }

    public static String formatDecimal(double number, int precision) {
        // new BigDecimal(double) keeps the exact binary value, so HALF_DOWN applies to that value:
        // 2.5 at precision 0 gives "2", 2.6 gives "3".
        BigDecimal big = new BigDecimal(number);
        big = big.setScale(precision, BigDecimal.ROUND_HALF_DOWN);
        return big.toString();
    }

    public static String formatDate(long f) {
        String pattern = "yyyy-MM-dd";
        // A new formatter per call, using the default locale and time zone; f is read as epoch
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(f));
    }

    // Sorts by value, highest first
    @Override
    public int compareTo(AppInfo other) {
        // Arguments are swapped relative to the usual order to get descending order;
        // Double.compare ranks NaN above every number, so NaN values sort first.
        return Double.compare(other.getValue(), getValue());
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double[] getValues() {
        return values;
    }

    public long getAppSize() {
        return mAppSize;
    }

    public double getPercentOfTotal() {
        return percent;
    }

    public String getFormattedAppSize() {
        return mFormattedAppSize;
    }

    private void setQuickNameIcon(String packageName) {
        // On NameNotFoundException only the trace is printed, and fields assigned before the
        // failing call stay set: if getPackageInfo throws, icon and name are filled but
        // mNameWithVersion stays null.
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            mIcon = appInfo.loadIcon(pm);
            mName = appInfo.loadLabel(pm).toString();

            // GET_UNINSTALLED_PACKAGES also matches packages removed but with data kept.
            mPackageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            setIsSystemApp(mPackageInfo);

            mNameWithVersion = mName + " " + (mPackageInfo.versionName != null ? mPackageInfo.versionName : "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setIsSystemApp(PackageInfo pi) {
        // Needs both the FLAG_SYSTEM bit and a sourceDir under /system/ or /vendor/; a flagged app
        // whose sourceDir lies elsewhere, such as under /data/, counts as not system.
        boolean isSysApp = ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        if (isSysApp) {
            if (pi.applicationInfo.sourceDir.startsWith("/system/")
                    || pi.applicationInfo.sourceDir.startsWith("/vendor/")) {
                isSystemApp = true;
            } else {
                isSystemApp = false;
            }
        } else {
            isSystemApp = false;
        }
    }

    /**
     * Kinds of power consumer; only APP is assigned in this class.
     */
    public enum DrainType {
        IDLE,
        CELL,
        PHONE,
        WIFI,
        BLUETOOTH,
        SCREEN,
        APP,
        KERNEL,
        MEDIASERVER
    }

    /**
     * Name, package and icon kept together for one entry of mUidCache.
     */
    static class UidToDetail {
        String name;
        String packageName;
        Drawable icon;
    }
}
