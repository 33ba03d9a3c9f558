/*
 * Builds the complete ESC/POS text of an invoice printout for an order and stores it in message;
 * the full constructor builds it once. initMessage writes a printer reset, an optional logo, a
 * bold title (deposit or regular invoice) with a copy or original marker, the number and dates,
 * seller and buyer blocks, the payment form, an item table, a per-rate tax summary and the amount
 * to pay, then sanitizes the whole string. Every helper reads order, invoice and context, so these
 * must be set before initMessage runs. The no-argument constructor sets none of them and builds no
 * message.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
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
import com.galmelor.poslib.utils.PBLUtils;

public class EPosOrderInvoiceCommand extends EPosAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    public Context context;
    public Invoice invoice;
    /**
     * Chooses whether the line under the title reads as a copy or as the original.
     */
    public boolean copy = false;

    public EPosOrderInvoiceCommand(Printer printer, Order order, Invoice invoice, Context context, boolean copy) {
        super(printer, OrderPrintType.invoice);
        this.order = order;
        this.invoice = invoice;
        this.context = context;
        this.copy = copy;

        // Built last because initMessage reads order, invoice and context, which are assigned just
        // above; later changes to these fields do not rebuild message.
        this.message = initMessage();
    }

    public EPosOrderInvoiceCommand() {
        copy = false;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * The cast throws ClassCastException unless the application object is a POSlibApp; the result
     * is used only to read the location currency.
     */
    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }

    /**
     * Only replaces the field; message keeps the text built from the previous invoice until
     * initMessage is called again.
     */
    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public String initMessage() {

        StringBuilder sb = new StringBuilder();

        // ESC @ - printer initialization
        sb.append("\u001b@");

        // The logo is added only when the printer reports PRINT_LOGO support; otherwise the title
        // follows the reset directly.
        if (printer.supportsMode(Mode.PRINT_LOGO)) {
            sb.append(getLogo());
        }

        // Computed once because the same label is printed in the header and again in the footer.
        String invoiceType;
        if (invoice.getType() == Invoice.Type.advance) {
            invoiceType = context.getString(R.string.printing_print_epos_invoice_deposit);
        } else {
            invoiceType = context.getString(R.string.printing_print_epos_invoice);
        }

        sb.append(WEIGHT_BOLD);
        sb.append(ALIGN_CENTER);
        sb.append(invoiceType);
        // Both branches switch back to normal weight first, so only the title itself is printed
        // bold.
        if (copy) {
            sb.append(WEIGHT_NORMAL);
            sb.append(ALIGN_CENTER);
            sb.append("\n" + context.getString(R.string.printing_copy));
        } else {
            sb.append(WEIGHT_NORMAL);
            sb.append(ALIGN_CENTER);
            sb.append("\n" + context.getString(R.string.printing_original));
        }

        sb.append("\n\n");

        sb.append(WEIGHT_NORMAL);
        sb.append(ALIGN_LEFT);

        // basic invoice data
        append(sb, " %s: %s\n", context.getString(R.string.printing_print_epos_number), invoice.getNumber());
        append(sb, " %s: %s\n", context.getString(R.string.printing_print_epos_sell_date), PBLUtils.formatDate(invoice.getSoldAt()));
        append(sb, " %s: %s\n\n", context.getString(R.string.printing_print_epos_issue_date), PBLUtils.formatDate(invoice.getPreparedAt()));

        appendSeller(sb);
        appendBuyer(sb);

        String paymentType;
        // Exactly one active payment prints its own method name; zero or two or more active
        // payments print the multi-payment label.
        if (order.getActivePayments().size() == 1) {
            Payment payment = order.getActivePayments().get(0);
            paymentType = payment.getMethodName();
        } else {
            paymentType = context.getString(R.string.payment_type_multi);
        }

        append(sb, " %s: %s \n", context.getString(R.string.printing_print_epos_payment_form), paymentType);
        append(sb, " %s: %s\n", context.getString(R.string.printing_print_epos_payment_date), PBLUtils.formatDate(invoice.getPaidToAt()));

        // The account number is printed at most once, as soon as any active payment has the
        // transfer receipt type; the break stops a second copy for a second transfer payment.
        for (Payment payment : order.getActivePayments()) {
            if (PaymentType.transfer == payment.getReceiptType()) {
                append(sb, " %s: %s\n\n", context.getString(R.string.printing_print_epos_account_number), invoice.getAccountNumber());
                break;
            }
        }

        appendItems(sb);

        appendTaxSummary(sb);

        // For an advance invoice with a nonzero paid amount, the paid line appears and the next
        // block prints the balance instead of the full total.
        if (invoice.getType() == Invoice.Type.advance && invoice.getPricePaid() != 0) {
            append(sb, WEIGHT_BOLD);
            append(sb, " %s: %.2f %s\n", context.getString(R.string.printing_print_epos_paid), invoice.getPricePaid(), getApp().getLocationCurrency());
            append(sb, WEIGHT_NORMAL);
        }

        append(sb, WEIGHT_BOLD);
        if (invoice.getType() == Invoice.Type.advance && invoice.getPricePaid() != 0) {
            // Example: gross total 100.00 and 30.00 already paid prints 70.00 left to pay; any
            // other invoice prints the full gross total.
            append(sb, " %s: %.2f %s\n", context.getString(R.string.printing_print_epos_left_to_pay), order.getGrossPriceTotal() - invoice.getPricePaid(), getApp().getLocationCurrency());
        } else {
            append(sb, " %s: %.2f %s\n", context.getString(R.string.printing_print_epos_to_pay), order.getGrossPriceTotal(), getApp().getLocationCurrency());
        }
        append(sb, WEIGHT_NORMAL);

        append(sb, feed(4));

        // footer with the invoice type
        append(sb, "%s------------------------------\n"
                        + "%s\n"
                        + "%s",
                ALIGN_CENTER,
                invoiceType,
                ALIGN_LEFT);

        // Sanitizing runs once on the finished text, so it also covers the names, addresses and
        // strings from resources.
        return sanitize(sb.toString());
    }

    /**
     * Each entry takes two rows that line up under these headers: quantity ends at column 30 and
     * gross at column 40, then rate, tax and net on the second row.
     */
    public final void appendItems(StringBuilder sb) {
        append(sb, "%30s%10s\n", context.getString(R.string.printing_print_epos_quantity), context.getString(R.string.printing_print_epos_gross));
        append(sb, "%22s%10s%7s\n", context.getString(R.string.printing_print_epos_tax_rate), context.getString(R.string.printing_print_epos_tax_value), context.getString(R.string.printing_print_epos_net));
        append(sb, SEPARATOR_LIGHT);

        // Gastronomic service invoices replace the item list with one line per tax totalizer that
        // is active and has a positive total, so a rate with zero turnover is left out.
        if (invoice.isGastronomicService()) {
            for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
                boolean active = taxTotalizer.isActive();
                if (active && taxTotalizer.getTotalPrice() > 0) {
                    appendTaxTotalizer(sb, taxTotalizer);
                }
            }
        } else {
            // The true argument is passed straight to getOrderItems; appendItem then drops
            // inactive items and expands sets.
            for (OrderItem orderItem : order.getOrderItems(true)) {
                appendItem(sb, orderItem);
            }
        }
        append(sb, "\n\n");
    }

    private void appendItem(StringBuilder sb, OrderItem item) {

        // Inactive items print nothing at all, including no price rows.
        if (item.isActive()) {
            // A mixed pizza prints one name line plus a bullet per active member with its fiscal
            // description, then a single price block for the whole pizza.
            if (item.isMixedPizza()) {
                append(sb, " %s\n", PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.none));
                for (OrderItem memberItem : item.getActiveSetMembers()) {
                    append(sb, "   * %s: %s\n", memberItem.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(context, memberItem, false));
                }
            } else if (item.isSet() && item.isPrintItemsIndividually()) {
                for (OrderItem memberItem : item.getSetMembersToIterate()) {
                    appendItem(sb, memberItem);
                }
                return;
            } else {
                append(sb, " %s\n", PBLPrinterUtils.getOrderItemString(item, false, context, type, QuantityType.none));
                String description = PBLPrinterUtils.getItemDescriptionFiscal(context, item, false);
                // The ingredients line is skipped when the fiscal description is empty.
                if (description.length() > 0) {
                    append(sb, "%s: %s\n", context.getString(R.string.customize_order_item_dialog_fragment_ingredients), description);
                }
            }

            double grossPrice = item.getGrossPriceTotalWithGlobalDiscount();
            double taxValue = item.getTaxTotalWithGlobalDiscount();
            double netPrice = item.getNetPriceTotalWithGlobalDiscount();
            append(sb, "%30.2f%10.2f\n", item.getQuantity(), grossPrice);
            // The doubled percent sign prints a literal percent after the rate, for example 23.0
            // becomes "23.00%" right-aligned in 20 columns, followed by tax in 9 and net in 10.
            append(sb, "%20.2f%%%9.2f%10.2f\n", item.getTaxRate(), taxValue, netPrice);
        }
    }

    /**
     * Prints a tax totalizer as a single pseudo item with quantity 1.0, so gastronomic service
     * invoices keep the same two-row layout as regular items.
     */
    public final void appendTaxTotalizer(StringBuilder sb, OrderTaxTotalizer orderTax) {
        boolean active = orderTax.isActive();
        if (!active) {
            return;
        }

        append(sb, " %s\n", orderTax.getServiceName(context));
        double grossPrice = orderTax.getTotalPrice();
        double taxValue = orderTax.getTotalTax();
        // Net is derived and rounded, for example gross 123.00 minus tax 23.00 gives net 100.00.
        double netPrice = PBLUtils.round(grossPrice - taxValue);
        append(sb, "%30.2f%10.2f\n", 1.0, grossPrice);
        append(sb, "%20.2f%%%9.2f%10.2f\n", orderTax.getTaxRate(), taxValue, netPrice);
    }

    private void appendTaxSummary(StringBuilder sb) {
        append(sb, " %s:\n\n", context.getString(R.string.printing_print_epos_total));

        append(sb, "%10s%11s%10s%10s\n", context.getString(R.string.printing_print_epos_gross), context.getString(R.string.printing_print_epos_rate), context.getString(R.string.printing_print_epos_vat), context.getString(R.string.printing_print_epos_net));

        append(sb, SEPARATOR_LIGHT);

        // Unlike the gastronomic item list, this loop also prints active totalizers whose total is
        // zero.
        for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
            if (orderTaxTotalizer.isActive()) {
                double grossPrice = orderTaxTotalizer.getTotalPrice();
                double taxValue = orderTaxTotalizer.getTotalTax();
                // Net is gross minus tax, rounded, the same derivation used for the pseudo items
                // above.
                double netPrice = PBLUtils.round(grossPrice - orderTaxTotalizer.getTotalTax());
                append(sb, "%10.2f%10.2f%%%10.2f%10.2f\n", grossPrice, orderTaxTotalizer.getTaxRate(), taxValue, netPrice);
            }
        }

        append(sb, "\n");
    }

    /**
     * The block is centered and ends by restoring left alignment, so the buyer block and later
     * lines are not centered by accident.
     */
    private void appendSeller(StringBuilder sb) {
        sb.append(ALIGN_CENTER);
        append(sb, "%s:\n", context.getString(R.string.printing_print_epos_seller));
        append(sb, "%s\n", invoice.getSellerName());
        if (!TextUtils.isEmpty(invoice.getSellerStreet())) {
            append(sb, "%s\n", invoice.getSellerStreet());
        }
        // The post code and city line is printed when either part is present; a missing one is
        // left empty.
        if (!TextUtils.isEmpty(invoice.getSellerPostCode()) || !TextUtils.isEmpty(invoice.getSellerCity())) {
            append(sb, "%s %s\n", invoice.getSellerPostCode() == null ? "" : invoice.getSellerPostCode(),
                    invoice.getSellerCity() == null ? "" : invoice.getSellerCity());
        }
        // The tax id line is printed on every invoice, even when no street or city is present.
        append(sb, "%s: %s\n\n", context.getString(R.string.printing_print_epos_nip), invoice.getSellerNip());
        sb.append(ALIGN_LEFT);
    }

    /**
     * Mirrors appendSeller field for field, using the client data on the invoice.
     */
    private void appendBuyer(StringBuilder sb) {
        sb.append(ALIGN_CENTER);
        append(sb, "%s:\n", context.getString(R.string.printing_print_epos_buyer));
        append(sb, "%s\n", invoice.getClientName());
        if (!TextUtils.isEmpty(invoice.getClientStreet())) {
            append(sb, "%s\n", invoice.getClientStreet());
        }
        if (!TextUtils.isEmpty(invoice.getClientPostCode()) || !TextUtils.isEmpty(invoice.getClientCity())) {
            append(sb, "%s %s\n", invoice.getClientPostCode() == null ? "" : invoice.getClientPostCode(),
                    invoice.getClientCity() == null ? "" : invoice.getClientCity());
        }
        append(sb, "%s: %s\n\n", context.getString(R.string.printing_print_epos_nip), invoice.getClientNip());
        sb.append(ALIGN_LEFT);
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
