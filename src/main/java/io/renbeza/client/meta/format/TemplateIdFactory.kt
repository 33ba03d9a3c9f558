@file:JvmName("TemplateIds")
@file:JvmMultifileClass

package io.renbeza.client.meta.format

import java.io.IOException
import java.util.Locale

/**
 * The identity template identifier consisting of only null values.
 */
val EMPTY: TemplateId = TemplateId()

/**
 * Returns the shared EMPTY instance when every part is blank, so callers can compare it by
 * identity.
 */
fun ofLanguageTag(processor: String? = null, aid: String? = null, locale: String): TemplateId =
    if (processor.isNullOrBlank() && aid.isNullOrBlank() && locale.isBlank()) EMPTY
    else TemplateId(processor, aid, if (locale.isBlank()) null else Locale.forLanguageTag(locale))

/**
 * Overloads let Java callers pass only a processor or a processor and AID.
 */
@JvmOverloads
fun ofLocale(processor: String? = null, aid: String? = null, locale: Locale? = null): TemplateId =
    if (processor.isNullOrBlank() && aid.isNullOrBlank() && locale == null) EMPTY
    else TemplateId(processor, aid, locale)

/**
 * Accessors for Java callers of the TemplateIds facade.
 */
fun TemplateId.aidOf(): String? = aid

fun TemplateId.processorOf(): String? = processor

fun TemplateId.localeOf(): Locale? = locale

/**
 * Returns the value for the key, or stores and returns the default value when that is not null.
 */
internal inline fun <K, V> MutableMap<K, V>.getOrCreate(key: K, defaultValue: () -> V): V? =
    get(key) ?: defaultValue()?.also { put(key, it) }

//////////////////////////////////////////////
/////////////// CREATE BY PROVIDER
//////////////////////////////////////////////

/**
 * Creates a template registry from the given provider.
 */
@JvmOverloads
@Throws(ParseException2::class, IOException::class)
fun parse(
    provider: TemplateStore,
    defaultTemplateId: TemplateId? = null,
    keepParsedRows: Boolean = false
): TemplateRegistry {
    // Text from the provider is parsed first; only when it has none is a prebuilt template looked
    // up.
    val parser = TemplateParser(keepParsedRows)
    val content = defaultTemplateId?.let {
        provider.text(defaultTemplateId)?.let(parser::parse) ?: provider.find(defaultTemplateId)
    }
    // The default identifier is kept only when a default template was found, so the registry never
    // names a missing default.
    return TemplateRegistry(
        parser = parser,
        defaultTemplate = content,
        defaultTemplateId = if (content != null) defaultTemplateId else null,
        provider = provider
    )
}

//////////////////////////////////////////////
/////////////// CREATE BY TEXT
//////////////////////////////////////////////

/**
 * Creates a template registry by parsing the given text.
 */
@JvmOverloads
@Throws(ParseException2::class, IOException::class)
fun parseText(
    defaultTemplate: CharSequence,
    defaultTemplateId: TemplateId? = null,
    keepParsedRows: Boolean = false,
    provider: TemplateStore? = null
): TemplateRegistry {
    val parser = TemplateParser(keepParsedRows)
    // Parsing runs eagerly, so a bad template fails here rather than on first lookup.
    val template = parser.parse(defaultTemplate)
    return TemplateRegistry(
        parser = parser,
        defaultTemplate = template,
        defaultTemplateId = defaultTemplateId,
        provider = provider
    )
}

//////////////////////////////////////////////
/////////////// CREATE BY BYTES
//////////////////////////////////////////////

/**
 * Creates a template registry by parsing the given bytes.
 */
@JvmOverloads
@Throws(ParseException2::class, IOException::class)
fun parseBytes(
    defaultTemplate: ByteArray,
    defaultTemplateId: TemplateId? = null,
    keepParsedRows: Boolean = false,
    provider: TemplateStore? = null
): TemplateRegistry {
    val parser = TemplateParser(keepParsedRows)
    // Same as text parsing, but from raw bytes.
    val template = parser.parse(defaultTemplate)
    return TemplateRegistry(
        parser = parser,
        defaultTemplate = template,
        defaultTemplateId = defaultTemplateId,
        provider = provider
    )
}
