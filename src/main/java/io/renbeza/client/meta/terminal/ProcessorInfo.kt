package io.renbeza.client.meta.terminal

/**
 * The payment provider the payment app reports in its session: a value naming it and optional
 * details.
 */
class ProcessorInfo private constructor(val value: String, val details: String?) {

    companion object {
        @JvmStatic
        fun of(value: String, details: String?): ProcessorInfo = ProcessorInfo(value, details)
    }

    override fun equals(other: Any?): Boolean = other is ProcessorInfo && value == other.value && details == other.details

    override fun hashCode(): Int = value.hashCode() * 31 + (details?.hashCode() ?: 0)

    override fun toString(): String = if (details != null) "$value ($details)" else value
}
