/*
 * Formats one item line of a fiscal receipt. The name, VAT rate, product type and unit price are
 * always present, and discount and note fields are appended when set. The constructor cuts long
 * names and notes before the message is built. On a failed reply, onPostExecute reports the
 * failure against sourceOrder when one was given.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Locale;

public class PosnetTransactionLineCommand extends PosnetAbstractCommand {

    public String itemName;
    public String itemNote;
    public int productType;
    public double unitPrice;
    public int vatRate;
    public int itemDiscount;
    public Order sourceOrder;

    public PosnetTransactionLineCommand(Printer printer, String itemName, int productType, double unitPrice, int vatRate, int discount, String itemNote, Order sourceOrder) {
        super(printer, OrderPrintType.other);
        this.itemName = itemName;
        this.productType = productType;
        this.unitPrice = unitPrice;
        this.vatRate = vatRate;
        this.itemDiscount = discount;
        this.itemNote = itemNote;

        // A name over 40 characters keeps its first 36 characters plus three dots, so a
        // 45-character name becomes 39 characters long.
        if(itemName != null && itemName.length() > 40) {
            this.itemName = itemName.substring(0, 36) + "...";
        }

        // A note over 25 characters keeps its first 20 characters plus three dots, 23 characters
        // in all.
        if(itemNote != null && itemNote.length() > 25) {
            this.itemNote = itemNote.substring(0, 20) + "...";
        }

        this.sourceOrder = sourceOrder;

        this.message = initMessage();
    }

    public PosnetTransactionLineCommand() {}

    @Override
    public String initMessage() {
        // Locale.ENGLISH makes %.3f use a dot as the decimal separator, so unitPrice 12.5 becomes
        // il12.500 whatever the device locale is.
        String line = String.format(
                Locale.ENGLISH,
                "trline\t" +
                        "na%s\t" +
                        "vt%d\t" +
                        "pr%d\t" +
                        "il%.3f\t",
                itemName,
                vatRate,
                productType,
                unitPrice);

        // A zero or negative discount adds no rw field.
        if(itemDiscount > 0) {
            line += String.format(
                    Locale.ENGLISH,
                    "rw%d\t",
                    itemDiscount);
        }

        if(itemNote != null) {
            return line + String.format(
                    Locale.ENGLISH,
                    "rn%s\t",
                    itemNote);
        }
        return line;
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String result, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, result, app, transaction);

        // fiscalErrorReported is not tracked in this class, so false is always passed; without a
        // sourceOrder, failures are not reported.
        if(responseStatus == ResponseStatus.FAILED && sourceOrder != null) {
            PBLPrinterUtils.updateFiscalInfo(result, sourceOrder, responseStatus, app, printer, type, transaction, false);
        }
    }
}
