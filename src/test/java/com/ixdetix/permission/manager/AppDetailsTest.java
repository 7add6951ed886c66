/*
 * Robolectric tests of AppApkInfoActivity, the screen that shows one installed app's header and
 * one row per permission group the app requests. The details helper installs a test package,
 * stores it in the static AppHelper.selected_package_info and builds the activity that shows it.
 * Each call therefore replaces the app under inspection. Rows are looked up by group name through
 * AppListsTest's row and text helpers.
 */
package com.ixdetix.permission.manager;

import static com.ixdetix.permission.manager.AppListsTest.row;
import static com.ixdetix.permission.manager.AppListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.activity.AppApkInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {

    static Activity details(String pkg, String label, String[] requested, String... granted) {
        // Installs a package that requests the given permissions, with only the listed ones
        // granted. The returned package becomes the app the screen shows.
        AppHelper.selected_package_info = TestApps.install(pkg, label, false, requested, granted);
        return Robolectric.buildActivity(AppApkInfoActivity.class).setup().get();
    }

    static int rows(Activity activity) {
        // Counts adapter items rather than laid-out children, so rows off screen are included.
        return ((RecyclerView) activity.findViewById(R.id.permision_recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void detailsShowGroupsAndOpenSettings() {
        Activity activity = details("com.example.det", "Det App",
                new String[]{"android.permission.CAMERA", "android.permission.READ_CONTACTS"}, "android.permission.CAMERA");
        assertEquals("Det App", ((TextView) activity.findViewById(R.id.appname_tv)).getText().toString());
        assertEquals("Version:1.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.icon_iv)).getDrawable());
        // Camera and Contacts fall in different groups, which gives two rows.
        assertEquals(2, rows(activity));
        assertEquals("Allowed", text(row(activity, R.id.permision_recycler_view, R.id.per_name_txt, "Camera"), R.id.permission_toggle));
        View contacts = row(activity, R.id.permision_recycler_view, R.id.per_name_txt, "Contacts");
        assertEquals("Not Allowed", text(contacts, R.id.permission_toggle));

        // Tapping a row asks for confirmation. No only closes the dialog; Yes opens the system
        // app-details settings for the inspected package.
        contacts.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
        contacts.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.example.det"), settings.getData());

        // With no requested permissions the list is empty and the empty-state text is shown.
        Activity empty = details("com.example.none", "None App", new String[0]);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.notext).getVisibility());
    }

    @Test
    public void storageRowAllowedByAnyMediaGrant() {
        Activity activity = details("com.example.media", "Media App",
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES"},
                "android.permission.READ_MEDIA_IMAGES");
        // WRITE_EXTERNAL_STORAGE and READ_MEDIA_IMAGES both map to the storage group, so they
        // merge into one row. That row is allowed because one of the two is granted.
        assertEquals(1, rows(activity));
        assertEquals("Allowed", text(row(activity, R.id.permision_recycler_view, R.id.per_name_txt, "Storage"), R.id.permission_toggle));

        // All-files access is the inspected app's, not this app's, which is denied it (Environment
        // reads this app's through an external dir, which Robolectric lacks until one is added).
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // This app is denied its own all-files op, so an Allowed result can only come from the
        // inspected app's op.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Nothing is passed as granted, so the row's state rests on the app-op alone.
        AppHelper.selected_package_info = TestApps.install("com.example.files", "Files App", false, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"});
        // The mode is set for the inspected app's uid and package name, the pair the op is looked
        // up by.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppHelper.selected_package_info.applicationInfo.uid, "com.example.files", AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.buildActivity(AppApkInfoActivity.class).setup().get();
        assertEquals("Allowed", text(row(activity, R.id.permision_recycler_view, R.id.per_name_txt, "Storage"), R.id.permission_toggle));
    }
}
