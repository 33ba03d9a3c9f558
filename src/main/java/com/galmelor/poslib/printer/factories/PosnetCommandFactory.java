/*
 * Turns point-of-sale requests into ordered lists of Posnet printer commands: fiscal receipts,
 * invoices, reports, status queries, card-terminal slips, kitchen and delivery tickets, and
 * loyalty-point printouts. Each public method takes domain beans such as an order, cart, cash
 * report or settlement report and returns either a plain command list or a Transaction wrapping
 * one. The caller then sends them to the printer in list order. Many multi-step jobs follow the
 * same shape: an optional first status check, a cancel of any open transaction tagged with an
 * OrderPrintType, the job's own commands, and a closing PosnetAppConfirmPrint with the same print
 * type. Money sent to the device is handled as whole hundredths, and receipts reconcile item
 * totals against payments before the end command is added.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Invoice;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderTaxTotalizer;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetCustomReportCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetDailyReportCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetDailyReportDataCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceBuyerCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceEndCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceLineCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceLineTotalizerCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceNumberCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceOnlineStartCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetInvoiceStartCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetOnlineInvoiceCommentCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetReceiptCopyCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetRefundableDepositEndCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetRefundableDepositLineCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetRefundableDepositOpenCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionBuyerTaxIDCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionDiscountCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionEndCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionFooterEndCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionFooterLineCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionLineCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionLoginCashierCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionLogoutCashierCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionPaymentCommand;
import com.galmelor.poslib.printer.factories.posnet.fiscal.PosnetTransactionStartCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCardConfirmationeServiceCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCartNotificationPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCashEntryCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCashReportCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetDeliveryPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetDirectBistroPrintCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetInvoiceCommentCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetKekemekePrintCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFEBarcodeCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFEndCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFHeaderCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFLineCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetOrderRefundPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetPointsPaymentPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetQrPromoPrintCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetUserNotificationCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetSetCutterCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetSetHeaderCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCountersCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusDeviceCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusFiscalIdCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusGeneralCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusMemoryCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusSoftwareCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusTransactionCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetVatSetCommand;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Posnet-specific implementation of the base factory. It keeps no state of its own and reads the
 * application object held by the base class for strings, the current location, kiosk mode and
 * toasts. Commands that need no order data are created directly; larger printouts are delegated to
 * helper print classes whose getCommands output is returned or wrapped.
 */
class PosnetCommandFactory extends AbstractCommandFactory {

    /**
     * The application instance is handed to the base class; every builder below reads it through
     * the inherited app field.
     */
    public PosnetCommandFactory(POSlibApp app) {
        super(app);
    }

