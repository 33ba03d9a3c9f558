/*
 * Builds a non-fiscal deposit settlement confirmation for an order as an ordered list of Novitus
 * printer commands instead of one message string. The constructor stores its inputs and then calls
 * initMessage, which fills commands and returns null, so message ends up null and the printout is
 * read through getCommands. The list opens with a totalizer status query and a start-form frame,
 * then holds the title, a copy or original marker, an optional deposit block, and the seller and
 * buyer sections. It closes with an end-form command that raises a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NovitusSettleDepositConfirmationCommand extends NovitusAbstractCommand implements OnAppPrinterResponse {
    public final POSlibApp app;
    public final boolean isCopy;
    public final InvoiceSettings invoiceSettings;
    /**
     * Filled by initMessage when the constructor runs; holds the start-form, line and end-form
     * commands in print order, and each initMessage call replaces it with a new list.
     */
    public List commands;
    /**
     * Wide-layout defaults; initMessage lowers width to 22, spacing to 2 and font size to 14 for
     * old-format non-fiscal or thermal printers before any command is built, because every command
     * copies these values when it is constructed.
     */
    public int lineWidth = 200;
    public int lineSpacing = 0;
    public int fontSize = 0;

    @Override
    public boolean hasChecksum() {
        return false;
    }

    public NovitusSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings,
                                                   POSlibApp app, boolean isCopy) {
        super(printer, OrderPrintType.deposit_confirmation);
        this.app = app;
        // The order must be stored before initMessage runs two lines below, since the deposit
        // block and the buyer section read it.
        this.order = order;
        this.isCopy = isCopy;
        this.invoiceSettings = invoiceSettings;
        // initMessage returns null, so this sets message to null; the real output is the commands
        // list.
        this.message = initMessage();
    }

    public List<AbstractCommand> getCommands() {
        return commands;
    }

    @Override
    public String initMessage() {
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            lineWidth = 22;
            lineSpacing = 2;
            fontSize = 14;
        }
        // Only an active global deposit discount produces the deposit block; with null the
        // printout goes straight from the copy marker to the seller section.
        AppliedDiscount appliedDiscount = order.getActiveGlobalDepositDiscount();
        commands = new LinkedList<>();
        // Every printout starts with the totalizer status query followed by the start-form frame
        // sized with the layout chosen above.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.add(new NovitusStartFormCommand(printer, lineWidth, lineSpacing, order, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                app.getString(R.string.printing_print_epos_deposit_settle_confirmation)));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        // The marker tells a reprint (copy) apart from the first print (original) of the same
        // confirmation.
        if (isCopy) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    app.getString(R.string.printing_copy)));
        } else {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    app.getString(R.string.printing_original)));
        }
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        if (appliedDiscount != null) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    String.format(Locale.getDefault(), "%s: %s", app.getString(R.string.deposit_settle_date),
                            PBLUtils.formatDate(appliedDiscount.getCreatedAt()))));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    appliedDiscount.getName()));
            // %.2f with the default locale prints two decimals using the device's decimal
            // separator, so 40.0 becomes 40.00 or 40,00.
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    String.format(Locale.getDefault(), "%s: %.2f %s", app.getString(R.string.deposit_amount),
                            appliedDiscount.getValue(), app.getLocationCurrency())));
            commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    String.format(Locale.getDefault(), "%s: #%s", app.getString(R.string.deposit_settle),
                            order.getTransactionId())));
            // The total is the remaining gross price plus the deposit already paid; for a gross of
            // 60.00 and a deposit of 40.00 this line shows 100.00 and the left-to-pay line below
            // shows 60.00.
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    String.format(Locale.getDefault(), "%s: %.2f %s", app.getString(R.string.total_amount),
                            order.getGrossPriceTotal() + appliedDiscount.getValue(), app.getLocationCurrency())));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    String.format(Locale.getDefault(), "%s: %.2f %s", app.getString(R.string.deposit_settle_left_to_pay),
                            order.getGrossPriceTotal(), app.getLocationCurrency())));
            commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        }
        addSellerLines();
        addBuyerLines();
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEndFormCommand(printer, lineWidth, OrderPrintType.deposit_confirmation,
                AlertType.nonFiscalizationAlert));
        return null;
    }

    /**
     * Adds the seller heading, name and NIP line from invoiceSettings every time, the street only
     * when non-empty and an optional postal line, then two empty lines as spacing before the buyer
     * section.
     */
    private void addSellerLines() {
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, app.getString(R.string.printing_print_epos_seller)));
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, invoiceSettings.getName()));
        if (!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, invoiceSettings.getStreet()));
        }
        // If only one of post code and city is set, that one prints alone on the line.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                    TextUtils.isEmpty(invoiceSettings.getPostCode()) ? invoiceSettings.getCity()
                            : TextUtils.isEmpty(invoiceSettings.getCity()) ? invoiceSettings.getPostCode()
                            : String.format("%s %s", invoiceSettings.getPostCode(), invoiceSettings.getCity())));
        }
        commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip())));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
    }

    private void addBuyerLines() {
        // Invoice client data wins over the plain order client; when both are null the whole buyer
        // section, including its heading and trailing empty line, is left out.
        OrderClient orderClient = order.getOrderInvoice();
        if (orderClient == null) {
            orderClient = order.getOrderClient();
        }
        if (orderClient != null) {
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, app.getString(R.string.printing_print_epos_buyer)));
            commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, orderClient.getSanitizedName()));

            if (orderClient.hasSanitizedFullStreet()) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, orderClient.getSanitizedFullStreet()));
            }
            // Post code and city share one line, joined by a space, when both are set; otherwise
            // whichever one is non-empty prints alone, and when both are empty no postal line is
            // added.
            if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode()) && !TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, String.format("%s %s", orderClient.getSanitizedPostCode(), orderClient.getSanitizedCity())));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedCity())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, String.format("%s", orderClient.getSanitizedCity())));
            } else if (!TextUtils.isEmpty(orderClient.getSanitizedPostCode())) {
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type, String.format("%s", orderClient.getSanitizedPostCode())));
            }
            if (!TextUtils.isEmpty(orderClient.getSanitizedNip())) {
                // The NIP line is added only for a non-empty NIP; unlike the seller section, a
                // buyer without one gets no NIP label.
                commands.add(new NovitusFormLineCommand(printer, lineWidth, fontSize, type,
                        String.format("%s: %s\n", app.getString(R.string.printing_print_epos_nip), orderClient.getSanitizedNip())));
            }
            commands.add(new NovitusEmptyLineFormCommand(printer, lineWidth, type));
        }
    }
}
