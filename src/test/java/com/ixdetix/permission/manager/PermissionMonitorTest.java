/*
 * Tests the usage-based permission monitor. This covers the start screen's permission button,
 * which asks for media access and then usage access, and AppService's checking for usage access.
 * It also covers AppMonitorActivity's twelve group cards and PermissionWiseActivity's list with
 * its row menu. setUp installs three user packages requesting camera, SMS and fine location in
 * different mixes, grants none of them, restarts the app and sets usage access to MODE_DEFAULT.
 * use adds a resumed and a paused event to the shadow UsageStatsManager a few seconds before now,
 * so the monitor counts that package as used today.
 */
package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents.Event;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.activity.StartActivity;
import com.ixdetix.permission.manager.appmonitor.data.AppItem;
import com.ixdetix.permission.manager.appmonitor.db.DbIgnoreExecutor;
import com.ixdetix.permission.manager.appmonitor.service.AlarmService;
import com.ixdetix.permission.manager.appmonitor.service.AppService;
import com.ixdetix.permission.manager.appmonitor.ui.AppMonitorActivity;
import com.ixdetix.permission.manager.appmonitor.ui.PermissionWiseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionMonitorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // DataManager reads the real clock (java.util.Calendar), so usage is placed just before it.
    private final long now = new Date().getTime();

    @Before
    public void setUp() {
        // Async tasks run inline; one test swaps in a collecting executor to hold the monitor's
        // load back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No granted permissions are passed, yet Alpha still shows on the Camera and SMS cards, so
        // the cards go by requested permissions plus usage.
        TestApps.install("com.example.alpha", "Alpha", false, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_SMS});
        TestApps.install("com.example.beta", "Beta", false, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION});
        TestApps.install("com.example.gamma", "Gamma", false, new String[]{Manifest.permission.READ_SMS});
        TestApps.startApp();
        usageAccess(AppOpsManager.MODE_DEFAULT);
    }

    private void use(String pkg, long from, long to) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A resumed event at from and a paused event at to make one session; the paused time is
        // what PermissionWise shows as the last use.
        shadowOf(usm).addEvent(pkg, from, Event.ACTIVITY_RESUMED);
        shadowOf(usm).addEvent(pkg, to, Event.ACTIVITY_PAUSED);
    }

    // Robolectric allows every op by default; a device starts at MODE_DEFAULT (no usage access).
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The op is keyed by this app's uid and package, as the app checks usage access for
        // itself.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionButtonAsksStorageThenUsageAccess() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.tvPermission).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Media read access is requested first, under request code 1.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked[0]);

        // Denied for good (no rationale): the settings dialog.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes));

        // The permission is granted in the shadow application as well as reported as granted in
        // the result.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the app creates PermissionManager/log.txt under external storage and shows
        // an AlertDialog whose positive button goes on to usage access.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PermissionManager/log.txt").exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        // AppService is started with service_action_check, the same extra that
        // appServiceOpensSettingsThenMonitorOnceGranted uses to start it.
        assertEquals("service_action_check", service.getStringExtra("service_action"));
    }

    @Test
    public void usageAccessRuleDecidesDialogOrMonitor() {
        // With media access already granted, the button goes straight to the usage access rule:
        // MODE_DEFAULT gives a dialog and starts nothing, while MODE_ALLOWED opens the monitor.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.tvPermission).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.tvPermission).performClick();
        assertEquals(AppMonitorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appServiceOpensSettingsThenMonitorOnceGranted() {
        Intent intent = new Intent(app, AppService.class).putExtra("service_action", "service_action_check");
        // startCommand passes flags 0 and start id 1.
        ServiceController<AppService> service = Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
        // Without usage access, the service opens the usage access settings at once and keeps
        // checking on the main looper; a second of looper time with access still off starts
        // nothing.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // After access is allowed, one more second of looper time is enough for the service to
        // open the monitor and stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppMonitorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The card order matches the expected texts in monitorCardsListAppsUsedTodayPerGroup: calendar
     * through notifications, twelve ids.
     */
    private static final int[] CARDS = {R.id.calender_apps, R.id.camera_apps, R.id.contact_apps, R.id.accounts_apps, R.id.location_apps,
            R.id.microphone_apps, R.id.phone_apps, R.id.sensors_apps, R.id.sms_apps, R.id.storage_apps, R.id.bluetooth_apps, R.id.noti_apps};

    // Pulls the monitor's cards to refresh.
    private static void refresh(AppMonitorActivity activity) throws Exception {
        // mListener is private to SwipeRefreshLayout; reading it by reflection lets the test call
        // the app's refresh listener directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh))).onRefresh();
        // Lets the reload finish before the cards are read.
        idle();
    }

    @Test
    public void monitorCardsListAppsUsedTodayPerGroup() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Alpha was used from now-3s to now-2s and Beta from now-9s to now-4s. Gamma is not used
        // yet, so it shows on no card.
        use("com.example.alpha", now - 3_000, now - 2_000);
        use("com.example.beta", now - 9_000, now - 4_000);
        AppMonitorActivity activity = Robolectric.buildActivity(AppMonitorActivity.class).setup().get();
        idle();
        // Camera holds both apps, Beta first; Location holds Beta and SMS holds Alpha, matching
        // what each requests; every other group says No Apps.
        String[] want = {"No Apps", "Beta, Alpha", "No Apps", "No Apps", "Beta", "No Apps", "No Apps", "No Apps", "Alpha", "No Apps", "No Apps", "No Apps"};
        for (int i = 0; i < CARDS.length; i++) {
            assertEquals(want[i], ((TextView) activity.findViewById(CARDS[i])).getText().toString());
        }

        // Pull to refresh picks up Gamma, used since.
        use("com.example.gamma", now - 1_500, now - 1_000);
        refresh(activity);
        // Gamma requests READ_SMS and now has usage, so after the refresh it joins the SMS card.
        assertEquals("Alpha, Gamma", ((TextView) activity.findViewById(R.id.sms_apps)).getText().toString());

        activity.findViewById(R.id.menu_sms_card_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionWiseActivity.class.getName(), next.getComponent().getClassName());
        // The card passes its group label to PermissionWiseActivity in the TYPE extra.
        assertEquals("SMS", next.getStringExtra("TYPE"));

        // Leaving the monitor before its load has run: the load then runs without the screen.
        List<Runnable> pending = new ArrayList<>();
        // Collecting the tasks lets the activity be destroyed before its load runs; the test
        // passes if running them afterwards throws nothing.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Robolectric.buildActivity(AppMonitorActivity.class).setup().pause().stop().destroy();
        pending.forEach(Runnable::run);
        idle();
    }

    @Test
    public void cardsSayNoAppsOnceTheOnlyUsedAppIsIgnored() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        use("com.example.beta", now - 3_000, now - 2_000);
        AppMonitorActivity activity = Robolectric.buildActivity(AppMonitorActivity.class).setup().get();
        idle();
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.camera_apps)).getText().toString());

        // Only mPackageName is set; that is all the ignore entry carries here.
        AppItem beta = new AppItem();
        beta.mPackageName = "com.example.beta";
        DbIgnoreExecutor.getInstance().insertItem(beta);
        // Beta, the only used app, is now ignored, so after the refresh every card falls back to
        // No Apps.
        refresh(activity);
        for (int card : CARDS) {
            assertEquals("No Apps", ((TextView) activity.findViewById(card)).getText().toString());
        }
    }

    @Test
    public void permissionWiseListsAppsWithMenu() {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        use("com.example.alpha", now - 3_000, now - 2_000);
        use("com.example.gamma", now - 9_000, now - 4_000);
        ComponentName main = new ComponentName("com.example.alpha", "com.example.alpha.Main");
        // Alpha gets a launcher activity, so its row menu offers Open; Gamma has none, so its menu
        // starts at App info.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Intent intent = new Intent(app, PermissionWiseActivity.class).putExtra("TYPE", "SMS");
        PermissionWiseActivity activity = Robolectric.buildActivity(PermissionWiseActivity.class, intent).setup().get();
        idle();
        // The screen starts AlarmService. The test then runs it by hand, after which history.db
        // holds 2 history rows, one for each used SMS app.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        SQLiteDatabase history = SQLiteDatabase.openDatabase(app.getDatabasePath("history.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(history, "history"));
        // Alpha and Gamma both request READ_SMS and were used, hence 2.
        assertEquals("Used by 2 apps", ((TextView) activity.findViewById(R.id.tvUsage)).getText().toString());
        View row = ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        // The row lists every group its package requests, not only the SMS one of this screen.
        assertEquals("Camera, SMS", ((TextView) row.findViewById(R.id.app_data_usage)).getText().toString());
        // The time is Alpha's last paused event, now-2000 ms, in yyyy.MM.dd HH:mm:ss.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(now - 2_000)),
                ((TextView) row.findViewById(R.id.app_time)).getText().toString());

        // The row click stores Alpha's package in AppHelper.selected_package_info before opening
        // AppApkInfoActivity.
        row.performClick();
        assertEquals(AppApkInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.alpha", AppHelper.selected_package_info.packageName);

        menuItem(row, 0);
        assertEquals("com.example.alpha", shadowOf(activity).getNextStartedActivity().getPackage());
        menuItem(row, 1);
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.alpha", info.getDataString());
        // Ignore removes Alpha's row, the count falls to 1, and Gamma becomes the first row.
        menuItem(row, 2);
        assertEquals("Used by 1 apps", ((TextView) activity.findViewById(R.id.tvUsage)).getText().toString());
        row = ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(0);
        assertEquals("Gamma", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        menuItem(row, 0); // Gamma has no launcher: App info, Ignore.
        assertEquals("package:com.example.gamma", shadowOf(activity).getNextStartedActivity().getDataString());
        menuItem(row, 1);
        // Ignoring the last row empties the list and shows tvNoData.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());
    }

    // Long-presses the row and picks an entry of its context menu (Open, App info, Ignore).
    private static void menuItem(View row, int index) {
        row.performLongClick();
        // The row menu is a platform android.app.AlertDialog, not the androidx one, hence the full
        // class name in the cast.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }
}
