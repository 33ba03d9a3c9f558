/*
 * Lists the allowed character widths, each paired with its wire string.
 */
package com.pridalia.nexo.retailerapi

enum class RTRCharacterWidth(val value: String) {
    SINGLEWIDTH("SingleWidth"),
    DOUBLEWIDTH("DoubleWidth");
}
