/*
 * Builds the ordered ESC/POS command sequences that the POS sends to a receipt printer. These
 * cover receipts, invoices, kitchen and delivery tickets, card and loyalty slips, deposit slips,
 * cash reports, promos and test prints. Each builder appends commands to a LinkedList, so their
 * order is the print order. A typical list opens with an EPosStatusCommand flagged false, adds the
 * content, often a status command flagged true, then paper feed and cut. Every list built here
 * ends with an EPosAppConfirmPrint tagged with an OrderPrintType. Printer capabilities
 * (Mode.PRINT_NON_FISCAL_OLD_FORMAT, Mode.BARCODE) pick between text and bitmap layouts and decide
 * whether a barcode is added. Fiscal reports, cashier login and status queries throw
 * CommandNotSupportedException instead.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;

import com.google.zxing.WriterException;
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
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.escpos.EPosAppConfirmPrint;
import com.galmelor.poslib.printer.factories.escpos.EPosBarcodeCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosBitmapCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCardConfirmPrint;
import com.galmelor.poslib.printer.factories.escpos.EPosCardConfirmationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCartBitmapNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCartConfirmationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCartNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCashReportCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosCutCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosDeliveryBitmapNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosDeliveryNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosDirectBistroCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosKekemekeCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosKitchenBitmapNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosOpenDrawer;
import com.galmelor.poslib.printer.factories.escpos.EPosOrderConfirmationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosOrderInvoiceCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosOrderReturnCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosPaperFeedCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosPrintLinesCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosPrinterTestCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosQrPromoCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosStatusCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosTerminalSettlementCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosTestCommand;
import com.galmelor.poslib.printer.factories.escpos.EPosUserNotificationCommand;
import com.galmelor.poslib.printer.factories.escpos.EposCashEntryCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;
import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Package-private ESC/POS implementation of AbstractCommandFactory; some builders wrap their list
 * in a Transaction, while others return the bare List, following the signatures it overrides.
 */
class EscPosCommandFactory extends AbstractCommandFactory {

	/**
	 * The app passed here is used below as the inherited app field to reach the current location,
	 * the Android context and toasts, so it must be non-null.
	 */
	public EscPosCommandFactory(POSlibApp app) {
		super(app);
	}

