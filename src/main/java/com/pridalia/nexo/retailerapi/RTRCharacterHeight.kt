/*
 * Lists the allowed character heights, each paired with its wire string.
 */
package com.pridalia.nexo.retailerapi

enum class RTRCharacterHeight(val value: String) {
    SINGLEHEIGHT("SingleHeight"),
    DOUBLEHEIGHT("DoubleHeight"),
    HALFHEIGHT("HalfHeight");
}
