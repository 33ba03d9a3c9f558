/*
 * Merges two option sets. The level bounds, the enabled flag and the depths are fixed once in the
 * initializer, while fixedLevel and the values taken from first are read from the underlying
 * options on every access. Type lookups and the formatter prefer first and fall back to second.
 */
package io.renbeza.client.meta.logging2

/**
 * Options combining [first] and [second]: levels, depths and enablement are merged, the remaining
 * values come from [first].
 *
 */
class MergedOptions constructor(levelable: Level, first: LogOptions2, second: LogOptions2) : LogOptions2 {
    val first: LogOptions2

    val second: LogOptions2

    override val minLevel: Int

    override val maxLevel: Int

    override val isEnabled: Boolean

    override val callerDepth: Int

    override val stackDepth: Int

    override val formatter: TagFormatter?

    override val fixedLevel: Int?
        get() {
            val f = first.fixedLevel
            val s = second.fixedLevel

            // The larger value wins when both are set: 3 and 5 give 5; 3 and null give 3.
            return if (f == null) s
            else if (s == null) f
            else maxOf(f, s)

        }

    override val defaultLevel: Int?
        get() {
            return first.defaultLevel
        }

    override val levelRange: LevelScale
        get() {
            return first.levelRange
        }

    override val separator: String
        get() {
            return first.separator
        }

    override val timestampSource: () -> Pair<Long?, Long>
        get() {
            return first.timestampSource
        }

    override fun <T : LogOptions2> get(type: Class<T>): T? {
        return first[type] ?: second[type]
    }

    init {
        this.first = first
        this.second = second
        // The levelable decides how the two minimums, and below the two maximums, combine.
        this.minLevel = levelable.minOf(first.minLevel, second.minLevel)
        this.maxLevel = levelable.maxOf(first.maxLevel, second.maxLevel)
        // Enabled if either side is, and the depths take the larger of the two.
        this.isEnabled = first.isEnabled || second.isEnabled
        this.callerDepth = maxOf(first.callerDepth, second.callerDepth)
        this.stackDepth = maxOf(first.stackDepth, second.stackDepth)
        this.formatter = first.formatter ?: second.formatter
    }


    override fun toString(): String {
        return "$first+$second"
    }
}
