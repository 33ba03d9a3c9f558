/*
 * Serialises arbitrary values into an Android PersistableBundle held in a BundleStore, acting as
 * the bundle-typed OutputBuilder. writeField is the entry point. It goes through writeWithRetry,
 * which calls writeValue on the top-level store and reports whether the top-level key count
 * changed. writeValue dispatches on the runtime type. Domain objects are flattened into sibling
 * keys in the same container by adding a dotted suffix to the key. Collections, arrays and maps
 * become nested bundles stored under the key itself. Nested fields recurse through writeValue, so
 * one value can spread over many keys, and build2 returns the bundle the store has accumulated.
 */
package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.os.Build
import android.os.PersistableBundle

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.CancellationPolicy
import io.renbeza.client.domain.CardToken
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyPolicy
import io.renbeza.client.domain.PaymentServiceProvider
import io.renbeza.client.domain.RefundPolicy
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Tip
import io.renbeza.client.meta.bridge.BundleStore
import io.renbeza.client.meta.terminal.DefaultAcquirer
import io.renbeza.client.meta.terminal.LoyaltyTokenImpl
import io.renbeza.client.meta.terminal.ReceiptTokenImpl
import io.renbeza.client.meta.format.FieldMap.LocalisedValue
import io.renbeza.client.meta.util.Named
import io.renbeza.client.meta.util.ServerTime

import java.util.ConcurrentModificationException
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import io.renbeza.client.nullIfNotAvailable

/**
 * Whatever type is passed, the base class always receives OutputTypes.BUNDLE as its first argument
 * and the given type as its second.
 */
