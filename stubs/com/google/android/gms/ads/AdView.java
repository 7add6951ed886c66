/* Stand-in for Google Mobile Ads (not served by any registry): serves no ad; every load ends in
 * onAdFailedToLoad with a "no fill" LoadAdError, posted on the main Looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * An empty FrameLayout: it never shows an ad.
 */
public class AdView extends FrameLayout {
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdSize ad_size;
    private String ad_unit_id;
    private AdListener ad_listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.ad_size = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.ad_unit_id = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.ad_listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = ad_listener;
        final LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL,
                "No ad for unit " + ad_unit_id + " (" + ad_size + ")", "stand-in");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(error);
            }
        });
    }
}
