/*
 * Builds a daily-report data request from the printer's mode, type and report number, and collects
 * the report the printer returns in chunks. Each instance sends one request. onPostExecute parses
 * the reply and adds its text to a list kept per printer in the static pendingReportLines map. It
 * then either asks PBLPrinterUtils to send the next request or, on the final chunk, joins the
 * list, hands the text on and broadcasts that the data arrived. Because the map is static, lines
 * for one printer build up across the separate command instances that make up one transfer.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusDailyReportDataCommand extends NovitusAbstractCommand {

	public String reportNumber ;
	/**
	 * Holds one line list for each Printer object, shared by every instance. It stays null until
	 * the first chunk is parsed, and onPostExecute creates it lazily at that point.
	 */
	public static Map pendingReportLines;
	
	public NovitusDailyReportDataCommand() {
		reportNumber = "1";
	}
	
	public NovitusDailyReportDataCommand(Printer printer, String reportNumber) {
		super(printer, OrderPrintType.daily_report);
		// onPostExecute clears this printer's collected lines when the mode is 0 or 2, then
		// switches the mode to 1.
		commandMode = 0;
		commandType = 2;
		this.reportNumber = reportNumber;
		message = initMessage();
	}
	
	public NovitusDailyReportDataCommand(Printer printer, int commandMode, int commandType, String reportNumber) {
		super(printer, OrderPrintType.daily_report);
		this.commandMode = commandMode;
		this.commandType = commandType;
		this.reportNumber = reportNumber;
		message = initMessage();
	}

	@Override
	public boolean hasChecksum() { return true; }
	
	@Override
	public long getResponseTimeout() {
		return 800;
	}
	
	@Override
	public String initMessage() {
		// Mode 0, type 2 and report number "5" give "@EP0/2/\r5\r5\r1/". The report number is sent
		// twice.
		return "@EP" + commandMode + "/" + commandType + "/\r"
				+ reportNumber + "\r" + reportNumber + "\r1/";
	}
	
	public Matcher getMatcher(String response) {
		// Group 1 is the digit flag, where 0 means more chunks follow. Group 2 is the report text
		// up to the last carriage return before the reply's final character.
		Pattern pattern = Pattern.compile(".P@EP\\d+/(\\d+)/\\w+.txt\\r\\d+/\\d+/(.+)\\r.");
		return pattern.matcher(response);
	}
	
	public final String joinReportLines(Collection reportLines) {
		StringBuilder buff = new StringBuilder();
		for (Object olineRaw : reportLines) {
			String line = (String)olineRaw;
			// Carriage returns and asterisks both become newlines, so "A*B\r" turns into "A\nB\n".
			// Lines are then appended with no extra separator. Every element must be a String or
			// the cast throws ClassCastException.
			String normalized = line.replaceAll("\r", "\n");
			normalized = normalized.replaceAll("\\*", "\n");
			Log.i(getTag(), normalized);
			buff.append(normalized);
		}
		return buff.toString();
	}
	
	public final void showGetPrinterInfoAlert(POSlibApp app) {
		Intent intent = new Intent("action_show_alert_get_printer_info");
		intent.putExtra("bundle_printer_id", printer.getId().toString());
		intent.putExtra("dialog_alert", AlertType.showAlertGetPrinterInfo);
		intent.putExtra("dialog_title", app.getString(R.string.printing_get_printer_info_data_title));
		intent.putExtra("dialog_message", app.getString(R.string.printing_get_printer_info_data_message));
		app.sendBroadcast(intent);
	}

	@Override
	public void onPostExecute(ResponseStatus status, String rsp, POSlibApp mPosApp, Transaction transaction) {		
		if (status.equals(ResponseStatus.SUCCESS)) {
			Matcher matcher = getMatcher(rsp);
			if (matcher.find()) {
				int isLastValue = Integer.valueOf(matcher.group(1));
				String reportLine = matcher.group(2);

				Collection thisPrinterReportLines = null; 
				if (pendingReportLines != null) {
					thisPrinterReportLines = (Collection)pendingReportLines.get(printer); 
					if (thisPrinterReportLines == null) {
						thisPrinterReportLines = new ArrayList();
						pendingReportLines.put(printer, thisPrinterReportLines);
					}
					// A reply to a mode 0 or mode 2 request starts the collection over. Any lines
					// already stored for this printer are dropped before the new line is added.
					if (commandMode == 0 || commandMode == 2) {
						commandMode = 1;
						thisPrinterReportLines.clear();
					} 					
				} else {
					// This is the first chunk since the map was created: show a toast and create
					// the map and the list. commandMode is not changed in this branch.
					mPosApp.showToast(
							mPosApp.getString(R.string.printing_get_printer_info_start), Toast.LENGTH_SHORT);
					pendingReportLines = new LinkedHashMap();
					thisPrinterReportLines = new ArrayList();
					pendingReportLines.put(printer, thisPrinterReportLines);
				}
				
				thisPrinterReportLines.add(reportLine);
				
				// The next chunk is requested with the current commandMode, so after the switch
				// above it goes out as mode 1.
				if (isLastValue == 0) {
					PBLPrinterUtils.sendGetDailyReportDataIntent(
							mPosApp, printer, commandMode, commandType, reportNumber);
				} else {
					String result = joinReportLines(
							(Collection)pendingReportLines.get(printer));
					PBLPrinterUtils.sendReturnReportPrinterData(
							mPosApp, printer, result);
					// Removing the entry lets the next report for this printer start from an empty
					// list.
					pendingReportLines.remove(printer);
					mPosApp.sendBroadcast(new Intent(
							"org.velterix.galmelor.printer.GOT_DAILY_REPORT_DATA"));
				}
			} else {				
					// An unparseable reply re-requests with mode 2, whose reply then clears the
					// stored lines and collects them again.
					PBLPrinterUtils.sendGetDailyReportDataIntent(
							mPosApp, printer, 2, commandType, reportNumber);
			}
		} else if (status.equals(ResponseStatus.FAILED)) {
			// A failure is retried in mode 2 only if this printer already has at least one stored
			// line. Otherwise the printer-info alert is shown.
			if (pendingReportLines != null) {
				Collection pendingDataForPrinter = 
						(Collection)pendingReportLines.get(printer);
				
				if ((pendingDataForPrinter != null) 
						&& (pendingDataForPrinter.size() >= 1)) {
					PBLPrinterUtils.sendGetDailyReportDataIntent(
							mPosApp, printer, 2, commandType, reportNumber);
				} else {
					showGetPrinterInfoAlert(mPosApp);
				}
			} else {
				showGetPrinterInfoAlert(mPosApp);
			}
		}
		Log.i(getTag(), rsp);
		super.onPostExecute(status, rsp, mPosApp, transaction);
	}
}
