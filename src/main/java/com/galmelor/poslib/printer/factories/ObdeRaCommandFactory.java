/*
 * Turns each print, report or status request from the POS into the ordered commands the ObdeRa
 * printer path runs; nothing is printed here. Each builder that does not throw creates fresh
 * command objects and returns them as a plain List or wrapped in a Transaction, as the overridden
 * signature declares. Builders read the current location, application context and the app itself
 * through the inherited app field set by the constructor. Jobs tied to an order begin with the
 * order-aware status command, while reports, tests and cart-only jobs use the status command that
 * takes no order. Report builders choose between two command classes by asking the Printer whether
 * it supports Mode.GET_PRINTER_DATA.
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
import com.galmelor.poslib.printer.connections.ObdeRaServiceConnection;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaCloseReportCommand;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaCloseReportCommandWithData;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaMonthlyReportCommandWithData;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaPeriodicReportCommand;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaPeriodicReportCommandWithData;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaRefundableOrderCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaAppConfirmCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaBarcodeCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaCardConfirmCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaCopyOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaItemReturnCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaPrinterLineCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaPrinterOrderStatusCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaPrinterStatusCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaPrinterTestCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObdeRaTestCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaAutoDeliveryNotificationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaCreditCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaDeliveryNotificationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaDirectBistroPrintCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaKekemekePrintCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaOrderConfirmationCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.obdera.nonfiscal.ObderaQrPromoPrintCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Command factory for printers reached through the ObdeRa service. Most print jobs are built as
 * a list of the same shape: a status check first, then the command that prints, then an app
 * confirmation carrying the same OrderPrintType. Operations this printer type cannot perform throw
 * CommandNotSupportedException instead of returning an empty list or null, so callers learn at
 * build time that the job is unavailable.
 */
class ObdeRaCommandFactory extends AbstractCommandFactory {

    /**
     * The app is passed up to AbstractCommandFactory, and every builder that calls
     * app.getCurrentLocation() or app.getApplicationContext() reads it through the inherited
     * field, so it must be non-null before those builders run.
     */
    public ObdeRaCommandFactory(POSlibApp app) {
        super(app);
    }

