/*
 * Lists the non-system apps that hold one chosen permission, or any of several permission names
 * passed in the launching intent, by scanning the shared AppHelper.array_PermisionClass list.
 * onCreate reads the "FILTER" and "GROUPLIST" extras, finds the views and starts
 * GetInstalledAppsDataTask. The task runs the scan on a background thread and then posts message 0
 * to data_handler, which fills the RecyclerView on the main thread or shows the empty text. The
 * static values list outlives any single screen, so each scan clears it before it starts.
 */
package com.ixdetix.permission.manager.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.adapters.SinglePermissionListRecyclerAdapter;
import com.ixdetix.permission.manager.appads.AdNetworkClass;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ParticularPermissionAppActivity extends AppCompatActivity {

    TextView noText;
    ImageView per_img;
    TextView per_name_txt;

    RecyclerView all_app_recycler_view;
    SinglePermissionListRecyclerAdapter PermissionList_recycle_adapter;

    GetInstalledAppsDataTask get_apps_data_task;
    AVLoadingIndicatorView apps_av_loading;
    public Activity this_activity;
    PackageManager packageManager;
    RelativeLayout rel_back;

    /**
     * Entries collected by the scan, one per app name, in the order they appear in
     * AppHelper.array_PermisionClass; the adapter is built from this list.
     */
    ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList<PermissionListClass>();
    /**
     * App names already added during the current scan, used to drop duplicates; because it is
     * static, every instance of this activity shares it.
     */
    public static ArrayList<String> values = new ArrayList<String>();
    /**
     * Permission names from the "GROUPLIST" extra; it stays empty unless the FILTER extra is true.
     */
    ArrayList<String> grupsArray = new ArrayList<String>();

    Animation push_animation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_permissions_list);
        EUGeneralHelper.is_show_open_ad = true;

        // In filter mode the group list takes the place of the single permission name, which is
        // reset here; any exception while reading the extras is ignored and the defaults stay.
        try {
            if (getIntent().getBooleanExtra("FILTER", false)) {
                grupsArray = getIntent().getStringArrayListExtra("GROUPLIST");
                Log.e("TAG", "onCreate: " + grupsArray);
                AppHelper.Single_Permission_Name = "";
            }
        } catch (Exception e) {

        }

        push_animation = AnimationUtils.loadAnimation(ParticularPermissionAppActivity.this, R.anim.view_push);

        noText = findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        apps_av_loading = findViewById(R.id.apps_av_loading);
        // The spinner is visible from the start, so it already shows before the task's
        // onPreExecute runs.
        apps_av_loading.setVisibility(View.VISIBLE);

        rel_back = findViewById(R.id.rel_back);

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        packageManager = this.getPackageManager();
        this_activity = ParticularPermissionAppActivity.this;

        // Views must be found before the task starts, because data_handler later sets the adapter
        // on all_app_recycler_view.
        findViewsById();

        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();
    }

    /**
     * Builds the header and prepares the list. For example, a group list of Camera and SMS gives
     * the title "App List for 2 Permissions" and the detail "* List of apps which contains Camera,
     * SMS permissions". Any exception is printed and the rest of the setup is skipped.
     */
    private void findViewsById() {
        try {
            per_img = findViewById(R.id.per_img);
            per_name_txt = findViewById(R.id.per_name_txt);
            TextView more_per_name_txt = findViewById(R.id.more_per_name_txt);

            if (getIntent().getBooleanExtra("FILTER", false)) {
                grupsArray = getIntent().getStringArrayListExtra("GROUPLIST");

                per_name_txt.setText("App List for " + grupsArray.size() + " Permissions");

                for (int i = 0; i < grupsArray.size(); i++) {
                    if (i == 0) {
                        more_per_name_txt.append("* List of apps which contains ");
                    }
                    more_per_name_txt.append(grupsArray.get(i));
                    if (i != grupsArray.size() - 1) {
                        more_per_name_txt.append(", ");
                    } else {
                        more_per_name_txt.append(" permissions");
                    }
                }
                more_per_name_txt.setVisibility(View.VISIBLE);
            } else {
                per_name_txt.setText(AppHelper.Single_Permission_Name);
                more_per_name_txt.setVisibility(View.GONE);
            }

            // Each check runs on its own, so the last matching name decides the icon; the accounts
            // and contacts names share the contact drawable.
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
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_notification))) {
                per_img.setBackgroundResource(R.drawable.icn_notification);
            }
            if (AppHelper.Single_Permission_Name.equalsIgnoreCase(getResources().getString(R.string.permission_bluetooth))) {
                per_img.setBackgroundResource(R.drawable.icn_bluetooth);
            }

            all_app_recycler_view = findViewById(R.id.allapp_recycler_view);
            all_app_recycler_view.setHasFixedSize(true);
            all_app_recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgressBar() {
        apps_av_loading.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        apps_av_loading.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the matching entries off the main thread and hands the result to data_handler; the
     * progress spinner is shown before the scan and hidden after it.
     */
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // Clearing values lets this scan add each app name again.
                values.clear();
                for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++) {

                    // In single mode, an entry is kept when its permission name matches
                    // Single_Permission_Name, ignoring case, and it is not a system app; only the
                    // first entry for each app name is kept. For example, the entries (AppA,
                    // Camera), (AppA, Camera) and (AppB, Camera) yield AppA and AppB.
                    if (!getIntent().getBooleanExtra("FILTER", false)) {
                        if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase(AppHelper.Single_Permission_Name) && !AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                            if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                                values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                                array_All_PermissionClass.add(AppHelper.array_PermisionClass.get(i));
                            }
                        }
                    } else {
                        // In filter mode, each entry is compared with every group name, but an app
                        // is added at most once. So an app that holds both Camera and SMS appears
                        // a single time, under the first entry that matched.
                        for (int j = 0; j < grupsArray.size(); j++) {
                            Log.e("TAG", "doInBackground: " + AppHelper.array_PermisionClass.get(i).Permission_Name);

                            if (AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase(grupsArray.get(j)) && !AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                                Log.e("TAG", "doInBackground1: " + grupsArray.get(j));
                                if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                                    Log.e("TAG", "doInBackground2: " + values);
                                    values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                                    array_All_PermissionClass.add(AppHelper.array_PermisionClass.get(i));
                                }
                            }
                        }
                    }
                }

                // Views may only be changed on the main thread, so the result is signalled through
                // data_handler instead of being applied here.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested again each time the screen comes back into view.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(ParticularPermissionAppActivity.this, findViewById(R.id.ad_layout));
    }

    /**
     * Created while the activity is being built, so it is bound to that thread's looper and
     * handleMessage can safely change views. Message 0 shows the results; message 99 only hides
     * the spinner.
     */
    private final Handler data_handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (array_All_PermissionClass != null) {
                            // A non-empty result hides the spinner and attaches a new adapter; an
                            // empty result only shows noText, and onPostExecute hides the spinner.
                            if (array_All_PermissionClass.size() != 0) {
                                apps_av_loading.setVisibility(View.GONE);
                                PermissionList_recycle_adapter = new SinglePermissionListRecyclerAdapter(ParticularPermissionAppActivity.this, array_All_PermissionClass);
                                all_app_recycler_view.setAdapter(PermissionList_recycle_adapter);
                                PermissionList_recycle_adapter.notifyDataSetChanged();
                            } else {
                                noText.setVisibility(View.VISIBLE);
                            }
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
        // After the default back handling, BackScreen sets the ad flag and replaces the exit
        // transition with no animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
