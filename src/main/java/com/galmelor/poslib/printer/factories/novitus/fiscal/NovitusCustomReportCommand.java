/*
 * Requests a printer report for a date range. The message is the start date, then the end date,
 * then "0#o". Each date is written as a two-digit year, month and day without leading zeros, each
 * part followed by a semicolon.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NovitusCustomReportCommand extends NovitusAbstractCommand {

	/**
	 * Shared by every instance; the pattern itself supplies the separators, so the two formatted
	 * dates are concatenated directly.
	 */
	public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yy;M;d;", Locale.ENGLISH);

	public Date fromDate, toDate;

	public NovitusCustomReportCommand(Printer printer, Date fromDate, Date toDate) {
		super(printer, OrderPrintType.custom_report);
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.message = this.initMessage();
	}

	@Override
	public long getResponseTimeout() {
		return 600;
	}

	@Override
	public String initMessage() {
		return String.format("%s%s0#o", NovitusCustomReportCommand.dateFormat.format(fromDate),
				NovitusCustomReportCommand.dateFormat.format(toDate));
	}

	@Override
	public ResponseStatus processResponse(String response, POSlibApp app) {
		return ResponseStatus.SUCCESS;
	}

	public NovitusCustomReportCommand() {}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
