package com.ixdetix.permission.manager.appmonitor.data;

import java.util.List;

/**
 * One app's usage for a day.
 */
public class AppItem {

    public String mName;
    public String mPackageName;
    /** Last use, in epoch milliseconds. */
    public long mEventTime;
    /** Time in the foreground, in milliseconds. */
    public long mUsageTime;
    public boolean mCanOpen;
    /** The package's requested permission names. */
    public List<String> permissions;
}
