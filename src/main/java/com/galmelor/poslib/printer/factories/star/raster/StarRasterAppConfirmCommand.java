/*
 * Acts as a confirmation step with an empty message that reads any printer response as success;
 * its work happens after execution. For transactions from a connected app it reports the print
 * outcome back to that app, and for kitchen notifications and receipts it also sends a print
 * intent. For local transactions it records an OrderPrintEvent whose receipt status reflects the
 * outcome, provided an order was supplied.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.app.AppSendConnectionUtils;
import com.galmelor.poslib.printer.factories.escpos.EPosAbstractCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.io.IOException;

public class StarRasterAppConfirmCommand extends EPosAbstractCommand implements OnUnableToReadResponse {


    public StarRasterAppConfirmCommand() {
    }

    /**
     * initMessage ignores the order, so setting the order afterwards does not change the message.
     */
    public StarRasterAppConfirmCommand(Printer printer, Order order, OrderPrintType type) {
        super(printer, type);
        this.message = initMessage();
        this.order = order;

    }

    @Override
    public String initMessage() {
        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String responseMsg, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, responseMsg, app, transaction);
        // Each send has its own try block, so an IOException from the confirmation is logged and
        // the print intent is still attempted.
        if (transaction.isAppTransaction()) {
            try {
                AppSendConnectionUtils.sendPrintConfirmation(app, responseStatus, transaction.getDevice(), transaction, this.type, false, responseMsg);

            } catch (
                    IOException e) {
                Log.e("PrinterLog", e.toString(), e);
            }

            if (this.type == OrderPrintType.kitchen_notification || this.type == OrderPrintType.receipt) {

                try {
                    AppSendConnectionUtils.sendPrintIntent(app, responseStatus, transaction.getDevice(), transaction, this.getId(), responseMsg);
                } catch (IOException e) {
                    Log.e("PrinterLog", e.toString(), e);
                }

            }
        } else {
            // Types that need a print event get printed or not_printed. Otherwise only receipts
            // are recorded, marked printed_non_fiscal on success. With a null order nothing is
            // persisted.
            if (PBLPrinterUtils.printNeedOrderPrintEvent(type)) {
                if (order != null) {
                    OrderPrintEvent opevent = PBLPrinterUtils.getOrderPrintEventForTransaction(app, this.printer, transaction, order, type);
                    if (responseStatus == ResponseStatus.SUCCESS) {
                        opevent.setReceiptStatus(ReceiptStatus.printed);
                    } else {
                        opevent.setReceiptStatus(ReceiptStatus.not_printed);
                    }
                    opevent.persistWithTime(PBLDateUtils.getDate());
                }
            } else {
                if (type == OrderPrintType.receipt) {
                    if (order != null) {
                        OrderPrintEvent opevent = PBLPrinterUtils.getOrderPrintEventForTransaction(app, this.printer, transaction, order, type);
                        if (responseStatus == ResponseStatus.SUCCESS) {
                            opevent.setReceiptStatus(ReceiptStatus.printed_non_fiscal);
                        } else {
                            opevent.setReceiptStatus(ReceiptStatus.not_printed);
                        }
                        opevent.persistWithTime(PBLDateUtils.getDate());
                    }
                }
            }
        }
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        return ResponseStatus.SUCCESS;
    }
}
