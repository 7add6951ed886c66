/*
 * Lets the user pick permission groups by ticking twelve checkboxes, then hands the chosen group
 * names to ParticularPermissionAppActivity. Each card in the layout flips one checkbox, and that
 * change reaches onCheckedChanged, which adds or removes the group's display name in groupsArray.
 * The Next button sends this list along with the incoming FILTER flag. Leaving goes through
 * MyInterstitialAdsManager: the system back key, the back arrow and the toolbar home button all
 * ask it to show an interstitial, and both of its callbacks close the screen through BackScreen. A
 * banner ad is shown in ad_layout on every resume.
 */
package com.ixdetix.permission.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.appads.AdNetworkClass;
import com.ixdetix.permission.manager.appads.MyInterstitialAdsManager;

import java.util.ArrayList;

/**
 * This activity is the listener for all twelve checkboxes, so the single onCheckedChanged keeps
 * groupsArray in step with them.
 */
public class AllPermissionListActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    public Activity this_activity;

    Animation push_animation;

    MyInterstitialAdsManager interstitialAdManager;
    /**
     * Display names of the checked groups, in the order they were checked; sent unchanged to the
     * next screen.
     */
    ArrayList<String> groupsArray = new ArrayList<>();

    AppCompatCheckBox switch1,
            switch2,
            switch3,
            switch4,
            switch5,
            switch6,
            switch7,
            switch8,
            switch9,
            switch10,
            switch11,
            switch12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_list_filter);

        // Must run after setContentView, because it looks up the checkboxes in this layout, and
        // before findViewsById, so that the card listeners find the checkbox fields already
        // assigned.
        findFilterIds();

        this_activity = this;
        EUGeneralHelper.is_show_open_ad = true;
        LoadInterstitialAd();
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        findViewsById();
    }

    private void findFilterIds() {
        // Starts the list empty before any listener is attached.
        groupsArray.clear();
        switch1 = findViewById(R.id.switch1);
        switch2 = findViewById(R.id.switch2);
        switch3 = findViewById(R.id.switch3);
        switch4 = findViewById(R.id.switch4);
        switch5 = findViewById(R.id.switch5);
        switch6 = findViewById(R.id.switch6);
        switch7 = findViewById(R.id.switch7);
        switch8 = findViewById(R.id.switch8);
        switch9 = findViewById(R.id.switch9);
        switch10 = findViewById(R.id.switch10);
        switch11 = findViewById(R.id.switch11);
        switch12 = findViewById(R.id.switch12);

        switch1.setOnCheckedChangeListener(this);
        switch2.setOnCheckedChangeListener(this);
        switch3.setOnCheckedChangeListener(this);
        switch4.setOnCheckedChangeListener(this);
        switch5.setOnCheckedChangeListener(this);
        switch6.setOnCheckedChangeListener(this);
        switch7.setOnCheckedChangeListener(this);
        switch8.setOnCheckedChangeListener(this);
        switch9.setOnCheckedChangeListener(this);
        switch10.setOnCheckedChangeListener(this);
        switch11.setOnCheckedChangeListener(this);
        switch12.setOnCheckedChangeListener(this);

        // Next opens the results screen with whatever is checked, which may be nothing; in that
        // case an empty list is sent.
        findViewById(R.id.tvNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParticularPermissionScreen();
            }
        });
    }

    private void findViewsById() {
        // The back arrow takes the same path as the system back key, through the interstitial ad.
        findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each card flips its checkbox. setChecked notifies the listener only when the state
        // actually changes, so each tap yields exactly one onCheckedChanged call.
        findViewById(R.id.menu_calender_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch1.setChecked(!switch1.isChecked());
            }
        });

        findViewById(R.id.menu_camera_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch2.setChecked(!switch2.isChecked());
            }
        });

        findViewById(R.id.menu_contact_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch3.setChecked(!switch3.isChecked());
            }
        });

        findViewById(R.id.menu_account_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch4.setChecked(!switch4.isChecked());
            }
        });

        findViewById(R.id.menu_location_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch5.setChecked(!switch5.isChecked());
            }
        });

        findViewById(R.id.menu_microphone_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch6.setChecked(!switch6.isChecked());
            }
        });

        findViewById(R.id.menu_phone_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch7.setChecked(!switch7.isChecked());
            }
        });

        // The SMS card drives switch9 and the sensors card drives switch8, which matches the
        // labels onCheckedChanged gives those ids.
        findViewById(R.id.menu_sms_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch9.setChecked(!switch9.isChecked());
            }
        });

        findViewById(R.id.menu_sensors_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch8.setChecked(!switch8.isChecked());
            }
        });

        findViewById(R.id.menu_storage_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch10.setChecked(!switch10.isChecked());
            }
        });

        findViewById(R.id.menu_bluetooth_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch11.setChecked(!switch11.isChecked());
            }
        });

        findViewById(R.id.menu_noti_card_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch12.setChecked(!switch12.isChecked());
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case adds the group's display name on check and removes it on uncheck. Example:
        // checking camera, then calendar, gives [camera, calendar]; unchecking camera then removes
        // its first match, leaving [calendar]. Removing a name that is not in the list does
        // nothing.
        switch (buttonView.getId()) {
            case R.id.switch1: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_calendar));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_calendar));
                break;
            }

            case R.id.switch2: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_camera));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_camera));
                break;
            }

            case R.id.switch3: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_contacts));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_contacts));
                break;
            }

            case R.id.switch4: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_accounts));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_accounts));
                break;
            }

            case R.id.switch5: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_location));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_location));
                break;
            }

            case R.id.switch6: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_microphone));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_microphone));
                break;
            }

            case R.id.switch7: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_phone));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_phone));
                break;
            }

            case R.id.switch8: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_sensors));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_sensors));
                break;
            }

            case R.id.switch9: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_sms));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_sms));
                break;
            }

            case R.id.switch10: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_name_storage));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_name_storage));
                break;
            }

            case R.id.switch11: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_bluetooth));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_bluetooth));
                break;
            }

            case R.id.switch12: {
                if (isChecked)
                    groupsArray.add(getResources().getString(R.string.permission_notification));
                else
                    groupsArray.remove(getResources().getString(R.string.permission_notification));
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button goes through the same ad-and-close path as Back; super still runs
        // and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the banner on every resume, including when the user returns from the next
        // screen.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        // The ad container is looked up from this layout on each call.
        AdNetworkClass.ShowBannerAd(AllPermissionListActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // A shown interstitial closes the screen through BackScreen once dismissed; without one
        // the screen closes at once.
        interstitialAdManager = new MyInterstitialAdsManager(AllPermissionListActivity.this) {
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
        // super.onBackPressed is not called: it would finish the activity before the ad is
        // dismissed. Both branches end in BackScreen.
        if (interstitialAdManager != null)
            interstitialAdManager.ShowInterstitialAd(AllPermissionListActivity.this);
        else
            BackScreen();
        // Zero animation resources make the screen change with no transition.
        overridePendingTransition(0, 0);
    }

    private void BackScreen() {
        // Sets the shared EUGeneralHelper flag to true again before closing, as onCreate does on
        // entry.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    private void ParticularPermissionScreen() {
        // The list is sent as a Serializable ArrayList extra under GROUPLIST; FILTER is copied
        // from the Intent that opened this screen, and is false if that Intent had none.
        startActivity(new Intent(AllPermissionListActivity.this, ParticularPermissionAppActivity.class)
                .putExtra("GROUPLIST", groupsArray)
                .putExtra("FILTER", getIntent().getBooleanExtra("FILTER", false)));
    }
}
