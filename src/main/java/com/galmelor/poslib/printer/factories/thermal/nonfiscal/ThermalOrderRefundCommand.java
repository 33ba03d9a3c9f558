/*
 * Builds the command sequence for a non-fiscal thermal refund slip. initMessage queues a totalizer
 * status read and opens the form, then prints a header, the order and refund details and the
 * refunded items. It then prints net, per-tax and gross sums, closes the form, adds a print
 * confirmation and wraps everything in a Transaction. The item pass and the summary share state on
 * the instance: appendOrderItem adds to netPriceTotal, grossPriceTotal and the per-tax map taxes,
 * and appendOrderSummary then prints them, so details must be appended before the summary.
 * initMessage creates and resets that state, so the append methods rely on it having run first.
 */
package com.galmelor.poslib.printer.factories.thermal.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ThermalOrderRefundCommand {

    public Printer printer;
    public Order order;
    /**
     * Form number, header and line codes are passed to every thermal form command. The defaults
     * hold unless the printer supports the old non-fiscal format, in which case initMessage
     * overwrites them on this instance with 22, 2 and 14.
     */
    public int formNumber = 42;
    public int formHeader = 0;
    public int formLine = 69;
    /**
     * Line width in characters used both for centring header and divider text and for wrapping in
     * appendMultipleLinesText.
     */
    public int maxLength = 31;
    public final Locale LOCALE = Locale.US;
    public POSlibApp context;
    /**
     * Maps each tax to the summed tax amount of the refunded items printed so far. It is created
     * in initMessage, filled by appendOrderItem and read by appendOrderSummary.
     */
    public Map<Tax, Double> taxes;
    public double netPriceTotal = 0;
    public double grossPriceTotal = 0;
    public User cancelledBy;
    /**
     * Items that appendOrderItem leaves off the slip even when they are active refund items; their
     * amounts are also kept out of the totals.
     */
    public Set<OrderItem> alreadyRefunded;

    public OrderPrintType orderPrintType = OrderPrintType.item_return;


    public ThermalOrderRefundCommand(Printer printer, Order order, User user, Set<OrderItem> alreadyRefunded, POSlibApp application) {
        this.printer = printer;
        this.order = order;
        this.context = application;
        this.cancelledBy = user;
        this.alreadyRefunded = alreadyRefunded;
    }

    public Transaction initMessage() {
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }

        List<AbstractCommand> result = new LinkedList<>();
        taxes = new HashMap<>();
        // Totals are reset here so a second call on the same instance does not add onto the sums
        // of the previous printout.
        netPriceTotal = 0;
        grossPriceTotal = 0;

        // first we read totals:
        NovitusStatusTotalizersCommand statusCmd = new NovitusStatusTotalizersCommand(printer, order);
        result.add(statusCmd);

        // then prepare message
        ThermalStartFormCommand startCmd = new ThermalStartFormCommand(printer, formNumber, formHeader, order, orderPrintType);
        result.add(startCmd);

        // header
        String formHeader = PBLStringUtils.addSpacesAroundStrings("- " + context.getString(R.string.printing_print_epos_refund_header) + " -", maxLength, true);
        ThermalFormLineCommand headerCmd = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, formHeader);
        result.add(headerCmd);
        ThermalEmptyLineFormCommand emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // orderid
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_order_no), PBLPrinterUtils.getResetTransactionId(order, printer)));

        // issue date
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_issue_date), PBLUtils.formatDate(order.getCreatedAt())));

        // issue user
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_issue_user), PBLUtils.getUserFullName(order.getCashier())));

        // refund date
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_date), PBLUtils.formatDate(PBLDateUtils.getDate())));

        // refunded by
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_by), PBLUtils.getUserFullName(cancelledBy)));

        // reason
        if (order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()) {
            appendMultipleLinesText(result, String.format(LOCALE, "%s: %s", context.getString(R.string.printing_print_epos_refund_reason), order.getRefundNote().getText()));
        }

        // Divider between the refund details and the item list; a second identical divider follows
        // the items.
        ThermalFormLineCommand lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -", maxLength, true));
        result.add(lineCmd);

        // items
        appendOrderDetails(result);

        lineCmd = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, PBLStringUtils.addSpacesAroundStrings("- - - - - - - - - - - - - - -", maxLength, true));
        result.add(lineCmd);

        // summary
        appendOrderSummary(result);

        emptyCmd = new ThermalEmptyLineFormCommand(printer, formNumber);
        result.add(emptyCmd);

        // end message
        ThermalEndFormCommand endCmd = new ThermalEndFormCommand(printer, formNumber, orderPrintType, AlertType.nonFiscalizationAlert);
        result.add(endCmd);

        result.add(new ThermalAppConfirmPrint(printer, order, orderPrintType));
        return new Transaction(result);
    }

    /**
     * Prints the net sum, one line per tax, the VAT sum and the gross sum from the totals gathered
     * by appendOrderItem. Only totalizers whose tax is a key in taxes are printed, in the order
     * getTaxTotalizers returns them, so taxes with no refunded item are left out. vatTotal is the
     * rounded sum of the printed amounts, e.g. 2.30 and 0.40 give 2.70. taxes must already be
     * non-null.
     */
    public final void appendOrderSummary(List<AbstractCommand> result) {
        // first net sum
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s %s", context.getString(R.string.net_sum), PBLStringUtils.getMoneyStringWithoutCurrency(netPriceTotal), context.getLocationCurrency()));

        double vatTotal = 0;
        for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()) {
            if (taxes.containsKey(totalizer.getTax())) {
                if (totalizer.getTax() != null) {
                    Double amount = taxes.get(totalizer.getTax());
                    if (amount != null) {
                        // The %.0f%% pattern prints a tax rate of 23.0 as "23%".
                        appendMultipleLinesText(result, String.format(LOCALE, "%s %s %.0f%%: %s %s", context.getString(R.string.open_order_details_sum), totalizer.getTaxName(), totalizer.getTaxRate(), PBLStringUtils.getMoneyStringWithoutCurrency(amount), context.getLocationCurrency()));
                        vatTotal = PBLUtils.round(vatTotal + amount);
                    }
                }
            }
        }

        // then vat total
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s %s", context.getString(R.string.vat_sum), PBLStringUtils.getMoneyStringWithoutCurrency(vatTotal), context.getLocationCurrency()));

        // then gross total:
        appendMultipleLinesText(result, String.format(LOCALE, "%s: %s %s", context.getString(R.string.gross_sum), PBLStringUtils.getMoneyStringWithoutCurrency(grossPriceTotal), context.getLocationCurrency()));
    }

    /**
     * Passes on only active items linked through getRefundedToOrderItem. appendOrderItem repeats
     * this check and also skips items in alreadyRefunded.
     */
    public final void appendOrderDetails(List<AbstractCommand> result) {
        for (OrderItem item : order.getOrderItems()) {
            if (item.isActive() && item.getRefundedToOrderItem() != null) {
                appendOrderItem(result, item);
            }
        }
    }


    /**
     * Prints one refunded item as its name line followed by net, tax and gross lines with the
     * global discount applied, then adds its amounts to the running totals. Inactive, unlinked or
     * already refunded items produce no output and add nothing. The per-item amounts are formatted
     * with Locale.getDefault(), so their decimal separator follows the device rather than the
     * LOCALE field.
     */
    public final void appendOrderItem(List<AbstractCommand> result, OrderItem item) {
        // just to be sure
        if (!item.isActive() || item.getRefundedToOrderItem() == null) {
            return;
        }

        // Membership in the set depends on OrderItem's equals and hashCode.
        if (alreadyRefunded.contains(item)) {
            return;
        }

        String description = String.format("  %s", PBLPrinterUtils.getOrderItemString(item, false, context, orderPrintType, QuantityType.normal));
        appendMultipleLinesText(result, description);

        // append name and net
        description = String.format(Locale.getDefault(), "           %s: %.2f %s", context.getString(R.string.net_price), item.getNetPriceTotalWithGlobalDiscount(), context.getLocationCurrency());
        appendMultipleLinesText(result, description);

        // append name and tax amount:
        description = String.format(Locale.getDefault(), "           %s %.0f%%: %.2f %s", item.getTaxName(), item.getTaxRate(), item.getTaxTotalWithGlobalDiscount(), context.getLocationCurrency());
        appendMultipleLinesText(result, description);

        // append name and gross price:
        description = String.format(Locale.getDefault(), "           %s: %.2f %s", context.getString(R.string.gross_price), item.getGrossPriceTotalWithGlobalDiscount(), context.getLocationCurrency());
        appendMultipleLinesText(result, description);

        // note if not refund
        if (order.getStatus() != Status.refunded && item.getRefundNote() != null && item.getRefundNote().getText() != null && !item.getRefundNote().getText().isEmpty()) {
            description = String.format(Locale.getDefault(), "  %s: %s", context.getString(R.string.printing_print_epos_refund_reason), item.getRefundNote().getText());
            appendMultipleLinesText(result, description);
        }

        result.add(new ThermalEmptyLineFormCommand(printer, formNumber));

        // totals for summary:
        netPriceTotal = PBLUtils.round(netPriceTotal + item.getNetPriceTotalWithGlobalDiscount());
        grossPriceTotal = PBLUtils.round(grossPriceTotal + item.getGrossPriceTotalWithGlobalDiscount());

        double itemTaxAmount = item.getTaxTotalWithGlobalDiscount();
        // Accumulates per tax: two items with tax 2.30 and 1.15 under the same Tax leave 3.45 in
        // the map. A null item tax becomes a null key, which HashMap accepts.
        if (taxes.containsKey(item.getTax())) {
            Double existingAmount = taxes.get(item.getTax());
            if (existingAmount != null) {
                itemTaxAmount = PBLUtils.round(itemTaxAmount + existingAmount);
            }
        }
        taxes.put(item.getTax(), itemTaxAmount);
    }

    /**
     * Adds a single form line when the text fits within maxLength. Otherwise it adds one line for
     * each piece that PBLStringUtils.splitStringByNumbers returns for that width.
     */
    public final void appendMultipleLinesText(List<AbstractCommand> result, String text) {
        if (text.length() > maxLength) {
            List<String> strings = PBLStringUtils.splitStringByNumbers(text, maxLength);
            for (String s : strings) {
                ThermalFormLineCommand cmd = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, s);
                result.add(cmd);
            }
        } else {
            ThermalFormLineCommand cmd = new ThermalFormLineCommand(printer, formNumber, formLine, orderPrintType, text);
            result.add(cmd);
        }
    }

}
