/* Stand-in for the AdMob mediation adapter (not served by any registry): the app only passes
 * AdMobAdapter.class as the key of a network-extras bundle. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
