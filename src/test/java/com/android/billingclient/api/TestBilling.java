package com.android.billingclient.api;

import com.ixdetix.permission.manager.EUGeneralHelper;

/** Test code only: makes the billing stand-in answer as a user who owns the remove-ads product. */
public final class TestBilling {

    private TestBilling() {
    }

    public static void own(String token, boolean acknowledged) {
        BillingClient.ownedPurchases.add(new Purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, token,
                Purchase.PurchaseState.PURCHASED, acknowledged));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
