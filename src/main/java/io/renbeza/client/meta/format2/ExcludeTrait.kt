/*
 * Trait "exclude", order 11, holding a Condition2 as its value; the secondary constructors build
 * that condition from a regex through Condition2.combine or Condition2.single.
 */
package io.renbeza.client.meta.format2

class ExcludeTrait(val matcher: Condition2) : BaseTrait("exclude", 11), ValueHolder<Condition2> {
    override val value: Condition2
        get() = matcher

    override fun toString() = "${super.toString()}=$matcher"

    constructor(regex: String, operation: CompositeMatcher.Operation, vararg names: String) : this(Condition2.combine(regex, operation, false, *names))

    constructor(regex: String, operation: CompositeMatcher.Operation, negated: Boolean, vararg names: String) : this(Condition2.combine(regex, operation, negated, *names))

    /**
     * Passes null as the field name, so the regex alone forms the condition.
     */
    constructor(regex: String) : this(Condition2.single(regex, null))

    @JvmOverloads
    constructor(regex: String, name: String, negated: Boolean = false) : this(Condition2.single(regex, name, negated))
}
