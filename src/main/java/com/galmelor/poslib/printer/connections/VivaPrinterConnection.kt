/*
 * Adapts a Viva printer service to the printer-connection interface by turning Star raster
 * commands into bitmap print calls. initConnection must run first, because write and
 * closeConnection use the lateinit service it assigns. write prints each command's bitmaps in
 * slices and records the outcome in lastStatus. read turns that status into bytes or an exception.
 * closeConnection queues blank lines and starts printing.
 */
package com.galmelor.poslib.printer.connections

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
import com.galmelor.poslib.utils.printing.BitmapUtils
import com.galmelor.poslib.utils.viva.VivaPrinterService
import java.io.IOException

@Suppress("PrivatePropertyName")
class VivaPrinterConnection(transaction: Transaction, printer: Printer, app: POSlibApp) : AbstractPrinterConnection(transaction, printer, app, true) {


    /**
     * Volatile, so a status written by write is visible to read even when the two run on different
     * threads.
     */
    @Volatile
    private var lastStatus: ResponseStatus = ResponseStatus.UNKNOWN
    lateinit var vivaPrinterService: VivaPrinterService

    /**
     * Runs whatever the value of communicationSuccessful, and the result of PrintStart is not
     * checked.
     */
    override fun closeConnection(communicationSuccessful: Boolean) {
        vivaPrinterService.PrintStr(" ")
        vivaPrinterService.PrintStr(" ")
        vivaPrinterService.PrintStr(" ")
        vivaPrinterService.PrintStr(" ")
        vivaPrinterService.PrintStart()
    }

    override fun initConnection() {
        vivaPrinterService = app.vivaPrinterService
        vivaPrinterService.PrintInit(1, 16, 16, 0)
    }


    /**
     * SUCCESS reads back as the bytes of "OK", FAILED throws, and UNKNOWN gives an empty array.
     */
    @Throws(IOException::class)
    override fun read(): ByteArray {
        return if (lastStatus == ResponseStatus.SUCCESS) {
            "OK".toByteArray()
        } else if (lastStatus == ResponseStatus.FAILED) {
            throw IOException()
        } else ByteArray(0)
    }

    override fun write(command: AbstractCommand) {
        // Starts at SUCCESS, so the two no-op command types and any command that is not a
        // StarRasterAbstractCommand read back as "OK".
        lastStatus = ResponseStatus.SUCCESS
        // The when takes the first matching branch, so status and confirm commands print nothing
        // even if they also extend StarRasterAbstractCommand.
        when (command) {
            is StarRasterStatusCommand -> {}
            is StarRasterAppConfirmCommand -> {}
            is StarRasterAbstractCommand -> {
                Log.d(
                    VivaPrinterConnection::class.simpleName,
                    "Write: ${command::class.simpleName}"
                )
                lastStatus = ResponseStatus.UNKNOWN
                command.getBitmaps().forEach { bmp ->
                    val bitmaps = BitmapUtils.splitBitmap(bmp, 499)
                    bitmaps.forEach { bitmap ->
                        lastStatus = if (bitmap.height > 0) {
                            val attempt = vivaPrinterService.PrintBmp(bitmap)
                            // A non-zero PrintBmp result ends the write without calling PrintStart
                            if (attempt != 0) {
                                lastStatus = ResponseStatus.UNKNOWN
                                return
                            }
                            ResponseStatus.SUCCESS
                        } else ResponseStatus.SUCCESS
                    }
                }
                // Reached only after every slice was accepted; a non-zero result becomes FAILED,
                // which makes the next read throw IOException.
                lastStatus = if (vivaPrinterService.PrintStart() == 0) {
                    ResponseStatus.SUCCESS
                } else {
                    ResponseStatus.FAILED
                }
            }
            else -> {}
        }
    }

}
