package com.pridalia.nexo.retailerapi

/** Result of the request.  */
enum class RTRResultType(val value: String) {
    /**
     * The value string is the wire form; matching on it is case-sensitive.
     */
    SUCCESS("Success"), FAILURE("Failure"), PARTIAL("Partial");
}
