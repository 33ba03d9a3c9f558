/*
 * Converts message envelopes, chunk descriptors and collections to and from PersistableBundle, and
 * wraps caller-supplied decode lambdas in consistent failure handling. The OrNull helpers catch
 * failures, log them through an optional Log2 and return null. The OrThrow helpers turn a missing
 * bundle, a thrown exception or a null result into InvalidDataException, carrying the sender and
 * the key that failed. encodeCollection and decodeList share COUNT_KEY and the chunk keys, which
 * are written straight into the list bundle, so a list round-trips with its paging state.
 */
package io.renbeza.client.meta.message

import android.os.PersistableBundle
import android.util.Log
import io.renbeza.client.meta.keys.Modules
import io.renbeza.client.meta.logging2.Log2
import java.util.UUID

/** Bundle key under which the number of nested element bundles is stored. */
const val COUNT_KEY = "s"

/**
 * A null or empty receiver yields null unless allowEmpty is set; in that case codec runs on a
 * fresh empty bundle so it can build defaults. Any Throwable from codec is logged with the bundle
 * and swallowed, and a null from codec also yields null.
 */
inline fun <T : Any> PersistableBundle?.invokeOrNull(
    sender: ProtocolVersion,
    logger: Log2? = null,
    allowEmpty: Boolean = false,
    codec: PersistableBundle.(ProtocolVersion) -> T?
): T? {
    val bundle = if (this == null || isEmpty) {
        if (allowEmpty) PersistableBundle() else return null
    } else this
    try {
        return bundle.codec(sender)
    } catch (e: Throwable) {
        logger?.log(
            Log.ERROR, e,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            bundle, e
        )
    }
    return null
}

/**
 * Null and empty receivers are handled as in invokeOrNull, but every failure throws
 * InvalidDataException with no key. The cause is set only when codec threw, so a missing bundle
 * and a null result differ only in the bundle that is reported.
 */
inline fun <T : Any> PersistableBundle?.invokeOrThrow(
    sender: ProtocolVersion,
    allowEmpty: Boolean = false,
    codec: PersistableBundle.(ProtocolVersion) -> T?
): T {
    val bundle = if (this == null || isEmpty) {
        if (allowEmpty) PersistableBundle() else throw InvalidDataException(sender, this, null, null)
    } else this
    val result = try {
        bundle.codec(sender)
    } catch (e: Throwable) {
        throw InvalidDataException(sender, bundle, null, e)
    }
    return result ?: throw InvalidDataException(sender, bundle, null, null)
}

/**
 * A null receiver or an absent value throws with key.key. When the value is itself a
 * PersistableBundle, the exception reports that nested bundle rather than the container, so the
 * error points at the narrowest data.
 */
inline fun <T : Any, R : Any> PersistableBundle?.readOrThrow(
    key: BundleKey<T>,
    sender: ProtocolVersion,
    codec: T.(sender: ProtocolVersion) -> R?
): R {
    if (this != null) {
        val value = getValue(key)
        if (value != null) {
            val result = try {
                value.codec(sender)
            } catch (e: Throwable) {
                throw InvalidDataException(sender, value as? PersistableBundle ?: this, key.key, e)
            }
            return result ?: throw InvalidDataException(sender, value as? PersistableBundle ?: this, key.key, null)
        }
    }
    throw InvalidDataException(sender, this, key.key, null)
}

/**
 * Decodes with the packet's own sender version. An absent or empty bundle returns null without
 * logging, while a throwing codec is logged together with the key and the packet.
 */
inline fun <T : Any> Packet?.readOrNull(
    key: BundleKey<PersistableBundle>,
    logger: Log2? = null,
    codec: PersistableBundle.(sender: ProtocolVersion) -> T?
): T? {
    val packet = this ?: return null
    val bundle = packet.getBundle(key)
    if (bundle != null && !bundle.isEmpty) {
        try {
            return bundle.codec(packet.sender)
        } catch (e: Throwable) {
            logger?.log(
                Log.ERROR, e,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                key, packet, e
            )
            return null
        }
    }
    return null
}

