/*
 * Shows one installed package's label, icon and version, together with the permissions it requests
 * and whether each of them is granted to it. onCreate takes the package from
 * AppHelper.selected_package_info, binds the views and calls setValues, which fills the header and
 * then calls getPermissionsByPackageName. That method turns each requested permission into a
 * display name through Permission.transformText, works out its grant state and passes it to
 * Add_Value, which collects unique rows in array_PermissionClass for
 * PermissionListRecyclerAdapter. Storage-related permissions are merged into one result, and
 * all-files access is read from its app op. The static activity reference lets a static method
 * open a package's settings page.
 */
package com.ixdetix.permission.manager.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.adapters.PermissionListRecyclerAdapter;
import com.ixdetix.permission.manager.appads.AdNetworkClass;
import com.ixdetix.permission.manager.classes.Permission;
import com.ixdetix.permission.manager.classes.PermissionListClass;

import java.util.ArrayList;
import java.util.List;

public class AppApkInfoActivity extends AppCompatActivity {

    /**
     * Static so that launchApplicationSpecificSettingsActivity can start activities; each onCreate
     * sets it, so it refers to the most recently created instance.
     */
    static Activity mActivity;
    static Context mContext;
    Animation push_animation;
    ImageView img_back, img_icon;

    TextView txt_app_name;
    TextView txt_app_version;
    RecyclerView permission_recycler_view;

    PermissionListRecyclerAdapter PermissionList_recycle_adapter;
    /**
     * Rows shown by the adapter, one per distinct display name.
     */
    ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<>();

    PackageManager pm;
    PackageInfo package_info;

    String package_name;
    TextView noText;
    /**
     * Display names already added; Add_Value checks this list to skip duplicates.
     */
    ArrayList<String> values = new ArrayList<>();

