package io.renbeza.client.meta.dispatch

import io.renbeza.client.Tier
import java.util.Objects

/**
 * Renbeza specific result code together with the tier it originates from.
 *
 * @param code Code for this result.
 * @param origin Origin of the code, specifically the tier that produced this result.
 * @param detailed Indicates whether this result code is for reporting local details.
 */
internal class ResultCode(
    val code: Int,
    val origin: Tier = Tier.LOCAL,
    val detailed: Boolean = false
) {

    val isLocal: Boolean
        get() = origin.local

    fun negate(): ResultCode {
        // Local codes and codes that are already negative stay as they are, so negating twice
        // gives the same result; for example a remote 5 becomes -5 and stays -5.
        return when (origin.local || code < 0) {
            true -> this
            else -> ResultCode(-code, origin, detailed)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Instances are compared by value, so equal code, origin and detailed flag make two
        // results equal.
        if (other !is ResultCode) return false
        if (other === this) return true
        return code == other.code && detailed == other.detailed && origin == other.origin
    }

    override fun hashCode(): Int {
        return Objects.hash(code, origin, detailed)
    }

    override fun toString(): String {
        // Only the code is printed; origin and detailed are left out.
        return code.toString()
    }
}
