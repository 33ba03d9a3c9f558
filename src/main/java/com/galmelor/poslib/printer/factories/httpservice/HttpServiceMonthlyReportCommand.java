/*
 * Builds the request for a monthly report covering the whole previous calendar month, from day 1
 * to that month's last day. The report number comes from the caller. Any response is accepted as
 * success.
 */
package com.galmelor.poslib.printer.factories.httpservice;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;

import java.util.Calendar;

public class HttpServiceMonthlyReportCommand extends HttpServiceAbstractCommand {

	public int reportNo;

	public HttpServiceMonthlyReportCommand(Printer printer, int reportNo) {
		super(printer, OrderPrintType.monthly_report);
		this.reportNo = reportNo;
		this.message = initMessage();
	}

	public HttpServiceMonthlyReportCommand() {
	}

	/**
	 * Pads day and month to two digits and appends the year as given; for example formatDate(1, 3,
	 * 24) gives "010324".
	 */
	public final String formatDate(int day, int month, int year) {
		StringBuilder sb = new StringBuilder();
		if (day < 10) {
			sb.append(0);
		}
		sb.append(day);
		if (month < 10) {
			sb.append(0);
		}
		sb.append(month);
		sb.append(year);
		return sb.toString();
	}

	@Override
	public String initMessage() {

		Calendar cal = Calendar.getInstance();
		// Stepping back one month also rolls the year back, so in January the range is December of
		// the prior year.
		cal.add(Calendar.MONTH, -1);
		int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12.
		month += 1;
		int year = cal.get(Calendar.YEAR);
		// Only the last two digits of the year are used.
		year = year % 100;

		StringBuilder messageBuilder = new StringBuilder();

		messageBuilder.append("R,").append(reportNo).append(",______,_,__;6;");
		messageBuilder.append(formatDate(1, month, year)).append(";").append(formatDate(lastDayOfMonth, month, year));
		messageBuilder.append(";;T,1,______,_,__;;;;;;");

		return messageBuilder.toString();
	}

	/**
	 * The response text is never inspected; every reply counts as success.
	 */
	@Override
	public ResponseStatus processResponse(String responseMessage, POSlibApp app) {
		return ResponseStatus.SUCCESS;
	}

	@Override
	public long getResponseTimeout() {
		return 600;
	}
}
