/*
 * Builds the raster print job for an invoice. The constructor stores the order, the invoice and
 * the copy flag, then runs initMessage. initMessage appends entries to the inherited list in print
 * order: begin-document data, logo, title, copy or original label, number and dates, seller and
 * buyer blocks, payment details, item rows, tax summary, amount due, a repeated title, an optional
 * barcode and end-document data. A single StringBuilder is handed to the private helpers. The
 * seller and buyer helpers only fill it, while the item, service and tax helpers add their own
 * commands and clear it. The listener methods expose the invoice and order and raise a
 * non-fiscalization alert when the printer's response cannot be read.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterOrderInvoiceCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    /**
     * Supplies the number, dates, seller and buyer data, type and paid amount. setInvoice replaces
     * it, but message is built only in the constructor, so a later replacement does not change
     * what was already composed.
     */
    public Invoice invoice;
    /**
     * Chooses between the copy label and the original label under the title.
     */
    public boolean copy = false;

    public StarRasterOrderInvoiceCommand(Printer printer, Order order, Invoice invoice, POSlibApp app, boolean copy) {
        super(printer, app, OrderPrintType.invoice);
        this.order = order;
        this.invoice = invoice;
        this.copy = copy;
        // Runs last because initMessage reads order, invoice and copy.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // The same mode is passed for both page-end arguments of RasterDocument.
        RasterDocument.RasPageEndMode pageEndMode = RasterDocument.RasPageEndMode.FeedAndFullCut;

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, pageEndMode,
                pageEndMode, RasterDocument.RasTopMargin.Standard, 0, 0, 0);

        // Begin-document data goes first and end-document data is appended last, so everything
        // printed sits between them.
        list.add(rasterDocument.BeginDocumentCommandData());

        addGalmeLorLogo();

        String invoiceTitle;
        // An advance invoice gets the deposit title; the same title is printed again in the
        // footer.
        if(this.invoice.getType() == Invoice.Type.advance) {
            invoiceTitle = this.app.getString(R.string.printing_print_epos_invoice_deposit);
        } else {
            invoiceTitle = this.app.getString(R.string.printing_print_epos_invoice);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(invoiceTitle);
        // The title uses font argument 1 rather than fontType, unlike the body text.
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        if(this.copy) {
            // The leading newline puts the label on its own line below the title.
            sb.append("\n" + this.app.getString(R.string.printing_copy));
        }else{
            sb.append("\n" + this.app.getString(R.string.printing_original));
        }
        sb.append("\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        append(sb, " %s: %s\r\n", this.app.getString(R.string.printing_print_epos_number), this.invoice.getNumber());
        append(sb, " %s: %s\r\n", this.app.getString(R.string.printing_print_epos_sell_date),
                PBLUtils.formatDate(this.invoice.getSoldAt()));
        append(sb, " %s: %s\r\n\r\n", this.app.getString(R.string.printing_print_epos_issue_date),
                PBLUtils.formatDate(this.invoice.getPreparedAt()));
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        appendSellerInfo(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        appendBuyerInfo(sb);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        sb.setLength(0);

        // Exactly one active payment prints its method name; zero or several active payments print
        // the multi-payment label.
        append(sb, " %s: %s \r\n", this.app.getString(R.string.printing_print_epos_payment_form),
                (order.getActivePayments().size() == 1) ? order.getActivePayments().get(0).getMethodName() : this.app.getString(R.string.payment_type_multi));
        append(sb, " %s: %s\r\n",
                this.app.getString(R.string.printing_print_epos_payment_date),
                PBLUtils.formatDate(this.invoice.getPaidToAt()));
        // The account number is printed once, at the first transfer payment; break stops a second
        // copy when there are several transfers.
        for(Payment payment : order.getActivePayments()) {
            if (PaymentType.transfer == payment.getReceiptType()) {
                append(sb, " %s: %s\r\n",
                        this.app.getString(R.string.printing_print_epos_account_number),
                        this.invoice.getAccountNumber());
                break;
            }
        }
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        // The items and tax helpers add their own raster commands, so here the builder only needs
        // clearing afterwards.
        appendItemsSection(sb);
        sb.setLength(0);

        appendTaxSummary(sb);
        sb.setLength(0);

        append(sb, "\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        // The paid line appears only for advance invoices with a nonzero paid amount; the same
        // test at the next branch picks the left-to-pay line.
        if(this.invoice.getType() == Invoice.Type.advance && this.invoice.getPricePaid() != 0) {
            sb.setLength(0);
            append(sb, " %s: %.2f %s",
                    this.app.getString(R.string.printing_print_epos_paid),
                    this.invoice.getPricePaid(),
                    this.app.getLocationCurrency());
            list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));
        }

        sb.setLength(0);
        // With a gross total of 100.00 and 30.00 paid, this prints 70.00 left to pay; otherwise
        // the full gross total is printed as to pay.
        if(this.invoice.getType() == Invoice.Type.advance && this.invoice.getPricePaid() != 0) {
            append(sb, " %s: %.2f %s\r\n",
                this.app.getString(R.string.printing_print_epos_left_to_pay),
                order.getGrossPriceTotal() - this.invoice.getPricePaid(),
                this.app.getLocationCurrency());
        } else {
            append(sb, " %s: %.2f %s\r\n",
                this.app.getString(R.string.printing_print_epos_to_pay),
                order.getGrossPriceTotal(),
                this.app.getLocationCurrency());
        }
        list.add(createRasterCommand(sb.toString(), textSize, 1, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);
        // Four blank lines and a separator come before the repeated title at the bottom.
        append(sb, "\r\n\r\n\r\n\r\n");
        sb.append(getSeparator());
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);
        append(sb, "%s%s", invoiceTitle, "\r\n");
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));

        sb.setLength(0);
        // The barcode step runs only on printers reporting BARCODE mode, and before the
        // end-document data is appended.
        if (printer.supportsMode(Mode.BARCODE)) {
            generateBarcode(order);
        }

        list.add(rasterDocument.EndDocumentCommandData());

        // The returned message comes from the superclass implementation after all entries are in
        // list.
        return super.initMessage();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Sets no fields, so invoice and order must be assigned before anything that reads them is
     * called.
     */
    public StarRasterOrderInvoiceCommand() {
    }

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public Order getOrder() {
        return this.order;
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    /**
     * The header rows mirror the two-row layout of each entry: quantity and gross, then rate, tax
     * and net, right-aligned. Gastronomic-service invoices list tax totalizers in place of order
     * items.
     */
    private void appendItemsSection(StringBuilder sb) {
        append(sb, "%s%10s\r\n", app.getString(R.string.printing_print_epos_quantity),
                app.getString(R.string.printing_print_epos_gross));
        append(sb, "%s%10s%7s", app.getString(R.string.printing_print_epos_tax_rate),
                app.getString(R.string.printing_print_epos_tax_value),
                app.getString(R.string.printing_print_epos_net));
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_OPPOSITE));

        sb.setLength(0);
        append(sb, getSeparator());
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        sb.setLength(0);

        if(this.invoice.isGastronomicService()) {
            for(OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()){
                // Totalizers with a zero or negative total are left out; appendServiceTotalizer
                // checks isActive again on its own.
                if (orderTaxTotalizer.isActive() && orderTaxTotalizer.getTotalPrice() > 0) {
                    appendServiceTotalizer(sb, orderTaxTotalizer);
                }
            }
        } else {
            for (OrderItem orderItem : order.getOrderItems(true)) {
                appendItem(sb, orderItem);
            }
        }

        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_OPPOSITE));
        sb.setLength(0);
    }

    /**
     * Adds the label, the column headings and a separator as one command, then one row per active
     * tax totalizer. addSpacesBetweenStrings spreads each row's four values across lineSize.
     */
    private void appendTaxSummary(StringBuilder sb) {
        append(sb, " %s:\r\n\r\n", this.app.getString(R.string.printing_print_epos_total));
        append(sb, "%s%10s%9s%11s\r\n", this.app.getString(R.string.printing_print_epos_gross),
                this.app.getString(R.string.printing_print_epos_rate),
                this.app.getString(R.string.printing_print_epos_vat),
                this.app.getString(R.string.printing_print_epos_net));
        append(sb, getSeparator());
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));

        for (OrderTaxTotalizer totalizer : order.getTaxTotalizers()) {
            if (totalizer.isActive()) {
                // Each totalizer row becomes its own command, so the builder is cleared before
                // every row.
                sb.setLength(0);
                sb.append(PBLStringUtils.addSpacesBetweenStrings(this.lineSize,
                        String.format("%.2f", totalizer.getTotalPrice()),
                        String.format("%.2f", totalizer.getTaxRate()),
                        String.format("%.2f", totalizer.getTotalTax()),
                        String.format("%.2f", PBLUtils.round(totalizer.getTotalPrice() - totalizer.getTotalTax()))));
                list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
            }
        }
    }

    /**
     * The street is left out when empty, while the name and NIP lines always print. The block ends
     * with a blank line.
     */
    private void appendSellerInfo(StringBuilder sb) {
        append(sb, "%s:\r\n", this.app.getString(R.string.printing_print_epos_seller));
        append(sb, "%s\r\n", this.invoice.getSellerName());
        if (!TextUtils.isEmpty(this.invoice.getSellerStreet())) {
            append(sb, "%s\r\n", this.invoice.getSellerStreet());
        }
        // The post code and city line is skipped only when both are empty; if just one is present,
        // only that one prints.
        if (!(TextUtils.isEmpty(this.invoice.getSellerPostCode()) && TextUtils.isEmpty(this.invoice.getSellerCity()))) {
            append(sb, "%s\r\n", PBLStringUtils.joinPostCodeAndCity(this.invoice.getSellerPostCode(), this.invoice.getSellerCity()));
        }
        append(sb, "%s: %s\r\n\r\n", this.app.getString(R.string.printing_print_epos_nip), this.invoice.getSellerNip());
    }

    /**
     * Follows the same rules as the seller block: the street is optional and the combined post
     * code and city line is skipped only when both are empty.
     */
    private void appendBuyerInfo(StringBuilder sb) {
        append(sb, "%s:\r\n", this.app.getString(R.string.printing_print_epos_buyer));
        append(sb, "%s\r\n", this.invoice.getClientName());
        if (!TextUtils.isEmpty(this.invoice.getClientStreet())) {
            append(sb, "%s\r\n", this.invoice.getClientStreet());
        }
        if (!(TextUtils.isEmpty(this.invoice.getClientPostCode()) && TextUtils.isEmpty(this.invoice.getClientCity()))) {
            append(sb, "%s\r\n", PBLStringUtils.joinPostCodeAndCity(this.invoice.getClientPostCode(), this.invoice.getClientCity()));
        }
        append(sb, "%s: %s\r\n\r\n", this.app.getString(R.string.printing_print_epos_nip), this.invoice.getClientNip());
    }

    /**
     * Inactive items print nothing. A mixed pizza lists each active member with its fiscal
     * description. A set marked to print individually is replaced by its members. Any other item
     * gets its line plus ingredients when there are any. Each printed entry then gets two
     * right-aligned price rows.
     */
    private void appendItem(StringBuilder sb, OrderItem orderItem) {
        if (!(orderItem.isActive())) return;

        if(orderItem.isMixedPizza()) {
            append(sb, " %s", PBLPrinterUtils.getOrderItemString(orderItem, false, this.app, this.type, QuantityType.none));
            for(OrderItem item : orderItem.getActiveSetMembers()) {
                append(sb, "   * %s: %s",
                        item.getItemName(),
                        PBLPrinterUtils.getItemDescriptionFiscal(this.app, item, false));
            }
        } else {
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                // print set items iterative
                for(OrderItem item : orderItem.getSetMembersToIterate()) {
                    // Recursion applies the same rules to each member, so nested sets marked this
                    // way are expanded as well.
                    appendItem(sb, item);
                }
                // Returning here skips the parent's own price rows, so only the members' prices
                // are printed.
                return;
            } else {
                append(sb, " %s", PBLPrinterUtils.getOrderItemString(orderItem, false, this.app, this.type, QuantityType.none));
                String itemDescriptionFiscal = PBLPrinterUtils.getItemDescriptionFiscal(this.app, orderItem, false);
                // An empty fiscal description adds no ingredients line.
                if ((itemDescriptionFiscal.length() > 0)) {
                    append(sb, "%s: %s",
                        this.app.getString(R.string.customize_order_item_dialog_fragment_ingredients),
                        itemDescriptionFiscal);
                }
            }
        }
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
        sb.setLength(0);

        // The values include the global discount, so item rows reflect the discounted amounts.
        double gross = orderItem.getGrossPriceTotalWithGlobalDiscount();
        double vat = orderItem.getTaxTotalWithGlobalDiscount();
        double net = orderItem.getNetPriceTotalWithGlobalDiscount();

        // %10.2f pads gross to the width of the %10s header: quantity 2 and gross 12.5 print as
        // "2.00     12.50".
        append(sb, "%.2f%10.2f\r\n", orderItem.getQuantity(), gross);
        // %% prints a literal percent sign after the rate.
        append(sb, "%.2f%%%9.2f%10.2f", orderItem.getTaxRate(), vat, net);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_OPPOSITE));
        sb.setLength(0);
    }

    /**
     * Prints a service as one entry with quantity 1.0 and the totalizer's tax-inclusive total as
     * the gross amount.
     */
    private void appendServiceTotalizer(StringBuilder sb, OrderTaxTotalizer orderTaxTotalizer) {
        if (!orderTaxTotalizer.isActive()) return;

        append(sb, " %s%s", orderTaxTotalizer.getServiceName(this.app), "\r\n");

        double gross = orderTaxTotalizer.getTotalPrice(); // tax included
        double vat = orderTaxTotalizer.getTotalTax();
        // Net is rounded after subtraction: for example, a gross of 108.00 and tax of 8.00 give
        // 100.00.
        double net = PBLUtils.round(gross - vat);
        double quantity = 1.0;

        append(sb, "%.2f%10.2f%s", quantity, gross, "\r\n");
        append(sb, "%.2f%%%9.2f%10.2f", orderTaxTotalizer.getTaxRate(), vat, net);
        list.add(createRasterCommand(sb.toString(), textSize, fontType, Layout.Alignment.ALIGN_OPPOSITE));

        sb.setLength(0);
    }
}
