/*
 * Simple XML transform for RTRCustomerOrderReq text values.
 */
package com.pridalia.nexo.retailerapi

import org.simpleframework.xml.transform.Transform

class RTRCustomerOrderReqTransformer : Transform<RTRCustomerOrderReq> {

    /**
     * Unknown or null text gives null instead of throwing.
     */
    override fun read(value: String?): RTRCustomerOrderReq? = RTRCustomerOrderReq.values().firstOrNull { it.value == value }

    override fun write(value: RTRCustomerOrderReq?): String = value?.value ?: value?.name ?: ""
}
