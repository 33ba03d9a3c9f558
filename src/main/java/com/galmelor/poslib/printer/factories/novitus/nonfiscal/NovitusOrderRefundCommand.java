/*
 * Builds the ordered command sequence for a non-fiscal Novitus refund printout of an order and
 * wraps it in a Transaction. initMessage picks the form dimensions, creates the tax map, then
 * appends the status and start-form commands, a header block, one block per refunded item, the
 * totals and the closing commands. The item blocks add to running net, gross and per-tax sums kept
 * on the instance, and the totals block reads those sums afterwards, so items must be added before
 * totals.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Novitus Order Refund Command non fiscal
 */

public class NovitusOrderRefundCommand
{
    /**
     * Form dimensions passed to every form command. The defaults of width 200, offset 0, indent 0
     * and 38 characters per line hold until initMessage switches to the narrow layout.
     */
    private int formWidth = 200;
    private int formOffset = 0;
    private int lineIndent = 0;
    private int lineLength = 38;
    private final Locale locale = Locale.ENGLISH;
    /**
     * Running sums over the printed refunded items, rounded with PBLUtils.round after each
     * addition; excluded and inactive items add nothing.
     */
    private double netTotal = 0;
    private double grossTotal = 0;
    final private OrderPrintType printType = OrderPrintType.item_return;
    /**
     * Maps an item's tax object to the summed tax amount (a Double) of the printed items with that
     * tax; it is created in initMessage, so addRefundedItem must not run before that.
     */
    private Map taxTotals;
    private final Order order;
    private final POSlibApp context;
    private final Printer printer;
    private final User refundUser;
    /**
     * Items left off the printout; the check uses contains, so it depends on how the set matches
     * OrderItem instances.
     */
    private final Set excludedItems;

    public NovitusOrderRefundCommand(Printer printer, Order refundOrder, User cashier, Set<OrderItem> excludedItems, POSlibApp context)
    {
        this.printer = printer;
        this.order = refundOrder;
        this.context = context;
        this.refundUser = cashier;
        this.excludedItems = excludedItems;
    }
    
