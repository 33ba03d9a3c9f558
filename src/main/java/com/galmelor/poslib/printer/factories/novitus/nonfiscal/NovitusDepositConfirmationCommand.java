/*
 * Builds a Novitus non-fiscal deposit confirmation as a list of printer commands instead of a
 * single message. The constructor stores the order, the seller settings and the copy flag, then
 * calls initMessage. initMessage picks a layout and fills commands in print order: a totalizer
 * status query, form start, title and copy or original label, dates, seller, buyer, payments, tax
 * summary, deposit text, paid and left-to-pay amounts, two signature areas and form end.
 * initMessage returns null, so callers print the list taken from getCommands.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NovitusDepositConfirmationCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {


    /**
     * Sent as the first field (the line argument) of every form line, empty-line, start and end
     * command. It defaults to 200, and initMessage switches it to 22 for the narrow layout; the
     * signature blocks test for 200 to choose their layout.
     */
    public int lineWidth = 200;
    public final POSlibApp app;
    public final InvoiceSettings invoiceSettings;
    /**
     * Replaced by a new list on every initMessage call, so entries never accumulate, and filled in
     * the exact order the printer must receive them.
     */
    public List<AbstractCommand> commands;
    public final boolean isCopy;
    public int startRow = 0;
    /**
     * Sent as the column of every text line; NovitusFormLineCommand swaps it for 255 when the text
     * is empty.
     */
    public int indent = 0;

    public NovitusDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean isCopy) {
        super(printer, OrderPrintType.deposit_confirmation);

        this.app = app;
        this.order = order;
        this.isCopy = isCopy;
        this.invoiceSettings = invoiceSettings;
        // Field initializers have already run, so initMessage starts from lineWidth 200, startRow
        // 0 and indent 0. Its null result leaves message null, and the printable output lives in
        // commands.
        message = initMessage();
    }

    private void addBuyerLines() {
        // The invoice buyer wins over the order client; when both are null the whole buyer block,
        // including its trailing empty line, is left out.
        OrderClient buyer = order.getOrderInvoice();
        if (buyer == null) buyer = order.getOrderClient();

        if (buyer != null) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_buyer)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, buyer.getSanitizedName()));
            if (buyer.hasSanitizedFullStreet()) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, buyer.getSanitizedFullStreet()));
            }
            // Post code and city share one line, separated by a space, when both are set; either
            // one alone prints by itself; with neither, no line is added.
            if (!TextUtils.isEmpty(buyer.getSanitizedPostCode()) && !TextUtils.isEmpty(buyer.getSanitizedCity())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format("%s %s", buyer.getSanitizedPostCode(), buyer.getSanitizedCity())));
            } else if (!TextUtils.isEmpty(buyer.getSanitizedCity())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format("%s", buyer.getSanitizedCity())));
            } else if (!TextUtils.isEmpty(buyer.getSanitizedPostCode())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format("%s", buyer.getSanitizedPostCode())));
            }

            if (!TextUtils.isEmpty(buyer.getSanitizedNip())) {
                // The newline at the end is part of the text sent to the printer; the line is
                // skipped when the buyer has no NIP.
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format("%s: %s\n", app.getString(R.string.printing_print_epos_nip), buyer.getSanitizedNip())));
            }
            commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        }
    }

    private void addSellerLines() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_seller)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, invoiceSettings.getName()));
        if (!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, invoiceSettings.getStreet()));
        }
        // Unlike the buyer block, this prints when either value exists; if only one is set, that
        // one prints alone on the line.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, TextUtils.isEmpty(invoiceSettings.getPostCode()) ? invoiceSettings.getCity()
                    : TextUtils.isEmpty(invoiceSettings.getCity()) ? invoiceSettings.getPostCode()
                    : String.format("%s %s", invoiceSettings.getPostCode(), invoiceSettings.getCity())));
        }
        // Unlike the buyer's NIP, the seller's NIP line is added whether or not a value is set.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip())));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
    }

    private void addTaxSummary() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_total) + ":"));
        // The header widths 10, 11 and 10 match the rows below, where the rate takes 10 characters
        // plus the percent sign.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format(Locale.getDefault(), "%10s%11s%10s", app.getString(R.string.printing_print_epos_gross), app.getString(R.string.printing_print_epos_rate), app.getString(R.string.printing_print_epos_vat))));

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        for (OrderTaxTotalizer orderTaxTotalizer : order.getTaxTotalizers()) {
            if (orderTaxTotalizer.isActive()) {
                // Only active totalizers print. For example, gross 123.45, rate 23 and tax 23.08
                // give "    123.45     23.00%     23.08", with the decimal separator taken from
                // the default locale.
                commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format(Locale.getDefault(), "%10.2f%10.2f%%%10.2f", orderTaxTotalizer.getTotalPrice(), orderTaxTotalizer.getTaxRate(), orderTaxTotalizer.getTotalTax())));
            }
        }
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        // The old non-fiscal format and the thermal protocol get lineWidth 22, startRow 2 and
        // indent 14. Every command added later reads these fields, so this switch must come first.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            startRow = 2;
            indent = 14;
        }

        commands = new LinkedList<>();

        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.add(new NovitusStartFormCommand(printer, lineWidth, startRow, order, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_deposit_confirmation)));

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        if (isCopy) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_copy)));
        } else {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_original)));
        }

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_sell_date) + ":"));
        // The sale date and the issue date both come from getPaidAt, so the two printed dates
        // always match.
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, PBLUtils.formatDate(order.getPaidAt())));

        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_issue_date) + ":"));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, PBLUtils.formatDate(order.getPaidAt())));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        addSellerLines();

        addBuyerLines();

        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, app.getString(R.string.printing_print_epos_payment_form)));
        for (Payment payment : order.getActivePayments()) {
            // The receipt type is mapped to PaymentType by constant name, and Enum.valueOf throws
            // IllegalArgumentException when no constant has that name.
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format(" %s (%.2f)\n", PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(app), payment.getAmount())));
        }

        addTaxSummary();

        // Trimming drops leading and trailing blank lines. Each piece left after splitting on
        // newlines becomes its own form line, and an empty inner piece prints as a blank line with
        // column 255.
        String localizedTakedString = app.getString(R.string.printing_print_epos_deposit_taked).trim();
        String lines[] = localizedTakedString.split("\\n");

        for (String line : lines) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, line));
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, order.getTransactionId()));

        double paid = 0D;
        for (Payment payment : order.getActivePayments()) {
            paid += payment.getAmount();
        }

        commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format(" %s: %.2f %s", app.getString(R.string.printing_print_epos_paid), paid, app.getLocationCurrency())));

        // A negative result means the active payments exceed the gross total; a difference that
        // rounds to zero at two decimal places prints no left-to-pay line.
        double leftToPay = order.getGrossPriceTotal() - paid;

        // The difference is compared in hundredths. Gross 10.00 minus paid 7.50 gives 250 and
        // prints 2.50, while 0.004 rounds to 0 and prints nothing.
        if (Math.round(leftToPay * 100) != 0) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, String.format(" %s: %.2f %s", app.getString(R.string.printing_print_epos_left_to_pay), leftToPay, app.getLocationCurrency())));

        }

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));


        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        // A lineWidth of 200 means the narrow layout was not chosen; the tabs push the dotted line
        // and its label to the right of the wide form.
        if (lineWidth == 200) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, "\t\t\t\t\t\t\t\t........................"));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, "\t\t\t\t\t\t\t\t" + app.getString(R.string.printing_print_epos_deposit_take_sign)));
        } else {
            // The text is empty, so NovitusFormLineCommand replaces columns 25, 27 and 28 with
            // 255. Each message becomes "22;255$w", the same as an empty-line command, and the
            // narrow layout prints no signature label.
            commands.add(new NovitusFormLineCommand(printer, 22, 25, type, ""));
            commands.add(new NovitusFormLineCommand(printer, 22, 27, type, ""));
        }

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));

        if (lineWidth == 200) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, "\t\t\t\t\t\t\t\t........................"));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, indent, type, "\t\t\t\t\t\t\t\t" + app.getString(R.string.printing_print_epos_deposit_give_sign)));
        } else {
            commands.add(new NovitusFormLineCommand(printer, 22, 25, type, ""));
            commands.add(new NovitusFormLineCommand(printer, 22, 28, type, ""));
        }

        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        // Built without an order, so this end command never raises the fiscalization alert.
        commands.add(new NovitusEndFormCommand(printer, lineWidth, OrderPrintType.deposit_confirmation, AlertType.nonFiscalizationAlert));
        return null;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }
}
