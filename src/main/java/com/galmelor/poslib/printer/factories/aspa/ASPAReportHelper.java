/*
 * Builds the ordered list of non-fiscal print-line commands that make up a printed cash report.
 * initReportCommands is the entry point: it creates the list and appends a title, an identity
 * line, start and end times, then one section per group of entries chosen by receipt type and
 * entry type, and it ends by calling addReportSummaryLines. Each line goes through addLine, and
 * the other helpers only format text before handing it on. The list is changed in place, so the
 * order of calls is the order in which lines print. Sections for optional modules appear only when
 * PBLUtils.isModuleEnabled reports that module for the current location.
 */
package com.galmelor.poslib.printer.factories.aspa;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReport.CashReportType;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.CashReportEntries.EntriesType;
import com.galmelor.poslib.db.beans.DisabledModule.ModuleType;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;

public class ASPAReportHelper {
	/**
	 * Appends the totals at the top of the cash section. The opening cash line is left out for
	 * shift reports. The paid-in and paid-out lines always print, each showing its amount followed
	 * by its count in parentheses.
	 */
	public static void addCashTotalLines(final Printer currentPrinter, final POSlibApp context, final CashReport rep, final List<AbstractCommand> l) {
		// The width is passed to addSpacesBetweenStrings, which pads the label and the value apart
		// on one line. The other methods here use the same width of 42.
		final int commandPerLine = 42;
		if (CashReportType.shift != rep.getType()) {
			addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_startcash_label), PBLStringUtils.getMoneyString(rep.getInitialValue(), context, true)));
		}
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_button_entries_plus), String.format("%s (%d)", PBLStringUtils
				.getMoneyString(rep.getPaidIn(), context, true), rep.getPaidInCount())));
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_button_entries_minus), String.format("%s (%d)", PBLStringUtils
				.getMoneyString(rep.getPaidOut(), context, true), rep.getPaidOutCount())));
	}

	/**
	 * Appends the clients_data_empty string as a placeholder. It is called when a section loop has
	 * added no entry line.
	 */
	public static void addEmptyLine(final Printer currentPrinter, final POSlibApp context, final List<AbstractCommand> list) {
		addLine(list, currentPrinter, context.getString(R.string.clients_data_empty));
	}

	/**
	 * Puts the entry name plus a colon on the left and the money value with its payment count on
	 * the right. The count follows the money with no space, as in "…(3)", while addCashTotalLines
	 * puts a space before the parenthesis.
	 */
	public static void addEntryLine(final Printer currentPrinter, final POSlibApp context, final List<AbstractCommand> list, final CashReportEntries entry) {
		final int commandPerLine = 42;
		final String x = entry.getNameForPrint() + ":";
		final String y = String.format("%s(%d)", PBLStringUtils.getMoneyString(entry.getValue(), context, true), entry.getPaymentCount());
		addLine(list, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, x, y));
	}

	/**
	 * Every report line passes through here, so every command carries the same printer and the
	 * cash_report print type.
	 */
	public static final void addLine(final List<AbstractCommand> l, final Printer currentPrinter, final String text) {
		l.add(new ASPANonFiscalPrintLineCommand(currentPrinter, OrderPrintType.cash_report, text));
	}

	/**
	 * Appends the closing summary: counted cash and comment, order, payment and card counts, then
	 * takings and the final totals. Delivery, open-order and card lines are added under the module
	 * and report-type checks below.
	 */
	public static void addReportSummaryLines(final Printer currentPrinter, final POSlibApp context, final CashReport rep, final List<AbstractCommand> l) {
		final int commandPerLine = 42;
		// Counted cash and comment appear only on non-shift reports; a missing comment is printed
		// as an empty string after the label.
		if (CashReportType.shift != rep.getType()) {
			addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_count_label), PBLStringUtils
					.getMoneyString(rep.getCounted(), context, true)));
			addLine(l, currentPrinter, String.format("%s %s", context.getString(R.string.report_cash_comment_label), rep.getComment() != null ? rep.getComment() : ""));
		}
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_order_count), String.valueOf(rep
				.getOrdersCount())));
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_payments_count), String.valueOf(rep
				.getPaymentsCount())));
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.card_payment_count_title), String.valueOf(rep
				.getCreditCardCount())));
		// The delivery count is formatted with getMoneyString even though it sits among the
		// counts. It prints only when delivery settlement is enabled and the report has driver
		// orders.
		if (PBLUtils.isModuleEnabled(ModuleType.delivery_settlement, context.getCurrentLocation()) && rep.hasDriverOrders()) {
			addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.delivery_count_title), PBLStringUtils
					.getMoneyString(rep.getDeliveryCount(), context,
							true)));
		}
		// The open-order count is skipped for both driver report types, and also when that count
		// is null.
		if (rep.getType() != CashReportType.driver && rep.getType() != CashReportType.driver_shift) {
			if (PBLUtils.isModuleEnabled(ModuleType.open_orders, context.getCurrentLocation()) && rep.getOpenOrdersCount() != null) {
				addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_open_order_count), String.valueOf(rep
						.getOpenOrdersCount())));
			}
		}
		addLine(l, currentPrinter,
				PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_takings), PBLStringUtils.getMoneyString(rep.getIncome(), context,
						true)));
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_final_state_total), PBLStringUtils.getMoneyString(rep
				.getFinalValueTotal(), context, true)));
		// Uses the same condition as the delivery count above, so the delivery count and the
		// delivery sum always appear together.
		if (PBLUtils.isModuleEnabled(ModuleType.delivery_settlement, context.getCurrentLocation()) && rep.hasDriverOrders()) {
			addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.delivery_entry_title), PBLStringUtils.getMoneyString(rep.getDeliverySum(),
					context, true)));
		}
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.card_payment_entry_title), PBLStringUtils.getMoneyString(rep
				.getCreditCardValue(),
				context, true)));
		addLine(l, currentPrinter, PBLStringUtils.addSpacesBetweenStrings(commandPerLine, context.getString(R.string.report_cash_stopstate_label), PBLStringUtils.getMoneyString(rep.getFinalValue(),
				context, true)));
	}

	/**
	 * Returns a new LinkedList for one report. A report type not covered by either switch gets no
	 * title line and no identity line, but all the later sections still print.
	 */
	public static List<AbstractCommand> initReportCommands(final Printer currentPrinter, final POSlibApp context, final CashReport rep) {
		final List<AbstractCommand> l = new LinkedList<AbstractCommand>();
		switch (rep.getType()) {
			case cashier:
				addLine(l, currentPrinter, context.getString(R.string.reports_dialog_fragment_cashier_details));
				break;
			case driver:
				addLine(l, currentPrinter, context.getString(R.string.reports_dialog_fragment_driver_details));
				break;
			case driver_shift:
				addLine(l, currentPrinter, context.getString(R.string.reports_dialog_fragment_driver_shift_details));
				break;
			case shift:
				addLine(l, currentPrinter, context.getString(R.string.reports_dialog_fragment_shift_details));
				break;
			case tablet:
				addLine(l, currentPrinter, context.getString(R.string.reports_dialog_fragment_tablet_details));
				break;
			default:
				break;
		}
		// A single-space line separates the title from the details that follow.
		addLine(l, currentPrinter, " ");
		switch (rep.getType()) {
			case cashier:
				// The cashier object is refreshed before its name is read. The name is then
				// wrapped in String.valueOf, so a null name prints as "null".
				rep.getCashier().refresh();
				addLine(l, currentPrinter,
						PBLStringUtils.addSpacesBetweenStrings(42, context.getString(R.string.report_cash_general_cashier_label),
								String.valueOf(rep.getCashier().getSanitizedFullNameOrEmail())));
				break;
			case driver:
				rep.getCashier().refresh();
				addLine(l, currentPrinter,
						PBLStringUtils.addSpacesBetweenStrings(42, context.getString(R.string.report_cash_general_driver_label),
								String.valueOf(rep.getCashier().getSanitizedFullNameOrEmail())));
				break;
			case shift:
			case driver_shift:
				// Both shift report types take the location name from the app context, not from
				// the report.
				addLine(l, currentPrinter,
						PBLStringUtils.addSpacesBetweenStrings(42, context.getString(R.string.report_cash_general_tablet_location),
								String.valueOf(context.getCurrentLocation().getName())));
				break;
			case tablet:
				addLine(l, currentPrinter,
						PBLStringUtils.addSpacesBetweenStrings(42, context.getString(R.string.report_cash_general_tablet_label),
								String.valueOf(rep.getTerminalId())));
				break;
			default:
				break;
		}
		addLine(l, currentPrinter, context.getString(R.string.report_cash_general_starttime_label));
		addLine(l, currentPrinter, PBLStringUtils.getDateTimeString(rep.getStartsAt()));
		// A report that is still open has no end time, so only its start time prints.
		if (rep.getEndsAt() != null) {
			addLine(l, currentPrinter, context.getString(R.string.report_cash_general_end_time_label));
			addLine(l, currentPrinter, PBLStringUtils.getDateTimeString(rep.getEndsAt()));
		}
		// Payment methods
		addLine(l, currentPrinter, context.getString(R.string.report_cash_internal_operation));
		// This flag is reused by several sections. Each section that prints the empty placeholder
		// sets it back to true first.
		boolean empty = true;
		for (final CashReportEntries entry : rep.getEntries()) {
			// The first section takes payment_method entries whose receipt type is none, plus paid
			// and refunded refundable-deposit payments. Entries flagged as deposits are skipped
			// here and in the next two sections, and they print later under paid deposits.
			if ((entry.getReceiptType() == PaymentType.none && entry.getType() == EntriesType.payment_method)
					|| (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposits_payment) || (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposits_payment)) {
				if (entry.isDeposit()) {
					continue;
				}
				addEntryLine(currentPrinter, context, l, entry);
				empty = false;
			}
		}
		if (empty) {
			addEmptyLine(currentPrinter, context, l);
		}
		addLine(l, currentPrinter, context.getString(R.string.report_cash_cashless_operation));
		empty = true;
		for (final CashReportEntries entry : rep.getEntries()) {
			// The cashless section keeps only payment_method entries whose receipt type is neither
			// none nor cash.
			if (entry.getReceiptType() == PaymentType.none || entry.getReceiptType() == PaymentType.cash || entry.getType() != EntriesType.payment_method) {
				continue;
			}
			if (entry.isDeposit()) {
				continue;
			}
			addEntryLine(currentPrinter, context, l, entry);
			empty = false;
		}
		if (empty) {
			addEmptyLine(currentPrinter, context, l);
		}
		addLine(l, currentPrinter, context.getString(R.string.report_cash_cash_operation));
		// The cash section starts with its totals and then lists cash payment-method entries. It
		// has no empty placeholder, because the paid-in and paid-out lines always print.
		addCashTotalLines(currentPrinter, context, rep, l);
		for (final CashReportEntries entry : rep.getEntries()) {
			if (entry.getReceiptType() == PaymentType.cash && entry.getType() == EntriesType.payment_method) {
				if (entry.isDeposit()) {
					continue;
				}
				addEntryLine(currentPrinter, context, l, entry);
			}
		}
		// The driver section has no empty placeholder. Its title is printed in upper case.
		if (PBLUtils.isModuleEnabled(ModuleType.delivery_settlement, context.getCurrentLocation()) && rep.hasDriverOrders()) {
			addLine(l, currentPrinter, context.getString(R.string.report_cash_button_checkbox_driver).toUpperCase());
			for (final CashReportEntries entry : rep.getEntries()) {
				if (entry.getType() == EntriesType.driver) {
					addEntryLine(currentPrinter, context, l, entry);
				}
			}
		}
		// Discounts, deposits, tips and refundable deposits are printed only for reports that are
		// not driver or driver_shift.
		if (rep.getType() != CashReportType.driver && rep.getType() != CashReportType.driver_shift) {
			addLine(l, currentPrinter, context.getString(R.string.report_cash_discounts));
			empty = true;
			for (final CashReportEntries entry : rep.getEntries()) {
				if (entry.getType() == EntriesType.discount_type) {
					addEntryLine(currentPrinter, context, l, entry);
					empty = false;
				}
			}
			if (empty) {
				addEmptyLine(currentPrinter, context, l);
			}
			// The increase total is multiplied by -1 before printing, so a stored total of -2.50
			// prints as 2.50, followed by its count.
			if (rep.getDiscountIncreaseCount() > 0) {
				addLine(l, currentPrinter, context.getString(R.string.report_cash_discounts_increase));
				addLine(l, currentPrinter,
						PBLStringUtils.addSpacesBetweenStrings(42, context.getString(R.string.report_cash_discounts_increase_total_print).toUpperCase(),
								String.format("%s (%d)", PBLStringUtils.getMoneyString(rep.getDiscountIncreaseTotal() * -1, context, true), rep.getDiscountIncreaseCount())));
			}
			// Deposits
			if (PBLUtils.isModuleEnabled(ModuleType.deposits, context.getCurrentLocation()) && rep.isDeposit()) {
				addLine(l, currentPrinter, context.getString(R.string.report_cash_deposites));
				for (final CashReportEntries entry : rep.getEntries()) {
					if (entry.getType() == EntriesType.deposit_method) {
						addEntryLine(currentPrinter, context, l, entry);
					}
				}
			}
			// Lists the payment_method entries flagged as deposits, which the three payment
			// sections above skipped.
			if (PBLUtils.isModuleEnabled(ModuleType.deposits, context.getCurrentLocation()) && rep.isPaidDeposit()) {
				addLine(l, currentPrinter, context.getString(R.string.report_cash_paid_deposites));
				for (final CashReportEntries entry : rep.getEntries()) {
					if (entry.getType() == EntriesType.payment_method) {
						if (entry.isDeposit()) {
							addEntryLine(currentPrinter, context, l, entry);
						}
					}
				}
			}
			// Tips
			if (PBLUtils.isModuleEnabled(ModuleType.tips, context.getCurrentLocation())) {
				if (rep.isTips()) {
					addLine(l, currentPrinter, context.getString(R.string.report_cash_tips));
					for (final CashReportEntries entry : rep.getEntries()) {
						if (entry.getType() == EntriesType.tip_method) {
							addEntryLine(currentPrinter, context, l, entry);
						}
					}
				}
			}
			// Refundable deposits
			if (PBLUtils.isModuleEnabled(ModuleType.refundable_deposits, context.getCurrentLocation())) {
				// When the module is enabled, this section and the refunded one always print their
				// titles, using the placeholder if no entry matches.
				addLine(l, currentPrinter, context.getString(R.string.refundable_deposit_title).toUpperCase());
				empty = true;
				for (final CashReportEntries entry : rep.getEntries()) {
					if (entry.getType() == CashReportEntries.EntriesType.paid_refundable_deposit) {
						addEntryLine(currentPrinter, context, l, entry);
						empty = false;
					}
				}
				if (empty) {
					addEmptyLine(currentPrinter, context, l);
				}
			}
			// Refunded refundable deposits
			if (PBLUtils.isModuleEnabled(ModuleType.refundable_deposits, context.getCurrentLocation())) {
				addLine(l, currentPrinter, context.getString(R.string.refundable_deposit_title_refunded).toUpperCase());
				empty = true;
				for (final CashReportEntries entry : rep.getEntries()) {
					if (entry.getType() == CashReportEntries.EntriesType.refunded_refundable_deposit) {
						addEntryLine(currentPrinter, context, l, entry);
						empty = false;
					}
				}
				if (empty) {
					addEmptyLine(currentPrinter, context, l);
				}
			}
		}
		// Refund methods
		addLine(l, currentPrinter, context.getString(R.string.report_cash_refund_operation));
		// The refund section prints for every report type and shows the placeholder when there are
		// no refund entries.
		empty = true;
		for (final CashReportEntries entry : rep.getEntries()) {
			if (entry.getType() == EntriesType.refund_method) {
				addEntryLine(currentPrinter, context, l, entry);
				empty = false;
			}
		}
		if (empty) {
			addEmptyLine(currentPrinter, context, l);
		}
		addLine(l, currentPrinter, context.getString(R.string.report_cash_summary));
		// The summary must come last, because addReportSummaryLines appends to the end of the same
		// list.
		addReportSummaryLines(currentPrinter, context, rep, l);
		return l;
	}
}
