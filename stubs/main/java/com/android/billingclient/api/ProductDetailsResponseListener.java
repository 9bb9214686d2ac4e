// Stand-in for the Play Billing client (stubs/, not the real library): receives the catalog
// entries found for a product details query.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
