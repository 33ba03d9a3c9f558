/*
 * Parses receipt template text, line by line, into a `ReceiptLayout`, and adds helpers for
 * right-to-left locales and for editing a group's template list. `parse` skips blank lines and `#`
 * comments, and reads an optional first header line of options or a bare width. It then gives each
 * remaining line to a new `RowReader`. `RowReader` walks its line with a single cursor, `pos`,
 * choosing a block, field, nested group or literal by the character under it. Each reader consumes
 * its closing symbol before `readTraits` checks for a following parenthesised list, so these reads
 * must run in this order.
 */
@file:JvmName("TemplateIds")
@file:JvmMultifileClass

package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.*
import java.util.LinkedList
import java.util.Locale

// -- Shared

private const val AT = '@'

private const val COLON = ':'

private const val LBRACKET = '['

private const val RBRACKET = ']'

private const val COMMA = ','

// -- Interpolator

private const val LPAREN = '('

private const val RPAREN = ')'

// -- Data

private const val LBRACE = '{'

private const val RBRACE = '}'

// -- HEADER

private const val LANGLE = '<'

private const val RANGLE = '>'

private const val EQUALS = '='

// -- MISC

private const val PIPE = '|'

private const val HASH = '#'

/**
 * Returns true if the display name of the given locale starts with a right-to-left character.
 */
fun isRtl(locale : Locale?) : Boolean {
    try {
        // A null locale throws on `!!`, and an empty display name throws on `[0]`. Both are caught
        // below, so either case returns false.
        val type = Character.getDirectionality(locale!!.displayName[0])
        return type == Character.DIRECTIONALITY_RIGHT_TO_LEFT || type == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
    } catch (ignore: Exception) {
    }

    return false
}

fun isNotRtl(locale: Locale?): Boolean = !isRtl(locale)

/**
 * These helpers need `templates` to actually be a `LinkedList`; otherwise the cast throws
 * `ClassCastException`.
 */
fun TemplateGroup.addTemplate(template: TraitSet) = (templates as LinkedList<TraitSet>).add(template)

fun TemplateGroup.pushTemplate(template: TraitSet) {
    (templates as LinkedList<TraitSet>).addFirst(template)
}

fun TemplateGroup.replaceTemplate(old: TraitSet, replacement: TraitSet) {
    val list = templates as LinkedList<TraitSet>
    // Only the first entry equal to `old` is replaced. If `old` is absent, `indexOf` gives -1 and
    // the assignment throws `IndexOutOfBoundsException`.
    list[list.indexOf(old)] = replacement
}

// -- Parser

/**
 * Reads a receipt template text into a [ReceiptLayout], with the symbols above.
 *
 * The first line may be the header that [ReceiptLayout.toText] writes: `::name=value|...|minWidth=N`
 * (locale, padChar, dateFormat, timeFormat, displayCurrency, minWidth), or the width alone. Lines
 * starting with `#` are comments. Every other line is one row, made of:
 * - `<NAME:STATE,!STATE>`: the block the row belongs to, with the states it is limited to;
 * - `{NAME}`: the value of a field, `{@NAME}`: its label;
 * - `[...]`: a group of elements;
 * - any other text: a literal.
 * Each element may be followed by its traits in parentheses, e.g. `{STAN}(padstart=06,right)`.
 * With [keepParsedRows] each row keeps its text, which [ReceiptLayout.toText] writes back.
 */
class TemplateParser @JvmOverloads constructor(val keepParsedRows: Boolean = false) {

    /**
     * The bytes are decoded as UTF-8 before parsing.
     */
    @JvmOverloads
    @Throws(ParseException2::class)
    fun parse(bytes: ByteArray, locale: Locale? = null): ReceiptLayout? = parse(bytes.decodeToString(), locale)

