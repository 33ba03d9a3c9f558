/*
 * Simple XML transform that converts RTRMenuEntryTag to and from its wire text, such as
 * "Selectable".
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRMenuEntryTagTransformer : Transform<RTRMenuEntryTag> {
    override fun read(value: String?): RTRMenuEntryTag? {
        return RTRMenuEntryTag.values().firstOrNull { it.value == value }
    }

    override fun write(value: RTRMenuEntryTag?): String {
        // A null tag is written as an empty string.
        return value?.value ?: value?.name ?: ""
    }
}