/**
 * This is a two-level lookup: the outer bundle under key must exist and be non-empty, and then
 * messageKey is read inside it. Each failure names the key of the level that failed; for example,
 * a missing inner value reports messageKey.key against the outer bundle.
 */
inline fun <T : Any, R : Any> Packet.readMessageOrThrow(
    key: BundleKey<PersistableBundle>,
    messageKey: BundleKey<T>,
    codec: T.(sender: ProtocolVersion) -> R?
): R {
    val protocol = sender
    val bundle = getBundle(key)
    if (bundle == null || bundle.isEmpty) throw InvalidDataException(protocol, bundle, key.key, null)
    val value = bundle.getValue(messageKey)
        ?: throw InvalidDataException(protocol, bundle, messageKey.key, null)
    val result = try {
        value.codec(protocol)
    } catch (e: Throwable) {
        throw InvalidDataException(protocol, value as? PersistableBundle ?: bundle, messageKey.key, e)
    }
    return result ?: throw InvalidDataException(protocol, value as? PersistableBundle ?: bundle, messageKey.key, null)
}

/**
 * Only Exception is caught here, so an Error thrown by codec propagates, unlike in the
 * Throwable-catching helpers.
 */
inline fun <T : Any, R : Any> Packet?.readMessageOrNull(
    key: BundleKey<PersistableBundle>,
    messageKey: BundleKey<T>,
    logger: Log2? = null,
    codec: T.(sender: ProtocolVersion) -> R?
): R? {
    val packet = this ?: return null
    val value = packet.getValue(key, messageKey) ?: return null
    try {
        return value.codec(packet.sender)
    } catch (e: Exception) {
        logger?.log(
            Log.ERROR, e,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__3426f164a15896f5bf9ffce4dce23646__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            key, messageKey, packet, e
        )
    }
    return null
}

/**
 * T is not reified, so the cast is unchecked and a missing value reaches codec as null. Whatever
 * codec returns, null included, is passed back as it is, and only Exceptions are logged and turned
 * into null.
 */
@Suppress("UNCHECKED_CAST")
inline fun <T, R> Packet.invokeOrLog(
    key: BundleKey<PersistableBundle>,
    messageKey: BundleKey<T>,
    logger: Log2? = null,
    codec: T.(sender: ProtocolVersion) -> R
): R? {
    val value = getValue(key, messageKey)
    try {
        return (value as T).codec(sender)
    } catch (e: Exception) {
        logger?.log(
            Log.ERROR, e,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__3426f164a15896f5bf9ffce4dce23646__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            key, messageKey, this, e
        )
    }
    return null
}

/**
 * A null receiver or an absent value returns null silently; only codec failures are logged.
 */
inline fun <T : Any, R : Any> PersistableBundle?.readOrNull(
    key: BundleKey<T>,
    sender: ProtocolVersion,
    logger: Log2? = null,
    codec: T.(sender: ProtocolVersion) -> R?
): R? {
    val bundle = this ?: return null
    val value = bundle.getValue(key)
    if (value != null) try {
        return value.codec(sender)
    } catch (e: Throwable) {
        logger?.log(
            Log.ERROR, e,
            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
            key, bundle, e
        )
        return null
    }
    return null
}

/** Creates [data] if needed and hands it to [block]; the bundle is returned only if [block] accepts it. */
inline fun <T> T?.toBundleIf(
    data: PersistableBundle? = null,
    block: (T, PersistableBundle) -> Boolean
): PersistableBundle? {
    // When block returns false, any writes it made into a caller-supplied data bundle stay in that
    // bundle even though null is returned.
    if (this != null) {
        val bundle = data ?: PersistableBundle()
        if (block(this, bundle)) return bundle
    }
    return null
}

