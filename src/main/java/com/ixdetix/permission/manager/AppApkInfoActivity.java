/*
 * Shows one installed app's name, icon, version and requested permissions, and manages a banner ad
 * below them. The package comes from AppHelper.selected_package_info. onCreate reads that package,
 * binds the views and calls setValues. setValues fills the header, then has
 * getPermissionsByPackageName build rows through isDangerous and Add_Value before handing them to
 * the recycler adapter. onResume reruns the ad checks every time the screen returns; they end in
 * either LoadAdMobBannerAd or HideViews. The static mActivity and mContext hold the most recently
 * created instance, so launchApplicationSpecificSettingsActivity can start system settings without
 * a reference being passed in.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.adapters.PermissionListRecyclerAdapter;
import com.ixdetix.permission.manager.classes.Permission;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AppApkInfoActivity extends Activity {

    Animation push_animation;
    ImageView img_back, img_icon;
    TextView txt_app_name, txt_app_version, noText;
    RecyclerView permission_recycler_view;
    /**
     * Set in onCreate to the newest instance. The static settings launcher depends on it, so it
     * must not be called before any instance has been created.
     */
    static Activity mActivity;
    static Context mContext;

    PermissionListRecyclerAdapter PermissionList_recycle_adapter;
    /**
     * Rows for the adapter. values holds each row's display name in the same order, and Add_Value
     * checks it so a name already present is not added twice.
     */
    ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();

    String package_name;
    PackageManager pm;
    PackageInfo package_info;

    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;

    /**
     * Sets the helper's open-ad flag, finishes, then applies the exit transition from AppConstants
     * right after finish().
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(AppApkInfoActivity.this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }

    /**
     * The consent and ad checks run again on every resume, so a change to the stored flags, or the
     * device coming back online, is picked up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdMobConsent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppConstants.overridePendingTransitionEnter(this);

        setContentView(R.layout.activity_apkinfo);

        EUGeneralHelper.is_show_open_ad = true;

        mContext = this;
        mActivity = this;

        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);

        // Without a selected package these three fields stay null. setValues then throws on its
        // first line and its catch only prints the trace, leaving the name, icon and list empty.
        if (AppHelper.selected_package_info != null) {
            package_info = AppHelper.selected_package_info;
            package_name = package_info.packageName;
            pm = getPackageManager();
        }

        // Hidden until setValues finds that no rows were built.
        noText = findViewById(R.id.notext);
        noText.setVisibility(View.GONE);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });

        img_icon = findViewById(R.id.icon_iv);

        txt_app_name = findViewById(R.id.appname_tv);
        txt_app_version = findViewById(R.id.version_tv);

        permission_recycler_view = findViewById(R.id.permision_recycler_view);
        permission_recycler_view.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        permission_recycler_view.setLayoutManager(layoutManager);

        setValues();
    }

    /**
     * Checks run in this order: REMOVE_ADS set, or the device offline, hides the ad area. An EEA
     * user without ADS_CONSENT_SET goes to EUGeneralClass.DoConsentProcess instead of loading.
     * Every other case reaches AdsProcess. All flags read as false when never stored, so a fresh
     * install that is online and not EEA goes straight to AdsProcess.
     */
    private void AdMobConsent()
    {
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false))
        {
            if (EUGeneralClass.isOnline(this))
            {
                if(FastSave.getInstance().getBoolean("EEA_USER",false))
                {
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        EUGeneralClass.DoConsentProcess(this,this);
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
        else {
            HideViews();
        }
    }

    /**
     * Loads a banner only when GOOGLE_PLAY_STORE_USERS_ONLY is stored as true; with the default
     * false, the ad area is hidden.
     */
    private void AdsProcess() {
        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false))
        {
            LoadAdMobBannerAd();
        }
        else {
            HideViews();
        }

    }

    /**
     * Looks the container up again because rel_ad_layout is otherwise assigned only in
     * LoadAdMobBannerAd, and this may run first.
     */
    private void HideViews() {
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }


    private boolean isDangerous(String permissionName, PackageManager packageManager) {
        // Only the base level counts; extra flags (e.g. instant) are masked out. A permission this
        // device does not define is not dangerous here, so its row and the later ones are listed.
        try {
            return (packageManager.getPermissionInfo(permissionName, PackageManager.GET_META_DATA).protectionLevel
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Duplicates are judged by the shown name, not the raw permission string. If two requested
     * permissions map to the same text, the first one's dangerous and granted flags are kept and
     * the second is dropped.
     */
    private void Add_Value(String app_name, String per_name,String pkg_name, boolean is_dangerous, boolean is_granted) {
        PermissionListClass Permission_Class = new PermissionListClass();

        Permission_Class.Permission_App_Name = app_name;
        Permission_Class.Permission_Name = per_name;
        Permission_Class.Permission_PkgName = pkg_name;
        Permission_Class.Permission_isDangerous = is_dangerous;
        Permission_Class.Permission_isGRANTED = is_granted;

        if (!values.contains(per_name)) {
            values.add(per_name);
            array_PermissionClass.add(Permission_Class);
        }
    }

    /**
     * The getPackageManager label and icon calls, and the view updates, share one catch. If any of
     * them throws, the remaining steps are skipped and the screen is left partly filled.
     */
    private void setValues() {
        try {
            String app_name = getPackageManager().getApplicationLabel(package_info.applicationInfo).toString();
            txt_app_name.setText(app_name);
            Drawable img = getPackageManager().getApplicationIcon(package_info.applicationInfo);
            img_icon.setImageDrawable(img);

            // A versionName of 2.4.1 shows as Version:2.4.1; a null versionName shows as
            // Version:null.
            txt_app_version.setText("Version:" + package_info.versionName);

            getPermissionsByPackageName(app_name, package_name);

            // An empty list, for example when the app requests no permissions, shows noText
            // instead of attaching an adapter.
            if (array_PermissionClass != null) {
                if (array_PermissionClass.size() > 0) {
                    PermissionList_recycle_adapter = new PermissionListRecyclerAdapter(this, array_PermissionClass);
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

    /**
     * Rebuilds array_PermissionClass from the package's requested permissions, reading them again
     * with GET_PERMISSIONS rather than using package_info. requestedPermissions is null when the
     * app requests none; the loop then throws, the catch prints it, and the list stays empty. If a
     * later step fails, the same catch ends the loop early and keeps the rows added so far.
     */
    protected String getPermissionsByPackageName(String app_name, String pkg_name) {
        array_PermissionClass.clear();
        StringBuilder b = new StringBuilder();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(pkg_name, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                String requested_permission = packageInfo.requestedPermissions[i];

                // A permission for which transformText returns an empty list gets no row;
                // otherwise the list's first element becomes the row's name.
                List<String> splitted = Permission.transformText(this, requested_permission);

                if (splitted.size() != 0) {
                    // Grant state is checked through pm, the manager stored in onCreate, against
                    // the package's own name. The four branches differ only in the flags passed
                    // on; for example, a dangerous permission that is not granted becomes a row
                    // with true, false.
                    if (pm.checkPermission(requested_permission, packageInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                        if (isDangerous(requested_permission, pm)) {
                            Add_Value(app_name, splitted.get(0),package_name,true,true);
                        } else {
                            Add_Value(app_name, splitted.get(0),package_name,false,true);
                        }
                    } else {
                        if (isDangerous(requested_permission, pm)) {
                            Add_Value(app_name, splitted.get(0),package_name,true,false);
                        }
                        else {
                            Add_Value(app_name, splitted.get(0),package_name,false,false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b.toString();
    }

    /**
     * Opens the system App info page for the given package; a package named a.b becomes the data
     * URI package:a.b. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that settings screen out of the
     * back stack and the recents list once the user leaves it.
     */
    public static void launchApplicationSpecificSettingsActivity(String app_packageName) {
        final Intent intent_app_details_settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent_app_details_settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_app_details_settings.setData(Uri.fromParts("package", app_packageName, null));
        intent_app_details_settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent_app_details_settings.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent_app_details_settings.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mActivity.startActivity(intent_app_details_settings);
    }

    private void LoadAdMobBannerAd()
    {
        Bundle extras = new Bundle();
        // npa set to 1 is the AdMob network extra that asks for non-personalized ads. The bundle
        // is attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false))
        {
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        else
        {
            banner_adRequest = new AdRequest.Builder()
                    .build();
        }

        // Each call replaces the layout's AdView with a new one.
        rel_ad_layout = findViewById(R.id.ad_layout);
        // Made visible again because an earlier HideViews call may have hidden it.
        rel_ad_layout.setVisibility(View.VISIBLE);
        rel_ad_layout.removeAllViews();
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(getAdSize());
        mAdView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        mAdView.loadAd(banner_adRequest);
        rel_ad_layout.addView(mAdView);
    }

    /**
     * Anchored adaptive size for the current screen width in dp, so a rotation changes the width
     * passed in. A 411 dp wide portrait screen asks for a 411 dp wide banner, and the SDK chooses
     * its height.
     */
    private AdSize getAdSize() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, getResources().getConfiguration().screenWidthDp);
    }

}