    /**
     * Per-permission 0 or 1 grant flags for the storage group, summed into one result.
     */
    int media_images_count, media_video_count, media_audio_count, write_storage_count, read_storage_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apkinfo);

        EUGeneralHelper.is_show_open_ad = true;
        mContext = this;
        mActivity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // The selected package comes from a static field set elsewhere. If that field is null,
        // package_info and pm stay null, and the first use in setValues throws; its catch absorbs
        // the exception, leaving the header and list blank.
        if (AppHelper.selected_package_info != null) {
            package_info = AppHelper.selected_package_info;
            package_name = package_info.packageName;
            pm = getPackageManager();
        }

        noText = findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(push_animation);
                onBackPressed();
            }
        });

        img_icon = findViewById(R.id.icon_iv);
        txt_app_name = findViewById(R.id.appname_tv);
        txt_app_version = findViewById(R.id.version_tv);

        permission_recycler_view = findViewById(R.id.permision_recycler_view);
        permission_recycler_view.setHasFixedSize(true);
        permission_recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        setValues();
    }


    private void setValues() {
        try {
            final String appName = getPackageManager().getApplicationLabel(package_info.applicationInfo).toString();
            txt_app_name.setText(appName);
            img_icon.setImageDrawable(getPackageManager().getApplicationIcon(package_info.applicationInfo));

            txt_app_version.setText("Version:" + package_info.versionName);

            // Fills array_PermissionClass synchronously, before the adapter is built below.
            getPermissionsByPackageName(appName, package_name);

            if (array_PermissionClass != null) {
                // An empty list, for example for a package that requests no permissions, shows the
                // no-data text instead of the list.
                if (array_PermissionClass.size() > 0) {
                    PermissionList_recycle_adapter = new PermissionListRecyclerAdapter(AppApkInfoActivity.this, array_PermissionClass);
                    permission_recycler_view.setAdapter(PermissionList_recycle_adapter);
                    PermissionList_recycle_adapter.notifyDataSetChanged();
                } else {
                    noText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getPermissionsByPackageName(String appName, String packageName) {
        array_PermissionClass.clear();

        try {
            // GET_PERMISSIONS fills requestedPermissions. For a package that declares none, that
            // array is null, so the loop throws, the catch prints the error and the list stays
            // empty.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                final String permissionName = packageInfo.requestedPermissions[i];
                Log.e("TAG", " size >>> " + packageInfo.requestedPermissions.length);
                Log.e("TAG", " size >>> " + i);
                Log.e("TAG", packageName + " >>> " + packageInfo.requestedPermissions[i]);

                // Only permissions that transformText maps to at least one label are listed, and
                // only the first label is used.
                final List<String> transferText = Permission.transformText(AppApkInfoActivity.this, permissionName);
                if (transferText.size() != 0) {
                    // All five storage and media permissions go through this one branch and share
                    // one grant result.
                    if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            permissionName.equals(Manifest.permission.READ_MEDIA_IMAGES) ||
                            permissionName.equals(Manifest.permission.READ_MEDIA_VIDEO) ||
                            permissionName.equals(Manifest.permission.READ_MEDIA_AUDIO)
                    ) {

                        // The storage entry counts as granted if any of the storage/media permissions is granted
                        write_storage_count = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        read_storage_count = pm.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        media_images_count = pm.checkPermission(Manifest.permission.READ_MEDIA_IMAGES, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        media_video_count = pm.checkPermission(Manifest.permission.READ_MEDIA_VIDEO, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                        media_audio_count = pm.checkPermission(Manifest.permission.READ_MEDIA_AUDIO, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED ? 1 : 0;

                        Log.e("TAG", package_name + " getPermissionsByPackageName: " + media_images_count + media_video_count + media_audio_count + write_storage_count + read_storage_count);

                        // Example: if only READ_MEDIA_VIDEO is granted, the sum is 0+1+0+0+0 = 1
                        // and the row shows granted; if all five are denied, the sum is 0 and the
                        // row shows denied.
                        int totalCount = media_images_count + media_video_count + media_audio_count + write_storage_count + read_storage_count;
                        // Storage rows and the all-files row are flagged dangerous; every other
                        // permission is passed false.
                        Add_Value(appName, transferText.get(0), package_name, true, totalCount != 0);

                    } else if (permissionName.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                        // The inspected package's all-files access, read as Environment.isExternalStorageManager
                        // reads this app's: its app op, or at the op's default mode its permission grant.
                        int mode = ((AppOpsManager) getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                                packageInfo.applicationInfo.uid, packageInfo.packageName);
                        // Example: MODE_ALLOWED gives true and MODE_IGNORED gives false, whatever
                        // the permission grant says; only MODE_DEFAULT falls back to
                        // checkPermission.
                        boolean allFiles = mode == AppOpsManager.MODE_DEFAULT
                                ? pm.checkPermission(permissionName, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED
                                : mode == AppOpsManager.MODE_ALLOWED;
                        Log.e("TAG", package_name + " getPermissionsByPackageName: " + allFiles);
                        Add_Value(appName, transferText.get(0), package_name, true, allFiles);

                    } else {
                        // Any other permission uses a plain grant check against the inspected
                        // package.
                        Add_Value(appName,
                                transferText.get(0),
                                package_name,
                                false,
                                pm.checkPermission(permissionName, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers always get an empty string; the real result is left in array_PermissionClass.
        return "";

    }


    /**
     * Builds a row but adds it only for a display name not seen before, so when several
     * permissions share one label, the grant state of the first one is shown.
     */
    private void Add_Value(String AppName, String Permission_Names, String pkgName, boolean isDangerous, boolean isGranted) {
        PermissionListClass plc = new PermissionListClass();
        plc.Permission_App_Name = AppName;
        plc.Permission_Name = Permission_Names;
        plc.Permission_PkgName = pkgName;
        plc.Permission_isDangerous = isDangerous;
        plc.Permission_isGRANTED = isGranted;
        if (!values.contains(Permission_Names)) {
            values.add(Permission_Names);
            array_PermissionClass.add(plc);
        }
    }


    private boolean isDangerous(String permission, PackageManager pm) throws PackageManager.NameNotFoundException {
        PermissionInfo permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
        return (permInfo.protectionLevel == PermissionInfo.PROTECTION_DANGEROUS);
    }


    /**
     * Opens a given package's system details page. It uses the static mActivity, so it works only
     * after an instance of this screen has been created. NO_HISTORY drops the settings page from
     * the back stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the recents
     * list.
     */
    public static void launchApplicationSpecificSettingsActivity(String packageName) {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mActivity.startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the banner on every resume.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(AppApkInfoActivity.this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Sets the shared EUGeneralHelper flag to true and closes the screen with no transition
     * animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
