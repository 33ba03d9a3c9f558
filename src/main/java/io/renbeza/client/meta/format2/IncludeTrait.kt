package io.renbeza.client.meta.format2

/**
 * Sorts at 12, early in trait order. Every constructor delegates to Condition2 factory functions to build
 * the rule.
 */
class IncludeTrait(val rule: Condition2) : BaseTrait("include", 12), ValueHolder<Any?> {
    constructor(regex: String) : this(Condition2.single(regex, null))
    constructor(regex: String, operation: CompositeMatcher.Operation, vararg names: String) : this(Condition2.combine(regex, operation, false, *names))
    constructor(regex: String, operation: CompositeMatcher.Operation, negated: Boolean, vararg names: String) : this(Condition2.combine(regex, operation, negated, *names))
    @JvmOverloads
    constructor(regex: String, name: String, negated: Boolean = false) : this(Condition2.single(regex, name, negated))

    /**
     * Declared as non-null Any, though the interface allows null, so the rule is always returned.
     */
    override val value: Any
        get() = rule

    override fun toString(): String {
        return "${super.toString()}=${rule}"
    }
}
