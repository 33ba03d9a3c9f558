/*
 * Sends log records to a Logger2 delegate, either as one call per message or split by newline and
 * maximum length. It fans out to several delegates when the delegate is Iterable. Factory.create
 * chooses the printer, and the composite builds one single-delegate printer per member, each
 * paired with a level. Print failures are caught and reported to InternalLog at level 3 instead of
 * being thrown.
 */
package io.renbeza.client.meta.logging3

import io.renbeza.client.meta.logging2.LogScope
import io.renbeza.client.meta.logging2.Logger2
import io.renbeza.client.meta.logging2.levelFor
import java.io.Closeable

/**
 * Prints log records to a delegate logger and keeps count of what was printed.
 */
abstract class Printer2(val delegate: Logger2) {

    abstract fun print(scope: LogScope, tag: LogRecord2, msg: String, throwable: Throwable?, vararg args: Any?)

    abstract fun close()

    /**
     * printedLines counts messages; printedCount counts one per message in SingleLinePrinter but
     * characters consumed in LineSplittingPrinter.
     */
    @Volatile
    var printedLines: Long = 0
    @Volatile
    var printedCount: Long = 0

    companion object Factory {

        /**
         * Creates a printer for one or multiple delegates.
         */
        @JvmStatic
        fun create(delegate: Logger2) =
                when (delegate) {
                    is Iterable<*> -> CompositePrinter(delegate)
                    else -> createPrinter(delegate)
                }

        /**
         * Creates a generic printer for a single delegate.
         */
        @JvmStatic
        fun createPrinter(delegate: Logger2): Printer2 {
            val options = delegate.options
            val fixedLevel = options.fixedLevel
            return when {
                // The fixed level value becomes the maximum piece length; without one, only
                // newlines split, since Int.MAX_VALUE never cuts a line.
                fixedLevel != null || options.isEnabled -> LineSplittingPrinter(delegate, fixedLevel ?: Int.MAX_VALUE)
                else -> SingleLinePrinter(delegate)
            }
        }

        @JvmStatic
        private fun logDebug(tag: LogRecord2, msg: String, t: Throwable?, vararg args: Any?) {
            InternalLog.get().log(3, tag, msg, t, *args)
        }
    }

    /**
     * Prints each message with a single call to the delegate.
     */
    internal class SingleLinePrinter(delegate: Logger2) : Printer2(delegate) {

        override fun print(scope: LogScope, tag: LogRecord2, msg: String, throwable: Throwable?, vararg args: Any?) {
            try {
                delegate.log(scope, tag, msg, throwable, *args)
                // Counters rise only after the delegate returns, so a failed call counts nothing.
                printedCount++
                printedLines++
            } catch (print: Throwable) {
                logDebug(tag, "Single line print error", print, *args)
            }
        }

        override fun close() {
            val closeable = delegate as? Closeable
            closeable?.close()
        }

        override fun toString() = "Printer[$delegate; printed: ${printedLines}]"
    }

    /**
     * Creates a new line for each new line character and/or when message is too long.
     */
    internal class LineSplittingPrinter(delegate: Logger2, private val maxLineLength: Int) : Printer2(delegate) {

        override fun print(scope: LogScope, tag: LogRecord2, msg: String, throwable: Throwable?, vararg args: Any?) {
            var t = throwable
            var i = 0
            val l = msg.length

            try {
                while (i < l) {
                    var n = msg.indexOf('\n', i)
                    if (n == -1) n = l

                    while (true) {
                        // Example with maxLineLength 4: "abcdefghij" is sent as "abcd", "efgh" and
                        // "ij", and the throwable goes only with the first piece.
                        val stop = i + kotlin.math.min(n - i, maxLineLength)
                        delegate.log(scope, tag, msg.substring(i, stop), t) // emit throwable on first
                        t = null
                        i = stop
                        if (i >= n) break
                    }

                    // An empty line between two newlines is sent as an empty string: "a\n\nb"
                    // gives "a", "" and "b".
                    i++ // skip newline
                }

                // Adds the position reached, which for a message not ending in a newline is its
                // length plus one: "ab\ncd" adds 6. An empty message sends nothing, not even the
                // throwable, but still counts one line.
                printedCount += i
                printedLines++
            } catch (print: Throwable) {
                // Pieces already sent stay sent; the number shown is the position reached in msg.
                logDebug(tag, "Multiline print error ($i)", print, *args)
            }
        }

        override fun close() {
            val closeable = delegate as? Closeable
            closeable?.close()
        }

        override fun toString() =
                if (maxLineLength == Int.MAX_VALUE) "Printer[$delegate; new-lines; printed: $printedLines/$printedCount]"
                else "Printer[$delegate; max-length: $maxLineLength; new-lines; printed: $printedLines/$printedCount]"
    }

    /**
     * Keeps one printer per delegate and prints to those whose level is enabled for the record.
     */
    internal class CompositePrinter(delegate: Logger2) : Printer2(delegate) {

        /**
         * Each member gets its own printer from createPrinter and a level from levelFor, both
         * computed once when the composite is built.
         */
        val printers = (delegate as Iterable<Logger2>).map { options -> levelFor(options.options) to createPrinter(options) }

        override fun print(scope: LogScope, tag: LogRecord2, msg: String, throwable: Throwable?, vararg args: Any?) {
            for ((level, printer) in printers) {
                // A record can reach several members or none, and the composite's own counters are
                // never updated.
                if (scope.isEnabledFor(tag.getPriority(), level)) {
                    printer.print(scope, tag, msg, throwable, *args)
                }
            }
        }

        override fun close() {
            var error: Throwable? = null
            printers.forEach { (_, printer) ->
                try {
                    printer.close()
                } catch (e: Throwable) {
                    // Every printer is closed even after a failure; the first error is thrown at
                    // the end, with later ones attached as suppressed.
                    if (error == null) error = e else error?.addSuppressed(e)
                }
            }
            error?.let { throw it }
        }

        override fun toString() = "CompositePrinter${printers}"
    }
}
