/*
 * Builds the command sequences sent to a thermal receipt printer for receipts, invoices, reports,
 * deposits and notification slips. Fiscal documents are put together here from Thermal command
 * classes in a fixed order. Most non-fiscal slips and several status queries are handed to Novitus
 * command builders, and their initMessage or getCommands output is returned unchanged. Lists come
 * back in the order they must be sent, and many end with a ThermalAppConfirmPrint tagged with an
 * OrderPrintType. Operations with no thermal equivalent throw CommandNotSupportedException instead
 * of returning an empty result.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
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
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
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
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusOrderRefundCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusQrPromoPrintCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.novitus.nonfiscal.NovitusUserNotificationCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusFiscalIdCommand;
import com.galmelor.poslib.printer.factories.novitus.status.NovitusStatusTotalizersCommand;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalCancelReceiptCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalCustomReportCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalDailyReportCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalDailyReportDataCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalInvoiceLineCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalInvoiceLineTotalizerCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalInvoiceStartCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalReceiptLineCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalRefundableDepositEndCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalRefundableDepositLineCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalRefundableDepositRefundLineCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalRefundableDepositStartCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionBuyerTaxIDCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionCancelCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionDiscountCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionEndCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionEndComplexCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionLoginCashierCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionLogoutCashierCommand;
import com.galmelor.poslib.printer.factories.thermal.fiscal.ThermalTransactionStartCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFBarcodeCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFEndCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFHeaderCommand;
import com.galmelor.poslib.printer.factories.thermal.nonfiscal.ThermalNFLineCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalAppConfirmPrint;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalDummyCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalGetPrinterInfoCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalSetHeaderCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalSetVatCommand;
import com.galmelor.poslib.printer.factories.thermal.status.ThermalStatusTransactionCommand;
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
 * The builders read shared state through app, the application object given to the superclass, for
 * the current location and localized strings, and pass it on to most command constructors.
 */
class ThermalCommandFactory extends AbstractCommandFactory {
	
	public ThermalCommandFactory(POSlibApp app) {
		super(app);
	}
	
	/**
	 * The cancel is tagged OrderPrintType.other, the same tag the printer test uses for its
	 * closing cancel.
	 */
	@Override
	public ThermalAbstractCommand getCancelTransactionCommand(int quantity, Printer printer) {
		return new ThermalTransactionCancelCommand(printer, OrderPrintType.other);
	}
	
	@Override
	public ThermalAbstractCommand getSetHeaderCommand(Location location, Printer printer) {
		return new ThermalSetHeaderCommand(printer, location);
	}
	