    /**
     * Returns null when the text holds no row.
     */
    @JvmOverloads
    @Throws(ParseException2::class)
    fun parse(text: CharSequence, locale: Locale? = null): ReceiptLayout? {
        // Header values are collected as raw strings and converted only after every line has been
        // read.
        val options = HashMap<String, String>()
        val rows = ArrayList<Group>()
        // `first` turns false at the first line that is neither blank nor a comment, so a header
        // is recognised only there; a later `::` line is read as a row.
        var first = true
        for ((index, line) in text.lines().withIndex()) {
            if (line.isBlank() || line.startsWith(HASH)) continue
            if (first && (line.startsWith("$COLON$COLON") || line.isDigits())) {
                first = false
                if (line.isDigits()) options["minWidth"] = line
                else for (option in line.substring(2).split(PIPE)) {
                    // Each option splits at its first `=`, so `padChar==` gives the name `padChar`
                    // and the value `=`. An option with an empty name or no `=` throws, reporting
                    // position 2, just after `::`.
                    val i = option.indexOf(EQUALS)
                    if (i <= 0) throw ParseException2("option", line, index + 1, 2, null, null, EQUALS)
                    options[option.substring(0, i)] = option.substring(i + 1)
                }
                continue
            }
            first = false
            // Line numbers passed on for errors are 1-based.
            val reader = RowReader(line, index + 1)
            val elements = reader.readElements(null)
            // With `keepParsedRows` the raw line is stored alongside the row's elements.
            rows += Group(true, elements, if (keepParsedRows) line else null)
        }
        // Text holding only blank lines, comments or a header yields null, even if the header set
        // options.
        if (rows.isEmpty()) return null
        // Numeric format values become an `Int`, and others stay strings: "3" gives 3, while
        // "dd/MM" stays "dd/MM".
        fun format(value: String?): Any? = value?.let { it.toIntOrNull() ?: it }
        // A header locale overrides the `locale` argument. A non-numeric `minWidth` or
        // `displayCurrency` becomes null.
        return ReceiptLayout(
            rows,
            options["minWidth"]?.toIntOrNull(),
            options["padChar"]?.firstOrNull(),
            options["locale"]?.let(Locale::forLanguageTag) ?: locale,
            format(options["dateFormat"]),
            format(options["timeFormat"]),
            options["displayCurrency"]?.toIntOrNull()?.let { code -> CurrencyCode { code } }
        )
    }

    /**
     * Every read advances `pos`, and `fail` reports whatever `pos` holds when it is called.
     */
    private class RowReader(val line: String, val lineNumber: Int) {

        var pos = 0

        fun fail(message: String, vararg waitingFor: Char): Nothing =
            throw ParseException2(message, line, lineNumber, pos, null, null, *waitingFor)

        /**
         * Reads elements up to the end of the line, or up to [end], which is consumed.
         */
        fun readElements(end: Char?): List<TraitSet> {
            val elements = ArrayList<TraitSet>()
            // The loop stops at `end` without consuming it. With `end` null it stops only at the
            // end of the line, since no character equals null.
            while (pos < line.length && line[pos] != end) {
                val element = when (line[pos]) {
                    LANGLE -> readBlock()
                    LBRACE -> readField()
                    // A nested `[` recurses with `]` as its terminator, so groups can nest. For
                    // example, `[A{X}](bold)` gives a `TemplateGroup` holding the literal A and
                    // the field X, with the bold trait.
                    LBRACKET -> {
                        pos++
                        val group = readElements(RBRACKET)
                        TemplateGroup(group, *readTraits())
                    }
                    // A closing symbol is an error here. `]` reaches this branch only when no
                    // group is open, because inside a group the loop stops at it first.
                    RBRACKET, RANGLE, RBRACE, RPAREN -> fail("unexpected '${line[pos]}'")
                    else -> {
                        val start = pos
                        // A literal runs until an opening symbol or `]`, so `>`, `}` and `)` may
                        // appear inside it. `Total (x)` yields the literal "Total " with `x` read
                        // as a trait. A `(` with no element before it fails.
                        while (pos < line.length && line[pos] !in "$LANGLE$LBRACE$LBRACKET$RBRACKET$LPAREN") pos++
                        if (pos == start) fail("unexpected '${line[pos]}'")
                        line.substring(start, pos).text(*readTraits())
                    }
                }
                elements += element
            }
            // If the line ends before the expected terminator, the bracket is reported as
            // unclosed; otherwise the terminator is consumed.
            if (end != null) {
                if (pos >= line.length) fail("unclosed", end)
                pos++
            }
            return elements
        }

        fun readUntil(end: Char): String {
            // No nesting is tracked: `{A}B}` reads just A, and the cursor moves past the first
            // terminator.
            val i = line.indexOf(end, pos)
            if (i < 0) fail("unclosed", end)
            return line.substring(pos, i).also { pos = i + 1 }
        }

        fun readBlock(): Template {
            pos++
            val text = readUntil(RANGLE)
            // Only the first `:` separates the name from the states. `<TOTAL: APPROVED, !VOID>`
            // gives the name TOTAL; APPROVED goes to `parseState`, and VOID goes to it with true.
            val i = text.indexOf(COLON)
            val name = (if (i < 0) text else text.substring(0, i)).trim()
            if (name.isEmpty()) fail("block name", RANGLE)
            // The `LinkedHashSet` keeps the written order and drops repeated states, and empty
            // entries such as those from `,,` are skipped.
            val states: Set<Template.State2> = if (i < 0) emptySet() else text.substring(i + 1).split(COMMA).filter { it.isNotBlank() }.mapTo(LinkedHashSet()) {
                val state = it.trim()
                if (state.startsWith('!')) parseState(state.substring(1), true) else parseState(state)
            }
            return Template(name, states)
        }

