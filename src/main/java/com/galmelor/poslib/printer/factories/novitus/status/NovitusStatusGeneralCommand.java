/*
 * Sends the general status query and reads four fields from the reply: a number, two 0/1 flags and
 * a unique identifier. processResponse accepts a reply only if the parent accepts it and the
 * pattern matches. onPostExecute logs the labelled fields and shows them in a toast only when
 * notifyUser is set. Subclasses override getMatcher, initMessage and getResponseCode, and both
 * methods here call getMatcher through normal dispatch, so a subclass's pattern governs them as
 * well.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusStatusGeneralCommand extends NovitusAbstractCommand {

	/**
	 * Controls only the toasts. The log entries are written either way.
	 */
	public boolean notifyUser;

	public NovitusStatusGeneralCommand(Printer printer, boolean notifyUser) {
		super(printer, OrderPrintType.other);
		// initMessage is dispatched to the subclass, so each subclass's own request string is
		// assigned here.
		this.message = initMessage();
		this.notifyUser = notifyUser;
	}

	public Matcher getMatcher(String responseMessage) {
		// For example, "xx1#X5;1;0;a/ABCDE123456;" yields 5, 1, 0 and ABCDE123456. Each of the two
		// flags must be a single 0 or 1, and the identifier needs at least 11 word characters.
		return Pattern.compile(".+#X(\\d+);([01]);([01]);.+/(\\w{11,}).+").matcher(responseMessage);
	}

	public String getResponseCode() {
		return "1#X";
	}

	@Override
	public String initMessage() {
		return "21#s";
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String responseMessage,
			POSlibApp posApp, Transaction transaction) {
		Matcher matcher = getMatcher(responseMessage);
		if (matcher.find()) {
			// Each localized label is followed by its value, one pair per line.
			String statusMessage = String.format("%s %s\n%s %s\n%s %s\n%s %s",
					posApp.getString(R.string.printing_status_last_error), matcher.group(1),
					posApp.getString(R.string.printing_status_fical_type), matcher.group(2),
					posApp.getString(R.string.printing_status_started_transaction),
					matcher.group(3), posApp.getString(R.string.printing_status_unique_number),
					matcher.group(4));
			PBLLog.i(this, statusMessage);
			if (notifyUser) {
				posApp.showToast(statusMessage, 0);
			}
		} else {
			PBLLog.e(this, "unrecognized status: %s", responseMessage);
			if (notifyUser) {
				posApp.showToast(posApp.getString(R.string.error_wrong_protocol),
						2);
			}
		}
	}

	@Override
	public ResponseStatus processResponse(String responseMessage, POSlibApp posApp) {
		ResponseStatus responseStatus = super.processResponse(responseMessage, posApp);
		// A non-success status from the parent is returned unchanged, and the pattern is not
		// tried.
		if (responseStatus != ResponseStatus.SUCCESS) {
			return responseStatus;
		}
		Matcher matcher = getMatcher(responseMessage);
		if (matcher.find()) {
			return ResponseStatus.SUCCESS;
		}
		// The parent accepted the reply but its layout does not match, so the reply is treated as
		// a failure.
		return ResponseStatus.FAILED;
	}

	@Override
	public boolean hasChecksum() {
		return false;
	}

	@Override
	public long getResponseTimeout() {
		return 800L;
	}

	public NovitusStatusGeneralCommand() {
	}
}
