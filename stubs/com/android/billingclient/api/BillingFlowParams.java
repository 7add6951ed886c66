/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> product_details_params_list;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.product_details_params_list = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> product_details_params_list;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.product_details_params_list = productDetailsParamsList;
            return this;
        }

        /**
         * The list is not checked: one never set throws NullPointerException here and an empty one
         * passes, where the public library throws IllegalArgumentException.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(new ArrayList<>(product_details_params_list));
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails product_details;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.product_details = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails product_details;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.product_details = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(product_details);
            }
        }
    }
}
