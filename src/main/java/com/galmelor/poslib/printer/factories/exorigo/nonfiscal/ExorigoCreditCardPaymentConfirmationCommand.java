/*
 * Builds the ordered list of printer commands for a non-fiscal card-payment slip. It starts with a
 * status check and a start command, then the centred location header, order and terminal
 * identifiers, the masked card number, the auth code, date and time, a centred title and status,
 * the amount and a copy label, and ends with an end command and confirmation prints. Every text
 * line shares the font, size and print type held in fields, and the constructor fixes the print
 * type from the transaction type. getCommands rebuilds the list through initMessage, which
 * replaces the commands field, so addAddressLines can only run after initMessage has created that
 * list.
 */
package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoCardConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ExorigoCreditCardPaymentConfirmationCommand {
    /**
     * Shared formatters for the slip's date and hour lines; both are applied to the same
     * transaction date.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * These codes are passed unchanged to every line and empty-line command built here.
     */
    public String fontCode = "50";
    public String sizeCode = "11";

    /**
     * Width in characters that addSpacesAroundStrings centres against.
     */
    public int lineLength = 40;

    public PaymentTerminalInfo terminalInfo;

    public Location location;

    /**
     * Replaced on each initMessage call; holds the commands in print order and is what getCommands
     * returns.
     */
    public List commands;

    public Printer printer;

    public OrderPrintType printType;

    public Context context;

    public boolean clientCopy;

    public PaymentTerminalTransactionType transactionType;

    public Order order;

    public ExorigoCreditCardPaymentConfirmationCommand(Printer printer, Context context,
                                                       PaymentTerminalTransactionType transactionType,
                                                       PaymentTerminalInfo terminalInfo, Location location,
                                                       boolean clientCopy, Order order) {
        // Only SALE maps to the confirmation print type; REFUND, CANCEL, VOID and any other type
        // all print as credit_card_canceled, although getConfirmationTitle gives REFUND its own
        // title.
        this.printType = transactionType == PaymentTerminalTransactionType.SALE ? OrderPrintType.credit_card_confirmation : OrderPrintType.credit_card_canceled;
        this.printer = printer;
        this.terminalInfo = terminalInfo;
        this.location = location;
        this.context = context;
        this.clientCopy = clientCopy;
        this.transactionType = transactionType;
        this.order = order;
    }

    /**
     * Leaves every field unset, so printer, context, terminalInfo and location must be assigned
     * before getCommands, or building the slip throws a NullPointerException.
     */
    public ExorigoCreditCardPaymentConfirmationCommand() {}

    // Prepends spaces so the text appears centred within the given line width
    public static String addSpacesAroundStrings(String string, int width) {
        StringBuilder builder = new StringBuilder();
        int length = string.length();
        // Only left padding is added, half the spare width rounded down: "ABC" in width 40 gets
        // (40 - 3) / 2 = 18 spaces, and text at or over the width gets none because the loop bound
        // is zero or negative.
        for (int index = 0; index < (width - length) / 2; index++) {
            builder.append(" ");
        }
        return builder.append(string).toString();
    }

    public final void addAddressLines() {
        // The street line uses the fullest combination present: street, building and apartment
        // print as "street building/apartment", without an apartment as "street building", and
        // building or apartment are dropped when the street is empty.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(location.getName(), lineLength)));

        if (!TextUtils.isEmpty(location.getStreet())) {
            if (!TextUtils.isEmpty(location.getBuilding())) {
                if (!TextUtils.isEmpty(location.getApartment())) {
                    commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding() + "/" + location.getApartment(), lineLength)));
                } else {
                    commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(location.getStreet() + " " + location.getBuilding(), lineLength)));
                }
            } else {
                commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(location.getStreet(), lineLength)));
            }
        }

        // Runs when either value is set; a missing postcode or city is left out.
        if (!TextUtils.isEmpty(location.getPostcode()) || !TextUtils.isEmpty(location.getCity())) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), lineLength)));
        }

        // Unlike the address lines above, the tax-id line is added without checking that getNip
        // has a value.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(context.getString(R.string.printing_print_epos_nip) + ": " + location.getNip(), lineLength)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));
    }

    public final String getConfirmationTitle() {
        String paymentTitle;
        // CANCEL and VOID share the cancelled title; any other type falls back to the sale title.
        switch (transactionType) {
            case SALE:
                paymentTitle = context.getString(R.string.paymax_confirmation_sale);
                break;
            case REFUND:
                paymentTitle = context.getString(R.string.paymax_confirmation_refund);
                break;
            case CANCEL:
            case VOID:
                paymentTitle = context.getString(R.string.paymax_canceled);
                break;
            default:
                paymentTitle = context.getString(R.string.paymax_confirmation_sale);
        }

        return paymentTitle;
    }

    public List<AbstractCommand> getCommands() {
        // Each call discards the previous list and builds a new one, so the result reflects the
        // fields at call time.
        initMessage();
        return commands;
    }

    public void initMessage() {
        commands = new LinkedList();

        // The status and start commands lead and the end command follows every text line, so new
        // lines belong between them.
        commands.add(new ExorigoStatusCommand(printer, order, printType));
        commands.add(new ExorigoNFStartCommand(printer, fontCode, order, printType));

        addAddressLines();

        // With a null order only the order-number line is skipped; the null order is still handed
        // to the status, start, end and confirmation commands.
        if (order != null) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, context.getString(R.string.delivery_settlement_settle_order_number) + " " + order.getTransactionId()));
        }

        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, "POS ID: " + terminalInfo.getPosid()));
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, "MID: " + terminalInfo.getMid()));

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        if (terminalInfo.getAid() != null) {
            commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, "AID: " + terminalInfo.getAid()));
        }

        // Shows only the last four PAN characters after twelve asterisks: "1234567812345678"
        // prints "PAN: ************5678", while a null PAN or one of four characters or fewer
        // prints the asterisks alone.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, "PAN: " + String.format(Locale.getDefault(), "************%s", terminalInfo.getPan() != null && terminalInfo.getPan().length() > 4 ? terminalInfo.getPan().substring(terminalInfo.getPan().length() - 4) : "")));
        // Falls back to the transaction auth code only when the auth code is null; an empty auth
        // code is still printed.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, context.getString(R.string.paymax_confirmation_auth_code) + " " + (terminalInfo.getAuthCode() == null ? terminalInfo.getTransactionAuthCode() : terminalInfo.getAuthCode())));
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, "TC: " + terminalInfo.getTransactionCode()));
        // Date and hour lines read the same transaction date, formatted as dd-MM-yyyy and HH:mm.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, context.getString(R.string.paymax_confirmation_date) + " " + DATE_FORMAT.format(terminalInfo.getTransactionDate())));
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, context.getString(R.string.paymax_confirmation_hour) + " " + TIME_FORMAT.format(terminalInfo.getTransactionDate())));
        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(getConfirmationTitle(), lineLength)));

        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(terminalInfo.getTransactionStatus(), lineLength)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        // The amount gets two decimals in the device's default locale, so 12.5 may print as
        // "12,50" followed by the location currency.
        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, context.getString(R.string.paymax_confirmation_amount) + ": " + String.format(Locale.getDefault(), "%.2f %s", terminalInfo.getAmount(), location.getCurrency())));
        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        commands.add(new ExorigoNFLineCommand(printer, fontCode, sizeCode, printType, addSpacesAroundStrings(clientCopy ? context.getString(R.string.paymax_confirmation_client_copy) : context.getString(R.string.paymax_confirmation_original), lineLength)));

        commands.add(new ExorigoNFEmptyLineCommand(printer, fontCode, printType));

        commands.add(new ExorigoNFEndCommand(printer, order, printType));

        // The card confirmation print is queued only for the original copy, while the app
        // confirmation is queued for both copies.
        if (!clientCopy) {
            commands.add(new ExorigoCardConfirmPrint(printer, terminalInfo, order, printType));
        }

        commands.add(new ExorigoAppConfirmPrint(printer, order, printType));
    }
}
