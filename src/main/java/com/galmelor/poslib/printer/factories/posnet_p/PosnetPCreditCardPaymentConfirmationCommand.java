/*
 * Builds a card-payment confirmation slip for a Posnet fiscal printer as an ordered list of
 * printer commands rather than as one text message. The constructor stores the terminal data,
 * location, order, amount and copy flag, then calls initMessage, which reads all of them.
 * initMessage queues a status check, the location header from appendLocationInfo, the terminal
 * fields, the sale status, the amount and an original or copy label, and closes with a
 * PosnetAppConfirmPrint. Every line is a PosnetSuperFormLine on form 711, and getCommands exposes
 * the resulting list.
 */
package com.galmelor.poslib.printer.factories.posnet_p;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetPCreditCardPaymentConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {

    public static final SimpleDateFormat DATE_FORMAT_TIME = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

    /**
     * Filled by initMessage in print order; it carries the slip, since initMessage returns null
     * instead of a message string.
     */
    public List<AbstractCommand> commands;
    public Context context;
    public Location location;
    public PaymentTerminalInfo info;
    /**
     * Width passed to addSpacesAroundStrings for each line that is spaced around, such as the
     * location header, the status and the copy label.
     */
    public int maxLength = 38;
    /**
     * Form number sent with every PosnetSuperFormLine of this slip.
     */
    public int formNumber = 711;
    /**
     * When true the slip is labelled as the client copy and the closing PosnetAppConfirmPrint
     * receives no terminal info.
     */
    public boolean copy;
    public double amount;

    /**
     * Leaves every field unset and does not call initMessage, so commands stays null until
     * initMessage runs.
     */
    public PosnetPCreditCardPaymentConfirmationCommand() {}

    public PosnetPCreditCardPaymentConfirmationCommand(Printer printer, Context context, PaymentTerminalInfo info, Location location, boolean copy,
                                                       Order order, double amount) {
        super(printer, OrderPrintType.credit_card_confirmation);
        this.info = info;
        this.location = location;
        this.context = context;
        this.copy = copy;
        this.amount = amount;
        this.order = order;
        // Must come after all field assignments, because initMessage reads info, location,
        // context, order, amount and copy.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        commands = new LinkedList<>();
        // Queued first, so the printer status check runs before any form line is sent.
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));
        appendLocationInfo();
        if (order != null) {
            // The order number line appears only when an order was given.
            commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.delivery_settlement_settle_order_number), order.getTransactionId(), type));
        }
        commands.add(new PosnetSuperFormLine(printer, formNumber, "POS ID: ", info.getPosid(), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "MID: ", info.getMid(), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        if (info.getAid() != null)
            commands.add(new PosnetSuperFormLine(printer, formNumber, "AID: ", info.getAid(), type));

        // only the last four digits of the card number are printed
        commands.add(new PosnetSuperFormLine(printer, formNumber, "PAN: ", String.format(Locale.getDefault(), "************%s", (info.getPan()!=null && info.getPan().length()>4) ? info.getPan().substring(info.getPan().length() - 4) : ""), type));

        // Prefers the auth code and falls back to the transaction auth code when the auth code is
        // null.
        commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_auth_code), info.getAuthCode() == null ? info.getTransactionAuthCode() : info.getAuthCode(), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "TC: ", info.getTransactionCode(), type));
        // Date and hour both come from the same transaction date, formatted as dd-MM-yyyy and
        // HH:mm.
        commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_date), DATE_FORMAT_DATE.format(info.getTransactionDate()), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_hour), DATE_FORMAT_TIME.format(info.getTransactionDate()), type));

        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(context.getString(R.string.paymax_confirmation_sale), maxLength, formNumber), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(info.getTransactionStatus(), maxLength, formNumber), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        // The amount uses the default locale, so 12.5 with currency EUR prints as "12.50 EUR", or
        // "12,50 EUR" where the locale uses a decimal comma.
        commands.add(new PosnetSuperFormLine(printer, formNumber, context.getString(R.string.paymax_confirmation_amount) + ":", String.format(Locale.getDefault(), "%.2f %s", amount, location.getCurrency()), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(copy ? context.getString(R.string.paymax_confirmation_client_copy) : context.getString(R.string.paymax_confirmation_original), maxLength, formNumber), type));

        // Four feed lines separate the copy label from the closing confirm command.
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));

        // Queued last so it follows every printed line; for a copy it is given null in place of
        // the terminal info.
        commands.add(new PosnetAppConfirmPrint(printer, copy ? null : info, order, type, amount));

        // Returns null because the commands list, not a message string, holds the output.
        return null;
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction,printer);
        // After the base handling, raises the non-fiscalization alert for this order, transaction
        // and printer.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
    
    /**
     * Appends the location header to commands, so commands must already exist; initMessage calls
     * it right after the status command.
     */
    public final void appendLocationInfo(){
        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getName(), maxLength, formNumber), type));
        // A street "Main" with building "5" and apartment "2" prints "Main 5/2", without an
        // apartment "Main 5", and without a building "Main"; with no street, no address line is
        // printed even if a building is set.
        if (!TextUtils.isEmpty(location.getStreet())) {
            if (!TextUtils.isEmpty(location.getBuilding())) {
                if (!TextUtils.isEmpty(location.getApartment())) {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding() + "/" + location.getApartment(), maxLength, formNumber), type));
                } else {
                    commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding(), maxLength, formNumber), type));
                }
            } else {
                commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(location.getStreet(), maxLength, formNumber), type));
            }
        }
        // If only one of postcode or city is set, the other is left out.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), maxLength, formNumber), type));
        }
        // The NIP line is always added, whatever getNip returns, and is followed by one blank
        // line.
        commands.add(new PosnetSuperFormLine(printer, formNumber, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip) + ": " + location.getNip(), maxLength, formNumber), type));
        commands.add(new PosnetSuperFormLine(printer, formNumber, "\n", type));
    }

    @Override
    public Order getOrder() {
        return order;
    }

    /**
     * Returns the list built by initMessage, or null if the no-arg constructor was used.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }
}
