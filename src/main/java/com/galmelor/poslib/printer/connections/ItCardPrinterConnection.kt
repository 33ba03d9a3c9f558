/*
 * Prints raster commands through the UPrinter service by stacking their bitmaps into PNG images
 * and starting print jobs, while status and other commands count as done at once. write resets
 * status, splits a raster command into parts whenever buffered bitmap bytes pass maxChunkBytes,
 * and prints the last part with finish set. Print listeners run asynchronously and write status,
 * which read turns into "OK", an IOException, or an empty array while still pending.
 * initConnection must run first, since printerITCard is lateinit.
 */
package com.galmelor.poslib.printer.connections

import android.graphics.Bitmap
import android.graphics.Canvas
import com.galmelor.poslib.POSlibApp
import com.galmelor.poslib.db.beans.Printer
import com.galmelor.poslib.enums.ResponseStatus
import com.galmelor.poslib.printer.AbstractCommand
import com.galmelor.poslib.printer.AbstractPrinterConnection
import com.galmelor.poslib.printer.Transaction
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAbstractCommand
import com.galmelor.poslib.printer.factories.star.raster.StarRasterStatusCommand
import com.brirara.apiservice.aidl.printer.OnPrintListener
import com.brirara.apiservice.aidl.printer.UPrinter
import java.io.ByteArrayOutputStream
import java.io.IOException

class ItCardPrinterConnection(
    transaction: Transaction, printer: Printer,
    app: POSlibApp,
) : AbstractPrinterConnection(transaction, printer, app, true) {

    lateinit var printerITCard: UPrinter
    @Volatile
    private var status = ResponseStatus.UNKNOWN
    /**
     * Limit on the summed Bitmap.byteCount before a part is printed; an ARGB_8888 bitmap 500 wide
     * and 1,001 high counts 2,002,000 bytes and passes it alone.
     */
    private val maxChunkBytes = 2_000_000
    @Volatile
    private var bytesBuffered = 0

    override fun initConnection() {
        printerITCard = UPrinter.Stub.asInterface(app.itCardService.printer)
    }

    override fun read(): ByteArray {
        return when (status) {
            ResponseStatus.SUCCESS -> "OK".toByteArray()
            ResponseStatus.FAILED -> throw IOException()
            else -> byteArrayOf()
        }
    }

    override fun write(command: AbstractCommand?) {
        // Set first so status commands and non-raster commands read back as "OK" right away.
        status = ResponseStatus.SUCCESS
        if (command is StarRasterStatusCommand) {
            return
        } else if (command is StarRasterAbstractCommand) {
            // Stays UNKNOWN, so read returns an empty array, until the last part's onFinish runs.
            status = ResponseStatus.UNKNOWN
            val bitmaps = mutableListOf<Bitmap>()
            for (bitmap in command.bitmaps) {
                bytesBuffered += bitmap.byteCount
                bitmaps.add(bitmap)
                // Print the collected part once the buffered bitmap data exceeds the limit
                if (bytesBuffered > maxChunkBytes && bitmap !== command.bitmaps.last()) {
                    val bStream = ByteArrayOutputStream()
                    val bitmapMerged = mergeBitmaps(bitmaps, command)
                    bitmapMerged.compress(Bitmap.CompressFormat.PNG, 100, bStream)
                    // Each part is merged, encoded as lossless PNG and queued before printPart
                    // starts it.
                    printerITCard.addImage(1, bStream.toByteArray())
                    printPart(false)
                    // Start the list afresh for the next part; printPart already reset
                    // bytesBuffered.
                    bitmaps.clear()
                }
            }

            // Remaining bitmaps are always printed; the last bitmap never flushes a part, so the
            // list still holds at least it here.
            val bStream = ByteArrayOutputStream()
            val bitmapMerged = mergeBitmaps(bitmaps, command)
            bitmapMerged.compress(Bitmap.CompressFormat.PNG, 100, bStream)
            printerITCard.addImage(1, bStream.toByteArray())

            printPart(true)
        }
    }

    /**
     * Resets the byte counter and starts printing what was queued; only a finishing part's
     * onFinish sets SUCCESS, and it never clears a FAILED left by an earlier part's onError.
     */
    fun printPart(finish: Boolean) {
        bytesBuffered = 0
        printerITCard.startPrint(object : OnPrintListener.Stub() {
            override fun onFinish() {
                if (finish && status != ResponseStatus.FAILED)
                    status = ResponseStatus.SUCCESS
            }

            override fun onError(error: Int) {
                status = ResponseStatus.FAILED
            }
        })
    }

    /**
     * Cuts the paper in its own print job; its results are ignored and status is left as it is.
     */
    override fun closeConnection(communicationSuccessful: Boolean) {
        printerITCard.autoCutPaper()
        printerITCard.startPrint(object : OnPrintListener.Stub() {
            override fun onFinish() {
            }

            override fun onError(error: Int) {
            }
        })
    }

    /**
     * Stacks the bitmaps top to bottom at x 0 on a canvas starWidth wide: heights 200 and 300 give
     * a 500-high image with the second drawn at y 200.
     */
    fun mergeBitmaps(bitMaps: MutableList<Bitmap>, abstractCommand: StarRasterAbstractCommand): Bitmap {
        val sumHeight = bitMaps.sumOf { it.height }
        val bitMapFull = Bitmap.createBitmap(abstractCommand.starWidth, sumHeight, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bitMapFull)
        var changeHeight = 0F

        for (i in bitMaps) {
            cv.drawBitmap(i, 0f, changeHeight, null)
            changeHeight += i.height
        }
        return bitMapFull
    }
}
