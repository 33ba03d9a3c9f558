package io.renbeza.client.meta.keys

import io.renbeza.client.meta.message.ModuleId

/**
 * Lets any id set be iterated directly, walking over allIds.
 */
interface MessageIdSet : Iterable<ModuleId> {

    override fun iterator(): Iterator<ModuleId> = allIds.iterator()

    val allIds: Set<ModuleId>

    val size: Int

}
