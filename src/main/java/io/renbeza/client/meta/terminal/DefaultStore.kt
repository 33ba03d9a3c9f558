/*
 * Represents a store as an immutable value and renders it as plain text, JSON, a parsed JSON
 * object, CSV or a PersistableBundle. Its acquirer stores are reordered at construction so the
 * primary entry comes first. toOutput picks a renderer from the delegated output type. Every
 * structured format comes from fillBuilder, which appends one fixed field list to whichever
 * OutputBuilder it is given; types it does not recognise go to resolveOutput. The default text and
 * the default JSON are built once per instance and cached, and equality and hashing depend only on
 * id.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle

import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.AcquirerStore
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.ClientHolder
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.OutputBuilder
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.util.formatNamed

import java.util.Collections
import java.util.TimeZone
import io.renbeza.client.delegate
import io.renbeza.client.ifNotAvailable
import io.renbeza.client.domain.acquirerStoreIds

internal class DefaultStore(
    override val id: Long,
    override val partnerId: String?,
    acquirerStores: Collection<AcquirerStore2>,
    override val name: String,
    override val address: String,
    override val zip: String,
    override val city: String,
    countryCode: String,
    override val phone: String?,
    override val businessRegistrationNumber: String?,
    private val timeZoneId: String?,
    private val requirePin: Boolean
) : ExtendedStore, StatWriter {

    /**
     * Resolved once at construction, so every later output reuses the same Country.
     */
    final override val country = Country.of(countryCode)

    /**
     * Keeps the caller's iteration order, moving the first primary entry to the front. For
     * example, [A, B(primary), C] becomes [B, A, C]. Entries equal under equals collapse to one.
     */
    final override val acquirerStores: Set<AcquirerStore2> = run {

        // If several entries are primary, only the first one found counts as the default.
        val default = acquirerStores.firstOrNull { it.primary }

        val uniqueStores =
            if (acquirerStores.isEmpty() || default == null || default == acquirerStores.first()) {
                // no default store, or default store already first
                acquirerStores.toSet()
            } else {
                // reorder store collection with default store first
                LinkedHashSet<AcquirerStore2>().apply {
                    // Adding the default first is what places it at the head of the
                    // insertion-ordered set.
                    add(default)
                    for (acquirerStore in acquirerStores) {
                        if (acquirerStore != default) {
                            // Extra primary entries are logged and still kept in their original
                            // relative order. The warning only fires on this reordering path, so
                            // [B(primary), A, C(primary)] keeps its order without a warning.
                            if (acquirerStore.primary) {
                                // warn about multiple default stores
                                ClientHolder.simpleClient?.log?.w(
                                    "Multiple default acquirer stores: %s: %s !~ %s",
                                    id,
                                    acquirerStore,
                                    default
                                )
                            }
                            add(acquirerStore) // add the store
                        }
                    }
                }
            }

        // Callers get a read-only view, which keeps the reordered set stable after construction.
        Collections.unmodifiableSet(uniqueStores)
    }

    /**
     * The value is computed on first access without synchronisation. It is null when no id was
     * given or when the lookup throws.
     */
    override val timeZone by lazy(LazyThreadSafetyMode.NONE) {
        try {
            timeZoneId?.let { TimeZone.getTimeZone(it) }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Because acquirerStores already puts the primary entry first, both lookups usually land on
     * the same element. The lambda supplies the store id as text to ifNotAvailable, for example
     * "42" for id 42.
     */
    override val acquirerStoreId: String by lazy(LazyThreadSafetyMode.NONE) {
        ((this.acquirerStores.firstOrNull { it.primary }
                ?: this.acquirerStores.firstOrNull())
                ?.acquirerStoreId).ifNotAvailable() { "$id" }
    }

    override val isPrimary: Boolean
        get() = requirePin

    override fun iterator(): Iterator<AcquirerStore> {
        return acquirerStores.iterator()
    }

    /**
     * Ordering is by name, ignoring case. Two stores with different ids but names like "Main" and
     * "main" therefore compare as 0 while equals is false.
     */
    override fun compareTo(other: Store): Int {
        return name.compareTo(other.name, true)
    }

    /**
     * Only other DefaultStore instances can be equal. After the identity shortcut, the comparison
     * uses id alone, matching hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DefaultStore)
            return false
        if (this === other)
            return true
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    /*- Cache String ----------------------------------*/

    private val textLazy by lazy(LazyThreadSafetyMode.NONE) {
        describeStore(this)
    }

    /**
     * The cached JSON always uses plain OutputTypes.JSON with complete false. It is only reused
     * for that exact request.
     */
    private val jsonLazy by lazy(LazyThreadSafetyMode.NONE) {
        toJsonString(this, OutputTypes.JSON, false)
    }

    override fun immutable() = true

    override fun toString(): String {
        return textLazy
    }

    /*- Output -----------------------------------------*/

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        outputType: OutputType<T>,
        complete: Boolean,
        indentSpaces: Int?,
        logIcon: Int?,
        logPrefix: String?
    ): T? {
        // Dispatch uses the delegated type, so a wrapped or localised type falls into the branch
        // of the base type it delegates to.
        return when (outputType.delegate()) {

            OutputTypes.STRING -> {
                // A complete string uses the short describeDefault form. The non-complete string
                // reuses the cached describeStore text.
                if (complete) {
                    describeDefault(this)
                } else {
                    textLazy
                } as T
            }

            OutputTypes.SHORT_STRING -> describeDefault(this) as T

            OutputTypes.JSON -> {
                // Complete or localised requests differ from how the cache was built, so they are
                // rendered fresh.
                if (complete || outputType is LocalisedOutputType<*>) {
                    toJsonString(this, outputType as OutputType<String>, complete) as T
                } else {
                    jsonLazy as T
                }
            }

            OutputTypes.JSON_OBJECT -> {
                // delegate with json output type and parse the result
                val json = toOutput(OutputTypes.JSON.localise(outputType), complete, indentSpaces, logIcon, logPrefix)
                json.parseJson() as T
            }

            OutputTypes.CSV -> {
                toCsv(this, outputType as OutputType<String>, complete, indentSpaces) as T
            }

            OutputTypes.BUNDLE -> {
                toBundle(this, outputType as OutputType<PersistableBundle>, complete) as T
            }

            else -> {
                // Output types without a dedicated branch are handed to resolveOutput together
                // with all formatting arguments.
                outputType.resolveOutput(
                    this,
                    complete,
                    indentSpaces,
                    logIcon,
                    logPrefix
                )
            }
        }
    }

    /*- StatWriter ------------------------------------*/

    override fun <T> addTo(builder: OutputBuilder<T>, complete: Boolean, indentSpaces: Int?): OutputBuilder<T> {
        // Reuses the same field list as the companion renderers, so builder output matches the
        // other formats.
        return fillBuilder(builder, this, complete, indentSpaces)
    }

    /*- Object ----------------------------------------*/

    companion object {

        fun toBundle(
            source: DefaultStore,
            outputType: OutputType<PersistableBundle>,
            complete: Boolean
        ): PersistableBundle {
            // A null indent is passed because bundle output takes no indentation.
            return fillBuilder(BundleOutput(outputType), source, complete, null).build()
        }

        fun toJsonString(
            source: DefaultStore,
            outputType: OutputType<String>,
            complete: Boolean
        ): String {
            return fillBuilder(JsonOutput(outputType), source, complete, null).build()
        }

        fun toCsv(
            source: DefaultStore,
            outputType: OutputType<String>,
            complete: Boolean,
            indentSpaces: Int?
        ): String {
            return fillBuilder(CsvOutput(outputType, indentSpaces), source, complete, indentSpaces)
                .build()
        }

        fun <T> fillBuilder(
            builder: OutputBuilder<T>,
            source: DefaultStore,
            complete: Boolean,
            indentSpaces: Int?
        ): OutputBuilder<T> {
            // The order of these calls sets the field order in every format. Of all the fields,
            // only address uses complete, passing it as alternate.
            return builder
                .appendField("id", source.id)
                .appendField("partnerId", source.partnerId, false)
                .appendField("acquirerStoreIds", source.acquirerStoreIds())
                .appendField("name", source.name)
                .appendField("address", source.address, alternate = complete)
                .appendField("zip", source.zip)
                .appendField("city", source.city)
                .appendField("timeZone", source.timeZone)
                .appendField("country", source.country)
                .appendField("currency", source.country.currency(), false)
                .appendField("phone", source.phone, false)
                .appendField("businessRegistrationNumber", source.businessRegistrationNumber)
                .append("requirePin", source.requirePin) { source.requirePin }
        }

        fun describeStore(source: Store): String {
            // The last argument is true for any Store that is not an ExtendedStore; otherwise it
            // comes from defaultedAcquirerStoreId.
            return formatNamed(
                source,
                "Store",
                arrayOf(
                    source.id,
                    source.acquirerStores,
                    source.name,
                    source.address,
                    source.zip,
                    source.city,
                    source.country,
                    source.phone,
                    source.businessRegistrationNumber
                ),
                source !is ExtendedStore
                        || source.defaultedAcquirerStoreId()
            )
        }

        fun describeDefault(source: DefaultStore): String {
            // Only id, acquirer stores and name are included. This gives a shorter text than
            // describeStore, which adds address, zip, city, country, phone and registration
            // number.
            return formatNamed(
                source,
                "Store",
                arrayOf(source.id, source.acquirerStores, source.name),
                source.defaultedAcquirerStoreId()
            )
        }

    }

}
