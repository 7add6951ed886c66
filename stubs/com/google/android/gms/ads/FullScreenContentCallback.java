/* Stand-in for Google Mobile Ads (not served by any registry): serves no ad; every load ends in
 * onAdFailedToLoad with a "no fill" LoadAdError, posted on the main Looper. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
