/*
 * Sends the version query and shows both fields of the reply under the version label, in the log
 * and in a toast. It builds on the general status command, and the parent's onPostExecute runs
 * first with this class's pattern in place of its own.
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

public class NovitusStatusVersionCommand extends NovitusStatusGeneralCommand {

	public NovitusStatusVersionCommand(Printer printer) {
		super(printer, true);
		this.message = initMessage();
	}

	@Override
	public Matcher getMatcher(String responseMessage) {
		// Both groups are greedy, so the reply is split at its last semicolon. For example,
		// "a;b;c" yields "a;b" and "c".
		return Pattern.compile("\\x1b\\x501#R(.*);(.*)\\x1b\\x5c").matcher(responseMessage);
	}

	@Override
	public String getResponseCode() {
		return "1#R";
	}

	@Override
	public String initMessage() {
		return "#v";
	}

	@Override
	public void onPostExecute(ResponseStatus responseStatus, String responseMessage,
			POSlibApp posApp, Transaction transaction) {
		// The parent's handling runs before the version is read. It receives the same status,
		// reply and transaction.
		super.onPostExecute(responseStatus, responseMessage, posApp, transaction);
		Matcher matcher = getMatcher(responseMessage);
		if (matcher.find()) {
			String version = String.format("%s %s %s", posApp.getString(R.string.printing_status_version),
					matcher.group(1), matcher.group(2));
			PBLLog.i(this, version);
			// The version toast is shown regardless of notifyUser.
			posApp.showToast(version, 0);
		} else {
			PBLLog.e(this, "unrecognized status: %s", responseMessage);
			posApp.showToast(posApp.getString(R.string.error_wrong_protocol), 2);
		}
	}

	@Override
	public boolean hasChecksum() {
		return false;
	}

	public NovitusStatusVersionCommand() {}
}
