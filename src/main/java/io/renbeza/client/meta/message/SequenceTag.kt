/*
 * Holds a sequence number and direction. A reply prints as "<=5", otherwise as "5=>".
 */
package io.renbeza.client.meta.message

data class SequenceTag(
    val seq: Int,
    val reply: Boolean
)
{
    override fun toString(): String
    {
        val s = seq

        return if (reply) "<=$s" else "$s=>"
    }
}
