/*
 * Prints raster commands through the Sunmi PrinterX LineApi with transaction mode on. For a raster
 * command write merges the bitmaps into one image, prints it dithered and centred, and commits it
 * with printTrans, whose PrintResult sets status; status, confirm and non-raster commands leave
 * status at SUCCESS. read maps status to "OK", an IOException or an empty array while pending.
 * closeConnection commits a blank dividing line and autoOut but only logs that result.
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
import com.sunmi.printerx.api.LineApi
import com.sunmi.printerx.api.PrintResult
import com.sunmi.printerx.enums.Align
import com.sunmi.printerx.enums.DividingLine
import com.sunmi.printerx.enums.ImageAlgorithm
import com.sunmi.printerx.style.BitmapStyle
import java.io.IOException

class SunmiPrinterXConnection(
    transaction: Transaction, printer: Printer,
    app: POSlibApp,
) : AbstractPrinterConnection(transaction, printer, app, true) {

    lateinit var lineApi: LineApi
    @Volatile
    private var status = ResponseStatus.UNKNOWN

    override fun initConnection() {
        lineApi = app.sunmiPrinterX.lineApi()
        // write and closeConnection each finish their lines with printTrans, which reports back
        // through a PrintResult.
        lineApi.enableTransMode(true)
    }

    override fun read(): ByteArray {
        return when (status) {
            ResponseStatus.SUCCESS -> "OK".toByteArray()
            ResponseStatus.FAILED -> throw IOException()
            else -> byteArrayOf()
        }
    }

    override fun write(command: AbstractCommand) {
        // Commands that print nothing keep this value and read back as "OK" immediately.
        status = ResponseStatus.SUCCESS
        if (command is StarRasterStatusCommand) {
            return
        } else if (command is StarRasterAppConfirmCommand) {
            return
        } else if (command is StarRasterAbstractCommand) {
            Log.d(SunmiPrinterXConnection::class.simpleName, "Write: ${command::class.simpleName}")
            // UNKNOWN until onResult runs, so read returns an empty array meanwhile.
            status = ResponseStatus.UNKNOWN
            val bitmaps = command.bitmaps
            val bitmapMerged = mergeBitmaps(bitmaps, command)
            if (bitmapMerged.height > 0) {
                val style = BitmapStyle.getStyle()
                style.setAlgorithm(ImageAlgorithm.DITHERING)
                style.setAlign(Align.CENTER)
                lineApi.printBitmap(bitmapMerged, style)
                lineApi.printTrans(object : PrintResult() {
                    override fun onResult(resulCode: Int, message: String?) {
                        Log.d(SunmiPrinterXConnection::class.simpleName, "Print bitmap result code: $resulCode, message:$message")
                        // Result code 0 gives SUCCESS; anything else gives FAILED, which makes
                        // read throw.
                        status = if (resulCode == 0) ResponseStatus.SUCCESS else ResponseStatus.FAILED
                    }
                })
            } else {
                status = ResponseStatus.SUCCESS
            }
        }
    }

    override fun closeConnection(communicationSuccessful: Boolean) {
        // The result of this closing job only goes to the log and never changes status.
        lineApi.printDividingLine(DividingLine.EMPTY, 30)
        lineApi.autoOut()
        lineApi.printTrans(object : PrintResult() {
            override fun onResult(resulCode: Int, message: String?) {
                Log.d(SunmiPrinterXConnection::class.simpleName, "Auto out result code: $resulCode, message:$message")
            }
        })
    }

    /**
     * Stacks bitmaps top to bottom at x 0 on a canvas starWidth wide; heights 120 and 80 give a
     * 200-high image, the second drawn at y 120.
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
}
