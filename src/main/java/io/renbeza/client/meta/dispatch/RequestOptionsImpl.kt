/*
 * Holds the options for one request behind a lock level that freezes setters in stages, and
 * renders them as text, JSON, CSV or bundles. Every setter goes through updateIfUnlocked with its
 * own threshold. Once lockLevel passes that threshold, a change raises a failure, but setting the
 * value it already has still passes. lock raises the level and never lowers it, and it can return
 * a fresh unlocked copy built by copyTo. Level 2 means disposed and immutable. The FORMATTER
 * companion builds all structured outputs from one field list in appendOptions.
 */
package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RequestOptions
import io.renbeza.client.meta.bridge.BundleStore
import io.renbeza.client.meta.util.Disposable
import io.renbeza.client.meta.common.describeNamed
import io.renbeza.client.meta.message.Envelope
import io.renbeza.client.domain.Country
import java.util.Locale
import kotlin.ranges.coerceAtLeast
import io.renbeza.client.delegate

internal open class RequestOptionsImpl(
    val requestKey: Envelope
) : RequestOptions, Disposable, StatWriter {

    /**
     * Reference locale: getLocaleOverride treats an override equal to it as no override.
     */
    private var baseAppLocale: Locale? = null
    private var locked: Boolean? = false
    private var localeOverride: Locale? = null
    /**
     * Cached BundleStore wrapping the current posData bundle; cleared whenever posData is replaced
     * by a different instance.
     */
    private var dataHolder: BundleStore? = null
    override val requestId: String = requestKey.name
    override val disposed: Boolean get() = lockLevel == 2

    /**
     * Copies only non-null values, so the target keeps its own value wherever this one is null.
     * processingUpdates is the exception: it is copied even when null. Writes go through the
     * target's setters, so the target must not be locked past their thresholds.
     */
    open fun copyTo(options: RequestOptionsImpl): RequestOptionsImpl = options.also {
        activityToResume?.let { options.activityToResume = it }
        isLocked?.let { options.setLockedFlag(it) }
        compatibility?.let { options.compatibility = it }
        token?.let { options.token = it }
        // Copies the override only when it differs from the base locale.
        getLocaleOverride()?.let { options.localeOverride = it }
        baseAppLocale?.let { options.baseAppLocale = it }
        switchBackTimeout?.let { options.switchBackTimeout = it }
        resumedDeadline?.let { options.resumedDeadline = it }
        // A new bundle is built from ours, so the copy does not hold the same PersistableBundle
        // instance.
        posData?.let { options.posData = PersistableBundle(it) }
        options.processingUpdates = processingUpdates
    }

    /**
     * 0 is unlocked, 1 freezes level-0 setters, 2 freezes all setters and marks the object
     * disposed.
     */
    var lockLevel = 0
        private set

    /**
     * The level is raised first. With copy set, the caller gets a new level-0 object with the same
     * key and values, while this one stays locked.
     */
    internal open fun lock(level: Int, copy: Boolean = false) = lockAtLeast(level).let {
        if (copy) copyTo(RequestOptionsImpl(requestKey)) else this
    }

    /**
     * Keeps the maximum: after lock(2), lock(1) leaves lockLevel at 2.
     */
    internal fun lockAtLeast(level: Int) = synchronized(this) { lockLevel = level.coerceAtLeast(lockLevel) }

    // Runs the update while the lock level allows it; once locked, a value may only be set to what it already is.
    fun <T> updateIfUnlocked(level: Int, value: T, old: T?, update: () -> Unit) = synchronized(this) {
        // With threshold 0, a change is rejected once lockLevel is 1 or more; with threshold 1,
        // only at 2.
        if (lockLevel > level) {
            if (value != old) {
                FailureImpl(code = 310, detailedCode = 240, message = "request options locked: $value != $old").raiseFailureException(null)
            }
        } else {
            update()
        }
    }

    open fun toJson(alternate: Boolean) = FORMATTER.toJson(this, alternate)
    override fun toString() = toText(false)
    open fun toText(alternate: Boolean) = FORMATTER.toText(this, alternate)
    open fun toShortString() = FORMATTER.toShortString(this)
    open fun toFormattedString(alternate: Boolean, index: Int?) = FORMATTER.toFormattedString(this, alternate, index)
    open fun toBundle(alternate: Boolean) = FORMATTER.toBundle(this, alternate)
    /**
     * Returns null when the override equals the base, so the effective locale falls back to the
     * base.
     */
    fun getLocaleOverride() = if (localeOverride == baseAppLocale) null else localeOverride
    fun setLocaleOverride(value: Locale?) { localeOverride = value }
    fun getBaseAppLocale() = baseAppLocale
    fun setBaseAppLocale(value: Locale?) { baseAppLocale = value }


    // * * *
    // * Output.

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> = builder.appendOptions(this, alternate, index)

    @Suppress("UNCHECKED_CAST")
    final override fun <T> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? =
        when (type.delegate()) {
            OutputTypes.STRING -> toText(alternate) as T
            OutputTypes.SHORT_STRING -> toShortString() as T
            OutputTypes.JSON -> toJson(alternate) as T
            // Produces the JSON string by recursion, then parses it into an object.
            OutputTypes.JSON_OBJECT -> parseJson(toOutput(localise(OutputTypes.JSON, type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV -> toFormattedString(alternate, index) as T
            OutputTypes.BUNDLE -> toBundle(alternate) as T
            else -> type.resolveOutput(this, alternate, index, logLevel, tag) as T
        }


    // * * *
    // * Disposable interface.

    final override fun immutable() = synchronized(this) { disposed }


    // * * *
    // * RequestOptions interface.

    /**
     * Setting compares against the effective locale, so once locked, setting the base locale
     * again is accepted.
     */
    override var appLocale: Locale?
        get() = synchronized(this) { getLocaleOverride() ?: baseAppLocale }
        set(value) = updateIfUnlocked(1, value, getLocaleOverride() ?: baseAppLocale) { setLocaleOverride(value) }

    /**
     * Compared before coercion, so once locked, setting a value below PARTIAL fails even when the
     * stored value is PARTIAL.
     */
    override var compatibility: ClientCompatibility? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(0, value, field) { field = value?.coerceAtLeast(ClientCompatibility.PARTIAL) }
        }


    override var token: String? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(0, value, field) { field = value }
        }

    override var posData: PersistableBundle? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(1, value, field) {
                // A BundleStore built on the old bundle would keep writing into it, so it is
                // dropped when the instance changes.
                if (field !== value) {
                    dataHolder = null
                }
                field = value
            }
        }

    /** Sets the app locale from a [Locale] or a country code; an unknown code clears it. */
    override fun setAppLocale(countryCode: Any?) {
        // A Locale is used as-is; any other value is looked up as a country code.
        appLocale = countryCode as? Locale ?: Country.Countries[countryCode]?.locale()
    }

    override fun appLocale(countryCode: Any?) = setAppLocale(countryCode)

    override var appData: PersistableBundle?
        get() = posData
        set(value) { posData = value }

    override var activityToResume: ComponentName? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(0, value, field) { field = value }
        }

    override fun posData(key: String, value: Any?) = apply {
        // The same bundle is passed as both new and old value. At lock level 2 the write is
        // therefore skipped silently instead of raising.
        var data = posData
        updateIfUnlocked(1, data, data) {
            // Re-enters the posData setter under the same monitor. Because the new bundle is a
            // different instance, that setter also clears dataHolder, and the store is rebuilt
            // just below.
            if (data == null) {
                data = PersistableBundle()
                posData = data
            }
            var store = dataHolder
            if (store == null) {
                store = BundleStore(data)
                dataHolder = store
            }
            store.putValue(key, value)
        }
    }

    override var processingUpdates: Boolean? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(0, value, field) { field = value }
        }

    override var resumedDeadline: Long? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(1, value, field) { field = value }
        }

    override var switchBackTimeout: Long? = null
        get() = synchronized(this) { field }
        set(value) {
            updateIfUnlocked(0, value, field) { field = value }
        }

    internal val isLocked get() = synchronized(this) { locked }
    /**
     * Level-0 threshold: the flag can only change while the options are fully unlocked.
     */
    internal fun setLockedFlag(value: Boolean?) = updateIfUnlocked(0, value, locked) { locked = value }


    // * * *
    // * Formatting.

    companion object FORMATTER {

        /**
         * Shared by the JSON, CSV and bundle outputs, so all three list the same fields in the
         * same order. activityToResume and resumedDeadline are not emitted.
         */
        fun <T> OutputBuilder<T>.appendOptions(target: RequestOptionsImpl, alternate: Boolean, index: Int? = null): OutputBuilder<T> = this
            .appendField("requestId", target.requestId)
            .appendField("compatibility", target.compatibility, false)
            .appendField("token", target.token, false)
            .appendField("processingUpdates", target.processingUpdates, false)
            .appendField("appLocale", target.appLocale, false)
            .appendField("switchBackTimeout", target.switchBackTimeout, false)
            .appendField("posData", target.posData, false, alternate)

        private fun toJson(target: RequestOptionsImpl, alternate: Boolean): String = JsonOutput().appendOptions(target, alternate).build()

        /**
         * The alternate form is the short description.
         */
        private fun toText(target: RequestOptionsImpl, alternate: Boolean): String {
            if (alternate) {
                return toShortString(target)
            }
            return target.describeNamed(
                "RequestOptions",
                target.compatibility,
                target.processingUpdates,
                target.switchBackTimeout,
                target.appLocale,
                target.activityToResume?.className,
                target.posData
            )
        }

        /**
         * Names only compatibility, processingUpdates and switchBackTimeout.
         */
        private fun toShortString(target: RequestOptionsImpl) = target.describeNamed("RequestOptions", target.compatibility, target.processingUpdates, target.switchBackTimeout)
        private fun toFormattedString(target: RequestOptionsImpl, alternate: Boolean, index: Int?): String = CsvOutput(index = index).appendOptions(target, alternate, index).build()
        private fun toBundle(target: RequestOptionsImpl, alternate: Boolean): PersistableBundle = BundleOutput().appendOptions(target, alternate).build()

    }

}