    /**
     * Builds a loyalty-points job of status check, points print and app confirmation, all tagged
     * card_points. The points command gets the current location at build time and a trailing false
     * flag, which getChargePoints does not pass.
     */
    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard card, List payments, double paid_amount, Printer printer) {
        List<AbstractCommand> list = new LinkedList<>();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.card_points));
        list.add(new ObderaPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, payments, paid_amount, app, false));
        list.add(new ObdeRaAppConfirmCommand(printer, OrderPrintType.card_points, order));
        // Returned as a Transaction rather than a bare List because the overridden signature
        // declares Transaction.
        return new Transaction(list);
    }

    /**
     * Cart-based delivery notice: no Order is passed in, so the status check and the confirmation
     * use the constructors without an order, while the print command takes the cart, the current
     * location and the app.
     */
    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
        List<AbstractCommand> list = new LinkedList<>();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.delivery));
        list.add(new ObderaAutoDeliveryNotificationCommand(cart, printer, app.getCurrentLocation(), app));
        list.add(new ObdeRaAppConfirmCommand(printer, OrderPrintType.delivery));
        return new Transaction(list);
    }

    /**
     * Throws whatever command_id is, so a caller that may hold this factory must handle
     * CommandNotSupportedException around this call.
     */
    @Override
    public AbstractCommand getCancelTransactionCommand(int command_id, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Cart numbers and cash entry notices are not built for this printer type; both throw before
     * creating any list.
     */
    @Override
    public List getCartNo(Printer printer, Cart cart) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCashEntryNotification(Printer printer, CashReportEntries entry) {
        throw new CommandNotSupportedException();
    }

    /**
     * Charge variant of the points job; the points print uses the constructor without the trailing
     * flag that getAddPoints passes.
     */
    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard card, List payments, double paid_amount, Printer printer) {
        List<AbstractCommand> list = new LinkedList<>();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.card_points));
        list.add(new ObderaPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, payments, paid_amount, app));
        list.add(new ObderaPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, payments, paid_amount, app));
        list.add(new ObdeRaAppConfirmCommand(printer, OrderPrintType.card_points, order));
        return new Transaction(list);
    }

    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Card cancel receipt: the print command is told PaymentTerminalTransactionType.CANCEL, and
     * the status check and the confirmation share the credit_card_canceled type.
     */
    @Override
    public List getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo ptInfo, double amount, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.credit_card_canceled));
        list.add(new ObderaCreditCardConfirmationCommand(printer,context,PaymentTerminalTransactionType.CANCEL,location, order, ptInfo
            ,  simulate));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.credit_card_canceled, order));
        return list;
    }

    /**
     * Sale confirmation; simulate both reaches the print command and decides whether a card
     * confirm step is queued before the app confirmation.
     */
    @Override
    public List getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo ptInfo, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.credit_card_confirmation));
        list.add(new ObderaCreditCardConfirmationCommand(printer,context,PaymentTerminalTransactionType.SALE,location, order, ptInfo, simulate));
        // A simulated sale skips ObdeRaCardConfirmCommand, so the list shrinks from four commands
        // to three; for example, simulate=true yields status, print and app confirm only.
        if(!simulate)
            list.add(new ObdeRaCardConfirmCommand(printer,ptInfo, order, OrderPrintType.credit_card_confirmation));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.credit_card_confirmation, order));
        return list;
    }

    /**
     * Refund receipt passes REFUND to the print command but tags the status and confirmation steps
     * credit_card_canceled, the same type cancel and void use, so those steps cannot tell the
     * three apart by print type alone; unlike the sale, no card confirm step is added.
     */
    @Override
    public List getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo ptInfo, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.credit_card_canceled));
        list.add(new ObderaCreditCardConfirmationCommand(printer,context, PaymentTerminalTransactionType.REFUND,location, order, ptInfo
            , simulate));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.credit_card_canceled, order));
        return list;
    }

    /**
     * Same three-step shape as the refund, with VOID for the print command; no card confirm step
     * is added whatever simulate is.
     */
    @Override
    public List getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo ptInfo, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.credit_card_canceled));
        list.add(new ObderaCreditCardConfirmationCommand(printer,context, PaymentTerminalTransactionType.VOID,location, order, ptInfo, simulate));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.credit_card_canceled, order));
        return list;
    }

    /**
     * Period report between the two dates, which go to the chosen report command unchanged; no app
     * confirmation follows, so the list holds two commands.
     */
    @Override
    public List getCustomReport(Date date_from, Date date_to, Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.custom_report));
        // Mode.GET_PRINTER_DATA on the printer selects the WithData class; otherwise the plain
        // periodic report class gets the same arguments.
        if (printer.supportsMode(Mode.GET_PRINTER_DATA))
            list.add(new ObdeRaPeriodicReportCommandWithData(date_from, date_to, printer));
        else
            list.add(new ObdeRaPeriodicReportCommand(date_from, date_to, printer));
        return list;
    }

    /**
     * Daily closing report built like the custom report: a status check tagged daily_report, then
     * the close report command, using the WithData class when the printer supports
     * GET_PRINTER_DATA.
     */
    @Override
    public List getDailyReport(Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.daily_report));
        if (printer.supportsMode(Mode.GET_PRINTER_DATA))
            list.add(new ObdeRaCloseReportCommandWithData(printer));
        else
            list.add(new ObdeRaCloseReportCommand(printer));
        return list;
    }

    /**
     * Unlike getDailyReport, this returns a single close report command built from the printer and
     * a true flag, with no status check in front of it.
     */
    @Override
    public AbstractCommand getDailyReportData(int report_no, int order_count, String data, Printer printer) {
        return new ObdeRaCloseReportCommand(printer,true);
    }

    /**
     * Order-based delivery notice; the client goes to the print command together with the current
     * location and the app.
     */
    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer) {
        List<AbstractCommand> list = new LinkedList<>();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.delivery));
        list.add(new ObderaDeliveryNotificationCommand(printer, order, app.getCurrentLocation(), client ,app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.delivery, order));
        return new Transaction(list);
    }

    /**
     * Deposit confirmation; settings and simulate go only to the print command, and both
     * surrounding steps are tagged deposit_confirmation, the same type
     * getSettleDepositConfirmation uses.
     */
    @Override
    public List getDepositConfirmation(Order order, InvoiceSettings settings, Printer printer, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.deposit_confirmation));
        list.add(new ObdeRaDepositConfirmationCommand(printer, order, settings, app, simulate));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.deposit_confirmation, order));
        return list;
    }

    /**
     * Tagged client_card_code, as in getKekemekePrint; the print command takes the order before
     * the printer, the reverse of most command constructors here.
     */
    @Override
    public List getDirectBistroPrint(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.client_card_code));
        list.add(new ObderaDirectBistroPrintCommand(order, printer,app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.client_card_code, order));
        return list;
    }

    /**
     * Kitchen and group kitchen notifications both throw, so no kitchen job can be built for this
     * printer type.
     */
    @Override
    public Transaction getGroupKitchenNotification(List cart_items, List group_ids, Order order, Printer printer, boolean print_cart) {
        throw new CommandNotSupportedException();
    }

    /**
     * Status check, return slip and confirmation tagged item_return; the user and the set of
     * returned items go to the print command together with the app.
     */
    @Override
    public Transaction getItemReturnCommand(Order order, User user, Set items, Printer printer) {
        List<AbstractCommand> list = new LinkedList<>();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.item_return));
        list.add(new ObdeRaItemReturnCommand(printer,order, user, items, app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.item_return, order));
        return new Transaction(list);
    }

    /**
     * Same shape and client_card_code type as getDirectBistroPrint, swapping in the Kekemeke print
     * command.
     */
    @Override
    public List getKekemekePrint(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.client_card_code));
        list.add(new ObderaKekemekePrintCommand(order, printer,app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.client_card_code, order));
        return list;
    }

    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType place, List cart_items, List group_ids, Order order, Printer printer, boolean print_cart) {
        throw new CommandNotSupportedException();
    }

    /**
     * Cashier login and logout are not supported here; both throw rather than return a no-op
     * command.
     */
    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    /**
     * Monthly report built like the daily one: status check tagged monthly_report, then the
     * WithData or plain monthly command depending on GET_PRINTER_DATA support.
     */
    @Override
    public List getMonthlyReport(Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.monthly_report));
        if (printer.supportsMode(Mode.GET_PRINTER_DATA))
            list.add(new ObdeRaMonthlyReportCommandWithData(printer));
        else
            list.add(new ObdeRaMonthlyReportCommand(printer));
        return list;
    }

    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        // The second argument is true when the ObdeRa service is bound or the printer is an app
        // printer. Either condition is enough, so an app printer gets true even while the service
        // is unbound.
        return new ObdeRaOpenDrawerCommand(printer,ObdeRaServiceConnection.isServiceBound() || printer.isAppPrinter());
    }

    /**
     * The barcode is read from the order while the list is built, not when the commands run.
     */
    @Override
    public List getOrderBarcode(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.barcode));
        list.add(new ObdeRaBarcodeCommand(printer, order.getBarcode()));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.barcode, order));
        return list;
    }

    /**
     * Short receipt number job; the print step receives the Android application context from the
     * app rather than the app itself.
     */
    @Override
    public List getOrderShortReceiptNo(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.short_no));
        list.add(new ObderaOrderConfirmationCommand(order,printer,app.getApplicationContext()));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.short_no, order));
        return list;
    }

    /**
     * A single line-print command with no status check and no confirmation, so this list is not
     * preceded by a printer status step.
     */
    @Override
    public List getPrintLines(List content_lines, Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterLineCommand(printer,app,content_lines));
        return list;
    }

    /**
     * Printer info queries throw whatever codes are passed.
     */
    @Override
    public AbstractCommand getPrinterInfo(int printerInfo, int printerInfoBack_informationStatus,Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Printer test uses the order-less status check tagged other and ends without an app
     * confirmation.
     */
    @Override
    public List getPrinterTest(Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.other));
        list.add(new ObdeRaPrinterTestCommand(printer, app));
        return list;
    }

    /**
     * Also tagged other, like the printer test, but order-aware and followed by an app
     * confirmation.
     */
    @Override
    public List getQrPromoPrint(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.other));
        list.add(new ObderaQrPromoPrintCommand(printer, order,app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.other, order));
        return list;
    }

    /**
     * Copy of a past receipt uses the order-less status check tagged history_print even though an
     * order is given, and adds no app confirmation.
     */
    @Override
    public List getReceiptCopy(Printer printer, Order order, Date date) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterStatusCommand(printer,OrderPrintType.history_print));
        list.add(new ObdeRaCopyOrderTransactionCommand(printer,order,app));
        return list;
    }

    /**
     * Refundable deposit print: status, refundable order command and confirmation, all tagged
     * refundable_deposit; the print command takes only the printer and the order.
     */
    @Override
    public List getRefundableDepositPrint(Printer printer, Order order) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer,order,OrderPrintType.refundable_deposit));
        list.add(new ObdeRaRefundableOrderCommand(printer, order));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.refundable_deposit, order));
        return list;
    }

    /**
     * Cash reports, header setup and VAT setup are not supported; each of these three builders
     * throws.
     */
    @Override
    public List getReport(CashReport report, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getSetVatCommand(Map location, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Mirrors getDepositConfirmation step for step, swapping in the settle command; settings and
     * simulate again reach only the print step.
     */
    @Override
    public List getSettleDepositConfirmation(Order order, InvoiceSettings settings, Printer printer, boolean simulate) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.deposit_confirmation));
        list.add(new ObdeRaSettleDepositConfirmationCommand(printer, order, settings, app, simulate));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.deposit_confirmation, order));
        return list;
    }

    /**
     * None of the status queries from here through getStatusTransaction is built for this printer;
     * each of the seven throws CommandNotSupportedException.
     */
    @Override
    public AbstractCommand getStatusCounters(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusDevice(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusGeneral(boolean extended, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusMemory(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusSoftware(Printer printer) {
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

    /**
     * Terminal settlement reports throw, so a settlement cannot be printed through this printer
     * type.
     */
    @Override
    public List getTerminalSettlementReport(TerminalSettlementReport report, PaymentTerminalInfo info, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Unlike getPrinterTest, this returns one command with no status check and forwards the fiscal
     * flag unchanged.
     */
    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean fiscal) {
        return new ObdeRaTestCommand(printer,fiscal);
    }

    /**
     * Main sales receipt: status check, order transaction print and app confirmation, all tagged
     * receipt; the print command gets the app as well as the order.
     */
    @Override
    public List getTransaction(Order order, Printer printer) {
        List list = new LinkedList();
        list.add(new ObdeRaPrinterOrderStatusCommand(printer, order, OrderPrintType.receipt));
        list.add(new ObdeRaOrderTransactionCommand(printer,order,app));
        list.add(new ObdeRaAppConfirmCommand(printer,OrderPrintType.receipt, order));
        return list;
    }

    /**
     * Invoice and trial transactions throw, so getTransaction is the only sales receipt builder
     * here that returns commands.
     */
    @Override
    public List getTransactionInvoice(Order order, Invoice invoice, boolean fiscal, Printer printer ) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getTransactionTrial(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * User notifications are not supported for this printer type and throw like the other
     * unsupported builders.
     */
    @Override
    public List getUserNotification(Printer printer, UserNotification notification) {
        throw new CommandNotSupportedException();
    }
}
