/*
 * Static settings shared across the app: the store listing prefix, open-ad and ad-closed flags,
 * the remove-ads product id and FastSave key names. It also holds ad unit ids that stay null until
 * the application class fills them from native code at start-up.
 */
package com.ixdetix.permission.manager;

import android.app.Application;

public class EUGeneralHelper extends Application {
    public static String rate_url = "https://play.google.com/store/apps/details?id=";
    public static boolean is_show_open_ad = true;
    public static boolean is_ad_closed;
    public static String REMOVE_ADS_PRODUCT_ID = "ad.free_remove.ads";
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS";
    public static final String ADS_CONSENT_SET_KEY = "ADS_CONSENT_SET";
    public static final String GOOGLE_PLAY_STORE_USER_KEY = "GOOGLE_PLAY_STORE_USERS_ONLY";
    public static final String EEA_USER_KEY = "EEA_USER";
    public static final String privacy_policy_url = "http://apps.example/privacy_policy_query_all_packages.html";
    public static String ad_mob_pub_id, ad_mob_app_id, ad_mob_interstitial_ad_id, ad_mob_banner_ad_id, ad_mob_native_ad_id, ad_mob_banner_rectangle_ad_id, ad_mob_app_open_ad_id;
}
