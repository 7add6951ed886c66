/*
 * Lists the non-system apps that hold one chosen permission. On create it reads the permission
 * name from a shared helper field and sets the header text and icon. It then starts a background
 * task that filters the shared permission list into this activity's own list, keeping one entry
 * per app name. The task posts message 0 to a handler on the creating thread's looper, which
 * builds the adapter or shows the empty-list text, and the task's post-execute hides the spinner.
 * On every resume, stored flags decide whether a banner ad is loaded or the ad area is hidden.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.SinglePermissionListRecyclerAdapter;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ParticularPermissionAppActivity extends AppCompatActivity {

    public Activity this_activity;

    RecyclerView all_app_recycler_view;

    /**
     * Static, so one list is shared by every instance of this activity. The task clears it before
     * each run and uses it only to skip app names it has already taken.
     */
    public static ArrayList<String> values = new ArrayList<>();

    /**
     * Filled by the background task and read by the handler on the main thread when it builds the
     * adapter.
     */
    ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList<>();

    SinglePermissionListRecyclerAdapter PermissionList_recycle_adapter;

    PackageManager packageManager;
    GetInstalledAppsDataTask get_apps_data_task;

    AdRequest banner_adRequest;

    AVLoadingIndicatorView apps_av_loading;

    TextView per_name_txt, noText;

    ImageView per_img;

    RelativeLayout rel_back, rel_ad_layout;

    Animation push_animation;

    /**
     * The handler is created with the looper of the thread that builds the activity, so adapter
     * and view changes run there even though the task sends its message from a worker thread.
     * Message 0 shows the results and message 99 hides the spinner.
     */
    private Handler data_handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // On an empty list only the no-data text is shown here; the spinner is
                        // hidden by the task's onPostExecute instead.
                        if (array_All_PermissionClass != null && array_All_PermissionClass.size() > 0) {
                            apps_av_loading.setVisibility(View.GONE);
                            PermissionList_recycle_adapter = new SinglePermissionListRecyclerAdapter(ParticularPermissionAppActivity.this, array_All_PermissionClass);
                            all_app_recycler_view.setAdapter(PermissionList_recycle_adapter);
                            PermissionList_recycle_adapter.notifyDataSetChanged();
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
            }
        }

    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Sets the open-ad flag, finishes, and then applies the exit transition.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter transition is applied before the layout is inflated.
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_single_permissions_list);

        EUGeneralHelper.is_show_open_ad = true;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        noText = findViewById(R.id.notext);
        noText.setVisibility(View.GONE);
        apps_av_loading = findViewById(R.id.apps_av_loading);
        apps_av_loading.setVisibility(View.VISIBLE);

        rel_back = findViewById(R.id.rel_back);
        // A tap plays the push animation and then takes the same path as the system back key.
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });


        // The spinner, the header and the recycler's layout manager are all set up before
        // execute(). onPreExecute runs synchronously inside execute() and calls showProgressBar,
        // so apps_av_loading must already be assigned.
        packageManager = ParticularPermissionAppActivity.this.getPackageManager();
        this_activity = ParticularPermissionAppActivity.this;
        findViewsById();
        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();
    }

    private void findViewsById() {
        try {
            per_img = findViewById(R.id.per_img);
            per_name_txt = findViewById(R.id.per_name_txt);

            // If no permission string below matches, the icon keeps whatever the layout sets. The
            // matches are case-insensitive, and accounts reuses the contacts icon.
            per_name_txt.setText(AppHelper.Single_Permission_Name);

            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_calendar))) {
                per_img.setBackgroundResource(R.drawable.calender);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_camera))) {
                per_img.setBackgroundResource(R.drawable.camera);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_contacts))) {
                per_img.setBackgroundResource(R.drawable.contact);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_accounts))) {
                per_img.setBackgroundResource(R.drawable.contact);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_location))) {
                per_img.setBackgroundResource(R.drawable.location);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_microphone))) {
                per_img.setBackgroundResource(R.drawable.microphone);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_phone))) {
                per_img.setBackgroundResource(R.drawable.telephone);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_sensors))) {
                per_img.setBackgroundResource(R.drawable.body_sensor);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_sms))) {
                per_img.setBackgroundResource(R.drawable.sms);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_name_storage))) {
                per_img.setBackgroundResource(R.drawable.storage);
            }

            // This is in the same try block as the header code, so an exception there also skips
            // the recycler setup.
            all_app_recycler_view = findViewById(R.id.allapp_recycler_view);
            all_app_recycler_view.setHasFixedSize(true);

            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
            all_app_recycler_view.setLayoutManager(manager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null; the result is used only to signal completion to onPostExecute.
     */
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                values.clear();
                // Suppose the selected permission is Camera and the entries are (Camera, AppA,
                // non-system), (Camera, AppA, non-system), (Camera, AppB, system) and (Location,
                // AppC). Then values ends as [AppA] and the activity list holds only the first
                // AppA entry.
                for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++) {
                    if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase(AppHelper.Single_Permission_Name)) {
                        if (!AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                            // Duplicates are dropped by app name, so the first matching entry for
                            // an app wins. contains() is a linear scan of values on each match.
                            if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                                values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                                array_All_PermissionClass.add(AppHelper.array_PermisionClass.get(i));
                            }
                        }
                    }
                }
                // Sent only after the loop completes. If the loop throws, no message is posted, so
                // neither the list nor the empty text appears, but onPostExecute still hides the
                // spinner.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        @Override
        protected void onPostExecute(String result) {
            dismissProgressBar();
        }
    }

    /*Ads Composition Methods*/

    private void AdMobConsent() {
        // Ads are skipped when the remove-ads flag is set or the device is offline. An EEA user
        // with no stored consent goes to the consent flow instead of loading an ad. Every other
        // online case goes on to AdsProcess.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(ParticularPermissionAppActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        EUGeneralClass.DoConsentProcess(ParticularPermissionAppActivity.this, ParticularPermissionAppActivity.this);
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

    private void HideViews() {
        // The ad container is looked up again on each call, because this path can run before
        // LoadAdMobBannerAd has ever assigned it.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void AdsProcess() {
        // A banner loads only when this stored flag is true; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
        } else {
            HideViews();
        }
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The AdMob network extra "npa" set to "1" asks for non-personalized ads. It is attached
        // to the request only when the stored preference for such ads is true.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.VISIBLE);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();

        // Each call builds a new AdView with the adaptive size and the shared banner unit id, then
        // loads it before adding it to the container.
        AdView adView = new AdView(ParticularPermissionAppActivity.this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        adView.loadAd(banner_adRequest);

        rel_ad_layout.addView(adView);
    }

    private AdSize getAdSize() {
        // The anchored adaptive banner is sized to the current screen width in dp and the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    public void showProgressBar() {
        apps_av_loading.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        apps_av_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so flag or connectivity changes made while the activity was
        // paused take effect on return.
        AdMobConsent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item goes through the same back path as the back key, and the
        // superclass still gets the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
