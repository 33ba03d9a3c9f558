/*
 * Builds lists of Pegas printer commands for sales receipts, item returns, reports, VAT setup and
 * a printer test. Receipt and return transactions follow one fixed order: selling-day begin,
 * transaction start, item lines, a single payment, then transaction end, all on transaction number
 * 0. Reports and the cancel request are single commands, and VAT setup yields one command per
 * active tax. Many other operations throw CommandNotSupportedException, and a few return null, so
 * callers must handle both outcomes. The only state used is the inherited app reference, which is
 * passed to every transaction line command.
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
import com.galmelor.poslib.db.beans.Payment;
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
import com.galmelor.poslib.printer.factories.pegas.PegasCancelTransactionCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasCustomReportCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasDailyReportCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasItemReturnCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasPaymentCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasSellingDayBeginCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasTransactionEndCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasTransactionLineCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasTransactionStartCommand;
import com.galmelor.poslib.printer.factories.pegas.PegasVatSetCommand;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private factory that overrides every AbstractCommandFactory operation; supported ones
 * create Pegas command objects, and the rest throw or return null.
 */
class PegasCommandFactory extends AbstractCommandFactory {

    /**
     * The app given here goes to the superclass and is later read back as app when item lines are
     * created in getTransaction and getPrinterTest.
     */
    public PegasCommandFactory(POSlibApp app) {
        super(app);
    }

