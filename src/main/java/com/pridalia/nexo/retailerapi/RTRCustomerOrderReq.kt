/*
 * Three order-state choices, each carrying the exact wire text that the transformers match.
 */
package com.pridalia.nexo.retailerapi

enum class RTRCustomerOrderReq(val value: String) {

    OPEN("Open"),

    CLOSED("Closed"),

    BOTH("Both");
}
