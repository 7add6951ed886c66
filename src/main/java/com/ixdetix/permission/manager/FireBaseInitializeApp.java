/*
 * Application class that sets up shared services at process start in a fixed order: an analytics
 * app-open event, FastSave storage, ad ids from a native library, the installer-store flag,
 * monitoring preferences and databases, the open-ad manager, an app data scan, and a billing
 * check. Purchase state is kept only as a FastSave boolean under REMOVE_ADS_KEY. That boolean is
 * written by the start-up query, by purchase updates and by acknowledgement callbacks, and read
 * back through IsAdPurchased. The instance and the billing client sit in static fields so static
 * helpers can reach them.
 */
package com.ixdetix.permission.manager;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.db.DbHistoryExecutor;
import com.ixdetix.permission.manager.appmonitor.db.DbIgnoreExecutor;
import com.ixdetix.permission.manager.appmonitor.util.PreferenceManager;
import com.ixdetix.permission.manager.classes.ScanAllDataList;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication implements PurchasesUpdatedListener {
    /**
     * Set in onCreate, so getInstance returns null before that runs.
     */
    private static FireBaseInitializeApp fire_base_app;
    private static BillingClient mBillingClient;
    /**
     * Both flags only mirror the last FastSave read made by IsAdPurchased and IsGooglePlayUser.
     */
    private static boolean is_ad_purchased=false;
    private static boolean is_google_user=false;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Installer package names that count as a store install. isInstalledVia compares the installer
     * against all six, ignoring case.
     */
    private static final String google_play_store_package = "com.android.vending";
    private static final String amazon_store_package = "com.amazon.venezia";
    private static final String samsung_store_package = "com.sec.android.app.samsungapps";
    private static final String xiomi_store_package = "com.xiaomi.market";
    private static final String oppo_store_package = "com.oppo.market";
    private static final String vivo_store_package = "com.vivo.appstore";

    /**
     * Implemented in native-lib, which the static block below loads. The returned text must hold
     * at least seven parts separated by "::".
     */
    public native String StringADMobCode();

    static {
        // Runs when the class is loaded, before onCreate, so StringADMobCode is bound in time. If
        // the library is missing, loading fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle firebase_props = new Bundle();
        firebase_props.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "OpenApp");
        firebase_props.putString(FirebaseAnalytics.Param.SCREEN_NAME, "App Open");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, firebase_props);

        // Must come before every FastSave read or write below, including the billing callbacks.
        FastSave.init(getApplicationContext());

        // Parts 0 to 6 go by position into the seven ad ids. Extra parts are ignored, and fewer
        // than seven throws ArrayIndexOutOfBoundsException, which stops start-up.
        String[] ad_url_temp = StringADMobCode().split("::");
        EUGeneralHelper.ad_mob_pub_id = ad_url_temp[0];
        EUGeneralHelper.ad_mob_app_id = ad_url_temp[1];
        EUGeneralHelper.ad_mob_banner_ad_id = ad_url_temp[2];
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = ad_url_temp[3];
        EUGeneralHelper.ad_mob_interstitial_ad_id = ad_url_temp[4];
        EUGeneralHelper.ad_mob_native_ad_id = ad_url_temp[5];
        EUGeneralHelper.ad_mob_app_open_ad_id = ad_url_temp[6];
        try {

            boolean userType = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, userType);

        } catch (Exception EX) {
            // If the installer lookup throws, the user is recorded as a store user.
            EX.printStackTrace();
            FastSave.getInstance().saveBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, true);
        }

        try {
            PreferenceManager.init(this);
            DbIgnoreExecutor.init(getApplicationContext());
            DbHistoryExecutor.init(getApplicationContext());
            DataManager.init();

        } catch (Exception ex) {
            // A failure in any monitoring initialiser is rethrown unchecked, which aborts
            // application start-up.
            throw new RuntimeException(ex);
        }

        new AppOpenManager(this);
        ScanAllDataList.GetData(this);

        CheckInAppPurchase();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before onCreate, so classes in secondary dex files can load on releases
        // without built-in multidex support.
        MultiDex.install(this);
    }

    public static boolean isInstalledViaGooglePlay(Context context) {
        return isInstalledVia(context);
    }

    /**
     * Returns false when no installer is recorded, and true only for one of the six listed store
     * packages.
     */
    public static boolean isInstalledVia(Context context) {
        final String installer = getInstallerPackageName(context);
        if (installer == null) return false;
        return installer.equalsIgnoreCase(google_play_store_package) || installer.equalsIgnoreCase(samsung_store_package) || installer.equalsIgnoreCase(amazon_store_package) || installer.equalsIgnoreCase(xiomi_store_package) || installer.equalsIgnoreCase(oppo_store_package) || installer.equalsIgnoreCase(vivo_store_package);
    }

    private static String getInstallerPackageName(Context context) {
        try {
            final String packageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            // From API 30 the code uses getInstallSourceInfo. Older releases, and a null result,
            // fall back to getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                InstallSourceInfo appInfo = pm.getInstallSourceInfo(packageName);
                if (appInfo != null) {
                    return appInfo.getInstallingPackageName();
                }
            }
            return pm.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException pNameNFEx) {
            // An unknown package name yields an installer name that matches none of the stores, so
            // the caller gets false.
            return "";
        }
    }

    /**
     * Reads the flag saved in onCreate, and gives false if it was never written.
     */
    public static boolean IsGooglePlayUser() {
        is_google_user = FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false);
        return is_google_user;
    }

    private void CheckInAppPurchase() {

        // The billing builder requires pending purchases to be enabled. setListener routes
        // purchase updates to onPurchasesUpdated.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {
                    // Owned in-app purchases are queried whatever result code the setup returned.
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            new PurchasesResponseListener() {
                                public void onQueryPurchasesResponse(
                                        BillingResult billingResult, List<Purchase> purchases) {
                                    // Matching looks for the product id as a substring of the
                                    // list's text form. Any start whose query returns no matching
                                    // purchase saves false, so the flag is recomputed on every
                                    // launch.
                                    String purchase_det = purchases.toString();
                                    if (purchase_det.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
                                        Log.e("InitializeApp", "Ads Purchased.....");
                                    } else {
                                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false);
                                        Log.e("InitializeApp", "Ads Not Purchased.....");
                                    }
                                }
                            }
                    );
                }
                catch (Exception ExInApp){
                    ExInApp.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Reads REMOVE_ADS_KEY with a default of false, so ads count as not purchased until a billing
     * callback writes true.
     */
    public static boolean IsAdPurchased() {
        is_ad_purchased = FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false);
        Log.e("InitializeApp", "Ads Purchased :- " + is_ad_purchased);
        return is_ad_purchased;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        // On success each purchase is handled in turn. An OK result with a null list does nothing.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                InAppPurchaseHandle(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // The user cancelled the purchase flow; nothing to do.
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED means the user already owns the product, so ads are marked
            // removed without any purchase object.
            FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
            Log.e("InitializeApp", "Ads Purchased.....");

        }

    }

    private void InAppPurchaseHandle(Purchase purchase) {
        // Only the PURCHASED state counts, so pending or unspecified purchases change nothing.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() +"::"+ billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //remove ads
                        FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
                    }
                }
            };

            // An unacknowledged purchase is acknowledged first, and the flag is set only if that
            // succeeds, whatever its product.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);

            } else {
                // An acknowledged purchase sets the flag only when its product list contains the
                // remove-ads id exactly.
                List<String> products = purchase.getProducts();
                if (products.contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean(EUGeneralHelper.REMOVE_ADS_KEY, true);
                }
            }
        }
    }

}
