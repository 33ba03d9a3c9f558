/*
 * Turns point-of-sale objects such as orders, carts, cash reports and card-terminal results into
 * ordered lists of printer commands, or into Transaction objects, for one printer command set.
 * Most non-fiscal printouts go to a single builder class, which returns its commands through
 * getCommands() or initMessage(). Fiscal receipts and invoices are put together here, one command
 * at a time, in a fixed order: a status check, a bill or invoice start, item lines, the sum, an
 * optional discount, the end-sum, the cashier, fiscal payments, the order number, barcode commands
 * and the bill end. Requests this command set does not offer throw CommandNotSupportedException,
 * and getTestCommand and getOrderBarcode return null.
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
import com.galmelor.poslib.db.beans.Payment;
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
import com.galmelor.poslib.printer.factories.exorigo.ExorigoAppConfirmPrint;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillBarcodeCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillCashierCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillDepositLineCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillDiscountCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillEndCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillEndSumCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillLineCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillLineTotalizerCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillOrderNumberCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillPaymentCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillStartCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillSumCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoBillTransactionBuyerTaxIDCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoCancelAllReceiptCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoCancelReceiptCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoDailyReportCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoDepositBillStartCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoInvoiceClientDetailsCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoInvoiceClientNipCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoInvoiceStartCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoPeriodReportCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoPrintStatusCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoSetHeaderCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoSetVatCommand;
import com.galmelor.poslib.printer.factories.exorigo.fiscal.ExorigoStatusCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCartNotificationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCashEntryCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCashReportCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCompletedNotificationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCreditCardCancelCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoCreditCardPaymentConfirmationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoDeliveryCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoDirectBistroPrintCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoKekemekePrintCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoKitchenNotificationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoNFEmptyLineCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoNFEndCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoNFLineCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoNFStartCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoOrderTransactionCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoPointsPaymentCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoQrPromoPrintCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoSettleDepositConfirmationCommand;
import com.galmelor.poslib.printer.factories.exorigo.nonfiscal.ExorigoUserNotificationCommand;
import com.galmelor.poslib.utils.AsciiArt;
import com.galmelor.poslib.utils.PBLPrinterUtils;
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
 * Declares no fields of its own, and every method builds new command objects on each call. Two
 * calls therefore never share command instances, even for the same order and printer.
 */
