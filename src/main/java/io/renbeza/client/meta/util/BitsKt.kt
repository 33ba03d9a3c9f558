/*
 * Builds and inspects int bit masks. The mask builders fold their arguments so the first one lands
 * in the highest used bit and the last in bit 0. The string helpers print those masks as
 * zero-padded binary with an optional prefix. Nullable Int receivers get a fixed answer instead of
 * failing.
 */
package io.renbeza.client.meta.util

// callback gets (bit, position); returns the position it accepted, otherwise the
// position of the last set bit, -1 if no bit is set and -2 for null
inline fun Int?.firstSetBitWhere(callback: (Int, Int) -> Boolean): Int {
    if (this == null) {
        return -2
    }
    var bits: Int = this
    var pos = -1
    while (true) {
        // lowestOneBit isolates the lowest remaining set bit, so bits are offered from low to
        // high; for 0b1010 the callback sees (2, 1) and then (8, 3), and if it accepts neither the
        // result is 3.
        val new = Integer.lowestOneBit(bits)
        if (new <= 0) {
            return pos
        } else {
            pos = Integer.numberOfTrailingZeros(new)
            if (callback(new, pos)) {
                return pos
            }
            // Clearing the bit just offered lets the next lowestOneBit find the next higher one,
            // and the loop ends once no bits are left.
            bits = bits and new.inv()
        }
    }
}

// returns 0 if none are null
fun maskOfNulls(vararg bits: Any?): Int =
    bits.foldIndexed(0) { pos, mask, it ->
        (mask shl (if (pos > 0) 1 else 0)) or (if (it == null) 1 else 0)
    }

// returns 0 if all are null
fun maskOfNonNulls(vararg bits: Any?): Int =
    bits.foldIndexed(0) { pos, mask, it ->
        (mask shl (if (pos > 0) 1 else 0)) or (if (it != null) 1 else 0)
    }

// returns null if null or 0
fun Int?.binaryOrNull(width: Int = 8, prefix: String = ""): String? {
    // padStart only widens, so values longer than width print in full, and a negative value prints
    // all 32 two's-complement digits.
    return if (this != null && this != 0) {
        "$prefix${Integer.toBinaryString(this).padStart(width, '0')}"
    } else {
        null
    }
}

/**
 * The shift is skipped for the first argument, so (true, false, true) gives 0b101 = 5; with more
 * than 32 arguments the earliest ones are shifted out.
 */
fun maskOfBooleans(vararg bits: Boolean): Int =
    bits.foldIndexed(0) { pos, mask, it ->
        (mask shl (if (pos > 0) 1 else 0)) or (if (it) 1 else 0)
    }

fun Int?.binaryString(width: Int = 8, prefix: String = ""): String =
    this?.let { "$prefix${Integer.toBinaryString(it).padStart(width, '0')}" } ?: ""

fun prefixedBinaryOfNulls(prefix: String, vararg bits: Any?): String {
    val mask = maskOfNulls(*bits)
    // Padding to the argument count keeps leading zeros, so prefix "n" with arguments (1, null)
    // gives mask 1 and the string "n01".
    return "$prefix${Integer.toBinaryString(mask).padStart(bits.size, '0')}"
}

fun binaryOf(vararg bits: Boolean): String {
    val mask = maskOfBooleans(*bits)
    return Integer.toBinaryString(mask).padStart(bits.size, '0')
}

fun prefixedBinaryOfNonNulls(prefix: String, vararg bits: Any?): String {
    val mask = maskOfNonNulls(*bits)
    return "$prefix${Integer.toBinaryString(mask).padStart(bits.size, '0')}"
}

// returns null if null or all false
fun BooleanArray?.binaryOrNull(prefix: String = ""): String? {
    if (this != null) {
        val mask = maskOfBooleans(*this)
        if (mask != 0) {
            return "$prefix${Integer.toBinaryString(mask).padStart(size, '0')}"
        }
    }
    return null
}

fun prefixedBinaryOf(prefix: String, vararg bits: Boolean): String {
    val mask = maskOfBooleans(*bits)
    return "$prefix${Integer.toBinaryString(mask).padStart(bits.size, '0')}"
}

fun BooleanArray.binary(prefix: String = ""): String {
    val mask = maskOfBooleans(*this)
    return "$prefix${Integer.toBinaryString(mask).padStart(size, '0')}"
}

// is any bit of mask set?
fun Int?.hasAnyBit(mask: Int): Boolean {
    val value = this ?: return false
    // A zero mask or a zero or null value always answers false.
    return (value != 0 && mask != 0) && (value and mask) != 0
}

// is mask == value & mask ?
fun Int?.hasAllBits(mask: Int): Boolean {
    val value = this ?: return false
    // A zero mask answers false here, although value & 0 == 0 would hold for any value.
    return (value != 0 && mask != 0) && ((value and mask) == mask)
}

fun Int?.withBits(mask: Int): Int {
    // A null receiver counts as 0, so the result is just mask.
    return this?.or(mask) ?: mask
}

fun Int?.withoutBits(mask: Int): Int {
    // A null receiver counts as 0, so the result is 0 whatever mask is.
    return this?.and(mask.inv()) ?: 0
}
