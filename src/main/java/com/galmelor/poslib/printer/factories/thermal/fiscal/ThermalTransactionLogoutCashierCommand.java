/*
 * Builds the "#q" cashier logout message, carrying the user's name or a placeholder plus the
 * terminal short id. Building or setting such a message clears the login command's
 * lastCashierName, so a following login of the same cashier is sent rather than skipped.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;

import java.util.Locale;
import java.util.regex.Pattern;

public class ThermalTransactionLogoutCashierCommand
		extends ThermalAbstractCommand {
	public User user;
	public POSlibApp app;

	public ThermalTransactionLogoutCashierCommand(Printer printer, POSlibApp app, User user) {
		super(printer, OrderPrintType.receipt);
		this.user = user;
		this.app = app;
		this.message = initMessage();
	}

	public ThermalTransactionLogoutCashierCommand() {
	}

	@Override
	public String getCommand() {
		return "#q";
	}

	@Override
	public String initMessage() {
		char cr = 13;
		// Unlike the login command, this name is not sanitized and has no empty-name fallback.
		String employee = user == null ? app.getString(R.string.clients_data_empty)
									   : user.getNameShortOrEmail();
		ThermalTransactionLoginCashierCommand.lastCashierName = null;

		return String.format(Locale.ENGLISH, "0%s%s%s%s%s", getCommand(), employee, cr,
				app.getTerminalShortId(), cr);
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
		Pattern pattern = Pattern.compile("0#q(.*)");
		if (message != null) {
			// Only the part before the first carriage return is matched, so any message starting
			// with 0#q clears the stored name.
			String message0 = message.split("\r")[0];
			if (pattern.matcher(message0)
					.matches())
				ThermalTransactionLoginCashierCommand.lastCashierName = null;
		}
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
