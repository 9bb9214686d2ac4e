// Stand-in for the Play Billing client (stubs/, not the real library). It never reaches the Play
// Store: it always connects, answers from a static in-memory catalog and set of owned purchases
// that tests fill in, charges nothing, and delivers every listener answer on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // Shared by all clients; touched only on the main thread (answers run there).
    private static final List<ProductDetails> catalog = new ArrayList<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>(); // purchase -> product type
    private static Purchase nextPurchase;
    private static BillingFlowParams lastFlowParams;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub builds without any checks; the Play Billing builder's build throws when no
         * listener is set or pending purchases aren't enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : catalog) {
                    if (details.getProductId().equals(product.productId)) {
                        found.add(details);
                        break;
                    }
                }
            }
            responseListener.onProductDetailsResponse(ok(), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Map.Entry<Purchase, String> entry : owned.entrySet()) {
                if (entry.getValue().equals(params.productType)) {
                    found.add(entry.getKey());
                }
            }
            responseListener.onQueryPurchasesResponse(ok(), found);
        });
    }

    /** Records the params; the next flow answers the set purchase (now owned), otherwise USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastFlowParams = params;
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        if (purchase == null) {
            post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        } else {
            String productType = params.getProductDetailsParamsList().get(0).getProductDetails().getProductType();
            post(() -> {
                owned.put(purchase, productType);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                listener.onPurchasesUpdated(ok(), purchases);
            });
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> {
            Iterator<Purchase> it = owned.keySet().iterator();
            while (it.hasNext()) {
                if (params.purchaseToken.equals(it.next().getPurchaseToken())) {
                    it.remove();
                }
            }
            responseListener.onConsumeResponse(ok(), params.purchaseToken);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        post(() -> {
            for (Purchase purchase : owned.keySet()) {
                if (params.purchaseToken.equals(purchase.getPurchaseToken())) {
                    // This stub changes the owned Purchase object itself, so a reference the
                    // caller already holds now reports isAcknowledged. In Play Billing a Purchase
                    // keeps the state it was created with, and a new query is needed to see the
                    // acknowledgement.
                    purchase.acknowledged = true;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(ok());
        });
    }

    // Test-facing calls.

    /** Adds a product to the catalog; offerToken is used for SUBS only. */
    public static void addCatalogProduct(String productId, String productType, String formattedPrice, String offerToken) {
        catalog.add(new ProductDetails(productId, productType, formattedPrice, offerToken));
    }

    /** The next launchBillingFlow answers OK with this purchase, which then becomes owned. */
    public static void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Makes a purchase owned without a flow. */
    public static void addOwnedPurchase(Purchase purchase, String productType) {
        owned.put(purchase, productType);
    }

    public static List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned.keySet());
    }

    public static BillingFlowParams getLastFlowParams() {
        return lastFlowParams;
    }

    public static void resetStandIn() {
        catalog.clear();
        owned.clear();
        nextPurchase = null;
        lastFlowParams = null;
    }
}
