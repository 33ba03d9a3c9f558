/*
 * Checks printer readiness instead of printing. initMessage opens a StarIO TCP port to the
 * printer's address, except for the app and pax_socket connection types, and then returns the
 * superclass result. processResponse reuses that port, or opens one if none is held, reads the
 * status, and always releases the port and clears the field. It reports FAILED when the printer is
 * offline, the cover is open, the receipt paper is empty, or no status could be read.
 * onPostExecute adds a non-fiscalization alert on failure when an order was given.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

public class StarRasterStatusCommand extends StarRasterAbstractCommand {

    public static final String LOG_TAG = "StarRasterStatusCommand";
    /**
     * Opened in initMessage and released and nulled in processResponse, so it holds a port only
     * between those two calls.
     */
    public StarIOPort port = null;

    public StarRasterStatusCommand() {}

    public StarRasterStatusCommand(Printer printer, POSlibApp app, Order order) {
        super(printer, app, OrderPrintType.other);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            String portName = "TCP:" + printer.getDeviceAddress();
            if (printer.getConnectionType() != DeviceConnectionType.app && printer.getConnectionType() != DeviceConnectionType.pax_socket) {
                // Empty port settings and a 10000 timeout. On failure the exception is logged and
                // port stays null, so processResponse tries again.
                port = StarIOPort.getPort(portName, "", 10000, app);
            }
        } catch (StarIOPortException e) {
            Log.i(LOG_TAG, e.toString(), e);
        }
        return super.initMessage();
    }

    @Override
    public void onPostExecute(ResponseStatus errorCode, String errorData, POSlibApp app, Transaction transaction) {
        super.onPostExecute(errorCode, errorData, app, transaction);

        // The order may be null because a status check can run without one. The alert needs the
        // order, so it is skipped in that case.
        if (errorCode == ResponseStatus.FAILED && order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
        }
    }

    @Override
    public long getResponseTimeout() {
        return 200;
    }

    @Override
    public ResponseStatus processResponse(String data, POSlibApp app) {

        StarPrinterStatus status = null;

        try {
            // Only the app type is skipped here, unlike initMessage, so a pax_socket printer gets
            // its port opened at this point.
            if (printer.getConnectionType() != DeviceConnectionType.app) {
                if (port == null) {
                    port = StarIOPort.getPort("TCP:" + printer.getDeviceAddress(), "", 10000, app);
                }
                status = port.retreiveStatus();
            }
        } catch (StarIOPortException e) {
            Log.e(LOG_TAG, e.toString(), e);
        } finally {
            // Releases the port whether the read succeeded or threw, and nulls the field so any
            // later check opens a fresh port.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Log.e(LOG_TAG, e.toString(), e);
                }
                port = null;
            }
        }

        // Online with the cover closed and paper present gives SUCCESS, and any one of the three
        // flags gives FAILED. A null status, from the app type or from an exception, also gives
        // FAILED.
        if (status != null) {
            if (status.offline == true || status.coverOpen == true || status.receiptPaperEmpty == true)
                return ResponseStatus.FAILED;
            return ResponseStatus.SUCCESS;
        }
        return ResponseStatus.FAILED;
    }

}
