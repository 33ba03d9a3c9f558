/*
 * Message classes, where value holds the string the transformers read and write.
 */
package com.pridalia.nexo.retailerapi

enum class RTRMessageClass(val value: String) {
    SERVICE("Service"),
    DEVICE("Device"),
    EVENT("Event");
}
