/*
 * Turns a name into a state, preferring a BatchStatus constant and otherwise falling back to
 * NamedState.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.BatchStatus
import java.util.Locale

@JvmOverloads
fun parseState(name: String, negated: Boolean = false): Template.State2 {

    @Suppress("NAME_SHADOWING")
    val name = name.trim().uppercase(Locale.US)
    if (name.isEmpty()) throw IllegalArgumentException("!state")

    // A negated match becomes a NamedState, and any lookup failure yields a NamedState with the
    // uppercased name.
    return try {
        val state = BatchStatus.valueOf(name)
        if (negated) NamedState(state.name, true) else state
    } catch (e: Exception) {
        NamedState(name, negated)
    }

}
