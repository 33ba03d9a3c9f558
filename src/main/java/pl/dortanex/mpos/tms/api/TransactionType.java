/*
 * Seven transaction types, each fixed at creation with a primary flag and a place in the
 * hierarchy. Only SALE and PREAUTH are primary, and REFUND is top-level without being primary.
 */
package pl.dortanex.mpos.tms.api;

public enum TransactionType {
    SALE(true, PlaceInHierarchy.TOP_LEVEL),
    PREAUTH(true, PlaceInHierarchy.TOP_LEVEL),
    PREAUTH_VOID(false, PlaceInHierarchy.SUBORDINATE),
    INCREMENTAL(false, PlaceInHierarchy.SUBORDINATE),
    COMPLETION(false, PlaceInHierarchy.SUBORDINATE),
    REFUND(false, PlaceInHierarchy.TOP_LEVEL),
    VOID(false, PlaceInHierarchy.SUBORDINATE);

    private boolean isPrimary;
    private PlaceInHierarchy inHierarchy;

    TransactionType(boolean isPrimary, PlaceInHierarchy inHierarchy) {
        this.isPrimary = isPrimary;
        this.inHierarchy = inHierarchy;
    }

    public boolean isPrimary() {
        return isPrimary;
    }

    /**
     * True for SALE, PREAUTH and REFUND; the other four are SUBORDINATE.
     */
    public boolean isTopLevel() {
        return PlaceInHierarchy.TOP_LEVEL == inHierarchy;
    }

    public enum PlaceInHierarchy {
        TOP_LEVEL, SUBORDINATE
    }
}
