/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    private final String purchase_token;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchase_token = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchase_token;
    }

    public static final class Builder {
        private String purchase_token;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchase_token = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchase_token);
        }
    }
}
