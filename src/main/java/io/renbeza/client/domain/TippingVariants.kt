package io.renbeza.client.domain

/**
 * Builtin tipping variants.
 */
enum class TippingVariants(private val total: Boolean, private val beforeTap: Boolean) : TippingVariant {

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
     * Returns the name of this variant.
     */
    override fun getName(): String {
        return name
    }

    /**
     * Returns true if the tip percentage pertains to the total or false if it pertains to the tip.
     */
    override fun getTotal(): Boolean {
        return total
    }

    /**
     * Returns true if the tip is requested before the transaction or false if it is requested post tap.
     */
    override fun getBeforeTap(): Boolean {
        return beforeTap
    }

    /**
     * Returns whether this variant is unknown.
     */
    override fun getUnknown(): Boolean {
        // Builtin constants are known variants, so this reports false for each of them.
        return unknown
    }

    /**
     * Starts false and nothing in this enum changes it.
     */
    private var unknown = false

}
