package com.galmelor.poslib.printer.factories.exorigo.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Builds the loyalty-points slip for a card as one printer transaction: a totalizer status read,
 * one or two non-fiscal forms, then a print confirmation.
 */
public class ExorigoPointsPaymentCommand {

    public POSlibApp context;
    public Printer printer;

    public List<OrderItem> paidWithPoints;
    public Order order;
    public Location location;
    public LoyaltyCard card;

    public OrderPrintType orderPrintType = OrderPrintType.card_points;
    /**
     * Non-fiscal printout codes, as the other Exorigo non-fiscal printouts use them.
     */
    public String reportCode = "50";
    public String lineCode = "11";
    /**
     * Widest text in characters that a line is allowed to take; the title is centred within it
     * and the card number is split to it.
     */
    public int maxLength = 40;
    public boolean charge;
    public double pointsCharged;

    public ExorigoPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard card, List<OrderItem> paidWithPoints, double pointsCharged, POSlibApp context, boolean charge) {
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
    public ExorigoPointsPaymentCommand(Printer printer, Order order, Location location, LoyaltyCard card, List<OrderItem> paidWithPoints, double pointsCharged, POSlibApp context) {
        this(printer, order, location, card, paidWithPoints, pointsCharged, context, true);
    }


    public Transaction initMessage() {
        List<AbstractCommand> commands = new LinkedList<>();
        // The status read goes in once, ahead of all copies, and the confirmation goes in once
        // after them.
        commands.add(new ExorigoStatusCommand(printer, order, orderPrintType));
        // a charge receipt is printed twice
        int copies = charge ? 2 : 1;
        for (int i = 0; i < copies; i++) {
            commands.add(new ExorigoNFStartCommand(printer, reportCode, order, orderPrintType));
            commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, PBLStringUtils.addSpacesAroundStrings("- " + context.getString(R.string.printer_loyalty_card_points_title) + " -", maxLength, true)));
            commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));

            appendLocationInfo(commands);
            appendOrderSummary(commands);

            commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
            commands.add(new ExorigoNFEndCommand(printer, order, orderPrintType));
        }
        commands.add(new ExorigoAppConfirmPrint(printer, order, orderPrintType));

        return new Transaction(commands);
    }

    public final void appendOrderSummary(List<AbstractCommand> commands) {

        // The trailing newline is passed on to the splitter together with the text; each piece it
        // returns becomes its own form line.
        List<String> strings = PBLStringUtils.splitStringByNumbers(context.getString(R.string.printer_loyalty_card_points_number)+ " " + card.getShortNumber() + "\n", maxLength);
        for (String string : strings) {
            commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, string));
        }

        // pointsCharged is printed under a charged or an added label, so the same amount stands
        // for points taken off or points given, depending on charge.
        if(charge){
            commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.printer_loyalty_card_points_charged) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(pointsCharged)));
        } else {
            commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.printer_loyalty_card_points_added) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(pointsCharged)));
        }

        // The balance comes from the card as it stands when the slip is built, not from
        // pointsCharged.
        commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.printer_loyalty_card_points_summary) + " "+ PBLStringUtils.getMoneyStringWithoutCurrency(card.getPoints())));

    }

    public final void appendLocationInfo(List<AbstractCommand> commands) {
        commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, location.getName()));
        // The phone line is left out when the phone is null or empty; the name, terminal and date
        // lines are always printed.
        if (!TextUtils.isEmpty(location.getPhone())) {
            commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.phone_number) + " " + location.getPhone()));
        }
        commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.settings_printers_app_terminal) + " " + context.getTerminalShortId()));
        // The time printed is the time the slip is built, so both copies of a charge slip show the
        // same time.
        commands.add(new ExorigoNFLineCommand(printer, reportCode, lineCode, orderPrintType, context.getString(R.string.delivery_settlement_settle_data) + " " + PBLUtils.formatDateTime(PBLDateUtils.getDate())));
        commands.add(new ExorigoNFEmptyLineCommand(printer, reportCode, orderPrintType));
    }
}
