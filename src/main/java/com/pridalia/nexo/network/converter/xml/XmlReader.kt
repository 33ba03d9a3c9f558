/*
 * Reads XML into the given class with the provider's simplePersister.
 */
package com.pridalia.nexo.network.converter.xml

import com.pridalia.nexo.network.converter.xml.persister.XmlPersistentProvider
import java.io.Reader

internal class XmlReader(xmlPersistentProvider: XmlPersistentProvider) {
    private val simplePersister = xmlPersistentProvider.simplePersister
    /**
     * strict=false lets unmatched XML elements pass instead of failing.
     */
    fun <T> read(type: Class<out T>, source: Reader): T = simplePersister.read(type, source, false)
}
