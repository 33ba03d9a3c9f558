/*
 * Implements the printer command factory for the FLINK protocol, the one case in getFactory that
 * builds this class. Each supported operation creates exactly one command from the httpservice
 * package, puts it in a new LinkedList, and returns that list or wraps it in a Transaction, except
 * cash entries, which get two commands. Operations this printer type lacks throw
 * CommandNotSupportedException, and getTestCommand and getOrderBarcode return null, so callers
 * must handle an exception, a null and a list as three different outcomes. The class keeps no
 * state of its own and uses only the app inherited from the base class.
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
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Tax;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceCashEntryCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceCashReportCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceCustomReportCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceDailyReportCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceInvoiceCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceKitchenCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceOrderReturnCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServicePrintTestCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceTransactionCommand;
import com.galmelor.poslib.printer.factories.httpservice.HttpServiceUserNotificationCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, so code outside this package reaches it only through
 * AbstractCommandFactory.getFactory.
 */
class HttpServiceCommandFactory extends AbstractCommandFactory {

    public HttpServiceCommandFactory(POSlibApp app) {
        super(app);
    }

    /**
     * Returns null rather than throwing, unlike the unsupported status queries below; a caller
     * that checks only for CommandNotSupportedException must still test for null.
     */
    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean detailed) {
        return null;
    }

    /**
     * Every status query, from general through memory, is unsupported and throws instead of
     * returning a command.
     */
    @Override
    public AbstractCommand getStatusGeneral(boolean testpage, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusTotalizers(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusTransaction(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusCounters(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusDevice(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusSoftware(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusMemory(Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Opening the drawer and cancelling a transaction by order number are also unsupported.
     */
    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getCancelTransactionCommand(int orderNo, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * The single return command carries the order, the user and the chosen items, and goes back
     * inside a Transaction, not a plain list.
     */
    @Override
    public Transaction getItemReturnCommand(Order order, User user, Set<OrderItem> orderItems, Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceOrderReturnCommand(printer, order, user, orderItems, app));

        return new Transaction(cl);
    }

    /**
     * The test print is built with OrderPrintType.other, unlike receipts and invoices, which use
     * their own print types.
     */
    @Override
    public List<AbstractCommand> getPrinterTest(Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServicePrintTestCommand(printer, app, OrderPrintType.other, 1));

        return cl;
    }

    /**
     * Free-form line printing is unsupported, so printable text must come from one of the typed
     * commands.
     */
    @Override
    public List<AbstractCommand> getPrintLines(List<String> lines, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Returns null, not an empty list, so iterating the result without a null check throws
     * NullPointerException.
     */
    @Override
    public List<AbstractCommand> getOrderBarcode(Printer printer, Order order) {
        return null;
    }

    /**
     * Wraps the whole cash report in one command that also receives the app.
     */
    @Override
    public List<AbstractCommand> getReport(CashReport r, Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceCashReportCommand(printer, r, app));

        return cl;
    }

    /**
     * The sale is built as a single command with OrderPrintType.receipt.
     */
    @Override
    public List<AbstractCommand> getTransaction(Order order, Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceTransactionCommand(printer, app, OrderPrintType.receipt, order, 1));

        return cl;
    }

    /**
     * VAT groups cannot be programmed through this factory.
     */
    @Override
    public List<AbstractCommand> getSetVatCommand(Map<String, Tax> vatGroups, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * This is the only builder here that does not pass the app to its command.
     */
    @Override
    public List<AbstractCommand> getUserNotification(Printer printer, UserNotification userNotification) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceUserNotificationCommand(printer, userNotification));

        return cl;
    }

    /**
     * Two separately constructed commands with the same printer and entry are added in order; a
     * list of size two is expected for every cash entry.
     */
    @Override
    public List<AbstractCommand> getCashEntryNotification(Printer printer, CashReportEntries entry) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceCashEntryCommand(printer, entry, app));
        // cash entry is printed twice
        cl.add(new HttpServiceCashEntryCommand(printer, entry, app));

        return cl;
    }

    /**
     * Cashier login and logout are unsupported, so any session handling has to happen outside the
     * printer.
     */
    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    /**
     * All four card-terminal slip builders (confirmation, cancel, refund, void) throw, whatever
     * context, location or terminal info is passed.
     */
    @Override
    public List<AbstractCommand> getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double amount, boolean enableSelectboxReports) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports) {
        throw new CommandNotSupportedException();
    }

    /**
     * The daily, monthly and custom reports each wrap one report command built from the printer
     * and a count of 1.
     */
    @Override
    public List<AbstractCommand> getDailyReport(Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceDailyReportCommand(printer, 1));

        return cl;
    }

    @Override
    public List<AbstractCommand> getMonthlyReport(Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceMonthlyReportCommand(printer, 1));

        return cl;
    }

    /**
     * The from and to dates go unchanged into the report command, which defines the range.
     */
    @Override
    public List<AbstractCommand> getCustomReport(Date from, Date to, Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceCustomReportCommand(printer, 1, from, to));

        return cl;
    }

    /**
     * Terminal settlement reports are unsupported.
     */
    @Override
    public List<AbstractCommand> getTerminalSettlementReport(TerminalSettlementReport report, PaymentTerminalInfo paymentTerminalInfo, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Header setup from a location is unsupported.
     */
    @Override
    public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Charging and adding loyalty points both throw, so no Transaction is built for them.
     */
    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard card, List<OrderItem> orderItems, double pointsAdjustment, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard card, List<OrderItem> orderItems, double pointsAdjustment, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * The inherited throws WriterException is left out, because this override never encodes a QR
     * code.
     */
    @Override
    public List<AbstractCommand> getQrPromoPrint(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    /**
     * The deposit builders (confirmation, refundable deposit, settlement) all throw, whatever the
     * printCopy flag says.
     */
    @Override
    public List<AbstractCommand> getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean printCopy) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getRefundableDepositPrint(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean printCopy) {
        throw new CommandNotSupportedException();
    }

    /**
     * The two special order prints below are unsupported.
     */
    @Override
    public List<AbstractCommand> getDirectBistroPrint(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getKekemekePrint(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    /**
     * Raw daily report data and printer info queries by view number are unsupported.
     */
    @Override
    public AbstractCommand getDailyReportData(int viewNo, int entries, String text, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Receipt copies, short receipt numbers and cart numbers all throw.
     */
    @Override
    public List<AbstractCommand> getReceiptCopy(Printer printer, Order order, Date reserveDate) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getOrderShortReceiptNo(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List<AbstractCommand> getCartNo(Printer printer, Cart cart) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getPrinterInfo(int viewNo, int p, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Completed, auto-delivery and delivery notifications are unsupported.
     */
    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Mode is not passed on; the place type, the items to print, the deleted items and the
     * isFirstTime flag all go to one kitchen command inside a Transaction.
     */
    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType anyPlaceType, List<OrderItem> itemsToPrint, List<OrderItem> deletedOrderItem, Order order, Printer printer, boolean isFirstTime) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceKitchenCommand(printer, order, itemsToPrint, deletedOrderItem, anyPlaceType, app, isFirstTime));

        return new Transaction(cl);
    }

    /**
     * Reuses the kitchen command, with null in place of a PlaceType, so that command must accept a
     * null place type.
     */
    @Override
    public Transaction getGroupKitchenNotification(List<OrderItem> itemsToPrint, List<OrderItem> deletedOrderItem, Order order, Printer printer, boolean isFirstTime) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceKitchenCommand(printer, order, itemsToPrint, deletedOrderItem, null, app, isFirstTime));

        return new Transaction(cl);
    }

    /**
     * Builds a single command with OrderPrintType.invoice that carries both the order and the
     * invoice.
     */
    @Override
    public List<AbstractCommand> getTransactionInvoice(Order order, Invoice invoice, boolean isReturnInvoice, Printer printer) {
        List<AbstractCommand> cl = new LinkedList<>();

        cl.add(new HttpServiceInvoiceCommand(printer, app, OrderPrintType.invoice, order, invoice, 1));

        return cl;
    }

    /**
     * Trial transactions are unsupported.
     */
    @Override
    public List<AbstractCommand> getTransactionTrial(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }
}
