/*
 * Represents privilege names with no Privileges constant; MetaCache looks the name up in values
 * before creating one.
 */
package io.renbeza.client.meta.bundle2

import io.renbeza.client.Privilege
import io.renbeza.client.Privileges

internal class PrivilegeMeta(name: String) : NamedMeta(name), Privilege {
    companion object FACTORY : ValueMapProvider<Privilege> {
        override val values: Map<String, Privileges> =
            Privileges.values().associateBy { it.name }
    }
}