        fun readField(): FieldRef {
            pos++
            val text = readUntil(RBRACE).trim()
            // A leading `@` makes `FieldRef` receive false as its second argument, and `{NAME}`
            // makes it receive true. Spaces around the name and after `@` are trimmed.
            val label = text.startsWith(AT)
            val name = if (label) text.substring(1).trim() else text
            if (name.isEmpty()) fail("field name", RBRACE)
            return FieldRef(name, !label, *readTraits())
        }

        /**
         * Reads `(name=value, ...)` if it follows; a value may hold parentheses in pairs.
         */
        fun readTraits(): Array<BaseTrait> {
            // When no `(` follows the element directly, no traits are read and `pos` is left
            // unchanged.
            if (pos >= line.length || line[pos] != LPAREN) return emptyArray()
            pos++
            val traits = ArrayList<BaseTrait>()
            val entry = StringBuilder()
            // `depth` counts open parentheses inside a value, so only a top-level `,` or `)` ends
            // an entry. `(fun=round(2),bold)` yields `fun=round(2)` and `bold`.
            var depth = 0
            while (true) {
                if (pos >= line.length) fail("unclosed", RPAREN)
                val c = line[pos++]
                if (depth == 0 && (c == COMMA || c == RPAREN)) {
                    // Blank entries are skipped, so `()` or `(,bold)` adds nothing for the empty
                    // part.
                    if (entry.isNotBlank()) traits += trait(entry.toString())
                    entry.clear()
                    if (c == RPAREN) return traits.toTypedArray()
                    continue
                }
                if (c == LPAREN) depth++ else if (c == RPAREN) depth--
                entry.append(c)
            }
        }

        fun trait(entry: String): BaseTrait {
            val i = entry.indexOf(EQUALS)
            // Names are lowercased with `Locale.US` so the result does not depend on the default
            // locale. The value keeps its case and is only trimmed, and a name without `=` has a
            // null value.
            val name = (if (i < 0) entry else entry.substring(0, i)).trim().lowercase(Locale.US)
            val value = if (i < 0) null else entry.substring(i + 1).trim()
            // `value()` runs only for traits that need a value. So `padstart` without `=` fails,
            // while `bold=x` simply ignores x.
            fun value(): String = value ?: fail("value of $name", EQUALS)
            return try {
                // Lowercased names are compared with the `BaseTrait` constants, and an unknown
                // name does not fail: it becomes a `QuarantineState` holding the name and the raw
                // value.
                when (name) {
                    BaseTrait.PAD_START -> PadStartTrait(value())
                    BaseTrait.PAD_END -> PadEndTrait(value())
                    BaseTrait.MASK_START -> MaskStartSetting(value())
                    BaseTrait.MASK_END -> PadEndSetting(value())
                    BaseTrait.SPLIT -> SplitTrait(value())
                    BaseTrait.FILL -> FillTrait
                    BaseTrait.BOLD -> BoldTrait
                    BaseTrait.ITALIC -> ItalicTrait
                    BaseTrait.LARGE -> LargeTrait
                    BaseTrait.SMALL -> SmallTrait
                    BaseTrait.UPPERCASE -> UppercaseModifier
                    BaseTrait.LOWERCASE -> LowercaseModifier
                    BaseTrait.UNDERLINE -> UnderlineTrait(value())
                    BaseTrait.LEFT -> LeftTrait
                    BaseTrait.RIGHT -> RightTrait
                    BaseTrait.CENTRE -> CentreTrait
                    BaseTrait.VAR -> VariableSetting(value())
                    BaseTrait.FUN -> FunctionTrait(value().split(' ').filter { it.isNotBlank() })
                    BaseTrait.LOCALE -> FeatureFlags(value())
                    BaseTrait.REMOVE -> RemoveTrait(value())
                    BaseTrait.EXCLUDE -> ExcludeTrait(Condition2.parse(value()))
                    BaseTrait.INCLUDE -> IncludeTrait(Condition2.parse(value()))
                    BaseTrait.OPTIONAL -> OptionalTrait
                    BaseTrait.MANDATORY -> MandatoryModifier
                    BaseTrait.DEFAULT -> DefaultTrait(value())
                    BaseTrait.MERGE -> MergeModifier
                    BaseTrait.FORMAT -> FormatTrait(value())
                    else -> QuarantineState(name, value)
                }
            } catch (e: ParseException2) {
                // A `ParseException2` from `value()` or from nested parsing passes through
                // unchanged, keeping its own position.
                throw e
            } catch (e: Exception) {
                // Any other exception from a trait constructor or `Condition2.parse` is wrapped
                // with the entry text and `pos`, which is already past the entry's `,` or `)`.
                throw ParseException2("${e.message ?: e}: $entry", line, lineNumber, pos, null, null)
            }
        }
    }
}
