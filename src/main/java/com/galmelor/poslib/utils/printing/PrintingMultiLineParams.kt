/*
 * Pairs a left and a right string that share one font size, typeface and Android text alignment.
 */
package com.galmelor.poslib.utils.printing

import android.text.Layout

/**
 * Being a data class, instances with equal field values compare equal.
 */
data class PrintingMultiLineParams(val leftString: String,
                                   val rightString: String,
                                   val fontSize: PrintingFontSize,
                                   val typeface: Int,
                                   val alignment: Layout.Alignment)
