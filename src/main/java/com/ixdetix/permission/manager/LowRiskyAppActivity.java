/*
 * Lists the installed non-system apps that have no non-system Contacts, SMS, Telephone or Storage
 * entry in the shared AppHelper.array_PermisionClass table, and shows them in a RecyclerView with
 * optional AdMob ads around it. onCreate takes a snapshot of installed packages and starts
 * GetInstalledAppsDataTask. On a background thread, the task builds an AllAppsClass for each
 * non-system package, records that package's permission entries, collects the names to exclude
 * into values, and then filters. The result is handed to the main thread through data_handler,
 * which either attaches the adapter or shows the empty text. Each resume reruns the consent and
 * preference checks that decide whether ads load, and back navigation can pass through an
 * interstitial before finishing.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.LowRiskAppsAdsAdapter;
import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.ixdetix.permission.manager.classes.Permission;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class LowRiskyAppActivity extends AppCompatActivity {

    PackageManager packageManager;
    public Activity this_activity;
    GetInstalledAppsDataTask get_apps_data_task;
    /**
     * Read once in onCreate, so packages installed or removed later are not seen until the
     * activity is created again.
     */
    List<PackageInfo> packageList;
    TextView noText;
    ImageView img_back;

    Animation push_animation;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;

    /**
     * Static, so it is shared across instances of this activity; it holds the app names to exclude
     * and is rebuilt at the start of every task run.
     */
    public static ArrayList<String> values = new ArrayList<String>();
    /**
     * Static list that Add_Value appends to; getPermissionsByPackageName clears it first, so it
     * only ever holds the entries of the most recently scanned package.
     */
    static ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<PermissionListClass>();

    RecyclerView all_app_recycler_view;
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();
    /**
     * Filled on the background thread and passed as-is to LowRiskAppsAdsAdapter once message 0
     * arrives on the main thread.
     */
    ArrayList<Object> array_all_apps_ads_final = new ArrayList<>();
    AllAppsClass all_apps_data;

    AVLoadingIndicatorView apps_av_loading;

    RecyclerView.Adapter install_apps_adapter_ads;

    InterstitialAd ad_mob_interstitial;

    /**
     * Bound to the main looper, so the message posted from doInBackground runs its view work on
     * the UI thread.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // The loader is hidden here only for a non-empty list. An empty list
                        // shows the no-apps text, and onPostExecute still hides the loader.
                        if (array_all_apps_ads_final != null && array_all_apps_ads_final.size() > 0) {
                            apps_av_loading.setVisibility(View.GONE);
                            install_apps_adapter_ads = new LowRiskAppsAdsAdapter(LowRiskyAppActivity.this, array_all_apps_ads_final);
                            all_app_recycler_view.setAdapter(install_apps_adapter_ads);
                        } else {
                            noText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 99:
                    dismissProgressBar();
                    break;

                default:
                    break;
            }
        }
    };


    List<PackageInfo> array_package_info = new ArrayList<>();

    ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_low_risky_applist);

        // Set true on entry; DisplayInterstitialAd sets it false while an interstitial is on
        // screen, and BackScreen sets it true again.
        EUGeneralHelper.is_show_open_ad = true;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        packageManager = getPackageManager();
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        noText = findViewById(R.id.notext);
        apps_av_loading = findViewById(R.id.apps_av_loading);
        apps_av_loading.setVisibility(View.VISIBLE);
        noText.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        this_activity = this;

        findViewsById();

        // Started after findViewsById so the RecyclerView and its layout manager exist before the
        // handler calls setAdapter.
        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();

    }

    private void findViewsById() {
        all_app_recycler_view = findViewById(R.id.allapp_recycler_view);
        // The list's size does not depend on its content, which lets RecyclerView skip relayout of
        // the whole view on item changes.
        all_app_recycler_view.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        all_app_recycler_view.setLayoutManager(layoutManager);
    }


    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // The shared lists are emptied first so a rerun in the same process, especially of
                // the static values list, starts without earlier names.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();
                values.clear();
                array_All_PermissionClass.clear();

                for (PackageInfo packageInfoAll : packageList) {
                    
                    // Packages whose FLAG_SYSTEM bit is set are skipped entirely, so they never
                    // reach any of the lists below.
                    if (!isSystemPackage(packageInfoAll)) {

                        String app_name = packageManager.getApplicationLabel(packageInfoAll.applicationInfo).toString();

                        String app_package = packageInfoAll.packageName;

                        String app_version = "";
                        // If the package cannot be found at this point, the version keeps its
                        // initial value and the app is still added.
                        try {
                            app_version = getPackageManager().getPackageInfo(app_package, 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        String install_time = AppHelper.formatDate(packageInfoAll.firstInstallTime);
                        String last_update_time = AppHelper.formatDate(packageInfoAll.lastUpdateTime);

                        Drawable icon_drawable = packageManager.getApplicationIcon(packageInfoAll.applicationInfo);

                        all_apps_data = new AllAppsClass();

                        all_apps_data.app_name = app_name.trim();
                        all_apps_data.app_package = app_package.trim();
                        all_apps_data.app_version = app_version;
                        all_apps_data.install_time = install_time.trim();
                        all_apps_data.last_update_time = last_update_time.trim();
                        all_apps_data.icon_drawable = icon_drawable;
                        all_apps_data.packageInfo = packageInfoAll;
                        array_all_apps.add(all_apps_data);

                        array_all_apps_ads.add(all_apps_data);

                        array_package_info.add(packageInfoAll);

                        // Replaces array_PermissionClass with this package's permission entries,
                        // passing true as the system-app flag.
                        getPermissionsByPackageName(app_name, app_package, true, icon_drawable);

                    }
                }

                // Collect non-system apps that use contacts, SMS, telephone or storage permissions
                for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++) {

                    // Permission names are compared ignoring case, so an entry named "sms" with
                    // Permission_System_App false still puts its app name into values.
                    if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Contacts")
                            || AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("SMS")
                            || AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Telephone")
                            || AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Storage")) {
                        if (!AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                            // The contains check keeps each app name in values only once, however
                            // many matching permissions that app has.
                            if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                                values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                            }
                        }
                    }
                }


                // Keep only the apps not collected above
                for (int i = 0; i < array_all_apps_ads.size(); i++) {
                    // Every element added to array_all_apps_ads above is an AllAppsClass, so the
                    // cast holds.
                    AllAppsClass appData = (AllAppsClass) array_all_apps_ads.get(i);
                    String app_name = appData.app_name.trim();

                    // Apps are matched by trimmed label, not by package name. With values =
                    // ["Foo"] and apps "Foo" and "Bar", only "Bar" reaches the final list, and any
                    // two apps sharing the label "Foo" would both be dropped.
                    if (!values.contains(app_name)) {
                        array_all_apps_ads_final.add(appData);
                    }
                }

                // If an exception is thrown before this line, no message is sent: the list stays
                // empty, and only onPostExecute hides the loader.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns, whether or not message 0 was
            // sent.
            dismissProgressBar();
        }
    }


    public void showProgressBar() {
        apps_av_loading.setVisibility(View.VISIBLE);
    }


    public void dismissProgressBar() {
        apps_av_loading.setVisibility(View.GONE);
    }

    /**
     * A nonzero result of the bitwise AND means the FLAG_SYSTEM bit is set; any other flags in the
     * value do not affect the test.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Fetches the package's requested permissions again and appends one PermissionListClass to
     * array_PermissionClass per permission that Permission.transformText can name. Each entry
     * records whether the permission is granted and whether it is dangerous.
     */
    protected String getPermissionsByPackageName(String app_name, String pkg_name, boolean System_App, Drawable icon_drawable) {
        // Cleared on every call, so the entries of earlier packages are discarded.
        array_PermissionClass.clear();
        StringBuilder data = new StringBuilder();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS);

            // Any exception, such as a package that is no longer found or a missing permission
            // array, is printed and ends the scan of this package with whatever entries were
            // already added.
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {

                String requestedpermission = packageInfo.requestedPermissions[i];

                // Permissions with no short name are skipped; when there are several names, only
                // the first one is stored.
                List<String> permissionshortname = Permission.transformText(this, requestedpermission);
                if (permissionshortname.size() == 0) {
                    continue;
                }

                // The grant check and isDangerous together give the four combinations of the
                // isDangerous and isGranted flags passed to Add_Value.
                if (AppHelper.packageManager.checkPermission(requestedpermission, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    if (isDangerous(requestedpermission, AppHelper.packageManager)) {
                        Add_Value(packageInfo, app_name, permissionshortname.get(0), pkg_name, true, true, System_App, icon_drawable);
                    } else {
                        Add_Value(packageInfo, app_name, permissionshortname.get(0), pkg_name, false, true, System_App, icon_drawable);
                    }
                } else {
                    if (isDangerous(requestedpermission, AppHelper.packageManager)) {
                        Add_Value(packageInfo, app_name, permissionshortname.get(0), pkg_name, true, false, System_App, icon_drawable);
                    } else {
                        Add_Value(packageInfo, app_name, permissionshortname.get(0), pkg_name, false, false, System_App, icon_drawable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    private static boolean isDangerous(String permissionName, PackageManager packageManager) {
        try {
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permissionName, PackageManager.GET_META_DATA);
            // Only the base level counts: extra flag bits besides PROTECTION_DANGEROUS are masked
            // out.
            return (permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission this device does not define is not dangerous; the caller's loop goes on.
            return false;
        }
    }

    /**
     * Static helper that copies its arguments into a new PermissionListClass and appends it to the
     * static array_PermissionClass.
     */
    private static void Add_Value(PackageInfo packageInfo, String appName, String permisionName, String packageName, boolean isDangerous, boolean isGranted, boolean isSystemApp, Drawable icon_drawable) {
        PermissionListClass permissionListClass = new PermissionListClass();
        permissionListClass.Permission_App_Name = appName;
        permissionListClass.Permission_Name = permisionName;
        permissionListClass.Permission_PkgName = packageName;
        permissionListClass.Permission_isDangerous = isDangerous;
        permissionListClass.Permission_isGRANTED = isGranted;
        permissionListClass.Permission_System_App = isSystemApp;
        permissionListClass.packageInfo = packageInfo;
        permissionListClass.icon_drawable = icon_drawable;
        array_PermissionClass.add(permissionListClass);
    }


    /**
     * Ads are considered only when REMOVE_ADS is false and the device is online; EEA users also
     * need ADS_CONSENT_SET, otherwise the consent flow runs instead. In every other branch the ad
     * layout is hidden.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(this, this);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    /**
     * Both ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is set; otherwise the ad area is
     * hidden.
     */
    private void AdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume lets ads load once the activity is shown again after the consent
        // flow, with LoadAdMobBannerAd replacing the earlier banner.
        AdMobConsent();
    }

    private void LoadAdMobBannerAd() {

        Bundle extras = new Bundle();
        // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is set; otherwise a plain
        // request is built.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();

        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // The adaptive banner height is derived from the current screen width in dp, so it follows
        // the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }


    private void LoadAdMobInterstitialAd() {

        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Loading is asynchronous: ad_mob_interstitial stays null until onAdLoaded fires, so a
            // back press before then closes the screen without an ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the app process is at least STARTED; otherwise the screen
            // closes directly.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field once the ad is shown means a later back press finds no ad
                    // and goes straight to BackScreen.
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(LowRiskyAppActivity.this);
        // Set right after show is called; either dismissing the ad or failing to show it leads to
        // BackScreen, which sets the flag back to true.
        EUGeneralHelper.is_show_open_ad = false;
    }


    /**
     * The only exit path from this screen; every back route, with or without an ad, ends here.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An interstitial is tried only for GOOGLE_PLAY_STORE_USERS_ONLY users who have not
        // removed ads; every other case finishes immediately.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }
}
