package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.FieldMap

class CompositeMatcher(val operation: Operation = Operation.AND, val matchers: Set<Condition2>) : Condition2 {

    /**
     * Only the first matcher decides negation, so an empty set throws NoSuchElementException here.
     */
    override val isNegated: Boolean
        get() = matchers.first().isNegated

    // Stops at the first match for OR and at the first mismatch for AND.
    override fun matches(data: FieldMap, value: String): Boolean {
        // With no matchers the result is false for both AND and OR.
        var matches = false
        for(matcher in matchers) {
            matches = matcher.matches(data, value)
            if((if (operation == Operation.OR) matches else !matches)) break
        }

        return matches
    }

    override fun toString() = "$operation:$matchers"

    enum class Operation {
        AND, OR
    }
}
