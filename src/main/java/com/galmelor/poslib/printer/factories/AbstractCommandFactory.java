/*
 * Defines the contract that each printer protocol implements to turn orders, reports,
 * notifications and status queries into printer commands, returned as a single AbstractCommand, a
 * List of them, or a Transaction. Callers obtain an implementation through the static getFactory,
 * which picks a subclass by Printer.Protocol and keeps one instance per protocol in a shared
 * static map. Before sending a built list, callers can pass it through getPrintCommands so that a
 * protocol can rewrite it. Two static helpers turn a tax code string into its upper-case letter or
 * that letter's offset from 'A'.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;

import com.google.zxing.WriterException;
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
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.PrinterCommandException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses receive the application object once, at construction, and use it when building
 * commands.
 */
public abstract class AbstractCommandFactory {
    /**
     * Assigned only by the constructor; a factory taken from the cache keeps the app given on the
     * first getFactory call for its protocol.
     */
    protected POSlibApp app;
    /**
     * Holds the fully qualified class name, for use as a log tag.
     */
    public final static String LOG_TAG = AbstractCommandFactory.class.getCanonicalName();

    public AbstractCommandFactory(POSlibApp app) {
        this.app = app;
    }

    /**
     * Implementations may return null instead of a command, as the HTTP service factory does.
     */
    public abstract AbstractCommand getTestCommand(Printer printer, boolean detailed);

    /**
     * The status queries below each return one command; a protocol without such queries throws
     * CommandNotSupportedException.
     */
    public abstract AbstractCommand getStatusGeneral(boolean testpage, Printer printer);

    public abstract AbstractCommand getStatusTotalizers(Printer printer);

    public abstract AbstractCommand getStatusTransaction(Printer printer);

    public abstract AbstractCommand getStatusCounters(Printer printer);

    public abstract AbstractCommand getStatusDevice(Printer printer);

    public abstract AbstractCommand getStatusSoftware(Printer printer);

    public abstract AbstractCommand getStatusMemory(Printer printer);

    public abstract AbstractCommand getOpenDrawer(Printer printer);

    public abstract AbstractCommand getCancelTransactionCommand(int orderNo, Printer printer);

    /**
     * Returns a Transaction, not a bare list, so the returned items go out as one grouped unit.
     */
    public abstract Transaction getItemReturnCommand(Order order, User user, Set<OrderItem> orderItems, Printer printer);

    public abstract List<AbstractCommand> getPrinterTest(Printer printer);

    /**
     * Each string in lines is one line of output; the factory decides how the lines become
     * commands.
     */
    public abstract List<AbstractCommand> getPrintLines(List<String> lines, Printer printer);

    public abstract List<AbstractCommand> getReport(CashReport r, Printer printer);

    public abstract List<AbstractCommand> getOrderBarcode(Printer printer, Order order);

    public abstract List<AbstractCommand> getSetVatCommand(Map<String, Tax> vatGroups, Printer printer);

    public abstract List<AbstractCommand> getTransaction(Order order, Printer printer);

    public abstract List<AbstractCommand> getUserNotification(Printer printer, UserNotification userNotification);

    public abstract List<AbstractCommand> getCashEntryNotification(Printer printer, CashReportEntries entry);

    public abstract AbstractCommand getLoginCashier(Printer printer, User user);

    public abstract AbstractCommand getLogOutCashier(Printer printer, User user);

