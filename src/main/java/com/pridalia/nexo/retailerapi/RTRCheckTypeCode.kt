package com.pridalia.nexo.retailerapi

/**
 * The value string is the exact wire text; both transformers match on it, not on the enum name.
 */
enum class RTRCheckTypeCode(val value: String) {
    /**
     * Personal Check
     */
    PERSONAL("Personal"),

    /**
     * Company Check
     */
    COMPANY("Company");
}
