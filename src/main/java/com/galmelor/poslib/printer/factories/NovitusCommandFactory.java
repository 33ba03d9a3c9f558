/*
 * Builds the ordered lists of printer commands that this printer family executes for each kind of
 * print request: fiscal receipts and invoices, kitchen and delivery tickets, cash and card slips,
 * reports, status queries and deposit printouts. Many methods just hand off to a dedicated command
 * class and return its initMessage() or getCommands() result. Fiscal documents are assembled in a
 * fixed order: cancel any open receipt, query totalizers, optionally log in the cashier, send a
 * start command carrying the final line count, then the lines, an optional discount and a closing
 * command. Non-fiscal printouts wrap their text lines between a header and an end command, and
 * many sequences finish with an app confirm print tagged by OrderPrintType. Requests this printer
 * cannot serve throw CommandNotSupportedException. Apart from the app passed to the superclass,
 * the factory keeps no state, so each call builds a fresh list.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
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
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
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
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillBuyerTaxIDCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillCancelCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillCompleteWithPaymentsCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillDiscountCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillLineCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillLineTotalizerCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillLoginCashierCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillLogoutCashierCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusBillStartCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusCancelReceiptCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusCustomReportCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusDailyReportCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusDailyReportDataCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusInvoiceEndCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusInvoiceLineCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusInvoiceOnlineStartCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusInvoiceStartCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusRefundableDepositEndCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusRefundableDepositLineCommand;
import com.galmelor.poslib.printer.factories.novitus.fiscal.NovitusRefundableDepositStartCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusCartNotificationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusCashEntryCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusCashReportCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusDeliveryCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusDirectBistroPrintCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusKekemekePrintCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusNFBarcodeCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusNFEndCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusNFHeaderCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusNFLineCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusOrderRefundCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusQrPromoPrintCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusUserNotificationCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusAppConfirmPrint;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusGetPrinterInfoCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusSetCutterCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusSetEmptyPaperCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusSetHeaderCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusCountersCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusFiscalIdCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusGeneralCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusVersionCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusVatSetCommand;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each method returns new command objects and shares no mutable state, so results from separate
 * calls can be queued independently.
 */
class NovitusCommandFactory extends AbstractCommandFactory {

    public NovitusCommandFactory(POSlibApp app) {
        super(app);
    }

    // non-fiscal barcode printout, only for printers supporting barcodes
    private List getBarcodeCommands(Order order, Printer printer) {
        final List commands = new LinkedList();
        // When the printer lacks BARCODE mode the list stays empty, so callers such as
        // getOrderBarcode still get their status query and confirm print, but no barcode document.
        if (printer.supportsMode(Mode.BARCODE)) {
            commands.add(new NovitusNFHeaderCommand(22, 2, printer, order));
            commands.add(new NovitusNFBarcodeCommand(printer, order.getBarcode()));
            commands.add(new NovitusNFEndCommand(22, printer));
        }
        return commands;
    }

    @Override
    public List getPrintLines(List STEXT, Printer printer) {
        // Free text lines are never printed through this factory; every call throws.
        throw new CommandNotSupportedException();
    }


    @Override
    public List getDirectBistroPrint(Printer printer, Order order) {
        // The command object builds its own full sequence, and initMessage() returns it unchanged
        // to the caller.
        return new NovitusDirectBistroPrintCommand(printer, order, app).initMessage();
    }

    @Override
    public List getKekemekePrint(Printer printer, Order order) {
        return new NovitusKekemekePrintCommand(printer, order, app).initMessage();
    }

    @Override
    public List getQrPromoPrint(Printer printer, Order order) {
        return new NovitusQrPromoPrintCommand(printer, app).initMessage();
    }

    @Override
    public List getTransactionTrial(Order order, Printer printer) {
        // A trial printout of the order is produced entirely by the transaction command class,
        // without the fiscal start/line/complete structure used by getTransaction.
        return new NovitusOrderTransactionCommand(printer, order, app).initMessage();
    }

