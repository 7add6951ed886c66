/*
 * Home screen that lists installed non-system apps in the background, counts how many of them are
 * high risk, sends the user on to permission and usage-monitor screens, and runs the remove-ads
 * purchase. onCreate reads the package list, wires the buttons and starts a background task. The
 * task fills the activity's app lists and AppHelper's risk counters, then posts to data_handler,
 * which writes the high-risk count on the main thread. Billing is set up in onCreate. Purchase
 * results pass through onPurchasesUpdated and handlePurchase into the saved REMOVE_ADS flag, which
 * the ad-free icon setup in onResume and onBackPressed both read.
 */
package com.ixdetix.permission.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.EUGeneralClass;
import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.FireBaseInitializeApp;
import com.ixdetix.permission.manager.PermissionClass;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.appads.AdNetworkClass;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.log.FileLogManager;
import com.ixdetix.permission.manager.appmonitor.service.AppService;
import com.ixdetix.permission.manager.appmonitor.ui.AppMonitorActivity;
import com.ixdetix.permission.manager.classes.AllAppsClass;
import com.ixdetix.permission.manager.classes.Permission;
import com.ixdetix.permission.manager.classes.PermissionListClass;
import com.appizona.yehiahd.fastsave.FastSave;

import java.util.ArrayList;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Implements PurchasesUpdatedListener because InAppBillingSetup registers this activity with the
 * BillingClient. Results of launchBillingFlow therefore come back to onPurchasesUpdated rather
 * than to the caller.
 */
