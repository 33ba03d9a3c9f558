/*
 * Turns one order item into a numbered fiscal line for a thermal printer: a name of at most 40
 * characters, the quantity with three decimals, a tax char, a unit price and the line's gross
 * total. getLineDescription picks the name and initMessage assembles the line. Both run from the
 * constructor, so orderItem and context must be set first. On failure the item's order has its
 * fiscal info updated.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Locale;

/**
 * Print command for single order line (only for fiscal print)
 *
 */
public class ThermalInvoiceLineCommand extends ThermalAbstractCommand {
    public OrderItem orderItem;
    /**
     * Written first in the message, ahead of the command string.
     */
    public int lineNumber;
    public Context context;

    public ThermalInvoiceLineCommand(Printer printer, Context context, OrderItem orderItem,
                                     int lineNumber) {
        super(printer, OrderPrintType.invoice);
        this.orderItem = orderItem;
        this.lineNumber = lineNumber;
        this.context = context;
        this.message = initMessage();
    }

    public ThermalInvoiceLineCommand() {
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$l";
    }

    private String getLineDescription() {
        // When isSingleMealSize holds and the size name equals the localized normal-priority
        // string, the full item string is kept and cut at 40. In every other case a string over 40
        // falls back to the bare item name, which is cut at 40 only if it is still too long.
        boolean isSingleMealWithExtra = PBLDbUtils.isSingleMealSize(orderItem);
        String productName = PBLPrinterUtils.getOrderItemString(orderItem, false, context, type,
                QuantityType.none);

        if (isSingleMealWithExtra && orderItem.getItemSizeName().equals(context.getString(R.string.booking_priority_normal))) {
            if (productName.length() > 40) { //Life hack for single meal name truncation
                productName = productName.substring(0, 40);
            }
        } else {
            if (productName.length() > 40) { // too long with size info: fall back to the plain item name
                productName = orderItem.getItemName();
                if (productName.length() > 40) { // still too long: cut to 40 characters
                    productName = productName.substring(0, 40);
                }
            }
        }

        return productName;
    }

    @Override
    public String initMessage() {
        // Uses the gross total after the global discount, rounded by PBLUtils.round.
        double grossPrice = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
        char taxCode = AbstractCommandFactory.getTaxCodeAsChar(orderItem.getTaxCode());
        double quantity = orderItem.getQuantity();
        // The unit price comes from the rounded total; a total of 25.00 with quantity 2 gives
        // 12.5.
        double productPrice = PBLUtils.round(grossPrice / quantity);
        String cross = "" + lineNumber
                + getCommand()
                + getLineDescription() + '\r'
                + String.format(Locale.getDefault(), "%.3f", quantity).replace(",", ".") + '\r'
                + taxCode + "/" + productPrice + "/" + PBLUtils.round(grossPrice) + "/";
        return cross;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp application, Transaction transaction) {
        super.onPostExecute(responseStatus, response, application, transaction);
        // A null orderItem skips the update.
        if (responseStatus == ResponseStatus.FAILED && orderItem != null) {
            PBLPrinterUtils.updateFiscalInfo(response, orderItem.getOrder(), responseStatus, application, printer, type, transaction, false);
        }
    }
}
