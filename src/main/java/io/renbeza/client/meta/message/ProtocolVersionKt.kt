/*
 * Packs the format into the high 16 bits and the version into the low 16; decoding sign-extends
 * the version.
 */
package io.renbeza.client.meta.message

fun ProtocolVersion.encodeVersion(): Int
{
    return (format shl 16) or version
}

fun Int.decodeVersion(): ProtocolVersion
{
    return ProtocolVersion(toShort().toInt(), this ushr 16)
}
