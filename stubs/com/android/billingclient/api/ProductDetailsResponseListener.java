/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
