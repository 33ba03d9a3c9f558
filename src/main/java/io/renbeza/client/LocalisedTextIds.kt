package io.renbeza.client

import io.renbeza.client.domain.unmodifiableSetOf

import kotlin.jvm.JvmStatic

/**
 * Iterating this object walks the same set that contains checks, so both always agree on the four
 * IDs below.
 */
@Suppress("MemberVisibilityCanBePrivate")
public object LocalisedTextIds : Iterable<Int> {

    public const val TEXT_CONFIRM_AMOUNT_CHANGE_LOYALTY: Int = 100

    public const val TEXT_CONFIRM_AMOUNT_CHANGE_SURCHARGE: Int = 110

    public const val TEXT_CONFIRM_AMOUNT_CHANGE_TIP: Int = 120

    public const val TEXT_CONFIRM_STORE_CARD: Int = 200

    /**
     * A [Set] of the localised text IDs.
     */
    @JvmStatic
    public val ids: Set<Int> by lazy(LazyThreadSafetyMode.PUBLICATION) { unmodifiableSetOf(
            TEXT_CONFIRM_AMOUNT_CHANGE_LOYALTY,
            TEXT_CONFIRM_AMOUNT_CHANGE_SURCHARGE,
            TEXT_CONFIRM_AMOUNT_CHANGE_TIP,
            TEXT_CONFIRM_STORE_CARD) }

    /**
     * Whether this value is a localised text ID.
     */
    @JvmStatic
    public operator fun contains(id: Int): Boolean = id in ids

    /**
     * The [Iterator] of the [ids].
     */
    override fun iterator(): Iterator<Int> = ids.iterator()
}
