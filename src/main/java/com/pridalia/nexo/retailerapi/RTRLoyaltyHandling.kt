package com.pridalia.nexo.retailerapi

/**
 * loyalty handling indicates if the loyalty treatment is required, proposed, processed or forbidden
 */
 enum class RTRLoyaltyHandling (val value: String) {
    /**
     * Each constant carries the exact wire text in value; both transformers match on it, so
     * renaming a constant is safe but changing value breaks parsing.
     */
    FORBIDDEN("Forbidden"),
    PROCESSED("Processed"),
    ALLOWED("Allowed"),
    PROPOSED("Proposed"),
    REQUIRED("Required");

}
