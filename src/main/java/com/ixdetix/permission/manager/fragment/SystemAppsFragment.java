/*
 * Lists the device's system apps in a RecyclerView. Once the view exists, it reads every installed
 * package with its permission data and starts GetSystemAppsDataTask. The task shows the loading
 * indicator, keeps only packages carrying the system flag and turns each into an AllAppsClass
 * record held in shared list fields. The background loop then posts message 0 to data_handler,
 * which either binds the records to a SystemAppsAdsAdapter or reveals the empty-state text, while
 * onPostExecute hides the indicator.
 */
package com.ixdetix.permission.manager.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.adapters.SystemAppsAdsAdapter;
import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SystemAppsFragment extends Fragment {

    TextView noText;
    AVLoadingIndicatorView apps_av_loading;

    RecyclerView mRecyclerView;
    PackageManager packageManager;

    RecyclerView.Adapter system_apps_adapter_ads;

    /**
     * Snapshot of installed packages taken in onViewCreated before the task starts; the background
     * loop iterates it and never refreshes it.
     */
    List<PackageInfo> packageList;
    List<PackageInfo> array_package_info = new ArrayList<PackageInfo>();

    AllAppsClass all_apps_data;
    /**
     * Both lists receive the same AllAppsClass instances in the same order, but only
     * array_all_apps_ads is handed to the adapter.
     */
    ArrayList<Object> array_all_apps = new ArrayList<Object>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<Object>();

    Animation push_animation;

    GetSystemAppsDataTask get_apps_data_task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_systemapps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        mRecyclerView = view.findViewById(R.id.apps_recyclerview);
        noText = view.findViewById(R.id.notext);
        apps_av_loading = view.findViewById(R.id.apps_av_loading);
        // Both views start hidden: onPreExecute shows the indicator, and the handler reveals
        // noText only when no system app was found.
        noText.setVisibility(View.GONE);

        apps_av_loading.setVisibility(View.GONE);

        packageManager = requireActivity().getPackageManager();
        // GET_PERMISSIONS fills permission data into each PackageInfo, and each record keeps that
        // PackageInfo for the adapter.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        // Must run after packageManager and packageList are assigned, since doInBackground reads
        // both.
        get_apps_data_task = new GetSystemAppsDataTask();
        get_apps_data_task.execute();
    }

    public class GetSystemAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... args) {
            try {
                // Clearing first keeps a rerun of the task from appending duplicates to the lists.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();

                for (PackageInfo packageInfo : packageList) {
                    if (isSystemPackage(packageInfo)) {

                        String app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String app_package = packageInfo.packageName;
                        // Keeps its empty default when the lookup below throws
                        // NameNotFoundException, which is swallowed.
                        String app_version = "";

                        try {
                            app_version = requireActivity().getPackageManager().getPackageInfo(app_package, 0).versionName;
                        } catch (PackageManager.NameNotFoundException ignored) { }

                        String install_time = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String last_update_time = AppHelper.formatDate(packageInfo.lastUpdateTime);
                        Drawable icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                        // A fresh record per package, so each list entry is a distinct object
                        // rather than one shared instance overwritten by later packages.
                        all_apps_data = new AllAppsClass();
                        all_apps_data.app_name = app_name.trim();
                        all_apps_data.app_package = app_package.trim();
                        all_apps_data.app_version = app_version;
                        all_apps_data.install_time = install_time.trim();
                        all_apps_data.last_update_time = last_update_time.trim();
                        all_apps_data.icon_drawable = icon_drawable;
                        all_apps_data.packageInfo = packageInfo;
                        all_apps_data.is_SystemApp = true;

                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);

                        array_package_info.add(packageInfo);
                    }
                }
                // Hands list binding to data_handler instead of touching views from the worker
                // thread. If anything above throws, the catch skips this send, so neither the
                // adapter nor noText appears.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs once doInBackground returns, whether or not its loop threw, so the indicator is
            // hidden in both cases.
            dismissProgressBar();
        }
    }

    /**
     * True when the FLAG_SYSTEM bit is set, whatever other flag bits accompany it, because the AND
     * isolates that single bit.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so handleMessage runs there
     * rather than on the task's worker thread.
     */
    private Handler data_handler = new Handler(Looper.myLooper())
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    try {

                        // Zero system packages leaves the RecyclerView without an adapter and
                        // shows noText instead.
                        if(array_all_apps_ads.size() > 0) {

                            // Declares that adapter changes won't alter the RecyclerView's own
                            // size, letting it skip relayout of itself.
                            mRecyclerView.setHasFixedSize(true);

                            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

                            system_apps_adapter_ads = new SystemAppsAdsAdapter(requireActivity(), array_all_apps_ads);
                            mRecyclerView.setAdapter(system_apps_adapter_ads);

                        } else {
                            noText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    break;

                // Message 99 only hides the loading indicator, with no change to the list.
                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };

    public void showProgressBar() {
        apps_av_loading.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        apps_av_loading.setVisibility(View.GONE);
    }
}
