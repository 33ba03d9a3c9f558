/*
 * Message types, where value holds the string the transformers read and write.
 */
package com.pridalia.nexo.retailerapi

enum class RTRMessageType(val value: String) {
    REQUEST("Request"),
    RESPONSE("Response"),
    NOTIFICATION("Notification");
}