	/**
	 * Prints one copy of the loyalty points slip; the trailing false goes to
	 * EPosPointsPaymentCommand, unlike getChargePoints, which uses the shorter constructor and
	 * prints two copies. No closing status-true command is queued here.
	 */
	@Override
	public Transaction getAddPoints(Order order, LoyaltyCard card, List transactions, double balance, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		list.add(new EPosPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, transactions, balance, app, false));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.card_points, order));
		return new Transaction(list);
	}

	/**
	 * No order is involved, so the status command gets null and EPosAppConfirmPrint uses its
	 * constructor without an order.
	 */
	@Override
	public Transaction getAutoDeliveryNotification(Cart cart, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, null, false));
		// Old-format printers get the text-based cart command, which takes only the application
		// context; all others get the bitmap variant, which takes the whole app.
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT))
			list.add(new EPosCartNotificationCommand(cart, printer, app.getCurrentLocation(), app.getApplicationContext()));
		else
			list.add(new EPosCartBitmapNotificationCommand(cart, printer, app.getCurrentLocation(), app));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.delivery));
		return new Transaction(list);
	}

	/**
	 * Always throws CommandNotSupportedException, so callers must not rely on cancelling a
	 * transaction through this factory.
	 */
	@Override
	public AbstractCommand getCancelTransactionCommand(int transaction_id, Printer printer) {
		throw new CommandNotSupportedException();
	}

	/**
	 * Starts with a 2-line feed before the cart number, and runs the status-true command before
	 * the final 5-line feed and cut; the confirmation carries a null order.
	 */
	@Override
	public List getCartNo(Printer printer, Cart cart) {
		List result = new LinkedList();
		result.add(new EPosPaperFeedCommand(printer, 2));
		result.add(new EPosCartConfirmationCommand(cart, printer, app.getApplicationContext()));
		result.add(new EPosStatusCommand(printer, null, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.short_no, null));
		return result;
	}
	
	/**
	 * Returns null rather than a list, so a caller that iterates the result must check for null
	 * first.
	 */
	@Override
	public List getOrderBarcode(Printer printer, Order order) {
		return null;
	}
	
	/**
	 * Queues the same cash entry slip twice, each followed by its own cut with no feed in between,
	 * so two separate copies come out; status true runs once, after both copies.
	 */
	@Override
	public List getCashEntryNotification(Printer printer, CashReportEntries entry) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, null, false));
		result.add(new EposCashEntryCommand(printer, entry, app));
		result.add(new EPosCutCommand(printer));
		result.add(new EposCashEntryCommand(printer, entry, app));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosStatusCommand(printer, null, true));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.cash_report));
		return result;
	}

	/**
	 * Two identical points slips, each fed 5 lines and cut; status true is queued only after the
	 * second copy, so it runs once for the pair.
	 */
	@Override
	public Transaction getChargePoints(Order order, LoyaltyCard card, List transactions, double balance, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		list.add(new EPosPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, transactions, balance, app));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosPointsPaymentCommand(printer, order, app.getCurrentLocation(), card, transactions, balance, app));
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.card_points, order));
		return new Transaction(list);
	}

	/**
	 * No paper feed is queued before the cut, so the slip is cut right after the status-true
	 * command.
	 */
	@Override
	public Transaction getCompletedNotification(Order order, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		list.add(new EPosCompletedNotificationCommand(printer, order, app));
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.completed, order));
		return new Transaction(list);
	}

	/**
	 * The card slip is built with PaymentTerminalTransactionType.CANCEL and the confirmation is
	 * tagged credit_card_canceled, the same tag used by refund and void.
	 */
	@Override
	public List getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, double money, boolean demo) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosCardConfirmationCommand(printer, context, PaymentTerminalTransactionType.CANCEL, location, order, paymentTerminalInfo, demo));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.credit_card_canceled, order));
		return result;
	}

	/**
	 * Sale slip built with PaymentTerminalTransactionType.SALE; in demo mode the
	 * EPosCardConfirmPrint step is left out and only the app confirmation follows the cut.
	 */
	@Override
	public List getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean demo) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosCardConfirmationCommand(printer, context, PaymentTerminalTransactionType.SALE, location, order, paymentTerminalInfo, demo));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		// EPosCardConfirmPrint gets the terminal info and sits before EPosAppConfirmPrint, so it
		// runs first when both are present.
		if (!demo)
			result.add(new EPosCardConfirmPrint(printer, paymentTerminalInfo, order, OrderPrintType.credit_card_confirmation));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.credit_card_confirmation, order));
		return result;
	}

	/**
	 * Same sequence as the cancel slip but with PaymentTerminalTransactionType.REFUND; the
	 * confirmation is still tagged credit_card_canceled.
	 */
	@Override
	public List getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean demo) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosCardConfirmationCommand(printer, context, PaymentTerminalTransactionType.REFUND, location, order, paymentTerminalInfo, demo));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.credit_card_canceled, order));
		return result;
	}

	/**
	 * Same sequence with PaymentTerminalTransactionType.VOID, also confirmed as
	 * credit_card_canceled.
	 */
	@Override
	public List getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo paymentTerminalInfo, boolean demo) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosCardConfirmationCommand(printer, context, PaymentTerminalTransactionType.VOID, location, order, paymentTerminalInfo, demo));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.credit_card_canceled, order));
		return result;
	}

	/**
	 * Custom, daily and monthly reports are not available on ESC/POS printers here; each of these
	 * methods throws CommandNotSupportedException on every call.
	 */
	@Override
	public List getCustomReport(Date from, Date to, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getDailyReport(Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getDailyReportData(int year, int month, String day, Printer printer) {
		throw new CommandNotSupportedException();
	}

	/**
	 * Delivery ticket for an order and its client; the layout choice follows the printer's
	 * old-format mode, as in the other notification builders.
	 */
	@Override
	public Transaction getDeliveryNotification(Order order, OrderClient orderClient, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT))
			list.add(new EPosDeliveryNotificationCommand(printer, order, app.getCurrentLocation(), orderClient, app.getApplicationContext()));
		else
			list.add(new EPosDeliveryBitmapNotificationCommand(printer, order, app.getCurrentLocation(), orderClient, app));
		// The barcode comes from order.getBarcode() and is only added when the printer reports
		// Mode.BARCODE; the 2-line feed separates it from the ticket body.
		if (printer.supportsMode(Mode.BARCODE)) {
			list.add(new EPosPaperFeedCommand(printer, 2));
			list.add(new EPosBarcodeCommand(order.getBarcode(), printer));
		}
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.delivery, order));
		return new Transaction(list);
	}

	/**
	 * The first slip is built with false as its last argument; with reprint a second slip flagged
	 * true follows, and both share the one deposit_confirmation app confirmation at the end.
	 */
	@Override
	public List getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean reprint) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosDepositConfirmationCommand(printer, order, invoiceSettings, app, false));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		// Each copy gets its own status-true, feed and cut, so with reprint two separate slips are
		// cut.
		if (reprint) {
			result.add(new EPosDepositConfirmationCommand(printer, order, invoiceSettings, app, true));
			result.add(new EPosStatusCommand(printer, order, true));
			result.add(new EPosPaperFeedCommand(printer, 5));
			result.add(new EPosCutCommand(printer));
		}
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.deposit_confirmation, order));
		return result;
	}

	/**
	 * Unlike the receipt and delivery builders, this adds the order barcode without checking
	 * Mode.BARCODE, so it is queued for every printer.
	 */
	@Override
	public List getDirectBistroPrint(Printer printer, Order order) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosDirectBistroCommand(printer, order, app));
		result.add(new EPosPaperFeedCommand(printer, 2));
		result.add(new EPosBarcodeCommand(order.getBarcode(), printer));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.client_card_code, order));
		return result;
	}
	
	/**
	 * Kitchen ticket for a group of items: a null place type is passed to the content command, and
	 * the confirmation is built without the order, unlike getKitchenNotification.
	 */
	@Override
	public Transaction getGroupKitchenNotification(List items, List notes, Order order, Printer printer, boolean reprint) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT))
			list.add(new EPosKitchenNotificationCommand(printer, order, items, notes, null, app, reprint));
		else
			list.add(new EPosKitchenBitmapNotificationCommand(printer, order, items, notes, null, app, reprint));
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.kitchen_notification));
		return new Transaction(list);
	}

	/**
	 * Queues only status, the return slip and the confirmation; no paper feed or cut command is
	 * added.
	 */
	@Override
	public Transaction getItemReturnCommand(Order order, User user, Set returnedOrderItemIds, Printer printer) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		list.add(new EPosOrderReturnCommand(printer, order, user, returnedOrderItemIds, app));
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.item_return, order));
		return new Transaction(list);
	}

	/**
	 * Shares the client_card_code confirmation tag with getDirectBistroPrint but prints no
	 * barcode.
	 */
	@Override
	public List getKekemekePrint(Printer printer, Order order) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosKekemekeCommand(printer, order, app));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.client_card_code, order));
		return result;
	}

	/**
	 * The text or bitmap layout is chosen from printer.supportsMode, and placeType is passed
	 * through to the content command; reprint is forwarded unchanged.
	 */
	@Override
	public Transaction getKitchenNotification(Mode mode, PlaceType placeType, List items, List notes, Order order, Printer printer, boolean reprint) {
		List<AbstractCommand> list = new LinkedList<AbstractCommand>();
		list.add(new EPosStatusCommand(printer, order, false));
		if (printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT))
			list.add(new EPosKitchenNotificationCommand(printer, order, items, notes, placeType, app, reprint));
		else
			list.add(new EPosKitchenBitmapNotificationCommand(printer, order, items, notes, placeType, app, reprint));
		list.add(new EPosStatusCommand(printer, order, true));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.kitchen_notification, order));
		return new Transaction(list);
	}

	@Override
	public AbstractCommand getLogOutCashier(Printer printer, User user) {
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getLoginCashier(Printer printer, User user) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getMonthlyReport(Printer printer) {
		throw new CommandNotSupportedException();
	}

	/**
	 * Returns a single drawer command on its own, not wrapped in a list or a Transaction.
	 */
	@Override
	public AbstractCommand getOpenDrawer(Printer printer) {
		return new EPosOpenDrawer(printer);
	}

	/**
	 * Short order-number slip: a 2-line lead feed, the confirmation text, then, when possible, the
	 * secondary order number drawn large as a bitmap.
	 */
	@Override
	public List getOrderShortReceiptNo(Printer printer, Order order) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosPaperFeedCommand(printer, 2));
		result.add(new EPosOrderConfirmationCommand(order, printer, app.getApplicationContext()));

		// A negative secondary number or an old-format printer means no bitmap is added. Otherwise
		// the number is zero-padded to three digits, for example 7 becomes "007" and 1234 stays
		// "1234". Locale.ENGLISH keeps Latin digits whatever the device locale is.
		int code = order.getSecondaryOrderNo();
		if (code > -1) {
			if (!printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT)) {
				String orderNumberText = String.format(Locale.ENGLISH, "%03d", code);
				// The bitmap bytes are rendered while the list is built, before any command is
				// sent to the printer.
				byte[] bm = EPosBitmapCommand.generateBitmapUltra(orderNumberText, printer);
				result.add(new EPosBitmapCommand(bm, printer));
			}
		}

		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.short_no, order));
		return result;
	}

	/**
	 * Free text lines: status true runs after the 5-line feed but before the cut.
	 */
	@Override
	public List getPrintLines(List lines, Printer printer) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, null, false));
		result.add(new EPosPrintLinesCommand(printer, lines, app));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosStatusCommand(printer, null, true));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.other));
		return result;
	}

	@Override
	public AbstractCommand getPrinterInfo(int baudRate, int parity, Printer printer) {
		throw new CommandNotSupportedException();
	}

	/**
	 * Test page sequence without a closing status-true command; tagged OrderPrintType.other.
	 */
	@Override
	public List getPrinterTest(Printer printer) {
		List list = new LinkedList();
		list.add(new EPosStatusCommand(printer, null, false));
		list.add(new EPosPrinterTestCommand(printer, app));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.other));
		return list;
	}

	/**
	 * Promo slip whose QR image is generated while the list is built; a WriterException propagates
	 * to the caller and no list is returned.
	 */
	@Override
	public List getQrPromoPrint(Printer printer, Order order) throws WriterException {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosQrPromoCommand(printer, app));
		result.add(new EPosPaperFeedCommand(printer, 2));

		// Reads the QR link from app.getCurrentLocation(), so a current location must be set; the
		// image bytes come from the printer's translateWidth() result.
		byte[] bm = printer.translateWidth().getQRCode(app.getCurrentLocation().getQrLink());
		result.add(new EPosBitmapCommand(bm, printer));

		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.other, order));
		return result;
	}

	/**
	 * Receipt copies and refundable deposit prints are not supported and throw
	 * CommandNotSupportedException.
	 */
	@Override
	public List getReceiptCopy(Printer printer, Order order, Date date) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getRefundableDepositPrint(Printer printer, Order order) {
		throw new CommandNotSupportedException();
	}

	/**
	 * Cash report slip with no order, so both status commands receive null.
	 */
	@Override
	public List getReport(CashReport report, Printer printer) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, null, false));
		result.add(new EPosCashReportCommand(printer, report, app));
		result.add(new EPosStatusCommand(printer, null, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.cash_report));
		return result;
	}
	
	/**
	 * Header and VAT programming are not supported on this printer type and throw
	 * CommandNotSupportedException.
	 */
	@Override
	public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
		throw new CommandNotSupportedException();
	}

	@Override
	public List getSetVatCommand(Map taxes, Printer printer) {
		throw new CommandNotSupportedException();
	}
	
	/**
	 * Same structure as getDepositConfirmation with the settle-deposit content command; with
	 * reprint a second copy flagged true is cut separately, and the confirmation tag is
	 * deposit_confirmation as well.
	 */
	@Override
	public List getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean reprint) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, false));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		if (reprint) {
			result.add(new EPosSettleDepositConfirmationCommand(printer, order, invoiceSettings, app, true));
			result.add(new EPosStatusCommand(printer, order, true));
			result.add(new EPosPaperFeedCommand(printer, 5));
			result.add(new EPosCutCommand(printer));
		}
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.deposit_confirmation, order));
		return result;
	}
	
	/**
	 * Every status query below throws CommandNotSupportedException; this factory reports status
	 * only through EPosStatusCommand inside the print lists.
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
	public AbstractCommand getStatusGeneral(boolean isFiscalized, Printer printer) {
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
	 * Settlement report for the payment terminal, built from the current location and the report;
	 * confirmed under the credit_card_confirmation tag.
	 */
	@Override
	public List getTerminalSettlementReport(TerminalSettlementReport terminalSettlementReport, PaymentTerminalInfo paymentTerminalInfo, Printer printer) {
		List list = new LinkedList();
		list.add(new EPosStatusCommand(printer, null, false));
		list.add(new EPosTerminalSettlementCommand(printer, app.getCurrentLocation(), terminalSettlementReport, app));
		list.add(new EPosStatusCommand(printer, null, true));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.credit_card_confirmation));
		return list;
	}

	/**
	 * Returns one test command, with the fiscal flag passed through unchanged.
	 */
	@Override
	public AbstractCommand getTestCommand(Printer printer, boolean fiscal) {
		return new EPosTestCommand(printer, fiscal);
	}

	/**
	 * Receipt: the transaction command gets false as its fourth argument, while
	 * getTransactionTrial passes true. Status true is queued twice, once right after the receipt
	 * body and again after the final 5-line feed, just before the cut.
	 */
	@Override
	public List getTransaction(Order order, Printer printer) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosOrderTransactionCommand(printer, order, app.getCurrentLocation(), false, app));
		result.add(new EPosStatusCommand(printer, order, true));
		if (printer.supportsMode(Mode.BARCODE)) {
			result.add(new EPosPaperFeedCommand(printer, 2));
			result.add(new EPosBarcodeCommand(order.getBarcode(), printer));
		}
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.receipt, order));
		return result;
	}

	/**
	 * Invoice: the first copy is built with false and, with reprint, a second copy with true
	 * follows. The second copy gets its own status, optional barcode, feed and cut, and one
	 * invoice confirmation closes the list.
	 */
	@Override
	public List getTransactionInvoice(Order order, Invoice invoice, boolean reprint, Printer printer) {
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosOrderInvoiceCommand(printer, order, invoice, app.getApplicationContext(), false));
		result.add(new EPosStatusCommand(printer, order, true));
		// The same Mode.BARCODE check is repeated for the reprint copy, so both copies carry the
		// barcode or neither does.
		if (printer.supportsMode(Mode.BARCODE)) {
			result.add(new EPosPaperFeedCommand(printer, 2));
			result.add(new EPosBarcodeCommand(order.getBarcode(), printer));
		}
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosCutCommand(printer));
		if (reprint) {
			result.add(new EPosOrderInvoiceCommand(printer, order, invoice, app.getApplicationContext(), true));
			result.add(new EPosStatusCommand(printer, order, true));
			if (printer.supportsMode(Mode.BARCODE)) {
				result.add(new EPosPaperFeedCommand(printer, 2));
				result.add(new EPosBarcodeCommand(order.getBarcode(), printer));
			}
			result.add(new EPosPaperFeedCommand(printer, 5));
			result.add(new EPosCutCommand(printer));
		}
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.invoice, order));
		return result;
	}

	/**
	 * The toast is shown as soon as the list is requested, before anything is printed; the
	 * transaction command gets true as its fourth argument.
	 */
	@Override
	public List getTransactionTrial(Order order, Printer printer) {
		app.showToast(R.string.printer_trial_printing, 0, new Object[0]);
		List result = new LinkedList();
		result.add(new EPosStatusCommand(printer, order, false));
		result.add(new EPosOrderTransactionCommand(printer, order, app.getCurrentLocation(), true, app));
		// The barcode placement matches getTransaction, but here status true comes only after the
		// 5-line feed, followed by an extra 2-line feed before the cut.
		if (printer.supportsMode(Mode.BARCODE)) {
			result.add(new EPosPaperFeedCommand(printer, 2));
			result.add(new EPosBarcodeCommand(order.getBarcode(), printer));
		}
		result.add(new EPosPaperFeedCommand(printer, 5));
		result.add(new EPosStatusCommand(printer, order, true));
		result.add(new EPosPaperFeedCommand(printer, 2));
		result.add(new EPosCutCommand(printer));
		result.add(new EPosAppConfirmPrint(printer, OrderPrintType.trial, order));
		return result;
	}

	/**
	 * User notification slip with no order, so status gets null and no closing status-true command
	 * is queued before the feed and cut.
	 */
	@Override
	public List getUserNotification(Printer printer, UserNotification userNotification) {
		List list = new LinkedList();
		list.add(new EPosStatusCommand(printer, null, false));
		list.add(new EPosUserNotificationCommand(printer, userNotification));
		list.add(new EPosPaperFeedCommand(printer, 5));
		list.add(new EPosCutCommand(printer));
		list.add(new EPosAppConfirmPrint(printer, OrderPrintType.other));
		return list;
	}
}
