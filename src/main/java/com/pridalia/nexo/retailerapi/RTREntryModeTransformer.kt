/*
 * Simple XML transform for RTREntryMode.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTREntryModeTransformer : Transform<RTREntryMode> {

    /**
     * Returns null, without throwing, for null or unmatched text.
     */
    override fun read(value: String?): RTREntryMode? = RTREntryMode.values().firstOrNull { it.value == value }

    override fun write(value: RTREntryMode?): String = value?.value ?: value?.name ?: ""
}
