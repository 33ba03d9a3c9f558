/*
 * Hex-encodes and decodes byte and int arrays through Hex2, builds SHA-256 digests over a sequence
 * of optional byte chunks, and compares nullable collections and maps by content. When clobber is
 * set, the encoders pass the input array to fillRandom after its hex string is built.
 */
package io.renbeza.client.meta.util

import java.nio.charset.Charset
import java.security.MessageDigest

fun ByteArray?.encodeToString(clobber: Boolean = false): String? {
    if (this == null) {
        return null
    }

    // The hex string is built before the clobber step, so it reflects the array as it was passed
    // in.
    val hash = Hex2.bytesToHex(this)

    if (clobber) {
        fillRandom(this)
    }

    return hash
}

fun IntArray?.encodeToString(clobber: Boolean): String? {
    if (this == null) {
        return null
    }

    val hash = Hex2.intsToHex(this)

    if (clobber) {
        fillRandom(this)
    }

    return hash
}

fun String?.decodeString(charset: Charset = Charsets.UTF_8): String? =
    decodeBytes()?.let { String(it, charset) }

/**
 * Null entries are skipped, and an empty iterable yields the digest of empty input.
 */
fun digestAll(value: Iterable<ByteArray?>): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    value.forEach {
        if (it != null) {
            digest.update(it)
        }
    }
    return digest.digest()
}

fun <T> Iterable<T>?.contentEquals(other: Iterable<T>?): Boolean {
    // A null side counts as empty, so null equals an empty list.
    val left = this ?: listOf()
    val right = other ?: listOf()

    if (left === right) return true

    // Lists compare in order, but Sets use set equality, which ignores iteration order.
    if ((left is List<*> && right is List<*>) || (left is Set<*> && right is Set<*>)) {
        return left == right
    }

    // Any other pair of collections, such as a List against a Set, compares element by element in
    // iteration order, so [1, 2] matches a set iterating 1 then 2.
    if (left is Collection<*> && right is Collection<*> ) {
        if (left.size == right.size) {
            return left.zip(right).all { (l, r) -> l == r }
        } else {
            return false
        }
    }

    return left.toList() == right.toList()
}

fun <K,V> Map<K,V>?.mapContentEquals(other: Map<K,V>?): Boolean {
    val entries = this?.entries
    val otherEntries = other?.entries
    // Entry sets are Sets, so the maps compare without regard to order, and a null map equals an
    // empty one.
    return entries.contentEquals(otherEntries)
}

fun String?.decodeBytes(): ByteArray? =
    if (this == null) null else Hex2.hexToBytes(this)

fun sha256OfBytes(value: ByteArray, salt: String? = null): ByteArray {
    return sha256Chain(value, salt?.toByteArray())
}

fun sha256OfText(value: String, salt: String? = null): ByteArray {
    // The salt bytes are hashed after the value, not before it.
    return sha256Chain(value.toByteArray(), salt?.toByteArray())
}

/**
 * The value is hashed first, then the other chunks in order, with nulls skipped, so chaining (a,
 * null, b) gives the same digest as (a, b).
 */
fun sha256Chain(value: ByteArray?, vararg values: ByteArray?): ByteArray {
    val digest = MessageDigest.getInstance("SHA-256")
    value?.let { digest.update(it) }
    values.forEach {
        if (it != null) {
            digest.update(it)
        }
    }
    return digest.digest()
}

fun sha256OfInts(value: IntArray, salt: String? = null): ByteArray {
    // Each int is cut to its low byte before hashing, so 257 and 1 contribute the same byte.
    return sha256Chain(ByteArray(value.size) { value[it].toByte() }, salt?.toByteArray())
}

fun List<String?>?.decodeAll(): Array<ByteArray?>? =
    this?.map { it.decodeBytes() }?.toTypedArray()