class BundleOutput(type: OutputType<PersistableBundle> = OutputTypes.BUNDLE, bundle: PersistableBundle? = null) :
        OutputBuilder<PersistableBundle>(OutputTypes.BUNDLE, type) {

    @JvmField
    val bundle = BundleStore(bundle ?: PersistableBundle())

    /**
     * The new builder keeps outputType but starts empty, because the bundle argument is left at
     * its null default.
     */
    override fun newBuilder() = BundleOutput(outputType)

    override fun build2() = bundle.bundle

    /**
     * Elements go into a fresh nested store under their decimal index. Each element is written
     * with ifNull false, so null elements are skipped: [a, null, c] gives keys "0" and "2". An
     * empty result, including one where every element was null, is stored as null unless ifNull is
     * set; otherwise the nested bundle goes under key. The index argument is passed as null.
     */
    fun writeIterable(container: BundleStore, key: String, value: Iterable<*>, ifNull: Boolean, alternate: Boolean) {
        val list = BundleStore()
        for ((index, item) in value.withIndex()) {
            writeValue(list, index.toString(), item, ifNull = false, alternate = alternate, index = null)
        }
        container.putValue(key, if (!ifNull && list.bundle.isEmpty) null else list.bundle)
    }

    override fun writeField(key: String, value: Any?, ifNull: Boolean, alternate: Boolean) =
            writeWithRetry(key, value, ifNull, alternate, false)

    /**
     * Returns true only when the number of top-level keys changed. Overwriting an existing key
     * reports false, while a Country can add several keys in one call. A
     * ConcurrentModificationException is retried once with wasRetry set, and a second one
     * propagates. The nested call's own result is discarded: initialSize is taken before the first
     * attempt and newSize after the retry, so the comparison spans both.
     */
    fun writeWithRetry(key: String, value: Any?, ifNull: Boolean, alternate: Boolean, wasRetry: Boolean): Boolean {
        val initialSize = bundle.bundle.size()
        try {
            writeValue(container = bundle, key = key, value = value, ifNull = ifNull, alternate = alternate)
        } catch (e: ConcurrentModificationException) {
            if (wasRetry) {
                throw e
            }
            // retry the write once
            writeWithRetry(key, value, ifNull, alternate, true)
        }
        val newSize = bundle.bundle.size()
        return initialSize != newSize
    }

    /**
     * The first matching is-check wins, so branch order matters. StatWriter and OutputBuilder are
     * tested before Output, and Named before Enum and Class, so a value of several of these types
     * takes the earliest branch. Structured values write dotted sibling keys into the same
     * container. Only collections, arrays and maps nest a bundle.
     */
    fun writeValue(container: BundleStore, key: String, value: Any?, ifNull: Boolean = false, alternate: Boolean = false, index: Int? = null) {
        // A null is dropped unless ifNull is set, in which case the literal string "null" is
        // stored.
        if (value == null) {
            if (ifNull) {
                container.putValue(key, "null")
            }
            return
        }
        when (value) {
            is StatWriter -> {
                container.putValue(key, builder(value, alternate, index).build())
                return
            }
            is OutputBuilder<*> -> {
                // The built result is dispatched again, so whatever the inner builder produces is
                // written by the branches of this same method.
                writeValue(container, key, value.build(), ifNull, alternate, index)
                return
            }
            is Output -> {
                container.putValue(key, value.toOutput(outputType, alternate, index))
                return
            }
            is Country -> {
                // With key "c" this writes "c.alpha2", "c.alpha3" and "c.numeric". language is
                // then expanded by its own type under "c.language", and a null language is
                // skipped.
                container.putValue("$key.alpha2", value.alpha2)
                container.putValue("$key.alpha3", value.alpha3)
                container.putValue("$key.numeric", value.numeric)
                writeValue(container = container, key = "$key.language", value = value.language)
                // The display key appears only when formatCountry returns non-null; the currency,
                // date, time zone and amount branches follow the same pattern.
                formatCountry(value)?.let { display ->
                    container.putValue("$key.display", display)
                    return
                }
            }
            is Currency -> {
                container.putValue("$key.code", value.currencyCode)
                // Currency.getNumericCode exists only from API 24, hence the check for versions
                // above M.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    container.putValue("$key.numeric", value.numericCode)
                }
                formatCurrency(value)?.let { display ->
                    container.putValue("$key.display", display)
                    return
                }
            }
            is Date -> {
                // time is epoch milliseconds, and timeUtc comes from ServerTime.formatter.
                // timeLocal is Date.toString, which renders in the device's default time zone.
                container.putValue("$key.time", value.time)
                container.putValue("$key.timeUtc", ServerTime.formatter.format(value))
                container.putValue("$key.timeLocal", value.toString())
                formatDate(value)?.let { display ->
                    container.putValue("$key.display", display)
                    return
                }
            }
            is TimeZone -> {
                container.putValue("$key.id", value.id)
                // The observesDaylightTime key is written only above API N, so a reader must allow
                // for it to be absent.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    container.putValue("$key.observesDaylightTime", value.observesDaylightTime())
                }
                formatTimeZone(value)?.let { display ->
                    container.putValue("$key.display", display)
                    return
                }
            }
            is Amount -> {
                // With key "total" this writes "total.value" from minor. Recursion on the Currency
                // adds "total.currency.code", "total.currency.numeric" and, when formatted,
                // "total.currency.display", followed by "total.display" when formatAmount returns
                // non-null.
                container.putValue("$key.value", value.minor)
                writeValue(container = container, key = "$key.currency", value = value.currency)
                formatAmount(value)?.let { display ->
                    container.putValue("$key.display", display)
                    return
                }
            }
            is Tip -> {
                // The Amount expands under "$key.amount", so a tip reaches keys such as
                // "tip.amount.currency.code".
                writeValue(container = container, key = "$key.amount", value = value.amount)
                container.putValue("$key.employeeReference", value.employeeReference)
            }
            is DefaultAcquirer -> {
                container.putValue("$key.processor", value.processor)
                container.putValue("$key.name", value.name)
                container.putValue("$key.acquirerTerminalId", value.acquirerTerminalId.nullIfNotAvailable())
                container.putValue("$key.acquirerStoreId", value.acquirerStoreId.nullIfNotAvailable())
                container.putValue("$key.id", value.id.nullIfNotAvailable())
            }
            is LoyaltyPolicy -> container.putValue("$key.supported", value.supported)
            is RefundPolicy -> container.putValue("$key.linked", value.linked)
            is CancellationPolicy -> {
                container.putValue("$key.latest", value.latest)
                container.putValue("$key.interval", value.interval)
                // A non-null deadline is written by the CancellationPolicy.Deadline branch as
                // "$key.deadline.hour" and "$key.deadline.minute"; a null one is skipped.
                writeValue(container = container, key = "$key.deadline", value = value.deadline)
            }
            is CancellationPolicy.Deadline -> {
                container.putValue("$key.hour", value.hour)
                container.putValue("$key.minute", value.minute)
            }
            is PaymentServiceProvider -> {
                container.putValue("$key.id", value.id)
                container.putValue("$key.name", value.name)
            }
            is ChunkedRequestList.ChunkSpan -> {
                container.putValue("$key.chunk", value.chunk)
                container.putValue("$key.start", value.start)
                container.putValue("$key.end", value.end)
                container.putValue("$key.last", value.last)
                container.putValue("$key.capped", value.capped)
            }
            is CallbackRecord.ThreadSnapshot -> {
                container.putValue("$key.id", value.id)
                container.putValue("$key.name", value.name)
                // Both flags are written only when true, so a missing key means false.
                if (value.unexpected) {
                    container.putValue("$key.unexpected", true)
                }
                if (value.main) {
                    container.putValue("$key.main", true)
                }
            }
            is Locale -> {
                container.putValue("$key.country", value.country)
                container.putValue("$key.language", value.language)
            }
            is LocalisedValue -> {
                container.putValue("$key.name", value.nameText)
                container.putValue("$key.value", value.valueText)
            }
            is LoyaltyTokenImpl -> {
                container.putValue("$key.token", value.token)
                container.putValue("$key.partialPan", value.partialPan)
                writeValue(container = container, key = "$key.scheme", value = value.scheme)
                writeValue(container = container, key = "$key.aid", value = value.aid)
            }
            is ReceiptTokenImpl -> {
                container.putValue("$key.token", value.token)
                writeValue(container = container, key = "$key.scheme", value = value.scheme)
            }
            is CardToken -> {
                container.putValue("$key.token", value.token)
                writeValue(container = container, key = "$key.paymentServiceProvider", value = value.provider)
            }
            is Scheme -> {
                container.putValue("$key.id", value.id)
                container.putValue("$key.name", value.name)
            }
            is ServerTime -> {
                // Each timestamp is wrapped in a Date so that it expands through the Date branch
                // into .time, .timeUtc, .timeLocal and, when formatted, .display.
                writeValue(container = container, key = "$key.server", value = Date(value.serverTime))
                writeValue(container = container, key = "$key.device", value = Date(value.deviceTime))
                writeValue(container = container, key = "$key.estimated", value = Date(value.toServerTime()))
                writeValue(container = container, key = "$key.timeZone", value = value.timeZone)
                container.putValue("$key.skew", value.skewIn())
            }
            is RenbezaTargetApp -> {
                container.putValue("$key.packageName", value.packageName)
                container.putValue("$key.name", value.name)
                container.putValue("$key.variant", value.variant)
                container.putValue("$key.target", value.target)
                container.putValue("$key.app", value.app)
            }
            is LocalizedMessage -> {
                container.putValue("$key.code", value.messageCode)
                container.putValue("$key.message", value.message)
                writeValue(container = container, key = "$key.locale", value = value.locale)
            }
            is Pair<*, *> -> {
                // A null first or second is skipped, because ifNull defaults to false in the
                // recursive call.
                writeValue(container = container, key = "$key.name", value = value.first)
                writeValue(container = container, key = "$key.value", value = value.second)
            }
            is ComponentName -> {
                container.putValue("$key.packageName", value.packageName)
                container.putValue("$key.className", value.className)
            }
            is Named -> {
                // Named values store their name directly under key with no suffix, ahead of the
                // Enum and Class branches.
                container.putValue(key, value.name)
                return
            }
            is Enum<*> -> {
                container.putValue(key, value.name)
            }
            is Class<*> -> {
                container.putValue(key, value.name)
            }
            is Collection<*> -> {
                writeIterable(container = container, key = key, value = value, ifNull = ifNull, alternate = alternate)
            }
            is Array<*> -> {
                // Object and primitive arrays are adapted with asIterable. Primitive elements
                // arrive boxed and reach the final putValue branch one by one.
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is IntArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is LongArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is ByteArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is ShortArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is DoubleArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is CharArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is BooleanArray -> {
                writeIterable(container = container, key = key, value = value.asIterable(), ifNull = ifNull, alternate = alternate)
            }
            is Map<*, *> -> {
                // Map keys become bundle keys through toString, so keys with equal string forms
                // land on the same bundle key. Each entry's position is passed as index, null
                // values are skipped, and an empty map is handled as in writeIterable.
                val mapped = BundleStore()
                for ((entryIndex, entry) in value.entries.withIndex()) {
                    writeValue(container = mapped, key = entry.key.toString(), value = entry.value, alternate = alternate, index = entryIndex)
                }
                container.putValue(key, if (!ifNull && mapped.bundle.isEmpty) null else mapped.bundle)
            }
            else -> {
                // Any value no earlier branch matched is handed to putValue unchanged.
                container.putValue(key, value)
            }
        }
    }

    /**
     * Renders as outputType=store, using the toString of both objects.
     */
    override fun toString() = "$outputType=$bundle"
}
