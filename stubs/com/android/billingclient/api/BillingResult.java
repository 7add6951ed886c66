/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

public final class BillingResult {
    private final int response_code;
    private final String debug_message;

    BillingResult(int responseCode, String debugMessage) {
        this.response_code = responseCode;
        this.debug_message = debugMessage;
    }

    public int getResponseCode() {
        return response_code;
    }

    public String getDebugMessage() {
        return debug_message;
    }
}
