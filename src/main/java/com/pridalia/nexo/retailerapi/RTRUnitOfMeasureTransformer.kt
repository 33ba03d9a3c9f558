/*
 * Converts unit-of-measure enum constants to and from XML text for Simple XML; unmatched text
 * reads as null, and null writes as empty.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

internal class RTRUnitOfMeasureTransformer : Transform<RTRUnitOfMeasure?> {

    override fun read(value: String?): RTRUnitOfMeasure? {
        return RTRUnitOfMeasure.values().find { it.value == value }
    }

    override fun write(value: RTRUnitOfMeasure?): String {
        return value?.value ?: value?.name ?: ""
    }
}
