/* Stand-in for the Play Billing library's ConsumeParams (see BillingClient.java): a purchase token. */
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    private ConsumeParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * An unset token passes here, unlike the Play Billing library, whose build throws
         * IllegalArgumentException.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
