/*
 * Simple XML transform that stores Bytes as their UTF-8 text rather than hex, matching the JSON
 * Bytes adapter.
 */
package com.pridalia.nexo.network.converter.xml.persister

import com.pridalia.nexo.platformtypes.Bytes
import org.simpleframework.xml.transform.Transform

internal class XmlBytesTransformer : Transform<Bytes> {
    override fun read(value: String): Bytes {
        return Bytes(value.toByteArray())
    }

    override fun write(value: Bytes): String {
        return value.value.toString(Charsets.UTF_8)
    }
}
