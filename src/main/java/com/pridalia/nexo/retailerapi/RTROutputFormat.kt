/*
 * Lists the output formats, each paired with its wire text.
 */
package com.pridalia.nexo.retailerapi

enum class RTROutputFormat(val value: String) {
    MESSAGEREF("MessageRef"),
    TEXT("Text"),
    XHTML("XHTML"),
    BARCODE("BarCode"),
    MENUENTRY("MenuEntry");
}
