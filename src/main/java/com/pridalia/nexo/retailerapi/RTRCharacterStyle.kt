/*
 * Lists the allowed character styles, each paired with its wire string.
 */
package com.pridalia.nexo.retailerapi

enum class RTRCharacterStyle(val value: String) {
    NORMAL("Normal"),
    BOLD("Bold"),
    ITALIC("Italic"),
    UNDERLINED("Underlined");
}
