/*
 * Condition that tests a value, or a named field of the data, against a regex, and falls back to
 * case-insensitive equality when no pattern is set.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.FieldMap
import java.util.regex.Pattern

class PatternMatcher @JvmOverloads constructor(val pattern: Pattern?, val fieldName: String? = null, private val negated: Boolean = false) : Condition2 {

    override val isNegated: Boolean
        get() = negated

    override fun matches(data: FieldMap, value: String): Boolean {
        // Missing field text counts as an empty string.
        val v = if (fieldName != null) data.getTextValue(fieldName) ?: "" else value
        // find accepts a match anywhere in the text; with no pattern and a field name, the field's
        // text is compared to the value.
        return pattern?.matcher(v)?.find() ?: v.equals(value, ignoreCase = true)
    }

    override fun toString() = if (fieldName == null) {
        pattern.toString()
    } else {
        val matchOperator = if (negated) "!=" else "="
        "$fieldName$matchOperator${pattern ?: "this"}"
    }
}
