package io.renbeza.client.meta.message

import android.os.PersistableBundle
import io.renbeza.client.meta.keys.MessageIdSet

/**
 * The list of modules available.
 */
interface ModuleList : Iterable<Int> {

    /**
     * @return The version of this list.
     */
    fun getVersion(): Int

    /**
     * @return The number of known modules.
     */
    fun getSize(): Int

    /**
     * @return The keys used as module IDs.
     */
    fun getModuleIds(): Set<Int>

    /**
     * @return The set for the given [module], if any.
     */
    operator fun get(module: Int): MessageIdSet?

    /**
     * @return The names for the given [key].
     */
    fun namesFor(key: BundleKey<PersistableBundle>): Set<String>

    /**
     * Iterates module ids as plain ints; getModuleIds gives the same keys as a set.
     */
    override fun iterator(): Iterator<Int>

}
