/*
 * Builds the printer command lists, or Transaction wrappers around them, for a Posnet-style
 * printer. It covers receipts, invoices, deposit slips, card payment slips, kitchen and delivery
 * notes, number slips and reports. Most print jobs share one shape: a PosnetStatusCommand with
 * PrinterStatusCheck.FIRST, then the commands from one content builder, then a
 * PosnetAppConfirmPrint tagged with the print type. Number slips wrap ASCII-art digits between an
 * NF header and an NF end command on port 22. Many operations throw CommandNotSupportedException
 * instead, and a few return null. The inherited app field supplies the current location, context,
 * strings and toasts.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;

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
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalSettlementReport;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetAppConfirmPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCartNotificationPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCashReportCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetDeliveryPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFEBarcodeCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFEndCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFHeaderCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetNFLineCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetPointsPaymentPrint;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetQrPromoPrintCommand;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetSuperFormLine;
import com.galmelor.poslib.printer.factories.posnet.nonfiscal.PosnetTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetSetHeaderCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusDeviceCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusSoftwareCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPCashEntryCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPDirectBistroPrintCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPKekemekePrintCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPOrderInvoiceCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPOrderReturnCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPPrinterTestCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.posnet_p.PosnetPUserNotificationCommand;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Package-private implementation of AbstractCommandFactory. Each override either builds commands
 * from the Posnet helper classes or refuses the operation, so callers must expect
 * CommandNotSupportedException from this printer type.
 */
class PosnetPCommandFactory extends AbstractCommandFactory {

	/**
	 * Hands the application to the superclass, which keeps it as the app field that every builder
	 * call below reads.
	 */
	public PosnetPCommandFactory(POSlibApp app) {
		super(app);
	}

	// Prints the order barcode only when the printer supports barcode mode
	public final List getBarcodeCommands(Order order, Printer printer, OrderPrintType orderPrintType) {
		// A fresh list per call, so each caller can addAll the result without sharing state with
		// other print jobs.
		List commands = new LinkedList();
		// Without barcode mode the list stays empty, which lets getTransaction,
		// getTransactionTrial and getTransactionInvoice append the result unconditionally.
		if (printer.supportsMode(Mode.BARCODE)) {
			// A newline on superform port 711 separates the barcode block from the receipt body
			// that comes before it.
			commands.add(new PosnetSuperFormLine(printer, 711, "\n", orderPrintType));
			// Opens the non-fiscal block on port 22 (arguments 22, 2), the same header the
			// number-slip methods use; it must be closed by the NF end command below.
			commands.add(new PosnetNFHeaderCommand(22, 2, printer, order));
			commands.add(new PosnetNFEBarcodeCommand(printer, 22, order.getBarcode()));
			// Closes the port-22 block opened above; a header with no matching end would leave the
			// non-fiscal form open.
			commands.add(new PosnetNFEndCommand(22, printer));
		}
		return commands;
	}

	@Override
	public Transaction getAddPoints(Order order, LoyaltyCard card, List loyaltyTransactions, double cashAmount, Printer printer) {
		// Same builder as getChargePoints, but with a trailing false argument; that flag is the
		// only difference between adding and charging points in this factory.
		PosnetPointsPaymentPrint pointsPaymentPrint = new PosnetPointsPaymentPrint(printer, order, app.getCurrentLocation(), card, loyaltyTransactions, cashAmount, app, false);
		return new Transaction(pointsPaymentPrint.getCommands());
	}

