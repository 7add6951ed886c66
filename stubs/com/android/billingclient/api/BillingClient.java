/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup, queries and acknowledgement answer OK at once and read only the static ownedPurchases
 * list, never Google Play; unlike the public library, build checks for neither
 * enablePendingPurchases nor a listener, and no disconnect is ever reported.
 */
public abstract class BillingClient {
    /**
     * Purchases the user owns. Empty means unpaid. Only test code (same package) adds to it; it is
     * static, so tests must clear it afterwards.
     */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params,
                                                  ProductDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params,
                                             AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    private static final class StandInClient extends BillingClient {
        private final PurchasesUpdatedListener purchases_listener;

        StandInClient(PurchasesUpdatedListener listener) {
            this.purchases_listener = listener;
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        private static BillingResult ok() {
            return new BillingResult(BillingResponseCode.OK, "");
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            post(() -> listener.onBillingSetupFinished(ok()));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
            // Every stand-in purchase is a one-time product.
            final List<Purchase> purchases = new ArrayList<>();
            if (ProductType.INAPP.equals(params.getProductType())) {
                purchases.addAll(ownedPurchases);
            }
            post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                             final ProductDetailsResponseListener listener) {
            final List<ProductDetails> details = new ArrayList<>();
            // Each requested id gets details that hold only that id, whatever its type; the public
            // library returns details only for products set up in Play, with prices.
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                details.add(new ProductDetails(product.getProductId()));
            }
            post(() -> listener.onProductDetailsResponse(ok(), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No purchase screen: an unpaid user is taken to have cancelled, a paid one gets the
            // purchases already owned.
            final List<Purchase> purchases = new ArrayList<>(ownedPurchases);
            if (purchases.isEmpty()) {
                post(() -> purchases_listener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            } else {
                post(() -> purchases_listener.onPurchasesUpdated(ok(), purchases));
            }
            return ok();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                        final AcknowledgePurchaseResponseListener listener) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                }
            }
            post(() -> listener.onAcknowledgePurchaseResponse(ok()));
        }
    }
}
