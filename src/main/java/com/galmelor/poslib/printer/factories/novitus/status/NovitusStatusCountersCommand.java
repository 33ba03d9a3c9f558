/*
 * Sends a status query to the printer and reports the three counters in its reply, both in the log
 * and in a toast. It extends the general status command and replaces its request, reply pattern
 * and post-execute handling, and it turns the checksum off. The inherited processResponse calls
 * getMatcher through normal dispatch, so it checks replies against this class's pattern.
 */
package com.galmelor.poslib.printer.factories.novitus.status;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusStatusCountersCommand extends NovitusStatusGeneralCommand {

	public NovitusStatusCountersCommand(Printer printer) {
		// Passing true sets the parent's notifyUser flag. This class's onPostExecute shows its
		// toasts whether or not the flag is set.
		super(printer, true);
		this.message = initMessage();
	}

	@Override
	public Matcher getMatcher(String responseMessage) {
		// Groups 1 to 3 are the three slash-separated numbers that follow the first semicolon of
		// the escape-framed reply. For example, "…3#Xab;12/88/0/…" yields 12, 88 and 0.
		return Pattern.compile("\\x1b\\x503#X[^;]+;(\\d+)/(\\d+)/(\\d+)/.+\\x1b\\x5c").matcher(responseMessage);
	}

	@Override
	public String getResponseCode() {
		return "3#X";
	}

	@Override
	public String initMessage() {
		return "24#s";
	}

	@Override
	public void onPostExecute(final ResponseStatus responseStatus, String responseMessage,
			POSlibApp posApp, Transaction transaction) {
		Matcher matcher = getMatcher(responseMessage);
		// find() is used rather than matches(), so the reply may carry extra text around the
		// frame.
		if (matcher.find()) {
			String counterMessage = String.format("%s %s\n%s %s\n %s",
					posApp.getString(R.string.printing_status_saved_repots), matcher.group(1),
					posApp.getString(R.string.printing_status_free_repots), matcher.group(2),
					posApp.getString(R.string.printing_status_blocked_staff), matcher.group(3));
			PBLLog.e(this, counterMessage);
			posApp.showToast(counterMessage, 0);
		} else {
			PBLLog.e(this, "unrecognized status: %s", responseMessage);
			// When the reply does not match the pattern, the log records the raw reply and the
			// toast shows the protocol-error string with type 2.
			posApp.showToast(posApp.getString(R.string.error_wrong_protocol), 2);
		}
	}

	public NovitusStatusCountersCommand() {}

	@Override
	public boolean hasChecksum() {
		return false;
	}
}
