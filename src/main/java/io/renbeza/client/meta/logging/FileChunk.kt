package io.renbeza.client.meta.logging

import java.io.BufferedReader
import java.io.IOException
import java.util.Objects

/** A range of lines in a file, together with an optional reader for it. */
class FileChunk(
        val filename: String,
        /** First line in this chunk. */
        val firstLine: Int = 1,
        /** Last line in this chunk, inclusive. */
        val lastLine: Int) {

    /** Number of lines included in this chunk. */
    val lineCount = lastLine - firstLine + 1

    /** Reader for the file, or null. */
    var reader: BufferedReader? = null

    /** Current chunk list position offset. */
    var position: Int = 0

    /** Advance to the next chunk of [chunkSize] lines, starting [size] lines after the first line of this chunk. */
    fun advance(size: Int, chunkSize: Int) = split(firstLine + size, chunkSize).also { it.position += size }

    /** Returns a new chunk of [chunkSize] lines starting at [firstLine]. The reader and position are handed over to the new chunk. */
    fun split(firstLine: Int = this.firstLine, chunkSize: Int) = FileChunk(filename, firstLine, chunkSize + firstLine - 1).also {
        // The new chunk ends at firstLine + chunkSize - 1, so firstLine 11 and chunkSize 10 give
        // [11, 20], ten lines.
        it.reader = reader
        it.position = position
        // The reader now belongs only to the new chunk, so closing this chunk cannot close it.
        reader = null
    }

    /** Closes the file for the current chunk. */
    fun close(): Boolean {
        try {
            // The reader is cleared before closing, so a close that throws is not tried again.
            reader?.let { reader = null; it.close(); return true }
        } catch (e: IOException) {
            // Ignore
        }
        // False when no reader was open or closing it threw an IOException.
        return false
    }

    /** Creates a new [ArrayList] with capacity [lineCount]. */
    fun newLineList(): List<String> = ArrayList<String>(lineCount)

    /**
     * Equality ignores reader and position, so chunks sharing a file range are equal whatever
     * their state.
     */
    override fun equals(other: Any?) = when {

        other !is FileChunk -> false

        other === this -> true

        else -> filename == other.filename &&
                firstLine == other.firstLine &&
                lastLine == other.lastLine
    }

    /**
     * Uses the same three fields as equals.
     */
    override fun hashCode() = Objects.hash(filename, firstLine, lastLine)

    override fun toString() = "[$firstLine, $lastLine]"
}
