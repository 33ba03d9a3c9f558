/*
 * Renders receipt layouts as plain text. renderTemplate makes a Buffer2 sized from the layout,
 * createColumn and createTextColumn turn values into TextBlocks with traits applied, expandColumns
 * wraps or merges a group of blocks for section traits, and countColumns fits a row of blocks into
 * the buffer width and writes their lines side by side. Buffer2's builder is the state shared by
 * all of these, so rows appear in the order countColumns writes them, and finish returns the
 * result. Case changes use the scope's locale, and bold and italic become asterisk and underscore
 * markers.
 */
package io.renbeza.client.meta.text

import io.renbeza.client.meta.format.ReceiptException
import io.renbeza.client.meta.format.TemplateRenderer
import io.renbeza.client.meta.format.TemplateRenderer.RenderScope
import io.renbeza.client.meta.format2.AlignedTrait
import io.renbeza.client.meta.format2.BoldTrait
import io.renbeza.client.meta.format2.CentreTrait
import io.renbeza.client.meta.format2.FillTrait
import io.renbeza.client.meta.format2.ItalicTrait
import io.renbeza.client.meta.format2.LargeTrait
import io.renbeza.client.meta.format2.LeftTrait
import io.renbeza.client.meta.format2.MergeModifier
import io.renbeza.client.meta.format2.ReceiptLayout
import io.renbeza.client.meta.format2.RightTrait
import io.renbeza.client.meta.format2.SmallTrait
import io.renbeza.client.meta.format2.FunctionTrait.Transformer2
import io.renbeza.client.meta.format2.UnderlineTrait

import java.util.Collections
import java.util.LinkedList

open class TextFormatter(delegates: Map<String, Transformer2<TextFormatter.Buffer2>>? = null) : TemplateRenderer<String, TextFormatter.Buffer2, TextBlock> {

    open class Buffer2(val rows: Int, val width: Int) {

        val builder = StringBuilder(rows * width)

        override fun toString(): String {
            return "'$builder'"
        }

    }

    /**
     * A non-null map is wrapped in an unmodifiable view, and a null map becomes an empty map, so
     * namedScopes is never null.
     */
    private val delegates: Map<String, Transformer2<Buffer2>> =
        delegates?.let { Collections.unmodifiableMap(it) } ?: emptyMap()

    /**
     * Applies [traits] to [column] in [scope] and returns the result.
     */
    fun applyTraits(
        scope: RenderScope<Buffer2>,
        column: TextBlock,
        traits: List<AlignedTrait>
    ): TextBlock {
        // Text changes build on the column's current text, and alignment and filler are set on the
        // block itself.
        var text = column.text

        // Traits are applied in list order: Bold then Large turns "abc" into "*ABC*", and a later
        // alignment or filler trait replaces an earlier one.
        for (trait in traits) {
            when (trait) {
                LargeTrait -> text = text.uppercase(scope.fields.locale)
                SmallTrait -> text = text.lowercase(scope.fields.locale)
                BoldTrait -> text = "*$text*"
                ItalicTrait -> text = "_${text}_"
                LeftTrait, RightTrait, CentreTrait -> column.align = trait
                is FillTrait, is UnderlineTrait -> column.filler = trait
            }
        }

        // The result is whatever appendText returns for the changed text.
        return column.appendText(text)
    }

    override fun countColumns(scope: RenderScope<Buffer2>, columns: List<TextBlock?>): Int {
        // Null columns, and any column whose text contains the scope label, take no part in
        // fitting or output.
        val list = columns.filterNotNull().mapNotNull { column ->
            // Skip columns containing the scope label.
            if (scope.label in column.text) null else column
        }

        // An empty row writes nothing to the buffer and reports zero lines.
        if (list.isEmpty()) {
            return 0
        }

        // remain counts the buffer width still free; each alignLines result is subtracted as the
        // width that column uses.
        var remain = scope.output.width

        // Fit columns from the end when the first column is right aligned or the layout is fixed.
        if (list[0].resolveAlign() == RightTrait || scope.fields.rtl) {
            // Fits columns from the last one backwards until a left aligned column is found.
            for (i in list.indices.reversed()) {
                val column = list[i]
                // The first left-aligned column found from the end stops the backward pass, and
                // columns 0..i are then fitted forwards, so column i gets the leftover width.
                if (column.resolveAlign() == LeftTrait) {
                    // Fit the remaining columns from the first up to the left aligned one.
                    for (j in 0..i) {
                        if (remain <= 0) {
                            break
                        }
                        // When last column in list pad it to use remaining width.
                        remain -= list[j].alignLines(if (j == i) remain else null)
                    }
                    break
                }
                // Once the width is used up, the remaining columns are not aligned, and the final
                // remain check decides whether the row is written.
                if (remain <= 0) {
                    break
                }
                // Column 0 is given the leftover width only when the backward pass reaches it
                // without meeting a left-aligned column.
                remain -= column.alignLines(if (i == 0) remain else null)
            }
        } else {
            // Adds columns top-down until end is reached or right aligned column is found.
            run columns@{
                // On the first right-aligned column at i, the forward pass stops and columns are
                // fitted from the last one back to i, with column i given the remaining width.
                list.indices.forEach { i ->
                    if (list[i].resolveAlign() == RightTrait) {
                        for (k in list.indices.reversed()) {
                            if (k < i || remain <= 0) {
                                return@columns
                            }
                            remain -= list[k].alignLines(if (i == k) remain else null)
                        }
                        return@columns
                    }
                    if (remain <= 0) {
                        return@columns
                    }
                    // When last column in list pad it to use remaining width.
                    remain -= list[i].alignLines(if (i == list.size - 1) remain else null)
                }
            }
        }

        // A row is written only when the columns use the width exactly; for a width of 24, columns
        // using 10 and then 14 leave remain at 0.
        if (remain == 0) {
            // Apply fillers.
            for (column in list) {
                column.applyFiller()
            }

            // Append columns to output.
            val builder = scope.output.builder
            // maxWidth returns the number of lines in the tallest block, not a character width,
            // and pads the blocks to that height.
            val width = maxWidth(list)
            // Each output line joins line j of every column in order, then ends with a newline, so
            // multi-line blocks sit side by side.
            for (j in 0 until width) {
                for (column in list) {
                    builder.append(column.lineAt(j))
                }
                builder.append('\n')
            }

            // The value returned to the caller is the number of lines appended to the buffer.
            return width
        } else {
            scope.fail(
                "cannot fit row for locale ${scope.fields.locale}: ${scope.index}=${scope.style}: ${scope.count - remain} > ${scope.count}: $list"
            )
        }
    }

