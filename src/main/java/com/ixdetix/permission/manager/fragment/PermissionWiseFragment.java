/*
 * Shows one card per permission group and fills each card's label with the names of apps whose
 * declared permissions fall in that group. When the view is created, and again on each swipe
 * refresh, MyAsyncTask runs, but only if DataManager reports the needed permission. The task
 * fetches apps from DataManager on a worker thread using the saved "sort_list" value. Back on the
 * main thread it sorts the names into twelve StringBuilder fields and writes them to the card
 * labels. Tapping a card opens PermissionWiseActivity with a TYPE extra naming that card's group,
 * and the builders and labels are fragment fields shared by every load.
 */
package com.ixdetix.permission.manager.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.appmonitor.data.AppItem;
import com.ixdetix.permission.manager.appmonitor.data.DataManager;
import com.ixdetix.permission.manager.appmonitor.data.PermissionItem;
import com.ixdetix.permission.manager.appmonitor.ui.PermissionWiseActivity;
import com.ixdetix.permission.manager.appmonitor.util.PreferenceManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the clicks of all twelve cards itself, so onViewCreated registers this fragment as the
 * listener on each card and onClick tells them apart by view id.
 */
public class PermissionWiseFragment extends Fragment implements View.OnClickListener {
    /**
     * Pull-to-refresh container whose refreshing flag is turned on in onPreExecute and turned off
     * both in the refresh listener and at the end of onPostExecute.
     */
    private SwipeRefreshLayout mSwipe;
    TextView noText;
    private PackageManager mPackageManager;
    /**
     * Static, so one list is shared by every instance of this fragment and by any class that reads
     * it. Each load clears it twice, once in onPreExecute and again at the start of onPostExecute.
     */
    public static ArrayList<String> values = new ArrayList<>();
    /**
     * Static list whose toString() text is copied into every PermissionItem that getpermissionlist
     * builds. Following ArrayList formatting, that text is "[]" when the list is empty or "[A, B]"
     * with two entries.
     */
    public static ArrayList<String> applist = new ArrayList<>();

