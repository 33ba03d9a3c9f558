/*
 * Turns a text spec into a Condition2 matcher. parse reads the form ':names=regex', where a '!'
 * just before '=' negates. If an operation keyword joins two or more distinct names, parse passes
 * them to combine; otherwise it calls single. combine builds one single condition per name and
 * wraps them in a CompositeMatcher. single checks the name, compiles the regex and returns a
 * PatternMatcher.
 */
package io.renbeza.client.meta.format2

import io.renbeza.client.meta.format.FieldMap
import io.renbeza.client.meta.format.ReceiptFields
import io.renbeza.client.meta.format.normalize
import java.util.regex.Pattern

interface Condition2 {
    fun matches(data: FieldMap, value: String): Boolean
    val isNegated: Boolean

    companion object ConditionFactory {
        // predefined self reference condition
        const val SELF = "this"

        @JvmStatic
        fun parse(namesAndRegex: String): Condition2 {
            // Only input that starts with ':' and also contains '=' is split; anything else, even
            // ':abc' with no '=', becomes the whole regex with a null name.
            if (namesAndRegex.startsWith(':')) {
                val i = namesAndRegex.indexOf('=')
                if (i != -1) {
                    val regex = namesAndRegex.substring(i + 1)
                    val namesPart = namesAndRegex.substring(1, i)

                    // negation
                    var negated: Boolean
                    val names: String
                    // For example ':a!=^$' gives names 'a', regex '^$' and negated true.
                    if (namesPart.endsWith("!")) {
                        negated = true
                        names = namesPart.dropLast(1)
                    } else {
                        negated = false
                        names = namesPart
                    }

                    // split the names on each operation keyword
                    for (a in CompositeMatcher.Operation.values()) {
                        // The keyword must have whitespace on both sides, in any case. The first
                        // operation whose split gives two or more distinct names wins, and any
                        // other keyword stays inside those names. 'a OP a' collapses to one name
                        // and falls through to single.
                        val n = names.split("\\s+${a.name}\\s+".toRegex(RegexOption.IGNORE_CASE)).toSet()
                        if (n.size > 1) return combine(regex, a, negated, *n.toTypedArray())
                    }

                    return single(regex, names, negated)
                }
            }

            return single(namesAndRegex, null)
        }

        @JvmStatic
        @JvmOverloads
        fun combine(regex: String?, operation: CompositeMatcher.Operation, negated: Boolean = false, vararg names: String): Condition2 {
            // With no names, the result is one condition with a null name, like the bare-regex
            // form of parse.
            return if (names.isEmpty()) {
                single(regex, null, negated)
            } else {
                val s = mutableSetOf<Condition2>()
                for (name in names) {
                    s += single(regex, name, negated)
                }
                // Every name shares the same regex and negation; a set holding just one condition
                // is returned unwrapped.
                return if (s.size == 1)  s.first() else CompositeMatcher(operation, s)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun single(regex: String?, name: String?, negated: Boolean = false): Condition2 {
            regex ?: throw NullPointerException("!regex")
            // Surrounding whitespace is rejected rather than trimmed, so ': a=x' throws.
            if (name != null && name.trim() != name) throw IllegalArgumentException("!'" + name + "'")

            // Only names starting with FIELD_ must be known receipt fields, checked after
            // normalize; all other names pass unchecked.
            if (name != null && name.startsWith("FIELD_") && !ReceiptFields.isKnownField(name.normalize())) {
                throw IllegalArgumentException("!$name=$regex")
            }
            if (regex == SELF && (name == null || name.isBlank())) {
                throw IllegalArgumentException("'$SELF' requires a name")
            }

            try {
                val pattern: Pattern? = if (regex == SELF) null else Pattern.compile(regex)
                return PatternMatcher(pattern, name, negated)
            } catch (e: IllegalArgumentException) {
                throw e
            } catch (e: Exception) {
                throw IllegalArgumentException(regex, e)
            }
        }
    }
}
