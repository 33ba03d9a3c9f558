/*
 * Produces the cashier logout message for a user, or for the empty-client fallback name, followed
 * by the terminal short id. Both building and restoring a logout message clear the login command's
 * lastCashierName, so the next login is sent even for the same cashier.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusBillLogoutCashierCommand extends NovitusAbstractCommand {

	public POSlibApp app;
	public User user;

	public NovitusBillLogoutCashierCommand(Printer printer, POSlibApp app, User user) {
		super(printer, OrderPrintType.receipt);

		this.user = user;
		this.app = app;

		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		String cashierName = this.user == null? this.app.getString(R.string.clients_data_empty):
												this.user.getNameShortOrEmail();

		// Cleared as soon as the message is built, whether or not it is ever sent.
		NovitusBillLoginCashierCommand.lastCashierName = null;

		return String.format(Locale.ENGLISH, "0%s%s%s%s%s",
			"#q", cashierName, '\r',
			this.app.getTerminalShortId(),'\r');
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);

		Pattern pattern = Pattern.compile("0#q(.*)");

		if (message != null) {
			Matcher matcher = pattern.matcher(message.split(String.valueOf('\r'))[0]);

			// A restored message clears the state only when its first segment is a logout frame.
			if (matcher.matches()) {
				NovitusBillLoginCashierCommand.lastCashierName = null;
			}
		}
	}

	public NovitusBillLogoutCashierCommand() {}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
