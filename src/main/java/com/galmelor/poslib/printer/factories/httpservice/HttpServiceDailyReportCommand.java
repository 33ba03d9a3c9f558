/*
 * Builds a daily report command for an HTTP-service printer from a report number, built once in
 * the constructor. After the command finishes with success or failure it may trigger a
 * printer-info request.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import android.content.Context;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;

public class HttpServiceDailyReportCommand extends HttpServiceAbstractCommand {


    public int reportNumber;

    public HttpServiceDailyReportCommand(Printer p, int reportNumber) {
        super(p, OrderPrintType.daily_report);

        this.reportNumber = reportNumber;
        this.message = initMessage();
    }

    /**
     * Ignores the context, print type and order and always uses report number 1.
     */
    public HttpServiceDailyReportCommand(Printer p, Context context, OrderPrintType orderPrintType, Order order) {
        this(p, 1);
    }

    public HttpServiceDailyReportCommand() {}

    @Override
    public String initMessage() {
        return "Z," + reportNumber + ",______,_,__;T,1,______,_,__;;;;;;";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // The follow-up runs after the base handling and only on SUCCESS or FAILED statuses. It
        // also needs a selected printer that supports GET_PRINTER_DATA and is not connected
        // through the app; a toast is shown before the printer-info intent is sent.
        if(status.equals(ResponseStatus.SUCCESS) || status.equals(ResponseStatus.FAILED) ){
            if(printer.isSelected() && printer.supportsMode(Mode.GET_PRINTER_DATA) && !printer.getConnectionType().equals(DeviceConnectionType.app)){
                app.showToast(app.getString(R.string.printing_get_printer_info_start), Toast.LENGTH_SHORT);
                PBLPrinterUtils.sendGetPrinterInfoIntent(app, printer, -1, -1);
            }
        }
    }

    @Override
    public long getResponseTimeout() {
        return 600;
    }
}
