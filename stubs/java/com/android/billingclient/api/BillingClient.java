/*
 * Stand-in for the Play Billing library's BillingClient (3.0-era API), so the app's billing code
 * can run without the store. It is not a billing service: it answers unpaid.
 * - startConnection answers OK (posted to the main looper); queryPurchases answers OK with the
 *   owned purchase, which is none unless a test gave one.
 * - querySkuDetailsAsync answers OK with one product (a plain price string) for each asked sku.
 * - launchBillingFlow completes no purchase: the PurchasesUpdatedListener gets USER_CANCELED
 *   (ITEM_ALREADY_OWNED if the sku is already owned) and no purchases.
 *
 * Tests only (nothing in the app calls it): BillingClient.setTestPurchase("premiumforever") gives
 * the account an owned, purchased in-app purchase for that sku, kept across clients and app
 * restarts in the same process; BillingClient.setTestPurchase(null) takes it away again.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's build() throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * A null listener is accepted here; the library's build() rejects it.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static Purchase ownedPurchase;

    /** Tests only: owns a purchase for the sku, or none when sku is null. See the file top. */
    public static void setTestPurchase(String sku) {
        ownedPurchase = sku == null ? null : new Purchase(sku, "test-token-" + sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The type is ignored here, unlike the library: the owned purchase is returned for any type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (ownedPurchase != null) purchases.add(ownedPurchase);
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, "$1.99"));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean owned = ownedPurchase != null && ownedPurchase.getSku().equals(params.getSkuDetails().getSku());
        final BillingResult result = new BillingResult(owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED);
        handler.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = ownedPurchase;
        final boolean owned = purchase != null && purchase.getPurchaseToken().equals(params.getPurchaseToken());
        if (owned) purchase.acknowledged = true;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean owned = ownedPurchase != null && ownedPurchase.getPurchaseToken().equals(params.getPurchaseToken());
        if (owned) ownedPurchase = null;
        handler.post(() -> responseListener.onConsumeResponse(
                new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                params.getPurchaseToken()));
    }
}
