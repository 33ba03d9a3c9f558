/*
 * Reads and writes typed values in a PersistableBundle, under a BundleKey's string, an integer's
 * decimal text, or a name's hashCode in decimal. Every typed read goes through readValue: the
 * OrThrow variants pass a protocol, so a missing value throws InvalidDataException, while plain
 * reads return null. Writes go through BundleWriter and skip nulls. Nested bundles use an "index-"
 * key, and the Envelope helpers compare request ids, where null counts as a value.
 */
package io.renbeza.client.meta.message

import android.os.PersistableBundle
import io.renbeza.client.meta.bridge.BundleWriter
import java.util.UUID

fun <T> PersistableBundle.getValueOrThrow(key: BundleKey<T>, protocol: ProtocolVersion)
: T
{
    // With a protocol, readValue throws on a mistyped value but returns null for a missing one, so
    // the missing case is thrown here with the same key string.
    return readValue(key.key, key.type, protocol) ?: throw InvalidDataException(protocol, this, key.key, null)
}

fun <T, R> PersistableBundle.getPairOrThrow(key1: BundleKey<T>, key2: BundleKey<R>, protocol: ProtocolVersion)
: Pair<T, R>
{
    // Keys are read in order, so a missing first key throws before the second is read.
    return Pair(getValueOrThrow(key1, protocol), getValueOrThrow(key2, protocol))
}

fun <T, R, S> PersistableBundle.getTripleOrThrow(
    key1: BundleKey<T>,
    key2: BundleKey<R>,
    key3: BundleKey<S>,
    protocol: ProtocolVersion
)
: Triple<T, R, S>
{
    return Triple(
        getValueOrThrow(key1, protocol),
        getValueOrThrow(key2, protocol),
        getValueOrThrow(key3, protocol))
}

@Suppress("UNCHECKED_CAST")
fun <T> PersistableBundle.getValue(key: BundleKey<T>)
: T?
{
    // With no protocol, a missing or mistyped value gives null, and a text value is cut at its
    // first "|".
    return readValue(key.key, key.type, null)
}

fun PersistableBundle.getStringAt(key: Int)
: String?
{
    // An integer key is looked up as its decimal text: 7 reads key "7".
    return readValue(key.toString(), String::class.java, null)
}

fun <T, R> PersistableBundle.getPair(key1: BundleKey<T>, key2: BundleKey<R>): Pair<T?, R?>
{
    return Pair(getValue(key1), getValue(key2))
}

fun <T, R, S> PersistableBundle.getTriple(
    key1: BundleKey<T>,
    key2: BundleKey<R>,
    key3: BundleKey<S>
): Triple<T?, R?, S?>
{
    return Triple(getValue(key1), getValue(key2), getValue(key3))
}

fun PersistableBundle.getStringOrThrow(key: String, protocol: ProtocolVersion): String {
    // The lookup uses the name's hash, but the exception reports the plain name. Because a
    // protocol is passed, the text is returned whole, even if it contains "|".
    return readValue(key.hashCode().toString(), String::class.java, protocol) ?: throw InvalidDataException(protocol, this, key, null)
}

fun <T> PersistableBundle.getValueByHash(key: String, type: Class<T>)
: T?
{
    // This must hash the same way as putValueByName, or values written by name are never found.
    return readValue(key.hashCode().toString(), type, null)
}

