/*
 * Builds the non-fiscal invoice printout for an order as a list of PosnetSuperFormLine commands on
 * the Posnet P printer. The constructor stores the printer, order, invoice, context and copy flag,
 * then calls initMessage, which appends lines in a fixed order into the shared lines list. That
 * order is: title, copy or original marker, number and dates, then seller and buyer blocks from
 * printSeller and printBuyer. Payment details follow, then item or tax-group rows from printItems,
 * the totals table from printTotals, the amounts to pay and a footer. Callers take the result from
 * getCommands, and a failed response read also raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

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
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterInvoiceListener;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetPOrderInvoiceCommand extends PosnetAbstractCommand implements OnAppPrinterResponse, OnAppPrinterInvoiceListener {

    public Invoice invoice;
    /**
     * Chooses which marker is printed under the title, the copy string when true and the original
     * string when false.
     */
    public boolean copy = false;
    public Context context;
    /**
     * Character width handed to addSpacesAroundStrings together with applicationPaperWidth, which
     * is also the width value given to every line command.
     */
    public int applicationLineWidth = 38;
    public int applicationPaperWidth = 711;

    /**
     * Shared output that initMessage and every print helper append to, so their call order is the
     * order lines appear on paper.
     */
    public List<AbstractCommand> lines;

    /**
     * Fields are assigned before initMessage runs, because initMessage reads context, invoice,
     * order and copy.
     */
    public PosnetPOrderInvoiceCommand(final Printer printer, final Order order, final Invoice invoice, final Context context, final boolean copy) {
        super(printer, OrderPrintType.invoice);
        this.order = order;
        this.invoice = invoice;
        this.context = context;
        this.copy = copy;
        message = initMessage();
    }

    /**
     * Leaves lines null, so getCommands returns null until initMessage is called.
     */
    public PosnetPOrderInvoiceCommand() {
    }

    public List<AbstractCommand> getCommands() {
        return lines;
    }

    @Override
    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    @Override
    public String initMessage() {
        lines = new LinkedList<>();

        String invoiceTitle = context.getString(R.string.printing_print_epos_invoice);
        // Advance invoices use the deposit title instead, and the chosen title is printed again in
        // the footer.
        if (invoice.getType() == Invoice.Type.advance) {
            invoiceTitle = context.getString(R.string.printing_print_epos_invoice_deposit);
        }
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(invoiceTitle, applicationLineWidth, applicationPaperWidth), type));
        if (copy) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_copy), applicationLineWidth, applicationPaperWidth), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_original), applicationLineWidth, applicationPaperWidth), type));
        }

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));

        // The three-string constructor prints a label and a value on one line, unlike the centred
        // single-string lines above.
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_number) + ":", invoice.getNumber(), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_sell_date) + ":", PBLUtils.formatDate(invoice.getSoldAt()), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_issue_date) + ":", PBLUtils.formatDate(invoice.getPreparedAt()), type));

        printSeller();
        printBuyer();

        String paymentMethodText;
        // Exactly one active payment prints its own localized receipt type. No payments or several
        // payments both fall to the multi-payment label.
        if (order.getActivePayments().size() == 1) {
            Payment payment = order.getActivePayments().get(0);
            paymentMethodText = payment.getReceiptType().getLocalizedString(context);
        } else {
            paymentMethodText = context.getString(R.string.payment_type_multi);
        }

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_payment_form) + ":", paymentMethodText, type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_payment_date) + ":", PBLUtils.formatDate(invoice.getPaidToAt()), type));

        // The account number is printed at most once, as soon as any active payment is a transfer,
        // however many transfers there are.
        for (Payment payment : order.getActivePayments()) {
            if (PaymentType.transfer == payment.getReceiptType()) {
                lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_account_number) + ":", invoice.getAccountNumber(), type));
                break;
            }
        }

        printItems();
        printTotals();
        // Only an advance invoice with a non-zero paid amount shows the paid line. With gross
        // 100.00 and pricePaid 40.00 it prints 40.00 here and 60.00 as left to pay below.
        if (invoice.getType() == Invoice.Type.advance && invoice.getPricePaid() != 0d) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_paid) + ":", String.format(Locale.getDefault(), "%.2f %s", invoice.getPricePaid(), getApp().getLocationCurrency()), type));
        }

        // Same condition as above. Every other invoice prints the full order gross as the amount
        // to pay, with the number formatted by the device locale.
        if (invoice.getType() == Invoice.Type.advance && invoice.getPricePaid() != 0d) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_left_to_pay) + ":", String.format(Locale.getDefault(), "%.2f %s", order.getGrossPriceTotal() - invoice.getPricePaid(), getApp().getLocationCurrency()), type));
        } else {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_to_pay) + ":", String.format(Locale.getDefault(), "%.2f %s", order.getGrossPriceTotal(), getApp().getLocationCurrency()), type));
        }

        // The footer lines pass 711 and OrderPrintType.invoice directly, the same values the
        // constructor puts in applicationPaperWidth and type.
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings("----------------------------", applicationLineWidth, applicationPaperWidth), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(invoiceTitle, applicationLineWidth, applicationPaperWidth), type));
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        lines.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.invoice));
        return null;
    }

    /**
     * Starts and ends with a blank line, which separates the seller block from the dates above and
     * from the buyer block below.
     */
    private void printSeller() {
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_seller) + ":", applicationLineWidth, applicationPaperWidth), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(invoice.getSellerName(), applicationLineWidth, applicationPaperWidth), type));
        if (!TextUtils.isEmpty(invoice.getSellerStreet())) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(invoice.getSellerStreet(), applicationLineWidth, applicationPaperWidth), type));
        }

        // The city line is printed when either the post code or the city is non-empty.
        if (!TextUtils.isEmpty(invoice.getSellerPostCode()) || !TextUtils.isEmpty(invoice.getSellerCity())) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(invoice.getSellerPostCode() + " " + invoice.getSellerCity(), applicationLineWidth, applicationPaperWidth), type));
        }
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip) + ": " + invoice.getSellerNip(), applicationLineWidth, applicationPaperWidth), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));
    }

    private void printBuyer() {
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_buyer) + ":", applicationLineWidth, applicationPaperWidth), type));
        // Unlike the seller fields, every buyer field passes through sanitizeFiscalWithCyrillic
        // before it is centred.
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientName()), applicationLineWidth, applicationPaperWidth), type));
        if (!TextUtils.isEmpty(invoice.getClientStreet())) {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientStreet()), applicationLineWidth, applicationPaperWidth), type));
        }

        if (!TextUtils.isEmpty(invoice.getClientPostCode()) || !TextUtils.isEmpty(invoice.getClientCity())) {
            // An empty post code or city is replaced by "" and the joined text is trimmed. With an
            // empty post code and a city value, the line holds only the city, with no leading
            // space.
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(PBLStringUtils.sanitizeFiscalWithCyrillic(((TextUtils.isEmpty(invoice.getClientPostCode()) ? "" : invoice.getClientPostCode()) + " " + (TextUtils.isEmpty(invoice.getClientCity()) ? "" : invoice.getClientCity())).trim()), applicationLineWidth, applicationPaperWidth), type));
        }
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip) + ": " + PBLStringUtils.sanitizeFiscalWithCyrillic(invoice.getClientNip()), applicationLineWidth, applicationPaperWidth), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));
    }

    /**
     * Header widths 27 and 9 match the quantity and gross columns of each row. The second header
     * labels the rate, tax and net row printed under it.
     */
    public final void printItems() {
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%27s%9s", context.getString(R.string.printing_print_epos_quantity), context.getString(R.string.printing_print_epos_gross)), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%16s%10s%7s", context.getString(R.string.printing_print_epos_tax_rate), context.getString(R.string.printing_print_epos_tax_value), context.getString(R.string.printing_print_epos_net)), type));

        // Gastronomic-service invoices list one group per active tax totalizer with a positive
        // total instead of the individual order items.
        if (invoice.isGastronomicService()) {
            for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
                if (taxTotalizer.isActive() && taxTotalizer.getTotalPrice() > 0) {
                    printTaxTotalizer(taxTotalizer);
                }
            }
        } else {
            for (OrderItem orderItem : order.getOrderItems(true)) {
                printItem(orderItem);
            }
        }

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));
    }

    /**
     * Prints a totalizer as a single pseudo-item: its service name, a quantity of 1.00 with the
     * group gross, then the rate, tax and net.
     */
    public final void printTaxTotalizer(OrderTaxTotalizer orderTaxTotalizer) {
        if (!orderTaxTotalizer.isActive()) return;

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, orderTaxTotalizer.getServiceName(context), type));

        double totalPrice = orderTaxTotalizer.getTotalPrice();
        double tax = orderTaxTotalizer.getTotalTax();
        // Net is derived and rounded, not read from the totalizer. A total of 123.00 with tax
        // 23.00 gives a net of 100.00.
        double net = PBLUtils.round(totalPrice - tax);

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%27.2f%9.2f", 1.0, totalPrice), type));
        // The doubled percent sign prints a literal %, so a rate of 23 appears as 23.00%.
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%14.2f%%%9.2f%7.2f", orderTaxTotalizer.getTaxRate(), tax, net), type));
    }

    /**
     * Inactive items print nothing. Sets marked for individual printing recurse into their members
     * and return early, so the set itself adds no price rows.
     */
    private void printItem(OrderItem orderItem) {

        if (!orderItem.isActive()) return;

        if (orderItem.isMixedPizza()) {

            // A mixed pizza prints its name line, then one " * name" line per active member with
            // that member's fiscal description.
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.none), type));
            List<OrderItem> setMembers = orderItem.getActiveSetMembers();
            for (OrderItem childItem : setMembers) {
                lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, " * " + childItem.getItemName(), PBLPrinterUtils.getItemDescriptionFiscal(context, childItem, false), type));
            }

        } else if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
            for (OrderItem setMember : orderItem.getSetMembersToIterate()) {
                printItem(setMember);
            }
            return;
        } else {
            lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, PBLPrinterUtils.getOrderItemString(orderItem, false, context, type, QuantityType.none), type));

            String ingredients = PBLPrinterUtils.getItemDescriptionFiscal(context, orderItem, false);
            // The ingredients label is printed only when the fiscal description is non-empty.
            if (ingredients.length() > 0) {
                lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.customize_order_item_dialog_fragment_ingredients) + ":", ingredients, type));
            }
        }

        // Prices include the global discount, so the item rows sum toward the discounted order
        // values rather than list prices.
        double totalPrice = orderItem.getGrossPriceTotalWithGlobalDiscount();
        double tax = orderItem.getTaxTotalWithGlobalDiscount();
        double net = orderItem.getNetPriceTotalWithGlobalDiscount();

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%27.2f%9.2f", orderItem.getQuantity(), totalPrice), type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%14.2f%%%9.2f%9.2f", orderItem.getTaxRate(), tax, net), type));
    }

    /**
     * Prints a header, then one row per active tax totalizer with gross, rate, VAT and net,
     * followed by a blank line.
     */
    private void printTotals() {

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, context.getString(R.string.printing_print_epos_total) + ":", type));
        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%9s%10s%8s%9s", context.getString(R.string.printing_print_epos_gross),
                context.getString(R.string.printing_print_epos_rate),
                context.getString(R.string.printing_print_epos_vat),
                context.getString(R.string.printing_print_epos_net)), type));

        for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
            if (orderTaxTotalizer.isActive()) {
                // The rate column "%9.2f%%" is ten characters wide including the percent sign,
                // matching the ten-wide rate header. Net is gross minus tax, rounded, so gross
                // 123.00 with VAT 23.00 prints net 100.00.
                lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, String.format(Locale.getDefault(), "%9.2f%9.2f%%%8.2f%9.2f",
                        orderTaxTotalizer.getTotalPrice(),
                        orderTaxTotalizer.getTaxRate(),
                        orderTaxTotalizer.getTotalTax(),
                        PBLUtils.round(orderTaxTotalizer.getTotalPrice() - orderTaxTotalizer.getTotalTax()))
                        , type));
            }
        }

        lines.add(new PosnetSuperFormLine(printer, applicationPaperWidth, "\n", type));
    }

    @Override
    public void onUnableToReadResponse(final POSlibApp application, final Transaction transaction, final Printer printer) {
        super.onUnableToReadResponse(application, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, application, AlertType.nonFiscalizationAlert);
    }

    /**
     * Casts the application context to POSlibApp, which supplies the location currency appended to
     * every amount line.
     */
    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }
}
