/*
 * Prints a short order confirmation slip: the current date and time, a confirmation label, and the
 * order's transaction id. Below these, in ultra-large centred type, comes the order's secondary
 * number. The constructor stores the order and a Context for string lookup and builds the message
 * immediately. A build failure is logged and yields an empty message, and an unreadable printer
 * response raises a non-fiscalization alert when an order is set.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.content.Context;
import android.text.Layout;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

public class ObderaOrderConfirmationCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {


    /**
     * Used only to resolve the localized label. A null context makes the build throw and leaves
     * the message empty.
     */
    public Context      context;

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        if (order != null) {
            PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);

        }

    }


    public ObderaOrderConfirmationCommand() {
    }

    /**
     * Constructor
     *
     * @param order   the order
     * @param printer the printer
     * @param context the context
     */
    public ObderaOrderConfirmationCommand(Order order, Printer printer, Context context) {
        // Passes the short_no print type to the base class.
        super(printer, OrderPrintType.short_no);
        this.order = order;
        this.context = context;
        // Called after order and context are assigned, because initMessage reads both.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            final UUID jobNumber = UUID.randomUUID();
            final ObdeRaNonFiscalPrintout messageBuilder = new ObdeRaNonFiscalPrintout(jobNumber);

            messageBuilder.addLine(PBLUtils.formatCurrentDateTime());

            messageBuilder.addLine(context.getString(R.string.printing_print_epos_confirmation_order_no) + ":");
            messageBuilder.addLine(order.getTransactionId());
            // The secondary number is converted with String.valueOf and printed in the largest
            // font, centred, below the full transaction id.
            messageBuilder.addStyledLine(String.valueOf(order.getSecondaryOrderNo()),
                                         ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER,
                                         ObdeRaNonFiscalLine.FontSize.ULTRA);

            return messageBuilder.build().toString();
        }
        catch (Exception e) {
            // Errors are logged and the method returns an empty string.
            Log.e("ObderaOrderConfirmat", e.toString(), e);
        }
        return "";
    }
}
