/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String product_type;

    private QueryPurchasesParams(String productType) {
        this.product_type = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return product_type;
    }

    public static final class Builder {
        private String product_type;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            this.product_type = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(product_type);
        }
    }
}