    public abstract List<AbstractCommand> getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports);

    public abstract List<AbstractCommand> getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double amount, boolean enableSelectboxReports);

    public abstract List<AbstractCommand> getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports);

    public abstract List<AbstractCommand> getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean enableSelectboxReports);

    public abstract List<AbstractCommand> getDailyReport(Printer printer);

    public abstract List<AbstractCommand> getMonthlyReport(Printer printer);

    public abstract List<AbstractCommand> getCustomReport(Date from, Date to, Printer printer);

    public abstract List<AbstractCommand> getTerminalSettlementReport(TerminalSettlementReport report, PaymentTerminalInfo paymentTerminalInfo, Printer printer);

    /**
     * get the index of a tax code letter (a,A->0, b,B->1 and so on)
     *
     * @param tax the tax code
     * @return the offset of the upper-cased first letter from 'A'
     */
    public static char getTaxCodeAsInt(String tax) {
        // Example: "b" becomes 'B' (66), and 66 - 'A' (65) gives 1. The result is typed as char,
        // so callers that need an int must widen it.
        char taxCode = getTaxCodeAsChar(tax);
        return (char) (taxCode - 'A');

    }

    /**
     * Only the first character counts, so "b12" gives 'B'. StringUtils.isEmpty is true for both
     * null and "", and in those cases the char value 0 is returned.
     */
    public static char getTaxCodeAsChar(String tax) {
        if (!StringUtils.isEmpty(tax)) {
            return Character.toUpperCase(tax.charAt(0));
        }
        return 0;
    }

    /**
     * Builds the command that sets the printed header from the given location.
     */
    public abstract AbstractCommand getSetHeaderCommand(Location location, Printer printer);

    public abstract Transaction getChargePoints(Order order, LoyaltyCard card, List<OrderItem> orderItems, double pointsAdjustment, Printer printer);

    public abstract Transaction getAddPoints(Order order, LoyaltyCard card, List<OrderItem> orderItems, double pointsAdjustment, Printer printer);

    /**
     * WriterException comes from ZXing QR encoding and is declared here because building the QR
     * image can fail; an override may leave the throws clause out.
     */
    public abstract List<AbstractCommand> getQrPromoPrint(Printer printer, Order order) throws WriterException;

    public abstract List<AbstractCommand> getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean printCopy);

    public abstract List<AbstractCommand> getRefundableDepositPrint(Printer printer, Order order);

    public abstract List<AbstractCommand> getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean printCopy);

    public abstract List<AbstractCommand> getDirectBistroPrint(Printer printer, Order order);

    public abstract List<AbstractCommand> getKekemekePrint(Printer printer, Order order);

    public abstract AbstractCommand getDailyReportData(int viewNo, int entries, String text, Printer printer);

    public abstract List<AbstractCommand> getReceiptCopy(Printer printer, Order order, Date date);

    public abstract List<AbstractCommand> getOrderShortReceiptNo(Printer printer, Order order);

    public abstract List<AbstractCommand> getCartNo(Printer printer, Cart cart);

    public abstract AbstractCommand getPrinterInfo(int viewNo, int p, Printer printer);

    public abstract Transaction getCompletedNotification(Order order, Printer printer);

    public abstract Transaction getAutoDeliveryNotification(Cart cart, Printer printer);

    public abstract Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer);

    /**
     * The group variant below takes no Mode or PlaceType, only the items to print and the deleted
     * items.
     */
    public abstract Transaction getKitchenNotification(Mode mode, PlaceType anyPlaceType, List<OrderItem> itemsToPrint, List<OrderItem> deletedOrderItem, Order order, Printer printer, boolean isFirstTime);

    public abstract Transaction getGroupKitchenNotification(List<OrderItem> itemsToPrint, List<OrderItem> deletedOrderItem, Order order, Printer printer, boolean isFirstTime);

    public abstract List<AbstractCommand> getTransactionInvoice(Order order, Invoice invoice, boolean isReturnInvoice, Printer printer);

    /**
     * Each printer interface will handle commands differently, this method allows to convert the resulted commands
     */
    public List<AbstractCommand> getPrintCommands(List<AbstractCommand> abstractCommands) {
        return abstractCommands;
    }

    public abstract List<AbstractCommand> getTransactionTrial(Order order, Printer printer);

    /**
     * Lazily creates and caches one factory per protocol. A null protocol passes the containsKey
     * check but makes the enum switch throw NullPointerException.
     */
    public static AbstractCommandFactory getFactory(Printer.Protocol protocol, POSlibApp app) {
        // The switch runs only on the first request for a protocol; later calls skip construction
        // and return the cached instance.
        if (!factoryCache.containsKey(protocol)) {
            AbstractCommandFactory factory;
            switch (protocol) {
                case STAR:
                    factory = new StarCommandFactory(app);
                    break;
                case ESCPOS:
                    factory = new EscPosCommandFactory(app);
                    break;
                case ASPA:
                    factory = new ASPACommandFactory(app);
                    break;
                case PEGAS:
                    factory = new PegasCommandFactory(app);
                    break;
                case THERMAL:
                    factory = new ThermalCommandFactory(app);
                    break;
                // POSNET and POSNET_ONLINE build the same class but are cached under separate
                // keys, so each gets its own instance.
                case POSNET:
                case POSNET_ONLINE:
                    factory = new PosnetCommandFactory(app);
                    break;
                case POSNET_P:
                    factory = new PosnetPCommandFactory(app);
                    break;
                case FLINK:
                    factory = new HttpServiceCommandFactory(app);
                    break;
                case NOVITUS:
                case NOVITUS_ONLINE:
                    factory = new NovitusCommandFactory(app);
                    break;
                case EXORIGO:
                    factory = new ExorigoCommandFactory(app);
                    break;
                case OBDERA:
                    factory = new ObdeRaCommandFactory(app);
                    break;
                // Any protocol without a case fails here, and nothing is cached, so a repeated
                // call fails the same way.
                default:
                    throw new PrinterCommandException("unknown printer protocol: " + protocol);
            }
            // The put always comes before the get below, so that get returns non-null for every
            // protocol handled by the switch.
            factoryCache.put(protocol, factory);
        }
        return factoryCache.get(protocol);
    }

    /**
     * Public, static, mutable map shared by every caller of getFactory; its entries live as long
     * as the class is loaded.
     */
    public final static Map<Printer.Protocol, AbstractCommandFactory> factoryCache = new HashMap<>();
}
