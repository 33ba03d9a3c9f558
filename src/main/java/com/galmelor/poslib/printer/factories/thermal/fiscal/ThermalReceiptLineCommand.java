/*
 * Builds the receipt-line frame for one order item on a thermal fiscal printer and reacts to the
 * printer's reply. The constructor stores the item, its index and the Android context, then builds
 * the frame once through initMessage into the inherited message field, so those fields must be set
 * before that call. initMessage chooses between a layout with a separate discount field and a
 * plain layout, and both use getTruncatedItemName for the name. After sending, a failed reply
 * updates the fiscal info of the item's order, and an unreadable reply raises a fiscalization
 * alert.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.AbstractCommandFactory;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public class ThermalReceiptLineCommand extends ThermalAbstractCommand {

    /**
     * Item that supplies the name, quantity, tax code and prices of the line. Its order is the one
     * updated when the printer reports a failure.
     */
    public OrderItem orderItem;
    /**
     * Leading number of the frame. It is written before the command, either on its own or as the
     * first of three semicolon-separated fields.
     */
    public int itemIndex;
    public Context context;

    /**
     * Leaves all fields unset and builds no message.
     */
    public ThermalReceiptLineCommand() {
    }

    public ThermalReceiptLineCommand(Printer printer, Context context, OrderItem item, int itemIndex, OrderPrintType type) {
        super(printer, type);
        this.orderItem = item;
        this.itemIndex = itemIndex;
        this.context = context;
        // Runs last because initMessage reads orderItem, itemIndex and context.
        this.message = initMessage();
    }

    /**
     * Keeps the name within 40 characters. For a single-meal item whose size name equals the
     * booking_priority_normal string, the full formatted string is cut to 40. Otherwise a
     * formatted string longer than 40 is replaced by the bare item name, which is itself cut to
     * 40. For example, a 45-character formatted string for another size becomes the plain item
     * name.
     */
    private String getTruncatedItemName() {
        boolean isSingleMeal = PBLDbUtils.isSingleMealSize(orderItem);
        String itemName = PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.none);

        if (isSingleMeal && orderItem.getItemSizeName().equals(context.getString(R.string.booking_priority_normal))) {
            if (itemName.length() > 40) {
                itemName = itemName.substring(0, 40);
            }
        } else {
            if (itemName.length() > 40) {
                itemName = orderItem.getItemName();
                if (itemName.length() > 40) {
                    itemName = itemName.substring(0, 40);
                }
            }
        }
        return itemName;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }

    @Override
    public String getCommand() {
        return "$l";
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();

        double orderItemAmount = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
        char taxCode = AbstractCommandFactory.getTaxCodeAsChar(orderItem.getTaxCode());

        // Uses the discount layout only when the item has a global discount and the printer
        // supports the discount line mode; otherwise the plain layout below is sent.
        if (orderItem.getDiscountGlobal() > 0 && printer.supportsMode(Mode.DISCOUNT_LINE)) {
            double totalDiscount = PBLUtils.round(orderItem.getDiscountGlobal());
            // Adds the discount back to get the pre-discount total. For example, 9.00 paid plus a
            // 1.00 discount gives 10.00.
            double itemTotal = orderItemAmount + totalDiscount;
            double quantity = orderItem.getQuantity();

            double amount = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, itemTotal);
            // Recomputes the total as printed unit price times quantity. DECIMAL32 keeps seven
            // significant digits, and the result is then rounded half-up to cents.
            BigDecimal gross = new BigDecimal(amount * quantity, MathContext.DECIMAL32)
                    .setScale(2, RoundingMode.HALF_UP);

            // The discount absorbs any gap between the recomputed total and the true total. If the
            // unit helper returns 3.33 for a 10.00 total of 3 items, gross is 9.99 and the gap is
            // -0.01, so the discount becomes 0.99 and 9.99 minus 0.99 still ends at 9.00.
            double diffInGross = gross.doubleValue() - itemTotal;
            totalDiscount += diffInGross;

            // Compares whole cents, so a discount that shrinks below half a cent counts as none
            // and falls through to the plain branch.
            if ((int) Math.round(totalDiscount * 100.0d) > 0) {
                // Discount layout: index;1;0, the command, the name, the quantity, then tax code,
                // unit price, pre-discount total and discount, each followed by a slash.
                sb.append(itemIndex);
                sb.append(';');
                sb.append(1);
                sb.append(';');
                sb.append(0);
                sb.append(getCommand());
                sb.append(getTruncatedItemName());
                sb.append('\r');
                // Writes three decimals in the device locale and turns any decimal comma into a
                // dot, so 2.5 becomes 2.500.
                sb.append(String.format(Locale.getDefault(), "%.3f", quantity).replace(",", "."));
                sb.append('\r');
                sb.append(taxCode);
                sb.append('/');
                // StringBuilder.append(double) uses Double.toString, so a unit price of 10.0 is
                // written as 10.0, not 10.00.
                sb.append(amount);// unit price
                sb.append('/');
                sb.append(PBLUtils.round(gross.doubleValue())); // total price
                sb.append('/');
                sb.append(PBLUtils.round(totalDiscount));
                sb.append('/');
            } else {
                // Falls back to a plain line built from the discounted total, which is also used
                // for the total field.
                orderItemAmount = PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount());
                quantity = orderItem.getQuantity();
                // Derives the unit price again from the discounted total, so this line matches the
                // one sent when there is no discount.
                amount = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, orderItemAmount);
                sb.append(itemIndex);
                sb.append(getCommand());
                sb.append(getTruncatedItemName());
                sb.append('\r');
                sb.append(String.format(Locale.getDefault(), "%.3f", quantity).replace(",", "."));
                sb.append('\r');
                sb.append(taxCode);
                sb.append('/');
                sb.append(amount);// unit price
                sb.append('/');
                sb.append(PBLUtils.round(orderItemAmount)); // total price
                sb.append('/');
            }
        } else {
            // Plain layout for undiscounted items or for printers without the discount line mode:
            // index, command, name, quantity, tax code, unit price and total.
            double quantity = orderItem.getQuantity();
            double amount = PBLPrinterUtils.getPrintedGrossPriceSingle(orderItem, orderItemAmount);

            sb.append(itemIndex);
            sb.append(getCommand());
            sb.append(getTruncatedItemName());
            sb.append('\r');
            sb.append(String.format(Locale.getDefault(), "%.3f", quantity).replace(",", "."));
            sb.append('\r');
            sb.append(taxCode);
            sb.append('/');
            sb.append(amount);// unit price
            sb.append('/');
            sb.append(PBLUtils.round(orderItemAmount)); // total price
            sb.append('/');
        }
        return sb.toString();
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(status, response, app, transaction);
        // Only a failed reply with an item set updates fiscal info. The item's order is used here,
        // not the inherited order field.
        if (status == ResponseStatus.FAILED && orderItem != null) {
            PBLPrinterUtils.updateFiscalInfo(response, orderItem.getOrder(), status, app, printer, type, transaction, false);
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // Raises the alert with the inherited order field.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }
}