    @Override
    public List getPrinterTest(Printer printer) {
        // The test sequence clears any leftover receipt, opens a bill with no order, adds sample
        // lines numbered 1 and 2, and then cancels the bill, so no fiscal sale is completed; the
        // final confirm is tagged as other.
        final List commands = new LinkedList();
        commands.add(new NovitusCancelReceiptCommand(printer, null));
        commands.add(new NovitusBillStartCommand(printer, 0, null));
        commands.add(new NovitusBillLineCommand(printer, 1, OrderPrintType.other));
        commands.add(new NovitusBillLineCommand(printer, 2, OrderPrintType.other));
        commands.add(new NovitusBillCancelCommand(printer));
        commands.add(new NovitusAppConfirmPrint(printer, null, OrderPrintType.other));
        return commands;
    }

    @Override
    public Transaction getItemReturnCommand(Order order, User user, Set orderItems, Printer printer) {
        // The refund printout receives only the chosen items and the user, and the command class
        // decides the lines.
        return new NovitusOrderRefundCommand(printer, order, user, orderItems, app).initMessage();
    }

    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType from, List orderItems, List rawOrderItems, Order order, Printer printer, boolean withSaleId) {
        // Passes the source place type, while the group variant below passes null in its place;
        // both forward withSaleId unchanged.
        return new NovitusKitchenNotificationCommand(printer, order, orderItems, rawOrderItems, from, app, withSaleId).initMessage();
    }


    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        return new NovitusCompletedNotificationCommand(printer, order, app).initMessage();
    }

    @Override
    public List getUserNotification(Printer printer, UserNotification notification) {
        return new NovitusUserNotificationCommand(printer, notification).initMessage();
    }

    @Override
    public Transaction getGroupKitchenNotification(List orderItems, List rawOrderItems, Order order, Printer printer, boolean withSaleId) {
        // Same command class as getKitchenNotification, used for grouped items with no originating
        // place type.
        return new NovitusKitchenNotificationCommand(printer, order, orderItems, rawOrderItems, null, app, withSaleId).initMessage();
    }

    @Override
    public List getCashEntryNotification(Printer printer, CashReportEntries cashReportEntry) {
        // The totalizer status query runs first. The cash entry printout is then built by two
        // separate command instances and both sequences are appended, so the same entry content is
        // emitted twice before the cash_report confirm.
        final List commands = new LinkedList();
        commands.add(new NovitusStatusTotalizersCommand(printer, null));
        commands.addAll(new NovitusCashEntryCommand(printer, cashReportEntry, app).initMessage());
        commands.addAll(new NovitusCashEntryCommand(printer, cashReportEntry, app).initMessage());
        commands.add(new NovitusAppConfirmPrint(printer, null, OrderPrintType.cash_report));
        return commands;
    }

    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List items, double chargedPoints, Printer printer) {
        // Charging points and adding points use one command class; only the add variant passes the
        // extra false argument. Both take the location from app.getCurrentLocation() rather than
        // from the order.
        return new NovitusPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, items, chargedPoints, app).initMessage();
    }

    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List orderItems, double addedPoints, Printer printer) {
        return new NovitusPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, orderItems, addedPoints, app, false).initMessage();
    }

    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
        // An automatic delivery ticket is driven by the cart rather than by an order.
        return new NovitusCartNotificationCommand(printer, cart, app).initMessage();
    }

    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer) {
        return new NovitusDeliveryCommand(printer, order, client, app).initMessage();
    }

    @Override
    public List getReport(CashReport cashReport, Printer printer) {
        // Returns getCommands() directly, so the cash report command class alone decides the
        // sequence, including any status query or confirm step.
        return new NovitusCashReportCommand(printer, cashReport, app).getCommands();
    }

    @Override
    public List getTerminalSettlementReport(TerminalSettlementReport terminalSettlementReport, PaymentTerminalInfo paymentTerminalInfo, Printer printer) {
        // The settlement printout takes its location from the app's current location.
        return new NovitusTerminalSettlementCommand(printer, terminalSettlementReport, app.getCurrentLocation(), app).getCommands();
    }

    @Override
    public List getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double amount, boolean isCopy) {
        // All four card slip methods build the same command class and differ only in the
        // PaymentTerminalTransactionType passed (CANCEL, SALE, REFUND, VOID); isCopy is forwarded
        // so the command class handles the copy.
        return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, paymentTerminalInfo, isCopy).getCommands();
    }

    @Override
    public List getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean isCopy) {
        return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, paymentTerminalInfo, isCopy).getCommands();
    }

    @Override
    public List getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean isCopy) {
        return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, paymentTerminalInfo, isCopy).getCommands();
    }

    @Override
    public List getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean isCopy) {
        return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, paymentTerminalInfo, isCopy).getCommands();
    }


    @Override
    public List getCartNo(Printer printer, Cart cart) {
        final List commands = new LinkedList();
        // A null cart number skips the whole printout, and only the short_no confirm print is
        // returned.
        Integer cartNo = cart.getCartNo();
        if (cartNo != null) {
            commands.add(new NovitusStatusTotalizersCommand(printer, null));
            commands.add(new NovitusNFHeaderCommand(22, 2, printer, null));

            // Both header lines are indented by two spaces and use the default locale, so date
            // formatting follows the device settings.
            commands.add(new NovitusNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", app.getString(R.string.cart_no_desc))));
            commands.add(new NovitusNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", PBLUtils.formatDateTime(cart.getUpdatedAt()))));

            // Only the last three digits are shown: for example 12345 % 1000 = 345, and 7 stays 7.
            int shortCartNo = cartNo % 1000;

            // draw string
            char[][] cartNoArt = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", shortCartNo), 30);
            // Blank lines before and after the art set the large number apart from the surrounding
            // text.
            commands.add(new NovitusNFLineCommand(22, 14, printer, ""));
            for (char[] lineArt : cartNoArt) {
                commands.add(new NovitusNFLineCommand(22, 14, printer, new String(lineArt)));
            }
            commands.add(new NovitusNFLineCommand(22, 14, printer, ""));

            commands.add(new NovitusNFEndCommand(22, printer));
        }
        // The confirm print is added whether or not a number was printed, with a null order
        // because this printout is tied to a cart.
        commands.add(new NovitusAppConfirmPrint(printer, null, OrderPrintType.short_no));
        return commands;
    }

    @Override
    public AbstractCommand getStatusTransaction(Printer printer) {
        // Transaction status is not available for this printer and always throws.
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusSoftware(Printer printer) {
        return new NovitusStatusVersionCommand(printer);
    }

    @Override
    public AbstractCommand getStatusMemory(Printer printer) {
        // Memory status and counters status both return the same counters command.
        return new NovitusStatusCountersCommand(printer);
    }

    @Override
    public AbstractCommand getStatusTotalizers(Printer printer) {
        // Uses the single-argument constructor; fiscal sequences elsewhere pass the order as a
        // second argument.
        return new NovitusStatusTotalizersCommand(printer);
    }

    @Override
    public AbstractCommand getStatusDevice(Printer printer) {
        // Device status is not supported and always throws.
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getStatusGeneral(boolean extended, Printer printer) {
        return new NovitusStatusGeneralCommand(printer, extended);
    }

    @Override
    public AbstractCommand getStatusCounters(Printer printer) {
        return new NovitusStatusCountersCommand(printer);
    }

    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        // The standalone login passes true as the last argument, while the logins inside fiscal
        // sequences pass false.
        return new NovitusBillLoginCashierCommand(printer, app, user, true);
    }

    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        return new NovitusBillLogoutCashierCommand(printer, app, user);
    }

    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        return new NovitusOpenDrawerCommand(printer);
    }

    @Override
    public AbstractCommand getPrinterInfo(int type, int size, Printer printer) {
        // The pair -1/-1 acts as the "no type and size given" case and selects the constructor
        // without them; any other pair, even one with a single -1, goes to the three-argument
        // form.
        if (type == -1 && size == -1) {
            return new NovitusGetPrinterInfoCommand(printer);
        } else {
            return new NovitusGetPrinterInfoCommand(printer, type, size);
        }
    }

    @Override
    public AbstractCommand getDailyReportData(int type, int size, String line, Printer printer) {
        // Same -1/-1 convention as getPrinterInfo, with the text line forwarded in both cases.
        if (type == -1 && size == -1) {
            return new NovitusDailyReportDataCommand(printer, line);
        } else {
            return new NovitusDailyReportDataCommand(printer, type, size, line);
        }
    }

    @Override
    public List getDailyReport(Printer printer) {
        // The daily, custom and monthly reports are each a one-command list, so callers can treat
        // them like multi-command sequences.
        final List commands = new LinkedList();
        commands.add(new NovitusDailyReportCommand(printer));
        return commands;
    }

    @Override
    public List getCustomReport(Date start, Date end, Printer printer) {
        final List commands = new LinkedList();
        commands.add(new NovitusCustomReportCommand(printer, start, end));
        return commands;
    }

    @Override
    public List getMonthlyReport(Printer printer) {
        final List commands = new LinkedList();
        commands.add(new NovitusMonthlyReportCommand(printer));
        return commands;
    }

    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean longTest) {
        // The connectivity test is carried out by a fiscal-id status query, with longTest
        // forwarded.
        return new NovitusStatusFiscalIdCommand(printer, longTest);
    }

    @Override
    public AbstractCommand getCancelTransactionCommand(int stornoReason, Printer printer) {
        // The storno reason is not passed on; a plain bill cancel is issued.
        return new NovitusBillCancelCommand(printer);
    }

    @Override
    public List getReceiptCopy(Printer printer, Order order, Date date) {
        // Receipt copies are not supported and always throw.
        throw new CommandNotSupportedException();
    }

    @Override
    public List getTransaction(Order order, Printer printer) {
        List commands = new LinkedList();
        // Lines are collected before the start command is built, because the start command needs
        // the final line count.
        int totalNoOfLines = 0;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            // Sets flagged to print individually are expanded into their active members; any other
            // set is handled as one line.
            if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                List<OrderItem> setMembers = orderItem.getActiveSetMembers();
                for (OrderItem member : setMembers) {
                    if (member.getGrossPriceTotalWithGlobalDiscount() > 0) {
                        commands.add(new NovitusBillLineCommand(printer, app, ++totalNoOfLines, member, OrderPrintType.receipt, order));
                    }
                }
            } else if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
                commands.add(new NovitusBillLineCommand(printer, app, ++totalNoOfLines, orderItem, OrderPrintType.receipt, order));
            }
        }
        List receiptCommands = new LinkedList();
        // Cancelling any open receipt and querying totalizers come first, so the bill always
        // starts from a known printer state.
        receiptCommands.add(new NovitusCancelReceiptCommand(printer, order));
        receiptCommands.add(new NovitusStatusTotalizersCommand(printer, order));
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            receiptCommands.add(new NovitusBillLoginCashierCommand(printer, app, order.getCashier(), false));
        }
        // On a kiosk with short receipt numbers, cutting and the empty-paper setting are switched
        // off for the duration of the receipt and switched back on after completion.
        if (app.isPOSkiosk() && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
            receiptCommands.add(new NovitusSetCutterCommand(printer, false));
            receiptCommands.add(new NovitusSetEmptyPaperCommand(printer, false));
        }
        receiptCommands.add(new NovitusBillStartCommand(printer, totalNoOfLines, order));
        receiptCommands.addAll(commands);
        // The non-fiscal payment part is applied as a bill discount against the order's gross
        // total, after all lines and before completion.
        if (order.hasNonFiscalPayment()) {
            receiptCommands.add(new NovitusBillDiscountCommand(printer, order, order.getGrossPriceTotal(), order.getNonFiscalPaymentValue()));
        }
        // The buyer tax ID is added only when the printer does not disable it and the lookup
        // returns a non-empty value; null or "" skips it.
        if (!printer.supportsMode(Mode.DISABLE_TAX_ID)) {
            String taxId = PBLPrinterUtils.getOrderClientTaxID(order);
            if (!TextUtils.isEmpty(taxId)) {
                receiptCommands.add(new NovitusBillBuyerTaxIDCommand(printer, order, taxId));
            }
        }
        // Completion carries the payments and closes the fiscal bill; the kiosk settings are
        // restored only after it.
        receiptCommands.add(new NovitusBillCompleteWithPaymentsCommand(printer, order, app));
        if (app.isPOSkiosk() && printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
            receiptCommands.add(new NovitusSetCutterCommand(printer, true));
            receiptCommands.add(new NovitusSetEmptyPaperCommand(printer, true));
        }
        return receiptCommands;
    }

    @Override
    public List getTransactionInvoice(Order order, Invoice invoice, boolean ENABLE_TAX_ATTR, Printer printer) {
        List lines;
        List commands = new LinkedList();
        int totalNoOfLines = 0;

        // For a gastronomic-service invoice, one line per tax totalizer replaces the item lines.
        if (invoice.isGastronomicService()) {
            List totalizerLines = new LinkedList();
            int totalTaxLines = 0;
            for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
                if (taxTotalizer.isActive() && taxTotalizer.getTotalPrice() > 0.0d) {
                    totalTaxLines++;
                    totalizerLines.add(new NovitusBillLineTotalizerCommand(printer, totalTaxLines, taxTotalizer, app));
                }
            }
            totalNoOfLines = totalTaxLines;
            lines = totalizerLines;
        } else {
            List itemLines = new LinkedList();
            // Item selection follows getTransaction: individually printed sets expand to members,
            // and non-positive totals are skipped without using a number.
            for (OrderItem orderItem : order.getOrderItems(true)) {
                if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
                    for (OrderItem member : orderItem.getActiveSetMembers()) {
                        if (member.getGrossPriceTotalWithGlobalDiscount() > 0.0d) {
                            totalNoOfLines++;
                            itemLines.add(new NovitusInvoiceLineCommand(printer, app, totalNoOfLines, member, OrderPrintType.invoice, order));
                        }
                    }
                } else if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0.0d) {
                    totalNoOfLines++;
                    itemLines.add(new NovitusInvoiceLineCommand(printer, app, totalNoOfLines, orderItem, OrderPrintType.invoice, order));
                }
            }
            lines = itemLines;
        }

        // Invoices use the same opening steps as receipts, but add no tax ID step and no kiosk
        // cutter toggling.
        commands.add(new NovitusCancelReceiptCommand(printer, order));
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            commands.add(new NovitusBillLoginCashierCommand(printer, app, order.getCashier(), false));
        }
        // The online protocol uses a separate start command, and the rest of the sequence is
        // shared.
        if (printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE) {
            commands.add(new NovitusInvoiceOnlineStartCommand(printer, totalNoOfLines, invoice, order, app));
        } else {
            commands.add(new NovitusInvoiceStartCommand(printer, totalNoOfLines, invoice, order, app));
        }
        commands.addAll(lines);
        if (order.hasNonFiscalPayment()) {
            // The discount goes after the lines and before the invoice end, matching the receipt
            // order.
            commands.add(new NovitusBillDiscountCommand(printer, order, order.getGrossPriceTotal(), order.getNonFiscalPaymentValue()));
        }
        commands.add(new NovitusInvoiceEndCommand(printer, invoice, order, app));
        return commands;
    }


    @Override
    public List getOrderShortReceiptNo(Printer printer, Order order) {
        final List commands = new LinkedList();
        // A secondary number below 0 skips the printout; only the short_no confirm for the order
        // is returned.
        int shortReceiptNo = order.getSecondaryOrderNo();
        if (shortReceiptNo > -1) {
            commands.add(new NovitusStatusTotalizersCommand(printer, order));
            commands.add(new NovitusNFHeaderCommand(22, 2, printer, order));
            // Unlike getCartNo there is no modulo, so "%03d" pads 5 to "005" but 1234 prints as
            // four digits.
            char[][] cartNoArt = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", shortReceiptNo), 30);
            // The transaction ID line uses 1 as its second argument, while the other text lines
            // here use 14.
            commands.add(new NovitusNFLineCommand(22, 1, printer, order.getTransactionId()));
            commands.add(new NovitusNFLineCommand(22, 14, printer, ""));
            for (char[] lineArt : cartNoArt) {
                commands.add(new NovitusNFLineCommand(22, 14, printer, new String(lineArt)));
            }
            commands.add(new NovitusNFLineCommand(22, 14, printer, ""));
            commands.add(new NovitusNFEndCommand(22, printer));
        }
        // The confirm is added even when nothing was printed, so the caller always gets an
        // acknowledgement step.
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.short_no));
        return commands;
    }

    @Override
    public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
        // The header is built from the location and tagged as other.
        return new NovitusSetHeaderCommand(printer, location, OrderPrintType.other);
    }

    @Override
    public List getOrderBarcode(Printer printer, Order order) {
        final List commands = new LinkedList();
        // The totalizer query and confirm surround the barcode commands, which may be empty.
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        commands.addAll(getBarcodeCommands(order, printer));
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.barcode));
        return commands;
    }

    @Override
    public List getSetVatCommand(Map paymentTypes, Printer printer) {
        final List commands = new LinkedList();
        // All payment-type mappings are sent in one VAT set command.
        commands.add(new NovitusVatSetCommand(printer, paymentTypes));
        return commands;
    }

    @Override
    public List getDepositConfirmation(Order order, InvoiceSettings is, Printer printer, boolean isCopy) {
        // The original slip (false) is built first and wrapped in a new ArrayList so more commands
        // can be appended; with isCopy a second sequence built with true follows.
        final List commands = new ArrayList<>(new NovitusDepositConfirmationCommand(printer, order, is, app, false).getCommands());
        if (isCopy) {
            commands.addAll(new NovitusDepositConfirmationCommand(printer, order, is, app, true).getCommands());
        }
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    @Override
    public List getSettleDepositConfirmation(Order order, InvoiceSettings is, Printer printer, boolean isCopy) {
        // Same structure as getDepositConfirmation, and the confirm print also uses the
        // deposit_confirmation tag.
        final List commands = new ArrayList<>(new NovitusSettleDepositConfirmationCommand(printer, order, is, app, false).getCommands());
        if (isCopy) {
            commands.addAll(new NovitusSettleDepositConfirmationCommand(printer, order, is, app, true).getCommands());
        }
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    @Override
    public List getRefundableDepositPrint(Printer printer, Order order) {
        List refundableDepositItems = new LinkedList();

        List<OrderItem> allActiveItems = order.getOrderItems(true);
        for (OrderItem item : allActiveItems) {
            // Only active items flagged as refundable deposits get a line; with none flagged, the
            // start and end commands are still sent with no lines between.
            if (item.isRefundableDeposit()) {
                refundableDepositItems.add(new NovitusRefundableDepositLineCommand(printer, item, order));
            }
        }

        final List commands = new LinkedList();
        // The deposit document follows the fiscal pattern: clear any open receipt, query
        // totalizers, optionally log in the cashier, then start, lines, end and the
        // refundable_deposit confirm.
        commands.add(new NovitusCancelReceiptCommand(printer, order));
        commands.add(new NovitusStatusTotalizersCommand(printer, order));
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            commands.add(new NovitusBillLoginCashierCommand(printer, app, order.getCashier(), false));
        }
        commands.add(new NovitusRefundableDepositStartCommand(printer, order));
        commands.addAll(refundableDepositItems);
        commands.add(new NovitusRefundableDepositEndCommand(printer, order));
        commands.add(new NovitusAppConfirmPrint(printer, order, OrderPrintType.refundable_deposit));
        return commands;
    }


}
