package io.renbeza.client.meta.logging2

/**
 * A range of levels bound by [minLevel] and [maxLevel], either of which may be absent.
 *
 */
interface LevelRange {
    /**
     * Null means the range is open on that side.
     */
    val minLevel: Int?

    val maxLevel: Int?
}
