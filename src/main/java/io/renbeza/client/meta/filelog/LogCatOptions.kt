/*
 * Supplies LogCat logging options and the level scheme they use. LogCatOptions holds the
 * separator, the minimum level and the time source. copyWithLevel derives a variant with another
 * minimum level and freezes the parent's formatter, depths, fixed level and enabled flag. The
 * companion LogCatLevels maps the names error through verbose to 6 through 2 and back, with
 * Int.MIN_VALUE meaning none. LogCatThresholds holds those numbers per severity.
 */
package io.renbeza.client.meta.filelog

import io.renbeza.client.meta.logging2.DEFAULT_LEVEL
import io.renbeza.client.meta.logging2.LevelSpec
import io.renbeza.client.meta.logging2.LogOptions2
import io.renbeza.client.meta.logging2.TagFormatter
import java.util.Locale

open class LogCatOptions @JvmOverloads constructor(
    tagSeparator: String = "-",
    logLevel: Int = 5,
    timeProvider: (() -> Pair<Long?, Long>)? = null
) :
    LogOptions2 {
    override val separator: String = tagSeparator
    override val minLevel: Int = logLevel
    override val fixedLevel: Int?
        get() = if (stackDepth > 0) 3500 else 4000
    /**
     * A null timeProvider falls back to the default source from LogOptions2.
     */
    override val timestampSource: () -> Pair<Long?, Long> = timeProvider ?: super.timestampSource
    override val isEnabled: Boolean
        get() = true
    override val defaultLevel: Int?
        get() = minLevel
    override val levelRange: LogCatLevels
        get() = LogCatLevels

    fun withLevel(level: Int) = copyWithLevel(level)

    /**
     * Asking for the same level returns this instance, and no copy is made. Any other level builds
     * an anonymous subclass. separator and timestampSource go through its constructor, and the
     * remaining settings are captured below.
     */
    fun copyWithLevel(level: Int) =
        if (level == minLevel) this
        else object : LogCatOptions(separator, level, timestampSource) {
            /**
             * These values are read from the parent once, when the copy is made. Later changes in
             * the parent's getters never reach the copy, and the copy's fixedLevel stops following
             * its own stackDepth.
             */
            val capturedFixedLevel = this@LogCatOptions.fixedLevel
            val capturedEnabled = this@LogCatOptions.isEnabled
            val capturedCallerDepth = this@LogCatOptions.callerDepth
            val capturedStackDepth = this@LogCatOptions.stackDepth
            val capturedFormatter = this@LogCatOptions.formatter
            override val formatter: TagFormatter?
                get() = capturedFormatter
            override val stackDepth: Int
                get() = capturedStackDepth
            override val callerDepth: Int
                get() = capturedCallerDepth
            override val fixedLevel: Int?
                get() = capturedFixedLevel
            override val isEnabled: Boolean
                get() = capturedEnabled
        }

    override fun toString(): String {
        return "LogCatOptions[${LogCatLevels.formatLevel(minLevel)}; $levelRange]"
    }

    /**
     * The default numbers match the android.util.Log priorities. trace is an alias for verbose,
     * and assert is always 7.
     */
    class LogCatThresholds(
        override val error: Int = 6,
        override val warn: Int = 5,
        override val info: Int = 4,
        override val debug: Int = 3,
        val verbose: Int = 2,
        val none: Int = Int.MIN_VALUE
    ) : LevelSpec.LevelThresholds {
        override val trace: Int get() = verbose
        override val assert: Int get() = 7
    }

    companion object LogCatLevels : LevelSpec {

        /**
         * min holds the number for error, the most severe level, and max holds the number for
         * verbose, the least severe.
         */
        private val MIN_LEVEL = 6
        private val MAX_LEVEL = 2

        /**
         * In PUBLICATION mode, threads reading at the same moment may each build a thresholds
         * instance, but only one is kept and returned afterwards.
         */
        private val levelsLazy: Lazy<LogCatThresholds> =
            lazy(LazyThreadSafetyMode.PUBLICATION) { LogCatThresholds() }

        /**
         * Case and surrounding spaces are ignored, so " Debug " gives 3. Unknown names return
         * defaultLevel, which may be null.
         */
        override fun findLevel(name: String, defaultLevel: Int?): Int? {
            return when (name.lowercase(Locale.ROOT).trim()) {
                "error" -> 6
                "warn" -> 5
                "info" -> 4
                "debug" -> 3
                "verbose" -> 2
                "none" -> levelsLazy.value.none
                else -> defaultLevel
            }
        }

        override fun formatLevel(level: Int, pad: Boolean): String? {
            return when {
                // padEnd(7) pads every name to the length of "verbose", the longest one. Unknown
                // levels stay null and are not padded.
                pad -> formatLevelOf(level)?.padEnd(7)
                else -> formatLevelOf(level)
            }
        }

        private fun formatLevelOf(level: Int): String? {
            return when (level) {
                6 -> "error"
                5 -> "warn"
                4 -> "info"
                3 -> "debug"
                2 -> "verbose"
                // This branch is checked only after 6 through 2, so it matches just the none
                // value, which is Int.MIN_VALUE by default.
                levelsLazy.value.none -> "none"
                else -> null
            }
        }

        /**
         * Returns the shared DEFAULT_LEVEL, not any options instance's minLevel.
         */
        override val defaultLevel: Int
            get() = DEFAULT_LEVEL
        override val thresholds: LevelSpec.LevelThresholds
            get() = levelsLazy.value
        override val min: Int
            get() = MIN_LEVEL
        override val max: Int
            get() = MAX_LEVEL

        override fun toString(): String {
            // Prints both bounds with their names, for example "6=error" and "2=verbose".
            return "LogCatLevels[$MIN_LEVEL=${formatLevel(MIN_LEVEL)}; $MAX_LEVEL=${formatLevel(MAX_LEVEL)}]"
        }
    }
}
