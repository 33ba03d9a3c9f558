/*
 * Pairs a list of items with the Chunk for the numbered range they came from, and models chunks as
 * ranges that step forward through next. A ChunkList forwards every List read to its items and
 * rejects more items than its chunk's size. Each Chunk covers start to end; a missing end value
 * makes the range empty.
 */
package io.renbeza.client.meta.message

import java.util.Objects

class ChunkList<out T>(val items: List<T>, val chunk: Chunk) : List<T> by items {

  init {
    // For example, a chunk from 10 to 15 has size 5, so six items fail here. A chunk with no end
    // value has size 0 and accepts only an empty list.
    require(items.size <= chunk.size) { "${items.size} > ${chunk.size}" }
  }

  open class Chunk(val chunk: Int, val start: Int, val endValue: Int?, val capped: Boolean, last: Boolean, val volume: Kind? = null, val increasing: Boolean = true) {
    val end = if (endValue != null) endValue else start
    // A capped chunk is always the last one.
    val last = last || capped
    var sequence: Int = 0
    /** The entries of this chunk that could not be decoded. */
    var failed: Int = 0

    constructor(c: Chunk) : this(c.chunk, c.start, c.endValue, c.capped, c.last, c.volume, c.increasing)

    init {
      require(start <= end) { "$start > $endValue" }
    }

    val size get() = end - start

    /**
     * A last chunk returns itself, so repeated calls stop there. Otherwise chunk 2 covering 10..15
     * yields chunk 3, which starts at 15 with no end and keeps this volume unless a new one is
     * given.
     */
    open fun next(volume: Kind? = null): Chunk = when (last) {
      true -> this
      else -> Chunk(chunk + 1, end, null, capped = capped, last = false, volume = volume ?: this.volume, increasing = increasing)
    }

    /**
     * Volume is not compared, but sequence is, so a copy that differs only in sequence is unequal.
     */
    override fun equals(other: Any?) = when {
      other !is Chunk -> false
      this === other -> true
      chunk != other.chunk -> false
      else ->
        start == other.start &&
            end == other.end &&
            last == other.last &&
            sequence == other.sequence &&
            capped == other.capped &&
            increasing == other.increasing
    }

    override fun hashCode() = Objects.hash(chunk, start, end, sequence, capped, last)

    override fun toString() =
        "${if (sequence > 0) "<" else "("}$chunk=${if (start == 0) "[" else "]"}${start},${endValue ?: "?"}${if (sequence > 0) " ($sequence)" else ""}${if (capped) "*[" else if (!last) "[" else "]"}${if (sequence > 0) ">" else ")"}"

    fun signedChunk() = if (increasing) chunk else -chunk

    /**
     * This chunk with [kind] as its volume; this same chunk when the volume is [kind] already.
     */
    open fun withKind(kind: Kind?): Chunk =
      if (kind == volume) this else Chunk(chunk, start, endValue, capped, last, kind, increasing).also { it.sequence = sequence }

    /**
     * The part an envelope's name gets for this chunk: its signed number.
     */
    fun suffix(): String = signedChunk().toString()
  }

  override fun equals(other: Any?): Boolean = when {
    other !is ChunkList<*> -> false
    this === other -> true
    chunk != other.chunk -> false
    items == other.items -> true
    else -> false
  }

  override fun hashCode() = Objects.hash(items, chunk)

  override fun toString() = "$chunk=${items}"

}
