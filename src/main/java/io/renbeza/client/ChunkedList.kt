package io.renbeza.client

/**
 * [List] extension supporting chunking (e.g. data pagination). See [ChunkedList.Chunk].
 */
interface ChunkedList<T> : List<T>, Output {

    /** The chunk this list is part of. */
    val chunk: Chunk

    /**
     * An identifier for request generating this list
     */
    val requestCode: Long?

    /**
     * An identifier for request generating this list
     */
    val requestId: String

    /**
     * Returns true if immutable.
     *
     * @return true if immutable.
     */
    override fun immutable(): Boolean

    /**
     * Chunks are comparable so they can be ordered within a pagination, for example while
     * processing them in sequence.
     */
    interface Chunk : Comparable<Chunk> {

        /** Whether the chunk is the last chunk in the pagination. */
        val last: Boolean

        /** The chunk number. */
        val chunk: Int

        /** The zero based index of the start of the chunk (inclusive). */
        val start: Int

        /**
         * The index of the end of the chunk (exclusive). Note that this
         * can never be less then [start]. The [size] is calculated as
         * [end] minus [start].
         *
         * Note that it is possible for the [end] to be beyond the chunk.
         * In such a case the chunk is said to be over-capped.
         */
        val end: Int

        /**
         * The size of the chunk.
         *
         * The size can be less than the expected chunk size when this
         * chunk is the last chunk in the pagination.
         */
        val size: Int

        /** Whether the [size] of the chunk is capped [true] or not [false]. */
        val capped: Boolean

    }

    /** Returns an [output] of this instance. */
    override fun <T : Any?> toOutput(
        type: OutputType<T>,
        alternate: Boolean,
        index: Int?,
        logLevel: Int?,
        tag: String?,
    ): T?

}
