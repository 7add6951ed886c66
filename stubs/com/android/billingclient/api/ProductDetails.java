/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String product_id;

    ProductDetails(String productId) {
        this.product_id = productId;
    }

    public String getProductId() {
        return product_id;
    }
}
