/*
 * Shows the device's non-system apps in a RecyclerView. onViewCreated reads the installed package
 * list on the main thread and then starts GetInstalledAppsDataTask. In the background, that task
 * turns each package without FLAG_SYSTEM into an AllAppsClass entry and posts message 0 to
 * data_handler. The handler runs on the main looper, where it attaches an InstalledAppsAdsAdapter
 * over array_all_apps_ads or, if that list is empty, shows the no-apps text. The loading indicator
 * appears in onPreExecute and is hidden in onPostExecute, and all data lives in this fragment's
 * own fields rather than in AppHelper.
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
import com.ixdetix.permission.manager.adapters.InstalledAppsAdsAdapter;
import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AllInstalledFragment extends Fragment {
    RecyclerView.Adapter install_apps_adapter_ads;
    RecyclerView mRecyclerView;
    GetInstalledAppsDataTask get_apps_data_task;
    AVLoadingIndicatorView av_loading_view;
    Animation push_animation;

    PackageManager packageManager;
    List<PackageInfo> packageList;
    List<PackageInfo> array_package_info = new ArrayList<>();
    AllAppsClass all_apps_data;
    TextView noText;

    /**
     * Both lists receive the same AllAppsClass objects in the same order, and only
     * array_all_apps_ads reaches the adapter.
     */
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_allinstall, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        // Assign Id to RecyclerView.
        mRecyclerView = view.findViewById(R.id.apps_recyclerview);

        av_loading_view = view.findViewById(R.id.apps_av_loading);
        // Stays hidden until onPreExecute shows it.
        av_loading_view.setVisibility(View.GONE);

        packageManager = requireActivity().getPackageManager();
        // Read once each time the view is created, on the main thread, and kept for the task to
        // iterate.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        noText = view.findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        // Get App List Task
        get_apps_data_task = new GetInstalledAppsDataTask();
        // The empty argument array does no harm, since doInBackground ignores its parameters.
        get_apps_data_task.execute(new String[0]);
    }

    // Background Async Task to get all non-system installed apps
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                // The three lists are cleared first, so running the task again on the same
                // fragment replaces the entries rather than appending to them.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();
                for (final PackageInfo pack : packageList)
                {
                    if (!isSystemPackage(pack)) {
                        String appName = packageManager.getApplicationLabel(pack.applicationInfo).toString();
                        String packageName = pack.packageName;
                        String version = "";
                        try {
                            // If the fragment has been detached by now, requireActivity throws
                            // IllegalStateException. The outer catch absorbs it, message 0 is
                            // never sent, and neither the list nor the empty text appears. A
                            // NameNotFoundException only leaves version empty.
                            PackageInfo pInfo = requireActivity().getPackageManager().getPackageInfo(packageName, 0);
                            version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        String strFirstInstallDate = AppHelper.formatDate(pack.firstInstallTime);

                        String strLastInstallDate = AppHelper.formatDate(pack.lastUpdateTime);

                        Drawable icon_drawable = packageManager.getApplicationIcon(pack.applicationInfo);

                        all_apps_data = new AllAppsClass();

                        all_apps_data.app_name = appName.trim();
                        all_apps_data.app_package = packageName.trim();
                        all_apps_data.app_version = version;

                        all_apps_data.install_time = strFirstInstallDate.trim();
                        all_apps_data.last_update_time = strLastInstallDate.trim();

                        all_apps_data.icon_drawable = icon_drawable;
                        all_apps_data.packageInfo = pack;
                        array_all_apps.add(all_apps_data);

                        // For Ads
                        array_all_apps_ads.add(all_apps_data);

                        array_package_info.add(pack);
                    }
                }

                // Sent only after the whole loop succeeds. The view changes are made in
                // handleMessage on the main thread, because views must not be touched from this
                // background thread.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is null, and onPostExecute ignores it and only hides the loading
            // indicator.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressBar();
        }
    }

    // Update UI After retrieve data
    private Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // With zero non-system apps, the RecyclerView gets no adapter and the
                        // no-apps text is shown instead.
                        if (array_all_apps_ads.size() > 0) {
                            // use this setting to improve performance if you know that changes
                            // in content do not change the layout size of the RecyclerView
                            mRecyclerView.setHasFixedSize(true);
                            // use a linear layout manager
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
                            // specify an adapter
                            install_apps_adapter_ads = new InstalledAppsAdsAdapter(requireActivity(), array_all_apps_ads);
                            mRecyclerView.setAdapter(install_apps_adapter_ads);
                        } else {
                            noText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Code 99 hides the loading indicator, the same as onPostExecute does.
                case 99:
                    // Dismiss Progress Bar
                    dismissProgressBar();
                    break;
            }
        }
    };

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Uses the same FLAG_SYSTEM test as ScanAllDataList, so this list holds the same apps that
        // class counts as installed.
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    // Show Progress Bar
    public void showProgressBar() {
        av_loading_view.setVisibility(View.VISIBLE);
    }

    // Dismiss Progress Bar
    public void dismissProgressBar() {
        av_loading_view.setVisibility(View.GONE);
    }
}
