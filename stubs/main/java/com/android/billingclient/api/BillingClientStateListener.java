// Stand-in for the Play Billing client (stubs/, not the real library): told when the stand-in
// has connected (always OK).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