	@Override
	public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
		PosnetCartNotificationPrint notificationPrint = new PosnetCartNotificationPrint(printer, cart, app);
		return new Transaction(notificationPrint.getCommands());
	}

	@Override
	public AbstractCommand getCancelTransactionCommand(int superFormPort, Printer printer) {
		// Refuses the operation by throwing rather than returning a command.
		throw new CommandNotSupportedException();
	}

	@Override
	public List getCartNo(Printer printer, Cart cart) {
		List commands = new LinkedList();
		// The cart number is a nullable Integer; when it is null, the slip body is skipped and
		// only the confirmation command is returned.
		Integer cartNo = cart.getCartNo();
		if (cartNo != null) {
			// Passes no order to the header, since this slip is built from the cart alone.
			commands.add(new PosnetNFHeaderCommand(22, 2, printer, null));
			// Each line is indented by two spaces and uses the default locale, so the description
			// and date follow device settings.
			commands.add(new PosnetNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", app.getString(R.string.cart_no_desc))));
			commands.add(new PosnetNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", PBLUtils.formatDateTime(cart.getUpdatedAt()))));

			// Only the last three digits are drawn, zero-padded with an English locale: for
			// example, cart 1234 gives "234" and cart 7 gives "007".
			char[][] lines = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", cartNo % 1000), 30);
			// Blank lines before and after the art keep the large digits apart from the header
			// text and from the end of the block.
			commands.add(new PosnetNFLineCommand(22, 14, printer, ""));
			for (char[] line : lines) {
				commands.add(new PosnetNFLineCommand(22, 14, printer, new String(line)));
			}
			commands.add(new PosnetNFLineCommand(22, 14, printer, ""));
			commands.add(new PosnetNFEndCommand(22, printer));
		}
		// The short_no confirmation is appended even when no cart number exists, so the caller
		// still receives a confirmation step.
		commands.add(new PosnetAppConfirmPrint(printer, null, OrderPrintType.short_no));
		return commands;
	}

	@Override
	public List getCashEntryNotification(Printer printer, CashReportEntries entries) {
		List commands = new LinkedList();
		// Checks printer status first, tagged cash_report, before any content is queued.
		commands.add(new PosnetStatusCommand(printer, null, OrderPrintType.cash_report, PrinterStatusCheck.FIRST));
		// The same entry slip is built twice, so two identical copies are printed back to back.
		commands.addAll(new PosnetPCashEntryCommand(printer, entries, app).getCommands());
		commands.addAll(new PosnetPCashEntryCommand(printer, entries, app).getCommands());
		// Confirms the job under the cash_report type, matching the status check at the start.
		commands.add(new PosnetAppConfirmPrint(printer, null, OrderPrintType.cash_report));
		return commands;
	}

	@Override
	public Transaction getChargePoints(Order order, LoyaltyCard card, List loyaltyTransactions, double cashAmount, Printer printer) {
		// Uses the constructor without the trailing flag that getAddPoints passes.
		PosnetPointsPaymentPrint pointsPaymentPrint = new PosnetPointsPaymentPrint(printer, order, app.getCurrentLocation(), card, loyaltyTransactions, cashAmount, app);
		return new Transaction(pointsPaymentPrint.getCommands());
	}

	@Override
	public Transaction getCompletedNotification(Order order, Printer printer) {
		return new Transaction(
				new PosnetCompletedNotificationCommand(printer, order, app).getCommands()
		);
	}

	@Override
	public List getCreditCardTransactionCanceled(Context ctx, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double amount, boolean copy) {
		// All four card-slip methods share PosnetCardConfirmationCommand and differ only in the
		// PaymentTerminalTransactionType they pass: CANCEL, SALE, REFUND or VOID.
		return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, paymentTerminalInfo, copy).getCommands();
	}

	@Override
	public List getCreditCardTransactionConfirmation(Context ctx, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean copy) {
		return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, paymentTerminalInfo, copy).getCommands();
	}

	@Override
	public List getCreditCardTransactionRefund(Context ctx, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean copy) {
		return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, paymentTerminalInfo, copy).getCommands();
	}

	@Override
	public List getCreditCardTransactionVoid(Context ctx, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean copy) {
		return new PosnetCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, paymentTerminalInfo, copy).getCommands();
	}

	@Override
	public List getCustomReport(Date dateFrom, Date dateTo, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getDailyReport(Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getDailyReportData(int type, int blockNo, String nullDate, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getDeliveryNotification(Order order, OrderClient orderClient, Printer printer) {
		// Builds the delivery slip from both the order and the client record, then wraps its
		// commands in a Transaction.
		PosnetDeliveryPrint deliveryPrint = new PosnetDeliveryPrint(printer, order, orderClient, app);
		return new Transaction(deliveryPrint.getCommands());
	}

	@Override
	public List getDepositConfirmation(Order order, InvoiceSettings orderInvoiceSettings, Printer printer, boolean copy) {
		List commands = new LinkedList();
		// The status check is tagged deposit_confirmation, and the same type closes the job below.
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.deposit_confirmation, PrinterStatusCheck.FIRST));
		// Prints the original with the copy flag false; a second copy, built with true, is added
		// only when copy is requested.
		commands.addAll(new PosnetPDepositConfirmationCommand(printer, order, orderInvoiceSettings, app, false).getCommands());
		if (copy) {
			commands.addAll(new PosnetPDepositConfirmationCommand(printer, order, orderInvoiceSettings, app, true).getCommands());
		}
		// A single confirmation covers both the original and the optional copy.
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
		return commands;
	}

	@Override
	public List getDirectBistroPrint(Printer printer, Order order) {
		return new PosnetPDirectBistroPrintCommand(printer, order, app).getCommands();
	}

	@Override
	public Transaction getGroupKitchenNotification(List addedItems, List removedItems, Order order, Printer printer, boolean test) {
		// Same kitchen builder as getKitchenNotification, but with a null place type.
		return new Transaction(new PosnetKitchenNotificationCommand(printer, order, addedItems, removedItems, null, app, test).getCommands());
	}

	@Override
	public Transaction getItemReturnCommand(Order order, User cashier, Set itemReturns, Printer printer) {
		return new Transaction(new PosnetPOrderReturnCommand(printer, order, cashier, itemReturns, app).getCommands());
	}

	@Override
	public List getKekemekePrint(Printer printer, Order order) {
		return new PosnetPKekemekePrintCommand(printer, order, app).getCommands();
	}

	@Override
	public Transaction getKitchenNotification(Mode printMode, PlaceType placeType, List addedItems, List removedItems, Order order, Printer printer, boolean test) {
		// Passes the place type through to the builder; printMode is not passed on.
		return new Transaction(new PosnetKitchenNotificationCommand(printer, order, addedItems, removedItems, placeType, app, test).getCommands());
	}

	@Override
	public AbstractCommand getLogOutCashier(Printer printer, User cashier) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getLoginCashier(Printer printer, User cashier) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getMonthlyReport(Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getOpenDrawer(Printer printer) {
		// Drawer opening is one standalone command, with no status check or confirmation around
		// it.
		return new PosnetOpenDrawerCommand(printer);
	}

	@Override
	public List getOrderBarcode(Printer printer, Order order) {
		// Returns null instead of an empty list, so a caller that concatenates results has to
		// check for null first.
		return null;
	}

	@Override
	public List getOrderShortReceiptNo(Printer printer, Order order) {
		List commands = new LinkedList();
		// A value of -1 or below skips the art and leaves only the confirmation.
		int secondaryOrderNo = order.getSecondaryOrderNo();
		if (secondaryOrderNo > -1) {
			commands.add(new PosnetNFHeaderCommand(22, 2, printer, order));

			// Unlike getCartNo, no modulo is applied: 42 prints as "042" and 1234 prints as all
			// four digits "1234".
			char[][] lines = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", secondaryOrderNo), 30);
			commands.add(new PosnetNFLineCommand(22, 14, printer, ""));
			for (char[] line : lines) {
				commands.add(new PosnetNFLineCommand(22, 14, printer, new String(line)));
			}
			commands.add(new PosnetNFLineCommand(22, 14, printer, ""));
			commands.add(new PosnetNFEndCommand(22, printer));
		}
		// Appended whether or not a number was printed, tagged short_no like the cart slip.
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.short_no));
		return commands;
	}

	@Override
	public List getPrintLines(List lines, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getPrinterInfo(int x, int y, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getPrinterTest(Printer printer) {
		// The test page comes entirely from PosnetPPrinterTestCommand, with no status check added
		// here.
		return new PosnetPPrinterTestCommand(printer, app).getCommands();
	}

	@Override
	public List getQrPromoPrint(Printer printer, Order order) {
		// The order argument is not forwarded; the promo builder only receives the printer and the
		// app.
		return new PosnetQrPromoPrintCommand(printer, app).getCommands();
	}

	@Override
	public List getReceiptCopy(Printer printer, Order order, Date receiptDate) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getRefundableDepositPrint(Printer printer, Order order) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getReport(CashReport cashReport, Printer printer) {
		// Cash reports go straight to the builder, without the status and confirmation commands
		// that wrap receipts.
		return new PosnetCashReportCommand(printer, cashReport, app).getCommands();
	}

	@Override
	public AbstractCommand getSetHeaderCommand(Location currentLocation, Printer printer) {
		// Builds the header command from the location the caller passes in, not from
		// app.getCurrentLocation().
		return new PosnetSetHeaderCommand(printer, currentLocation);
	}

	@Override
	public List getSetVatCommand(Map map, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getSettleDepositConfirmation(Order order, InvoiceSettings orderInvoiceSettings, Printer printer, boolean copy) {
		List commands = new LinkedList();
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.deposit_confirmation, PrinterStatusCheck.FIRST));
		commands.addAll(new PosnetPSettleDepositConfirmationCommand(printer, order, orderInvoiceSettings, app, false).getCommands());
		if (copy) {
			commands.addAll(new PosnetPSettleDepositConfirmationCommand(printer, order, orderInvoiceSettings, app, true).getCommands());
		}
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
		return commands;
	}

	@Override
	public AbstractCommand getStatusCounters(Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusDevice(Printer printer) {
		// Only the device-status and software-status queries are supported; the other status
		// getters throw.
		return new PosnetStatusDeviceCommand(printer, true);
	}

	@Override
	public AbstractCommand getStatusGeneral(boolean includeDrawerStatus, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusMemory(Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusSoftware(Printer printer) {
		return new PosnetStatusSoftwareCommand(printer);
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
	public List getTerminalSettlementReport(TerminalSettlementReport terminalSettlementReport, PaymentTerminalInfo terminalInfo, Printer printer) {
		// The settlement slip combines the terminal's report with its terminal info in one
		// builder.
		return new PosnetTerminalSettlementCommand(printer, terminalSettlementReport, terminalInfo, app).getCommands();
	}

	@Override
	public AbstractCommand getTestCommand(Printer printer, boolean inverse) {
		// Returns null rather than throwing, unlike most unsupported operations here.
		return null;
	}

	@Override
	public List getTransaction(Order order, Printer printer) {
		List commands = new LinkedList();
		// The status check for a normal receipt is tagged not_fiscal_receipt.
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.not_fiscal_receipt, PrinterStatusCheck.FIRST));
		// The false flag selects the regular receipt; getTransactionTrial passes true to the same
		// builder.
		commands.addAll(new PosnetPOrderTransactionCommand(printer, order, app.getCurrentLocation(), false, app.getApplicationContext()).getCommands());
		// Barcode commands are appended after the body and are empty when the printer lacks
		// barcode mode.
		commands.addAll(getBarcodeCommands(order, printer, OrderPrintType.not_fiscal_receipt));
		// Four newline lines on port 711 feed paper past the printed content before confirmation.
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.not_fiscal_receipt));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.not_fiscal_receipt));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.not_fiscal_receipt));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.not_fiscal_receipt));
		// The confirmation is tagged receipt, while the status check and feed lines use
		// not_fiscal_receipt.
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.receipt));
		return commands;
	}

	@Override
	public List getTransactionInvoice(Order order, Invoice invoice, boolean copy, Printer printer) {
		List commands = new LinkedList();
		// Invoice jobs start with a status check tagged invoice.
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.invoice, PrinterStatusCheck.FIRST));
		// The false flag builds the original invoice; the copy below uses true.
		commands.addAll(new PosnetPOrderInvoiceCommand(printer, order, invoice, app.getApplicationContext(), false).getCommands());
		// The barcode block is tagged trial here, not invoice.
		commands.addAll(getBarcodeCommands(order, printer, OrderPrintType.trial));
		// A copy repeats both the invoice body and its barcode, so each printed invoice ends with
		// its own barcode.
		if (copy) {
			commands.addAll(new PosnetPOrderInvoiceCommand(printer, order, invoice, app.getApplicationContext(), true).getCommands());
			commands.addAll(getBarcodeCommands(order, printer, OrderPrintType.trial));
		}
		// One invoice confirmation closes the whole job, including the optional copy.
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.invoice));
		return commands;
	}

	@Override
	public List getTransactionTrial(Order order, Printer printer) {
		// The toast is shown while the list is being built, before any command reaches the
		// printer.
		app.showToast(R.string.printer_trial_printing, 0, new Object[0]);
		List commands = new LinkedList();
		commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.trial, PrinterStatusCheck.FIRST));
		// The true flag makes the transaction builder produce the trial variant of the receipt.
		commands.addAll(new PosnetPOrderTransactionCommand(printer, order, app.getCurrentLocation(), true, app.getApplicationContext()).getCommands());
		commands.addAll(getBarcodeCommands(order, printer, OrderPrintType.trial));
		// Uses the same four-line paper feed as getTransaction, tagged trial.
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.trial));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.trial));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.trial));
		commands.add(new PosnetSuperFormLine(printer, 711, "\n", OrderPrintType.trial));
		commands.add(new PosnetAppConfirmPrint(printer, order, OrderPrintType.trial));
		return commands;
	}

	@Override
	public List getUserNotification(Printer printer, UserNotification userNotification) {
		// The notification builder's commands are returned as they are, with no status check or
		// confirmation added.
		return new PosnetPUserNotificationCommand(printer, userNotification).getCommands();
	}

}
