package com.tellalix.cardeasemobile;

/**
 * Optional behaviours of the transaction flow, all off: a confirmation check on every sale, and
 * completing a sale right after its authorisation.
 */
final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();

    private volatile boolean saleCheckEnabled;
    private volatile boolean immediateCompletionEnabled;
    private volatile boolean checkPending;

    private FeatureFlags() {
    }

    public boolean isSaleCheckEnabled() {
        return saleCheckEnabled;
    }

    public boolean isImmediateCompletionEnabled() {
        return immediateCompletionEnabled;
    }

    public boolean isCheckPending() {
        return checkPending;
    }

    public void setCheckPending(boolean checkPending) {
        this.checkPending = checkPending;
    }
}
