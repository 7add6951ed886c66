/*
 * Shows ten permission category cards. Tapping a card stores that category's display name in
 * AppHelper.Single_Permission_Name and opens ParticularPermissionAppActivity. Going back finishes
 * the screen. Both routes may first pass through an AdMob interstitial: action_name records which
 * route is pending, and NextScreen reads it once the ad is dismissed, fails, or is skipped. Every
 * onResume reruns the consent and ad-loading chain, so the banner is rebuilt and a new
 * interstitial is requested each time the screen returns to the foreground. FastSave boolean
 * flags, each defaulting to false, decide whether ads are shown at all.
 */
package com.ixdetix.permission.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AllPermissionListActivity extends AppCompatActivity {
    RelativeLayout rel_back, rel_ad_layout;
    CardView menu_calender_card_view, menu_camera_card_view, menu_contact_card_view, menu_account_card_view, menu_location_card_view, menu_microphone_card_view, menu_phone_card_view,
            menu_sms_card_view, menu_sensors_card_view, menu_storage_card_view;
    Animation push_animation;
    public Activity this_activity;
    /**
     * action_name holds the route to take after an interstitial and starts as "back". NextScreen
     * compares it to BACK and PARTICULAR_PERMISSION_SCREEN case-insensitively, so it must hold one
     * of those two strings for anything to happen.
     */
    String action_name = "back", BACK = "back", PARTICULAR_PERMISSION_SCREEN = "particular_permission";
    AdRequest interstitial_adRequest, banner_adRequest;
    /**
     * Stays null until a load succeeds, and is set back to null on load failure or once the ad has
     * been shown; ShowAdMobInterstitialAd relies on that null check.
     */
    InterstitialAd ad_mob_interstitial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.overridePendingTransitionEnter(this);
        setContentView(R.layout.activity_permissions_list);
        this_activity = this;
        // Sets the shared EUGeneralHelper flag to true on creation; DisplayInterstitialAd clears
        // it and BackScreen sets it again.
        EUGeneralHelper.is_show_open_ad = true;
        // Loaded once here and reused by the back button's click handler.
        push_animation = AnimationUtils.loadAnimation(this, R.anim.view_push);
        findViewsById();
    }

    private void findViewsById() {
        rel_back = findViewById(R.id.rel_back);
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation only starts; onBackPressed runs at once, so the on-screen back
                // button goes through the same ad-gated path as the system back key.
                v.startAnimation(push_animation);
                onBackPressed();
            }
        });
        menu_calender_card_view = findViewById(R.id.menu_calender_card_view);
        menu_camera_card_view = findViewById(R.id.menu_camera_card_view);
        menu_contact_card_view = findViewById(R.id.menu_contact_card_view);
        menu_account_card_view = findViewById(R.id.menu_account_card_view);
        menu_location_card_view = findViewById(R.id.menu_location_card_view);
        menu_microphone_card_view = findViewById(R.id.menu_microphone_card_view);
        menu_phone_card_view = findViewById(R.id.menu_phone_card_view);
        menu_sms_card_view = findViewById(R.id.menu_sms_card_view);
        menu_sensors_card_view = findViewById(R.id.menu_sensors_card_view);
        menu_storage_card_view = findViewById(R.id.menu_storage_card_view);

        // Each of the ten card listeners follows the same pattern, and only the string resource
        // differs.
        menu_calender_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is written to the shared static before any ad is shown, so it is
                // already in place when ParticularPermissionScreen runs, even after an ad
                // dismissal.
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_calendar);
                // Must be set before ShowAdMobInterstitialAd, because NextScreen reads it later to
                // decide where to go.
                action_name = PARTICULAR_PERMISSION_SCREEN;
                // An interstitial is attempted only when GOOGLE_PLAY_STORE_USERS_ONLY is true and
                // REMOVE_ADS is false. For example, true/false with no ad loaded still reaches
                // ParticularPermissionScreen through NextScreen, while any other flag pair opens
                // the screen directly.
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_camera_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_camera);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_contact_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_contacts);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_account_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_accounts);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_location_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_location);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_microphone_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_microphone);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_phone_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_phone);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_sms_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_sms);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        menu_sensors_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_sensors);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
        // Same routing as the other cards; a maintainer changing the ad rule has to change all ten
        // listeners and onBackPressed alike.
        menu_storage_card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.Single_Permission_Name = getResources().getString(R.string.permission_name_storage);
                action_name = PARTICULAR_PERMISSION_SCREEN;
                if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        ShowAdMobInterstitialAd();
                    } else {
                        ParticularPermissionScreen();
                    }
                } else {
                    ParticularPermissionScreen();
                }
            }
        });
    }

    /**
     * super.onBackPressed is not called; the activity ends only through BackScreen's finish().
     * With ads enabled and an interstitial loaded, back shows the ad first, and its dismissal
     * sends NextScreen to BackScreen because action_name is "back".
     */
    @Override
    public void onBackPressed() {
        action_name = BACK;
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowAdMobInterstitialAd();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Sets the shared flag to true, closes the activity and then applies the exit transition from
     * AppConstants.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        AppConstants.overridePendingTransitionExit(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item follows the same ad-gated back path.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Also reached for the home item, so the superclass's result is returned rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from ParticularPermissionAppActivity or from a
        // dismissed interstitial, so ads are reloaded each time.
        AdMobConsent();
    }

    /**
     * Ads are hidden when REMOVE_ADS is set or the device is offline. EEA users load ads only once
     * ADS_CONSENT_SET is true; everyone else goes straight to AdsProcess.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (EUGeneralClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        // When consent is still missing, this hands off to
                        // EUGeneralClass.DoConsentProcess. Nothing is loaded here in that case and
                        // the ad layout's visibility is left as it was.
                        EUGeneralClass.DoConsentProcess(this, this);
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

    private void AdsProcess() {
        // Even past the consent checks, ads load only for GOOGLE_PLAY_STORE_USERS_ONLY; otherwise
        // the ad area is collapsed.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // The view is looked up each time because HideViews can run before LoadAdMobBannerAd has
        // assigned rel_ad_layout.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd() {
        Bundle extras = new Bundle();
        // The extras bundle is always built but only attached when SHOW_NON_PERSONALIZE_ADS is
        // true; otherwise a plain request is sent.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            banner_adRequest = new AdRequest.Builder().build();
        }

        rel_ad_layout = findViewById(R.id.ad_layout);
        // Made visible again here because an earlier resume may have hidden it through HideViews.
        rel_ad_layout.setVisibility(View.VISIBLE);
        // The banner of an earlier resume is replaced, not stacked.
        rel_ad_layout.removeAllViews();
        AdView google_adView = new AdView(this);
        // The size must be set before loadAd; the ad unit ID comes from EUGeneralHelper.
        google_adView.setAdSize(getAdSize());
        google_adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        google_adView.loadAd(banner_adRequest);
        rel_ad_layout.addView(google_adView);
    }

    private AdSize getAdSize() {
        // The adaptive anchored size uses the current configuration's screenWidthDp, so its height
        // follows the screen width and orientation at load time.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                getResources().getConfiguration().screenWidthDp);
    }

    /**
     * The load is asynchronous. ad_mob_interstitial keeps its previous value until a callback
     * replaces it, so a tap made before loading finishes may find null and skip the ad.
     */
    private void LoadAdMobInterstitialAd() {
        try {
            Bundle extras = new Bundle();
            // The same non-personalized choice as the banner, applied to the interstitial request.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            InterstitialAd.load(this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing on failure ensures a tap never shows a stale ad object.
                            ad_mob_interstitial = null;
                        }
                    });
        } catch (Exception e) {
            // Any exception is only printed; ad_mob_interstitial keeps whatever it held before.
            e.printStackTrace();
        }
    }

    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            // The ad is shown only while the whole app process is at least STARTED. Otherwise the
            // pending route runs straight away, so the tap or back press is never lost.
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                DisplayInterstitialAd();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    /**
     * The callback is attached before show() so that dismissal and show failure both resume the
     * pending route through NextScreen.
     */
    private void DisplayInterstitialAd() {
        ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                NextScreen();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure still continues navigation, so the user is not stuck on this
                // screen.
                Log.e("TAG", "The ad failed to show.");
                NextScreen();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.e("TAG", "The ad was shown.");
                // A shown interstitial is used up; the next tap goes on without it until a new
                // one loads.
                ad_mob_interstitial = null;
            }
        });
        ad_mob_interstitial.show(AllPermissionListActivity.this);
        // Clears the shared flag right after show() is called; BackScreen and onCreate set it to
        // true again.
        EUGeneralHelper.is_show_open_ad = false;
    }

    private void NextScreen() {
        // If action_name matched neither constant, nothing would happen, which is why every caller
        // sets it before calling ShowAdMobInterstitialAd.
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(PARTICULAR_PERMISSION_SCREEN)) {
            ParticularPermissionScreen();
        }
    }

    private void ParticularPermissionScreen() {
        // This activity is not finished, so it stays on the back stack. The chosen permission
        // reaches the new screen through AppHelper.Single_Permission_Name, not through intent
        // extras.
        startActivity(new Intent(AllPermissionListActivity.this, ParticularPermissionAppActivity.class));
    }
}
