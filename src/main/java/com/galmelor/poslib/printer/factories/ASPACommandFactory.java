/*
 * Builds ordered command lists for the ASPA printer, one method per print job the base factory
 * defines. Most jobs follow one sequence: a connect command only while the static CONNECTED flag
 * is false, a cancel-all command, an open command, the body lines, a close command, and finally an
 * app-confirm command tagged with the job's OrderPrintType. Sales receipts use the fiscal
 * transaction commands, with item and payment amounts handled in whole hundredths so that the
 * payments add up to the item total. Invoices, trial receipts, cash reports, kitchen tickets and
 * user notifications use the non-fiscal open/close pair. Many operations throw
 * CommandNotSupportedException, and two return null.
 */
package com.galmelor.poslib.printer.factories;

import android.content.Context;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AbstractBean;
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
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.aspa.ASPAAppConfirmPrint;
import com.galmelor.poslib.printer.factories.aspa.ASPACancelAllCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPACashEntryCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPAConnectCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPACustomReportCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPADailyReportCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPAInvoiceHelper;
import com.galmelor.poslib.printer.factories.aspa.ASPAKitchenHelper;
import com.galmelor.poslib.printer.factories.aspa.ASPAMonthlyReportCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPANonFiscalCloseCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPANonFiscalKitchenCloseCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPANonFiscalOpenCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPANonFiscalPrintLineCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPAOpenDrawerCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPAReportHelper;
import com.galmelor.poslib.printer.factories.aspa.ASPAReturnCloseCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPAReturnItemCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionCloseCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionDayInformationCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionItemCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionNonFiscalCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionOpenCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionPaymentCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATransactionSubTotalCommand;
import com.galmelor.poslib.printer.factories.aspa.ASPATrialReceiptHelper;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ASPACommandFactory extends AbstractCommandFactory
{
	/**
	 * Static, so every factory instance shares it; this class only reads it. It is checked when a
	 * list is built, not when the list runs, so a list built while it is false always starts with
	 * a connect command.
	 */
	public static boolean CONNECTED;

	public ASPACommandFactory(POSlibApp app)
	{
		super(app);
	}

	// Spaces filling the rest of a 42-character line after the given length
	public static String getPadding(int length)
	{
		StringBuilder builder = new StringBuilder();
		// Spaces needed to reach 42: a length of 30 gives 12 spaces, and a length of 42 or more
		// gives an empty string.
		int pad = 42 - length;
		// Without this guard a negative pad would simply skip the loop, so the check only makes
		// the empty-result case explicit.
		if (pad > 0)
		{
			for (int i = 0; i < pad; i++)
			{
				builder.append(" ");
			}
		}

		return builder.toString();
	}

	@Override
	public AbstractCommand getTestCommand(Printer printer, boolean connect)
	{
		// Returns null instead of throwing, unlike the unsupported operations below, so a caller
		// gets no command and no exception.
		return null;
	}

	@Override
	public AbstractCommand getStatusGeneral(boolean includePrinter, Printer printer)
	{
		// Each method that throws CommandNotSupportedException has no ASPA counterpart; the
		// exception is raised when the command is requested, before anything is sent to the
		// printer.
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getLogOutCashier(Printer printer, User cashier)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getLoginCashier(Printer printer, User cashier)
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
	public AbstractCommand getStatusCounters(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusMemory(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getDailyReportData(int viewNo, int entries, String text, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusSoftware(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getStatusDevice(Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getQrPromoPrint(Printer printer, Order order)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getOrderBarcode(Printer printer, Order order) {
		// Returns a null list rather than an empty one or an exception, so a caller iterating the
		// result must check for null first.
		return null;
	}

	@Override
	public List<AbstractCommand> getOrderShortReceiptNo(Printer printer, Order order)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCartNo(Printer printer, Cart cart)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getAutoDeliveryNotification(Cart cart, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getDeliveryNotification(Order order, OrderClient client, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getCompletedNotification(Order order, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getChargePoints(Order order, LoyaltyCard loyaltyCard, List<OrderItem> items, double discount, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getAddPoints(Order order, LoyaltyCard loyaltyCard, List<OrderItem> items, double discount, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public Transaction getKitchenNotification(Mode mode, PlaceType placeType, List<OrderItem> items, List<OrderItem> orderItems, Order order, Printer printer, boolean printAll)
	{
		// Kitchen tickets are printed as a non-fiscal document: connect if needed, cancel-all,
		// non-fiscal open, body lines from the kitchen helper, then a kitchen-specific close.
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.kitchen_notification));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.kitchen_notification));
		commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.kitchen_notification));
		// Both item lists, the place type and printAll go to the helper, which produces the body
		// lines placed between the open and close commands.
		commands.addAll(ASPAKitchenHelper.initKitchenCommands(OrderPrintType.kitchen_notification, printer, order, app, items, orderItems, placeType, printAll));
		// Each item's kitchen status for this printer is captured into a map when the list is
		// built. Only items from the first list are keys, and items that are equal under
		// OrderItem's equals share one entry.
		Map<OrderItem, Set<String>> orderItemKitchenStatusMap = new HashMap<>();
		for (OrderItem orderItem : items)
		{
			orderItemKitchenStatusMap.put(orderItem, orderItem.getKitchenStatus(printer));
		}
		// The kitchen close receives the items and their captured statuses, instead of the plain
		// non-fiscal close that the other documents use.
		commands.add(new ASPANonFiscalKitchenCloseCommand(printer, OrderPrintType.kitchen_notification, order, items, orderItemKitchenStatusMap));

		return new Transaction(commands);
	}

	@Override
	public Transaction getGroupKitchenNotification(List<OrderItem> items, List<OrderItem> orderItems, Order order, Printer printer, boolean printAll)
	{
		// Same sequence as getKitchenNotification, except that the helper receives a null place
		// type.
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.kitchen_notification));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.kitchen_notification));
		commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.kitchen_notification));
		commands.addAll(ASPAKitchenHelper.initKitchenCommands(OrderPrintType.kitchen_notification, printer, order, app, items, orderItems, null, printAll));
		Map<OrderItem, Set<String>> orderItemKitchenStatusMap = new HashMap<>();
		for (OrderItem orderItem : items)
		{
			orderItemKitchenStatusMap.put(orderItem, orderItem.getKitchenStatus(printer));
		}
		commands.add(new ASPANonFiscalKitchenCloseCommand(printer, OrderPrintType.kitchen_notification, order, items, orderItemKitchenStatusMap));

		return new Transaction(commands);
	}

	@Override
	public Transaction getItemReturnCommand(Order order, User cashier, Set<OrderItem> oldCancelledItems, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.item_return));
		}

		// Returns use only cancel-all, the return items and a return close; no open command is
		// added before the items.
		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.item_return));
		// Running return total in currency units, a double, unlike the integer hundredths used in
		// getTransaction.
		double amount = 0;

		for (OrderItem orderItem : order.getOrderItems())
		{
			// An item is printed only if it is active, is linked to a refund target item and is
			// not in oldCancelledItems, so returns already printed earlier are not repeated.
			if (orderItem.isActive() && orderItem.getRefundedToOrderItem() != null && !oldCancelledItems.contains(orderItem))
			{
				commands.add(new ASPAReturnItemCommand(printer, OrderPrintType.item_return, order, orderItem));
				amount += orderItem.getGrossPriceTotalWithGlobalDiscount();
			}
		}

		// The return close is added only for a positive total. If nothing new qualified, the
		// transaction holds just the connect, cancel-all and confirm commands.
		if (amount > 0)
		{
			commands.add(new ASPAReturnCloseCommand(printer, OrderPrintType.item_return, order, amount));
		}

		// The confirm command is added even when no return items were printed.
		commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.item_return, order));

		return new Transaction(commands);
	}

	@Override
	public List<AbstractCommand> getTransactionInvoice(Order order, Invoice invoice, boolean isBackupPrint, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.invoice));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.invoice));
		commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.invoice));
		// The invoice body comes from ASPAInvoiceHelper and sits between the non-fiscal open and
		// close.
		commands.addAll(ASPAInvoiceHelper.initInvoiceCommands(app, printer, order, invoice, false));
		commands.add(new ASPANonFiscalCloseCommand(printer, OrderPrintType.invoice));
		commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.invoice, order));

		return commands;
	}

	@Override
	public List<AbstractCommand> getTransactionTrial(Order order, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.trial));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.trial));
		commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.trial));
		// Trial receipts reuse the invoice framing, with the body taken from
		// ASPATrialReceiptHelper.
		commands.addAll(ASPATrialReceiptHelper.initTrialReceiptCommands(app, printer, order));
		commands.add(new ASPANonFiscalCloseCommand(printer, OrderPrintType.trial));
		commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.trial, order));

		return commands;
	}

	@Override
	public List<AbstractCommand> getRefundableDepositPrint(Printer printer, Order order)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getTransaction(Order order, Printer printer)
	{
		List<AbstractCommand> commands = new ArrayList<AbstractCommand>();

		if (!CONNECTED)
		{
			// Receipt commands also receive the order, unlike the connect and cancel-all commands
			// of the other jobs.
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.receipt, order));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.receipt, order));
		commands.add(new ASPATransactionOpenCommand(printer, OrderPrintType.receipt, order));

		// Sum of the printed item amounts in whole hundredths, used later as the target that the
		// payments must reach.
		int itemTotal = 0;
		for (OrderItem orderItem : order.getOrderItems(true))
		{
			// A set marked to print individually is replaced by its active members, and the set's
			// own price is not added. Any item or member whose gross total is zero or negative is
			// left out of both the commands and itemTotal.
			if (orderItem.isSet() && orderItem.isPrintItemsIndividually())
			{
				for (OrderItem member : orderItem.getActiveSetMembers())
				{
					if (member.getGrossPriceTotalWithGlobalDiscount() > 0)
					{
						// The amount is first rounded by PBLUtils.round, then scaled by 100 and
						// rounded to a whole number, so a value rounded to 3.46 adds 346.
						itemTotal += Math.round(PBLUtils.round(member.getGrossPriceTotalWithGlobalDiscount()) * 100);
						commands.add(new ASPATransactionItemCommand(printer, OrderPrintType.receipt, order, member));
					}
				}
			}
			else if (orderItem.getGrossPriceTotalWithGlobalDiscount() > 0)
			{
				itemTotal += Math.round((PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()) * 100));
				commands.add(new ASPATransactionItemCommand(printer, OrderPrintType.receipt, order, orderItem));
			}
		}
		// The subtotal command comes after all item lines and before any payment line.
		commands.add(new ASPATransactionSubTotalCommand(printer, OrderPrintType.receipt, order));


		// i counts payments so that the last one can be recognised for the correction below.
		int i = 0;
		int totalPayments = 0;
		int activePaymentSize = order.getActivePayments().size();
		for (Payment payment : order.getActivePayments())
		{
			i++;

			// Payments are converted to hundredths with Math.round, like item totals, so a value
			// such as 4.99 stored as 4.989999 becomes 499 here; the last-payment correction below
			// absorbs any remaining differences in the sum.
			int singlePayment = (int) Math.round(payment.getAmount() * 100);
			// Change is converted to hundredths the same way, but only the last payment's change
			// enters the correction target.
			int change = (int) Math.round(payment.getChange() * 100);
			totalPayments += singlePayment;

            // The last payment absorbs any rounding difference against the item total
            if (i == activePaymentSize)
            {
                // Target for the payment sum: items plus the last payment's change. For example,
                // items 1000 paid by 3.33 and 6.66 give totalPayments 999 against a target of
                // 1000.
                int total = itemTotal + change;
                if (totalPayments != total)
                {
                    // The difference can be positive or negative. In the example, extraPennies is
                    // 1, so the last payment goes out as 667 (6.67). With no active payments the
                    // loop never runs and nothing is corrected.
                    int extraPennies = total - totalPayments;
                    singlePayment += extraPennies;
                    totalPayments += extraPennies;
                }
            }

			// The corrected hundredths are turned back into currency units for the payment
			// command.
			commands.add(new ASPATransactionPaymentCommand(printer, OrderPrintType.receipt, order, singlePayment / 100.0d, payment.getReceiptType()));
		}

		// The cashier line is printed only by printers that support the CASHIER_NAME mode.
		if (printer.supportsMode(Mode.CASHIER_NAME))
		{
			// A missing cashier, or a name that is empty after sanitizing, falls back to the
			// placeholder string.
			String cashierName = PBLStringUtils.sanitizeFiscal(order.getCashier() == null ? app.getString(R.string.clients_data_empty) : order.getCashier().getNameShortOrEmail());
			if (cashierName.isEmpty())
			{
				cashierName = app.getString(R.string.clients_data_empty);
			}
			// This string is built only to measure its length. The padding then goes between the
			// label and the name, so the name ends at column 42.
			String text = String.format(Locale.ENGLISH, "%s: %s", app.getString(R.string.printing_print_epos_cashier), cashierName);
			int length = text.length();
			// With a 7-character label and the name "Ann", text is 12 characters long and gets 30
			// spaces, giving "label: " + 30 spaces + "Ann", which is 42 characters plus a newline.
			commands.add(new ASPATransactionNonFiscalCommand(printer, OrderPrintType.receipt, order, String.format(Locale.ENGLISH, "%s: %s%s%s", app.getString(R.string.printing_print_epos_cashier), getPadding(length), cashierName, "\n")));
		}

		// Day information is added twice: once with the true flag before the close, and once with
		// the shorter constructor after it.
		commands.add(new ASPATransactionDayInformationCommand(printer, OrderPrintType.receipt, order, true));
		commands.add(new ASPATransactionCloseCommand(printer, OrderPrintType.receipt, order));
		commands.add(new ASPATransactionDayInformationCommand(printer, OrderPrintType.receipt, order));
		commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.receipt, order));

		return commands;
	}

	@Override
	public List<AbstractCommand> getKekemekePrint(Printer printer, Order order)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getSetVatCommand(Map<String, Tax> taxMap, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getSetHeaderCommand(Location location, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getOpenDrawer(Printer printer)
	{
		// Opening the drawer is a single command, with no connect or cancel-all in front of it.
		return new ASPAOpenDrawerCommand(printer, OrderPrintType.other);
	}

	public AbstractCommand getXDailyReport(Printer printer)
	{
		// Not an override. It builds the same daily report command as getDailyReport, but with the
		// flag set to true instead of false.
		return new ASPADailyReportCommand(printer, true, OrderPrintType.daily_report);
	}

	@Override
	public List<AbstractCommand> getDailyReport(Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		// Reports are sent as single commands, with no connect or cancel-all step before them.
		commands.add(new ASPADailyReportCommand(printer, false, OrderPrintType.daily_report));

		return commands;
	}

	@Override
	public List<AbstractCommand> getCustomReport(Date startDate, Date endDate, Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<>();
		// The start and end dates are passed through unchanged to the custom report command.
		commands.add(new ASPACustomReportCommand(printer, OrderPrintType.custom_report, startDate, endDate));

		return commands;
	}

	@Override
	public List<AbstractCommand> getMonthlyReport(Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		// The monthly report command is the only report command here that also receives the app.
		commands.add(new ASPAMonthlyReportCommand(printer, OrderPrintType.monthly_report, app));

		return commands;
	}

	@Override
	public AbstractCommand getCancelTransactionCommand(int revisionNumber, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getPrinterTest(Printer printer)
	{
		List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.receipt));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.receipt));
		// The test receipt runs without an order, so every receipt command in it gets null.
		commands.add(new ASPATransactionOpenCommand(printer, OrderPrintType.receipt, null));

		// A fixed item (quantity 1 at gross 2.0, tax code "A") is paired with an Order that
		// carries the same 2.0 total for the cash payment, so the item and the payment match.
		// Unlike getTransaction, no subtotal command is added.
		OrderItem orderItem = new OrderItem();
		orderItem.setItemName("item1");
		orderItem.setTaxCode("A");
		orderItem.setQuantity(1);
		orderItem.setGrossPriceTotal(2d);

		Order o = new Order();
        o.setGrossPriceTotal(2d);

		commands.add(new ASPATransactionItemCommand(printer, OrderPrintType.receipt, null, orderItem));

        commands.add(new ASPATransactionPaymentCommand(printer, OrderPrintType.receipt, null, o.getGrossPriceTotal(), PaymentType.cash));
        commands.add(new ASPATransactionCloseCommand(printer, OrderPrintType.receipt, null));
        commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.receipt, null));

		return commands;
	}

    @Override
    public List<AbstractCommand> getReport(CashReport report, Printer printer)
    {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

        if (!CONNECTED)
        {
            commands.add(new ASPAConnectCommand(printer, OrderPrintType.cash_report));
        }

        commands.add(new ASPACancelAllCommand(printer, OrderPrintType.cash_report));
        commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.cash_report));
        // The cash report body comes from ASPAReportHelper, between the non-fiscal open and close.
        commands.addAll(ASPAReportHelper.initReportCommands(printer, app, report));
        commands.add(new ASPANonFiscalCloseCommand(printer, OrderPrintType.cash_report));
        commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.cash_report, null));

        return commands;
    }

	@Override
	public List<AbstractCommand> getTerminalSettlementReport(TerminalSettlementReport settlementReport, PaymentTerminalInfo terminalInfo, Printer printer)
	{
		// Terminal settlement reports and all four credit-card slip operations below throw, so
		// card-terminal prints cannot be produced through this factory.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionConfirmation(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean isRecoveryPrint)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionCanceled(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, double requestedAmount,
			boolean isRecoveryPrint)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionVoid(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean isRecoveryPrint)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCreditCardTransactionRefund(Context context, Location location, Order order, Printer printer, PaymentTerminalInfo terminalInfo, boolean isRecoveryPrint)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getCashEntryNotification(Printer printer, CashReportEntries cashreportEntries)
    {
        List<AbstractCommand> commands = new LinkedList<AbstractCommand>();

        if (!CONNECTED)
        {
            commands.add(new ASPAConnectCommand(printer, OrderPrintType.other));
        }

        commands.add(new ASPACancelAllCommand(printer, OrderPrintType.other));
        // A cash entry is one command, with no non-fiscal open and close around it.
        commands.add(new ASPACashEntryCommand(printer, OrderPrintType.other, cashreportEntries));
        commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.other, null));

		return commands;
	}

	@Override
	public List<AbstractCommand> getUserNotification(Printer printer, UserNotification notification)
	{
		List<AbstractCommand> commands = new LinkedList<>();

		if (!CONNECTED)
		{
			commands.add(new ASPAConnectCommand(printer, OrderPrintType.other));
		}

		commands.add(new ASPACancelAllCommand(printer, OrderPrintType.other));
		commands.add(new ASPANonFiscalOpenCommand(printer, OrderPrintType.other));
		// The creation time, sender name and message are joined by newlines, then split with width
		// 42, the same width getPadding fills. Each piece becomes one print-line command.
		for (String message : PBLStringUtils.splitStringByNumbers(AbstractBean.getHourFormat().format(notification.getCreatedAt()) + "\n" + notification.getSenderUser().getSanitizedFullNameOrEmail() + "\n" + notification.getMessage(), 42))
		{
			commands.add(new ASPANonFiscalPrintLineCommand(printer, OrderPrintType.other, message));
		}
		commands.add(new ASPANonFiscalCloseCommand(printer, OrderPrintType.other));
		// The confirm for notifications, like cash entries and reports, carries no order.
		commands.add(new ASPAAppConfirmPrint(printer, OrderPrintType.other, null));

		return commands;
	}

	@Override
	public List<AbstractCommand> getDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean isDuplicate)
	{
		// Deposit and settle-deposit confirmations are unsupported whether or not the print is a
		// duplicate.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getSettleDepositConfirmation(Order order, InvoiceSettings invoiceSettings, Printer printer, boolean isDuplicate)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public AbstractCommand getPrinterInfo(int start, int length, Printer printer)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getPrintLines(List<String> receiptLines, Printer printer)
	{
		// Raw receipt lines cannot be printed directly; only the structured jobs above produce
		// output.
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getDirectBistroPrint(Printer printer, Order order)
	{
		throw new CommandNotSupportedException();
	}

	@Override
	public List<AbstractCommand> getReceiptCopy(Printer printer, Order order, Date copyDate)
	{
		// Receipt copies are unsupported, so a copy can only be made by printing the order again
		// through getTransaction.
		throw new CommandNotSupportedException();
	}

}