/**
 * Unlike toBundleIf, the bundle is returned for every non-null receiver, whatever block wrote.
 */
inline fun <T> T?.toBundle(
    data: PersistableBundle? = null,
    block: (T, PersistableBundle) -> Unit
): PersistableBundle? {
    if (this == null) return null
    val bundle = data ?: PersistableBundle()
    block(this, bundle)
    return bundle
}

/**
 * endValue is stored under the count key and increasing under hasMore; decodeChunk reads these
 * back as count and hasMore. volume is stored as its ordinal, which decodeChunk uses as an index
 * into Kind.values().
 */
fun ChunkList.Chunk?.encodeChunk(sender: ProtocolVersion, data: PersistableBundle? = null): PersistableBundle? {
    val self = this ?: return null
    return (data ?: PersistableBundle()).apply {
        putValue(Modules.PrefKeys.AmountKeys.chunk, self.chunk)
        putValue(Modules.PrefKeys.AmountKeys.start, self.start)
        putValue(Modules.PrefKeys.AmountKeys.count, self.endValue)
        putValue(Modules.PrefKeys.AmountKeys.last, self.last)
        putValue(Modules.PrefKeys.AmountKeys.capped, self.capped)
        putValue(Modules.PrefKeys.AmountKeys.hasMore, self.increasing)
        putValue(Modules.PrefKeys.AmountKeys.kind, self.volume?.ordinal)
    }
}

/**
 * messageId is packed into one Int by toInt and the chunk is nested as its own bundle.
 * compatibility is stored by enum name so that decodeMessage can restore it with valueOf.
 */
fun Envelope?.encodeMessage(sender: ProtocolVersion, data: PersistableBundle? = null): PersistableBundle? {
    val self = this ?: return null
    return (data ?: PersistableBundle()).apply {
        putValue(Modules.BundleKeys.UserKeys.ENTITY, self.entity)
        putValue(Modules.BundleKeys.UserKeys.MODULE_ID, self.messageId?.toInt())
        putValue(Modules.BundleKeys.UserKeys.ID_TEXT, self.idText)
        putValue(Modules.BundleKeys.UserKeys.IDENTIFIER, self.identifier)
        putValue(Modules.BundleKeys.UserKeys.REQUEST_CODE, self.requestCode)
        putValue(Modules.BundleKeys.UserKeys.CHUNK, self.chunk.encodeChunk(sender, null))
        putValue(Modules.BundleKeys.UserKeys.CREATED, self.created)
        putValue(Modules.BundleKeys.UserKeys.RETRY, self.retry)
        putValue(Modules.BundleKeys.UserKeys.COMPATIBILITY, self.compatibility?.name)
    }
}

/**
 * Returns null for a null receiver or a missing idText; identifier falls back to idText and entity
 * defaults to "pos". UUID.fromString and Category2.valueOf throw on malformed text, and that
 * exception leaves this function for the caller's wrapper to handle.
 */
fun PersistableBundle?.decodeMessage(sender: ProtocolVersion): Envelope? = this?.run {
    val entity = getValue(Modules.BundleKeys.UserKeys.ENTITY) ?: "pos"
    val messageId = getValue<Int>(Modules.BundleKeys.UserKeys.MODULE_ID)?.toModuleId()
    val idText = getValue<String>(Modules.BundleKeys.UserKeys.ID_TEXT)
    val identifier = getValue<String>(Modules.BundleKeys.UserKeys.IDENTIFIER) ?: idText
    val requestCode = getValue<Long>(Modules.BundleKeys.UserKeys.REQUEST_CODE)
    val created = getValue<Long>(Modules.BundleKeys.UserKeys.CREATED)
    val retry = getValue<Int>(Modules.BundleKeys.UserKeys.RETRY)
    val compatibility = getValue<String>(Modules.BundleKeys.UserKeys.COMPATIBILITY)?.let { Category2.valueOf(it) }

    if (idText != null && identifier != null) Envelope(
        entity = entity, messageId = messageId, id = UUID.fromString(idText),
        identifier = identifier, requestCode = requestCode, retry = retry,
        chunk = getValue<PersistableBundle>(Modules.BundleKeys.UserKeys.CHUNK).decodeChunk(sender),
        created = created, compatibility = compatibility
    ) else null
}

