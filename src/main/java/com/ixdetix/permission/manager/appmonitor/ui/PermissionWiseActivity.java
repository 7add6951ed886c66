/*
 * Shows the apps that hold the permission or permission group named by the launching intent's TYPE
 * extra. process() is the one reload path. It runs only while DataManager.hasPermission is true
 * and is called from onCreate, swipe-to-refresh, onNewIntent, onActivityResult and the ignore
 * action. Each call starts a MyAsyncTask that fetches AppItems from DataManager on a worker thread
 * and hands them to MyAdapter, which draws each row with icon, event time and a comma-joined list
 * of the permission groups the app holds. Rows open a context menu whose chosen item finds its row
 * again through the menu item's order field, and a tap opens AppApkInfoActivity through the static
 * AppHelper.selected_package_info. Leaving the screen goes through the interstitial ad manager,
 * whose callbacks both end in BackScreen.
 */
package com.ixdetix.permission.manager.appmonitor.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Fade;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.activity.AppApkInfoActivity;
import com.ixdetix.permission.manager.appads.AdNetworkClass;
import com.ixdetix.permission.manager.appads.MyInterstitialAdsManager;
import com.ixdetix.permission.manager.appmonitor.data.AppItem;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.db.DbIgnoreExecutor;
import com.ixdetix.permission.manager.appmonitor.service.AlarmService;
import com.ixdetix.permission.manager.appmonitor.util.AppUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PermissionWiseActivity extends AppCompatActivity {

    private RecyclerView mList;
    private MyAdapter mAdapter;
    private SwipeRefreshLayout mSwipe;
    private PackageManager mPackageManager;
    private AlertDialog mDialog;
    private int mDay;
    TextView tvNoData;
    ImageView ivIcon;
    TextView tvName,tvUsage;
    /**
     * Created in onCreate by LoadInterstitialAd and used by onBackPressed. Both of its callbacks
     * close the screen.
     */
    MyInterstitialAdsManager interstitialAdManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException, so this call has to stay ahead of the layout being set.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Window.setExitTransition exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setExitTransition(new Fade(Fade.OUT));
        setContentView(R.layout.activity_permissionwise);
        // The ad manager is built before any view work so it already exists when the back button
        // or back arrow is pressed.
        LoadInterstitialAd();


        mPackageManager = getPackageManager();
        mAdapter = new MyAdapter();
        tvNoData = findViewById(R.id.tvNoData);
        ivIcon = findViewById(R.id.ivIcon);
        tvName = findViewById(R.id.tvName);
        tvUsage = findViewById(R.id.tvUsage);

        mList =  findViewById(R.id.list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mList.getContext(),
                DividerItemDecoration.VERTICAL);
        // Resources.getDrawable(int, Theme) is an API 21 method. The divider drawable replaces the
        // default list divider.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider, getTheme ()));

        mList.addItemDecoration(dividerItemDecoration);
        mList.setAdapter(mAdapter);

        initLayout();
        initEvents();

        // Without the permission, no data is loaded and AlarmService is not started, and
        // initLayout also leaves swipe-to-refresh disabled. onNewIntent is the path that enables
        // both later.
        if (DataManager.getInstance().hasPermission(getApplicationContext())) {
            process();
            startService(new Intent(this, AlarmService.class));
        }

        // The launching intent must carry a TYPE extra. It is either a group name such as CALENDAR
        // or a full permission string. The same value is passed to getAppsForType as the filter. A value
        // matching no branch leaves the header icon and name from the layout.
        if(getIntent().getStringExtra("TYPE").equals("CALENDAR")){
            ivIcon.setImageResource(R.drawable.calender);
            tvName.setText("Calender");
        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.CAMERA")){
            ivIcon.setImageResource(R.drawable.camera);
            tvName.setText("Camera");
        }else if(getIntent().getStringExtra("TYPE").equals("CONTACTS")){
            ivIcon.setImageResource(R.drawable.contact);
            tvName.setText("Contacts");
        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.GET_ACCOUNTS")){
            ivIcon.setImageResource(R.drawable.contact);
            tvName.setText("Account");
        }else if(getIntent().getStringExtra("TYPE").equals("LOCATION")){
            ivIcon.setImageResource(R.drawable.location);
            tvName.setText("Location");

        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.RECORD_AUDIO")){
            ivIcon.setImageResource(R.drawable.microphone);
            tvName.setText("Microphone");

        }else if(getIntent().getStringExtra("TYPE").equals("PHONE")){
            ivIcon.setImageResource(R.drawable.telephone);
            tvName.setText("Telephone");

        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.BODY_SENSORS")){
            ivIcon.setImageResource(R.drawable.body_sensor);
            tvName.setText("Body Sensors");
        }else if(getIntent().getStringExtra("TYPE").equals("SMS")){
            ivIcon.setImageResource(R.drawable.sms);
            tvName.setText("SMS");

        }else if(getIntent().getStringExtra("TYPE").equals("STORAGE")){
            ivIcon.setImageResource(R.drawable.storage);
            tvName.setText("Storage");
        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.BLUETOOTH_CONNECT")){
            ivIcon.setImageResource(R.drawable.icn_bluetooth);
            tvName.setText("Nearby Devices");
        }else if(getIntent().getStringExtra("TYPE").equals("android.permission.POST_NOTIFICATIONS")){
            ivIcon.setImageResource(R.drawable.icn_notification);
            tvName.setText("Notification");
        }

    }

    private void initLayout() {
        mSwipe =  findViewById(R.id.swipe_refresh);
        // Swipe-to-refresh stays off until DataManager reports the permission. onNewIntent turns
        // it back on.
        mSwipe.setEnabled(DataManager.getInstance().hasPermission(getApplicationContext()));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The back arrow routes through onBackPressed, so it takes the same
               // interstitial-then-finish path as the system back button.
               onBackPressed();
            }
        });

    }

    private void initEvents() {
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Once the permission has been granted, a new intent to this running activity turns on
        // refresh and loads the list. Nothing happens if the permission is still missing.
        if (DataManager.getInstance().hasPermission(this)) {
            mSwipe.setEnabled(true);
            process();
        }
    }

    /**
     * Every reload passes through here. The list is hidden until onPostExecute makes it visible
     * again, and each call starts a separate AsyncTask.
     */
    private void process() {

        if (DataManager.getInstance().hasPermission(getApplicationContext())) {
            mList.setVisibility(View.INVISIBLE);
            // The two arguments reach getAppsForType as args[0] = 1 and args[1] = 0.
            new MyAsyncTask().execute(1,0);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The order value of the menu item carries the adapter position, set when
        // onCreateContextMenu added the item, so the row is found again without storing any state.
        AppItem appItem = mAdapter.getItemInfoByPosition(item.getOrder());
        switch (item.getItemId()) {
            case R.id.open:
                // getLaunchIntentForPackage returns null for packages with no launchable activity.
                // In that case nothing starts, but the selection still counts as handled.
                Intent intent = mPackageManager.getLaunchIntentForPackage(appItem.mPackageName);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;

            case R.id.more:
                // This opens the system App info screen for the package. The package: scheme URI
                // is what ACTION_APPLICATION_DETAILS_SETTINGS expects.
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + appItem.mPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            case R.id.ignore:
                // The item is stored through DbIgnoreExecutor before process() reloads the list,
                // and the toast confirms the action.
                DbIgnoreExecutor.getInstance().insertItem(appItem);
                process();
                Toast.makeText(this, R.string.ignore_success, Toast.LENGTH_SHORT).show();
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1 and RESULT_CANCELED is 0, so only codes from RESULT_FIRST_USER (1)
        // upward cause a reload.
        if (resultCode > 0) {
            process();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed when the activity is destroyed, so it does not outlive its
        // window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A banner is requested on every resume, through AdMobConsent and then LoadBannerAd, into
        // the ad_layout container.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }
    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(PermissionWiseActivity.this, findViewById(R.id.ad_layout));
    }
    private void LoadInterstitialAd() {
        // When the interstitial is dismissed, or none can be shown, the screen finishes through
        // BackScreen.
        interstitialAdManager = new MyInterstitialAdsManager(PermissionWiseActivity.this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }
            @Override
            public void onFailedInterstitialAd() {
                BackScreen();
            }
        };
    }
    @Override
    public void onBackPressed() {
        // Without an ad manager the screen closes directly. super.onBackPressed is not called, so
        // a shown ad is dismissed before the screen finishes.
        if (interstitialAdManager != null) {
            // The ad manager takes over, and one of its two callbacks later calls BackScreen.
            interstitialAdManager.ShowInterstitialAd(this);
        } else {
            BackScreen();
        }
        // A zero animation pair turns off the default activity transition for this back action.
        overridePendingTransition(0, 0);
    }
    private void BackScreen() {
        // The shared static flag EUGeneralHelper.is_show_open_ad is set before the activity
        // finishes, so code elsewhere sees it set once this screen has closed.
        EUGeneralHelper.is_show_open_ad=true;
        finish();
        overridePendingTransition(0, 0);
    }
    /**
     * The Integer arguments pass straight to DataManager.getAppsForType. onPreExecute and
     * onPostExecute run on the UI thread and doInBackground runs on a worker thread.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner also shows when the load was started by something other than a swipe,
            // for example the ignore action or onNewIntent.
            mSwipe.setRefreshing(true);
        }

        @Override
        protected List<AppItem> doInBackground(Integer... args) {
            // The TYPE extra is read again here on the worker thread. It is the same value
            // onCreate used for the header, so the header and the list agree.
            return DataManager.getInstance().getAppsForType
                    (getApplicationContext(),args[0], args[1] , getIntent().getStringExtra("TYPE"));
        }

        @Override
        protected void onPostExecute(List<AppItem> resultList) {
            mList.setVisibility(View.VISIBLE);

            // mCanOpen is set only for items with a positive usage time. The others keep whatever
            // value they came with, and that value decides whether the context menu offers Open.
            for (AppItem appItem : resultList) {
                if (appItem.mUsageTime <= 0) {
                    continue;
                }
                // Looking up the launch intent on the UI thread keeps the PackageManager query
                // next to the list update. A true value is what lets the context menu show Open.
                appItem.mCanOpen = mPackageManager.getLaunchIntentForPackage(appItem.mPackageName) != null;
            }
            // An empty result shows the tvNoData message in place of rows.
            if (resultList.size() == 0){
                tvNoData.setVisibility(View.VISIBLE);
            }else{
                tvNoData.setVisibility(View.GONE);
            }
            mSwipe.setRefreshing(false);
            // The adapter keeps this same list object. Later writes to resultList would show up in
            // the rows.
            mAdapter.updateData(resultList);
            // With three results the label reads "Used by 3 apps". The count is the raw list size.
            tvUsage.setText("Used by "+ resultList.size() +" apps");
        }

    }

    class MyAdapter extends RecyclerView.Adapter<PermissionWiseActivity.MyAdapter.MyViewHolder> {

        private List<AppItem> mData;
        /**
         * One list is shared by all binds and cleared at the start of each one, so group names
         * from a previously bound row never leak into the next.
         */
        List<String> permission_grop_name = new ArrayList<>();

        MyAdapter() {
            mData = new ArrayList<>();
        }

        /**
         * The reference is replaced, not copied, and notifyDataSetChanged redraws every visible
         * row.
         */
        void updateData(List<AppItem> list) {
            mData = list;
            notifyDataSetChanged();
        }

        AppItem getItemInfoByPosition(int pos) {
            // A position past the end returns null, for example 5 on a list of 5. Callers then
            // read fields from that result directly.
            if (mData.size() > pos) {
                return mData.get(pos);
            }

            return null;
        }

        @Override
        public PermissionWiseActivity.MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list, parent, false);

            return new PermissionWiseActivity.MyAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PermissionWiseActivity.MyAdapter.MyViewHolder holder, int position) {

            AppItem appItem = getItemInfoByPosition(position);

            holder.mName.setText(appItem.mName);
            // mEventTime is passed to new Date(long), so it is taken as milliseconds since the
            // epoch. The pattern yields year.month.day hour:minute:second in 24-hour form.
            holder.mTime.setText(String.format(Locale.getDefault(), "%s", new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault()).format(new Date(appItem.mEventTime))));

            permission_grop_name.clear();
            // Each block below maps one or more raw permission strings to a single localized group
            // name. Every group is added at most once per row, in the fixed order of these checks.
            // An app holding CAMERA and ACCESS_FINE_LOCATION gives [camera, location], because the
            // camera check comes first.
            if(appItem.permissions.contains("android.permission.READ_CALENDAR") || appItem.permissions.contains("android.permission.WRITE_CALENDAR")){
                permission_grop_name.add(getString(R.string.permission_name_calendar));
            }
            if(appItem.permissions.contains("android.permission.CAMERA")){
                permission_grop_name.add(getString(R.string.permission_name_camera));
            }
            if(appItem.permissions.contains("android.permission.READ_CONTACTS") || appItem.permissions.contains("android.permission.WRITE_CONTACTS")){
                permission_grop_name.add(getString(R.string.permission_name_contacts));
            }

            if(appItem.permissions.contains("android.permission.GET_ACCOUNTS")){
                permission_grop_name.add(getString(R.string.permission_name_accounts));
            }
            if(appItem.permissions.contains("android.permission.ACCESS_FINE_LOCATION") || appItem.permissions.contains("android.permission.ACCESS_COARSE_LOCATION")){
                permission_grop_name.add(getString(R.string.permission_name_location));
            }
            if(appItem.permissions.contains("android.permission.RECORD_AUDIO")){
                permission_grop_name.add(getString(R.string.permission_name_microphone));
            }
            // Holding any one of these ten phone-related permissions is enough to list the phone
            // group once.
            if(appItem.permissions.contains("android.permission.READ_PHONE_STATE") || appItem.permissions.contains("android.permission.CALL_PHONE")
                    || appItem.permissions.contains("android.permission.READ_CALL_LOG") || appItem.permissions.contains("android.permission.WRITE_CALL_LOG")
                    || appItem.permissions.contains("com.android.voicemail.permission.ADD_VOICEMAIL") || appItem.permissions.contains("android.permission.ADD_VOICEMAIL")
                    || appItem.permissions.contains("android.permission.USE_SIP") || appItem.permissions.contains("android.permission.PROCESS_OUTGOING_CALLS")
                    || appItem.permissions.contains("android.permission.READ_PHONE_NUMBERS") || appItem.permissions.contains("android.permission.ANSWER_PHONE_CALLS")){
                permission_grop_name.add(getString(R.string.permission_name_phone));
            }
            if(appItem.permissions.contains("android.permission.BODY_SENSORS")){
                permission_grop_name.add(getString(R.string.permission_name_sensors));
            }
            // These five SMS and MMS permissions count as the single SMS group.
            if(appItem.permissions.contains("android.permission.RECEIVE_MMS") || appItem.permissions.contains("android.permission.RECEIVE_WAP_PUSH")
                    || appItem.permissions.contains("android.permission.READ_SMS") || appItem.permissions.contains("android.permission.RECEIVE_SMS")
                    || appItem.permissions.contains("android.permission.SEND_SMS")){
                permission_grop_name.add(getString(R.string.permission_name_sms));
            }
            // The Android 13 media permissions and the older external-storage permissions both
            // count as storage.
            if(appItem.permissions.contains("android.permission.READ_MEDIA_AUDIO") || appItem.permissions.contains("android.permission.READ_MEDIA_VIDEO")
                    || appItem.permissions.contains("android.permission.READ_MEDIA_IMAGES") || appItem.permissions.contains("android.permission.READ_EXTERNAL_STORAGE")
                    || appItem.permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")){
                permission_grop_name.add(getString(R.string.permission_name_storage));
            }
            if(appItem.permissions.contains("android.permission.POST_NOTIFICATIONS")){
                permission_grop_name.add(getString(R.string.permission_notification));
            }
            if(appItem.permissions.contains("android.permission.BLUETOOTH_CONNECT")){
                permission_grop_name.add(getString(R.string.permission_bluetooth));
            }

            Log.e("TAG", "onBindViewHolder11: "+appItem.permissions);
            Log.e("TAG", "onBindViewHolder: "+permission_grop_name );

            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Names are joined with ", ", and none is written after the last index. For
                // [camera, location] the result is "camera, location". An empty list gives an
                // empty string.
                for (int i = 0; i < permission_grop_name.size();i++){
                    if(permission_grop_name.get(i) !=null){
                        if (permission_grop_name.get(i).getClass().isArray()) {
                            stringBuilder.append(Arrays.toString(new String[]{permission_grop_name.get(i)}));

                        } else {
                            stringBuilder.append(permission_grop_name.get(i));
                        }
                        if(i != permission_grop_name.size()-1){
                            stringBuilder.append(", ");
                        }
                    }
                }
            }catch (Exception ignore){

            }
            // mDataUsage shows the joined permission group names for the row.
            holder.mDataUsage.setText(stringBuilder.toString());
            // Glide loads the package icon with all disk caching enabled and a cross-fade. Because
            // the load targets holder.mIcon, Glide manages the request when the view is recycled.
            Glide.with(PermissionWiseActivity.this)
                    .load(AppUtil.getPackageIcon(PermissionWiseActivity.this, appItem.mPackageName))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.mIcon);

            // The click listener is set again on every bind, so a recycled holder always acts on
            // the app it currently shows.
            holder.setOnClickListener(appItem);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }


        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

            private TextView mName;
            private TextView mUsage;
            private TextView mTime;
            private TextView mDataUsage;
            private ImageView mIcon;

            /**
             * The views are looked up once per holder. Registering this holder as the context menu
             * listener is what makes a long press build the per-row menu.
             */
            MyViewHolder(View itemView) {
                super(itemView);
                mName = itemView.findViewById(R.id.app_name);
                mUsage = itemView.findViewById(R.id.app_usage);
                mTime = itemView.findViewById(R.id.app_time);
                mDataUsage = itemView.findViewById(R.id.app_data_usage);
                mIcon = itemView.findViewById(R.id.app_image);


                itemView.setOnCreateContextMenuListener(this);
            }

            void setOnClickListener(AppItem appItem) {



                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        try {

                            // The chosen app's PackageInfo, including its requested permissions,
                            // goes into the static AppHelper.selected_package_info before
                            // AppApkInfoActivity starts. Any exception, such as
                            // NameNotFoundException for an uninstalled package, is swallowed and
                            // nothing opens.
                            AppHelper.selected_package_info = getPackageManager().getPackageInfo(appItem.mPackageName,
                                    PackageManager.GET_PERMISSIONS);
                            Intent it = new Intent(PermissionWiseActivity.this, AppApkInfoActivity.class);
                            startActivity(it);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is read when the menu opens, so it matches the data currently bound
                // to this holder.
                int adapterPosition = getAdapterPosition();
                AppItem appItem = MyAdapter.this.getItemInfoByPosition(adapterPosition);
                menu.setHeaderTitle(appItem.mName);

                // "Open" appears only for apps marked openable, but app info is always listed.
                if (appItem.mCanOpen) {
                    // The adapter position goes into the order argument, and onContextItemSelected
                    // reads it back with getOrder.
                    menu.add(0, R.id.open, adapterPosition, getResources().getString(R.string.open));
                }
                menu.add(0, R.id.more, adapterPosition, getResources().getString(R.string.app_info));
                menu.add(0, R.id.ignore, adapterPosition, getResources().getString(R.string.ignore));
            }


        }

    }
}
