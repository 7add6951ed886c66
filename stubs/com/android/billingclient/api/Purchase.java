/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String product_id;
    private final String purchase_token;
    private final int purchase_state;
    boolean acknowledged;

    /**
     * For test code only: a purchase of one product.
     */
    Purchase(String productId, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.product_id = productId;
        this.purchase_token = purchaseToken;
        this.purchase_state = purchaseState;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchase_state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchase_token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(product_id);
    }

    @Override
    public String toString() {
        return "Purchase{products=" + getProducts() + ", token=" + purchase_token
                + ", state=" + purchase_state + ", acknowledged=" + acknowledged + "}";
    }
}