class ExorigoCommandFactory
        extends AbstractCommandFactory
{

	/**
	 * The app handed to the superclass is read later as this.app, for the current location, the
	 * application context, toasts and as an argument to many command builders.
	 */
	public ExorigoCommandFactory(POSlibApp app)
	{
		super(app);
	}

    /**
     * Returns an empty list when the printer lacks BARCODE mode, so both fiscal builders can
     * addAll the result without their own check. When present, the barcode command is queued after
     * the order number and before the bill end.
     */
    public final List<AbstractCommand> barcodeCommands(Order order, Printer printer) {
        List<AbstractCommand> result = new LinkedList<AbstractCommand>();
        if (printer.supportsMode(Mode.BARCODE)) {
            result.add(new ExorigoBillBarcodeCommand(printer, order));
        }
        return result;
    }

    /**
     * Uses the same builder as getChargePoints but passes an extra trailing false. Any difference
     * in the printout comes from that flag inside the command class. The location is always the
     * app's current location, never one taken from the order.
     */
    @Override
    public Transaction getAddPoints(Order order, LoyaltyCard loyalty_card, List reward_classes, double price, Printer printer) {
    	return new ExorigoPointsPaymentCommand(printer, order, this.app.getCurrentLocation(), loyalty_card, reward_classes,
                price, this.app, false).initMessage();
    }

    /**
     * The notification is built from a cart rather than an order, and initMessage() yields the
     * Transaction returned to the caller.
     */
    @Override
    public Transaction getAutoDeliveryNotification(Cart cart, Printer printer)
    {
		return new ExorigoCartNotificationCommand(printer, cart, this.app).initMessage();
    }

    /**
     * printer_no is not read, so the same cancel-all command is returned whatever printer number
     * is given.
     */
    @Override
    public AbstractCommand getCancelTransactionCommand(int printer_no, Printer printer) {
        return new ExorigoCancelAllReceiptCommand(printer);
    }

	/**
	 * Throws CommandNotSupportedException for every call.
	 */
	@Override
	public List<AbstractCommand> getCartNo(Printer printer, Cart cart)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCashEntryNotification(Printer printer, CashReportEntries entries)
	{
		// LinkedList keeps the commands in insertion order, and that order is the print order.
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		
		// The same cash-entry printout is built twice from the same entries, so its commands are
		// queued back to back as two identical copies.
		commands.addAll(new ExorigoCashEntryCommand(printer, entries, this.app).getCommands());
		commands.addAll(new ExorigoCashEntryCommand(printer, entries, this.app).getCommands());
        // Queued after both copies, with a null order and the cash_report print type, because a
        // cash entry belongs to no order.
        commands.add(new ExorigoAppConfirmPrint(printer, null, OrderPrintType.cash_report));
		return commands;
	}

    @Override
    public Transaction getChargePoints(Order order, LoyaltyCard loyalty_card, List reward_classes, double price, Printer printer) {
    	// Unlike getAddPoints, this calls the builder constructor without the trailing boolean.
    	return new ExorigoPointsPaymentCommand(printer, order, this.app.getCurrentLocation(), loyalty_card, reward_classes, price, this.app).initMessage();
    }

	@Override
	public Transaction getCompletedNotification(Order order, Printer printer)
	{
		return new ExorigoCompletedNotificationCommand(printer, order, this.app).initMessage();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer,
        PaymentTerminalInfo pti, double transaction_amount, boolean copy)
	{
		// context is not read. The cancelled amount comes from transaction_amount, not from the
		// order, and copy is passed through to the builder.
		return new ExorigoCreditCardCancelCommand(printer, this.app, transaction_amount, location, order, copy, pti).getCommands();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer,
        PaymentTerminalInfo pti, boolean copy)
	{
		// Sale, refund and void confirmations all use this one builder and differ only in the
		// PaymentTerminalTransactionType constant. context is not read in any of the three.
		return new ExorigoCreditCardPaymentConfirmationCommand(printer, this.app, PaymentTerminalTransactionType.SALE, pti, location, copy, order).getCommands();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer,
        PaymentTerminalInfo pti, boolean copy)
	{
		// Same builder as the sale confirmation, with REFUND as the type.
		return new ExorigoCreditCardPaymentConfirmationCommand(printer, this.app, PaymentTerminalTransactionType.REFUND, pti, location, copy, order).getCommands();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer,
        PaymentTerminalInfo pti, boolean copy)
	{
		// Same builder as the sale confirmation, with VOID as the type.
		return new ExorigoCreditCardPaymentConfirmationCommand(printer, this.app, PaymentTerminalTransactionType.VOID, pti, location, copy, order).getCommands();
	}

	@Override
	public List<AbstractCommand> getCustomReport(Date start, Date end, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		// The whole start to end range goes to a single period-report command. Checking the dates,
		// such as start after end, is left to that command.
		commands.add(new ExorigoPeriodReportCommand(printer, start, end));
		return commands;
	}

	@Override
	public List<AbstractCommand> getDailyReport(Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		// The daily report is one command that needs no order or date.
		commands.add(new ExorigoDailyReportCommand(printer));
		return commands;
	}

	@Override
	public AbstractCommand getDailyReportData(int firstValue, int secondValue, String text, Printer printer)
	{
		// Throws CommandNotSupportedException whatever the arguments.
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer)
	{
		// Passes the client as a separate argument rather than reading it from the order.
		return new ExorigoDeliveryCommand(printer, order, client, this.app).initMessage();
	}

	@Override
	public List<AbstractCommand> getDepositConfirmation(Order depositOrder, InvoiceSettings settings, Printer targetPrinter, boolean copy)
	{
		List<AbstractCommand> commands = new ArrayList<AbstractCommand>();
        Printer printer = targetPrinter;
        Order order = depositOrder;
        OrderPrintType printType = OrderPrintType.deposit_confirmation;
		// The status command goes first so the printer state is checked before any confirmation
		// lines are sent.
		commands.add(new ExorigoStatusCommand(printer, order, printType));
		// The first copy is built with false as its last argument. When copy is set, a second set
		// built with true follows, so the copy printout comes right after the original.
		commands.addAll(new ExorigoDepositConfirmationCommand(printer, order, settings, this.app, false).getCommands());
		if (copy)
		{
			commands.addAll(new ExorigoDepositConfirmationCommand(printer, order, settings, this.app, true).getCommands());
		}
        // Queued last so it follows every printed line, including the optional copy.
        commands.add(new ExorigoAppConfirmPrint(printer, order, printType));
		return commands;
	}

	@Override
	public List<AbstractCommand> getDirectBistroPrint(Printer printer, Order order)
	{
		// Delegates the whole printout to its builder and returns what initMessage() gives without
		// adding status or confirmation commands.
		return new ExorigoDirectBistroPrintCommand(printer, order, this.app).initMessage();
	}

	@Override
	public Transaction getGroupKitchenNotification(List<OrderItem> items_created, List<OrderItem> items_cancelled,
        Order order, Printer printer, boolean reprint)
	{
		// Passes null where getKitchenNotification passes a place type, so group notifications
		// carry no place type into the builder.
		return new ExorigoKitchenNotificationCommand(printer, order, items_created, items_cancelled, null, this.app, reprint).initMessage();
	}

	@Override
	public Transaction getItemReturnCommand(Order order, User user, Set<OrderItem> set, Printer printer)
	{
		// Item returns are not offered by this command set.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getKekemekePrint(final Printer printer, final Order order)
	{
		// Delegates the whole printout to its builder and returns the result of initMessage()
		// directly.
		return new ExorigoKekemekePrintCommand(printer, order, this.app).initMessage();
	}

	@Override
	public Transaction getKitchenNotification(Mode mode, final PlaceType placeType, final List<OrderItem> items_created, final List<OrderItem> items_cancelled,
		final Order order, final Printer printer, boolean reprint)
	{
		// mode is not read. Only placeType, both item lists, the order, the printer and the
		// reprint flag reach the builder.
		return new ExorigoKitchenNotificationCommand(printer, order, items_created, items_cancelled, placeType, this.app, reprint).initMessage();
	}

	@Override
	public AbstractCommand getLogOutCashier(Printer printer, User user)
	{
		// Cashier log-out is not offered.
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getLoginCashier(Printer printer, User user)
	{
		// Cashier log-in is not offered.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getMonthlyReport(Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		// One monthly-report command, wrapped in a list to match the factory's list-returning
		// report methods.
		commands.add(new ExorigoMonthlyReportCommand(printer));
		return commands;
	}

	@Override
	public AbstractCommand getOpenDrawer(Printer printer)
	{
		// Returns a single drawer command that is not wrapped in a list.
		return new ExorigoOpenDrawerCommand(printer);
	}

	@Override
	public List<AbstractCommand> getOrderShortReceiptNo(Printer printer, Order order)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        OrderPrintType printType = OrderPrintType.short_no;
        OrderPrintType orderPrintType = printType;
		// A secondary number of -1 or lower produces an empty list, so nothing is printed. Zero
		// and any larger number print.
		int receipt_no = order.getSecondaryOrderNo();
		if (receipt_no > -1)
		{
            // The sequence is status, non-fiscal start, the transaction id line, an empty line,
            // the large-digit rows, another empty line, non-fiscal end and app confirmation.
            commands.add(new ExorigoStatusCommand(printer, order, orderPrintType));
            commands.add(new ExorigoNFStartCommand(printer, "50", order, printType));
			// The number is zero-padded to at least three digits before being drawn: 7 becomes
			// "007", 42 becomes "042" and 1234 stays "1234". Locale.ENGLISH keeps the digits ASCII
			// whatever the device locale.
			char[][] asciiart = AsciiArt.getAsciiArt(
				String.format(Locale.ENGLISH,
					"%03d",
                    receipt_no),
				30);
            commands.add(new ExorigoNFLineCommand(printer, "50", "11", printType, order.getTransactionId()));
			commands.add(new ExorigoNFEmptyLineCommand(printer, "50", printType));
			// Each row of the character grid becomes its own non-fiscal text line, printed top to
			// bottom in array order.
			for (char[] line: asciiart)
			{
                commands.add(new ExorigoNFLineCommand(printer, "50", "11", printType, new String(line)));
			}
			commands.add(new ExorigoNFEmptyLineCommand(printer, "50", printType));
            commands.add(new ExorigoNFEndCommand(printer, order, printType));
            commands.add(new ExorigoAppConfirmPrint(printer, order, printType));
		}
		return commands;
	}

	@Override
	public List<AbstractCommand> getPrintLines(List<String> lines, Printer printer)
	{
		// Printing arbitrary text lines is not offered.
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getPrinterInfo(int infoType, int infoIndex, Printer printer)
	{
		// Printer info queries are not offered.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getPrinterTest(Printer printer)
	{
        OrderPrintType printType = OrderPrintType.other;
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
        // The test opens a bill with a null order and adds two bill-line commands built from the
        // indices 1 and 2.
        commands.add(new ExorigoBillStartCommand(printer, null));
        commands.add(new ExorigoBillLineCommand(printer, 1, printType));
        commands.add(new ExorigoBillLineCommand(printer, 2, printType));
        // Closes with the cancel-receipt command, with null order and null status, instead of a
        // bill-end command.
        commands.add(new ExorigoCancelReceiptCommand(printer, null, null));
		return commands;
	}

	@Override
	public List<AbstractCommand> getQrPromoPrint(Printer printer, Order order)
	{
		// order is not read. The promo printout is built from the printer and the app alone.
		return new ExorigoQrPromoPrintCommand(printer, this.app).initMessage();
	}

	@Override
	public List<AbstractCommand> getReceiptCopy(Printer printer, Order order, Date transactionDateTime)
	{
		// Receipt copies are not offered, whatever the transaction date.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getRefundableDepositPrint(Printer printer, Order order)
	{
		List<AbstractCommand> commands = new ArrayList<AbstractCommand>();
		OrderPrintType printType = OrderPrintType.refundable_deposit;
		// Unlike getTransaction, this deposit bill has no sum, payment, order-number or barcode
		// commands. It goes straight from deposit lines to the bill end.
		commands.add(new ExorigoStatusCommand(printer, order, printType));
		// Kept in a variable because the cancel command that follows is given this same instance.
		ExorigoPrintStatusCommand statusCommand = new ExorigoPrintStatusCommand(printer, order, printType);
		commands.add(statusCommand);
		commands.add(new ExorigoCancelReceiptCommand(printer, order, statusCommand));
		commands.add(new ExorigoDepositBillStartCommand(printer, order));
		// Only items whose isRefundableDeposit() is true get a deposit line, in the order
		// getOrderItems(true) returns them. An order with none still prints a bill start and end
		// with no lines.
		List<OrderItem> items = order.getOrderItems(true);
		for (OrderItem refundableDepositItem: items) {
			if (refundableDepositItem.isRefundableDeposit()) {
				commands.add(new ExorigoBillDepositLineCommand(printer, order, refundableDepositItem));
				if (refundableDepositItem.getStatus() == Status.refunded_refundable_deposit) {
					double depositPrice = refundableDepositItem.getGrossPriceTotalWithGlobalDiscount();
				}
				else if (refundableDepositItem.getStatus() == Status.paid_refundable_deposit) {
					double depositPrice = refundableDepositItem.getGrossPriceTotalWithGlobalDiscount();
				}
			}
		}
		commands.add(new ExorigoBillEndCommand(printer, order));
		return commands;
	}

	@Override
	public List<AbstractCommand> getReport(CashReport ocr, Printer printer)
	{
		// The whole cash report is built by one builder, and its command list is returned
		// unchanged.
		return new ExorigoCashReportCommand(printer, ocr, this.app).getCommands();
	}

	@Override
	public AbstractCommand getSetHeaderCommand(Location location, Printer printer) {
		// The header always uses the print type other, since it is not tied to any order.
		return new ExorigoSetHeaderCommand(printer, location, OrderPrintType.other);
	}

	@Override
	public List<AbstractCommand> getSetVatCommand(Map vatRateMap, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		// The VAT rate map goes as-is to a single command, and the factory does not check its
		// entries.
		commands.add(new ExorigoSetVatCommand(printer, vatRateMap));
		return commands;
	}

	@Override
	public List<AbstractCommand> getSettleDepositConfirmation(
		Order depositOrder, InvoiceSettings settings, Printer targetPrinter, boolean copy)
	{
		List<AbstractCommand> commands = new ArrayList<AbstractCommand>();

		Printer printer = targetPrinter;
		Order order = depositOrder;
		OrderPrintType printType = OrderPrintType.deposit_confirmation;
		// Same layout as getDepositConfirmation: status first, the original, an optional copy
		// flagged true, and app confirmation last. Only the builder class differs.
		commands.add(new ExorigoStatusCommand(printer, order, printType));
		commands.addAll(new ExorigoSettleDepositConfirmationCommand(printer, order, settings, this.app, false).getCommands());
		if (copy)
		{
			commands.addAll(new ExorigoSettleDepositConfirmationCommand(printer, order, settings, this.app, true).getCommands());
		}
		commands.add(new ExorigoAppConfirmPrint(printer, order, printType));
		return commands;
	}

	@Override
	public AbstractCommand getStatusCounters(Printer printer)
	{
		// Counter status is not offered. The device, general, memory, software, totalizer and
		// transaction status queries below throw in the same way.
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusDevice(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusGeneral(boolean flag, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusMemory(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusSoftware(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusTotalizers(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusTransaction(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getTestCommand(Printer printer, boolean flag)
	{
		// Returns null instead of throwing, so callers get no command and must handle null
		// themselves.
		return null;
	}

	@Override
	public List<AbstractCommand> getTerminalSettlementReport(TerminalSettlementReport tsr, PaymentTerminalInfo pti, Printer printer)
	{
		// Terminal settlement reports are not offered.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getTransaction(Order order, Printer printer)
	{
		// Item lines are collected first into their own list so they can be inserted after the
		// bill start and the optional buyer tax ID.
		List<AbstractCommand> items_commands = new LinkedList<AbstractCommand>();
		for (OrderItem item: order.getOrderItems(true))
		{
			// A set marked to print items individually is replaced by its active members, and the
			// set line itself is not printed. For example, a set with members priced 12.00, 8.00
			// and 0.00 gives two lines.
			if (item.isSet() && item.isPrintItemsIndividually())
			{
				for (OrderItem set_item: item.getActiveSetMembers())
				{
					// Only lines whose gross total after the global discount is above zero are
					// printed. Free or negative-priced members are skipped.
					if (set_item.getGrossPriceTotalWithGlobalDiscount() > 0.0d)
					{
						items_commands.add(new ExorigoBillLineCommand(printer, this.app, set_item, OrderPrintType.receipt, order));
					}
				}
			}
			else if (item.getGrossPriceTotalWithGlobalDiscount() > 0.0d)
			{
				items_commands.add(new ExorigoBillLineCommand(printer, this.app, item, OrderPrintType.receipt, order));
			}
		}
        Printer printer1 = printer;
        Order order1 = order;
        OrderPrintType printType = OrderPrintType.receipt;
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		// The status check, the print-status query and a cancel of any open receipt all come
		// before the bill start. The cancel command is given the print-status command so the two
		// are linked.
		commands.add(new ExorigoStatusCommand(printer1, order1, printType));
		ExorigoPrintStatusCommand status_command = new ExorigoPrintStatusCommand(printer1, order1, printType);
		commands.add(status_command);
		commands.add(new ExorigoCancelReceiptCommand(printer1, order1, status_command));
		commands.add(new ExorigoBillStartCommand(printer1, order1));
		// The buyer tax ID is added only when the printer lacks DISABLE_TAX_ID mode and the ID is
		// non-empty. TextUtils.isEmpty treats both null and "" as empty.
		if (!printer1.supportsMode(Mode.DISABLE_TAX_ID))
		{
			String buyer_id = PBLPrinterUtils.getOrderClientTaxID(order);
			if (!TextUtils.isEmpty(buyer_id))
			{
				commands.add(new ExorigoBillTransactionBuyerTaxIDCommand(printer1, order1, buyer_id));
			}
		}
		commands.addAll(items_commands);
        commands.add(new ExorigoBillSumCommand(printer1, order1));
		// When part of the order was paid non-fiscally, that amount goes into a discount command
		// placed between the sum and the end-sum. For example, a 100.00 order with 30.00 paid
		// non-fiscally gives a discount command carrying 30.00.
		if (order1.hasNonFiscalPayment()) {
            double fiscalPaymentValue = order1.getNonFiscalPaymentValue();
            commands.add(new ExorigoBillDiscountCommand(printer1, order1, fiscalPaymentValue));
        }
        commands.add(new ExorigoBillEndSumCommand(printer1, order1));
		// The cashier line is printed only on printers that support CASHIER_NAME mode.
		if (printer1.supportsMode(Mode.CASHIER_NAME))
		{
            commands.add(new ExorigoBillCashierCommand(printer1, order1, order1.getCashier(), this.app));
		}
        // Only fiscal payments become payment commands. Non-fiscal ones appear only through the
        // discount above.
        for (Payment payment: order1.getActivePayments())
		{
			if (payment.isFiscal())
			{
                commands.add(new ExorigoBillPaymentCommand(printer1, order1, payment));
			}
		}
        // The order number comes after the payments and before any barcode. The bill end must stay
        // last because it closes the receipt.
        commands.add(new ExorigoBillOrderNumberCommand(printer1, order1));
        commands.addAll(barcodeCommands(order, printer));
        commands.add(new ExorigoBillEndCommand(printer1, order1));
        return commands;
    }

	@Override
	public List<AbstractCommand> getTransactionInvoice(Order order, Invoice invoice, boolean copy, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();
		List<AbstractCommand> items_commands = new LinkedList<AbstractCommand>();
		// For a gastronomic-service invoice the lines come from active tax totalizers with a
		// positive total, not from items. A totalizer with zero total or one that is inactive is
		// skipped.
		if (invoice.isGastronomicService())
		{
			for (OrderTaxTotalizer ott: order.getTaxTotalizers())
			{
				if (ott.isActive() && ott.getTotalPrice() > 0.0d)
				{
					items_commands.add(new ExorigoBillLineTotalizerCommand(printer, ott, this.app));
				}
			}
		}
		else
		{
			// Otherwise item selection matches getTransaction, including set expansion and the
			// above-zero filter, but lines are tagged with the invoice print type.
			for (OrderItem item: order.getOrderItems(true))
			{
				if (item.isSet() && item.isPrintItemsIndividually())
				{
					for (OrderItem set_item: item.getActiveSetMembers())
					{
						if (set_item.getGrossPriceTotalWithGlobalDiscount() > 0.0d)
						{
							items_commands.add(new ExorigoBillLineCommand(printer, this.app, set_item, OrderPrintType.invoice, order));
						}
					}
				}
				else if (item.getGrossPriceTotalWithGlobalDiscount() > 0.0d)
				{
					items_commands.add(new ExorigoBillLineCommand(printer, this.app, item, OrderPrintType.invoice, order));
				}
			}
		}
        Printer printer1 = printer;
        Order order1 = order;
		// Unlike receipts, there is no print-status query, no cancel of an open document and no
		// buyer tax-ID command. The invoice start takes the place of the bill start, and copy is
		// not read.
		commands.add(new ExorigoStatusCommand(printer1, order1, OrderPrintType.invoice));
		commands.add(new ExorigoInvoiceStartCommand(printer1, invoice, order1));
		commands.addAll(items_commands);
		commands.add(new ExorigoBillSumCommand(printer1, order1));
		// Non-fiscal payments are handled as in getTransaction: their value becomes a discount
		// command between the sum and the end-sum.
		if (order1.hasNonFiscalPayment()) {
            double fiscalPaymentValue = order1.getNonFiscalPaymentValue();
            commands.add(new ExorigoBillDiscountCommand(printer1, order1, fiscalPaymentValue));
        }
        commands.add(new ExorigoBillEndSumCommand(printer1, order1));
		if (printer1.supportsMode(Mode.CASHIER_NAME))
		{
            commands.add(new ExorigoBillCashierCommand(printer1, order1, order1.getCashier(), this.app));
		}
        for (Payment payment: order1.getActivePayments())
		{
			if (payment.isFiscal())
			{
                commands.add(new ExorigoBillPaymentCommand(printer1, order1, payment));
			}
		}
        // The client details and the client NIP follow the payments and come before the order
        // number, barcode and bill end.
        commands.add(new ExorigoInvoiceClientDetailsCommand(printer1, order1, invoice, this.app));
        commands.add(new ExorigoInvoiceClientNipCommand(printer1, order1, invoice));
        commands.add(new ExorigoBillOrderNumberCommand(printer1, order1));
        commands.addAll(barcodeCommands(order, printer));
        commands.add(new ExorigoBillEndCommand(printer1, order1));
        return commands;
    }

	@Override
	public List<AbstractCommand> getTransactionTrial(Order order, Printer printer)
	{
		// A toast is shown before any commands are built, so it appears even if building them
		// fails.
		this.app.showToast(R.string.printer_trial_printing, 0, new Object[0]);
		
		// The trial printout uses the app's current location and application context, not values
		// taken from the order.
		return new ExorigoOrderTransactionCommand(printer, order, this.app.getCurrentLocation(),
                this.app.getApplicationContext()).getCommands();
	}

	@Override
	public List<AbstractCommand> getUserNotification(Printer printer, UserNotification user_notifiaction)
	{
		// The notification goes straight to its builder, and its command list is returned
		// unchanged.
		return new ExorigoUserNotificationCommand(printer, user_notifiaction).getCommands();
	}

	@Override
	public List<AbstractCommand> getOrderBarcode(Printer printer,
			Order order) {
		// Returns null instead of a list, so callers must check for null before iterating.
		return null;
	}
}
