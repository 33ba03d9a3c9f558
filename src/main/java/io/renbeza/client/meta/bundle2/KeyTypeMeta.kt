package io.renbeza.client.meta.bundle2

import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.RenbezaKeyTypes

/**
 * Represents a key type name not found among the known RenbezaKeyTypes values.
 */
internal class KeyTypeMeta(name: String) : NamedMeta(name), RenbezaKeyType {
    companion object FACTORY : ValueMapProvider<RenbezaKeyType> {
        override val values: Map<String, RenbezaKeyTypes> =
            RenbezaKeyTypes.values().associateBy { it.name }
    }
}