/**
 * Reads the value stored under [key]. Without a [protocol] a missing or mistyped value gives null,
 * with one a mistyped value throws [InvalidDataException].
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> PersistableBundle.readValue(key: String, type: Class<T>, protocol: ProtocolVersion?)
: T?
{
    val value = get(key)

    if (value != null) {
        // without a protocol only the part before the first "|" of a text is returned
        if (protocol == null && CharSequence::class.java.isAssignableFrom(type)) {
            // Any stored object is turned into text here, so an Int 5 read as String gives "5".
            // For example "abc|def|g" gives "abc", and text without "|" comes back whole.
            return value.toString().split("|", limit = 2)[0] as T
        }

        // byte, char and short arrays are stored as int arrays
        if (type == ByteArray::class.java && value is IntArray) {
            // Each Int is narrowed to its low 8 bits, so 300 becomes 44.
            val bytes = ByteArray(value.size)
            var index = 0
            for (element in value) {
                bytes[index++] = element.toByte()
            }
            return bytes as T
        }

        if (type == CharArray::class.java && value is IntArray) {
            val chars = CharArray(value.size)
            var index = 0
            for (element in value) {
                chars[index++] = element.toChar()
            }
            return chars as T
        }

        if (type == ShortArray::class.java && value is IntArray) {
            val shorts = ShortArray(value.size)
            var index = 0
            for (element in value) {
                shorts[index++] = element.toShort()
            }
            return shorts as T
        }

        // Class.isInstance is false for primitive classes, so a primitive type is swapped for its
        // boxed class before the check.
        var target: Class<*> = type

        if (target.isPrimitive) {
            target = when (target) {
                Int::class.javaPrimitiveType -> Int::class.javaObjectType
                Long::class.javaPrimitiveType -> Long::class.javaObjectType
                Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
                Short::class.javaPrimitiveType -> Short::class.javaObjectType
                Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
                Char::class.javaPrimitiveType -> Char::class.javaObjectType
                Float::class.javaPrimitiveType -> Float::class.javaObjectType
                Double::class.javaPrimitiveType -> Double::class.javaObjectType
                else -> target
            }
        }

        // A mismatch with no protocol falls through and returns null.
        if (target.isInstance(value)) {
            return value as T
        }

        if (protocol != null) {
            throw InvalidDataException(protocol, this, key, null)
        }
    }

    return null
}

fun <T> PersistableBundle.putValue(key: BundleKey<T>, value: T?)
{
    if (value != null) {
        // A null value writes nothing, so any earlier entry under the key stays in place.
        BundleWriter.put(null, "", key.key, value, this)
    }
}

fun <T> PersistableBundle.putValueByName(key: String, value: T?)
{
    if (value != null) {
        BundleWriter.put(null, "", key.hashCode().toString(), value, this)
    }
}

/**
 * A null packet or reply gives false.
 */
inline fun Packet?.isStrictMessage() = this?.reply?.strict ?: false

inline fun Packet?.isLenientMessage() = this?.reply?.lenient ?: false

inline fun PersistableBundle.getStringValue(key: String)
= getValueByHash(key, String::class.java)

inline fun PersistableBundle.throwProtocolError(protocol: ProtocolVersion, key: String, cause: Throwable?=null): Nothing
{
    throw InvalidDataException(protocol, this, key, cause)
}

inline fun PersistableBundle?.throwKeyError(protocol: ProtocolVersion, cause: Throwable?=null, key: BundleKey<*>?=null): Nothing
{
    // A null key is reported as a null key string.
    throw InvalidDataException(protocol, this, key?.key, cause)
}

inline fun Envelope.getRequestIdString()
    = idText

inline fun Envelope?.getRequestIdOrNull()
    = this?.idText

/**
 * LinkedHashMap keeps the chunks in insertion order.
 */
typealias NestedChunkMap = LinkedHashMap<BundleKey<PersistableBundle>, PersistableBundle>

fun newChunkMap(): NestedChunkMap
{
    return NestedChunkMap()
}

inline fun toBundleMap(vararg chunks: Pair<BundleKey<PersistableBundle>, PersistableBundle?>): NestedChunkMap
{
    // Pairs with a null bundle are dropped. A repeated key replaces the earlier value but keeps
    // its first position.
    val size = chunks.size
    val map = NestedChunkMap(size)

    chunks.forEach { (key, bundle) ->
        if (bundle != null)
            map += (key to bundle)
    }

    return map
}

// nested bundles are stored under their index followed by "-"
fun PersistableBundle.getNestedBundle(index: Int): PersistableBundle?
{
    // Returns null when the key is absent or holds something other than a bundle.
    return get("$index-") as? PersistableBundle
}

fun PersistableBundle.putNestedBundle(index: Int, value: PersistableBundle?)
{
    putPersistableBundle("$index-", value)
}

/**
 * Two null envelopes, or envelopes whose ids are both null, count as the same.
 */
inline infix fun Envelope?.isSameRequestId(requestId: Envelope?)
    = this?.id == requestId?.id

/**
 * A null envelope matches a null id string.
 */
inline infix fun Envelope?.hasRequestId(requestId: String?)
    = this?.idText == requestId

inline infix fun Envelope?.hasRequestUuid(requestId: UUID?)
    = this?.id == requestId
