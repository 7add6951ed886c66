/*
 * Lists the user-installed apps on the device, with their permissions, and shows AdMob ads when
 * the stored flags allow them. onCreate reads the installed packages and starts
 * GetInstalledAppsDataTask, which turns the non-system ones into AllAppsClass rows in the
 * background. It then posts message 0 to data_handler, which builds the RecyclerView on the main
 * thread. Each onResume runs the consent check, which either loads a banner and an interstitial or
 * hides the ad area. Back presses go through the loaded interstitial, if any, before BackScreen
 * closes the screen.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.InstalledAppsAdsAdapter;
import com.ixdetix.permission.manager.classes.AllAppsClass;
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

public class InstallAppsActivity extends Activity {
    /**
     * Set only once a background load has produced at least one row.
     */
    RecyclerView.Adapter install_apps_adapter_ads;
    RecyclerView mRecyclerView;
    PackageManager packageManager;
    AllAppsClass all_apps_data;
    TextView noText;
    AVLoadingIndicatorView av_loading_view,apps_av_loading;
    RelativeLayout rel_back,rel_ad_layout;
    Animation push_animation;
    /**
     * Started once from onCreate; its doInBackground fills the three lists below.
     */
    GetInstalledAppsDataTask get_apps_data_task;

    ArrayList<Object> array_all_apps = new ArrayList<>();
    /**
     * Receives the same row objects as array_all_apps and is the list handed to the adapter.
     */
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();
    List<PackageInfo> array_package_info = new ArrayList<>();
    /**
     * Read on the main thread in onCreate, then only iterated by the background task.
     */
    List<PackageInfo> packageList;

    AdRequest banner_adRequest,interstitial_adRequest;
    InterstitialAd ad_mob_interstitial;

    /**
     * Bound to the main looper, so the background task can hand results here and touch views
     * safely. Message 0 builds the list, or shows the empty text when no user app was found.
     * Message 99 hides the loading indicator.
     */
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            if (what == 0) {
                try {
                    // An empty list leaves the RecyclerView without an adapter and shows noText
                    // instead.
                    if(array_all_apps_ads.size() > 0) {
                        mRecyclerView = findViewById(R.id.apps_recyclerview);
                        mRecyclerView.setHasFixedSize(true);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(InstallAppsActivity.this);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        install_apps_adapter_ads = new InstalledAppsAdsAdapter(InstallAppsActivity.this,array_all_apps_ads);
                        mRecyclerView.setAdapter(install_apps_adapter_ads);
                    } else {
                        noText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else if (what == 99) {
                dismissProgressBar();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(InstallAppsActivity.this);
        setContentView(R.layout.activity_install_apps);
        // Set to true here and again in BackScreen, and set to false just after an interstitial is
        // shown.
        EUGeneralHelper.is_show_open_ad = true;

        push_animation = AnimationUtils.loadAnimation(this,R.anim.view_push);
        // Uses the same view id as apps_av_loading below, so both fields point at one indicator.
        av_loading_view = findViewById(R.id.apps_av_loading);
        av_loading_view.setVisibility(View.GONE);
        packageManager = getPackageManager();
        // GET_PERMISSIONS makes each PackageInfo carry the app's requested permissions; those
        // PackageInfo objects are stored on every row.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        noText = findViewById(R.id.notext);
        apps_av_loading = findViewById(R.id.apps_av_loading);
        noText.setVisibility(View.GONE);
        apps_av_loading.setVisibility(View.GONE);

        rel_back = findViewById(R.id.rel_back);
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        // AsyncTask.execute runs doInBackground off the main thread, while onPreExecute and
        // onPostExecute run on it.
        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();
    }

    @Override
    public void onBackPressed() {
        // The interstitial is only tried when the store flag is set and ads were not removed;
        // otherwise the screen closes at once.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
            if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen loads a fresh banner and interstitial
        // again.
        AdMobConsent();
    }

    // Check EU User Consent
    private void AdMobConsent() {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            if(EUGeneralClass.isOnline(InstallAppsActivity.this)) {
                if(FastSave.getInstance().getBoolean("EEA_USER",false)) {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(InstallAppsActivity.this,InstallAppsActivity.this);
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

    // Ads Process
    private void AdsProcess() {
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)) {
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

    // Back Screen
    private void BackScreen() {
        // Reset before finish so the flag is true again once this screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // The exit transition is applied after finish so it animates this activity's close.
        AppConstants.overridePendingTransitionExit(InstallAppsActivity.this);
    }

    // AdMob Banner Ad
    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The "npa" = "1" network extra asks AdMob for non-personalized ads; it is attached only
        // when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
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
        AdView adView = new AdView(InstallAppsActivity.this);
        // The size must be set before loadAd; it is computed from the current screen width.
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // Gives an anchored adaptive banner for the current orientation, sized to the full screen
        // width in dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(InstallAppsActivity.this, getResources().getConfiguration().screenWidthDp);
    }

    // AdMob Interstitial Ad
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // Loading is asynchronous: the field is filled later in the callback, so a back press
            // before then finds null and just closes the screen.
            InterstitialAd.load(InstallAppsActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Clearing the field on failure makes ShowAdMobInterstitialAd fall
                            // back to BackScreen.
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the whole app process is at least STARTED, meaning it is
            // in the foreground; otherwise the screen closes without an ad.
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
        if(ad_mob_interstitial != null) {
            // Both dismissal and failure to show end in BackScreen, so the screen closes whatever
            // happens to the ad.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    BackScreen();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    BackScreen();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field once shown keeps the same ad object from being shown
                    // again on a later back press.
                    ad_mob_interstitial = null;
                }
            });
        }
        ad_mob_interstitial.show(InstallAppsActivity.this);
        // Cleared right after show, so while the interstitial is on screen the flag reads false
        // until BackScreen sets it true again.
        EUGeneralHelper.is_show_open_ad = false;
    }

    public void showProgressBar() {
        av_loading_view.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        av_loading_view.setVisibility(View.GONE);
    }

    private boolean isSystemPackage(PackageInfo packageInfo) {
        // Bitwise test of FLAG_SYSTEM in the application flags, so any app marked as system,
        // updated or not, is left out of the list.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public class GetInstalledAppsDataTask extends AsyncTask<String,Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the indicator is visible
            // while packages are read.
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // Clearing first keeps a second run of the task from duplicating rows.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();

                for (PackageInfo packageInfo : packageList) {
                    if(!isSystemPackage(packageInfo)) {
                        String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String app_package_name = packageInfo.packageName;
                        // Stays empty when the package can no longer be found, for example if it
                        // was uninstalled after packageList was read.
                        String version = "";
                        try {
                            version =
                                    getPackageManager().getPackageInfo(app_package_name, 0).versionName;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        String installDate = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String updateDate = AppHelper.formatDate(packageInfo.lastUpdateTime);
                        Drawable iconDrawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                        // all_apps_data is a shared field reassigned on each pass; each row is
                        // still a new object, and that same object goes into both lists.
                        all_apps_data = new AllAppsClass();
                        all_apps_data.app_name = appName.trim();
                        all_apps_data.app_package = app_package_name.trim();
                        all_apps_data.app_version = version;
                        all_apps_data.install_time = installDate.trim();
                        all_apps_data.last_update_time = updateDate.trim();
                        all_apps_data.icon_drawable = iconDrawable;
                        all_apps_data.packageInfo = packageInfo;

                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);
                        array_package_info.add(packageInfo);
                    }
                }
                // Sent only when the loop finishes; an exception skips it, so neither the list nor
                // the empty text is shown.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is unused; the rows reach the UI through data_handler rather than
            // onPostExecute.
            return null;
        }

        protected void onPostExecute(final String response) {
            // Runs on the main thread whether or not the loop threw, so the indicator always hides
            // when the task ends.
            dismissProgressBar();
        }
    }
}
