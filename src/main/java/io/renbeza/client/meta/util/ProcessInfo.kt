/*
 * Identifies one process of a module by its id, name, affiliation and main flag, and uses a fixed
 * label as its text form.
 */
package io.renbeza.client.meta.util

import java.util.Objects

class ProcessInfo(
    val module: String,
    val affiliation: Affiliation,
    val processId: Int,
    val processName: String?,
    val isMain: Boolean,
    name: Any? = null
) : Named {

    override val name: String = (name ?: affiliation).toString()

    /**
     * Module "core", name "app", pid 42 and not main give "~core:app:42".
     */
    private val label = "${if (isMain) "" else "~"}$module:${this.name}:$processId"

    /**
     * Flips the affiliation and drops processName. isMain flips only when a new id is given.
     */
    fun copy(id: Int? = null, name: Any? = null): ProcessInfo {
        return ProcessInfo(module, affiliation.opposite(), id ?: processId, null, if (id == null) isMain else !isMain, name)
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is ProcessInfo) false else if (this === other) true else {
            processId == other.processId && affiliation == other.affiliation && module == other.module && processName == other.processName && isMain == other.isMain && name == other.name
        }
    }

    /**
     * Hashes a subset of the fields that equals compares, so equal objects hash alike.
     */
    override fun hashCode() = Objects.hash(module, affiliation)

    override fun toString() = label

}
