/*
 * Trait "remove", order 10; its regex is compiled at construction, so a bad regex throws
 * PatternSyntaxException.
 */
package io.renbeza.client.meta.format2

import java.util.regex.Pattern

class RemoveTrait(regex: String) : BaseTrait("remove", 10), ValueHolder<Pattern> {
    val pattern: Pattern = Pattern.compile(regex)

    override val value: Pattern
        get() = pattern

    override fun toString() = "${super.toString()}=$pattern"
}
