/*
 * Hook that gets a failure and the current receipt layout and returns a layout to use; the default
 * hands back the given layout.
 */
package io.renbeza.client.meta.format

import io.renbeza.client.meta.format2.ReceiptLayout
import java.io.IOException

fun interface ErrorHandler {

    @Throws(IOException::class)
    fun handle(e: Exception, template: ReceiptLayout): ReceiptLayout?

    companion object Default {

        // Ignores the error and keeps the given template.
        @JvmStatic
        val DEFAULT: ErrorHandler = ErrorHandler { _, template -> template }

    }

}
