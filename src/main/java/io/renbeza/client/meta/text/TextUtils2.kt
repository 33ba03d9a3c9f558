/*
 * Helpers that measure and pad text blocks and lines. The padStart and padEnd here take a String
 * pad, which repeats to fill the gap, and alignText builds right, centred and left alignment on
 * them.
 */
package io.renbeza.client.meta.text

import io.renbeza.client.meta.format2.AlignedTrait
import io.renbeza.client.meta.format2.CentreTrait
import io.renbeza.client.meta.format2.RightTrait

import java.util.LinkedList

/**
 * Null entries count as zero lines and are skipped when padding, and an empty collection returns 0
 * with nothing padded.
 */
fun <C : Collection<TextBlock?>> C.maxWidthOf(): Int {
    var max: Int? = null
    val iter = iterator()
    if (iter.hasNext()) {
        // The first element seeds the maximum, so max is non-null whenever the loop runs.
        max = iter.next()?.lineCount() ?: 0
        while (iter.hasNext()) {
            val value = iter.next()?.lineCount() ?: 0
            if (max!! < value) {
                max = value
            }
        }
    }

    return if (max != null) {
        // Pad every block to the tallest one.
        for (row in this) {
            row?.padToHeight(max)
        }

        max
    } else {
        0
    }
}

/**
 * The result is the length of the longest line once trailing whitespace is cut: for "ab  " and "
 * c" it is 2, and lines of only whitespace count as 0.
 */
fun LinkedList<String>.trimmedWidth(): Int {
    var width = 0
    forEach { line ->
        for (i in line.indices.reversed()) {
            if (!line[i].isWhitespace()) {
                val len = i + 1
                if (len > width) {
                    width = len
                }
                break
            }
        }
    }
    return width
}

/**
 * The result is the longest raw line length, trailing whitespace included, and an empty list gives
 * 0.
 */
fun LinkedList<String>.maxLength(): Int {
    var max: Int? = null
    var row: String? = null
    val iter = iterator()
    if (iter.hasNext()) {
        row = iter.next()
        max = row.length

        while (iter.hasNext()) {
            val value = iter.next().length
            if (max!! < value) {
                max = value
            }
        }
    }

    return max ?: 0
}

/**
 * Alignment uses this file's String-pad extensions, and any alignment other than right or centre
 * pads on the right.
 */
fun CharSequence.alignText(width: Int, align: AlignedTrait, pad: String = " ") = when (align) {
    RightTrait -> padStart(width, pad)
    CentreTrait -> {
        // For "abc" at width 8, the gap is (8-3)/2 = 2, giving "  abc   ", so an odd leftover goes
        // to the right.
        val gap = (width - length) / 2
        padStart(gap + length, pad).padEnd(width, pad)
    }
    else -> padEnd(width, pad)
}

/**
 * Pad characters cycle from the start of pad, so "ab".padStart(5, "xy") gives "xyxab"; when width
 * is at most the length, nothing is added.
 */
fun CharSequence.padStart(width: Int, pad: String = " "): String = StringBuilder().apply {
    val pl = pad.length
    val len = width - this@padStart.length
    var i = 0
    // An empty pad string throws ArithmeticException from the modulo as soon as padding is needed.
    while (this.length < len) {
        append(pad[i++ % pl])
    }
    append(this@padStart)
}.toString()

/**
 * Pad characters are appended in a cycle until the length reaches width, so "ab".padEnd(5, "xy")
 * gives "abxyx".
 */
fun CharSequence.padEnd(width: Int, pad: String = " "): String = StringBuilder(this).apply {
    val pl = pad.length
    var i = 0
    while (length < width) {
        append(pad[i++ % pl])
    }
}.toString()
