/*
 * Pairs a result code with an optional detailed code, gives them value equality and renders them
 * as "code/detailed". Local codes are described through StatusCodes, and other long detailed codes
 * get a dash inserted.
 */
package io.renbeza.client.meta.dispatch

import io.renbeza.client.Failures
import java.util.Objects

internal class StatusCode(
    val code: ResultCode,
    val detailedCode: ResultCode?
) {

    /**
     * Equal only to another StatusCode whose code and detailed code are both equal.
     */
    override fun equals(other: Any?) = other is StatusCode && when {
        other === this -> true
        else -> code == other.code && detailedCode == other.detailedCode
    }

    override fun hashCode() = Objects.hash(code, detailedCode)

    override fun toString() = code.let {
        if (it.isLocal) StatusCodes.describe(it.code, true) else it
    }.toString().let {
        // Without a detailed code the string is only the main code, with no slash.
        when (val codeStr = formatCodes(code, detailedCode)) {
            null -> it
            else -> "$it/$codeStr"
        }
    }

    // Local detailed codes are described; other long detailed codes get a dash after their first three digits.
    fun formatCodes(code: ResultCode, detailedCode: ResultCode?): String? = when {
        detailedCode != null && detailedCode.isLocal ->
            StatusCodes.describeDetailed(if (code.isLocal) code.code else null, detailedCode.code, true)
        detailedCode == null -> null
        else -> {
            // A leading minus shifts the split point by one, so the sign stays in front of the
            // first three digits.
            val signOffset = if (detailedCode.code < 0) 1 else 0
            var n = detailedCode.code.toString()
            // Needs at least seven digits: 1234567 becomes "123-4567" and -1234567 becomes
            // "-123-4567", while 123456 stays unchanged.
            if (n.length >= 3 + 3 + 1 + signOffset) {
                n = "${n.substring(0, 3 + signOffset)}-${n.substring(3 + signOffset)}"
            }
            n
        }
    }

}
