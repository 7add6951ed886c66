/*
 * Lists the installed packages that carry the system flag, builds one record per package on a
 * background task, and hands the records to a scrolling list through a main-thread handler.
 * onCreate reads the package list once, then starts the task; the task fills shared lists that the
 * handler later binds to the adapter. Each resume re-checks saved flags and network state to show
 * or hide a banner and preload an interstitial. Pressing back may show that interstitial, and
 * BackScreen finishes the screen either after it closes or straight away.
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

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.SystemAppsAdsAdapter;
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

public class SystemAppsActivity extends Activity
{

    RecyclerView mRecyclerView;
    /**
     * Built in the handler over array_all_apps_ads, so it stays null when no records were found.
     */
    RecyclerView.Adapter system_apps_adapter_ads;

    TextView noText;
    RelativeLayout rel_back;
    RelativeLayout rel_ad_layout;

    PackageManager packageManager;

    /**
     * Read on the main thread in onCreate before the task starts; doInBackground only iterates it.
     */
    List<PackageInfo> packageList;
    /**
     * The three lists are filled in step, one entry per system package, but only
     * array_all_apps_ads reaches the adapter.
     */
    List<PackageInfo> array_package_info = new ArrayList<>();

    AllAppsClass all_apps_data;
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    AdRequest banner_adRequest;

    GetSystemAppsDataTask get_apps_data_task;

    Animation push_animation;

    AVLoadingIndicatorView apps_av_loading;

    /**
     * Built during activity construction, so messages sent from the background task run on that
     * thread's looper. what 0 binds the list or shows the empty text; what 99 hides the loader.
     */
    private Handler data_handler = new Handler(Looper.myLooper()) {

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {

            switch(msg.what) {

                case 0:

                    try {

                        // With zero system packages, or a loop that threw before adding any, the
                        // empty-text view is shown instead.
                        if(array_all_apps_ads.size() > 0)
                        {

                            mRecyclerView = findViewById(R.id.apps_recyclerview);
                            mRecyclerView.setHasFixedSize(true);

                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SystemAppsActivity.this);
                            mRecyclerView.setLayoutManager(mLayoutManager);

                            system_apps_adapter_ads = new SystemAppsAdsAdapter(SystemAppsActivity.this, array_all_apps_ads);
                            mRecyclerView.setAdapter(system_apps_adapter_ads);
                        }
                        else
                        {

                            noText.setVisibility(View.VISIBLE);

                        }

                    }catch(Exception e) {

                        e.printStackTrace();

                    }

                    break;

                case 99:

                    dismissProgressBar();

                    break;

                default:

                    break;

            }

        };

    };

    @Override
    public void onBackPressed()
    {

        // Only Play Store builds without REMOVE_ADS try the interstitial; every other case closes
        // at once.
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
        {

            if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

                ShowAdMobInterstitialAd();

            }
            else
            {

                BackScreen();

            }

        }
        else
        {

            BackScreen();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(SystemAppsActivity.this);
        setContentView(R.layout.activity_system_apps);
        // Set true here, cleared when an interstitial is shown, and set true again in BackScreen.
        EUGeneralHelper.is_show_open_ad = true;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        noText = findViewById(R.id.notext);
        apps_av_loading = findViewById(R.id.apps_av_loading);

        // Both start hidden; the task's onPreExecute shows the loader before the scan begins.
        noText.setVisibility(View.GONE);
        apps_av_loading.setVisibility(View.GONE);

        rel_back = findViewById(R.id.rel_back);

        rel_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {

                view.startAnimation(push_animation);
                onBackPressed();

            }

        });

        packageManager = getPackageManager();
        // GET_PERMISSIONS makes each PackageInfo carry its requested permissions, which travel
        // with the record.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        get_apps_data_task = new GetSystemAppsDataTask();
        // Runs once per onCreate; the lists are cleared first, so a fresh run does not duplicate
        // entries.
        get_apps_data_task.execute();

    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Runs on every resume, so ad visibility follows the current saved flags and connectivity.
        AdMobConsent();

    }

    /**
     * Hides the ad area when REMOVE_ADS is set or the device is offline. EEA users without stored
     * consent go through the consent flow instead; everyone else goes on to AdsProcess.
     */
    private void AdMobConsent()
    {

        if(!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if(EUGeneralClass.isOnline(SystemAppsActivity.this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {

                        AdsProcess();

                    }
                    else
                    {

                        EUGeneralClass.DoConsentProcess(SystemAppsActivity.this, SystemAppsActivity.this);

                    }
                }
                else
                {
                    AdsProcess();
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {

            HideViews();

        }

    }

    public class GetSystemAppsDataTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {

            // Runs on the UI thread before doInBackground, so the loader is visible for the whole
            // scan.
            showProgressBar();

        }

        @Override
        public String doInBackground(String... arg0)
        {

            try
            {

                /******************************************* System Apps start ***************************************/

                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();

                for (PackageInfo packageInfo : packageList)
                {

                    /*********************** To Get System Apps start *****************************/

                    if(isSystemPackage(packageInfo))
                    {

                        // Resolved per package inside the loop, which is the slow part the
                        // background task exists for.
                        String app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String package_name =  packageInfo.packageName;

                        String versionName = "";

                        try
                        {

                            // A second lookup with no flags; if it throws NameNotFoundException,
                            // versionName keeps its initial value.
                            versionName = getPackageManager().getPackageInfo(packageInfo.packageName, 0).versionName;

                        }
                        catch (PackageManager.NameNotFoundException ignored) { }

                        // Install and update times are epoch milliseconds from PackageInfo, turned
                        // into display text by AppHelper.
                        String FirstInstallVersionTime = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String LastUpdateVersionTime = AppHelper.formatDate(packageInfo.lastUpdateTime);

                        Drawable app_icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                        all_apps_data = new AllAppsClass();

                        all_apps_data.app_name = app_name.trim();
                        all_apps_data.app_package = package_name.trim();
                        all_apps_data.app_version = versionName;
                        all_apps_data.install_time = FirstInstallVersionTime.trim();
                        all_apps_data.last_update_time = LastUpdateVersionTime.trim();
                        all_apps_data.icon_drawable = app_icon;
                        all_apps_data.packageInfo = packageInfo;
                        // Always true here, because only packages passing isSystemPackage reach
                        // this point.
                        all_apps_data.is_SystemApp = true;

                        // The same record object goes into both lists, so a change made through
                        // one list shows in the other.
                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);
                        array_package_info.add(packageInfo);

                    }

                    /*********************** To Get System Apps end *****************************/

                }

                // Sent after the loop, so the list is bound once, with every record. An exception
                // mid-loop skips this send, and the list and empty text both stay hidden.
                data_handler.sendMessage(data_handler.obtainMessage(0));

                /******************************************* System Apps end ***************************************/

            }
            catch(Exception e)
            {

                e.printStackTrace();

            }

            // The result is ignored; onPostExecute only hides the loader, which may happen before
            // the handler has bound the list.
            return null;

        }

        @Override
        protected void onPostExecute(String result)
        {

            dismissProgressBar();

        }

    }

    private AdSize getAdSize()
    {

        // Sizes the banner to the full screen width in dp for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);

    }

    /**
     * Non-Play-Store builds never load ads and keep the ad area hidden.
     */
    private void AdsProcess()
    {

        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {

            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();

        }
        else
        {

            HideViews();

        }

    }

    private void LoadAdMobBannerAd()
    {

        Bundle extras = new Bundle();
        // These extras go into the request only when SHOW_NON_PERSONALIZE_ADS is set; "npa" set to
        // "1" asks AdMob for non-personalised ads.
        extras.putString("npa", "1");

        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {

            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        }
        else
        {

            banner_adRequest = new AdRequest.Builder()
                    .build();

        }

        // Made visible before the banner loads, so space is reserved even if the load later fails.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();

        AdView ad_mob_banner = new AdView(SystemAppsActivity.this);
        ad_mob_banner.setAdSize(getAdSize());
        ad_mob_banner.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_mob_banner.loadAd(banner_adRequest);

        rel_ad_layout.addView(ad_mob_banner);

    }

    private void LoadAdMobInterstitialAd()
    {

        try
        {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {

                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            }
            else
            {

                interstitial_adRequest = new AdRequest.Builder()
                        .build();

            }

            // Loads asynchronously; until onAdLoaded runs the field stays null, so a back press
            // before then closes the screen without an ad.
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd)
                {

                    ad_mob_interstitial = interstitialAd;

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError)
                {

                    // Clearing the field routes the next back press straight to BackScreen.
                    ad_mob_interstitial = null;

                }
            });

        }
        catch(Exception e)
        {

            e.printStackTrace();

        }

    }

    private void DisplayInterstitialAd()
    {

        if (ad_mob_interstitial != null)
        {

            // The callback decides how the screen closes: closing or failing to show the ad both
            // lead to BackScreen.
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdShowedFullScreenContent() {

                    // Cleared once shown, so the same ad object is never shown twice.
                    ad_mob_interstitial = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                    BackScreen();

                }

                @Override
                public void onAdDismissedFullScreenContent() {

                    BackScreen();

                }
            });

        }

        ad_mob_interstitial.show(SystemAppsActivity.this);
        // Cleared while the interstitial is up; BackScreen sets it back to true when the screen
        // closes.
        EUGeneralHelper.is_show_open_ad = false;

    }

    private void ShowAdMobInterstitialAd()
    {

        if (ad_mob_interstitial != null)
        {

            // Shows only while the whole app process is at least STARTED, meaning some activity is
            // visible; otherwise the screen closes without an ad.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            {

                DisplayInterstitialAd();

            }
            else
            {

                BackScreen();

            }

        }
        else
        {

            BackScreen();

        }

    }

    @SuppressWarnings("deprecation")
    private boolean isSystemPackage(PackageInfo pkgInfo)
    {

        // Bitwise test of one bit; flags with FLAG_SYSTEM set give a nonzero AND and so true,
        // whatever other bits are set.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

    }

    public void showProgressBar()
    {

        apps_av_loading.setVisibility(View.VISIBLE);

    }

    public void dismissProgressBar()
    {

        apps_av_loading.setVisibility(View.GONE);

    }

    private void HideViews()
    {

        // Looked up again because this can run before LoadAdMobBannerAd has ever assigned the
        // field.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

    }

    private void BackScreen()
    {

        EUGeneralHelper.is_show_open_ad = true;

        // The exit transition is applied right after finish so it replaces the default close
        // animation.
        finish();
        AppConstants.overridePendingTransitionExit(SystemAppsActivity.this);

    }

}