/**
 * The chunk key is mandatory; without it the bundle has no paging info and null is returned. Other
 * fields default to start 0, capped false and hasMore true.
 */
fun PersistableBundle?.decodeChunk(uncompatible: ProtocolVersion): ChunkList.Chunk? {
    if (this == null) return null
    val chunk = getValue<Int>(Modules.PrefKeys.AmountKeys.chunk)
        ?: return null

    val start = getValue<Int>(Modules.PrefKeys.AmountKeys.start) ?: 0
    val count = getValue<Int>(Modules.PrefKeys.AmountKeys.count)
    // If last was not stored, it is derived: start 20 with count 20 gives true, and a missing
    // count gives false.
    val last = getValue<Boolean>(Modules.PrefKeys.AmountKeys.last) ?: (count != null && start >= count)
    val capped = getValue<Boolean>(Modules.PrefKeys.AmountKeys.capped) ?: false
    val hasMore = getValue<Boolean>(Modules.PrefKeys.AmountKeys.hasMore) ?: true
    val kind = getValue<Int>(Modules.PrefKeys.AmountKeys.kind)?.run {
        try {
            // An ordinal that is negative or past the end throws here and is turned into a null
            // kind rather than a failure.
            Kind.values()[this]
        } catch (e: Exception) {
            null
        }
    }

    return ChunkList.Chunk(chunk, start, count, capped, last, kind, hasMore)
}

/**
 * Encodes each element as a nested bundle via [codec]. For chunked collections, or when [into]
 * already held values, the number of added entries is stored under [COUNT_KEY].
 */
inline fun <T : Any> Collection<T>?.encodeCollection(
    sender: ProtocolVersion,
    into: PersistableBundle? = null,
    codec: (value: T, index: Int) -> PersistableBundle?
): PersistableBundle = (into ?: PersistableBundle()).apply {
    // offset counts the entries that were already in into, so the stored count covers only this
    // call's additions. For example, 3 existing entries plus 2 elements gives size() 5, and 5 - 3
    // stores 2.
    val offset: Int = size()
    this@encodeCollection?.forEachIndexed { index, value ->
        putNestedBundle(index = index, codec(value, index))
    }
    (this@encodeCollection as? ChunkList<*>)?.chunk.let { chunk ->
        if (chunk != null || offset > 0) {
            // The bundle size alone no longer tells how many elements were added.
            putValueByName(COUNT_KEY, size() - offset)
        }
        // The paging keys land in the same bundle as the elements, which is why decodeList decodes
        // the chunk from the list bundle itself. A null chunk writes nothing.
        chunk.encodeChunk(sender, this)
    }
}

/**
 * By Chunk's constructor order as used in decodeChunk, this is chunk 0, start 0, count 0, not
 * capped, and last set to true.
 */
fun <T : Any> newEmptyList(): ChunkList<T> = ChunkList<T>(mutableListOf(), ChunkList.Chunk(0, 0, 0, false, true))

/** The upper bits carry the major part, the lowest byte the minor part. */
fun Int.toModuleId(): ModuleId = ModuleId(this ushr 8, this and 0xFF)

/**
 * Parses base 10, and any parse failure or a null receiver gives null; for example, "515" behaves
 * like 515.toModuleId().
 */
fun String?.toModuleId(): ModuleId? {
    val value = if (this != null) {
        try {
            toInt(10)
        } catch (e: Throwable) {
            null
        }
    } else null
    return value?.toModuleId()
}

