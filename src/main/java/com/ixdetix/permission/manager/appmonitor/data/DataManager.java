package com.ixdetix.permission.manager.appmonitor.data;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.ixdetix.permission.manager.appmonitor.db.DbIgnoreExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the apps used on a day from UsageStatsManager, with their labels and requested
 * permissions.
 */
public class DataManager {

    /**
     * Group words accepted by getAppsForType, with the permissions PermissionWiseActivity lists under
     * each group.
     */
    private static final Map<String, List<String>> GROUPS = new HashMap<>();

    static {
        GROUPS.put("CALENDAR", Arrays.asList("android.permission.READ_CALENDAR",
                "android.permission.WRITE_CALENDAR"));
        GROUPS.put("CONTACTS", Arrays.asList("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS"));
        GROUPS.put("LOCATION", Arrays.asList("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"));
        GROUPS.put("PHONE", Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                "com.android.voicemail.permission.ADD_VOICEMAIL", "android.permission.ADD_VOICEMAIL",
                "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS",
                "android.permission.READ_PHONE_NUMBERS", "android.permission.ANSWER_PHONE_CALLS"));
        GROUPS.put("SMS", Arrays.asList("android.permission.RECEIVE_MMS", "android.permission.RECEIVE_WAP_PUSH",
                "android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS"));
        GROUPS.put("STORAGE", Arrays.asList("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    private static DataManager mInstance;

    public static void init() {
        mInstance = new DataManager();
    }

    public static DataManager getInstance() {
        return mInstance;
    }

    /**
     * True when the user has granted this app usage access.
     */
    public boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The apps used on the day offset days back: today from local midnight to now, an earlier
     * day as a whole. Sort 0 orders by usage time, 1 by last use, most first.
     */
    public List<AppItem> getApps(Context context, int sort, int offset) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -offset);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long end = offset == 0 ? now : calendar.getTimeInMillis();

        // Foreground time is summed from each package's resume/pause pairs.
        Map<String, AppItem> items = new LinkedHashMap<>();
        Map<String, Long> resumed = new HashMap<>();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(start, end);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            int type = event.getEventType();
            if (type != UsageEvents.Event.ACTIVITY_RESUMED && type != UsageEvents.Event.ACTIVITY_PAUSED) {
                continue;
            }
            String packageName = event.getPackageName();
            AppItem item = items.get(packageName);
            if (item == null) {
                item = new AppItem();
                item.mPackageName = packageName;
                items.put(packageName, item);
                // A pause before any resume in the window ends a use begun earlier: count it from
                // the window's start. A resume that comes first replaces this.
                resumed.put(packageName, start);
            }
            item.mEventTime = event.getTimeStamp();
            if (type == UsageEvents.Event.ACTIVITY_RESUMED) {
                resumed.put(packageName, event.getTimeStamp());
            } else {
                Long resumeTime = resumed.remove(packageName);
                if (resumeTime != null) {
                    item.mUsageTime += event.getTimeStamp() - resumeTime;
                }
            }
        }

        List<String> ignored = DbIgnoreExecutor.getInstance().getIgnoredPackages();
        PackageManager packageManager = context.getPackageManager();
        List<AppItem> result = new ArrayList<>();
        for (AppItem item : items.values()) {
            if (item.mPackageName.equals(context.getPackageName()) || ignored.contains(item.mPackageName)) {
                continue;
            }
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(item.mPackageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since it was used.
                continue;
            }
            item.mName = packageManager.getApplicationLabel(info.applicationInfo).toString();
            // requestedPermissions is null for a package that requests none.
            item.permissions = info.requestedPermissions == null
                    ? Collections.<String>emptyList() : Arrays.asList(info.requestedPermissions);
            item.mCanOpen = packageManager.getLaunchIntentForPackage(item.mPackageName) != null;
            result.add(item);
        }

        if (sort == 0) {
            Collections.sort(result, (a, b) -> Long.compare(b.mUsageTime, a.mUsageTime));
        } else if (sort == 1) {
            Collections.sort(result, (a, b) -> Long.compare(b.mEventTime, a.mEventTime));
        }
        return result;
    }

    /**
     * The apps of getApps that request the type: a group word such as CALENDAR, or one
     * permission's full name.
     */
    public List<AppItem> getAppsForType(Context context, int sort, int offset, String type) {
        List<String> wanted = GROUPS.containsKey(type) ? GROUPS.get(type) : Collections.singletonList(type);
        List<AppItem> result = new ArrayList<>();
        for (AppItem item : getApps(context, sort, offset)) {
            for (String permission : wanted) {
                if (item.permissions.contains(permission)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }
}
