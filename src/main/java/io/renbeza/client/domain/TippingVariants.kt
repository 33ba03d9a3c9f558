package io.renbeza.client.domain

/**
 * Builtin tipping variants.
 */
enum class TippingVariants(override val total: Boolean, override val beforeTap: Boolean) : TippingVariant {

    /**
     * Tip percentage of total requested before the transaction starts.
     */
    TOTAL_BEFORE_TAP(true, true),

    /**
     * Tip percentage of total requested after the transaction has ended.
     */
    TOTAL_AFTER_TAP(true, false),

    /**
     * Tip percentage of tip requested before the transaction starts.
     */
    TIP_BEFORE_TAP(false, true),

    /**
     * Tip percentage of tip requested after the transaction has ended.
     */
    TIP_AFTER_TAP(false, false);

    /**
     * Returns whether this variant is unknown; builtin constants are known variants, so this is
     * false for each of them.
     */
    override val unknown: Boolean = false

}
