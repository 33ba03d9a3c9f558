/*
 * Builds one sale-line command D for an order item, or for a fixed test item when no item is
 * given, and reports fiscal failures for the order. The item path takes the name, tax code and
 * rounded gross total with global discount from the item. It shortens the name and description to
 * 40 characters, sanitizes them, and writes them with quantity, unit price, total and tax code.
 * There are two byte layouts, one with a description segment and one without. On FAILED, the
 * response text p selects the true flag of updateFiscalInfo.
 */
package com.galmelor.poslib.printer.factories.exorigo.fiscal;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ExorigoBillLineCommand extends ExorigoAbstractCommand {

    /**
     * Chooses the test item: 1 gives the second name with price 16, and any other value gives the
     * first name with price 4.
     */
    public int testVariant;
    /**
     * When null, the command is a test line; see isTest.
     */
    public OrderItem orderItem;
    public Context context;

    /**
     * Item constructor: the fields are set before initMessage so the message sees the item,
     * context and order; testVariant stays 0.
     */
    public ExorigoBillLineCommand(Printer printer, Context context, OrderItem orderItem, OrderPrintType type, Order order) {

        super(printer, type);
        this.orderItem = orderItem;
        this.context = context;
        this.order = order;
        this.message = initMessage();
    }

    public final boolean isTest() {

        return orderItem == null;
    }

    /**
     * Test constructor: orderItem and order stay null, so isTest is true and onPostExecute skips
     * fiscal updates.
     */
    public ExorigoBillLineCommand(Printer printer, int testVariant, OrderPrintType type) {
        super(printer, type);
        this.testVariant = testVariant;
        this.message = initMessage();
    }

    @Override
    public String getCommand() {
        return "D";
    }

    @Override
    public String initMessage() {
        if (isTest()) {
            String name = "Herbata smakowa (test)";
            double price = 4;

            if (testVariant == 1) {
                name = "Pstrag z patelni (test)";
                price = 16;
            }

            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(getCommand().getBytes(CHARSET));
                // Test layout: command, uppercased name, a zero byte, quantity 1 and the price
                // joined by *, marker 27 129 with a and the price, then marker 27 130 and the
                // fixed tax letter A.
                os.write(name.toUpperCase().getBytes(CHARSET));
                os.write(0);
                os.write((PBLStringUtils.getMoneyStringWithoutCurrency(1.0) + "*" + PBLStringUtils.getMoneyStringWithoutCurrency(price)).getBytes(CHARSET));
                os.write(27);
                os.write(129);
                os.write(("a" + PBLStringUtils.getMoneyStringWithoutCurrency(price)).getBytes(CHARSET));
                os.write(27);
                os.write(130);
                os.write('A');
                return new String(os.toByteArray(), CHARSET);
            } catch (IOException e) {
                Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
            }
            return "";
        } else {
            String name = PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.none);
            // The item's tax code becomes the single character written after the 27 130 marker.
            char taxCode = AbstractCommandFactory.getTaxCodeAsChar(orderItem.getTaxCode());
            double price = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
            
            // The name is cut to 40 characters before sanitizing, and it is uppercased only when
            // written.
            name = PBLStringUtils.sanitizeFiscal(PBLStringUtils.shorten(name, 40));

            StringBuilder description = new StringBuilder();
            // Mixed pizzas list their active set members, each with a leading space and joined by
            // commas, so members X and Y give " X, Y". Other items use the fiscal description.
            if (orderItem.isMixedPizza()) {
                for (OrderItem item : orderItem.getActiveSetMembers()) {
                    if (description.length() > 0) {
                        description.append(",");
                    }
                    description.append(String.format(Locale.ENGLISH, " %s", item.getItemName()));
                }
            } else {
                description.append(PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem, false));
            }

            description = new StringBuilder(PBLStringUtils.sanitizeFiscal(PBLStringUtils.shorten(description.toString(), 40)));

            double quantity = orderItem.getQuantity();

            // The unit price is derived from the rounded line total by getPrintedGrossPriceSingle
            // and printed after the quantity, joined by *.
            double unitPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, price);

            // Total equals price; it is the amount written after the a prefix.
            double total = price + 0.0D;

            // the rounded discount values are computed but not used in the command
            if ((0.0D < orderItem.getDiscountGlobal()) && printer.supportsMode(Mode.DISCOUNT_LINE)) {
                PBLUtils.round(orderItem.getDiscountGlobal());
                PBLUtils.round(PBLUtils.round(unitPrice * quantity) - total);
            }


            // An empty description selects the layout without the 10 13 bytes and the description
            // segment; everything else is identical.
            if (description.length() > 0) {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(getCommand().getBytes(CHARSET));
                    os.write(name.toUpperCase().getBytes(CHARSET));
                    os.write(0);
                    os.write((PBLStringUtils.getMoneyStringWithoutCurrency(quantity) + "*" + PBLStringUtils.getMoneyStringWithoutCurrency(unitPrice)).getBytes(CHARSET));
                    os.write(10);
                    os.write(13);
                    os.write(description.toString().getBytes(CHARSET));
                    os.write(27);
                    os.write(129);
                    os.write(("a" + PBLStringUtils.getMoneyStringWithoutCurrency(total)).getBytes(CHARSET));
                    os.write(27);
                    os.write(130);
                    os.write(taxCode);
                    return new String(os.toByteArray(), CHARSET);
                } catch (IOException e) {
                    Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
                }
                return "";
            } else {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(getCommand().getBytes(CHARSET));
                    os.write(name.toUpperCase().getBytes(CHARSET));
                    os.write(0);
                    os.write((PBLStringUtils.getMoneyStringWithoutCurrency(quantity) + "*" + PBLStringUtils.getMoneyStringWithoutCurrency(unitPrice)).getBytes(CHARSET));
                    os.write(27);
                    os.write(129);
                    os.write(("a" + PBLStringUtils.getMoneyStringWithoutCurrency(total)).getBytes(CHARSET));
                    os.write(27);
                    os.write(130);
                    os.write(taxCode);
                    return new String(os.toByteArray(), CHARSET);
                } catch (IOException e) {
                    Log.e(ExorigoBillLineCommand.class.getSimpleName(), e.toString(), e);
                }
                return "";
            }
        }
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response,
                              POSlibApp app, Transaction t) {
        super.onPostExecute(status, response, app, t);

        if (status == ResponseStatus.FAILED && order != null) {
            // Only the exact response p passes true as the last updateFiscalInfo argument; every
            // other failed response passes false.
            if ("p".equals(response)) {
                PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, t, true);
            } else {
                PBLPrinterUtils.updateFiscalInfo(response, order, status, app, printer, type, t, false);
            }
        }
    }

    /**
     * Leaves every field unset and does not build message.
     */
    public ExorigoBillLineCommand() {}

}