    /**
     * Kitchen, drawer, status, invoice, card-terminal, loyalty and notification operations throw
     * CommandNotSupportedException instead of returning an empty list.
     */
    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType place, List kitchenPrinters, List orderItems, Order order, Printer printer, boolean isUrgentNotification) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Returns a one-element list so callers can treat every report as a list of commands.
     */
    @Override
    public List getDailyReport(Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new PegasDailyReportCommand(printer));
        return commands;
    }

    @Override
    public List getMonthlyReport(Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new PegasMonthlyReportCommand(printer));
        return commands;
    }

    /**
     * Builds a refund receipt from returnOrder, printing only items that are active, absent from
     * tpNotifiedItems, and linked to a refunded order item. Their discounted gross prices are
     * summed and paid back as one negative payment. Example: returned items of 3.50 and 2.25 give
     * a total of 5.75, which is sent as a payment of -5.75.
     */
    @Override
    public Transaction getItemReturnCommand(final Order returnOrder, final User cashier, final Set tpNotifiedItems, Printer printer) {
        List<AbstractCommand> commands = new ArrayList<>();
        // The selling day is opened before the transaction starts, matching the order used by
        // getTransaction and getPrinterTest.
        commands.add(new PegasSellingDayBeginCommand(printer));
        final OrderPrintType printType = OrderPrintType.item_return;
        // Running refund total; it stays 0.0 if no item qualifies, which still produces a start, a
        // zero payment and an end.
        double totalAmount = 0.0d;
        commands.add(new PegasTransactionStartCommand(printer, 0, returnOrder, printType));
        List<OrderItem> orderItems = returnOrder.getOrderItems();
        for (OrderItem orderItem : orderItems) {
            if (orderItem.isActive()) {
                // Membership is checked with the Set's own lookup, so it depends on how OrderItem
                // defines equality and hashing.
                if (tpNotifiedItems.contains(orderItem)) continue;
                // Items without a refund link are part of the return order but are not printed and
                // do not add to the refund amount.
                if (orderItem.getRefundedToOrderItem() != null) {
                    commands.add(new PegasItemReturnCommand(printer, 0, orderItem));
                    // Rounding after each addition keeps the sum from drifting with binary
                    // floating point; for example, 0.1 + 0.2 is rounded before the next item is
                    // added.
                    totalAmount = PBLUtils.round(totalAmount + orderItem.getGrossPriceTotalWithGlobalDiscount());
                }
            }
        }
        // The sign is flipped here, so PegasPaymentCommand receives a negative amount for a
        // refund.
        commands.add(new PegasPaymentCommand(printer, 0, returnOrder, -totalAmount));
        commands.add(new PegasTransactionEndCommand(printer, 0, returnOrder, printType));
        // Unlike getTransaction, this result is wrapped in a Transaction object instead of being
        // returned as a plain list.
        return new Transaction(commands);
    }

    @Override
    public Transaction getGroupKitchenNotification(List worksheetGroups, List orderItems, Order order, Printer printer, boolean isUrgent) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getPrinterInfo(int deviceNumber, int objectNumber, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getSetHeaderCommand(Location fiscalLocation, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Emits one VAT command per active tax, in the map's iteration order; an empty map or only
     * inactive taxes give an empty list.
     */
    @Override
    public List getSetVatCommand(Map taxMap, Printer printer) {
        List<PegasVatSetCommand> commands = new LinkedList<>();
        // The unchecked cast is only checked during iteration, so a value that is not a Tax fails
        // with ClassCastException inside the loop.
        for (Tax tax : (Collection<Tax>) taxMap.values()) {
            if (tax.isActive()) {
                commands.add(new PegasVatSetCommand(printer, tax.getCode(), tax.getRate()));
            }
        }
        return commands;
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
    public AbstractCommand getCancelTransactionCommand(int number, Printer printer) {
        // The caller chooses which transaction number is cancelled, whereas the other builders
        // always use 0.
        return new PegasCancelTransactionCommand(printer, number);
    }

    /**
     * Builds a sale receipt as a plain list: begin day, start, one line per printed item, one
     * payment of the summed active payments, then end.
     */
    @Override
    public List getTransaction(Order order, Printer printer) {
        List<AbstractCommand> commands = new ArrayList<>();
        commands.add(new PegasSellingDayBeginCommand(printer));
        commands.add(new PegasTransactionStartCommand(printer, 0, order, OrderPrintType.receipt));
        //sets marked to print their items individually are printed as their active members
        List<OrderItem> activeItems = order.getOrderItems(true);
        for (OrderItem orderItem : activeItems) {
            // Only a set flagged to print individually is expanded; any other set, and every plain
            // item, is printed as a single line.
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                // A flagged set with no active members adds no lines for that set.
                List<OrderItem> setMembers = orderItem.getActiveSetMembers();
                for (OrderItem orderItemSetMember : setMembers) {
                    commands.add(new PegasTransactionLineCommand(printer, 0, orderItemSetMember, OrderPrintType.receipt, app));
                }
            } else {
                commands.add(new PegasTransactionLineCommand(printer, 0, orderItem, OrderPrintType.receipt, app));
            }
        }
        List<Payment> activePayments = order.getActivePayments();
        // Amounts are summed without rounding, unlike the refund total, so the payment reflects
        // what was actually paid rather than the item totals. Example: payments of 10.00 and 5.50
        // produce a single payment command for 15.50.
        double totalPaid = 0.0d;
        for (Payment payment : activePayments) {
            totalPaid += payment.getAmount();
        }
        // Several payments are combined into this one command, so per-payment detail is not sent
        // to the printer.
        commands.add(new PegasPaymentCommand(printer, 0, order, totalPaid));
        commands.add(new PegasTransactionEndCommand(printer, 0, order, OrderPrintType.receipt));
        return commands;
    }

    @Override
    public List getTransactionInvoice(Order order, Invoice activeInvoice, final boolean isReprint, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getTransactionTrial(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCreditCardTransactionConfirmation(final Context context, Location loc, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean reprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCreditCardTransactionRefund(Context context, Location loc, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean reprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCreditCardTransactionVoid(Context context, Location loc, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean reprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCreditCardTransactionCanceled(Context context, Location loc, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double actualPaidAmount, boolean reprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getTerminalSettlementReport(TerminalSettlementReport report, PaymentTerminalInfo paymentTerminalInfo, Printer printer) {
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
    public AbstractCommand getStatusMemory(Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getReport(CashReport cashReport, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getPrintLines(List printLines, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean isReprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean isReprint) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusGeneral(boolean isOpen, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        throw new CommandNotSupportedException();
    }

    /**
     * The date range is passed unchanged to a single custom report command; no check is made that
     * fromDate precedes toDate.
     */
    @Override
    public List getCustomReport(Date fromDate, Date toDate, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<>();
        commands.add(new PegasCustomReportCommand(printer, fromDate, toDate));
        return commands;
    }

    @Override
    public AbstractCommand getDailyReportData(int number, int count, String userId, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getOrderShortReceiptNo(Printer printer, Order order) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient orderClient, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getCartNo(Printer printer, Cart cart) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getReceiptCopy(Printer printer, Order order, Date printingDate) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List loyaltyTransactions, double points, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List loyaltyTransactions, double points, Printer printer) {
        throw new CommandNotSupportedException();
    }

    /**
     * Returns null rather than throwing, so callers must check the result before sending it.
     */
    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean isOpen) {
        return null;
    }

    /**
     * Test sequence with no real order: begin day, start a transaction and add one line with a
     * null order and item, then cancel transaction 0 instead of paying and ending it.
     */
    @Override
    public List getPrinterTest(Printer printer) {
        List<AbstractCommand> commands = new ArrayList<>();
        commands.add(new PegasSellingDayBeginCommand(printer));
        // The null order is passed on to the command, which must accept it for the test to work.
        commands.add(new PegasTransactionStartCommand(printer, 0, null, OrderPrintType.other));
        commands.add(new PegasTransactionLineCommand(printer, 0, null, OrderPrintType.other, app));
        commands.add(new PegasCancelTransactionCommand(printer, 0));
        return commands;
    }

    /**
     * These print requests return null instead of throwing, so they must be null-checked
     * differently from the unsupported operations.
     */
    @Override
    public List getUserNotification(Printer printer, UserNotification userNotification) {
        return null;
    }

    @Override
    public List getKekemekePrint(Printer printer, Order currentOrder) {
        return null;
    }

    @Override
    public List getDirectBistroPrint(Printer printer, Order currentOrder) {
        return null;
    }

    @Override
    public List getCashEntryNotification(Printer printer, CashReportEntries cashReportEntry) {
        return null;
    }

    @Override
    public List getOrderBarcode(Printer printer, Order currentOrder) {
        return null;
    }

    /**
     * Deposit and promo prints are unsupported and throw, unlike the neighbouring methods that
     * return null.
     */
    @Override
    public List getRefundableDepositPrint(Printer printer, Order currentOrder) {
        throw new CommandNotSupportedException();
    }

    @Override
    public List getQrPromoPrint(Printer printer, Order currentOrder) {
        throw new CommandNotSupportedException();
    }
}