/**
 * This is the inverse of Int.toModuleId: identifier 2 with module 3 gives 515, and 515 unpacks to
 * 2 and 3. A module above 255 overlaps the identifier bits and does not survive the round trip.
 */
fun ModuleId.toInt(): Int = (identifier shl 8) or module

/**
 * Decodes the nested element bundles using [block]; returns null if this bundle is null. Returns a
 * [ChunkList] when chunk information is present, otherwise the decoded list or null if it is empty.
 */
inline fun <T : Any> PersistableBundle?.decodeList(
    uncompatible: ProtocolVersion,
    logger: Log2? = null,
    compatibility: Category2? = if (logger == null) Category2.FULL else Category2.PARTIAL,
    block: (item: PersistableBundle?, chunk: ChunkList.Chunk?, index: Int, successful: Int) -> T?
): List<T>? {
    val self = this ?: return null

    var failed = 0
    // The stored count is used when present, otherwise the whole bundle size, and it is clamped to
    // the bundle size. The fallback matches the element count only when the bundle holds nothing
    // but element entries, as with an unchunked encodeCollection into a fresh bundle.
    val successful = (self.getValueByHash(COUNT_KEY, Int::class.java) ?: self.size()).coerceIn(0, self.size())
    val chunk = self.decodeChunk(uncompatible)

    val list = ArrayList<T>(successful).apply {
        repeat(successful) { index ->
            try {
                // The item may be null if no nested bundle exists at that index. A null result
                // from block is skipped silently and is not counted as a failure.
                block(self.getNestedBundle(index), chunk, index, successful)?.let { value ->
                    add(value)
                }
            } catch (e: Throwable) {
                // By default, compatibility is FULL when no logger is given and PARTIAL otherwise.
                // FULL rethrows with key "[index]" and aborts the whole list, while any other
                // value, null included, counts the failure, logs it and continues.
                when (compatibility) {
                    Category2.FULL -> throw InvalidDataException(uncompatible, self, "[$index]", e)
                    else -> {
                        failed++
                        logger?.log(
                            Log.WARN, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            self, index, e
                        )
                    }
                }
            }
        }
    }
    // Without chunk info an empty result collapses to null. With chunk info a ChunkList is
    // returned even when it is empty, and the failure count is recorded on the chunk.
    val ret = if (chunk == null) {
        if (list.isNotEmpty()) list else null
    } else {
        chunk.failed = failed
        ChunkList(list, chunk)
    }
    // The summary reports the failure count against the chunk when there is one, otherwise against
    // the expected element count.
    if (logger != null && failed > 0) {
        logger.log(
            Log.ERROR,
            "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
            failed, chunk ?: successful
        )
    }
    return ret
}

/** Maps items into a [List] as per [block], dropping null results; null if nothing was mapped. */
inline fun <T : Any, R : Any> Array<T>?.mapArray(
    uncompatible: ProtocolVersion,
    logger: Log2? = null,
    compatibility: Category2? = if (logger == null) Category2.FULL else Category2.PARTIAL,
    block: (item: T, index: Int) -> R?
): List<R>? {
    // Applies the same FULL-or-continue policy as decodeList, but failures are keyed "a[index]"
    // and carry no bundle.
    val self = this
        ?: return null

    var failed = 0
    val successful = self.size
    val list = ArrayList<R>(successful).apply {
        repeat(successful) { index ->
            try {
                block(self[index], index)?.let { item ->
                    add(item)
                }
            } catch (e: Throwable) {
                when (compatibility) {
                    Category2.FULL -> throw InvalidDataException(uncompatible, key = "a[$index]", cause = e)
                    else -> {
                        failed++
                        logger?.log(
                            Log.WARN, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            self, index, e
                        )
                    }
                }
            }
        }
    }
    if (logger != null && failed > 0) {
        logger.log(
            Log.ERROR,
            "__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d",
            failed, successful
        )
    }
    // If every item failed or mapped to null, null is returned instead of an empty list.
    return if (list.isNotEmpty()) list else null
}
