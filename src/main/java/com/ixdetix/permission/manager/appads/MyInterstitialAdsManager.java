package com.ixdetix.permission.manager.appads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixdetix.permission.manager.EUGeneralHelper;

/**
 * Loads one interstitial when created, if the ad checks allow it. The screen that owns it learns
 * through onSuccessInterstitialAd that a shown ad was dismissed, and through
 * onFailedInterstitialAd that none could be shown.
 */
public abstract class MyInterstitialAdsManager {
    private InterstitialAd ad_mob_interstitial;

    public MyInterstitialAdsManager(Activity activity) {
        if (AdNetworkClass.CanLoadAds(activity)) {
            InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, AdNetworkClass.GetAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            ad_mob_interstitial = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            ad_mob_interstitial = null;
                        }
                    });
        }
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        if (ad_mob_interstitial == null || !ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            onFailedInterstitialAd();
            return;
        }
        ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onSuccessInterstitialAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                onFailedInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Dropped once shown so the same ad is never shown twice.
                ad_mob_interstitial = null;
            }
        });
        ad_mob_interstitial.show(activity);
        // Keeps the app-open ad from showing on top of the interstitial.
        EUGeneralHelper.is_show_open_ad = false;
    }
}
