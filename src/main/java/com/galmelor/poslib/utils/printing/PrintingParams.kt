/*
 * Holds one text string with its font size, typeface and Android text alignment.
 */
package com.galmelor.poslib.utils.printing

import android.text.Layout

/**
 * The typeface is a plain Int rather than a typed value.
 */
data class PrintingParams(val text: String,
                          val fontSize: PrintingFontSize,
                          val typeface: Int,
                          val alignment: Layout.Alignment)
