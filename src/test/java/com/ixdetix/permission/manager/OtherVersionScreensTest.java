/*
 * Checks the app list screens, the permission cards and the app details screen against packages
 * installed in Robolectric's package manager. It also checks banner and interstitial handling when
 * the install source is com.android.vending. Each test starts from the three installs in
 * installApps and a restart, so the start-up scan fills the shared AppHelper lists that the
 * screens read. names builds a screen, drains the main looper and collects the row texts of its
 * RecyclerView. LoadedAd counts shows and reports success or failure through the callback the
 * screen sets, and startWithAd puts it into the screen's ad_mob_interstitial field.
 */
package com.ixdetix.permission.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class OtherVersionScreensTest {

    @Before
    public void installApps() {
        // Async tasks run inline, so a screen's list is filled by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sms App holds READ_SMS, while Cam App and Sys App hold CAMERA. Sys App alone is flagged
        // FLAG_SYSTEM, which is what splits the installed and system lists below.
        TestApps.install("com.example.sms", "Sms App", false, new String[]{"android.permission.READ_SMS"}, "android.permission.READ_SMS");
        TestApps.install("com.example.cam", "Cam App", false, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        TestApps.install("com.example.sys", "Sys App", true, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        // Run after the installs, so the start-up scan sees all three packages.
        TestApps.startApp();
    }

    /** The names the screen, started by intent (or its explicit intent if null), shows in its list. */
    static List<String> names(Class<? extends Activity> screen, Intent intent, int listId, int textId) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Drains posted work, so the adapter has bound its rows before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        // getChildCount counts only rows that were laid out, which is why the class asks for a
        // tall screen; a shorter one would drop rows from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Covers screens whose rows show their name in R.id.appname.
     */
    static List<String> names(Class<? extends Activity> screen, int listId) {
        return names(screen, null, listId, R.id.appname);
    }

    @Test
    public void permissionCardListsAppsHoldingItsGroup() {
        Activity cards = Robolectric.buildActivity(AllPermissionListActivity.class).setup().get();
        // The click stores the group label in the static AppHelper.Single_Permission_Name and
        // starts ParticularPermissionAppActivity; the test then builds that screen with the
        // started intent.
        cards.findViewById(R.id.menu_camera_card_view).performClick();
        assertEquals("Camera", AppHelper.Single_Permission_Name);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(ParticularPermissionAppActivity.class.getName(), next.getComponent().getClassName());
        List<String> apps = names(ParticularPermissionAppActivity.class, next, R.id.allapp_recycler_view, R.id.per_name_txt);
        // Sys App holds CAMERA too, but it is flagged system, and the list is expected to hold Cam
        // App alone.
        assertEquals(List.of("Cam App"), apps);
    }

    @Test
    public void listScreensShowTheirApps() {
        List<String> high = names(HighRiskyAppActivity.class, R.id.allapp_recycler_view);
        // Sms App, holding READ_SMS, is expected on the high-risk screen, and Cam App, holding
        // CAMERA, on the low-risk one.
        assertTrue(high.contains("Sms App") && !high.contains("Cam App"));
        List<String> low = names(LowRiskyAppActivity.class, R.id.allapp_recycler_view);
        assertTrue(low.contains("Cam App") && !low.contains("Sms App"));
        List<String> installed = names(InstallAppsActivity.class, R.id.apps_recyclerview);
        // The installed list leaves out the system-flagged Sys App, which then appears alone on
        // the system screen.
        assertTrue(installed.containsAll(List.of("Sms App", "Cam App")) && !installed.contains("Sys App"));
        assertEquals(List.of("Sys App"), names(SystemAppsActivity.class, R.id.apps_recyclerview));

        // With every user app high-risk (this app too, by its storage permission), the low-risk
        // screen shows its empty text.
        PermissionInfo storage = new PermissionInfo();
        storage.name = "android.permission.READ_EXTERNAL_STORAGE";
        storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // READ_EXTERNAL_STORAGE becomes a defined dangerous permission, and Cam App is removed,
        // the only user app on the low-risk list so far.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(storage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.cam");
        // The screens read lists filled only by the start-up scan, so without this restart the
        // deleted Cam App would still be counted.
        TestApps.startApp();
        Activity lowRisk = Robolectric.buildActivity(LowRiskyAppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lowRisk.findViewById(R.id.notext).getVisibility());
    }

    @Test
    public void detailsListTheGroupsAfterAPermissionTheDeviceDoesNotDefine() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // install returns the PackageInfo it installed, so the test can change it and install it
        // again.
        PackageInfo voice = TestApps.install("com.example.voice", "Voice App", false, new String[]{"android.permission.CAMERA"}, "android.permission.CAMERA");
        // Installed again with a name that no permission on this device has, requested first.
        voice.requestedPermissions = new String[]{"android.permission.ADD_VOICEMAIL", "android.permission.CAMERA"};
        // Flags line up by index with requestedPermissions: ADD_VOICEMAIL is not granted and
        // CAMERA is granted.
        voice.requestedPermissionsFlags = new int[]{0, PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(pm).installPackage(voice);
        // AppApkInfoActivity reads its package from the static selected_package_info, so this is
        // set before the screen is built with no intent.
        AppHelper.selected_package_info = pm.getPackageInfo("com.example.voice", PackageManager.GET_PERMISSIONS);
        // The undefined permission still maps to Telephone, and the list goes on to Camera, in
        // request order.
        assertEquals(List.of("Telephone", "Camera"), names(AppApkInfoActivity.class, null, R.id.permision_recycler_view, R.id.per_name_txt));
    }

    /** An interstitial that has loaded: it shows, or fails to show when failing is set. */
    static class LoadedAd extends InterstitialAd {
        /**
         * Set by the screen; show calls it, so the screen must have set it before showing.
         */
        FullScreenContentCallback callback;
        /**
         * Counts show calls, so the tests can check the ad is shown once and not reused.
         */
        int shows;
        boolean failing;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shows++;
            if (failing) {
                // The error code and texts only reach the screen's failure callback.
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "not shown", "test"));
            } else {
                callback.onAdShowedFullScreenContent();
            }
        }
    }

    /**
     * The app is in the foreground: Robolectric's ProcessLifecycleOwner, kept from an earlier
     * test's app, does not follow the activities of this one.
     */
    static void inForeground() {
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).setCurrentState(Lifecycle.State.RESUMED);
    }

    /** Starts the screen once its own ad loads have ended, and hands it the given loaded ad. */
    static Activity startWithAd(Class<? extends Activity> screen, LoadedAd ad) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // The looper is drained first, so the screen's own ad loads have ended before the field is
        // set below.
        shadowOf(Looper.getMainLooper()).idle();
        // Without this, the process lifecycle keeps whatever state an earlier test left.
        inForeground();
        // getDeclaredField finds only fields the screen class itself declares, and the field is
        // set without setAccessible, so it must be reachable from this package or set throws.
        screen.getDeclaredField("ad_mob_interstitial").set(activity, ad);
        return activity;
    }

    @Test
    public void storeUserGetsOneBannerAndLeavesAfterTheInterstitial() throws Exception {
        // The install source is set before startApp, so the rerun onCreate sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo(
                RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending", "com.android.vending");
        TestApps.startApp();
        for (Class<? extends Activity> screen : List.of(AllPermissionListActivity.class, ParticularPermissionAppActivity.class,
                AppApkInfoActivity.class, HighRiskyAppActivity.class, LowRiskyAppActivity.class, InstallAppsActivity.class, SystemAppsActivity.class)) {
            // Pausing and resuming checks that the screen does not add a second banner when it
            // comes back.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            controller.pause().resume();
            // The screen name is the failure message, so a failing loop run says which screen
            // broke.
            assertEquals(screen.getSimpleName(), 1, ((ViewGroup) controller.get().findViewById(R.id.ad_layout)).getChildCount());
        }

        for (Class<? extends Activity> screen : List.of(AllPermissionListActivity.class, HighRiskyAppActivity.class,
                LowRiskyAppActivity.class, InstallAppsActivity.class, SystemAppsActivity.class)) {
            LoadedAd ad = new LoadedAd();
            // On back, the screen shows the loaded ad and stays open until dismissal; only then
            // does it finish.
            Activity activity = startWithAd(screen, ad);
            activity.onBackPressed();
            assertEquals(1, ad.shows);
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            ad.callback.onAdDismissedFullScreenContent();
            assertTrue(activity.isFinishing());

            LoadedAd failing = new LoadedAd();
            // When showing fails, the failure callback finishes the screen at once, without
            // waiting for a dismissal.
            failing.failing = true;
            activity = startWithAd(screen, failing);
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }

        // A card opens its list once the ad is dismissed; the used ad is not shown again.
        LoadedAd ad = new LoadedAd();
        // The camera card's click shows the ad and holds back the list screen until the ad is
        // dismissed.
        Activity cards = startWithAd(AllPermissionListActivity.class, ad);
        cards.findViewById(R.id.menu_camera_card_view).performClick();
        assertNull(shadowOf(cards).getNextStartedActivity());
        ad.callback.onAdDismissedFullScreenContent();
        assertNotNull(shadowOf(cards).getNextStartedActivity());
        // A second card opens its list at once: shows stays at 1, so the used ad is not shown
        // again.
        cards.findViewById(R.id.menu_sms_card_view).performClick();
        assertEquals(1, ad.shows);
        assertNotNull(shadowOf(cards).getNextStartedActivity());
    }
}
