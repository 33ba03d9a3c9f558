package com.galmelor.poslib.printer.factories.novitus.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the loyalty-points slip for a card as one printer transaction: a totalizer status read,
 * one or two non-fiscal forms, then a print confirmation.
 */
public class NovitusPointsPaymentCommand {

    public POSlibApp context;
    public Printer printer;

    public List<OrderItem> paidWithPoints;
    public Order order;
    public Location location;
    public LoyaltyCard card;

    public OrderPrintType orderPrintType = OrderPrintType.card_points;
    /**
     * Novitus form geometry (line width, form offset, line offset), as in
     * NovitusCompletedNotificationCommand; initMessage swaps them for 22, 2 and 14 on old-format and
     * thermal printers.
     */
    public int formNumber = 200;
    public int formHeader = 0;
    public int formLine = 0;
    /**
     * Widest text in characters that a form line is allowed to take; the title is centred within
     * it and the card number is split to it.
     */
    public int maxLength = 31;
    public boolean charge;
    public double pointsCharged;

    public NovitusPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard card, List<OrderItem> paidWithPoints, double pointsCharged, POSlibApp context, boolean charge) {
        this.printer = printer;
        this.order = order;
        this.location = location;
        this.context = context;
        this.card = card;
        this.paidWithPoints = paidWithPoints;
        this.charge = charge;
        this.pointsCharged = pointsCharged;
    }

    /**
     * Without the flag the slip is treated as a charge, so two copies are printed.
     */
    public NovitusPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard card, List<OrderItem> paidWithPoints, double pointsCharged, POSlibApp context) {
        this(printer, order, location, card, paidWithPoints, pointsCharged, context, true);
    }


    public Transaction initMessage() {
        // The fields are overwritten in place, so every later command, including those from
        // appendLocationInfo and appendOrderSummary, uses the same form number and line.
        if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT) || printer.getProtocol() == Printer.Protocol.THERMAL) {
            formNumber = 22;
            formHeader = 2;
            formLine = 14;
        }
        List<AbstractCommand> commands = new LinkedList<>();
        // The status read goes in once, ahead of all copies, and the confirmation goes in once
        // after them.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        // a charge receipt is printed twice
        int copies = charge ? 2 : 1;
        for (int i = 0; i < copies; i++) {
            commands.add(new NovitusStartFormCommand(printer, formNumber, formHeader, order, orderPrintType));
            commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, PBLStringUtils.addSpacesAroundStrings("- " + context.getString(R.string.printer_loyalty_card_points_title) + " -", maxLength, true)));
            commands.add(new NovitusEmptyLineFormCommand(printer, formNumber, orderPrintType));

            appendLocationInfo(commands);
            appendOrderSummary(commands);

            commands.add(new NovitusEmptyLineFormCommand(printer, formNumber, orderPrintType));
            commands.add(new NovitusEndFormCommand(printer, formNumber, orderPrintType, AlertType.nonFiscalizationAlert));
        }
        commands.add(new NovitusAppConfirmPrint(printer, order, orderPrintType));

        return new Transaction(commands);
    }

    public final void appendOrderSummary(List<AbstractCommand> commands) {

        // The trailing newline is passed on to the splitter together with the text; each piece it
        // returns becomes its own form line.
        List<String> strings = PBLStringUtils.splitStringByNumbers(context.getString(R.string.printer_loyalty_card_points_number)+ " " + card.getShortNumber() + "\n", maxLength);
        for (String string : strings) {
            commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, string));
        }

        // pointsCharged is printed under a charged or an added label, so the same amount stands
        // for points taken off or points given, depending on charge.
        if(charge){
            commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printer_loyalty_card_points_charged) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(pointsCharged)));
        } else {
            commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printer_loyalty_card_points_added) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(pointsCharged)));
        }

        // The balance comes from the card as it stands when the slip is built, not from
        // pointsCharged.
        commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.printer_loyalty_card_points_summary) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(card.getPoints())));

    }

    public final void appendLocationInfo(List<AbstractCommand> commands) {
        commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, location.getName()));
        // The phone line is left out when the phone is null or empty; the name, terminal and date
        // lines are always printed.
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.settings_printers_app_terminal) + " " + context.getTerminalShortId()));
        // The time printed is the time the slip is built, so both copies of a charge slip show the
        // same time.
        commands.add(new NovitusFormLineCommand(printer, formNumber, formLine, orderPrintType, context.getString(R.string.delivery_settlement_settle_data) + " " + PBLUtils.formatDateTime(PBLDateUtils.getDate())));
        commands.add(new NovitusEmptyLineFormCommand(printer, formNumber, orderPrintType));
    }
}