    /**
     * Returns an empty list when the printer does not support Mode.BARCODE, so callers can append
     * the result without checking the mode themselves. Otherwise it returns a non-fiscal header,
     * barcode and end triple built from the order's barcode.
     */
    private List<AbstractCommand> buildBarcodeCommands(Order order, Printer printer) {
        List<AbstractCommand> cmds = new LinkedList<AbstractCommand>();

        if (printer.supportsMode(Mode.BARCODE)) {
            cmds.add(new PosnetNFHeaderCommand(22, 2, printer, order));
            cmds.add(new PosnetNFEBarcodeCommand(printer, 22, order.getBarcode()));
            cmds.add(new PosnetNFEndCommand(22, printer));
        }

        return cmds;
    }

    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List payments, double originalBalance, Printer printer) {
        // Uses the constructor that takes the original balance and a false flag. getChargePoints
        // uses a different constructor that takes the points to use instead.
        PosnetPointsPaymentPrint print = new PosnetPointsPaymentPrint(printer, order, app.getCurrentLocation(), loyaltyCard, payments, originalBalance, app, false);

        return new Transaction(print.getCommands());
    }

    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
        // The cart notification print builds the full command list from the cart, and the list is
        // wrapped unchanged in a Transaction.
        PosnetCartNotificationPrint print = new PosnetCartNotificationPrint(printer, cart, app);

        return new Transaction(print.getCommands());
    }

    @Override
    public AbstractCommand getCancelTransactionCommand(int printerId, Printer printer) {

        return new PosnetTransactionCancelCommand(printer, OrderPrintType.other);
    }

    @Override
    public List<AbstractCommand> getCartNo(Printer printer, Cart cart) {
        List<AbstractCommand> cmds = new LinkedList<AbstractCommand>();

        Integer cartNo = cart.getCartNo();

        if (cartNo != null) {
            // Any open transaction is cancelled first so the non-fiscal header is not issued while
            // a receipt is still in progress.
            cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.short_no));
            cmds.add(new PosnetNFHeaderCommand(22, 2, printer, null));
            String cartNoDesc = app.getString(R.string.cart_no_desc);
            String cartNoDescStr = String.format(Locale.getDefault(), "  %s", cartNoDesc);
            cmds.add(new PosnetNFLineCommand(22, 14, printer, cartNoDescStr));

            String updatedAtStr = String.format(Locale.getDefault(), "  %s", PBLUtils.formatDateTime(cart.getUpdatedAt()));
            cmds.add(new PosnetNFLineCommand(22, 14, printer, updatedAtStr));

            // Only the last three digits are rendered, zero-padded. For example, cart 1234 gives
            // "234" and cart 7 gives "007", so the art always has three glyphs.
            char[][] cartNoAsciiArt = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", cartNo % 1000), 30);

            cmds.add(new PosnetNFLineCommand(22, 14, printer, ""));
            // Each row of the ASCII-art character matrix becomes its own non-fiscal line, with
            // blank lines before and after as spacing.
            for (char[] v : cartNoAsciiArt) {
                String vs = new String(v);
                cmds.add(new PosnetNFLineCommand(22, 14, printer, vs));
            }
            cmds.add(new PosnetNFLineCommand(22, 14, printer, ""));
            cmds.add(new PosnetNFEndCommand(22, printer));
        }

        // Appended even when the cart number is null, so the caller always receives a short_no
        // confirmation.
        cmds.add(new PosnetAppConfirmPrint(printer, null, OrderPrintType.short_no));

        return cmds;
    }

    @Override
    public List<AbstractCommand> getCashEntryNotification(Printer printer, CashReportEntries cashReportEntry) {
        List<AbstractCommand> commads = new LinkedList<AbstractCommand>();

        commads.add(new PosnetStatusCommand(printer, null, OrderPrintType.cash_report, PrinterStatusCheck.FIRST));
        commads.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.cash_report));

        // The PosnetCashEntryCommand sequence is built and appended twice, so the list contains
        // the same entry printout two times in a row.
        commads.addAll(new PosnetCashEntryCommand(printer, cashReportEntry, app).getCommands());
        commads.addAll(new PosnetCashEntryCommand(printer, cashReportEntry, app).getCommands());

        commads.add(new PosnetAppConfirmPrint(printer, null, OrderPrintType.cash_report));
        return commads;
    }

    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List payments, double pointsToUse, Printer printer) {
        PosnetPointsPaymentPrint print = new PosnetPointsPaymentPrint(printer, order, app.getCurrentLocation(), loyaltyCard, payments, pointsToUse, app);

        return new Transaction(print.getCommands());
    }

    @Override
    public Transaction getCompletedNotification(Order order, Printer printer) {
        PosnetCompletedNotificationCommand posnetCompletedNotificationCommand = new PosnetCompletedNotificationCommand(printer, order, app);
        return new Transaction(posnetCompletedNotificationCommand.getCommands());
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionCanceled(Context context, Location location,
                                                                  Order order, Printer printer, PaymentTerminalInfo terminalInfo,
                                                                  double amount, boolean isLastOnOrder) {
        // The null check comes before getProtocol, so a missing terminalInfo selects the general
        // branch instead of throwing.
        if (terminalInfo != null && terminalInfo.getProtocol() == Device.TerminalProtocol.eService) {
            return new PosnetCardConfirmationeServiceCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, terminalInfo, isLastOnOrder).getCommands();
        } else {
            return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, terminalInfo, isLastOnOrder).getCommands();
        }
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionConfirmation(Context context, Location location, Order order,
                                                                      Printer printer, PaymentTerminalInfo terminalInfo, boolean isLastOnOrder) {
        if (terminalInfo != null && terminalInfo.getProtocol() == Device.TerminalProtocol.eService) {
            return new PosnetCardConfirmationeServiceCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, terminalInfo, isLastOnOrder).getCommands();
        } else {
            return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, terminalInfo, isLastOnOrder).getCommands();
        }
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionRefund(Context context,
                                                                Location location,
                                                                Order order,
                                                                Printer printer,
                                                                PaymentTerminalInfo terminalInfo,
                                                                boolean isLastOnOrder) {
        if (terminalInfo != null && terminalInfo.getProtocol() == Device.TerminalProtocol.eService) {
            return new PosnetCardConfirmationeServiceCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, terminalInfo, isLastOnOrder).getCommands();
        } else {
            return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, terminalInfo, isLastOnOrder).getCommands();
        }
    }

    @Override
    public List<AbstractCommand> getCreditCardTransactionVoid(Context context,
                                                              Location location,
                                                              Order order,
                                                              Printer printer,
                                                              PaymentTerminalInfo terminalInfo,
                                                              boolean isLastOnOrder) {
        if (terminalInfo != null && terminalInfo.getProtocol() == Device.TerminalProtocol.eService) {
            return new PosnetCardConfirmationeServiceCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, terminalInfo, isLastOnOrder).getCommands();
        } else {
            return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, terminalInfo, isLastOnOrder).getCommands();
        }
    }

    @Override
    public List<AbstractCommand> getCustomReport(Date from, Date to, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        commands.add(new PosnetCustomReportCommand(printer, from, to));
        return commands;
    }

    @Override
    public List<AbstractCommand> getDailyReport(Printer printer) {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        commands.add(new PosnetDailyReportCommand(printer));
        return commands;
    }

    @Override
    public AbstractCommand getDailyReportData(int startRecord, int len, String dateFormat, Printer printer) {
        return new PosnetDailyReportDataCommand(printer);
    }

    @Override
    public Transaction getDeliveryNotification(Order order, OrderClient orderClient, Printer printer) {
        PosnetDeliveryPrint deliveryPrint = new PosnetDeliveryPrint(printer, order, orderClient, app);

        return new Transaction(deliveryPrint.getCommands());
    }

    @Override
    public List<AbstractCommand> getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer,
                                                        boolean isLast) {
        List<AbstractCommand> commands = new ArrayList<AbstractCommand>();
        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.deposit_confirmation));
        // The first sequence is always built with the flag false, whether or not isLast is set.
        commands.addAll(new PosnetDepositConfirmationCommand(printer, order, invoiceSettings, app, false).getCommands());
        if (isLast) {
            commands.addAll(new PosnetDepositConfirmationCommand(printer, order, invoiceSettings, app, true).getCommands());
        }
        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    @Override
    public List<AbstractCommand> getDirectBistroPrint(Printer printer, Order order) {
        PosnetDirectBistroPrintCommand posnetDirectBistroPrintCommand = new PosnetDirectBistroPrintCommand(printer, order, app);
        return posnetDirectBistroPrintCommand.getCommands();
    }

    @Override
    public Transaction getGroupKitchenNotification(List<OrderItem> orderItems,
                                                   List<OrderItem> orderItemsRefunding,
                                                   Order order,
                                                   Printer printer,
                                                   boolean isReprint) {
        PosnetKitchenNotificationCommand print = new PosnetKitchenNotificationCommand(printer, order, orderItems, orderItemsRefunding, null, app, isReprint);

        return new Transaction(print.getCommands());
    }

    @Override
    public Transaction getItemReturnCommand(Order order, User user, Set<OrderItem> selectedItems, Printer printer) {
        PosnetOrderRefundPrint print = new PosnetOrderRefundPrint(printer, order, user, selectedItems, app);
        return new Transaction(print.getCommands());
    }

    @Override
    public List<AbstractCommand> getKekemekePrint(Printer printer, Order order) {
        PosnetKekemekePrintCommand posnetKekemekePrintCommand = new PosnetKekemekePrintCommand(printer, order, app);
        return posnetKekemekePrintCommand.getCommands();
    }

    @Override
    public Transaction getKitchenNotification(Mode mode, PlaceType placeType, List<OrderItem> orderItems,
                                              List<OrderItem> orderItemsRefunding, Order order, Printer printer, boolean isReprint) {
        PosnetKitchenNotificationCommand print = new PosnetKitchenNotificationCommand(printer, order, orderItems, orderItemsRefunding, placeType, app, isReprint);

        return new Transaction(print.getCommands());
    }

    @Override
    public AbstractCommand getLogOutCashier(Printer printer, User user) {
        return new PosnetTransactionLogoutCashierCommand(printer, app, user);
    }

    @Override
    public AbstractCommand getLoginCashier(Printer printer, User user) {
        return new PosnetTransactionLoginCashierCommand(printer, app, user, true);
    }

    @Override
    public List<AbstractCommand> getMonthlyReport(Printer printer) {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        commands.add(new PosnetMonthlyReportCommand(printer));
        return commands;
    }

    @Override
    public AbstractCommand getOpenDrawer(Printer printer) {
        return new PosnetOpenDrawerCommand(printer);
    }

    @Override
    public List<AbstractCommand> getOrderBarcode(Printer printer, Order order) {
        List<AbstractCommand> cmds = new LinkedList<AbstractCommand>();

        cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.barcode));
        cmds.addAll(buildBarcodeCommands(order, printer));

        cmds.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.barcode));

        return cmds;
    }

    @Override
    public List<AbstractCommand> getOrderShortReceiptNo(Printer printer, Order order) {
        List<AbstractCommand> cmds = new LinkedList<AbstractCommand>();

        int secondaryOrderNo = order.getSecondaryOrderNo();
        if (secondaryOrderNo > -1) {
            cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.short_no));
            PosnetNFHeaderCommand command = new PosnetNFHeaderCommand(22, 2, printer, order);
            cmds.add(command);
            // Unlike the cart number, no modulo is applied. For example, 5 becomes "005" and 1234
            // keeps all four digits.
            char[][] cartNoAsciiArt = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", secondaryOrderNo), 30);
            cmds.add(new PosnetNFLineCommand(22, 14, printer, ""));
            for (char[] v : cartNoAsciiArt) {
                String vs = new String(v);
                PosnetNFLineCommand lineCommand = new PosnetNFLineCommand(22, 14, printer, vs);
                cmds.add(lineCommand);
            }
            cmds.add(new PosnetNFLineCommand(22, 14, printer, ""));
            cmds.add(new PosnetNFEndCommand(22, printer));
        }

        cmds.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.short_no));

        return cmds;
    }

    @Override
    public List<AbstractCommand> getPrintLines(List<String> lines, Printer printer) {
        throw new CommandNotSupportedException();
    }

    @Override
    public AbstractCommand getPrinterInfo(int recordFrom, int recordTo, Printer printer) {
        return new PosnetDailyReportDataCommand(printer);
    }

    @Override
    public List<AbstractCommand> getPrinterTest(Printer printer) {
        List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();
        cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.other));
        cmds.add(new PosnetTransactionStartCommand(printer, true));
        cmds.add(new PosnetTransactionLineCommand(printer, "Test1.", 1, 1.0, 1, 0, null, null));
        cmds.add(new PosnetTransactionLineCommand(printer, "Test2.", 1, 1.0, 1, 0, null, null));
        cmds.add(new PosnetTransactionLineCommand(printer, "Test3.", 1, 1.0, 1, 0, null, null));
        // The test receipt is closed by cancelling it, so no payment or end command is issued and
        // nothing is completed as a sale.
        cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.other));
        cmds.add(new PosnetAppConfirmPrint(printer, null, OrderPrintType.other));

        return cmds;
    }

    @Override
    public List<AbstractCommand> getQrPromoPrint(Printer printer, Order order) {
        PosnetQrPromoPrintCommand posnetQrPromoPrintCommand = new PosnetQrPromoPrintCommand(printer, app);
        return posnetQrPromoPrintCommand.getCommands();
    }

    @Override
    public List<AbstractCommand> getReceiptCopy(Printer printer, Order order, Date date) {
        List<AbstractCommand> list = new LinkedList<AbstractCommand>();
        list.add(new PosnetReceiptCopyCommand(printer, date));
        return list;
    }

    @Override
    public List<AbstractCommand> getRefundableDepositPrint(Printer printer, Order order) {
        List<AbstractCommand> commands = new ArrayList<AbstractCommand>();
        commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.refundable_deposit, PrinterStatusCheck.FIRST));
        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.refundable_deposit));

        // The cashier login is sent only to printers that support Mode.CASHIER_NAME, and before
        // the deposit document is opened.
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            commands.add(new PosnetTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
        }

        commands.add(new PosnetRefundableDepositOpenCommand(printer, order));

        double refundedValue = 0.0;
        double depositValue = 0.0;
        List<OrderItem> activeItems = order.getOrderItems(true);
        // Every refundable-deposit item gets a line whatever its status, but only refunded and
        // paid statuses add to the totals. Items with any other status are printed and left out of
        // both sums.
        for (OrderItem oi : activeItems) {
            if (oi.isRefundableDeposit()) {
                commands.add(new PosnetRefundableDepositLineCommand(printer, order, oi));
                if (oi.getStatus() == Status.refunded_refundable_deposit) {
                    refundedValue = refundedValue + oi.getGrossPriceTotalWithGlobalDiscount();
                } else if (oi.getStatus() == Status.paid_refundable_deposit) {
                    depositValue = depositValue + oi.getGrossPriceTotalWithGlobalDiscount();
                }
            }
        }

        // Each total is rounded with PBLUtils.round, then scaled to hundredths. Example: two paid
        // deposits of 0.50 give 100, and one refunded item of -0.50 gives abs 0.50, so 50.
        commands.add(new PosnetRefundableDepositEndCommand(printer, order,
                (int) Math.round(PBLUtils.round(depositValue)*100.0),
                (int) Math.round(PBLUtils.round(Math.abs(refundedValue))*100.0)));

        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.refundable_deposit));
        return commands;
    }

    @Override
    public List<AbstractCommand> getReport(CashReport report, Printer printer) {
        PosnetCashReportCommand posnetCashReportCommand = new PosnetCashReportCommand(printer, report, app);
        return posnetCashReportCommand.getCommands();
    }

    @Override
    public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
        return new PosnetSetHeaderCommand(printer, location);
    }

    @Override
    public List<AbstractCommand> getSetVatCommand(Map vatEntries, Printer printer) {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

        commands.add(new PosnetVatSetCommand(printer, vatEntries));

        return commands;
    }

    @Override
    public List<AbstractCommand> getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings,
                                                              Printer printer, boolean isLast) {
        List<AbstractCommand> commands = new ArrayList<AbstractCommand>();
        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.deposit_confirmation));
        commands.addAll(new PosnetSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, false).getCommands());
        // When isLast is true, a second sequence with the flag true follows the first.
        if (isLast) {
            commands.addAll(new PosnetSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, true).getCommands());
        }
        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
        return commands;
    }

    @Override
    public AbstractCommand getStatusCounters(Printer printer) {
        return new PosnetStatusCountersCommand(printer);
    }

    @Override
    public AbstractCommand getStatusDevice(Printer printer) {
        return new PosnetStatusDeviceCommand(printer, true);
    }

    @Override
    public AbstractCommand getStatusGeneral(boolean cacheEnabled, Printer printer) {
        return new PosnetStatusGeneralCommand(printer, cacheEnabled);
    }

    @Override
    public AbstractCommand getStatusMemory(Printer printer) {
        return new PosnetStatusMemoryCommand(printer);
    }

    @Override
    public AbstractCommand getStatusSoftware(Printer printer) {
        return new PosnetStatusSoftwareCommand(printer);
    }

    @Override
    public AbstractCommand getStatusTotalizers(Printer printer) {
        return new PosnetStatusTotalizersCommand(printer);
    }

    @Override
    public AbstractCommand getStatusTransaction(Printer printer) {
        return new PosnetStatusTransactionCommand(printer);
    }

    @Override
    public List<AbstractCommand> getTerminalSettlementReport(TerminalSettlementReport terminalSettlementReport,
                                                             PaymentTerminalInfo terminalInfo, Printer printer) {

        PosnetTerminalSettlementCommand posnetTerminalSettlementCommand = new PosnetTerminalSettlementCommand(printer, terminalSettlementReport, terminalInfo, app);
        return posnetTerminalSettlementCommand.getCommands();
    }

    @Override
    public AbstractCommand getTestCommand(Printer printer, boolean cacheEnabled) {
        return new PosnetStatusFiscalIdCommand(printer, cacheEnabled);
    }

    @Override
    public List<AbstractCommand> getTransaction(Order order, Printer printer) {
        List<AbstractCommand> cmds = new ArrayList<AbstractCommand>();

        cmds.add(new PosnetStatusCommand(printer, order, OrderPrintType.receipt, PrinterStatusCheck.FIRST));
        cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.receipt));

        // Cashier login has to come before the transaction start, so it is added right after the
        // cancel.
        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            cmds.add(new PosnetTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
        }

        cmds.add(new PosnetStatusCountersCommand(printer, order));
        // Cutter settings are sent only in kiosk mode on printers that support
        // Mode.SHORT_RECEIPT_NO. Value 0 is set before the receipt starts and value 2 after the
        // footer.
        if (app.isPOSkiosk()) {
            if(printer.supportsMode(Mode.SHORT_RECEIPT_NO)) {
                cmds.add(new PosnetSetCutterCommand(printer, 0));
            }
        }
        cmds.add(new PosnetTransactionStartCommand(printer, order));

        // The buyer tax ID is skipped when the printer supports Mode.DISABLE_TAX_ID or the client
        // tax ID is null or empty.
        if (!printer.supportsMode(Mode.DISABLE_TAX_ID)) {
            String clientTaxNo = PBLPrinterUtils.getOrderClientTaxID(order);
            if (!TextUtils.isEmpty(clientTaxNo)) {
                cmds.add(new PosnetTransactionBuyerTaxIDCommand(printer, order, clientTaxNo));
            }
        }

        // Running item total in hundredths, built from each printed line rounded on its own.
        // Example: three lines of 3.33 give 333 + 333 + 333 = 999.
        int sumtotal = 0;
        List<OrderItem> activeItems = order.getOrderItems(true);
        for (OrderItem oi : activeItems) {
            // A set flagged to print items individually is replaced by its active members. Any
            // line, set member or plain item, with a gross total of zero or less is neither
            // printed nor counted.
            if (oi.isSet() && oi.isPrintItemsIndividually()) {
                List<OrderItem> activeSetMembers = oi.getActiveSetMembers();
                for (OrderItem orderItem : activeSetMembers) {
                    if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
                        int itemtotal = (int) Math.round(PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()) * 100.0);
                        sumtotal += itemtotal;
                        cmds.add(new PosnetInvoiceLineCommand(printer, app, orderItem, OrderPrintType.receipt));
                    }
                }
            } else if (oi.getGrossPriceTotalWithGlobalDiscount() > 0) {
                int itemtotal = (int) Math.round(PBLUtils.round(oi.getGrossPriceTotalWithGlobalDiscount()) * 100.0);
                sumtotal += itemtotal;
                cmds.add(new PosnetInvoiceLineCommand(printer, app, oi, OrderPrintType.receipt));
            }
        }

        int sumpayment = 0;
        int sumchange = 0;
        // Counts down as fiscal payments are processed; it reaches zero at the last one only if
        // getFiscalPaymentCount matches the number of active fiscal payments iterated below.
        int fiscalPaymentToGo = order.getFiscalPaymentCount();
        // Non-fiscal payment value is printed as a discount and taken off the item total. Example:
        // total 1500 with a 2.00 voucher gives positions 200 and a sumtotal of 1300.
        if (order.hasNonFiscalPayment()) {
            int positions = (int) PBLUtils.round(order.getNonFiscalPaymentValue() * 100.0);
            cmds.add(new PosnetTransactionDiscountCommand(printer, order, positions));
            sumtotal = sumtotal - positions;
        }

        for (Payment p : order.getActivePayments()) {
            // Inactive and non-fiscal payments are skipped entirely. They neither decrement the
            // counter nor add to the sums.
            if (!p.isActive() || !p.isFiscal()) continue;
            fiscalPaymentToGo--;
            // Payment and change are converted to hundredths; the running sums record what has
            // been paid and how much change has been given back.
            int paymentPositions = (int) PBLUtils.round(p.getAmount() * 100.0);
            int changePositions = (int) PBLUtils.round(p.getChange() * 100.0);
            sumchange = sumchange + changePositions;
            sumpayment = sumpayment + paymentPositions;
            // the last fiscal payment absorbs any rounding difference against the item total
            if (fiscalPaymentToGo == 0 && sumpayment != (sumtotal + sumchange)) {
                // Example: sumtotal 999, one card payment of 10.00 with no change. diff is 999 + 0
                // - 1000 = -1, so the payment sent becomes 999 and sumpayment becomes 999.
                int diff = (sumtotal + sumchange - sumpayment);
                paymentPositions = paymentPositions + diff;
                sumpayment = sumpayment + diff;
            }
            // The payment code is derived from the payment's receipt type and reused for both the
            // payment and its change line.
            String paymentCode = PosnetTransactionPaymentCommand.getPaymentCode(p.getReceiptType(), app);
            cmds.add(new PosnetTransactionPaymentCommand(order, printer, paymentCode, paymentPositions, 0));
            // A change line with final argument 1 follows the payment (argument 0) only when the
            // change is positive.
            if (p.getChange() > 0) {
                cmds.add(new PosnetTransactionPaymentCommand(order, printer, paymentCode, changePositions, 1));
            }
        }

        // The end command gets net paid (sumpayment - sumchange), the change, and the gross paid.
        // Example: 2000 paid with 499 change gives 1501, 499, 2000.
        cmds.add(new PosnetTransactionEndCommand(printer, sumpayment - sumchange, sumchange, sumpayment, order));
        cmds.add(new PosnetTransactionFooterLineCommand(printer, 0, PBLPrinterUtils.getResetTransactionId(order, printer)));
        cmds.add(new PosnetTransactionFooterEndCommand(printer));

        if (app.isPOSkiosk()) {
            if(printer.supportsMode(Mode.SHORT_RECEIPT_NO)){
                cmds.add(new PosnetSetCutterCommand(printer, 2));
            }
        }

        return cmds;
    }

    @Override
    public List<AbstractCommand> getTransactionInvoice(Order order, Invoice invoice, boolean duplicate, Printer printer) {
        List<AbstractCommand> cmds = new LinkedList<AbstractCommand>();

        // Unlike the receipt, the counters query here comes before the cashier login.
        cmds.add(new PosnetStatusCommand(printer, order, OrderPrintType.invoice, PrinterStatusCheck.FIRST));
        cmds.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.invoice));
        cmds.add(new PosnetStatusCountersCommand(printer, order));

        if (printer.supportsMode(Mode.CASHIER_NAME)) {
            cmds.add(new PosnetTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
        }

        if (printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
            cmds.add(new PosnetInvoiceOnlineStartCommand(printer, order, invoice));
            cmds.add(new PosnetInvoiceNumberCommand(printer, order, invoice));
            cmds.add(new PosnetInvoiceBuyerCommand(printer, order, invoice));
        } else {
            cmds.add(new PosnetInvoiceStartCommand(printer, order, invoice, app));
        }

        // discountValue stays 0 unless the deposit discount is applied successfully below. The
        // online discount comment relies on this value.
        double discountValue = 0;
        Order localOrder = order;
        if (order.hasNonFiscalPayment()) {
            // The order is reloaded by ID into a separate instance, so the deposit discount and
            // recalculation change that copy rather than the caller's order object.
            localOrder = new Order(order.getId());
            localOrder.refresh();
            try {
                discountValue = localOrder.getNonFiscalPaymentValue();
                // The non-fiscal payment value is added as a deposit discount on the copy, and the
                // copy is recalculated so its lines and totalizers reflect the discount.
                localOrder.addDepositDiscount(app, localOrder.getUser(), discountValue, "");
                Calc.calculateOrder(localOrder);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
                discountValue = 0;
            }
        }
        // Gastronomic-service invoices print one line per active tax totalizer with a positive
        // total instead of one line per item.
        if (invoice.isGastronomicService()) {
            Collection<OrderTaxTotalizer> taxTotalizers = localOrder.getTaxTotalizers();
            for (OrderTaxTotalizer orderTaxTotalizer : taxTotalizers) {
                if (orderTaxTotalizer.isActive() && orderTaxTotalizer.getTotalPrice() > 0) {
                    cmds.add(new PosnetInvoiceLineTotalizerCommand(printer, orderTaxTotalizer, app));
                }
            }
        } else {
            // Same item rule as the receipt: sets printed individually expand into their active
            // members, and only lines with a positive gross total are printed.
            List<OrderItem> activeItems = localOrder.getOrderItems(true);
            for (OrderItem oi : activeItems) {
                if (oi.isSet() && oi.isPrintItemsIndividually()) {
                    List<OrderItem> orderItems = oi.getActiveSetMembers();
                    for (OrderItem orderItem : orderItems) {
                        if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
                            cmds.add(new PosnetInvoiceLineCommand(printer, app, orderItem, OrderPrintType.invoice));
                        }
                    }
                } else {
                    if (oi.getGrossPriceTotalWithGlobalDiscount() > 0) {
                        cmds.add(new PosnetInvoiceLineCommand(printer, app, oi, OrderPrintType.invoice));
                    }
                }
            }
        }

        // Only the first transfer payment triggers the account-number comment; the break stops
        // after it.
        for (Payment p : localOrder.getActivePayments()) {
            if (PaymentType.transfer.equals(p.getReceiptType())) {
                // Online printers get the label and the account number as two separate comment
                // commands. Others get one comment that puts newlines before the label and before
                // the number.
                if (printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
                    String accountNumberStr = app.getString(R.string.printing_print_epos_account_number);
                    accountNumberStr = String.format("%s:", accountNumberStr);
                    cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, accountNumberStr, 40));
                    cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, invoice.getAccountNumber(), 40));
                } else {
                    String accountNumberStr = app.getString(R.string.printing_print_epos_account_number);
                    accountNumberStr = String.format("%s%s:%s%s", "\n", accountNumberStr,
                            "\n", invoice.getAccountNumber());
                    cmds.add(new PosnetInvoiceCommentCommand(printer, accountNumberStr, 246));
                }
                break;
            }
        }

        if (printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
            // The paid-to date is formatted as yyyy-MM-dd with the English locale, so the digits
            // do not depend on the device locale.
            String invoicePaymentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(invoice.getPaidToAt());
            String invoicePaymentDateStr = app.getString(R.string.clients_data_payment_date);
            invoicePaymentDateStr = String.format("%s:", invoicePaymentDateStr);
            cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, invoicePaymentDateStr, 40, 1));
            cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, invoicePaymentDate, 40, 1));
            String invoicePaymentFormat;
            // A single active payment shows its localized payment type. Zero or several payments
            // show the multi-payment label.
            if (localOrder.getActivePayments().size() == 1) {
                invoicePaymentFormat = localOrder.getActivePayments().get(0).getReceiptType().getLocalizedString(app);
            } else {
                invoicePaymentFormat = app.getString(R.string.payment_type_multi);
            }
            // The payment form text is cut to at most 20 characters by PBLStringUtils.shorten
            // before it is printed.
            invoicePaymentFormat = PBLStringUtils.shorten(invoicePaymentFormat, 20);
            String paymentFormStr = app.getString(R.string.payment_form_label);
            paymentFormStr = String.format("%s:", paymentFormStr);
            cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, paymentFormStr, 40, 1));
            cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, invoicePaymentFormat, 40, 1));

            // The discount line is printed only when the deposit discount was applied with a
            // positive value. Example: a 12.5 deposit is printed through getMoneyString after the
            // localized discount label.
            if (discountValue > 0) {
                String discountStr = app.getString(R.string.dialog_tax_summ_discount);
                discountStr = String.format(Locale.getDefault(), "%s: %s", discountStr, PBLStringUtils.getMoneyString(discountValue));
                cmds.add(new PosnetOnlineInvoiceCommentCommand(printer, discountStr, 40, 1));
            }
        }

        // The end command receives localOrder, so its totals include any deposit discount applied
        // above.
        cmds.add(new PosnetInvoiceEndCommand(printer, localOrder));

        return cmds;
    }

    @Override
    public List<AbstractCommand> getTransactionTrial(Order order, Printer printer) {
        app.showToast(R.string.printer_trial_printing, Toast.LENGTH_SHORT);
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.trial, PrinterStatusCheck.FIRST));
        commands.add(new PosnetTransactionCancelCommand(printer, OrderPrintType.trial));
        commands.addAll(new PosnetOrderTransactionCommand(printer, order, app.getCurrentLocation(), app.getApplicationContext()).getCommands());
        commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.trial));
        return commands;
    }

    @Override
    public List<AbstractCommand> getUserNotification(Printer printer, UserNotification userNotification) {
        PosnetUserNotificationCommand command = new PosnetUserNotificationCommand(printer, userNotification);
        return command.getCommands();
    }

}
