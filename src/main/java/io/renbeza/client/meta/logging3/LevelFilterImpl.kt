package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.LevelFilter
import io.renbeza.client.meta.logging2.LevelScale
import io.renbeza.client.meta.logging2.LogTag

/**
 * A level threshold within a [LevelScale]; higher values are more severe, and a message passes
 * when its level is at or above [value].
 */
class LevelFilterImpl(override val range: LevelScale, override val value: Int) : LevelFilter {

    private val lowest get() = kotlin.math.min(range.min, range.max)

    private val highest get() = kotlin.math.max(range.min, range.max)

    override val name: String get() = range.formatLevel(value) ?: value.toString()

    override val upper: LevelFilter get() = withLevel((value + 1).coerceIn(lowest, highest))

    override val lower: LevelFilter get() = withLevel((value - 1).coerceIn(lowest, highest))

    override fun isBelowThreshold(testLevel: Int): Boolean = testLevel < value

    override fun isEnabledAt(testLevel: Int): Boolean = testLevel >= value

    override fun isEnabledFor(otherLevel: Int, levelThreshold: Int?): Boolean = otherLevel >= (levelThreshold ?: value)

    override fun isEnabledFor(tag: LogTag, levelThreshold: Int): Boolean = tag.priority >= levelThreshold

    override fun minOf(levelA: Int, levelB: Int): Int = kotlin.math.min(levelA, levelB)

    override fun maxOf(levelA: Int, levelB: Int): Int = kotlin.math.max(levelA, levelB)

    override fun withLevel(levelValue: Int?): LevelFilter =
            if (levelValue == null || levelValue == value) this else LevelFilterImpl(range, levelValue)

    override fun toString(): String = "$value=$name"
}
