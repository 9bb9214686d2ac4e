/*
 * Drives InappPurchase against BillingClient, whose static catalog, owned purchases and
 * next-purchase slot the tests fill, and checks the callbacks recorded under native names. Before
 * each test the RSA public key goes into CODE_1, and four products are registered both in the
 * catalog and with iap: a consumable, a non-consumable and two subscriptions. Purchases are built
 * by bought as signed JSON, so one signed with the other key exercises the failing signature
 * check. BillingClient posts its answers to the main thread, so tests wait with awaitNative or
 * idle before asserting.
 */
package com.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import gamenative.NativeCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;

public class InappPurchaseTest extends AppTest {
    private InappPurchase iap;
    /**
     * Static and filled only while null, so the two 2048-bit pairs are made at most once and
     * reused by later tests; other signs purchases that must fail verification.
     */
    private static KeyPair key, other;

    @Before
    public void catalogAndKey() throws Exception {
        if (key == null) {
            key = newKey();
            other = newKey();
        }
        // The public key in its encoded X.509 form, as Base64 without line breaks; purchases
        // signed with key pass, and those signed with other fail with 1005.
        InappPurchase.CODE_1 = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        iap = InappPurchase.getInstance();
        iap.init(activity, false);
        // The catalog is static and this runs before every test, but queryProductDetailsAsync
        // keeps only the first entry per id, so repeated entries give the same prices.
        BillingClient.addCatalogProduct("coins", "inapp", "$1", null);
        BillingClient.addCatalogProduct("noads", "inapp", "$2", null);
        BillingClient.addCatalogProduct("vip", "subs", "$3", "vipOffer");
        BillingClient.addCatalogProduct("gold", "subs", "$4", "goldOffer");
        iap.addProduct("coins", iap.ProductType_Consumable);
        iap.addProduct("noads", iap.ProductType_NonConsumable);
        iap.addProduct("vip", iap.ProductType_Subscription);
        iap.addProduct("gold", iap.ProductType_Subscription);
    }

    @After
    public void noKey() {
        InappPurchase.CODE_1 = "";
    }

