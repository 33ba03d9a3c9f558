/*
 * Builds the command list for a loyalty-points receipt on a Posnet printer. The constructor stores
 * the order, card, location and amount, then initMessage fills the commands list that getCommands
 * returns, and it returns null as the message. The list opens with a status check, which
 * non-POSNET_P printers precede with a transaction cancel. It then holds one copy of the receipt,
 * or two when charged is true, and ends with an app print confirmation. Only non-POSNET_P printers
 * wrap each copy in superform start and end commands; on POSNET_P, four blank lines follow each
 * copy instead.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PosnetPointsPaymentPrint extends PosnetAbstractCommand {
    public final Location location;
    public final POSlibApp app;

    public final LoyaltyCard loyaltyCard;
    public final List orderItems;
    public final double amount;
    public final boolean charged;
    public List commands;
    /**
     * Line codes and width default to the new non-fiscal format, and initMessage may override them
     * before building any line; every line built afterwards uses whichever values are set.
     */
    public int blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
    public int textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
    public int textWidth = 38;

    public final Locale locale = Locale.ENGLISH;

    public PosnetPointsPaymentPrint(Printer printer, Order order, Location location,
                                    LoyaltyCard loyaltyCard, List<OrderItem> orderItems, double amount, POSlibApp app) {
        // Defaults charged to true, so this form prints two copies with the charged wording.
        this(printer, order, location, loyaltyCard, orderItems, amount, app, true);
    }

    public PosnetPointsPaymentPrint(Printer printer, Order order, Location location,
                                    LoyaltyCard loyaltyCard, List<OrderItem> orderItems, double amount, POSlibApp app, boolean charged) {
        super(printer, OrderPrintType.card_points);
        this.order = order;
        this.location = location;
        this.app = app;
        this.loyaltyCard = loyaltyCard;
        this.orderItems = orderItems;
        this.charged = charged;
        this.amount = amount;
        // Must stay last: initMessage reads charged, amount, the card and the location, so fields
        // assigned after this call would still be unset when the lines are built.
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // The protocol is checked first, so a POSNET_P printer keeps code 711 and width 38 even if
        // it supports the old-format mode. Any other printer without that mode also keeps the
        // defaults.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
            textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
            textWidth = 38;
        } else if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
            blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            textWidth = 28;
        }

        commands = new LinkedList();

        if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
            commands.add(new PosnetTransactionCancelCommand(printer, type));
        }
        commands.add(new PosnetStatusCommand(printer, order, type, PrinterStatusCheck.FIRST));

        //print twice if points charged
        for (int i = 0; i < (charged ? 2 : 1); i++) {
            if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
                commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));
            }
            // The title is wrapped in dashes and padded by addSpacesAroundStrings for the current
            // width and line code, so it depends on the choice made above.
            commands.add(new PosnetSuperFormLine(printer, textLineCode, PosnetAbstractCommand.addSpacesAroundStrings("- " + app.getString(R.string.printer_loyalty_card_points_title) + " -", textWidth, textLineCode), type));
            commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));

            addHeaderLines(commands);

            addPointsLines(commands);

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));

            if (printer.getProtocol() != Printer.Protocol.POSNET_P) {
                commands.add(new PosnetSuperFormEndLine(printer));
            }

            // POSNET_P gets no superform end line, so these four blank lines close each copy
            // instead.
            if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
                commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
                commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
                commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
                commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
            }
        }

        // Queued once after the loop, so the confirmation follows the last copy.
        commands.add(new PosnetAppConfirmPrint(printer, order, type));
        // The printable output is the commands list, and the message stays null.
        return null;
    }

    /**
     * Appends the location name, then the phone only when it is non-empty, then the terminal short
     * id and the current date and time, and finally a blank line. Every line except that blank one
     * uses textLineCode.
     */
    private void addHeaderLines(List commands) {
        commands.add(new PosnetSuperFormLine(printer, textLineCode, location.getName(), type));
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new PosnetSuperFormLine(printer, textLineCode, app.getString(R.string.phone_number) + " " + location.getPhone(), type));
        }
        commands.add(new PosnetSuperFormLine(printer, textLineCode, app.getString(R.string.settings_printers_app_terminal) + " " + app.getTerminalShortId(), type));
        commands.add(new PosnetSuperFormLine(printer, textLineCode, app.getString(R.string.delivery_settlement_settle_data) + " " + PBLUtils.formatDateTime(PBLDateUtils.getDate()), type));
        commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
    }

    /**
     * Returns the list field filled by initMessage, so every call yields the same list object.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }

    /**
     * Prints the card's short number, then the amount under the charged or the added label
     * depending on charged, then the card's points balance.
     */
    private void addPointsLines(List commands) {
        StringBuilder shortLoyaltyCardNumberBuilder = new StringBuilder();

        // The label, number and trailing newline go through splitStringByNumbers at textWidth, and
        // each returned piece becomes its own form line.
        shortLoyaltyCardNumberBuilder
                .append(app.getString(R.string.printer_loyalty_card_points_number))
                .append(" ")
                .append(loyaltyCard.getShortNumber())
                .append("\n");

        int textLineCode = this.textLineCode;

        for (String line : PBLStringUtils.splitStringByNumbers(shortLoyaltyCardNumberBuilder.toString(), textWidth)) {
            commands.add(new PosnetSuperFormLine(printer, textLineCode, line, type));
        }

        //points charged or added
        if (charged) {
            commands.add(new PosnetSuperFormLine(printer, this.textLineCode, app.getString(R.string.printer_loyalty_card_points_charged) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(amount), type));
        } else {
            commands.add(new PosnetSuperFormLine(printer, this.textLineCode, app.getString(R.string.printer_loyalty_card_points_added) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(amount), type));
        }

        //loyalty card points
        commands.add(new PosnetSuperFormLine(printer, this.textLineCode, app.getString(R.string.printer_loyalty_card_points_summary) + " " + PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints()), type));
    }
}
