package io.renbeza.client.domain

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import io.renbeza.client.fromHexArray

/**
 * A batch type.
 *
 * @property type the type character
 */
class BatchType private constructor(val type: Char) {

    /**
     * The hex value of the type, or -1 if it is not a hex digit.
     */
    @Deprecated("As of 1.7.1, this cannot be reliably used", replaceWith = ReplaceWith("type"))
    val ordinal = try {
        // A '0' is put before the single character so it forms a full hex pair. Any exception from
        // parsing yields -1.
        fromHexArray(charArrayOf('0', type))[0].toInt()
    } catch (ignored: Throwable) {
        -1
    }

    override fun equals(other: Any?): Boolean {
        if (other !is BatchType) return false
        return other === this || type == other.type
    }

    override fun hashCode(): Int {
        // Hashes the character only, matching equals.
        return type.hashCode()
    }

    override fun toString(): String {
        return type.toString()
    }

    /**
     * Shared.
     */
    companion object Types {
        /**
         * Interned.
         */
        private val INSTANCES = ConcurrentHashMap<Char, BatchType>(16, 1.0f)

        /**
         * Gets this instance.
         *
         * @param type the ASCII value of the hex
         * @return the batch type
         */
        @JvmStatic fun of(type: Char): BatchType {
            // Accepts only '0'-'9', 'A'-'Z' and 'a'-'z': ':' follows '9', '[' follows 'Z' and '{'
            // follows 'z'. Anything else throws IllegalArgumentException.
            if ('0'.code > type.code || type.code >= ':'.code && ('A'.code > type.code || type.code >= '['.code) && ('a'.code > type.code || type.code >= '{'.code)) throw IllegalArgumentException("!$type")
            // If two callers race, putIfAbsent makes both get the instance stored first, so there
            // is one instance per character.
            return INSTANCES[type] ?: BatchType(type).let { INSTANCES.putIfAbsent(type, it) ?: it }
        }

        /**
         * Gets this instance.
         *
         * @param type the ASCII code or a hex - ambiguous, do not use.
         * @return the batch type
         *
         * @deprecated As of 1.7.1, use [of]
         * @see of
         */
        @JvmStatic @Deprecated("As of 1.7.1, use of(char)", ReplaceWith("of(char)")) fun of(type: Int): BatchType {
            // Only the first hex digit is kept: 26 gives "1a" and so '1', and -1 gives "ffffffff"
            // and so 'f'.
            return of(Integer.toHexString(type)[0])
        }

        /**
         * Gets this instance.
         *
         * @param type type, or null if blank
         * @return a batch type, or if no type is specified, then null
         */
        @JvmStatic fun of(type: String?): BatchType? {
            // Only the first character counts, and it is not trimmed. " 7" is not blank, so ' '
            // reaches of(Char) and throws.
            return if (type != null && type.isNotBlank()) of(type[0]) else null
        }
    }
}
