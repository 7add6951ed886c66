/*
 * Robolectric tests of the app-list screens reached from StartActivity: the installed and system
 * list, the high-risk group filter and the per-group app list. Tests install packages through
 * TestApps, restart the app, and move between screens with open. open clicks a view, checks the
 * intent that was started and builds the target activity from it. Rows are found by their text
 * among laid-out children, so the tall screen qualifier keeps every row on screen. AsyncTasks run
 * at once, so the lists are filled before the checks.
 */
package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.activity.AllPermissionListActivity;
import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.activity.MainPermissionActivity;
import com.ixdetix.permission.manager.activity.ParticularPermissionAppActivity;
import com.ixdetix.permission.manager.activity.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class AppListsTest {

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The row of list listId whose textId view shows text, or null. */
    static View row(Activity activity, int listId, int textId, String text) {
        // Idling first delivers pending adapter updates and layout, so the children reflect the
        // latest data.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        // Only attached children are scanned, not adapter items, and the first match wins. Every
        // child must contain textId, or findViewById returns null and getText throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(textId);
            if (text.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Activity open(Activity from, int viewId, Class<?> expected) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps its extras, such as FILTER, for the new screen.
        return (Activity) Robolectric.buildActivity(expected.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void installedCardListsUserAndSystemApps() {
        TestApps.install("com.example.user", "User App", false, new String[]{"android.permission.CAMERA"});
        // The app is installed before startApp, so start-up sees it.
        TestApps.startApp();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity main = open(start, R.id.rel_installed_app, MainPermissionActivity.class);

        View user = row(main, R.id.apps_recyclerview, R.id.appname, "User App");
        assertEquals("com.example.user", text(user, R.id.package_tv));
        assertEquals("1.0", text(user, R.id.version_tv));
        // The install and update columns are expected to show AppHelper.formatDate of 1,000,000 ms
        // and 2,000,000 ms. The expectation therefore follows the formatter rather than a fixed
        // string.
        assertEquals(AppHelper.formatDate(1_000_000L), text(user, R.id.install_tv));
        assertEquals(AppHelper.formatDate(2_000_000L), text(user, R.id.lastmodify));
        user.performClick();
        assertEquals(AppApkInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Tapping a row stores the tapped app in the static selected_package_info before
        // AppApkInfoActivity starts.
        assertEquals("com.example.user", AppHelper.selected_package_info.packageName);

        // No system app installed yet: the system tab shows its empty text.
        main.findViewById(R.id.tab_system).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.notext).getVisibility());

        // This app is installed after the screen is open, so switching tabs must reload the list.
        // It then appears only under the system tab.
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.CAMERA"});
        main.findViewById(R.id.tab_installed).performClick();
        assertNull(row(main, R.id.apps_recyclerview, R.id.appname, "Sys App"));
        main.findViewById(R.id.tab_system).performClick();
        assertEquals("com.example.sys", text(row(main, R.id.apps_recyclerview, R.id.appname, "Sys App"), R.id.package_tv));
    }

    @Test
    public void highRiskFilterListsAppsHoldingCheckedGroups() {
        // Four apps: one holding SMS and Contacts, one holding only Contacts, one holding only
        // Camera, and a system app holding SMS.
        TestApps.install("com.example.both", "Both App", false, new String[]{"android.permission.READ_SMS", "android.permission.READ_CONTACTS"}, "android.permission.READ_SMS", "android.permission.READ_CONTACTS");
        TestApps.install("com.example.con", "Contacts App", false, new String[]{"android.permission.READ_CONTACTS"}, "android.permission.READ_CONTACTS");
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.READ_SMS"}, "android.permission.READ_SMS");
        TestApps.startApp();
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Activity filter = open(start, R.id.rel_high_risk_apps, AllPermissionListActivity.class);
        // The high-risk card opens the group list in filter mode.
        assertTrue(filter.getIntent().getBooleanExtra("FILTER", false));

        // The two clicks check the groups held by the Both and Contacts apps, before Next builds
        // the result list.
        filter.findViewById(R.id.switch9).performClick();
        filter.findViewById(R.id.menu_contact_card_view).performClick();
        Activity list = open(filter, R.id.tvNext, ParticularPermissionAppActivity.class);

        // Both App holds both checked groups but shows once; Cam App and the system app are left out.
        View both = row(list, R.id.allapp_recycler_view, R.id.per_name_txt, "Both App");
        assertNotNull(row(list, R.id.allapp_recycler_view, R.id.per_name_txt, "Contacts App"));
        // An item count of 2 rather than 3 is what proves the de-duplication.
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.allapp_recycler_view)).getAdapter().getItemCount());
        both.performClick();
        assertEquals(AppApkInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.both", AppHelper.selected_package_info.packageName);
    }

    @Test
    public void particularPermissionSingleAndFilterModes() {
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParticularPermissionAppActivity.class);

        // Single mode: the apps holding the one group named in AppHelper.
        AppHelper.Single_Permission_Name = "Camera";
        // The intent carries no FILTER, so the screen runs in single mode and takes its group from
        // that static name.
        Activity single = Robolectric.buildActivity(ParticularPermissionAppActivity.class, intent).setup().get();
        assertNotNull(row(single, R.id.allapp_recycler_view, R.id.per_name_txt, "Cam App"));
        // Cam App is the only item, since the system app holding Camera is left out.
        assertEquals(1, ((RecyclerView) single.findViewById(R.id.allapp_recycler_view)).getAdapter().getItemCount());

        // Filter mode with a group nobody holds: the empty text.
        intent.putExtra("FILTER", true).putStringArrayListExtra("GROUPLIST", new ArrayList<>(Arrays.asList("SMS")));
        // The same intent object was reused, so the extras were added to it in place before this
        // second build.
        Activity filtered = Robolectric.buildActivity(ParticularPermissionAppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, filtered.findViewById(R.id.notext).getVisibility());
    }
}
