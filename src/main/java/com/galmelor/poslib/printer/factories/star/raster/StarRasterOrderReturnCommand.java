/*
 * Builds the raster print job for a refund receipt. The constructor stores the order, the
 * refunding user and a set of excluded items, then runs initMessage. initMessage appends
 * begin-document data, logo, header, refund details, each refunded item, a separator, totals and
 * end-document data. appendRefundedItem both prints an item and adds to netTotal, grossTotal and
 * taxSums. initMessage resets these before the item loop and reads them afterwards, so the totals
 * cover exactly the printed items. An unreadable printer response triggers a non-fiscalization
 * alert.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;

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
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StarRasterOrderReturnCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public User refundUser;
    /**
     * Items in this set are left off the receipt and out of every total.
     */
    public Set selectedItems;

    /**
     * Running totals filled by appendRefundedItem and reset at the start of each initMessage run.
     */
    public double netTotal = 0;
    public double grossTotal = 0;

    /**
     * Maps each getTax value to the tax summed over printed items; each value is rounded on every
     * addition.
     */
    public Map taxSums;

    public StarRasterOrderReturnCommand(Printer printer, Order order, User refundUser, Set<OrderItem> selectedItems, POSlibApp app) {
        super(printer, app, OrderPrintType.item_return);
        this.order = order;
        this.refundUser = refundUser;
        this.selectedItems = selectedItems;
        // Runs last because initMessage reads order, refundUser and selectedItems.
        this.message = initMessage();
    }

    /**
     * Sets no fields; order, refundUser and selectedItems must be assigned before initMessage can
     * run.
     */
    public StarRasterOrderReturnCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        RasterDocument.RasPageEndMode pageEndMode = RasterDocument.RasPageEndMode.FeedAndFullCut;

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, pageEndMode,
                pageEndMode, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        list.add(rasterDocument.BeginDocumentCommandData());

        addGalmeLorLogo();

        StringBuilder sb = new StringBuilder();
        append(sb, "- %s -", this.app.getString(R.string.printing_print_epos_refund_header));
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));

        sb.setLength(0);
        append(sb, String.format(LOCALE, "%s: %s", this.app.getString(R.string.printing_print_epos_refund_user), PBLUtils.getUserFullName(refundUser)));
        list.add(createRasterCommand(sb.toString(), textSize, 0, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);
        // The order number line uses font argument 1, while the neighbouring detail lines use 0.
        sb.append(String.format(LOCALE, "%s:%s", this.app.getString(R.string.printing_print_epos_refund_order_no), PBLPrinterUtils.getResetTransactionId(order, getPrinter())));
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);
        sb.append(String.format(LOCALE, "%s: %s\n", this.app.getString(R.string.printing_print_epos_refund_issue_date), PBLUtils.formatDate(order.getCreatedAt())));
        sb.append(String.format(LOCALE, "%s: %s\n", this.app.getString(R.string.printing_print_epos_refund_issue_user), PBLUtils.getUserFullName(order.getCashier())));
        sb.append(String.format(LOCALE, "%s: %s\n", this.app.getString(R.string.printing_print_epos_refund_date), PBLUtils.formatDate(new Date())));
        sb.append(String.format(LOCALE, "%s: %s\n", this.app.getString(R.string.printing_print_epos_refund_by), PBLUtils.getUserFullName(refundUser)));
        // The reason line needs the note, its text being non-null, and that text being non-empty.
        if (order.getRefundNote() != null && order.getRefundNote().getText() != null && !order.getRefundNote().getText().isEmpty()) {
            sb.append(String.format(LOCALE, "%s: %s\n", this.app.getString(R.string.printing_print_epos_refund_reason), order.getRefundNote().getText()));
        }
        sb.append("\r\n");
        sb.append(getSeparator());
        list.add(createRasterCommand(sb.toString(), textSize, 0, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);
        // Resetting here keeps a repeated initMessage call from counting items twice.
        netTotal = 0;
        grossTotal = 0;
        taxSums = new HashMap();

        // The same filter is repeated inside appendRefundedItem, which also drops selected items.
        for (OrderItem orderItem : order.getOrderItems()) {
            if (orderItem.isActive() && orderItem.getRefundedToOrderItem() != null) {
                appendRefundedItem(sb, orderItem);
            }
        }

        list.add(createRasterCommand(sb.toString(), textSize, 0, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);
        sb.append(getSeparator());
        list.add(createRasterCommand(sb.toString(), textSize, 0, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        sb.append(String.format(LOCALE, "%s: %.2f %s\n", this.app.getString(R.string.net_sum), netTotal, this.app.getLocationCurrency()));
        double vatSums = 0;
        // Tax lines follow the order of the order's totalizers, and only taxes that had printed
        // items appear. vatSums is rounded at each step: for example, 2.30 plus 0.80 gives 3.10.
        for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
            if (taxSums.containsKey(taxTotalizer.getTax())) {
                Double sum = (Double) taxSums.get(taxTotalizer.getTax());
                if (sum != null) {
                    sb.append(String.format(LOCALE, "%s %s %.0f%%: %.2f %s\n", this.app.getString(R.string.order_history_item_sum), taxTotalizer.getTaxName(), taxTotalizer.getTaxRate(), sum, this.app.getLocationCurrency()));
                    vatSums = PBLUtils.round(vatSums + sum);
                }
            }
        }

        sb.append(String.format(LOCALE, "%s: %.2f %s\n", this.app.getString(R.string.vat_sum), vatSums, this.app.getLocationCurrency()))
                .append(String.format(LOCALE, "%s: %.2f %s\n", this.app.getString(R.string.gross_sum), grossTotal, this.app.getLocationCurrency()))
                .append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        list.add(rasterDocument.EndDocumentCommandData());

        return super.initMessage();
    }

    private void appendRefundedItem(StringBuilder sb, OrderItem orderItem) {
        // Returns early for inactive items and items with no refund target, so callers need not
        // filter.
        if (!(orderItem.isActive() && orderItem.getRefundedToOrderItem() != null)) return;

        // Selected items return before any printing or summing.
        if(selectedItems.contains(orderItem)) return;

        append(sb, "  %s\n", PBLPrinterUtils.getOrderItemString(orderItem, false, this.app, this.type, QuantityType.normal));
        append(sb, "           %s: %.2f %s\n", this.app.getString(R.string.net_price), orderItem.getNetPriceTotalWithGlobalDiscount(), this.app.getLocationCurrency());
        append(sb, "           %s %.0f%%: %.2f %s\n", orderItem.getTaxName(), orderItem.getTaxRate(), orderItem.getTaxTotalWithGlobalDiscount(), this.app.getLocationCurrency());
        append(sb, "           %s: %.2f %s\n", this.app.getString(R.string.gross_price), orderItem.getGrossPriceTotalWithGlobalDiscount(), this.app.getLocationCurrency());
        // The per-item reason is omitted when the whole order has status refunded.
        if (!(order.getStatus() == Status.refunded) && orderItem.getRefundNote() != null && orderItem.getRefundNote().getText() != null && !orderItem.getRefundNote().getText().isEmpty()) {
            append(sb, "  %s: %s\n", this.app.getString(R.string.printing_print_epos_refund_reason), orderItem.getRefundNote().getText());
        }
        append(sb, "\n");

        // The totals are rounded after every addition: for example, 10.10 plus 5.25 gives 15.35.
        netTotal = PBLUtils.round(netTotal + orderItem.getNetPriceTotalWithGlobalDiscount());
        grossTotal = PBLUtils.round(grossTotal + orderItem.getGrossPriceTotalWithGlobalDiscount());

        double taxSumCurrent = orderItem.getTaxTotalWithGlobalDiscount();

        // The first item with a given tax stores its own amount; later items add to the stored
        // sum, so 2.30 already stored plus 1.15 becomes 3.45.
        if (taxSums.containsKey(orderItem.getTax())) {
            Double currentSumGeneric = (Double) taxSums.get(orderItem.getTax());
            if (currentSumGeneric != null) {
                taxSumCurrent = PBLUtils.round(taxSumCurrent + currentSumGeneric);
            }
        }
        taxSums.put(orderItem.getTax(), taxSumCurrent);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // The superclass handling runs first, then a non-fiscalization alert is shown for this
        // order.
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
}
