package io.renbeza.client.meta.logging2

/**
 * Levels and the mapping between their names and their numeric values.
 */
interface LevelScale {

    /**
     * The minimum level value.
     */
    val min: Int
    /**
     * The maximum level value.
     */
    val max: Int
    /**
     * Level used when none is given, within min and max.
     */
    val defaultLevel: Int

    /**
     * Returns null when the level has no name; pad asks for a fixed-width name.
     */
    fun formatLevel(level: Int, pad: Boolean = false): String?
    fun findLevel(levelName: String, defaultLevel: Int?): Int?
}
