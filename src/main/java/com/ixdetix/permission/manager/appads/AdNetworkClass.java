package com.ixdetix.permission.manager.appads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdetix.permission.manager.EUGeneralClass;
import com.ixdetix.permission.manager.EUGeneralHelper;

/**
 * Loads a banner into an ad area, or hides the area when ads are removed, the device is offline,
 * or the user is not from a store. An EEA user without stored consent is asked first.
 */
public class AdNetworkClass {

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,
                activity.getResources().getConfiguration().screenWidthDp), EUGeneralHelper.ad_mob_banner_ad_id);
    }

    public static void ShowBannerRectangleAd(Activity activity, RelativeLayout ad_layout) {
        LoadBanner(activity, ad_layout, AdSize.MEDIUM_RECTANGLE, EUGeneralHelper.ad_mob_banner_rectangle_ad_id);
    }

    private static void LoadBanner(Activity activity, RelativeLayout ad_layout, AdSize ad_size, String ad_unit_id) {
        if (!CanLoadAds(activity)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        ad_layout.setVisibility(View.VISIBLE);
        ad_layout.removeAllViews();
        AdView adView = new AdView(activity);
        adView.setAdSize(ad_size);
        adView.setAdUnitId(ad_unit_id);
        adView.loadAd(GetAdRequest());
        ad_layout.addView(adView);
    }

    /**
     * The checks the screens apply before any ad: ads removed, then offline, then EEA consent,
     * then the store-user flag.
     */
    public static boolean CanLoadAds(Activity activity) {
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.REMOVE_ADS_KEY, false)) {
            return false;
        }
        if (!EUGeneralClass.isOnline(activity)) {
            return false;
        }
        if (FastSave.getInstance().getBoolean(EUGeneralHelper.EEA_USER_KEY, false)
                && !FastSave.getInstance().getBoolean(EUGeneralHelper.ADS_CONSENT_SET_KEY, false)) {
            EUGeneralClass.DoConsentProcess(activity, activity);
            return false;
        }
        return FastSave.getInstance().getBoolean(EUGeneralHelper.GOOGLE_PLAY_STORE_USER_KEY, false);
    }

    public static AdRequest GetAdRequest() {
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return new AdRequest.Builder().build();
    }
}
