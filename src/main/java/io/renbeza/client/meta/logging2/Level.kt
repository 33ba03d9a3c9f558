package io.renbeza.client.meta.logging2

/**
 * A logging level with a [name] and [value] within a [LevelScale].
 */
interface Level {

    val name: String
    val value: Int
    val range: LevelScale
    val upper: Level
    val lower: Level

    /**
     * Compares testLevel against this level's value.
     */
    fun isBelowThreshold(testLevel: Int): Boolean

    fun isEnabledAt(testLevel: Int): Boolean
    /**
     * A null levelThreshold is accepted, unlike the LogTag overload.
     */
    fun isEnabledFor(otherLevel: Int, levelThreshold: Int?): Boolean
    fun isEnabledFor(tag: LogTag, levelThreshold: Int): Boolean
    fun minOf(levelA: Int, levelB: Int): Int
    fun maxOf(levelA: Int, levelB: Int): Int
    /**
     * A null levelValue is accepted and still yields a Level.
     */
    fun withLevel(levelValue: Int?): Level
}
