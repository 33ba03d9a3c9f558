/*
 * Holds text and lays it out as lines for fixed-width output. The first getLines call builds the
 * lines with wrap and caches them. alignLines, padToHeight and addFiller then edit that cached
 * list in place. appendText drops the cache, so the next access rewraps the new text. Wrapping is
 * greedy and works token by token, where a token ends after a separator character.
 */
package io.renbeza.client.meta.text

import io.renbeza.client.meta.format2.AlignedTrait
import io.renbeza.client.meta.format2.CentreTrait
import io.renbeza.client.meta.format2.FillTrait
import io.renbeza.client.meta.format2.LeftTrait
import io.renbeza.client.meta.format2.RightTrait
import io.renbeza.client.meta.format2.UnderlineTrait
import java.util.LinkedList

class TextBlock(
        text: String? = null,
        align: AlignedTrait? = null,
        keepBlankLines: Boolean = true,
        separators: Set<Char>) : Iterable<String> {

    private var rawText: String? = text
    /**
     * Null until the first getLines call, and set back to null by appendText.
     */
    private var lines: LinkedList<String>? = null
    val keepBlankLines : Boolean = keepBlankLines
    val separators = separators
    var align: AlignedTrait? = align
    var filler: AlignedTrait? = null

    /**
     * Space, tab and hyphen are always separators, plus any extra chars given.
     */
    constructor(text: String? = null,
                align: AlignedTrait? = null,
                keepBlankLines: Boolean = true,
                vararg separators: Char) : this(text, align, keepBlankLines, mutableSetOf(' ', '\t', '-') + separators.toSet())


    /**
     * Whitespace is skipped, but a non-whitespace separator such as '-' stays in the token, and
     * the returned position is just past it. For 'ab-cd ef' from 0 the token is 'ab-' and it
     * returns 3; the next call gives 'cd' and returns 6.
     */
    fun readToken(start: Int, line: String, token: StringBuilder): Int {
        var pos = start
        while (pos < line.length) {
            val ch = line[pos++]
            if (!ch.isWhitespace()) token.append(ch)
            if (separators.contains(ch)) return pos
        }
        return pos
    }

    /**
     * Any other AlignedTrait, MergeModifier among them, yields null, and alignLines then uses
     * LeftTrait.
     */
    fun resolveAlign(): AlignedTrait? {
        return when (align) {
            RightTrait -> RightTrait
            CentreTrait -> CentreTrait
            LeftTrait -> LeftTrait
            else -> null
        }
    }

    fun lineCount() = getLines().size

    fun maxWidth(): Int = (getLines()).trimmedWidth()
    fun minWidth(): Int = (getLines()).maxLength()

    /**
     * Only an UnderlineTrait filler adds a line, built from its value.
     */
    fun applyFiller(): TextBlock {
        val f = filler
        return if (f is UnderlineTrait) {
            addFiller(f.value)
        } else {
            this
        }
    }

    /**
     * Appends only when asked and text already exists; otherwise it replaces the text. Either way
     * the cached lines are discarded.
     */
    fun appendText(text: String?, append: Boolean = false): TextBlock {
        if (append && rawText != null) rawText += text else rawText = text
        lines = null
        return this
    }

    val text: String get() = rawText ?: ""

    /**
     * width is used only when the cache is empty; once lines exist, the argument is ignored.
     */
    fun getLines(width: Int? = null): LinkedList<String> {
        if (lines == null) {
            lines = wrap(width)
        }
        return lines ?: throw IllegalStateException()
    }

    fun wrap(width: Int?): LinkedList<String> {
        val list = LinkedList<String>()
        val text = this.text
        val splitText = text.split("\n")
        for (line in splitText) {
            if (!keepBlankLines) {
                if (line.isBlank()) continue
            }
            list.add(line)
        }
        var limit = width ?: list.maxLength()
        // Inserting the pieces at i shifts only lines already handled; the original line then sits
        // at i + pieces and is removed.
        for (i in list.size - 1 downTo 0 ) { // iterator doesnt work cuz we're changing the list
            val line = list[i]
            if (line.length > limit) {
                val wrapLine = wrapLine(limit, line)
                list.addAll(i, wrapLine)
                list.removeAt(i + wrapLine.size)
            }
        }
        return list
    }

    /**
     * Runs of whitespace collapse to single spaces. For width 5, 'ab cd ef' gives 'ab cd' and
     * 'ef'.
     */
    fun wrapLine(width: Int, line: String): LinkedList<String> {
        if (width <= 0) throw IllegalArgumentException("$width != '$line'")
        val outputLine = LinkedList<String>()

        val token = StringBuilder()
        val lineBuilder = StringBuilder()

        var pos = 0
        while (pos < line.length) {
            pos = readToken(pos, line, token)

            val lineLength = lineBuilder.length
            val tokenLength = token.length
            val lastSeperator = lineLength > 0 && separators.contains(lineBuilder.last())
            // Both flags test the same thing: a space goes between tokens unless the line is empty
            // or ends in a separator. For width 3, 'ab-cd' gives 'ab-' and 'cd'.
            val needsFiller = lineLength != 0 && !lastSeperator
            val needsFiller2 = lineLength > 0 && !lastSeperator

            val totalLength = lineLength + tokenLength
            if (totalLength <= width - (if (needsFiller) 1 else 0)) {
                // token fits fully
                if (needsFiller2) lineBuilder.append(' ')
                lineBuilder.append(token)
            } else {
                // The token fits on a line of its own, so the current line is flushed and the
                // token starts the next one.
                if (tokenLength <= width) {
                    // dont break token
                    outputLine.add(lineBuilder.toString())
                    lineBuilder.clear()
                    lineBuilder.append(token)
                } else {
                    // token is wider than a line: break it into width-sized pieces
                    var pos = maxOf(0, width - lineLength - (if (needsFiller) 1 else 0))
                    if (needsFiller2 && lineLength < width) lineBuilder.append(' ')
                    lineBuilder.append(token.substring(0, pos))
                    outputLine.add(lineBuilder.toString())
                    lineBuilder.clear()
                    while (pos < tokenLength) {
                        if (pos + width <= tokenLength) {
                            outputLine.add(token.substring(pos, pos + width))
                            pos += width
                        } else {
                            lineBuilder.append(token.substring(pos))
                            break
                        }
                    }
                }
            }
            token.clear()
        }
        // Flushes the partial last line; a line with no tokens returns an empty list.
        if (lineBuilder.isNotEmpty()) {
            outputLine.add(lineBuilder.toString())
        }
        return outputLine
    }

    /**
     * Appends lines of minWidth() spaces to the cached list until there are height lines; a taller
     * block is left unchanged.
     */
    fun padToHeight(height: Int): TextBlock {
        val lines = lineCount()
        if (lines < height) { // pad wide
            val filler = "".padEnd(minWidth(), ' ')
            while (lineCount() < height) {
                getLines().add(filler)
            }
        }
        return this
    }

    /**
     * Without a width nothing is aligned, and the lines are only built or fetched. The width also
     * sets the wrapping only if the cache is empty.
     */
    fun alignLines(width: Int?): Int {
        // align
        val lines = getLines(width)
        if (width != null) {
            if (lines.isNotEmpty()) {
                val lastLine = lines.size - 1
                for (lineIndex in 0..lastLine) {
                    // with a fill trait the last line is filled with the block's text
                    val fillerChars = if (lineIndex == lastLine && filler is FillTrait && text.isNotEmpty()) text else " "
                    lines[lineIndex] = (lines[lineIndex]).alignText(width, resolveAlign() ?: LeftTrait, fillerChars)
                }
            }
        }
        return minWidth()
    }

    fun lineAt(i: Int) = getLines()[i]

    /**
     * The filling doubles until it reaches the width and is then cut to it: '-=' at width 5
     * becomes '-=-=-'. At width 0 no line is added.
     */
    fun addFiller(filling: String): TextBlock {
            var filler = filling
            val width = getLines().trimmedWidth()
            if (width > 0) {
                while (filler.length < width) filler += filler
                lines?.add(if (filler.length > width) filler.substring(0, width) else filler )
            }
        return this
    }

    override fun iterator(): Iterator<String> {
        return getLines().iterator()
    }

    override fun toString(): String {
        return "'$text'"
    }

}