	/**
	 * These status queries throw CommandNotSupportedException on every call, so callers must catch
	 * it rather than expect a command or null.
	 */
	@Override
	public ThermalAbstractCommand getStatusCounters(Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	@Override
	public ThermalAbstractCommand getStatusDevice(Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	@Override
	public ThermalAbstractCommand getStatusGeneral(boolean advanced, Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	@Override
	public ThermalAbstractCommand getStatusMemory(Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	/**
	 * Unlike getChargePoints, this passes an extra false to NovitusPointsPaymentCommand; both use
	 * the same Novitus builder with the current location from app.
	 */
	@Override
	public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List loyaltyTransactions, double points, Printer printer) {
		return new NovitusPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, loyaltyTransactions, points, app, false).initMessage();
	}
	
	@Override
	public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
		return new NovitusCartNotificationCommand(printer, cart, app).initMessage();
	}
	
	/**
	 * Prints the cart number as large ASCII-art digits between a non-fiscal header and end,
	 * preceded by a totalizers status query. When the cart has no number, only the confirm command
	 * is returned, so the caller still gets an acknowledgement step.
	 */
	@Override
	public List getCartNo(Printer printer, Cart cart) {
		List messages = new LinkedList();
		Integer cartNo = cart.getCartNo();
		if (cartNo != null) {
			messages.add(new NovitusStatusTotalizersCommand(printer, null));
			messages.add(new ThermalNFHeaderCommand(22, 2, printer, null));
			messages.add(new ThermalNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", app.getString(R.string.cart_no_desc))));
			messages.add(new ThermalNFLineCommand(22, 14, printer, String.format(Locale.getDefault(), "  %s", PBLUtils.formatDateTime(cart.getUpdatedAt()))));
			// Only the last three digits are drawn, zero-padded: cart 7 becomes "007", and cart
			// 1234 becomes "234" through 1234 % 1000. Each row of the returned char grid is sent
			// as its own line command.
			char[][] bigDigits = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", cartNo % 1000), 30);
			// Blank lines before and after the digit block separate it from the date line and from
			// the end command.
			messages.add(new ThermalNFLineCommand(22, 14, printer, " "));
			for (char[] lineBigDigits : bigDigits) {
				messages.add(new ThermalNFLineCommand(22, 14, printer, new String(lineBigDigits)));
			}
			messages.add(new ThermalNFLineCommand(22, 14, printer, " "));
			messages.add(new ThermalNFEndCommand(22, printer));
		}
		// This confirm is added whether or not anything was printed.
		messages.add(new ThermalAppConfirmPrint(printer, null, OrderPrintType.short_no));
		return messages;
	}
	
	/**
	 * The same NovitusCashEntryCommand sequence is built twice and both copies are appended, so
	 * the entry slip is sent twice before a single cash_report confirmation.
	 */
	@Override
	public List getCashEntryNotification(Printer printer, CashReportEntries entries) {
		List messages = new LinkedList();
		messages.addAll(new NovitusCashEntryCommand(printer, entries, app).initMessage());
		messages.addAll(new NovitusCashEntryCommand(printer, entries, app).initMessage());
		messages.add(new ThermalAppConfirmPrint(printer, null, OrderPrintType.cash_report));
		return messages;
	}
	
	@Override
	public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List loyaltyTransactions, double points, Printer printer) {
		return new NovitusPointsPaymentCommand(printer, order, app.getCurrentLocation(), loyaltyCard, loyaltyTransactions, points, app).initMessage();
	}
	
	@Override
	public Transaction getCompletedNotification(Order order, Printer printer) {
		return new NovitusCompletedNotificationCommand(printer, order, app).initMessage();
	}
	
	/**
	 * The four card-transaction builders differ only in the PaymentTerminalTransactionType given
	 * to NovitusCardConfirmationCommand; the context argument, and here the amount, are not passed
	 * on.
	 */
	@Override
	public List getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double amount, boolean end) {
		return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.CANCEL, location, order, paymentTerminalInfo, end).getCommands();
	}
	
	@Override
	public List getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean end) {
		return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.SALE, location, order, paymentTerminalInfo, end).getCommands();
	}
	
	@Override
	public List getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean end) {
		return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.REFUND, location, order, paymentTerminalInfo, end).getCommands();
	}
	
	@Override
	public List getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean end) {
		return new NovitusCardConfirmationCommand(printer, app, PaymentTerminalTransactionType.VOID, location, order, paymentTerminalInfo, end).getCommands();
	}
	
	/**
	 * The single report command is wrapped in a list to match the List return type, as are the
	 * daily and monthly reports.
	 */
	@Override
	public List getCustomReport(Date from, Date to, Printer printer) {
		List messages = new LinkedList();
		messages.add(new ThermalCustomReportCommand(printer, from, to));
		return messages;
	}
	
	@Override
	public List getDailyReport(Printer printer) {
		List messages = new LinkedList();
		messages.add(new ThermalDailyReportCommand(printer));
		return messages;
	}
	
	/**
	 * Only the data string reaches the command; blockNo and blocks do not affect it.
	 */
	@Override
	public AbstractCommand getDailyReportData(int blockNo, int blocks, String data, Printer printer) {
		return new ThermalDailyReportDataCommand(printer, data);
	}
	
	@Override
	public Transaction getDeliveryNotification(Order order, OrderClient orderClient, Printer printer) {
		return new NovitusDeliveryCommand(printer, order, orderClient, app).initMessage();
	}
	
	/**
	 * Sends a totalizers status query and the deposit confirmation slip. When refund is set, a
	 * second slip built with the refund flag true follows. One deposit_confirmation confirm then
	 * covers both slips.
	 */
	@Override
	public List getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean refund) {
		List messages = new ArrayList();
		messages.add(new NovitusStatusTotalizersCommand(printer, order));
		messages.addAll(new NovitusDepositConfirmationCommand(printer, order, invoiceSettings, app, false).getCommands());
		if (refund) {
			messages.addAll(new NovitusDepositConfirmationCommand(printer, order, invoiceSettings, app, true).getCommands());
		}
		messages.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
		return messages;
	}
	
	@Override
	public List getDirectBistroPrint(Printer printer, Order order) {
		return new NovitusDirectBistroPrintCommand(printer, order, app).initMessage();
	}
	
	/**
	 * The group variant passes null as the place type and copy as the last flag, where
	 * getKitchenNotification passes the place type and order_modified.
	 */
	@Override
	public Transaction getGroupKitchenNotification(List itemsAdd, List itemsCancel, Order order, Printer printer, boolean copy) {
		return new NovitusKitchenNotificationCommand(printer, order, itemsAdd, itemsCancel, null, app, copy).initMessage();
	}
	
	@Override
	public Transaction getItemReturnCommand(Order order, User user, Set orderItems, Printer printer) {
		return new NovitusOrderRefundCommand(printer, order, user, orderItems, app).initMessage();
	}
	
	@Override
	public List getKekemekePrint(Printer printer, Order order) {
		return new NovitusKekemekePrintCommand(printer, order, app).initMessage();
	}
	
	@Override
	public Transaction getKitchenNotification(Mode mode, PlaceType type, List orderItemsAdded, List orderItemsCanceled, Order order, Printer printer, boolean order_modified) {
		return new NovitusKitchenNotificationCommand(printer, order, orderItemsAdded, orderItemsCanceled, type, app, order_modified).initMessage();
	}
	
	@Override
	public AbstractCommand getLogOutCashier(Printer printer, User cashier) {
		return new ThermalTransactionLogoutCashierCommand(printer, app, cashier);
	}
	
	/**
	 * A standalone login passes true as its last argument, while the logins placed inside receipt,
	 * invoice and deposit sequences pass false.
	 */
	@Override
	public AbstractCommand getLoginCashier(Printer printer, User cashier) {
		return new ThermalTransactionLoginCashierCommand(printer, app, cashier, true);
	}
	
	@Override
	public List getMonthlyReport(Printer printer) {
		List messages = new LinkedList();
		messages.add(new ThermalMonthlyReportCommand(printer));
		return messages;
	}
	
	@Override
	public AbstractCommand getOpenDrawer(Printer printer) {
		return new ThermalOpenDrawerCommand(printer);
	}
	
	/**
	 * Returns only the totalizers status query when the printer lacks barcode mode, because
	 * buildBarcodeCommands then adds nothing.
	 */
	@Override
	public List getOrderBarcode(Printer printer, Order order) {
		List messages = new LinkedList();
		messages.add(new NovitusStatusTotalizersCommand(printer, order));
		messages.addAll(buildBarcodeCommands(order, printer));
		return messages;
	}
	
	/**
	 * Uses the same layout as getCartNo, but keyed on the secondary order number and headed by the
	 * transaction id.
	 */
	@Override
	public List getOrderShortReceiptNo(Printer printer, Order order) {
		List messages = new LinkedList();
		int receiptNo = order.getSecondaryOrderNo();
		// Zero is accepted; only negative numbers such as -1 skip the printout, and the short_no
		// confirm is still returned.
		if (receiptNo > -1) {
			messages.add(new NovitusStatusTotalizersCommand(printer, order));
			messages.add(new ThermalNFHeaderCommand(22, 2, printer, order));
			// There is no modulo here, so %03d only pads: 5 becomes "005" while 1234 stays "1234",
			// which gives a wider digit block.
			char[][] bigDigits = AsciiArt.getAsciiArt(String.format(Locale.ENGLISH, "%03d", receiptNo), 30);
			messages.add(new ThermalNFLineCommand(22, 1, printer, order.getTransactionId()));
			messages.add(new ThermalNFLineCommand(22, 14, printer, " "));
			for (char[] lineBigDigits : bigDigits) {
				messages.add(new ThermalNFLineCommand(22, 14, printer, new String(lineBigDigits)));
			}
			messages.add(new ThermalNFLineCommand(22, 14, printer, " "));
			messages.add(new ThermalNFEndCommand(22, printer));
		}
		messages.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.short_no));
		return messages;
	}
	
	@Override
	public List getPrintLines(List lines, Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	/**
	 * signType and infoType are not passed on; the command depends only on the printer.
	 */
	@Override
	public AbstractCommand getPrinterInfo(int signType, int infoType, Printer printer) {
		return new ThermalGetPrinterInfoCommand(printer);
	}
	
	/**
	 * Sends a totalizers status query, then three raw ThermalDummyCommand strings, and ends with
	 * the same cancel command that getCancelTransactionCommand builds.
	 */
	@Override
	public List getPrinterTest(Printer printer) {
		List messages = new LinkedList();
		messages.add(new NovitusStatusTotalizersCommand(printer, null));
		messages.add(new ThermalDummyCommand(printer, true, "0;1$h#0\r"));
		messages.add(new ThermalDummyCommand(printer, true, "1$lcukier\r1\rC/5/5.00/"));
		messages.add(new ThermalDummyCommand(printer, true, "2$lcukier\r1\rC/5/5.00/"));
		messages.add(new ThermalTransactionCancelCommand(printer, OrderPrintType.other));
		return messages;
	}
	
	/**
	 * The order is not passed on; the promo slip depends only on the printer and app.
	 */
	@Override
	public List getQrPromoPrint(Printer printer, Order order) {
		return new NovitusQrPromoPrintCommand(printer, app).initMessage();
	}
	
	@Override
	public List getReceiptCopy(Printer printer, Order order, Date lastFiscalDate) {
		throw new CommandNotSupportedException();
	}
	
	/**
	 * Collects all refundable-deposit activity of an order into one fiscal printout: an optional
	 * refund line, then an optional start, deposit lines and end block.
	 */
	@Override
	public List getRefundableDepositPrint(Printer printer, Order order) {
		List messages = new LinkedList();
		double total = 0;
		double totalRefund = 0;
		List<OrderItem> items = order.getOrderItems(true);
		// Line commands are collected for every item flagged as a refundable deposit, while totals
		// are split by status. Refunded items add to totalRefund, paid ones add to total, and
		// other statuses add to neither.
		for (OrderItem orderItem : items) {
			if (orderItem.isRefundableDeposit()) {
				messages.add(new ThermalRefundableDepositLineCommand(printer, orderItem, order));
			}
			if (orderItem.getStatus() == Status.refunded_refundable_deposit) {
				totalRefund += orderItem.getGrossPriceTotalWithGlobalDiscount();
			} else if (orderItem.getStatus() == Status.paid_refundable_deposit) {
				total += orderItem.getGrossPriceTotalWithGlobalDiscount();
			}
		}
		// Fiscal sequences in this class open with the cancel-receipt command and the totalizers
		// status query. A cashier login follows only when the printer supports CASHIER_NAME.
		List allMessages = new ArrayList();
		allMessages.add(new ThermalCancelReceiptCommand(printer, order));
		allMessages.add(new NovitusStatusTotalizersCommand(printer, order));
		if (printer.supportsMode(Mode.CASHIER_NAME)) {
			allMessages.add(new ThermalTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
		}
		// Math.abs lets a refund sum of either sign produce one refund line with a positive
		// amount.
		if (Math.abs(totalRefund) > 0.00) {
			allMessages.add(new ThermalRefundableDepositRefundLineCommand(printer, Math.abs(totalRefund), order));
		}
		// Start, collected lines and end are sent only when paid deposits sum above zero, so with
		// only refunded items the collected line commands are dropped. For example, a paid item at
		// 10.00 and a refunded item at 4.00 give a refund line of 4.00, then start, the deposit
		// lines and an end carrying 10.00.
		if (total > 0) {
			allMessages.add(new ThermalRefundableDepositStartCommand(printer, order));
			allMessages.addAll(messages);
			allMessages.add(new ThermalRefundableDepositEndCommand(printer, order, total, 0));
		}
		allMessages.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.refundable_deposit));
		return allMessages;
	}
	
	@Override
	public List getReport(CashReport report, Printer printer) {
		return new NovitusCashReportCommand(printer, report, app).getCommands();
	}
	
	/**
	 * The taxes map goes unchanged into a single set-VAT command.
	 */
	@Override
	public List getSetVatCommand(Map taxes, Printer printer) {
		List messages = new LinkedList();
		messages.add(new ThermalSetVatCommand(printer, taxes));
		return messages;
	}
	
	/**
	 * Mirrors getDepositConfirmation, using the settle variant of the Novitus builder and the same
	 * deposit_confirmation tag.
	 */
	@Override
	public List getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean refund) {
		List messages = new ArrayList();
		messages.add(new NovitusStatusTotalizersCommand(printer, order));
		messages.addAll(new NovitusSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, false).getCommands());
		if (refund) {
			messages.addAll(new NovitusSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, true).getCommands());
		}
		messages.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.deposit_confirmation));
		return messages;
	}
	
	/**
	 * Unlike the in-sequence totalizer queries above, this one carries no order.
	 */
	@Override
	public AbstractCommand getStatusTotalizers(Printer printer) {
		return new NovitusStatusTotalizersCommand(printer);
	}
	
	/**
	 * paymentTerminalInfo is not passed on; the report uses the current location from app.
	 */
	@Override
	public List getTerminalSettlementReport(TerminalSettlementReport terminalSettlementReport, PaymentTerminalInfo paymentTerminalInfo, Printer printer) {
		return new NovitusTerminalSettlementCommand(printer, terminalSettlementReport, app.getCurrentLocation(), app).getCommands();
	}
	
	/**
	 * The connection test is a fiscal id status query, with forceConnection passed through.
	 */
	@Override
	public AbstractCommand getTestCommand(Printer printer, boolean forceConnection) {
		return new NovitusStatusFiscalIdCommand(printer, forceConnection);
	}
	
	/**
	 * Receipt lines are built before the header because ThermalTransactionStartCommand needs the
	 * final line count.
	 */
	@Override
	public List getTransaction(Order order, Printer printer) {
		List lines = new LinkedList();
		List setMembers;
		int lineNo = 0;
		List<OrderItem> items = order.getOrderItems(true);
		for (OrderItem orderItem : items) {
			// A set flagged to print individually adds one line per active member with a positive
			// total and no line of its own; continue skips the parent check below.
			if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
				setMembers = orderItem.getActiveSetMembers();
				for (Object setMember : setMembers) {
					OrderItem child = (OrderItem) setMember;
					double total = child.getGrossPriceTotalWithGlobalDiscount();
					if (total > 0) {
						++lineNo;
						lines.add(new ThermalReceiptLineCommand(printer, app, child, lineNo, OrderPrintType.receipt));
					}
				}
				continue;
			}
			if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
				++lineNo;
				lines.add(new ThermalReceiptLineCommand(printer, app, orderItem, lineNo, OrderPrintType.receipt));
			}
		}
		List allMessages = new ArrayList();
		allMessages.add(new ThermalCancelReceiptCommand(printer, order));
		allMessages.add(new NovitusStatusTotalizersCommand(printer, order));
		if (printer.supportsMode(Mode.CASHIER_NAME)) {
			allMessages.add(new ThermalTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
		}
		allMessages.add(new ThermalTransactionStartCommand(printer, lines.size(), order.getTransactionId(), order));
		// The buyer tax id line is added only when the printer lacks DISABLE_TAX_ID and the
		// order's client yields a non-empty id.
		if (!printer.supportsMode(Mode.DISABLE_TAX_ID)) {
			String TaxID = PBLPrinterUtils.getOrderClientTaxID(order);
			if (!TextUtils.isEmpty(TaxID)) {
				allMessages.add(new ThermalTransactionBuyerTaxIDCommand(printer, order, TaxID));
			}
		}
		allMessages.addAll(lines);
		// A non-fiscal payment is printed as a discount, from the gross total by the non-fiscal
		// payment value, placed after all item lines and before the complex end.
		if (order.hasNonFiscalPayment()) {
			allMessages.add(new ThermalTransactionDiscountCommand(printer, order, order.getGrossPriceTotal(), order.getNonFiscalPaymentValue()));
		}
		allMessages.add(new ThermalTransactionEndComplexCommand(printer, order));
		return allMessages;
	}
	
	@Override
	public List getTransactionInvoice(Order order, Invoice invoice, boolean includePrinterTimestamp, Printer printer) {
		List lines = new LinkedList();
		// Invoices instead fold the non-fiscal payment into the amounts. A fresh Order loaded by
		// the same id gets a deposit discount equal to that value and is recalculated, and
		// everything below uses this copy.
		if (order.hasNonFiscalPayment()) {
			Order cloneOrder = new Order(order.getId());
			cloneOrder.refresh();
			try {
				double nonFiscalPaymentValue = cloneOrder.getNonFiscalPaymentValue();
				cloneOrder.addDepositDiscount(app, cloneOrder.getUser(), nonFiscalPaymentValue, "");
				Calc.calculateOrder(cloneOrder);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.toString(), e);
			}
			order = cloneOrder;
		}
		List setMembers;
		int lineNo = 0;
		lines.add(new ThermalCancelReceiptCommand(printer, order));
		lines.add(new NovitusStatusTotalizersCommand(printer, order));
		if (printer.supportsMode(Mode.CASHIER_NAME)) {
			lines.add(new ThermalTransactionLoginCashierCommand(printer, app, order.getCashier(), false));
		}
		lines.add(new ThermalInvoiceStartCommand(printer, order, invoice, app));
		// Gastronomic-service invoices list one line per active tax totalizer with a positive
		// total instead of single items; the pre-increment numbers them from 1.
		if (invoice.isGastronomicService()) {
			for (OrderTaxTotalizer taxTotalizer : order.getTaxTotalizers()) {
				if (taxTotalizer.isActive()) {
					if (taxTotalizer.getTotalPrice() > 0) {
						lines.add(new ThermalInvoiceLineTotalizerCommand(printer, taxTotalizer, ++lineNo, app));
					}
				}
			}
		} else {
			List<OrderItem> items = order.getOrderItems(true);
			// Follows the same item and set rules as getTransaction, but with invoice line
			// commands. The invoice start command takes no line count, so lines are appended
			// straight after it.
			for (OrderItem orderItem : items) {
				if (orderItem.isSet() && orderItem.isPrintItemsIndividually()) {
					setMembers = orderItem.getActiveSetMembers();
					for (Object setMember : setMembers) {
						OrderItem child = (OrderItem) setMember;
						double total = child.getGrossPriceTotalWithGlobalDiscount();
						if (total > 0) {
							++lineNo;
							lines.add(new ThermalInvoiceLineCommand(printer, app, child, lineNo));
						}
					}
					continue;
				}
				if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0) {
					++lineNo;
					lines.add(new ThermalInvoiceLineCommand(printer, app, orderItem, lineNo));
				}
			}
		}
		// Invoices end with ThermalTransactionEndCommand rather than the complex end used for
		// receipts, and no confirm command is appended.
		lines.add(new ThermalTransactionEndCommand(printer, order));
		return lines;
	}
	
	@Override
	public List getTransactionTrial(Order order, Printer printer) {
		return new NovitusOrderTransactionCommand(printer, order, app).initMessage();
	}
	
	@Override
	public List getUserNotification(Printer printer, UserNotification userNotification) {
		return new NovitusUserNotificationCommand(printer, userNotification).initMessage();
	}
	
	@Override
	public ThermalAbstractCommand getStatusSoftware(Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	/**
	 * Of the status queries, only transaction status and totalizers return commands in this
	 * factory.
	 */
	@Override
	public ThermalAbstractCommand getStatusTransaction(Printer printer) {
		return new ThermalStatusTransactionCommand(printer);
	}
	
	/**
	 * Produces header, barcode, end and a barcode confirm only for printers supporting BARCODE;
	 * otherwise it returns an empty list. The header and end share the first argument 22, as in
	 * the other non-fiscal slips.
	 */
	private List buildBarcodeCommands(Order order, Printer printer) {
		List allMessages = new LinkedList();
		if (printer.supportsMode(Mode.BARCODE)) {
			allMessages.add(new ThermalNFHeaderCommand(22, 2, printer, order));
			allMessages.add(new ThermalNFBarcodeCommand(printer, order.getBarcode()));
			allMessages.add(new ThermalNFEndCommand(22, printer));
			allMessages.add(new ThermalAppConfirmPrint(printer, order, OrderPrintType.barcode));
		}
		return allMessages;
	}
}
