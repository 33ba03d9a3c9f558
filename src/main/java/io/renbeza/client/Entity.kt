/*
 * Enumerates four entity kinds, each mapped to a local or remote Tier.
 */
package io.renbeza.client

import java.util.Locale

enum class Entity {
    POS,
    POS_LINK,
    CLOUD,
    APP;

    /** [Tier.LOCAL] for [POS] and [POS_LINK], [Tier.REMOTE] otherwise. */
    val tier: Tier
        get() = when (this) {
            POS, POS_LINK -> Tier.LOCAL
            CLOUD, APP -> Tier.REMOTE
        }

    /**
     * Locale.US keeps lowercasing stable, e.g. POS_LINK gives pos_link.
     */
    override fun toString(): String =
        name.lowercase(Locale.US)
}
