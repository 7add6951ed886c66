/*
 * Robolectric tests of the ad and remove-ads behaviour on StartActivity and on two list screens,
 * driven through AppStartTest's helpers. Each test first shapes the environment: installer
 * package, network state, owned purchases and stored FastSave flags. It then restarts the app with
 * startApp so the start-up checks read that state, launches a screen, and inspects view
 * visibility, the dialogs shown and the REMOVE_ADS flag. Owned purchases sit in a static list, so
 * tearDown empties it after every test.
 */
package com.ixdetix.permission.manager;

import static com.ixdetix.permission.manager.AppStartTest.idle;
import static com.ixdetix.permission.manager.AppStartTest.launch;
import static com.ixdetix.permission.manager.AppStartTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.TestBilling;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdView;
import com.ixdetix.permission.manager.OtherVersionScreensTest.LoadedAd;
import com.ixdetix.permission.manager.activity.AllPermissionListActivity;
import com.ixdetix.permission.manager.activity.StartActivity;
import com.ixdetix.permission.manager.appads.MyInterstitialAdsManager;
import com.ixdetix.permission.manager.appmonitor.ui.PermissionWiseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsAndBillingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so counts computed in the background are in place
        // by the time launch returns.
        AppStartTest.directTasks();
    }

    @After
    public void tearDown() {
        // The purchase list is static and would otherwise carry over into the next test's
        // start-up.
        TestBilling.clear();
    }

    private void storeUser() {
        // Records the store installer as this app's installing and initiating package. Tests that
        // skip this call run as a non-store user.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
    }

    private void offline() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An empty NetworkCapabilities has no internet capability, so the active network counts as
        // offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    private static boolean removeAds() {
        // Reads the persisted remove-ads flag, which is false when it was never written.
        return FastSave.getInstance().getBoolean("REMOVE_ADS", false);
    }

    private static int visibility(StartActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Clicks the ad-free icon and returns the purchase dialog it opened. */
    private static Dialog openPurchaseDialog(StartActivity activity) {
        activity.findViewById(R.id.img_ad_free).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void adFreeIconOpensPurchaseDialogUnpaidGrantsNothing() {
        storeUser();
        startApp();
        StartActivity activity = launch();
        assertEquals(View.VISIBLE, visibility(activity, R.id.img_ad_free));

        Dialog dialog = openPurchaseDialog(activity);
        // Pressing Yes with no owned purchase ends the flow without granting anything: the dialog
        // closes and the icon stays visible.
        dialog.findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(removeAds());
        assertEquals(View.VISIBLE, visibility(activity, R.id.img_ad_free));

        dialog = openPurchaseDialog(activity);
        dialog.findViewById(R.id.dialog_conform_btn_no).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void paidPurchaseRemovesAds() {
        storeUser();
        startApp();
        StartActivity activity = launch();
        // The purchase is added after start-up, so only the purchase flow can see it. It is
        // unacknowledged, and the flag is still expected to be set.
        TestBilling.own("token", false);

        openPurchaseDialog(activity).findViewById(R.id.dialog_conform_btn_yes).performClick();
        idle();

        assertTrue(removeAds());
        assertEquals(View.GONE, visibility(activity, R.id.ad_layout));
        assertEquals(View.GONE, visibility(activity, R.id.img_ad_free));
    }

    @Test
    public void onlineStoreUserSeesBanner() {
        storeUser();
        startApp();
        StartActivity activity = launch();

        ViewGroup adLayout = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
    }

    @Test
    public void ownedPurchaseAtStartOrOfflineHidesAdArea() {
        storeUser();
        // The purchase is owned before startApp, so start-up alone sets REMOVE_ADS, without any
        // dialog.
        TestBilling.own("token", true);
        startApp();
        assertTrue(removeAds());
        StartActivity owned = launch();
        assertEquals(View.GONE, visibility(owned, R.id.ad_layout));
        assertEquals(View.GONE, visibility(owned, R.id.img_ad_free));

        // A non-store user is covered by AppStartTest.
        TestBilling.clear();
        offline();
        // Restarting offline with no purchase leaves the flag false, yet the ad area is still
        // expected to be hidden.
        startApp();
        assertFalse(removeAds());
        assertEquals(View.GONE, visibility(launch(), R.id.ad_layout));
    }

    @Test
    public void eeaUserIsAskedForConsentBeforeAds() {
        storeUser();
        startApp();
        // The flag is written after startApp and before launch, so only StartActivity reads it.
        FastSave.getInstance().saveBoolean("EEA_USER", true);
        StartActivity activity = launch();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Ads stay hidden while the consent question is open.
        assertEquals(View.GONE, visibility(activity, R.id.ad_layout));
        // The negative answer records that consent was answered and switches to non-personalized
        // ads.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
    }

    @Test
    public void backShowsExitDialogWhoseCancelCloses() {
        // There is no storeUser call, so this test runs as a non-store user and back shows the
        // app's own exit dialog.
        startApp();
        StartActivity activity = launch();

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_exit_rel_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backShowsExitScreenOnlyForOnlineStoreUserWithAds() {
        storeUser();
        startApp();
        StartActivity activity = launch();

        // The stand-in's exit screen has no dialog_exit_rel_cancel; the app's exit dialog has.
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_rel_cancel));
        // Each onBackPressed reads the current flags, so changing them between presses changes
        // which screen appears. With ads removed, and then while offline, back gives the app's
        // exit dialog.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        activity.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_rel_cancel));
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        offline();
        activity.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_rel_cancel));
    }

    /**
     * Back on the screen leaves at once without an ad; with a loaded one, it leaves once the ad is
     * dismissed, or at once when the ad cannot be shown.
     */
    private static void backWaitsForTheInterstitial(Class<? extends Activity> screen, Intent intent) throws Exception {
        // The first pass has no loaded interstitial, so back finishes the screen at once.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With failing false, the ad shows and the screen waits for it to be dismissed. With
        // failing true, the ad cannot show and the screen finishes immediately.
        for (boolean failing : new boolean[]{false, true}) {
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            LoadedAd ad = new LoadedAd();
            ad.failing = failing;
            // Reflection puts the LoadedAd into the screen's interstitial manager as if it had
            // loaded. If a field is renamed, getDeclaredField throws, which is why the method
            // declares Exception.
            Field manager = screen.getDeclaredField("interstitialAdManager");
            manager.setAccessible(true);
            Field loaded = MyInterstitialAdsManager.class.getDeclaredField("ad_mob_interstitial");
            loaded.setAccessible(true);
            loaded.set(manager.get(activity), ad);
            OtherVersionScreensTest.inForeground();
            activity.onBackPressed();
            assertEquals(1, ad.shows);
            // The screen's simple name is the assertion message, so a failure tells which of the
            // two screens broke.
            assertEquals(screen.getSimpleName(), failing, activity.isFinishing());
            if (!failing) {
                // Invoking the callback the screen registered plays the user closing the ad.
                ad.callback.onAdDismissedFullScreenContent();
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void backOnStoreUserScreensWaitsForTheInterstitial() throws Exception {
        storeUser();
        startApp();
        // Each screen is started with the extra it takes: FILTER true for the permission list, and
        // TYPE "SMS" for the group screen.
        backWaitsForTheInterstitial(AllPermissionListActivity.class, new Intent(app, AllPermissionListActivity.class).putExtra("FILTER", true));
        backWaitsForTheInterstitial(PermissionWiseActivity.class, new Intent(app, PermissionWiseActivity.class).putExtra("TYPE", "SMS"));
    }
}
