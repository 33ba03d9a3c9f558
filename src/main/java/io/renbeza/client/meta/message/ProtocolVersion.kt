/*
 * Holds a protocol version as a format and a version number, printed as "format.version".
 */
package io.renbeza.client.meta.message

import kotlin.math.sign

class ProtocolVersion(
    val version: Int,
    val format: Int =1
)
: Comparable<ProtocolVersion>
{
    override fun compareTo(other: ProtocolVersion): Int
    {
        // Format is compared first, so 2.1 ranks above 1.9. Version only breaks ties.
        val formatSign = (format - other.format).sign

        if (formatSign != 0)
            return formatSign

        return (version - other.version).sign
    }

    override fun equals(other: Any?): Boolean
    {
        return other is ProtocolVersion && (other === this || (version == other.version && format == other.format))
    }

    override fun hashCode(): Int
    {
        // Equal versions give equal products, but distinct ones can collide: 1.6 and 2.3 both hash
        // to 6.
        return format * version
    }

    override fun toString(): String
    {
        return "$format.$version"
    }
}
