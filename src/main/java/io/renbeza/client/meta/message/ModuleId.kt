/*
 * Pairs an identifier with a module number. MessageIdCodec builds its text form on first use, and
 * the lazy holder keeps it without synchronization.
 */
package io.renbeza.client.meta.message

import io.renbeza.client.meta.keys.MessageIdCodec

/**
 * Identifier of a module.
 */
data class ModuleId(
    val identifier: Int,
    val module: Int
){
    val description: String by lazy(LazyThreadSafetyMode.NONE) { MessageIdCodec.format(this) }

    override fun toString(): String {
        return description
    }
}
