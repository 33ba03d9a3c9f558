package io.renbeza.client

import java.io.File
import java.util.Objects

import kotlin.jvm.JvmOverloads

/**
 * Log options: the log level, the output type and the deprecated log directory.
 * */
open class LogOptions @Deprecated(message = "As of 1.6.1, the use of 'dir' is deprecated", ReplaceWith("LogOptions(logLevel, outputType)")) @JvmOverloads constructor(

        /**
         * The log level; defaults to null.
         * [ログ]に対しどのレベルを出力するか。
         * */
        @Suppress("MemberVisibilityCanBePrivate")
        open val logLevel: Int? = null,

        /**
         * The log output type; defaults to null.
         * ログ出力の表示タイプを返す。
         * */
        open val outputType: OutputType<*>? = null,

        /**
         * The log directory.
         * [ログ]を出力するディレクトリ。
         * */
        @Suppress("DEPRECATION", "MemberVisibilityCanBePrivate")
        @Deprecated(message = "As of 1.6.1, the use of 'dir' is deprecated")
        open val dir: File?
) {
    /**
     * Constructs a [LogOptions] using the log [level][logLevel] and [outputType].
     * */
    @JvmOverloads
    constructor(logLevel: Int? = null, outputType: OutputType<*>? = null) : this(logLevel, outputType, null)

    /**
     * Final so subclasses cannot break symmetry; the deprecated dir still takes part in equality.
     */
    final override fun equals(other: Any?): Boolean =
            if (other !is LogOptions) false
            else when {
                this === other -> true
                else -> logLevel == other.logLevel && outputType == other.outputType && dir == other.dir
            }

    /**
     * Hashes the same three fields equals compares, so equal options always share a hash.
     */
    final override fun hashCode(): Int =
            Objects.hash(dir, logLevel, outputType)

    /**
     * Output type is left out; with neither level nor dir set the result is empty, e.g. level 3
     * with no dir gives "3".
     */
    override fun toString(): String =
            when {
                logLevel == null && dir == null -> ""
                logLevel == null -> "$dir"
                dir == null -> "$logLevel"
                else -> "$logLevel - $dir"
            }
}
