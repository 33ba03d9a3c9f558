/*
 * Per-message settings whose defaults chain. Giving a type makes it strict, strict turns verbose
 * off, and strict sets DEFAULT_LEVEL. The level range has no upper bound.
 */
package io.renbeza.client.meta.message

import io.renbeza.client.meta.logging2.DEFAULT_LEVEL
import io.renbeza.client.meta.logging2.LevelRange

class MessageOptions(
    val type: String?=null,
    val strict: Boolean =type != null,
    val lenient: Boolean =false,
    val verbose: Boolean =!strict,
    val logLevel: Int? =if (strict) DEFAULT_LEVEL else null
)
: LevelRange
{
    /** Messages are logged from [logLevel] up. */
    override val minLevel: Int? get() = logLevel

    override val maxLevel: Int? get() = null
}
