/*
 * Builds, for Star raster printers, the ordered list of print commands each point-of-sale
 * operation needs, such as receipts, invoices, kitchen tickets, card slips, cash reports and
 * loyalty point slips. Nearly every builder follows one pattern: a StarRasterStatusCommand first,
 * then one or more content commands, then a StarRasterAppConfirmCommand whose OrderPrintType
 * labels what was printed. Some builders return the bare list and others wrap the same kind of
 * list in a Transaction. Operations this factory does not offer either throw
 * CommandNotSupportedException or return null, so a caller must handle both outcomes.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.star.raster.StarOpenDrawer;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterAppConfirmCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCardConfirmCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCartConfirmationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCartNotificationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCashEntryCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCashReportCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterDeliveryNotificationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterDirectBistroCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterKekemekeCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterOrderConfirmationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterOrderInvoiceCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterOrderReturnCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterPrintLineCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterPrinterTestCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterQrPromoCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterStatusCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.star.raster.StarRasterUserNotificationCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Factory for the Star printers
 */
class StarCommandFactory extends AbstractCommandFactory {
    /**
     * Passes the application up to AbstractCommandFactory; the app reference that every builder
     * below gives to its commands is not declared in this class, so it comes from that parent.
     */
    public StarCommandFactory(POSlibApp application) {
       super(application);
    }