    private static KeyPair newKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    private static Purchase bought(String id, String token, PrivateKey signer) throws Exception {
        // purchaseTime is in milliseconds; getProductPurchaseTime later reports 1700000000 for it,
        // so the trailing 999 ms are dropped, not rounded up to 1700000001.
        String json = "{\"productId\":\"" + id + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":1700000000999,\"purchaseState\":1}";
        // SHA1withRSA over the exact JSON bytes, so a signature from another key, or over changed
        // text, fails the check.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(signer);
        sig.update(json.getBytes());
        return new Purchase(json, Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
    }

    private void fails(String product, int id, int detail) throws Exception {
        // Clears the log first, so the awaited failure belongs to this purchase and not to an
        // earlier one.
        NativeCalls.clear();
        iap.startPurchase(product);
        assertArrayEquals(new Object[]{id, detail}, awaitNative("purchaseFailedCallback").args);
    }

    @Test
    public void pricesOfBothTypesReachNative() throws Exception {
        // Asks for a price before any query has finished, when none is known yet.
        assertEquals("", iap.getProductPrice("coins"));
        iap.requestProductPrices();
        awaitNative("requestProductPricesCompleteCallback");
        assertEquals("$1", iap.getProductPrice("coins"));
        // A one-time price and a subscription price both arrive from the single
        // requestProductPrices call.
        assertEquals("$3", iap.getProductPrice("vip"));
    }

    @Test
    public void failedPurchasesReportTheirCodes() throws Exception {
        // An id never added to iap fails with (2, 1002); a known id whose prices haven't arrived
        // yet fails with (2, 1003).
        fails("unknown", 2, 1002);
        fails("coins", 2, 1003);
        // This test never calls requestProductPrices, yet a price request completes here, and only
        // after it does a purchase reach the billing flow.
        awaitNative("requestProductPricesCompleteCallback");
        // No next purchase is set, so the flow answers USER_CANCELED, which arrives as (1, 0).
        fails("coins", 1, 0);
        BillingClient.setNextPurchase(bought("noads", "t0", other.getPrivate()));
        // Signed with other, so verification fails with (2, 1005) and no completion is reported.
        fails("noads", 2, 1005);
        assertFalse(nativeNames().contains("purchaseCompleteCallback"));
    }

    @Test
    public void verifiedPurchasesAreReportedOnceThenConsumedOrAcknowledged() throws Exception {
        iap.requestProductPrices();
        idle();
        Purchase coins = bought("coins", "t1", key.getPrivate());
        // The same purchase and token are bought twice. The log isn't cleared between rounds, so
        // the second awaitNative can be satisfied by the first call; the frequency check after the
        // loop is what shows the repeated token isn't reported again.
        for (int i = 0; i < 2; i++) {
            BillingClient.setNextPurchase(coins);
            iap.startPurchase("coins");
            assertEquals("coins", awaitNative("purchaseCompleteCallback").args[0]);
            idle();
            // The consumable was consumed, which makes consumeAsync drop its token from the owned
            // set.
            assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        }
        assertEquals(1, Collections.frequency(nativeNames(), "purchaseCompleteCallback"));

        Purchase noads = bought("noads", "t2", key.getPrivate());
        BillingClient.setNextPurchase(noads);
        NativeCalls.clear();
        iap.startPurchase("noads");
        assertEquals("noads", awaitNative("purchaseCompleteCallback").args[0]);
        idle();
        // isAcknowledged turns true only when acknowledgePurchase finds the token among the owned
        // purchases.
        assertTrue(noads.isAcknowledged());
    }

    @Test
    public void subscriptionReplacesTheOneHoldingAToken() throws Exception {
        iap.requestProductPrices();
        idle();
        BillingClient.setNextPurchase(bought("vip", "t3", key.getPrivate()));
        // vip is bought while no subscription is owned, so its flow carries no update params.
        iap.startPurchase("vip");
        idle();
        assertNull(BillingClient.getLastFlowParams().getSubscriptionUpdateParams());
        // No next purchase is set, so this flow is canceled; only the params it was launched with
        // are checked.
        iap.startPurchase("gold");
        idle();
        BillingFlowParams flow = BillingClient.getLastFlowParams();
        assertEquals("goldOffer", flow.getProductDetailsParamsList().get(0).getOfferToken());
        // The owned vip's token t3 becomes the old token, so gold replaces vip with time
        // proration; the offer token comes from gold's catalog entry.
        assertEquals("t3", flow.getSubscriptionUpdateParams().getOldPurchaseToken());
        assertEquals(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION,
                flow.getSubscriptionUpdateParams().getSubscriptionReplacementMode());
    }

    @Test
    public void ownedPurchasesAreReportedOnQueryAndRestore() throws Exception {
        BillingClient.addOwnedPurchase(bought("noads", "t4", key.getPrivate()), "inapp");
        BillingClient.addOwnedPurchase(bought("vip", "t5", key.getPrivate()), "subs");
        // One owned purchase per type, so the query has to cover both inapp and subs, because
        // queryPurchasesAsync returns only the owned purchases of the type asked for.
        iap.requestProductPurchases(true);
        assertEquals(true, awaitNative("requestProductPurchasesCompleteCallback").args[0]);
        // The 1700000000999 ms written by bought is reported in whole seconds.
        assertEquals(1700000000L, iap.getProductPurchaseTime("noads"));
        assertEquals(1700000000L, iap.getProductPurchaseTime("vip"));
        // A product that isn't owned reports 0.
        assertEquals(0L, iap.getProductPurchaseTime("coins"));
        assertEquals(2, Collections.frequency(nativeNames(), "purchaseCompleteCallback"));

        // Restoring after the query adds no purchaseCompleteCallback, so purchases that were
        // already reported aren't reported twice.
        iap.restorePurchases();
        awaitNative("restoreCompleteCallback");
        assertEquals(2, Collections.frequency(nativeNames(), "purchaseCompleteCallback"));
    }
}
