// Stand-in for the Play Billing client (stubs/, not the real library): receives the answer to
// consumeAsync with the consumed token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
