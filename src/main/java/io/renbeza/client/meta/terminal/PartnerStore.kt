/*
 * Wraps a store under a partner terminal id and forwards all store members and equality to it; the
 * id appears only in toString.
 */
package io.renbeza.client.meta.terminal

internal class PartnerStore(val store: ExtendedStore, val partnerTerminalId: String) : ExtendedStore by store {
    override fun equals(other: Any?): Boolean = store.equals(other)
    override fun hashCode(): Int = store.hashCode()
    override fun toString(): String = "'$partnerTerminalId' <=> $store"
}
