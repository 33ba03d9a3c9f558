/*
 * AidValue holds an application identifier, upper-cased, with a name and an optional scheme. It
 * answers prefix queries (contains, related, extended) through the case-insensitive helpers at the
 * end of the file. toOutput picks a format from the type's delegate. JSON, CSV and bundle output
 * all pass through StatsBuilder.add, which writes the same three fields.
 */
package io.renbeza.client.meta.terminal

import android.os.PersistableBundle

import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.domain.Aid
import io.renbeza.client.meta.dispatch.BundleOutput
import io.renbeza.client.meta.dispatch.CsvOutput
import io.renbeza.client.meta.dispatch.JsonOutput
import io.renbeza.client.meta.dispatch.StatWriter
import io.renbeza.client.meta.dispatch.StatsBuilder
import io.renbeza.client.meta.dispatch.parseJson
import io.renbeza.client.meta.dispatch.localise
import io.renbeza.client.meta.dispatch.resolveOutput
import io.renbeza.client.meta.util.formatNamed

import java.util.Locale
import io.renbeza.client.delegate

class AidValue(
    aid: String,
    override val name: String,
    override val scheme: String?
) : Aid, StatWriter {

    /**
     * Upper-casing with Locale.US keeps equality and hashing independent of the device locale, so
     * "a0000000031010" and "A0000000031010" become the same value.
     */
    override val aid = aid.uppercase(Locale.US)

    /**
     * For this aid "A000", the input "a0001" yields a new AidValue "A0001" with the same name and
     * scheme, the same-length "a000" yields this, and null or "B000" yields null; the !! is only
     * reached after the prefix check has ruled out null.
     */
    override fun extended(aid: String?) = if (isExtension(this.aid, aid)) {
        if (aid!!.length != this.aid.length) AidValue(aid, this.name, this.scheme) else this
    } else null

    override fun contains(aid: String?) = isPrefix(this.aid, aid)

    override fun contains(aid: Aid?) = contains(aid?.aid)

    /**
     * Only the normalised aid is compared, so name and scheme are ignored; this matches hashCode
     * below.
     */
    override fun equals(other: Any?): Boolean = when {
        other !is AidValue -> false
        this === other -> true
        else -> this.aid == other.aid
    }

    override fun hashCode(): Int = aid.hashCode()

    /**
     * True when either aid is a prefix of the other, in either order: "A000" and "A0000003" are
     * related both ways.
     */
    override fun related(aid: String?) = null != aid && (isPrefix(this.aid, aid) || isPrefix(aid, this.aid))

    override fun related(aid: Aid?) = related(aid?.aid)

    // Every field is fixed at construction.
    override fun immutable() = true

    override fun toString() = aid

    /**
     * index, logLevel and tag are only passed along to nested calls; types not listed fall back to
     * resolveOutput.
     */
    override fun <T : Any?> toOutput(type: OutputType<T>, alternate: Boolean, index: Int?, logLevel: Int?, tag: String?): T? {
        val delegate = type.delegate()

        // Short strings and alternate plain strings are the bare aid; the plain string is the full description
        @Suppress("UNCHECKED_CAST")
        return when (delegate) {
            OutputTypes.STRING -> if (!alternate) describe() as T else aid as T
            OutputTypes.SHORT_STRING -> aid as T
            OutputTypes.JSON -> toJson(type as OutputType<String>, alternate) as T
            // Renders the JSON string through a recursive call with the localised JSON type, then
            // parses it into an object.
            OutputTypes.JSON_OBJECT -> parseJson(this.toOutput(OutputTypes.JSON.localise(type), alternate, index, logLevel, tag)) as T
            OutputTypes.CSV -> toCsv(type as OutputType<String>, alternate, index) as T
            OutputTypes.BUNDLE -> toBundle(type as OutputType<PersistableBundle>, alternate) as T
            else -> resolveOutput(type, this, alternate, index, logLevel, tag) as T
        }
    }

    override fun <T> addTo(builder: StatsBuilder<T>, alternate: Boolean, index: Int?): StatsBuilder<T> = builder.add(this, alternate, index)

    companion object {

        fun AidValue.describe() = formatNamed(this, "Aid", arrayOf(aid, name, scheme))

        fun AidValue.toJson(type: OutputType<String>, alternate: Boolean) = JsonOutput(type).add(this, alternate).build()

        fun AidValue.toBundle(type: OutputType<PersistableBundle>, alternate: Boolean) = BundleOutput(type).add(this, alternate).build()

        // Writes the aid fields; alternate and index do not change the output
        fun <T> StatsBuilder<T>.add(aid: AidValue, alternate: Boolean, index: Int? = null): StatsBuilder<T> = this
                .append("aid", aid.aid)
                .append("name", aid.name, false)
                .append("scheme", aid.scheme, false)

        // index goes to both CsvOutput and add, though add writes nothing from it.
        fun AidValue.toCsv(type: OutputType<String>, alternate: Boolean, index: Int?) = CsvOutput(type, index).add(this, alternate, index).build()
    }
}

/** Whether [aid] starts with [prefix], ignoring case; a null on either side never matches. */
private fun isPrefix(prefix: String?, aid: String?): Boolean =
    prefix != null && aid != null && aid.startsWith(prefix, ignoreCase = true)

/** Whether [extended] is [aid] itself or a longer aid that starts with it. */
private fun isExtension(aid: String, extended: String?): Boolean = isPrefix(aid, extended)
