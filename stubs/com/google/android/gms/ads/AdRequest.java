/* Stand-in for Google Mobile Ads (not served by any registry): serves no ad; every load ends in
 * onAdFailedToLoad with a "no fill" LoadAdError, posted on the main Looper. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> network_extras;

    private AdRequest(Map<Class<?>, Bundle> networkExtras) {
        this.network_extras = networkExtras;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> network_extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            network_extras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashMap<>(network_extras));
        }
    }
}
