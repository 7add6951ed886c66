/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    private final boolean one_time_products;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.one_time_products = oneTimeProducts;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean one_time_products;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            this.one_time_products = true;
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(one_time_products);
        }
    }
}
