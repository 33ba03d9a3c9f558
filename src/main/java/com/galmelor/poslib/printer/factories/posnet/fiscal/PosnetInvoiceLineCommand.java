/*
 * Builds one Posnet trline for an order item, carrying its name, tax code, unit price in
 * hundredths, a quantity with three decimals and an optional op description. A receipt item with a
 * global discount, on a printer supporting DISCOUNT_LINE, is sent at its undiscounted price. The
 * discount then goes in rd1/rw fields so the line nets to the discounted total. Replies containing
 * ?2106 set error2106, which onPostExecute passes to updateFiscalInfo for failed lines.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public class PosnetInvoiceLineCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    /**
     * Set only in processResponse. It affects updateFiscalInfo only if processResponse has already
     * run on this instance before onPostExecute.
     */
    public boolean error2106 = false;

    public int lineLength = 40;

    public OrderItem orderItem;
    public Context context;

    public PosnetInvoiceLineCommand(final Printer printer, final Context c, final OrderItem orderItem, OrderPrintType type) {
        super(printer, type);
        this.order = orderItem.getOrder();
        this.orderItem = orderItem;
        this.context = c;
        // The name field limit is 80 characters on POSNET_ONLINE printers and 40 otherwise. It is
        // set before initMessage uses it.
        this.lineLength = (printer.getProtocol()== Printer.Protocol.POSNET_ONLINE)?80:40;
        message = initMessage();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // The char tax code is later cast to int, so %d prints its numeric value.
        final char taxCode = AbstractCommandFactory.getTaxCodeAsInt(orderItem.getTaxCode());
        String itemName = PBLStringUtils.sanitizeFiscal(PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.none));
        // price is the item's gross total after the global discount, rounded by PBLUtils.round.
        double price = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
        double quantity;
        double x;
        String lineCommand;
        if (type == OrderPrintType.receipt && orderItem.getDiscountGlobal() > 0 && printer.supportsMode(Mode.DISCOUNT_LINE)) {
            double discount = PBLUtils.round(orderItem.getDiscountGlobal());
            // Adding the rounded discount back gives x, the item total before the global discount.
            x = discount + price;
            quantity = orderItem.getQuantity();
            double printedPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, x);
            // DECIMAL32 keeps 7 significant digits, and setScale then rounds to cents HALF_UP.
            BigDecimal itemsTotal = new BigDecimal(printedPrice * quantity, MathContext.DECIMAL32);
            itemsTotal = itemsTotal.setScale(2, RoundingMode.HALF_UP);
            // Worked example: price 18.00, discount 2.00, so x is 20.00. With quantity 3 and a
            // printed unit price of 6.67, itemsTotal is 20.01. The difference is (20.01 - 20.00 +
            // 2.00) * 100 = 201, so rw201 brings the line back to 18.00.
            double roundingDifference = (itemsTotal.doubleValue() - x + discount) * 100.0;
            int roundingDifferenceInt = (int) Math.round(roundingDifference);
            if (roundingDifferenceInt > 0) {
                // The unit price is the printed price in hundredths, for example 6.67 becomes
                // pr667.
                lineCommand = String.format(Locale.ENGLISH, "trline" + TAB + "na%s" + TAB + "vt%d" + TAB + "pr%d" + TAB + "il%.3f" + TAB + "rd1" + TAB + "rw%d" + TAB,
                        PBLStringUtils.shorten(itemName, lineLength), (int) taxCode, (int) Math.round(printedPrice * 100.0), quantity, roundingDifferenceInt);
            } else {

                // When the difference is not positive, no discount fields are sent. The
                // undiscounted total x is divided back into a rounded unit price.
                quantity = orderItem.getQuantity();
                x = PBLUtils.round(x / quantity);
                lineCommand = String.format(Locale.ENGLISH, "trline" + TAB + "na%s" + TAB + "vt%d" + TAB + "pr%d" + TAB + "il%.3f" + TAB, PBLStringUtils.shorten(itemName, lineLength), (int) taxCode, (int) Math.round(x * 100.0), quantity);
            }
        } else {
            quantity = orderItem.getQuantity();
            // The non-discount path turns the discounted total into a printed unit price. For
            // example, 4.25 becomes pr425, and quantity 2 becomes il2.000.
            double printedPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, price);
            lineCommand = String.format(Locale.ENGLISH, "trline" + TAB + "na%s" + TAB + "vt%d" + TAB + "pr%d" + TAB + "il%.3f" + TAB, PBLStringUtils.shorten(itemName, lineLength), (int) taxCode, (int) Math.round(printedPrice * 100.0), quantity);
        }
        StringBuilder builder = new StringBuilder();
        // For a mixed pizza, each active set member adds " name description,". All other items use
        // their own fiscal description.
        if (orderItem.isMixedPizza()) {
            for (OrderItem item : orderItem.getActiveSetMembers()) {
                builder.append(String.format(Locale.ENGLISH, " %s %s,",
                        item.getItemName(),
                        PBLPrinterUtils.getItemDescriptionFiscal(context, item, false)));
            }
        } else {
            builder.append(PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem, false));
        }
        // The op field is appended only when some description text exists. It is shortened to 35
        // characters and then sanitized, whereas the item name is sanitized first and shortened
        // when formatted.
        if (builder.length() > 0) {
            itemName = PBLStringUtils.shorten(builder.toString(), 35);
            itemName = PBLStringUtils.sanitizeFiscal(itemName);
            itemName = String.format(Locale.ENGLISH, "op%s" + TAB, itemName);
            lineCommand = lineCommand + itemName;
        }
        return lineCommand;
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        if (status == ResponseStatus.FAILED) {
            PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, app, printer, type, transaction, error2106);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // show fiscalization failed alert
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    @Override
    public ResponseStatus processResponse(String response, POSlibApp app) {
        if (TextUtils.isEmpty(response))
            return ResponseStatus.UNKNOWN;
        // "?2106" is looked for anywhere in the reply, before the base patterns run, so the flag
        // is set even when the base class would also report failure.
        if (response.contains("?2106")) {
            error2106 = true;
            return ResponseStatus.FAILED;
        }
        return super.processResponse(response, app);
    }

    public PosnetInvoiceLineCommand() {}
}
