/*
 * Builds the ESC/POS text of a refund slip for an order, composed once in the full constructor and
 * stored in message. initMessage prints a bold header, the order number, dates, the cashier, the
 * refunding user and an optional reason, then lists refunded items and a net, per-tax, VAT and
 * gross summary before feeding and cutting. The fields netSum, grossSum and taxTotals are running
 * totals: initMessage resets them, appendReturnedItem adds to them item by item, and the summary
 * reads them afterwards, so appendReturnedItem only makes sense inside that pass.
 */
package com.galmelor.poslib.printer.factories.escpos;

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
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EPosOrderReturnCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    public Context context;
    public Set returnedItems;
    public User refundedBy;
    /**
     * Running net and gross totals, rounded after each item is added.
     */
    public double netSum = 0;
    public double grossSum = 0;
    /**
     * Tax total per tax object, keyed by the item's getTax() and read back with each totalizer's
     * getTax().
     */
    public Map taxTotals;

    public EPosOrderReturnCommand(Printer printer, Order order, User refundedBy, Set<OrderItem> returnedItems, Context context) {
        super(printer, OrderPrintType.item_return);
        this.order = order;
        this.refundedBy = refundedBy;
        this.returnedItems = returnedItems;
        this.context = context;

        // Built last because initMessage reads order, refundedBy, returnedItems and context
        // assigned above.
        this.message = initMessage();
    }

    public EPosOrderReturnCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }

    @Override
    public String initMessage() {

        StringBuilder sb = new StringBuilder();

        // ESC @ - printer initialization
        sb.append("\u001b@");
        sb.append(ALIGN_CENTER);
        sb.append(WEIGHT_BOLD);
        append(sb, "- %s -\n", context.getString(R.string.printing_print_epos_refund_header));
        sb.append(WEIGHT_NORMAL);
        sb.append(ALIGN_LEFT);

        sb.append(feed(1));
        // The weight codes sit inside the value, so only the order number is bold and the rest of
        // the line stays normal.
        sb.append(String.format(LOCALE, "%s: %s%s%s\n", context.getString(R.string.printing_print_epos_refund_order_no), WEIGHT_BOLD, PBLPrinterUtils.getResetTransactionId(order, getPrinter()), WEIGHT_NORMAL));
        sb.append(String.format(LOCALE, "%s: %s\n", context.getString(R.string.printing_print_epos_refund_issue_date), PBLUtils.formatDate(order.getCreatedAt())));
        sb.append(String.format(LOCALE, "%s: %s\n", context.getString(R.string.printing_print_epos_refund_issue_user), PBLUtils.getUserFullName(order.getCashier())));
        // The refund date is the current date at build time, while the issue date comes from the
        // order.
        sb.append(String.format(LOCALE, "%s: %s\n", context.getString(R.string.printing_print_epos_refund_date), PBLUtils.formatDate(PBLDateUtils.getDate())));
        sb.append(String.format(LOCALE, "%s: %s\n", context.getString(R.string.printing_print_epos_refund_by), PBLUtils.getUserFullName(refundedBy)));
        // The reason line is printed only when the note exists and its text is non-null and
        // non-empty.
        if (order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()) {
            sb.append(String.format(LOCALE, "%s: %s\n", context.getString(R.string.printing_print_epos_refund_reason), order.getRefundNote().getFormatedTextToPrint()));
        }
        sb.append(feed(1));
        sb.append(SEPARATOR);
        sb.append(feed(1));

        // Resetting here keeps a second call to initMessage from adding every item to totals left
        // over from the first call.
        netSum = 0;
        grossSum = 0;

        taxTotals = new HashMap();
        // Only active items that point to a refund target are passed on; appendReturnedItem checks
        // both again and also skips any item contained in returnedItems.
        for (OrderItem orderItem : order.getOrderItems()) {
            if (orderItem.isActive()) {
                if (orderItem.getRefundedToOrderItem() != null) {
                    appendReturnedItem(sb, orderItem);
                }
            }
        }

        sb.append(SEPARATOR);
        sb.append(feed(1));
        sb.append(String.format(LOCALE, "%s: %.2f %s\n", context.getString(R.string.net_sum), netSum, getApp().getLocationCurrency()));

        double taxSum = 0;
        // VAT lines follow the order's totalizer order and appear only for taxes that some listed
        // item added to taxTotals.
        for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
            if (this.taxTotals.containsKey(taxTotalizer.getTax())) {
                Double tax = (Double) this.taxTotals.get(taxTotalizer.getTax());

                if (tax != null) {
                    sb.append(String.format(LOCALE, "%s %s %.0f%%: %.2f %s\n", context.getString(R.string.open_order_details_sum), taxTotalizer.getTaxName(), taxTotalizer.getTaxRate(), tax, getApp().getLocationCurrency()));

                    // Rounded after each addition, for example 4.60 plus 1.15 gives 5.75.
                    taxSum = taxSum + tax;
                    taxSum = PBLUtils.round(taxSum);
                }
            }
        }

        sb.append(String.format(LOCALE, "%s: %.2f %s\n", context.getString(R.string.vat_sum), taxSum, getApp().getLocationCurrency()));
        sb.append(String.format(LOCALE, "%s: %.2f %s\n", context.getString(R.string.gross_sum), grossSum, getApp().getLocationCurrency()));
        sb.append(feed(5));
        sb.append(CUTTER);

        return sanitize(sb.toString());
    }

    private void appendReturnedItem(StringBuilder sb, OrderItem orderItem) {
        // Printing and the totals are tied together: an item either adds one block and its amounts
        // to all three totals, or changes nothing.
        if (orderItem.isActive() && orderItem.getRefundedToOrderItem() != null && !this.returnedItems.contains(orderItem)) {
            append(sb, "  %s\n", PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.normal));
            append(sb, "           %s: %.2f %s\n", context.getString(R.string.net_price), orderItem.getNetPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency());
            append(sb, "           %s %.0f%%: %.2f %s\n", orderItem.getTaxName(), orderItem.getTaxRate(), orderItem.getTaxTotalWithGlobalDiscount(), getApp().getLocationCurrency());
            append(sb, "           %s: %.2f %s\n", context.getString(R.string.gross_price), orderItem.getGrossPriceTotalWithGlobalDiscount(), getApp().getLocationCurrency());

            // A per-item reason is printed only while the order as a whole is not in the refunded
            // status and the item's note has non-empty text.
            if (order.getStatus() != Status.refunded && orderItem.getRefundNote() != null && orderItem.getRefundNote().getText() != null && !orderItem.getRefundNote().getText().isEmpty()) {
                append(sb, "  %s: %s\n", context.getString(R.string.printing_print_epos_refund_reason), orderItem.getRefundNote().getFormatedTextToPrint());
            }

            append(sb, "\n");

            // Rounding after each addition keeps the sums at rounded precision as items
            // accumulate.
            netSum = netSum + orderItem.getNetPriceTotalWithGlobalDiscount();
            netSum = PBLUtils.round(netSum);

            grossSum = grossSum + orderItem.getGrossPriceTotalWithGlobalDiscount();
            grossSum = PBLUtils.round(grossSum);

            Double totalTax = orderItem.getTaxTotalWithGlobalDiscount();

            // Items sharing a tax are merged, for example 2.30 already stored plus 1.15 stores
            // 3.45; the first item with a tax stores its own value.
            if (this.taxTotals.containsKey(orderItem.getTax())) {
                Double tax = (Double) this.taxTotals.get(orderItem.getTax());
                if (tax != null) {
                    totalTax = PBLUtils.round(totalTax + tax);
                }
            }

            this.taxTotals.put(orderItem.getTax(), totalTax);
        }
    }

    /**
     * Runs the parent's handling first, then raises a non-fiscalization alert for this order.
     */
    @Override
    public void onUnableToReadResponse(POSlibApp galmelorApp, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(galmelorApp, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, galmelorApp, AlertType.nonFiscalizationAlert);
    }
}
