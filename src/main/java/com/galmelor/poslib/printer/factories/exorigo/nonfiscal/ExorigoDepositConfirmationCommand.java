/*
 * Builds a non-fiscal deposit confirmation printout as an ordered list of Exorigo printer commands
 * instead of a single message string. The constructor stores the order, invoice settings, app and
 * copy flag, then calls initMessage. initMessage recreates the command list and fills it from a
 * start command to an end command, calling the seller, buyer and tax-total helpers in between.
 * Callers read the result through getCommands, because initMessage returns null. Every text line
 * shares the sizeCode and styleCode fields.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ExorigoDepositConfirmationCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {
    /**
     * Replaced with a new list on each initMessage call. The add helpers append to it, so calling
     * them before initMessage throws a NullPointerException.
     */
    public List<AbstractCommand> commands;
    /**
     * Size and style codes passed to every text line. The empty-line commands take only the size
     * code.
     */
    public String sizeCode = "50", styleCode = "11";
    public POSlibApp app;
    /**
     * Chooses between the copy label and the original label near the top of the printout.
     */
    public boolean isCopy;
    public OrderPrintType printType = OrderPrintType.deposit_confirmation;
    public InvoiceSettings invoiceSettings;

    /**
     * The fields are assigned before initMessage runs because it reads order, app, isCopy and
     * invoiceSettings. Field initializers such as sizeCode have already run by this point, since
     * they execute after the super call.
     */
    public ExorigoDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, POSlibApp app, boolean isCopy) {
        super(printer, OrderPrintType.deposit_confirmation);
        this.app = app;
        this.order = order;
        this.isCopy = isCopy;
        this.invoiceSettings = invoiceSettings;
        message = initMessage();
    }

    /**
     * Returns the list built by the most recent initMessage call, in print order.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public boolean hasChecksum() {
        return false;
    }

    /**
     * The order of the add calls is the order of the printed lines. Any block inserted here
     * appears at that position on paper.
     */
    @Override
    public String initMessage() {

        commands = new LinkedList<>();
        commands.add(new ExorigoNFStartCommand(printer, sizeCode, order, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_deposit_confirmation)));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        if (isCopy) {
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_copy)));
        } else {
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_original)));
        }
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_sell_date) + ":"));
        // Both the sell date and the issue date below come from the order's paid-at time, so they
        // always print the same value.
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, PBLUtils.formatDate(order.getPaidAt())));

        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_issue_date) + ":"));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, PBLUtils.formatDate(order.getPaidAt())));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        /*
         * Seller data
         */
        addSellerLines();
        /*
         * Buyer data
         */
        addBuyerLines();
        /*
         * Payment form
         */
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_payment_form)));
        // Prints one line per active payment, for example a localized payment name followed by
        // "(150.00)". The default locale may print a comma as the decimal separator.
        for (Payment payment : order.getActivePayments()) {
            // The receipt type is mapped to PaymentType by constant name. A name with no matching
            // PaymentType constant makes valueOf throw IllegalArgumentException.
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format(Locale.getDefault(), "%s (%.2f)",
                    PaymentType.valueOf(payment.getReceiptType().name()).getLocalizedString(app),
                    payment.getAmount())));
        }

        addTaxTotalLines();

        /*
         * Deposit data
         */
        String text = app.getString(R.string.printing_print_epos_deposit_taked);
        // Trimming removes leading and trailing whitespace, so splitting on newlines yields no
        // empty first or last line. Blank lines inside the text still become empty printed lines.
        text = text.trim();
        String[] parts = text.split("\\n");
        for (String part: parts){
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, part));
        }

        /*
         * Document id
         */
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, order.getTransactionId()));

        // Sums the same active payments listed above. For example, payments of 100.00 and 50.00
        // give a paid total of 150.00.
        double paidPrice = 0;
        for (Payment payment : order.getActivePayments()) {
            paidPrice += payment.getAmount();
        }
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format(Locale.getDefault(), "%s: %.2f %s",
                app.getString(R.string.printing_print_epos_paid), paidPrice, app.getLocationCurrency())));

        /*
         * left to pay
         */
        double leftToPay = order.getGrossPriceTotal() - paidPrice;
        // The difference is compared in whole cents, so a rounding-only difference or an
        // overpayment prints no left-to-pay line.
        if (Math.round(leftToPay * 100) > 0) {
            // With a gross total of 200.00 and 150.00 paid, leftToPay is 50.00, which rounds to
            // 5000 cents, so this line prints 50.00 with the location currency.
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format(Locale.getDefault(), "%s: %.2f %s",
                    app.getString(R.string.printing_print_epos_left_to_pay), leftToPay, app.getLocationCurrency())));
        }

        /*
         * Signature
         */
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        // Together with the empty line above, four empty lines leave room for a handwritten
        // signature over the dotted rule.
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        // Dotted signature rule with the deposit-taking signature label under it.
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, ".........................."));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, "" + app.getString(R.string.printing_print_epos_deposit_take_sign)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        // Second signature rule, labelled with the deposit-giving signature text.
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, ".........................."));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_deposit_give_sign)));


        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        // The end command closes the printout and must stay the last command in the list.
        commands.add(new ExorigoNFEndCommand(printer, order, printType));
        // Returning null leaves the inherited message null. The printout is carried only by the
        // commands list.
        return null;
    }

    /**
     * Appends a header row and one row per active tax totalizer; inactive totalizers are skipped.
     * The header widths 10, 11, 10 and 10 match the row format, where the ten-wide rate value plus
     * its literal percent sign takes eleven columns.
     */
    public final void addTaxTotalLines() {
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_total) + ":"));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format("%10s%11s%10s%10s",
                app.getString(R.string.printing_print_epos_gross),
                app.getString(R.string.printing_print_epos_rate),
                app.getString(R.string.printing_print_epos_vat),
                app.getString(R.string.printing_print_epos_net))));

        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));

        Collection<OrderTaxTotalizer> taxTotalizers = order.getTaxTotalizers();
        for (OrderTaxTotalizer taxTotalizer : taxTotalizers) {
            if (taxTotalizer.isActive()) {
                // The net column is gross minus tax, rounded. For example, gross 123.00, rate 23
                // and tax 23.00 produce "    123.00     23.00%     23.00    100.00".
                commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format(Locale.getDefault(), "%10.2f%10.2f%%%10.2f%10.2f",
                        taxTotalizer.getTotalPrice(),
                        taxTotalizer.getTaxRate(),
                        taxTotalizer.getTotalTax(),
                        PBLUtils.round(taxTotalizer.getTotalPrice() - taxTotalizer.getTotalTax()))));
            }
        }
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
    }

    /**
     * Uses the invoice client when present and otherwise the order client. If both are null, the
     * whole buyer block, including its trailing empty line, is omitted.
     */
    private void addBuyerLines() {
        OrderClient client = order.getOrderInvoice();
        if (client == null) {
            client = order.getOrderClient();
        }
        if (client != null) {
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_buyer)));
            // The buyer name line is printed whenever a client exists, even when its other fields
            // are empty.
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, client.getSanitizedName()));
            if (client.hasSanitizedFullStreet()) {
                commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, client.getSanitizedFullStreet()));
            }
            // Post code and city share one line only when both are present. Otherwise the city
            // alone is printed, or the post code alone if the city is empty.
            if (!TextUtils.isEmpty(client.getSanitizedPostCode()) && !TextUtils.isEmpty(client.getSanitizedCity())) {
                commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format("%s %s", client.getSanitizedPostCode(), client.getSanitizedCity())));
            } else {
                if (!TextUtils.isEmpty(client.getSanitizedCity())) {
                    commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format("%s", client.getSanitizedCity())));
                } else if (!TextUtils.isEmpty(client.getSanitizedPostCode())) {
                    commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format("%s", client.getSanitizedPostCode())));
                }
            }
            // The NIP line is printed only when a sanitized NIP is present.
            if (!TextUtils.isEmpty(client.getSanitizedNip())) {
                commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), client.getSanitizedNip())));
            }
            commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        }
    }

    /**
     * Seller data comes from the invoice settings. The name and NIP lines are printed
     * unconditionally, while the street and address lines depend on their values being non-empty.
     */
    public final void addSellerLines() {
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, app.getString(R.string.printing_print_epos_seller)));
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, invoiceSettings.getName()));
        if (!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type, invoiceSettings.getStreet()));
        }
        // Unlike the buyer block, this prints when either value is present. A missing post code or
        // city is left out of the line.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())) {
            commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type,
                    PBLStringUtils.joinPostCodeAndCity(invoiceSettings.getPostCode(), invoiceSettings.getCity())));
        }
        commands.add(new ExorigoNFLineCommand(printer, sizeCode, styleCode, type,
                String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip())));
        // Two empty lines separate the seller block from the buyer block that follows.
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
        commands.add(new ExorigoNFEmptyLineCommand(printer, sizeCode, printType));
    }
}