    /**
     * One label per card. Each load writes the matching builder's names into it, or "No Apps" when
     * the builder is empty.
     */
    TextView calender_apps, camera_apps, contact_apps, accounts_apps, microphone_apps, phone_apps, location_apps;
    TextView bluetooth_apps, storage_apps, sensors_apps, sms_apps, noti_apps;
    AVLoadingIndicatorView av_loading_view;
    Animation push_animation;
    PackageManager packageManager;
    /**
     * Installed packages together with their requested permissions, read once each time the view
     * is created.
     */
    List<PackageInfo> packageList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_permissionwise, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Used in onPostExecute for the launch-intent check. It is taken here because
        // requireActivity() throws once the fragment is no longer attached.
        mPackageManager = requireActivity().getPackageManager();
        push_animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.view_push);

        mSwipe = view.findViewById(R.id.swipe_refresh);
        // Hidden from the start. Progress for a load is shown through the swipe layout's refresh
        // indicator instead.
        av_loading_view = view.findViewById(R.id.apps_av_loading);
        av_loading_view.setVisibility(View.GONE);

        packageManager = requireActivity().getPackageManager();
        // GET_PERMISSIONS makes each returned PackageInfo carry its requested permissions. The
        // query runs on the main thread while the view is being built.
        packageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);

        noText = view.findViewById(R.id.notext);
        noText.setVisibility(View.GONE);
        calender_apps = view.findViewById(R.id.calender_apps);
        camera_apps = view.findViewById(R.id.camera_apps);
        contact_apps = view.findViewById(R.id.contact_apps);
        accounts_apps = view.findViewById(R.id.accounts_apps);
        location_apps = view.findViewById(R.id.location_apps);
        microphone_apps = view.findViewById(R.id.microphone_apps);
        phone_apps = view.findViewById(R.id.phone_apps);
        sensors_apps = view.findViewById(R.id.sensors_apps);
        sms_apps = view.findViewById(R.id.sms_apps);
        storage_apps = view.findViewById(R.id.storage_apps);
        bluetooth_apps = view.findViewById(R.id.bluetooth_apps);
        noti_apps = view.findViewById(R.id.noti_apps);

        // Every card reports to the same onClick, which picks the extra by id, so a card added to
        // the layout also needs its own case there.
        view.findViewById(R.id.menu_calender_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_camera_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_contact_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_account_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_location_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_microphone_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_phone_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_sensors_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_sms_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_storage_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_bluetooth_card_view).setOnClickListener(this);
        view.findViewById(R.id.menu_noti_card_view).setOnClickListener(this);

        // The first load runs only when DataManager reports the permission. Otherwise the labels
        // keep the text the layout gives them until a refresh succeeds.
        if (DataManager.getInstance().hasPermission(requireContext())) {
            mSwipe.setEnabled(true);
            // The stored sort choice becomes integers[0] in doInBackground, and the second
            // argument is always 0 from both callers.
            int sort = PreferenceManager.getInstance().getInt("sort_list");
            // execute() calls onPreExecute right away on this thread, so refreshing is on and
            // permissionItemList is already cleared before the next statement runs.
            new MyAsyncTask().execute(sort, 0);
        }

        // A swipe repeats the same guarded load as onViewCreated, so each successful pull starts a
        // new MyAsyncTask.
        mSwipe.setOnRefreshListener(() -> {
            if (DataManager.getInstance().hasPermission(requireContext())) {
                int sort = PreferenceManager.getInstance().getInt("sort_list");
                new MyAsyncTask().execute(sort, 0);
            }
            // This runs right after execute(), whose onPreExecute has already turned refreshing
            // on, so the spinner stops here even while the load is still running. Without this
            // line, a swipe made without the permission would leave the spinner showing.
            mSwipe.setRefreshing(false);
        });

        getpermissionlist();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.menu_bluetooth_card_view:
                // Cards whose onPostExecute test checks a single permission send that permission's
                // full name, such as android.permission.BLUETOOTH_CONNECT. Cards whose test checks
                // several permissions send a group word such as CALENDAR, so TYPE carries one of
                // two forms.
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.BLUETOOTH_CONNECT));
                break;
            case R.id.menu_calender_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "CALENDAR"));
                break;
            case R.id.menu_camera_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.CAMERA));
                break;
            case R.id.menu_contact_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "CONTACTS"));
                break;
            case R.id.menu_account_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.GET_ACCOUNTS));
                break;
            case R.id.menu_location_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "LOCATION"));
                break;
            case R.id.menu_microphone_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.RECORD_AUDIO));
                break;
            case R.id.menu_noti_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.POST_NOTIFICATIONS));
                break;
            case R.id.menu_phone_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "PHONE"));
                break;
            case R.id.menu_sensors_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", Manifest.permission.BODY_SENSORS));
                break;
            case R.id.menu_sms_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "SMS"));
                break;
            case R.id.menu_storage_card_view:
                startActivity(new Intent(requireContext(), PermissionWiseActivity.class).putExtra("TYPE", "STORAGE"));
                break;
        }
    }

    /**
     * Filled by getpermissionlist and emptied by every onPreExecute.
     */
    ArrayList<PermissionItem> permissionItemList = new ArrayList<>();

    /**
     * Clears the list first, so repeated calls still leave exactly twelve entries in a fixed
     * order. In onViewCreated it runs after the first load's onPreExecute, so that clear does not
     * remove what this method builds.
     */
    private void getpermissionlist() {
        permissionItemList.clear();
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_calendar), R.drawable.calender, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_camera), R.drawable.camera, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_contacts), R.drawable.contact, applist.toString()));
        // The accounts entry reuses the contacts icon.
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_accounts), R.drawable.contact, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_location), R.drawable.location, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_microphone), R.drawable.microphone, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_phone), R.drawable.telephone, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_sensors), R.drawable.body_sensor, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_sms), R.drawable.sms, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_name_storage), R.drawable.storage, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_bluetooth), R.drawable.icn_bluetooth, applist.toString()));
        permissionItemList.add(new PermissionItem(getString(R.string.permission_notification), R.drawable.icn_notification, applist.toString()));
    }

    /**
     * One builder per card, holding "Name, " entries for the current load. They are reset at the
     * start of onPostExecute and read into the labels at its end.
     */
    StringBuilder camNames = new StringBuilder();
    StringBuilder micNames = new StringBuilder();
    StringBuilder locNames = new StringBuilder();
    StringBuilder calNames = new StringBuilder();
    StringBuilder conNames = new StringBuilder();
    StringBuilder accNames = new StringBuilder();
    StringBuilder teleNames = new StringBuilder();
    StringBuilder bodyNames = new StringBuilder();
    StringBuilder smsNames = new StringBuilder();
    StringBuilder stoNames = new StringBuilder();
    StringBuilder blueNames = new StringBuilder();
    StringBuilder notiNames = new StringBuilder();

    /**
     * onPostExecute adds one for every result item, skipped ones included, and nothing in this
     * class sets it back to 0. For example, two loads of 40 items each leave it at 80.
     */
    int counter = 0;

    /**
     * Loads the app list off the main thread. Afterwards, on the main thread, it clears the previous
     * results and sorts each app's name into the groups its declared permissions match.
     */
    class MyAsyncTask extends AsyncTask<Integer, Void, List<AppItem>> {
        // Taken while the fragment is attached, so the load does not need it to stay attached.
        private final Context context = requireContext().getApplicationContext();

        /**
         * Runs on the main thread inside execute(), before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSwipe.setRefreshing(true);
            values.clear();
            // In onViewCreated, this clear happens before getpermissionlist fills the list.
            permissionItemList.clear();
        }

        /**
         * Runs on a worker thread and touches no view, using only the application context held in
         * the field. The list it returns is handed to onPostExecute on the main thread.
         */
        @Override
        protected List<AppItem> doInBackground(Integer... integers) {
            // integers[0] is the sort value read from "sort_list", and integers[1] is passed
            // through to getApps unchanged. Both callers pass 0 for it.
            return DataManager.getInstance().getApps(context, integers[0], integers[1]);
        }

        @Override
        protected void onPostExecute(List<AppItem> results) {
            // Clears again anything added to the shared static list between onPreExecute and now.
            values.clear();
            // Empties every name builder before this run's names go in, so neither a refresh nor a
            // load that overlapped another repeats names from earlier results.
            for (StringBuilder builder : new StringBuilder[]{camNames, micNames, locNames, calNames, conNames,
                    accNames, teleNames, bodyNames, smsNames, stoNames, blueNames, notiNames}) {
                // setLength(0) empties each builder in place, so the label code below still reads
                // these same objects.
                builder.setLength(0);
            }
            // The loop only collects names. Every label is written once after it, so a card with
            // no counted app (results empty, or every item skipped) shows "No Apps".
            for (AppItem item : results) {
                // Incremented before the usage check, so it counts every item in results,
                // including those skipped below.
                counter++;
                // An item whose mUsageTime is 0 or less joins no group and gets no mCanOpen
                // update, so it appears on no card.
                if (item.mUsageTime <= 0)
                    continue;

                // True only when the package has an activity that can be launched, since
                // getLaunchIntentForPackage returns null otherwise.
                item.mCanOpen = mPackageManager.getLaunchIntentForPackage(item.mPackageName) != null;

                // Logs each kept item's name and permissions at error level under the tag TAG,
                // once per app per load.
                Log.e("TAG", "mName: " + item.mName);
                Log.e("TAG", "permissions: " + item.permissions);

                // Each test below is independent, so an app that declares both CAMERA and
                // RECORD_AUDIO goes into camNames and micNames and shows on both cards. Either
                // read or write access counts toward the calendar card.
                if (item.permissions.contains(Manifest.permission.READ_CALENDAR) || item.permissions.contains(Manifest.permission.WRITE_CALENDAR)) {
                    calNames.append(item.mName);
                    calNames.append(", ");
                }

                if (item.permissions.contains(Manifest.permission.CAMERA)) {
                    camNames.append(item.mName);
                    camNames.append(", ");
                }

                if (item.permissions.contains(Manifest.permission.READ_CONTACTS) || item.permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    conNames.append(item.mName);
                    conNames.append(", ");
                }

                // Accounts checks a single permission, matching the constant onClick sends for
                // this card.
                if (item.permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
                    accNames.append(item.mName);
                    accNames.append(", ");
                }

                // Fine or coarse location each count on their own.
                if (item.permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) || item.permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    locNames.append(item.mName);
                    locNames.append(", ");
                }

                if (item.permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    micNames.append(item.mName);
                    micNames.append(", ");
                }

                // Any one of the listed call, call-log, voicemail, SIP or phone-number permissions
                // is enough. For example, an app that declares only READ_CALL_LOG lands on the
                // phone card.
                if (item.permissions.contains(Manifest.permission.READ_PHONE_STATE) || item.permissions.contains(Manifest.permission.CALL_PHONE) || item.permissions.contains(Manifest.permission.READ_CALL_LOG) || item.permissions.contains(Manifest.permission.WRITE_CALL_LOG) || item.permissions.contains(Manifest.permission.ADD_VOICEMAIL) || item.permissions.contains(Manifest.permission.USE_SIP) || item.permissions.contains(Manifest.permission.PROCESS_OUTGOING_CALLS) || item.permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) || item.permissions.contains(Manifest.permission.ANSWER_PHONE_CALLS) || item.permissions.contains("android.permission.ADD_VOICEMAIL")) {
                    teleNames.append(item.mName);
                    teleNames.append(", ");
                }

                if (item.permissions.contains(Manifest.permission.BODY_SENSORS)) {
                    bodyNames.append(item.mName);
                    bodyNames.append(", ");
                }

                // Receiving MMS or WAP push counts toward the SMS card, as do reading, receiving
                // or sending SMS.
                if (item.permissions.contains(Manifest.permission.RECEIVE_MMS) || item.permissions.contains(Manifest.permission.RECEIVE_WAP_PUSH) || item.permissions.contains(Manifest.permission.READ_SMS) || item.permissions.contains(Manifest.permission.RECEIVE_SMS) || item.permissions.contains(Manifest.permission.SEND_SMS)) {
                    smsNames.append(item.mName);
                    smsNames.append(", ");
                }

                // Both the per-media read permissions and the external-storage read and write
                // permissions place an app on the storage card.
                if (item.permissions.contains(Manifest.permission.READ_MEDIA_AUDIO) || item.permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) || item.permissions.contains(Manifest.permission.READ_MEDIA_IMAGES) || item.permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || item.permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    stoNames.append(item.mName);
                    stoNames.append(", ");
                }

                // Notifications and Bluetooth each check one permission, the same constant that
                // onClick sends for these cards.
                if (item.permissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                    notiNames.append(item.mName);
                    notiNames.append(", ");
                }

                if (item.permissions.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                    blueNames.append(item.mName);
                    blueNames.append(", ");
                }
            }

                // Show each list without its trailing ", " separator
                if (calNames.length() == 0)
                    calender_apps.setText("No Apps");
                else {
                    // Every append in the loop above adds a name followed by ", ", so a non-empty
                    // builder always ends with the separator. For "Maps, Camera, " (length 14),
                    // substring(0, 12) gives "Maps, Camera".
                    if (calNames.toString().endsWith(", ")) {
                        calender_apps.setText(calNames.substring(0, calNames.toString().length() - 2));
                    }
                    // Only a card with at least one name gets black text here.
                    calender_apps.setTextColor(Color.BLACK);
                }

                // The remaining cards repeat the calendar steps, each with its own builder and
                // label: "No Apps" when the builder is empty, otherwise the names without the
                // final separator.
                if (camNames.length() == 0)
                    camera_apps.setText("No Apps");
                else {
                    if (camNames.toString().endsWith(", ")) {
                        camera_apps.setText(camNames.substring(0, camNames.toString().length() - 2));
                    }
                    camera_apps.setTextColor(Color.BLACK);
                }

                if (conNames.length() == 0)
                    contact_apps.setText("No Apps");
                else {
                    if (conNames.toString().endsWith(", ")) {
                        contact_apps.setText(conNames.substring(0, conNames.toString().length() - 2));
                    }
                    contact_apps.setTextColor(Color.BLACK);
                }

                if (accNames.length() == 0)
                    accounts_apps.setText("No Apps");
                else {
                    if (accNames.toString().endsWith(", ")) {
                        accounts_apps.setText(accNames.substring(0, accNames.toString().length() - 2));
                    }
                    accounts_apps.setTextColor(Color.BLACK);
                }

                if (locNames.length() == 0)
                    location_apps.setText("No Apps");
                else {
                    if (locNames.toString().endsWith(", ")) {
                        location_apps.setText(locNames.substring(0, locNames.toString().length() - 2));
                    }
                    location_apps.setTextColor(Color.BLACK);
                }

                if (micNames.length() == 0)
                    microphone_apps.setText("No Apps");
                else {
                    if (micNames.toString().endsWith(", ")) {
                        microphone_apps.setText(micNames.substring(0, micNames.toString().length() - 2));
                    }
                    microphone_apps.setTextColor(Color.BLACK);
                }

                if (teleNames.length() == 0)
                    phone_apps.setText("No Apps");
                else {
                    if (teleNames.toString().endsWith(", ")) {
                        phone_apps.setText(teleNames.substring(0, teleNames.toString().length() - 2));
                    }
                    phone_apps.setTextColor(Color.BLACK);
                }

                if (bodyNames.length() == 0)
                    sensors_apps.setText("No Apps");
                else {
                    if (bodyNames.toString().endsWith(", ")) {
                        sensors_apps.setText(bodyNames.substring(0, bodyNames.toString().length() - 2));
                    }
                    sensors_apps.setTextColor(Color.BLACK);
                }

                if (smsNames.length() == 0)
                    sms_apps.setText("No Apps");
                else {
                    if (smsNames.toString().endsWith(", ")) {
                        sms_apps.setText(smsNames.substring(0, smsNames.toString().length() - 2));
                    }
                    sms_apps.setTextColor(Color.BLACK);
                }

                if (stoNames.length() == 0)
                    storage_apps.setText("No Apps");
                else {
                    if (stoNames.toString().endsWith(", ")) {
                        storage_apps.setText(stoNames.substring(0, stoNames.toString().length() - 2));
                    }
                    storage_apps.setTextColor(Color.BLACK);
                }
                // Notifications are written before Bluetooth here, the reverse of the append order
                // in the loop. The order has no effect because each label reads only its own
                // builder.
                if (notiNames.length() == 0)
                    noti_apps.setText("No Apps");
                else {
                    if (notiNames.toString().endsWith(", ")) {
                        noti_apps.setText(notiNames.substring(0, notiNames.toString().length() - 2));
                    }
                    noti_apps.setTextColor(Color.BLACK);
                }

                if (blueNames.length() == 0)
                    bluetooth_apps.setText("No Apps");
                else {
                    if (blueNames.toString().endsWith(", ")) {
                        bluetooth_apps.setText(blueNames.substring(0, blueNames.toString().length() - 2));
                    }
                    bluetooth_apps.setTextColor(Color.BLACK);
                }
            // Ends the indicator that onPreExecute turned on, now that every label holds this
            // load's result.
            mSwipe.setRefreshing(false);
        }
    }
}
