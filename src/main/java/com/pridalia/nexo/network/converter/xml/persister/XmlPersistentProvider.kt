/*
 * Builds two Simple XML persisters that share one RegistryMatcher mapping Bytes and LocalDateTime
 * to their transforms; documentPersister also emits the XML declaration.
 */
package com.pridalia.nexo.network.converter.xml.persister

import com.pridalia.nexo.platformtypes.Bytes
import org.simpleframework.xml.core.Persister
import org.simpleframework.xml.stream.Format
import org.simpleframework.xml.transform.RegistryMatcher
import org.threeten.bp.LocalDateTime

class XmlPersistentProvider {
    private val matcher = RegistryMatcher()
        .also { matcher ->
            matcher.bind(Bytes::class.java, XmlBytesTransformer())
            matcher.bind(LocalDateTime::class.java, XmlCustomDateFormatTransformer())
        }

    val simplePersister = Persister(matcher)
    /**
     * The Format prolog string is written before the root element.
     */
    val documentPersister = Persister(matcher, Format("""<?xml version="1.0" encoding="UTF-8"?>"""))
}
