/*
 * Builds a Posnet refund slip for an order as a list of printer commands rather than a single
 * message string. The constructor stores the order, refunding user, excluded items and context,
 * then calls initMessage. initMessage fills commands with a PosnetStatusCommand, header lines, one
 * block per qualifying refunded item, per-tax and overall sums, four newline lines and a
 * PosnetAppConfirmPrint. addRefundedItem appends each item block and updates the shared netTotal,
 * grossTotal and taxTotals, which the summary lines read afterwards. If a printer response cannot
 * be read, the parent handling runs first and a non-fiscalization alert follows.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PosnetPOrderReturnCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    public User refundUser;
    /**
     * Raw map from an item's getTax() value to the rounded sum of that tax over the printed items.
     * initMessage replaces it with an empty map on each call.
     */
    public Map taxTotals;

    /**
     * Running sums filled by addRefundedItem and reset to zero by initMessage before the item
     * loop.
     */
    public double netTotal = 0;
    public double grossTotal = 0;

    public List commands;
    /**
     * Passed with formLineMode to addSpacesAroundStrings when padding the header and the dashed
     * separator lines.
     */
    public int lineWidth = 38;
    /**
     * Handed unchanged to every PosnetSuperFormLine built here.
     */
    public int formLineMode = 711;
    /**
     * Items found in this set by Set.contains, which uses OrderItem equality, are neither printed
     * nor added to any total.
     */
    public Set excludedItems;
    public Context context;

    public PosnetPOrderReturnCommand(Printer printer, Order order, User refundUser, Set<OrderItem> excludedItems, Context context)
    {
        super(printer, OrderPrintType.item_return);

        this.order = order;
        this.refundUser = refundUser;
        this.excludedItems = excludedItems;

        this.context = context;

        // This must follow the assignments above, because initMessage reads order, refundUser,
        // excludedItems and context. It returns null, so message ends up null and the slip lives
        // only in commands.
        this.message = initMessage();
    }

    /**
     * Prints an item only if it is active, has a non-null getRefundedToOrderItem and is not
     * excluded. For such an item it adds a name line plus net, tax and gross lines, then folds the
     * amounts into the totals. Two items with the same tax and tax amounts of 1.15 and 2.30 leave
     * that tax's entry at 3.45.
     */
    private void addRefundedItem(OrderItem item)
    {
        if(item.isActive() == false)
            return;

        if(item.getRefundedToOrderItem() == null)
            return;

        if(excludedItems.contains(item))
            return;

        // The meal size, when the item has one, is refreshed so its name can be printed.
        if (item.getMealSize() != null)
            item.getMealSize().refresh();

        this.commands.add(new PosnetSuperFormLine(this.printer, this.formLineMode, PBLPrinterUtils.getOrderItemString(item, false, this.context, this.type, QuantityType.normal), this.type));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.formLineMode, "   " + this.context.getString(R.string.net_price) + ":", String.format(Locale.getDefault(), "%.2f %s", item.getNetPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency()), this.type));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.formLineMode, String.format(Locale.getDefault(), "   %s %.0f%%:", item.getTaxName(), item.getTaxRate()), String.format(Locale.getDefault(), "%.2f %s", item.getTaxTotalWithGlobalDiscount(), getApp().getLocationCurrency()), this.type));
        this.commands.add(new PosnetSuperFormLine(this.printer, this.formLineMode, "   " + this.context.getString(R.string.gross_price) + ":", String.format(Locale.getDefault(), "%.2f %s", item.getGrossPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency()), this.type));

        // The per-item reason is skipped when the order status is refunded or when the note text
        // is null or empty.
        if ((order.getStatus() != Status.refunded) && (item.getRefundNote() != null && item.getRefundNote().getText() != null && !item.getRefundNote().getText().isEmpty()))
            commands.add(new PosnetSuperFormLine(printer, formLineMode, this.context.getString(R.string.printing_print_epos_refund_reason) + ":", item.getRefundNote().getFormatedTextToPrint(), type));

        // Each partial sum is rounded at once, so floating-point error does not build up over many
        // items.
        netTotal = PBLUtils.round(netTotal + item.getNetPriceTotalWithGlobalDiscount());
        grossTotal = PBLUtils.round(grossTotal + item.getGrossPriceTotalWithGlobalDiscount());

        double taxTotal = item.getTaxTotalWithGlobalDiscount();

        if (taxTotals.containsKey(item.getTax())) {
            // The raw Map returns Object, so the stored value is cast back to double before it is
            // added.
            taxTotal = PBLUtils.round(taxTotal + (double) taxTotals.get(item.getTax()));
        }

        taxTotals.put(item.getTax(), taxTotal);
    }

    public POSlibApp getApp()
    {
        // Casts the application context; it supplies the currency suffix for every amount line.
        return (POSlibApp) context.getApplicationContext();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        // A fresh list means a repeated call rebuilds the slip instead of appending to an old one.
        commands = new LinkedList<>();
        commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.item_return, PrinterStatusCheck.FIRST));

        commands.add(new PosnetSuperFormLine(printer, formLineMode, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_refund_header), lineWidth, formLineMode), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_order_no) + ":", PBLPrinterUtils.getResetTransactionId(order, getPrinter()), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_issue_date) + ":", PBLUtils.formatDate(order.getCreatedAt()), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_issue_user) + ":", PBLUtils.getUserFullName(order.getCashier()), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_date) + ":", PBLUtils.formatDate(new Date()), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_by) + ":", PBLUtils.getUserFullName(refundUser), type));

        // The order-level reason line is printed only when the note text is non-null and
        // non-empty, whatever the order status.
        if (order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()) {
            commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.printing_print_epos_refund_reason) + ":", order.getRefundNote().getFormatedTextToPrint(), type));
        }

        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, addSpacesAroundStrings("----------------------------", lineWidth, formLineMode), type));

        // Resetting the totals here keeps a second initMessage call from counting the items twice.
        netTotal = 0;
        grossTotal = 0;

        taxTotals = new HashMap<>();

        for(OrderItem oi: order.getOrderItems())
        {
            if(oi.isActive())
                addRefundedItem(oi);
        }

        commands.add(new PosnetSuperFormLine(printer, formLineMode, addSpacesAroundStrings("----------------------------", lineWidth, formLineMode), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));

        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.net_sum) + ":", String.format(Locale.getDefault(), "%.2f %s", netTotal, getApp().getLocationCurrency()), type));

        // Tax lines follow the order's totalizer order, and only taxes present in taxTotals are
        // printed. A tax found in taxTotals but in no totalizer is left out of both the lines and
        // the VAT sum. Example: taxTotals {A: 3.45, B: 0.80} with totalizers A, B and C gives two
        // lines and a VAT sum of 4.25.
        double taxTotal = 0;
        for(OrderTaxTotalizer ott : order.getTaxTotalizers())
        {
            if(taxTotals.containsKey(ott.getTax()))
            {
                double taxTotalVal = (double) taxTotals.get(ott.getTax());
                commands.add(new PosnetSuperFormLine(printer, formLineMode, String.format(Locale.getDefault(), "%s %s %.0f%%:", context.getString(R.string.order_history_item_sum), ott.getTaxName(), ott.getTaxRate()), String.format(Locale.getDefault(), "%.2f %s", taxTotalVal, getApp().getLocationCurrency()), type));
                taxTotal = PBLUtils.round(taxTotal + taxTotalVal);
            }
        }

        // Net and gross sums come from the running totals, while the VAT sum is rebuilt from the
        // matched tax lines.
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.vat_sum) + ":", String.format(Locale.getDefault(), "%.2f %s", taxTotal, getApp().getLocationCurrency()), type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, context.getString(R.string.gross_sum) + ":", String.format(Locale.getDefault(), "%.2f %s", grossTotal, getApp().getLocationCurrency()), type));

        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formLineMode, "\n", type));

        // This is the last command, placed after the trailing newline lines.
        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.item_return));

        return null;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        // Runs after the inherited handling, passing the same order, transaction and printer.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves commands, context, order and the other references null, and does not call
     * initMessage.
     */
    public PosnetPOrderReturnCommand() {}
}
