// Stand-in facade of the card-payment merchant SDK (its sign-in): the vendor's SDK and its
// merchant service are not available here. See SumUpAPI.
package com.fenvevo.merchant.api;

/**
 * Sign-in request for the merchant SDK, keyed by the integrator's affiliate key.
 */
public class SumUpLogin {
    private final String affiliateKey;

    private SumUpLogin(Builder builder) {
        this.affiliateKey = builder.affiliateKey;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public String getAffiliateKey() {
        return affiliateKey;
    }

    public static class Builder {
        private final String affiliateKey;

        private Builder(String affiliateKey) {
            this.affiliateKey = affiliateKey;
        }

        public SumUpLogin build() {
            return new SumUpLogin(this);
        }
    }
}
