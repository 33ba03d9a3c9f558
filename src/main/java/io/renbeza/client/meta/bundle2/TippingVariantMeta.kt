/*
 * Represents tipping variant names with no TippingVariants constant, with both settings null.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.domain.TippingVariant
import io.renbeza.client.domain.TippingVariants

internal class TippingVariantMeta(name: String) : NamedMeta(name), TippingVariant {

    companion object FACTORY: ValueMapProvider<TippingVariant> {
        /**
         * Keyed by each constant's name, the string MetaCache matches against before creating an
         * instance.
         */
        override val values: Map<String, TippingVariants> =
            TippingVariants.values().associateBy { it.name }
    }

    // An unknown tipping variant has no settings.
    override val beforeTap: Nothing? = null
    override val total: Nothing? = null
}
