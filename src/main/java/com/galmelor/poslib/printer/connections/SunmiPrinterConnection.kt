/*
 * Prints raster commands on a Sunmi printer by merging each command's bitmaps into one image and
 * handing it to SunmiPrinterService. write leaves status at SUCCESS for status, confirm and
 * non-raster commands, and sets UNKNOWN while a raster print is pending; the shared emptyCallback
 * then records the outcome. read turns status into "OK", an IOException or an empty array.
 * initConnection must run before write or closeConnection.
 */
package com.galmelor.poslib.printer.connections

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import com.galmelor.poslib.POSlibApp
import com.galmelor.poslib.db.beans.Printer
import com.galmelor.poslib.enums.ResponseStatus
import com.galmelor.poslib.printer.AbstractCommand
import com.galmelor.poslib.printer.AbstractPrinterConnection
import com.galmelor.poslib.printer.Transaction
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAbstractCommand
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAppConfirmCommand
import com.galmelor.poslib.printer.factories.star.raster.StarRasterStatusCommand
import com.sunmi.peripheral.printer.InnerResultCallback
import com.sunmi.peripheral.printer.SunmiPrinterService
import java.io.IOException

class SunmiPrinterConnection(
    transaction: Transaction, printer: Printer,
    app: POSlibApp,
) : AbstractPrinterConnection(transaction, printer, app, true) {

    lateinit var sunmiPrinterService: SunmiPrinterService
    @Volatile
    private var status = ResponseStatus.UNKNOWN

    override fun initConnection() {
        sunmiPrinterService = app.sunmiPrinter
    }

    override fun read(): ByteArray {
        return when (status) {
            ResponseStatus.SUCCESS -> "OK".toByteArray()
            ResponseStatus.FAILED -> throw IOException()
            else -> byteArrayOf()
        }
    }

    override fun write(command: AbstractCommand) {
        // Skipped commands keep this value, so read reports them done at once.
        status = ResponseStatus.SUCCESS
        if (command is StarRasterStatusCommand) {
            return
        } else if (command is StarRasterAppConfirmCommand) {
            return
        } else if (command is StarRasterAbstractCommand) {
            Log.d(SunmiPrinterConnection::class.simpleName, "Write: ${command::class.simpleName}")
            // Pending until emptyCallback answers; read returns an empty array meanwhile.
            status = ResponseStatus.UNKNOWN
            val bitmaps = command.bitmaps
            val bitmapMerged = mergeBitmaps(bitmaps, command)
            if (bitmapMerged.height > 0) {
                sunmiPrinterService.printBitmap(bitmapMerged, emptyCallback)
            } else {
                status = ResponseStatus.SUCCESS
            }
        }
    }

    override fun closeConnection(communicationSuccessful: Boolean) {
        // Feeds four lines; it shares emptyCallback, so a failure here still sets status to
        // FAILED.
        sunmiPrinterService.lineWrap(4, emptyCallback)
    }

    /**
     * Each bitmap is drawn at x 0 below the previous one, on a canvas starWidth wide and as high
     * as all heights summed, so heights 100 and 50 give 150 rows.
     */
    private fun mergeBitmaps(bitMaps: MutableList<Bitmap>, abstractCommand: StarRasterAbstractCommand): Bitmap {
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

    /**
     * Shared by every call on this connection; only onPrintResult, onRaiseException and a false
     * onRunResult change status.
     */
    private val emptyCallback = object : InnerResultCallback() {
        // Only code 0 counts as success; any other code sets FAILED.
        override fun onPrintResult(code: Int, msg: String?) {
            Log.d(SunmiPrinterConnection::class.simpleName, "onPrintResult: $code $msg")
            status = if (code == 0) ResponseStatus.SUCCESS else ResponseStatus.FAILED
        }

        override fun onRaiseException(code: Int, msg: String?) {
            Log.d(SunmiPrinterConnection::class.simpleName, "onRaiseException: $code $msg")
            status = ResponseStatus.FAILED
        }

        // Logs only; status is not touched.
        override fun onReturnString(result: String?) {
            Log.d(SunmiPrinterConnection::class.simpleName, "onReturnString: $result")
        }

        // A true result leaves status unchanged, so it cannot hide a failure reported earlier.
        override fun onRunResult(isSuccess: Boolean) {
            Log.d(SunmiPrinterConnection::class.simpleName, "onRunResult: $isSuccess")
            if (!isSuccess)
                status = ResponseStatus.FAILED
        }
    }
}