    /**
     * A column is built from the raw name or value and passed through the same trait handling as
     * text columns.
     */
    override fun createColumn(scope: RenderScope<Buffer2>, nameOrValue: String?, traits: List<AlignedTrait>): TextBlock {
        return applyTraits(scope, TextBlock(nameOrValue), traits)
    }

    /**
     * The width is checked against the layout's minimum before the buffer's initial capacity of
     * rowCount × width is reserved.
     */
    override fun renderTemplate(receiptTemplate: ReceiptLayout, width: Int): Buffer2 {
        return if (width >= receiptTemplate.minWidth) {
            Buffer2(receiptTemplate.rowCount, width)
        } else {
            throw ReceiptException(message = "illegal receipt width: $width < ${receiptTemplate.minWidth} chars")
        }
    }

    /**
     * The buffer's builder is read directly, because Buffer2.toString wraps the content in quotes.
     */
    override fun finish(scope: RenderScope<Buffer2>): String {
        return scope.output.builder.toString()
    }

    override fun columnText(scope: RenderScope<Buffer2>, column: TextBlock?): String? {
        return column?.text
    }

    /**
     * A section's traits apply to a whole group of columns: markers collect in a separate fill
     * block, while case, alignment and filler are pushed onto the columns.
     */
    override fun expandColumns(scope: RenderScope<Buffer2>, columns: List<TextBlock?>, traits: List<AlignedTrait>, depth: Int): List<TextBlock> {
        val cols = columns.filterNotNull()
        if (cols.isEmpty()) {
            return emptyList()
        }

        // fill gathers only the bold and italic markers; its text stays blank when neither trait
        // is present.
        var fill = TextBlock()

        traits.forEach {
            when (it) {
                BoldTrait -> fill.appendText("*", true)
                ItalicTrait -> fill.appendText("_", true)
                // Each column's text is re-cased with the scope locale and handed back through
                // appendText.
                SmallTrait -> {
                    cols.forEach {
                        val text = it.text.lowercase(scope.fields.locale)
                        it.appendText(text)
                    }
                }
                LargeTrait -> {
                    cols.forEach {
                        val text = it.text.uppercase(scope.fields.locale)
                        it.appendText(text)
                    }
                }
                // Alignment set on a column itself wins over the section's alignment, because only
                // columns where resolveAlign returns null take the section's value.
                LeftTrait, RightTrait, CentreTrait -> {
                    cols.forEach { column ->
                        if (column.resolveAlign() == null) {
                            column.align = it
                        }
                    }
                    fill.align = it
                }
                is UnderlineTrait, FillTrait -> {
                    cols.forEach { column ->
                        column.filler = it
                    }
                    fill.filler = it
                }
            }
        }

        // With no markers there is nothing to wrap, so the columns are either merged or returned
        // unchanged.
        return if (fill.text.isBlank()) {
            if (traits.contains(MergeModifier)) {
                val row = TextBlock(cols.joinToString("") { it.text })
                // The merged block takes the alignment and filler of the first column that has
                // one, so later columns' settings are dropped.
                row.align = cols.firstOrNull { it.resolveAlign() != null }?.resolveAlign()
                row.filler = cols.firstOrNull { it.filler != null }?.filler

                listOf(row)
            } else {
                cols
            }
        } else {
            val tmp = LinkedList<TextBlock>()
            if (traits.contains(MergeModifier)) {
                // Merging with markers puts the fill text at both ends, so bold around "a" and "b"
                // gives "*ab*".
                val row = TextBlock(cols.joinToString("", prefix = fill.text, postfix = fill.text) { it.text })
                row.align = cols.firstOrNull { it.resolveAlign() != null }?.resolveAlign()
                row.filler = cols.firstOrNull { it.filler != null }?.filler
                tmp.add(row)
            } else {
                // Without merging, the same fill instance is placed before and after the columns.
                tmp.add(fill)
                tmp.addAll(columns.filterNotNull())
                tmp.add(fill)
            }

            tmp
        }
    }

    /**
     * Named scopes are the delegate transformers given to the constructor.
     */
    override val namedScopes: Map<String, Transformer2<Buffer2>>
        get() = delegates

    /**
     * Opening and closing a section writes nothing in plain text output.
     */
    override fun openSection(scope: RenderScope<Buffer2>, traits: List<AlignedTrait>) {}

    override fun closeSection(scope: RenderScope<Buffer2>, traits: List<AlignedTrait>, nonEmptyRows: Int) {}

    /**
     * Plain text values go through the same trait handling as createColumn.
     */
    override fun createTextColumn(scope: RenderScope<Buffer2>, text: String?, traits: List<AlignedTrait>): TextBlock {
        return applyTraits(scope, TextBlock(text), traits)
    }

    /**
     * The string lists only the delegate names, to identify the formatter.
     */
    override fun toString(): String {
        return "TextFormatter[${namedScopes.keys}]"
    }

}
