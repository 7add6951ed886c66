/* Stand-in for Google Mobile Ads (not served by any registry): serves no ad; every load ends in
 * onAdFailedToLoad with a "no fill" LoadAdError, posted on the main Looper. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
