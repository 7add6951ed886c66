/* Stand-in for the Play Billing library (not served by any registry): answers as an unpaid user
 * unless test code puts owned purchases in BillingClient.ownedPurchases. Callbacks are posted on
 * the main Looper. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> product_list;

    private QueryProductDetailsParams(List<Product> productList) {
        this.product_list = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return product_list;
    }

    public static final class Builder {
        private List<Product> product_list;

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            this.product_list = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            // An empty list passes and an unset one throws NullPointerException; the public
            // library rejects both with IllegalArgumentException.
            return new QueryProductDetailsParams(new ArrayList<>(product_list));
        }
    }

    public static final class Product {
        private final String product_id;
        private final String product_type;

        private Product(String productId, String productType) {
            this.product_id = productId;
            this.product_type = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return product_id;
        }

        public static final class Builder {
            private String product_id;
            private String product_type;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                this.product_id = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.product_type = productType;
                return this;
            }

            /**
             * Id and type may stay null here, unlike the public library, and the type is never
             * read.
             */
            public Product build() {
                return new Product(product_id, product_type);
            }
        }
    }
}
