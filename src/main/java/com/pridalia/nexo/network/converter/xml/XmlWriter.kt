/*
 * Writes objects as XML into byte streams through the provider's persisters; the compact form
 * writes pretty XML first, then trims and joins its lines.
 */
package com.pridalia.nexo.network.converter.xml

import com.pridalia.nexo.network.converter.xml.persister.XmlPersistentProvider
import com.pridalia.nexo.network.converter.xml.persister.XmlToCompactModeConverter
import java.io.ByteArrayOutputStream

internal class XmlWriter(private val persisterProvider: XmlPersistentProvider) {
    private val compactConverter = XmlToCompactModeConverter()

    fun <T> writeCompactXml(input: T?, isDocument: Boolean = false): ByteArrayOutputStream =
        compactConverter.compact(writePrettyXml(input, isDocument))

    fun <T> writePrettyXml(input: T?, isDocument: Boolean = false): ByteArrayOutputStream {
        // isDocument picks documentPersister, whose Format emits the XML declaration; otherwise
        // the non-null simplePersister wins the elvis.
        val persister = (if (isDocument) null else persisterProvider.simplePersister)
            ?: persisterProvider.documentPersister

        val stream = ByteArrayOutputStream()
        persister.write(input, stream)
        return stream
    }
}
