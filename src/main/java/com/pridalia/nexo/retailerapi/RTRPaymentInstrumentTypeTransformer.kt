/*
 * Maps instrument types to and from XML text for Simple XML: unmatched text reads as null, and
 * null writes as empty text.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRPaymentInstrumentTypeTransformer : Transform<RTRPaymentInstrumentType?> {

    override fun read(value: String?): RTRPaymentInstrumentType? = RTRPaymentInstrumentType.values().firstOrNull { it.value == value }

    override fun write(value: RTRPaymentInstrumentType?): String = value?.value ?: value?.name ?: ""
}
