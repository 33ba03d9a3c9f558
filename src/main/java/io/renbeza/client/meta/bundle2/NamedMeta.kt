package io.renbeza.client.meta.bundle2

import io.renbeza.client.meta.util.Named

/** Base of named constants unknown to this client; each is only equal to itself. */
internal abstract class NamedMeta(override val name: String) : Named {

    /**
     * Every instance stands for a name this client does not know.
     */
    val unknown: Boolean = true

    /**
     * Identity equality keeps two unknown constants apart even when their names match; MetaCache
     * hands out one instance per name.
     */
    override fun equals(other: Any?) = this === other

    override fun hashCode() = name.hashCode()

    override fun toString() = "*$name"
}