public class StartActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Static reference to the running instance, set in onCreate and passed to the exit dialogs in
     * onBackPressed. It keeps pointing at the most recently created instance.
     */
    public static Activity start_activity;
    GetInstalledAppsDataTask get_apps_data_task;
    RelativeLayout rel_main, rel_header, rel_main_layout, ad_layout, rel_banner, rel_rect_banner;
    AlphaAnimation buttonClick;
    TextView installed_app_count_txt, highrisk_app_count_txt;
    PackageManager packageManager;
    /**
     * Snapshot of installed packages with their requested permissions, read once in onCreate on
     * the main thread. The background task iterates it, so an app installed later appears only
     * after the activity is created again.
     */
    List<PackageInfo> packageList;
    List<PackageInfo> array_package_info = new ArrayList<>();
    /**
     * Both lists receive the same AllAppsClass objects in the task; the risk counting reads
     * array_all_apps_ads.
     */
    ArrayList<Object> array_all_apps = new ArrayList<>();
    ArrayList<Object> array_all_apps_ads = new ArrayList<>();
    AllAppsClass all_apps_data;
    private BillingClient mBillingClient;
    ImageView img_ad_free, img_info;
    /**
     * Static, so it is shared by every instance. getPermissionsByPackageName clears and refills it
     * for each package, so after the task it holds only the entries of the last app processed.
     */
    static  ArrayList<PermissionListClass> array_PermissionClass = new ArrayList<PermissionListClass>();
    /**
     * Public static list of app labels judged high risk. The task clears it at the start of each
     * run and adds each label at most once.
     */
    public   static ArrayList<String> values = new ArrayList<String>();
    Animation push_animation;
    /**
     * Built during field initialization with this activity, before onCreate runs. It requests the
     * runtime permissions and shows the rationale check and settings dialog.
     */
    PermissionClass permissionClass = new PermissionClass(this);
    ArrayList<PermissionListClass> array_All_PermissionClass = new ArrayList<PermissionListClass>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Set here so onBackPressed can hand the current instance to the exit dialogs.
        start_activity = this;
        MyExitView.init(this);
        push_animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.view_push);

        img_info = findViewById(R.id.img_info);
        img_ad_free = findViewById(R.id.img_ad_free);

        // Connects the billing client and queries purchases already owned; that query may set the
        // saved REMOVE_ADS flag.
        InAppBillingSetup();

        rel_main = findViewById(R.id.app_rel_main);
        rel_header = findViewById(R.id.app_rel_header);
        rel_main_layout = findViewById(R.id.app_main_layout);
        ad_layout = findViewById(R.id.ad_layout);
        rel_banner = findViewById(R.id.rel_banner);
        rel_rect_banner = findViewById(R.id.rel_rect_banner);

        packageManager = getPackageManager();
        // GET_PERMISSIONS fills requestedPermissions for each package. Both packageManager and
        // packageList must be set before the task starts at the end of onCreate, because
        // doInBackground reads them.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        buttonClick = new AlphaAnimation(1f, 0.8f);
        installed_app_count_txt = findViewById(R.id.installed_app_count_txt);
        highrisk_app_count_txt = findViewById(R.id.highrisk_app_count_txt);
        // The installed count comes from AppHelper. The high-risk count is shown when the task
        // has computed it.
        installed_app_count_txt.setText(String.valueOf(AppHelper.Installed_App_Count));

        findViewById(R.id.rel_installed_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainPermissionActivity.class));
            }
        });

        findViewById(R.id.rel_high_risk_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, AllPermissionListActivity.class).putExtra("FILTER", true));
            }
        });

        findViewById(R.id.img_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                StartActivity.this.startActivity(intent);
            }
        });

        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the confirm dialog; the purchase starts only if the user picks
                // Purchase there.
                ConformPurchaseDialog();
            }
        });

        findViewById(R.id.tvPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true here means the runtime permissions are already granted.
                // onRequestPermissionsResult reads the same call that way, so a granted user goes
                // on to the usage-access check.
                boolean grantedall = PermissionClass.HasPermission();
                if (grantedall) {
// Check if we are allowed to access App usage data.
                    boolean granted = DataManager.getInstance().hasPermission(getApplicationContext());
                    // Runtime permissions alone are not enough. Usage access is checked
                    // separately, and the alert replaces the monitor screen until that access is
                    // granted.
                    if (!granted) {
                        ShowUsageAlert();

                    } else {

                        MainScreen();

                    }
                } else {
                    // The result arrives in onRequestPermissionsResult, which repeats the same
                    // checks.
                    permissionClass.RequestPermissions();
                }
            }
        });

        // Runs last, once packageList, packageManager and highrisk_app_count_txt are set.
        // doInBackground reads the first two, and the handler it signals writes the third. Each
        // onCreate starts a new task.
        get_apps_data_task = new GetInstalledAppsDataTask();
        get_apps_data_task.execute();

    }

    /**
     * Opens the usage monitor. Both callers reach it only after the runtime permissions and usage
     * access have both been granted.
     */
    private void MainScreen() {
        Intent intent = new Intent(StartActivity.this, AppMonitorActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for usage access. Ok starts AppService with the service_action_check extra; it does not
     * open a settings screen from here. Cancel only closes the dialog, because its listener is
     * null.
     */
    private void ShowUsageAlert() {
        // Prompt user to turn on usage access for the app
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.app_usage_permission);
        b.setCancelable(true);
        b.setMessage(getResources().getString(R.string.app_usage_des));
        b.setPositiveButton("Ok", (dialog, id) -> {
            Intent intent = new Intent(this, AppService.class);
            intent.putExtra("service_action", "service_action_check");
            startService(intent);
        });
        b.setNegativeButton("Cancel", null);
        b.show();
    }

    /**
     * Refills the shared static array_PermissionClass with one entry for this package only, since
     * it is cleared first. Any other exception ends the loop early and keeps the entries added so
     * far. That includes an unknown package or an app requesting no permissions
     * (requestedPermissions null). A permission name unknown to isDangerous skips only that
     * permission. It always returns "".
     */
    protected String getPermissionsByPackageName(String app_name, String package_name, boolean isSystemPackage, Drawable icon_drawable) {
        array_PermissionClass.clear();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);

            for (int i = 0; i < info.requestedPermissions.length; i++) {

                String permissionName = info.requestedPermissions[i];
                // A permission that transformText maps to no display name is skipped, and only the
                // first display name is stored.
                List<String> display_name = Permission.transformText(this, permissionName);
                if (display_name.size() == 0) {
                    continue;
                }

                try {
                    // The granted state is read through AppHelper.packageManager, not this
                    // activity's getPackageManager(). The two branches differ only in the
                    // isGRANTED argument.
                    if (AppHelper.packageManager.checkPermission(permissionName, info.packageName) == PackageManager.PERMISSION_GRANTED) {
                        Add_Value(info, app_name, display_name.get(0), package_name, isDangerous(permissionName, AppHelper.packageManager), true, isSystemPackage, icon_drawable);

                    } else {
                        Add_Value(info, app_name, display_name.get(0), package_name, isDangerous(permissionName, AppHelper.packageManager), false, isSystemPackage, icon_drawable);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies the arguments into a new PermissionListClass and appends it to the static list, so it
     * holds no per-instance state. Duplicates are not filtered: an app listing the same permission
     * name twice gets two entries.
     */
    private static void Add_Value(PackageInfo info, final String app_name, final String permission_Name, final String permission_Pkg_Name, final boolean isDangerous, final boolean isGRANTED, final boolean System_app, final Drawable icon_drawable) {
        final PermissionListClass permision_Class = new PermissionListClass();

        permision_Class.Permission_App_Name = app_name;
        permision_Class.Permission_Name = permission_Name;
        permision_Class.Permission_PkgName = permission_Pkg_Name;
        permision_Class.Permission_isDangerous = isDangerous;
        permision_Class.Permission_isGRANTED = isGRANTED;
        permision_Class.Permission_System_App = System_app;
        permision_Class.packageInfo = info;
        permision_Class.icon_drawable = icon_drawable;

        array_PermissionClass.add(permision_Class);
    }

    /**
     * True for any app carrying FLAG_SYSTEM, which includes preinstalled apps that were later
     * updated. The task skips all of these.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    private static boolean isDangerous(String name, PackageManager pm) throws PackageManager.NameNotFoundException {
        // An unknown permission name throws NameNotFoundException to the caller. Only the base
        // level counts; flag bits OR'd into it are masked off.
        PermissionInfo pi = pm.getPermissionInfo(name, PackageManager.GET_META_DATA);
        // For example, a dangerous base level with a flag bit such as development OR'd in still
        // masks down to PROTECTION_DANGEROUS and returns true.
        return (pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean grantedall = PermissionClass.HasPermission();
        if (grantedall) {
            // Log setup runs only on this path, after a permission request. The tvPermission
            // button reaches the same checks without calling it.
            FileLogManager.init();
            // Here all the required permission are granted..
            boolean granted = DataManager.getInstance().hasPermission(getApplicationContext());
            if (!granted) {
                ShowUsageAlert();
            } else {
                MainScreen();
            }

        } else if (!permissionClass.checkRequestPermissionRationale()) {
            permissionClass.openSettingDialog();
        }
    }

    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // setListener(this) routes every purchase result to onPurchasesUpdated. Enabling pending
        // one-time purchases lets pending in-app purchases be delivered; handlePurchase ignores
        // them until they reach PURCHASED.
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        queryPurchases();
    }

    private void ConformPurchaseDialog() {

        // Reuses the dialog_rate layout and overwrites its header, message and button texts for
        // the purchase prompt.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button headerbtn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button headerbtn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        txt_header.setText("In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        headerbtn_yes.setText("Purchase");
        headerbtn_no.setText("Cancel");

        headerbtn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from starting the purchase is caught, so the dialog is still
                // dismissed afterwards.
                try {
                    InAppPurchase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        headerbtn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();
    }

    /**
     * Looks up the single in-app product by REMOVE_ADS_PRODUCT_ID and launches the billing flow
     * for it inside the async callback. The outcome is not returned here; it is delivered to
     * onPurchasesUpdated. If the lookup returns no details, no flow starts.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList
                .of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        for (ProductDetails productDetails : productDetailsList) {

                            String not_consumable_id = productDetails.getProductId();
                            // Each returned detail's id is checked again, so only the remove-ads
                            // product can launch a flow.
                            if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(not_consumable_id)) {
                                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                        .build();
                                int responseCode = mBillingClient.launchBillingFlow(StartActivity.this, billingFlowParams).getResponseCode();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Restores the ad-free state from purchases the store already knows about. Any returned
     * purchase whose products include REMOVE_ADS_PRODUCT_ID sets REMOVE_ADS to true. No views
     * change here; the icon follows the flag the next time ShowHideAdFreeIcon runs.
     */
    private void queryPurchases() {
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {

                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // A null list is treated like an empty one, so the saved flag is left as
                        // it was.
                        if (list == null) {
                            return;
                        }
                        if (!list.isEmpty()) {
                            for (Purchase purchase : list) {
                                //Purchased Ids
                                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                }
                            }
                        }
                    }

                }
        );
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable final List<Purchase> purchases) {
        // OK with a list hands each purchase to handlePurchase. ITEM_ALREADY_OWNED means the
        // product was bought earlier, so the flag is saved and the ad views hidden at once, with
        // no acknowledgement. Any other code, such as a cancelled flow, changes nothing.
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Only PURCHASED purchases are handled; pending ones wait for a later update. An
        // unacknowledged purchase is acknowledged first, and the flag is saved only when that
        // acknowledgement returns OK. An already acknowledged one is checked for the remove-ads
        // product and applied directly.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    HideViews();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the ads and the ad-free icon are set up again each time the
        // screen comes to the front.
        AdMobConsent();
    }

    private void AdMobConsent() {
        EUGeneralHelper.is_ad_closed = true;
        AdsProcess();
        ShowHideAdFreeIcon();
    }

    /**
     * The purchase icon is shown only to Google Play users who have not bought ad removal. A Play
     * user with REMOVE_ADS false sees it; REMOVE_ADS true or a non-Play user hides it.
     */
    private void ShowHideAdFreeIcon() {
        boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
        if (is_google_play_user) {
            boolean is_remove_ad = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
            if (!is_remove_ad) {
                img_ad_free.setVisibility(View.VISIBLE);
            } else {
                img_ad_free.setVisibility(View.GONE);
            }
        } else {
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /**
     * Non-Play users get no ads, because HideViews removes the ad container and the icon. Play
     * users get a banner whose size depends on the spare height, whatever the REMOVE_ADS flag
     * holds.
     */
    private void AdsProcess() {
        boolean is_google_play_user = FireBaseInitializeApp.IsGooglePlayUser();
        if (is_google_play_user) {
            LoadBannerOrRectBanner();
        } else {
            HideViews();
        }
    }

    private void LoadBannerOrRectBanner() {
        // The height check needs measured views, so it waits for a global layout pass. The
        // listener removes itself on its first call, so it runs once per registration. onResume
        // adds a new one each time.
        rel_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rel_main.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Spare height is the root height minus the main content, the header and
                        // one normalPadding. E.g. root 1800px, content 1000px, padding 32px and
                        // header 150px give 618px. A rectangle height below 618px loads the
                        // rectangle ad and hides the banner slot; otherwise the small banner loads
                        // and the rectangle slot is hidden.
                        int height = rel_main.getHeight() - rel_main_layout.getHeight() - getResources().getDimensionPixelSize(R.dimen.normalPadding) - rel_header.getHeight();
                        if (height > getResources().getDimensionPixelSize(R.dimen.ad_rectangle_height)) {
                            LoadBannerRectangleAd();
                            rel_banner.setVisibility(View.GONE);
                        } else {
                            LoadBannerAd();
                            rel_rect_banner.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void LoadBannerAd() {
        // Both ad kinds load into the same ad_layout container; only the visibility of rel_banner
        // or rel_rect_banner differs between them.
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerAd(StartActivity.this, adLayout);
    }

    private void LoadBannerRectangleAd() {
        RelativeLayout adLayout = findViewById(R.id.ad_layout);
        AdNetworkClass.ShowBannerRectangleAd(StartActivity.this, adLayout);
    }

    /**
     * Hides the whole ad container and the purchase icon. It is called for non-Play users and once
     * the remove-ads product is confirmed as owned.
     */
    private void HideViews() {
        ad_layout.setVisibility(View.GONE);
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setVisibility(View.GONE);
    }

    /**
     * Inner class, not static, so it can read and fill the activity's fields. doInBackground runs
     * on a worker thread and reports through data_handler rather than onPostExecute, which is
     * empty.
     */
    public class GetInstalledAppsDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            try {
                // Every list is cleared first, so a repeated run does not append to earlier
                // results. values is static, so this also empties it for every other reader.
                array_package_info.clear();
                array_all_apps.clear();
                array_all_apps_ads.clear();
                values.clear();
                array_All_PermissionClass.clear();

                for (PackageInfo packageInfo : packageList) {

                    // System apps are skipped, so every list and count below covers only
                    // user-installed apps.
                    if (!isSystemPackage(packageInfo)) {

                        String app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                        String app_package = packageInfo.packageName;
                        String app_version = "";
                        // A second lookup with no flags supplies versionName. If the package was
                        // removed after packageList was read, the version stays empty and the app
                        // is still listed.
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(app_package, 0);
                            app_version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        String install_time = AppHelper.formatDate(packageInfo.firstInstallTime);
                        String last_update_time = AppHelper.formatDate(packageInfo.lastUpdateTime);

                        Drawable icon_drawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);

                        all_apps_data = new AllAppsClass();
                        all_apps_data.app_name = app_name.trim();
                        all_apps_data.app_package = app_package.trim();
                        all_apps_data.app_version = app_version;
                        all_apps_data.install_time = install_time.trim();
                        all_apps_data.last_update_time = last_update_time.trim();
                        all_apps_data.icon_drawable = icon_drawable;
                        all_apps_data.packageInfo = packageInfo;
                        array_all_apps.add(all_apps_data);
                        array_all_apps_ads.add(all_apps_data);
                        array_package_info.add(packageInfo);

                        // Fills the shared permission list for this one app. isSystemPackage is
                        // passed as false because system apps never reach this line.
                        getPermissionsByPackageName(app_name, app_package, false, icon_drawable);
                    }

                }

                // Collects the labels of non-system apps that have a Contacts, SMS, Telephone or
                // Storage entry in AppHelper.array_PermisionClass, matched ignoring case. E.g.
                // entries (Foo, Contacts) and (Foo, SMS) add Foo only once, because contains is
                // checked before each add.
                for (int i = 0; i < AppHelper.array_PermisionClass.size(); i++) {
                    if ((AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Contacts") ||
                            AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("SMS") ||
                            AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Telephone") ||
                            AppHelper.array_PermisionClass.get(i).Permission_Name.equalsIgnoreCase("Storage"))
                            && !AppHelper.array_PermisionClass.get(i).Permission_System_App) {
                        if (!values.contains(AppHelper.array_PermisionClass.get(i).Permission_App_Name)) {
                            values.add(AppHelper.array_PermisionClass.get(i).Permission_App_Name);
                        }
                    }
                }

                // Apps are matched by trimmed label, so apps sharing a label are classed together.
                // The static counters are reset first, so another run does not add to them.
                AppHelper.HighRisk_App_Count = 0;
                AppHelper.LowRisk_App_Count = 0;
                // Example: three listed apps, one of whose labels is in values, give HighRisk 1
                // and LowRisk 2. The two counts always sum to the size of array_all_apps_ads.
                for (int i = 0; i < array_all_apps_ads.size(); i++) {
                    String app_name = ((AllAppsClass) array_all_apps_ads.get(i)).app_name.trim();
                    if (values.contains(app_name)) {
                        AppHelper.HighRisk_App_Count++;
                    } else {
                        AppHelper.LowRisk_App_Count++;
                    }
                }

                // The count is published through the main-looper handler because the text view may
                // only be changed on the main thread. The message is sent only if everything above
                // finished without an exception; otherwise the text keeps its previous value.
                data_handler.sendMessage(data_handler.obtainMessage(0));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
        }
    }

    /**
     * Created with the main looper when the activity is constructed, so handleMessage runs on the
     * UI thread whatever thread sends. It ignores the message contents and reads the static
     * counter.
     */
    private final Handler data_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            highrisk_app_count_txt.setText(String.valueOf(AppHelper.HighRisk_App_Count));
        }
    };

    @Override
    public void onBackPressed() {
        // The exit path depends on REMOVE_ADS, connectivity and the saved
        // GOOGLE_PLAY_STORE_USERS_ONLY flag. The MyExitView exit screen opens only when ads are
        // not removed, the device is online and that flag is true; every other case opens
        // ExitDialog.
        boolean is_Remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (is_Remove_ads) {
            EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
        } else {
            boolean isInternetAvailable = EUGeneralClass.isOnline(StartActivity.this);
            if (isInternetAvailable) {
                // This reads the saved GOOGLE_PLAY_STORE_USERS_ONLY flag, not
                // FireBaseInitializeApp.IsGooglePlayUser() as the ad setup does, so the two checks
                // can disagree.
                boolean is_google_play_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                if (is_google_play_user) {
                    // is_Remove_ads is always false on this branch, because the true case was
                    // handled above.
                    MyExitView.OpenExitScreen(is_Remove_ads, is_google_play_user, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
                } else {
                    EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
                }
            } else {
                EUGeneralClass.ExitDialog(StartActivity.this, start_activity);
            }
        }
    }
}