    /**
     * Prints caller-supplied lines that belong to no order, so the status and confirmation
     * commands both get a null order and the print is tagged as other; the result always has three
     * commands.
     */
    @Override
    public List getPrintLines(List lines, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterPrintLineCommand(printer, lines, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.other));
        return commands;
    }

    /**
     * Note the argument order of the confirmation command: order comes before printer, unlike most
     * content commands here. The confirmation is tagged short_no, the same tag getCartNo uses.
     */
    @Override
    public List getOrderShortReceiptNo(Printer printer, Order order) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterOrderConfirmationCommand(order, printer, app));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.short_no));
        return commands;
    }

    /**
     * Matches getTransaction except for the boolean passed to StarRasterOrderTransactionCommand
     * (true here, false there) and the trial tag on the confirmation.
     */
    @Override
    public List getTransactionTrial(Order order, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterOrderTransactionCommand(printer, app, order, true));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.trial));
        return commands;
    }

    /**
     * The location is read from app.getCurrentLocation() when this list is built, not passed in by
     * the caller. No order is involved, so status and confirmation get null, and the slip is
     * tagged credit_card_confirmation like a card sale slip.
     */
    @Override
    public List getTerminalSettlementReport(TerminalSettlementReport report, PaymentTerminalInfo terminalInfo, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterTerminalSettlementCommand(printer, app.getCurrentLocation(), report, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.credit_card_confirmation));
        return commands;
    }

    /**
     * Three commands for a direct bistro print; the confirmation is tagged client_card_code.
     */
    @Override
    public List getDirectBistroPrint(Printer printer, Order order) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterDirectBistroCommand(printer, app, order));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.client_card_code));
        return commands;
    }

    /**
     * Built the same way as getDirectBistroPrint with a different content command, and it uses the
     * same client_card_code tag, so the confirmation type alone does not tell the two prints
     * apart.
     */
    @Override
    public List getKekemekePrint(Printer printer, Order order) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterKekemekeCommand(printer, app, order));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.client_card_code));
        return commands;
    }

    /**
     * The original invoice is always queued with false; a second StarRasterOrderInvoiceCommand
     * with true is added only when duplicate is set. For example, duplicate false gives status,
     * invoice, confirm (three commands), and duplicate true gives status, invoice, invoice copy,
     * confirm (four).
     */
    @Override
    public List getTransactionInvoice(Order order, Invoice invoice, boolean duplicate, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterOrderInvoiceCommand(printer, order, invoice, app, false));
        if (duplicate) commands.add(new StarRasterOrderInvoiceCommand(printer, order, invoice, app, true));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.invoice));
        return commands;
    }

    /**
     * Returns a Transaction built from a typed List of AbstractCommand rather than a raw list.
     * placeType is passed through to the kitchen command, and reprint decides how the ticket is
     * treated as a repeat.
     */
    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType placeType, List orderItems, List _removedItems, Order order, Printer printer, boolean reprint) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterKitchenNotificationCommand(printer, app, order, orderItems, _removedItems, placeType, reprint));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.kitchen_notification));
        return new Transaction(commands);
    }

    /**
     * Same three-step shape as getKitchenNotification, but the kitchen command gets null for the
     * place type, so any place-dependent layout in that command must accept null.
     */
    @Override
    public Transaction getGroupKitchenNotification(List orderItems, List _removedItems, Order order, Printer printer, boolean reprint) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterKitchenNotificationCommand(printer, app, order, orderItems, _removedItems, null, reprint));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.kitchen_notification));
        return new Transaction(commands);
    }

    /**
     * The regular receipt: the transaction command gets false (compare the trial print) and the
     * confirmation is tagged receipt.
     */
    @Override
    public List getTransaction(Order order, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterOrderTransactionCommand(printer, app, order, false));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.receipt));
        return commands;
    }

    /**
     * A test page that needs no order, so status and confirmation get null; tagged other.
     */
    @Override
    public List getPrinterTest(Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterPrinterTestCommand(printer, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.other));
        return commands;
    }

    /**
     * A cash report is not tied to an order, so null is passed to status and confirmation; tagged
     * cash_report, which getCashEntryNotification also uses.
     */
    @Override
    public List getReport(CashReport report, Printer printer) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterCashReportCommand(printer, report, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.cash_report));
        return commands;
    }

    /**
     * The one builder here that returns a single command with no status check before it and no
     * confirmation after it.
     */
    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        return new StarOpenDrawer(printer, app);
    }

    /**
     * Fails at call time rather than returning null like getSetHeaderCommand, so a caller that
     * probes for support must catch CommandNotSupportedException.
     */
    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    /**
     * Builds a card slip with transaction type CANCEL. Its confirmation shares the
     * credit_card_canceled tag with the refund and void builders, so only the
     * PaymentTerminalTransactionType given to the slip tells them apart.
     */
    @Override
    public List getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, double amount, boolean duplicate) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, terminalInfo, duplicate));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.credit_card_canceled));
        return commands;
    }

    /**
     * Same shape as the cancel slip but with transaction type REFUND, still tagged
     * credit_card_canceled.
     */
    @Override
    public List getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean duplicate) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, terminalInfo, duplicate));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.credit_card_canceled));
        return commands;
    }

    /**
     * Same shape again with transaction type VOID and the credit_card_canceled tag.
     */
    @Override
    public List getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean duplicate) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, terminalInfo, duplicate));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.credit_card_canceled));
        return commands;
    }

    /**
     * For a sale, StarRasterCardConfirmCommand, which receives terminalInfo, is queued only when
     * this is not a duplicate. For example, duplicate false gives status, slip, card confirm, app
     * confirm (four commands), and duplicate true leaves out the card confirm (three).
     */
    @Override
    public List getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean duplicate) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, terminalInfo, duplicate));
        if (!duplicate) commands.add(new StarRasterCardConfirmCommand(printer, terminalInfo, order, OrderPrintType.credit_card_confirmation));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.credit_card_confirmation));
        return commands;
    }

    /**
     * Returns null instead of a command, so callers must check for null before queuing anything
     * for a Star printer.
     */
    @Override
    public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
        return null;
    }

    /**
     * Returns null rather than a list of VAT commands; the map is not read.
     */
    @Override
    public List getSetVatCommand(Map vatMap, Printer printer) {
        return null;
    }

    /**
     * Returns null for every printerType, readType and filterStr.
     */
    @Override
    public AbstractCommand getDailyReportData(int printerType, int readType, String filterStr, Printer printer) {
        return null;
    }

    /**
     * Returns null instead of a command list, as the monthly and custom reports below do.
     */
    @Override
    public List getDailyReport(Printer printer) {
        return null;
    }

    @Override
    public List getMonthlyReport(Printer printer) {
        return null;
    }

    @Override
    public List getCustomReport(Date dateFrom, Date dateTo, Printer printer) {
        return null;
    }

    /**
     * Returns null, while getStatusGeneral below throws; the two status queries signal lack of
     * support in different ways.
     */
    @Override
    public AbstractCommand getStatusDevice(Printer printer) {
        return null;
    }

    /**
     * Throws instead of returning null, unlike the other status getters in this class.
     */
    @Override
    public AbstractCommand getStatusGeneral(boolean resetError, Printer printer) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    /**
     * Returns null, so no barcode list exists for Star printers here.
     */
    @Override
    public List getOrderBarcode(Printer printer, Order order) {
        return null;
    }

    /**
     * This and the status getters that follow up to getCancelTransactionCommand all return null
     * without touching their arguments.
     */
    @Override
    public AbstractCommand getStatusCounters(Printer printer) {
        return null;
    }

    @Override
    public AbstractCommand getStatusMemory(Printer printer) {
        return null;
    }

    @Override
    public AbstractCommand getStatusSoftware(Printer printer) {
        return null;
    }

    @Override
    public AbstractCommand getStatusTotalizers(Printer printer) {
        return null;
    }

    @Override
    public AbstractCommand getStatusTransaction(Printer printer) {
        return null;
    }

    /**
     * Returns null whatever cashDrawer is; a drawer kick is only available through getOpenDrawer.
     */
    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean cashDrawer) {
        return null;
    }

    /**
     * Returns null for any keyUid.
     */
    @Override
    public AbstractCommand getCancelTransactionCommand(int keyUid, Printer printer) {
        return null;
    }

    /**
     * Two separate StarRasterPointsPaymentCommand objects built from the same arguments are queued
     * one after the other, giving four commands in all. This constructor call leaves out the
     * trailing boolean that getAddPoints passes as false, and the location comes from
     * app.getCurrentLocation() at build time.
     */
    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List values, double amount, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, values, amount, app));
        commands.add(new StarRasterPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, values, amount, app));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.card_points));
        return new Transaction(commands);
    }

    /**
     * Differs from getChargePoints in queuing one points command and passing false as its last
     * argument; the confirmation tag is card_points in both.
     */
    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List values, double amount, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, values, amount, app, false));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.card_points));
        return new Transaction(commands);
    }

    /**
     * The payload is a Cart, not an Order, so status and confirmation get null for the order; the
     * Cart is handed only to StarRasterCartNotificationCommand. Tagged delivery, the same as
     * getDeliveryNotification.
     */
    @Override
    public Transaction getAutoDeliveryNotification(Cart order, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterCartNotificationCommand(printer, order, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.delivery));
        return new Transaction(commands);
    }

    /**
     * Throws whatever printerType and clientUid are given; callers must catch
     * CommandNotSupportedException.
     */
    @Override
    public AbstractCommand getPrinterInfo(int printerType, int clientUid, Printer printer) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    /**
     * Throws for any order and time; a copy has to be requested through a builder that takes a
     * duplicate flag instead.
     */
    @Override
    public List getReceiptCopy(Printer printer, Order order, Date dateTime) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    /**
     * The OrderClient goes only to the delivery content command; status and confirmation see just
     * the order.
     */
    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterDeliveryNotificationCommand(printer, order, app, client));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.delivery));
        return new Transaction(commands);
    }

    /**
     * Three commands, with the confirmation tagged completed.
     */
    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterCompletedNotificationCommand(printer, order, app));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.completed));
        return new Transaction(commands);
    }

    /**
     * The returning user and the set of items go only to StarRasterOrderReturnCommand; the
     * confirmation is tagged item_return.
     */
    @Override
    public Transaction getItemReturnCommand(Order order, User user, Set itemsToReturn, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterOrderReturnCommand(printer, order, user, itemsToReturn, app));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.item_return));
        return new Transaction(commands);
    }

    /**
     * Follows the invoice pattern: the original is always queued with false and a copy with true
     * only when duplicate is set, giving three or four commands.
     */
    @Override
    public List getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean duplicate) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterDepositConfirmationCommand(printer,order, invoiceSettings, app, false));
        if (duplicate) commands.add(new StarRasterDepositConfirmationCommand(printer,order, invoiceSettings, app, true));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    /**
     * Throws for any order; only the deposit and settle-deposit confirmations are built by this
     * factory.
     */
    @Override
    public List getRefundableDepositPrint(Printer printer, Order order) {
        //Not supported
        throw new CommandNotSupportedException();
    }

    /**
     * Same duplicate rule as getDepositConfirmation, and it shares the deposit_confirmation tag,
     * so the confirmation type does not separate a settled deposit from a new one.
     */
    @Override
    public List getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean duplicate) {
        List commands = new LinkedList();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterSettleDepositConfirmationCommand(printer,order, invoiceSettings, app, false));
        if (duplicate) commands.add(new StarRasterSettleDepositConfirmationCommand(printer,order, invoiceSettings, app, true));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    /**
     * Two StarRasterCashEntryCommand objects with the same entry are queued whatever the input, so
     * the list always has four commands; no order is involved, hence the null arguments.
     */
    @Override
    public List getCashEntryNotification(Printer printer, CashReportEntries cashReportEntry) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterCashEntryCommand(printer, cashReportEntry, app));
        commands.add(new StarRasterCashEntryCommand(printer, cashReportEntry, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.cash_report));
        return commands;
    }

    /**
     * The notification goes only to its content command; status and confirmation get null and the
     * print is tagged other.
     */
    @Override
    public List getUserNotification(Printer printer, UserNotification userNotification) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, null));
        commands.add(new StarRasterUserNotificationCommand(printer, app, userNotification));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.other));
        return commands;
    }

    /**
     * The order is used only by the status and confirmation commands; the promo command receives
     * just the printer and app.
     */
    @Override
    public List getQrPromoPrint(Printer printer, Order order) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterStatusCommand(printer, app, order));
        commands.add(new StarRasterQrPromoCommand(printer, app));
        commands.add(new StarRasterAppConfirmCommand(printer, order, OrderPrintType.other));
        return commands;
    }

    /**
     * Unlike every other list builder here, no status command is queued first; the list holds only
     * the cart confirmation and a short_no confirmation with a null order, since a Cart is not an
     * Order.
     */
    @Override
    public List getCartNo(Printer printer, Cart order) {
        List commands = new LinkedList<>();
        commands.add(new StarRasterCartConfirmationCommand(order, printer, app));
        commands.add(new StarRasterAppConfirmCommand(printer, null, OrderPrintType.short_no));
        return commands;
    }
}