    /**
     * A string longer than lineLength goes to PBLStringUtils.splitStringByNumbers and each
     * returned piece becomes its own form line. With lineLength 31, a 40-character string is
     * split, while a 31-character one is added unchanged as one line.
     */
    private void addWrappedLine(List list, String fullString)
    {
        if(fullString.length() > lineLength)
        {
            List <String> splitByNumbers = PBLStringUtils.splitStringByNumbers(fullString, lineLength);

            for(String string: splitByNumbers)
            {
                list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, string));
            }
        }
        else
        {
            list.add(new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString));
        }
    }

    /**
     * Only active items that point to the item they refund are passed on; addRefundedItem repeats
     * this test, so it also holds when that method is called directly.
     */
    private void addRefundedItems(List list)
    {
        List<OrderItem> items = order.getOrderItems();

        for(OrderItem item: items)
        {
            if(item.isActive() && item.getRefundedToOrderItem() != null)
            {
                addRefundedItem(list, item);
            }
        }
    }
    private void addRefundedItem(List list, OrderItem item)
    {
        if(!item.isActive() || item.getRefundedToOrderItem() == null)
        {
            return;
        }

        // The return comes before any line or sum is added, so an excluded item affects neither
        // the printout nor the totals.
        if(this.excludedItems.contains(item))
        {
            return;
        }

        // Item lines are formatted with the device's default locale, so their decimal separator
        // follows device settings, while the header and totals use the fixed English locale.
        String fullString = String.format("  %s", PBLPrinterUtils.getOrderItemString(item, false, context, printType, QuantityType.normal));
        addWrappedLine(list, fullString);

        fullString = String.format(Locale.getDefault(), "           %s: %.2f %s", context.getString(R.string.net_price), item.getNetPriceTotalWithGlobalDiscount(), context.getLocationCurrency());
        addWrappedLine(list, fullString);

        // The rate prints with no decimals and a literal percent sign, so a rate of 23 shows as
        // 23% followed by the tax amount with two decimals.
        fullString = String.format(Locale.getDefault(), "           %s %.0f%%: %.2f %s",
                item.getTaxName(),
                item.getTaxRate(),
                item.getTaxTotalWithGlobalDiscount(),
                context.getLocationCurrency());
        addWrappedLine(list, fullString);

        fullString = String.format(Locale.getDefault(), "           %s: %.2f %s", context.getString(R.string.gross_price), item.getGrossPriceTotalWithGlobalDiscount(), context.getLocationCurrency());
        addWrappedLine(list, fullString);

        // A per-item refund reason prints only when the order is not already in refunded status
        // and the note text is non-empty.
        if(order.getStatus() != Status.refunded && item.getRefundNote() != null && item.getRefundNote().getText() != null  && !item.getRefundNote().getText().isEmpty())
        {
            fullString = String.format(Locale.getDefault(), "  %s: %s", context.getString(R.string.printing_print_epos_refund_reason), item.getRefundNote().getFormatedTextToPrint());
            addWrappedLine(list, fullString);
        }

        NovitusEmptyLineFormCommand emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        this.netTotal = PBLUtils.round(this.netTotal + item.getNetPriceTotalWithGlobalDiscount());
        this.grossTotal = PBLUtils.round(this.grossTotal + item.getGrossPriceTotalWithGlobalDiscount());

        double taxTotal = item.getTaxTotalWithGlobalDiscount();
        // Items that share a tax object add into one entry: with 2.30 already stored and an item
        // tax of 1.15, the entry becomes the rounded sum 3.45. A stored null counts as no earlier
        // amount.
        if(taxTotals.containsKey(item.getTax()))
        {
            Double taxTotalOld = (Double) taxTotals.get(item.getTax());
            if(taxTotalOld != null)
            {
                taxTotal = PBLUtils.round(taxTotal + taxTotalOld);
            }
        }

        taxTotals.put(item.getTax(), taxTotal);
    }

    private void addTotals(List list) {
        String fullString = String.format(locale, "%s: %s %s",
                context.getString(R.string.net_sum),
                PBLStringUtils.getMoneyStringWithoutCurrency(netTotal),
                context.getLocationCurrency());
        addWrappedLine(list, fullString);

        double taxTotal = 0;
        // Tax lines follow the order of the order's tax totalizers and take the name and rate from
        // the totalizer but the amount from taxTotals. A totalizer whose tax is null or got no
        // refunded item is skipped, and a tax with no matching totalizer is neither printed nor
        // counted in the VAT sum.
        Collection taxTotalizers = order.getTaxTotalizers();
        for (Object taxTotalizer: taxTotalizers) {
            OrderTaxTotalizer totalizer = (OrderTaxTotalizer) taxTotalizer;

            if (!taxTotals.containsKey(totalizer.getTax()) || totalizer.getTax() == null) {
                continue;
            }

            Double taxTotalNew = (Double) taxTotals.get(totalizer.getTax());

            if(taxTotalNew == null)
            {
                continue;
            }

            fullString = String.format(locale,"%s %s %.0f%%: %s %s",
                    context.getString(R.string.open_order_details_sum),
                    totalizer.getTaxName(),
                    totalizer.getTaxRate(),
                    PBLStringUtils.getMoneyStringWithoutCurrency(taxTotalNew),
                    context.getLocationCurrency());
            addWrappedLine(list, fullString);

            // The VAT sum adds only the tax amounts printed above, so it agrees with those lines.
            taxTotal = PBLUtils.round(taxTotal + taxTotalNew);
        }
        
        fullString = String.format(locale, "%s: %s %s",
                context.getString(R.string.vat_sum),
                PBLStringUtils.getMoneyStringWithoutCurrency(taxTotal),
                context.getLocationCurrency());
        addWrappedLine(list, fullString);

        fullString = String.format(locale, "%s: %s %s",
                context.getString(R.string.gross_sum),
                PBLStringUtils.getMoneyStringWithoutCurrency(grossTotal),
                context.getLocationCurrency());
        addWrappedLine(list, fullString);
    }

    /**
     * Initialize operation sequence
     * @return Novitus Transaction Object
     */
    public Transaction initMessage()
    {
        // Old-format or thermal printers get width 22, offset 2, indent 14 and 31 characters per
        // line. This has to happen before any command is built, because each command receives the
        // dimensions when it is constructed.
        if(printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL)
        {
            formWidth = 22;
            formOffset = 2;
            lineIndent = 14;
            lineLength = 31;
        }
        
        List list = new LinkedList();
        taxTotals = new HashMap();
        
        // The list order is the order in which commands are sent: status totalizers, start form,
        // body lines, end form, then the print confirmation.
        NovitusStatusTotalizersCommand command = new NovitusStatusTotalizersCommand(printer, order);
        list.add(command);
        
        NovitusStartFormCommand startFormCommand = new NovitusStartFormCommand(printer, formWidth, formOffset, order, printType);
        list.add(startFormCommand);
        
        // The header is framed by dashes and padded to lineLength by addSpacesAroundStrings, then
        // added as one line without wrapping.
        String fullString = PBLStringUtils.addSpacesAroundStrings("- " + context.getString(R.string.printing_print_epos_refund_header) + " -", lineLength, true);
        NovitusFormLineCommand headerLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);

        list.add(headerLine);

        NovitusEmptyLineFormCommand emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);

        fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_order_no), PBLPrinterUtils.getResetTransactionId(order, printer));
        addWrappedLine(list, fullString);

        fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_issue_date), PBLUtils.formatDate(order.getCreatedAt()));
        addWrappedLine(list, fullString);

        fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_issue_user), PBLUtils.getUserFullName(order.getCashier()));
        addWrappedLine(list, fullString);

        fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_date), PBLUtils.formatDate(PBLDateUtils.getDate()));
        addWrappedLine(list, fullString);

        fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_by), PBLUtils.getUserFullName(this.refundUser));
        addWrappedLine(list, fullString);

        // The order-level refund reason needs only a non-empty note text; unlike item reasons, it
        // does not depend on the order status.
        if(order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty())
        {
            fullString = String.format(locale, "%s: %s", context.getString(R.string.printing_print_epos_refund_reason), order.getRefundNote().getFormatedTextToPrint());
            addWrappedLine(list, fullString);
        }

        fullString = "- - - - - - - - - - - - - - -";
        fullString = PBLStringUtils.addSpacesAroundStrings(fullString, lineLength, true);
        NovitusFormLineCommand decorativeLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);
        list.add(decorativeLine);

        addRefundedItems(list);

        // The closing rule reuses fullString, which still holds the padded dashes because
        // addRefundedItems cannot change this local. Assigning fullString again before this line
        // would change the rule.
        decorativeLine = new NovitusFormLineCommand(printer, formWidth, lineIndent, printType, fullString);
        list.add(decorativeLine);

        addTotals(list);
        
        emptyLine = new NovitusEmptyLineFormCommand(printer, formWidth, printType);
        list.add(emptyLine);
        
        NovitusEndFormCommand stopFormCommand = new NovitusEndFormCommand(printer, formWidth, printType, AlertType.nonFiscalizationAlert);
        list.add(stopFormCommand);
        
        NovitusAppConfirmPrint appConfirmPrint = new NovitusAppConfirmPrint(printer, order, printType);
        list.add(appConfirmPrint);
        
        return new Transaction(list);
    }    
}
