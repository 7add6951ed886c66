/*
 * Robolectric tests of the app lists DataManager builds from usage events. setUp installs two apps
 * with different permissions and gives the shadow UsageStatsManager one resume/pause pair per app.
 * As a result, A has less use but the later last use. Each test then reads getApps or
 * getAppsForType and compares only the order of app names.
 */
package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.ixdetix.permission.manager.appmonitor.data.AppItem;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.db.DbIgnoreExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // DataManager reads the real clock (java.util.Calendar), so events are placed just before it.
    private final long now = new Date().getTime();

    @Before
    public void setUp() {
        TestApps.install("com.example.a", "A", false, new String[]{"android.permission.CAMERA"});
        TestApps.install("com.example.b", "B", false, new String[]{"android.permission.RECEIVE_SMS"});
        TestApps.startApp();
        // A: used 1 s, last at now-2 s; B: used 5 s, last at now-3 s.
        use("com.example.a", now - 3_000, now - 2_000);
        use("com.example.b", now - 8_000, now - 3_000);
    }

    private void use(String pkg, long from, long to) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A resume followed by a pause makes one usage span. Its length is the use time, and the
        // pause marks the moment of last use.
        shadowOf(usm).addEvent(pkg, from, Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(pkg, to, Event.ACTIVITY_PAUSED);
    }

    private static List<String> names(List<AppItem> items) {
        List<String> names = new ArrayList<>();
        for (AppItem item : items) {
            names.add(item.mName);
        }
        return names;
    }

    @Test
    public void getAppsSortsByUsageOrLastUse() {
        // Second argument 0 orders by use time: B's 5 s comes before A's 1 s. Second argument 1
        // orders by last use: A at now-2 s comes before B at now-3 s.
        assertEquals(List.of("B", "A"), names(DataManager.getInstance().getApps(app, 0, 0)));
        assertEquals(List.of("A", "B"), names(DataManager.getInstance().getApps(app, 1, 0)));

        // C, resumed before midnight and paused now-1 s, is counted from midnight: most used today.
        TestApps.install("com.example.c", "C", false, new String[]{"android.permission.CAMERA"});
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent("com.example.c", now - 86_400_000L, Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent("com.example.c", now - 1_000, Event.ACTIVITY_PAUSED);
        // C goes first and B still leads A, so adding C leaves the earlier order intact.
        assertEquals(List.of("C", "B", "A"), names(DataManager.getInstance().getApps(app, 0, 0)));
    }

    @Test
    public void getAppsForTypeFiltersByGroupOrPermission() {
        // The last argument is matched as a group name for "SMS", which picks B through
        // RECEIVE_SMS. It is matched as an exact permission for the CAMERA string, which picks A.
        assertEquals(List.of("B"), names(DataManager.getInstance().getAppsForType(app, 0, 0, "SMS")));
        assertEquals(List.of("A"), names(DataManager.getInstance().getAppsForType(app, 0, 0, "android.permission.CAMERA")));
    }

    @Test
    public void ignoredAppIsLeftOut() {
        AppItem item = new AppItem();
        item.mPackageName = "com.example.b";
        // Only the package name is set, and adding B to the ignore table removes it from the
        // result of getApps.
        DbIgnoreExecutor.getInstance().insertItem(item);
        assertEquals(List.of("A"), names(DataManager.getInstance().getApps(app, 0, 0)));
    }
}
