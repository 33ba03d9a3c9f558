@file:JvmName("TemplateIds")
@file:JvmMultifileClass

package io.renbeza.client.meta.format

/**
 * Translates `FIELD_*` and `VAR_*` names to their underlying name.
 */
fun String.normalize(): String =
    when {
        // Matching ignores case, so "field_x" becomes "x"; only one prefix is removed.
        startsWith("FIELD_", ignoreCase = true) -> drop(6)
        startsWith("VAR_", ignoreCase = true) -> drop(4)
        else -> this
    }
