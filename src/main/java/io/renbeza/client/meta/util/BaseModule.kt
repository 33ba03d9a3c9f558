/*
 * Gives a named module a version, build time and optional git SHA, and formats them through
 * Version.formatFull. Ordering against a Version uses only the version.
 */
package io.renbeza.client.meta.util

import java.util.concurrent.TimeUnit
import kotlin.math.sign

abstract class BaseModule(override val name: String) : Named, Comparable<Version> {

    abstract val version: Version
    abstract val time: Long
    open var gitSha: String? = null

    /**
     * Built once on first read, without locking, so the first toString fixes the text even if
     * gitSha changes later.
     */
    val text by lazy(LazyThreadSafetyMode.NONE) { format(verbose = false) }

    /** Compares [this] module's build time to [time] in [unit], returning the sign of the difference. */
    fun compareTo(time: Long, unit: TimeUnit = TimeUnit.MILLISECONDS): Int = (this.time - TimeUnit.MILLISECONDS.convert(time, unit)).sign

    /**
     * verbose turns on the classifier, build time and git SHA together; otherwise only
     * name:major.minor plus the patch number is printed.
     */
    open fun format(majorDigits: Int? = null, minorDigits: Int? = null, patchDigits: Int? = null, verbose: Boolean = false): String = version.formatFull(name, majorDigits, minorDigits, patchDigits, verbose, time, verbose, gitSha, verbose)
    override fun compareTo(other: Version): Int = version.compareTo(other)

    override fun toString(): String = text

}
