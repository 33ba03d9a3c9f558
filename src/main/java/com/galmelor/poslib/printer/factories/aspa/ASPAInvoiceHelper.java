/*
 * Lays out an invoice as a list of non-fiscal print-line commands, one command per formatted
 * string, all typed as invoice. initInvoiceCommands is the entry point. It appends title, dates,
 * seller, buyer, payment details, items, tax summary and totals in that order. Each section helper
 * appends to the same list through addLine or addFormattedLine. Column widths are fixed so numeric
 * rows line up under their header rows, and the list is returned in print order.
 */
package com.galmelor.poslib.printer.factories.aspa;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ASPAInvoiceHelper {

    /**
     * English formatting keeps '.' as the decimal separator whatever the device locale.
     */
    public static final Locale locale = new Locale("en");

    /**
     * Appends the text unformatted, so a '%' in it is printed as is.
     */
    public static final void addLine(List aList, Printer aPrinter, String aLine) {
        aList.add(new ASPANonFiscalPrintLineCommand(aPrinter, OrderPrintType.invoice, aLine));
    }

    /**
     * Formats with the English locale before wrapping; the arguments must match the format or
     * String.format throws.
     */
    public static final void addFormattedLine(List aList, Printer aPrinter, String aFormat, Object...aArgs) {
        aList.add(new ASPANonFiscalPrintLineCommand(aPrinter, OrderPrintType.invoice, String.format(locale, aFormat, aArgs)));
    }

    public static void addBuyerSection(POSlibApp anApp, List aList, Printer aPrinter, Invoice anInvoice) {
        addFormattedLine(aList, aPrinter, "%s:\n", anApp.getString(R.string.printing_print_epos_buyer));
        addFormattedLine(aList, aPrinter, "%s\n", anInvoice.getClientName());
        if (!TextUtils.isEmpty(anInvoice.getClientStreet())) {
            addFormattedLine(aList, aPrinter, "%s\n", anInvoice.getClientStreet());
        }
        // Post code and city share one line; if only one is set the other prints as empty when it
        // is null.
        if (!TextUtils.isEmpty(anInvoice.getClientPostCode()) || !TextUtils.isEmpty(anInvoice.getClientCity())) {
            addFormattedLine(aList, aPrinter, "%s %s\n",
                    anInvoice.getClientPostCode() == null ? "" : anInvoice.getClientPostCode(),
                    anInvoice.getClientCity() == null ? "" : anInvoice.getClientCity());
        }
        // The NIP line is always printed; a null NIP is rendered by String.format as "null".
        addFormattedLine(aList, aPrinter, "%s: %s\n\n", anApp.getString(R.string.printing_print_epos_nip), anInvoice.getClientNip());
    }

    public static void addItemsSection(POSlibApp anApp, List aList, Printer aPrinter, Invoice anInvoice, Order anOrder) {

        // Two header rows matching the item rows below. Quantity is right-aligned in 30 columns
        // and gross in 10; then tax rate, tax value and net end at columns 22, 32 and 39.
        addFormattedLine(aList, aPrinter, "%30s%10s\n",
                anApp.getString(R.string.printing_print_epos_quantity),
                anApp.getString(R.string.printing_print_epos_gross)
        );
        addFormattedLine(aList, aPrinter, "%22s%10s%7s\n",
                anApp.getString(R.string.printing_print_epos_tax_rate),
                anApp.getString(R.string.printing_print_epos_tax_value),
                anApp.getString(R.string.printing_print_epos_net)
        );
        addLine(aList, aPrinter, "- - - - - - - - - - - - - - - - - - - - -");

        // Gastronomic service invoices list one line per tax totalizer instead of the ordered
        // items; totalizers with a zero or negative total are left out.
        if (anInvoice.isGastronomicService()) {
            for (OrderTaxTotalizer totalizer : anOrder.getTaxTotalizers()) {
                if (totalizer.isActive() && totalizer.getTotalPrice() > 0) {
                    addServiceLine(anApp, aList, aPrinter, totalizer);
                }
            }
        }
        else {
            // Items come from getOrderItems(true); inactive ones are dropped inside addItemLines.
            for (OrderItem item : anOrder.getOrderItems(true)) {
                addItemLines(anApp, aList, aPrinter, item);
            }
        }
        addLine(aList, aPrinter, "\n\n");
    }

    public static void addItemLines(POSlibApp anApp, List aList, Printer aPrinter, OrderItem anItem) {

        // Inactive items print nothing, and through the recursion below so do inactive set
        // members.
        if (!anItem.isActive()) {
            return;
        }

        // Mixed pizza prints a name line, then one "   * name: description" line per active
        // member, then the pizza's own totals.
        if (anItem.isMixedPizza()) {
            addFormattedLine(aList, aPrinter, " %s\n",
                    PBLPrinterUtils.getOrderItemString(anItem, false, anApp, OrderPrintType.invoice, QuantityType.none)
            );
            for (OrderItem member : anItem.getActiveSetMembers()) {
                addFormattedLine(aList, aPrinter, "   * %s: %s\n",
                        member.getItemName(),
                        PBLPrinterUtils.getItemDescriptionFiscal(anApp, member, false)
                );
            }
        } else if (anItem.isSet() && anItem.isPrintItemsIndividually()) {
            // Each member prints its own lines and totals; the return skips totals for the set
            // itself, so they are not printed on top of its members'.
            for (OrderItem member : anItem.getSetMembersToIterate()) {
                addItemLines(anApp, aList, aPrinter, member);
            }
            return;
        } else {
            addFormattedLine(aList, aPrinter, " %s\n",
                    PBLPrinterUtils.getOrderItemString(anItem, false, anApp, OrderPrintType.invoice, QuantityType.none)
            );
            String ingredients = PBLPrinterUtils.getItemDescriptionFiscal(anApp, anItem, false);
            // The ingredients line is written only when the description is non-empty.
            if (ingredients.length() > 0) {
                addFormattedLine(aList, aPrinter, "%s: %s\n", anApp.getString(R.string.customize_order_item_dialog_fragment_ingredients), ingredients);
            }
        }

        // Amounts include the order-wide discount, so they can differ from the item's undiscounted
        // prices.
        double totalPrice = anItem.getGrossPriceTotalWithGlobalDiscount();
        double totalTax = anItem.getTaxTotalWithGlobalDiscount();
        double totalNet = anItem.getNetPriceTotalWithGlobalDiscount();

        // The quantity column always shows 1.00, whatever the item's quantity. For example, gross
        // 24.60 prints "1.00" ending at column 30 and "24.60" ending at column 40.
        addFormattedLine(aList, aPrinter, "%30.2f%10.2f\n", 1f, totalPrice);
        // Prints rate, percent sign, tax and net. Rate 23, tax 4.60 and net 20.00 give "23.00%"
        // ending at column 21, then 4.60 in 9 columns and 20.00 in 10, 40 columns in all.
        addFormattedLine(aList, aPrinter, "%20.2f%%%9.2f%10.2f\n", anItem.getTaxRate(), totalTax, totalNet);

    }

    public static void addSellerSection(POSlibApp anApp, List aList, Printer aPrinter, Invoice anInvoice) {
        // Uses the same layout and empty-field handling as the buyer section.
        addFormattedLine(aList, aPrinter, "%s:\n", anApp.getString(R.string.printing_print_epos_seller));
        addFormattedLine(aList, aPrinter, "%s\n", anInvoice.getSellerName());
        if (!TextUtils.isEmpty(anInvoice.getSellerStreet())) {
            addFormattedLine(aList, aPrinter, "%s\n", anInvoice.getSellerStreet());
        }
        if (!TextUtils.isEmpty(anInvoice.getSellerPostCode()) || !TextUtils.isEmpty(anInvoice.getSellerCity())) {
            addFormattedLine(aList, aPrinter, "%s %s\n",
                    anInvoice.getSellerPostCode() == null ? "" : anInvoice.getSellerPostCode(),
                    anInvoice.getSellerCity() == null ? "" : anInvoice.getSellerCity());
        }
        addFormattedLine(aList, aPrinter, "%s: %s\n\n", anApp.getString(R.string.printing_print_epos_nip), anInvoice.getSellerNip());
    }

    public static void addTaxSummary(POSlibApp anApp, List aList, Printer aPrinter, Order anOrder) {
        addFormattedLine(aList, aPrinter, " %s:\n\n", anApp.getString(R.string.printing_print_epos_total));
        addFormattedLine(aList, aPrinter, "%10s%11s%10s%10s\n",
                anApp.getString(R.string.printing_print_epos_gross),
                anApp.getString(R.string.printing_print_epos_rate),
                anApp.getString(R.string.printing_print_epos_vat),
                anApp.getString(R.string.printing_print_epos_net)
        );
        addLine(aList, aPrinter, "- - - - - - - - - - - - - - - - - - - - -");

        // Prints one row per active totalizer, with net derived as rounded gross minus tax: gross
        // 24.60 and tax 4.60 give net 20.00. Unlike the items section, zero totals are printed
        // here too.
        for (OrderTaxTotalizer totalizer : anOrder.getTaxTotalizers()) {
            if (totalizer.isActive()) {
                addFormattedLine(aList, aPrinter, "%10.2f%10.2f%%%10.2f%10.2f\n",
                        totalizer.getTotalPrice(), totalizer.getTaxRate(), totalizer.getTotalTax(), PBLUtils.round(totalizer.getTotalPrice() - totalizer.getTotalTax()));
            }
        }

        addLine(aList, aPrinter, "\n");
    }

    public static void addServiceLine(POSlibApp anApp, List aList, Printer aPrinter, OrderTaxTotalizer totalizer) {

        // Guards direct callers; addItemsSection already filters out inactive totalizers.
        if (!totalizer.isActive()) {
            return;
        }

        // Like item rows, the quantity column shows 1.00 next to the totalizer's gross total.
        addFormattedLine(aList, aPrinter, " %s\n", totalizer.getServiceName(anApp));
        double totalPrice = totalizer.getTotalPrice();
        double totalTax = totalizer.getTotalTax();
        double totalNet = PBLUtils.round(totalPrice - totalTax);
        addFormattedLine(aList, aPrinter, "%30.2f%10.2f\n", 1f, totalPrice);
        addFormattedLine(aList, aPrinter, "%20.2f%%%9.2f%10.2f\n", totalizer.getTaxRate(), totalTax, totalNet);
    }

    public static List<AbstractCommand> initInvoiceCommands(POSlibApp anApp, Printer aPrinter, Order anOrder, Invoice anInvoice, boolean aCopy) {
        // A raw list, so the helpers accept any List; every entry added is an
        // ASPANonFiscalPrintLineCommand.
        List list = new LinkedList();

        String title;
        // Advance invoices use the deposit title; the chosen title is repeated in the footer.
        if (anInvoice.getType() == Invoice.Type.advance) {
            title = anApp.getString(R.string.printing_print_epos_invoice_deposit);
        } else {
            title = anApp.getString(R.string.printing_print_epos_invoice);
        }

        addLine(list, aPrinter, title);
        // Marks the printout as a copy or an original.
        if (aCopy) {
            addLine(list, aPrinter, "\n"+anApp.getString(R.string.printing_copy));
        } else {
            addLine(list, aPrinter, "\n"+anApp.getString(R.string.printing_original));
        }
        addLine(list, aPrinter, "\n\n");

        addFormattedLine(list, aPrinter, " %s: %s\n", anApp.getString(R.string.printing_print_epos_number), anInvoice.getNumber());
        addFormattedLine(list, aPrinter, " %s: %s\n", anApp.getString(R.string.printing_print_epos_sell_date), PBLUtils.formatDate(anInvoice.getSoldAt()));
        addFormattedLine(list, aPrinter, " %s: %s\n\n", anApp.getString(R.string.printing_print_epos_issue_date), PBLUtils.formatDate(anInvoice.getPreparedAt()));

        addSellerSection(anApp, list, aPrinter, anInvoice);
        addBuyerSection(anApp, list, aPrinter, anInvoice);

        // A single active payment names its type; zero or several payments fall back to the
        // multi-payment label.
        String paymentFormName = anOrder.getActivePayments().size() == 1 ? anOrder.getActivePayments().get(0).getReceiptType().getLocalizedString(anApp) : anApp.getString(R.string.payment_type_multi);
        addFormattedLine(list, aPrinter, " %s: %s \n", anApp.getString(R.string.printing_print_epos_payment_form), paymentFormName);
        addFormattedLine(list, aPrinter, " %s: %s\n", anApp.getString(R.string.printing_print_epos_payment_date), PBLUtils.formatDate(anInvoice.getPaidToAt()));

        // The account number is printed once if any active payment is a transfer; break stops at
        // the first one.
        for (Payment payment : anOrder.getActivePayments()) {
            if (PaymentType.transfer == payment.getReceiptType()) {
                addFormattedLine(list, aPrinter, " %s: %s\n\n", anApp.getString(R.string.printing_print_epos_account_number), anInvoice.getAccountNumber());
                break;
            }
        }

        addItemsSection(anApp, list, aPrinter, anInvoice, anOrder);
        addTaxSummary(anApp, list, aPrinter, anOrder);

        // The amount already paid appears only on advance invoices with a non-zero paid amount.
        if (anInvoice.getType() == Invoice.Type.advance && anInvoice.getPricePaid() != 0) {
            addLine(list, aPrinter, "\n");
            addFormattedLine(list, aPrinter, " %s: %.2f %s\n", anApp.getString(R.string.printing_print_epos_paid), anInvoice.getPricePaid(), anApp.getLocationCurrency());
            addLine(list, aPrinter, "\n");
        }

        addLine(list, aPrinter, "\n");

        if (anInvoice.getType() == Invoice.Type.advance && anInvoice.getPricePaid() != 0) {
            // For those invoices the final line is gross minus paid: gross 100.00 and paid 30.00
            // give 70.00 left to pay. Otherwise the full gross total is shown as to pay.
            double leftToPay = anOrder.getGrossPriceTotal() - anInvoice.getPricePaid();
            addFormattedLine(list, aPrinter, " %s: %.2f %s\n", anApp.getString(R.string.printing_print_epos_left_to_pay), leftToPay, anApp.getLocationCurrency());
        } else {
            addFormattedLine(list, aPrinter, " %s: %.2f %s\n", anApp.getString(R.string.printing_print_epos_to_pay), anOrder.getGrossPriceTotal(), anApp.getLocationCurrency());
        }

        addLine(list, aPrinter, "\n");
        // Footer: a 30-dash rule followed by the title, with no trailing newline.
        addFormattedLine(list, aPrinter, "------------------------------\n%s", title);

        return list;
    }
}
