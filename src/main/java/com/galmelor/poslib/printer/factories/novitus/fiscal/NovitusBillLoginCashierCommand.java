/*
 * Produces the cashier login message and marks a repeated login for the same cashier as skipped.
 * The static lastCashierName is shared by all instances and cleared by the logout command. Both
 * initMessage and setMessage compare against it, may set the inherited skip flag, and then
 * overwrite it, so merely building or restoring a command changes that state.
 */
package com.galmelor.poslib.printer.factories.novitus.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.novitus.NovitusAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovitusBillLoginCashierCommand extends NovitusAbstractCommand {
	/**
	 * Name from the most recent login built or restored; null after a logout.
	 */
	public static String lastCashierName;

	public POSlibApp app;
	public User user;
	public boolean allowDuplicate;

	public NovitusBillLoginCashierCommand(Printer printer, POSlibApp app, User user, boolean allowDuplicate) {
		super(printer, OrderPrintType.receipt);

		this.user = user;
		this.app = app;
		this.allowDuplicate = allowDuplicate;

		this.message = initMessage();
	}

	@Override
	public String initMessage() {
		// A missing user, or a name that is empty after sanitizing, falls back to the empty-client
		// resource string.
		String cashierName = PBLStringUtils.sanitizeFiscal(user == null? this.app.getString(R.string.clients_data_empty):
																		 user.getNameShortOrEmail());
		if (cashierName.isEmpty()) {
			cashierName = this.app.getString(R.string.clients_data_empty);
		}

		if (!allowDuplicate) {
			if (lastCashierName != null &&
					lastCashierName.equals(cashierName)) {
				super.skip = true;
			}
		}

		lastCashierName = cashierName;

		// For name N and terminal id T the message is "0#p", then N, a carriage return, T and a
		// final carriage return.
		return String.format(Locale.ENGLISH, "0%s%s%s%s%s",
			"#p", cashierName, '\r',
			this.app.getTerminalShortId(),'\r');
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);

		Pattern pattern = Pattern.compile("0#p(.*)");

		if (message != null) {
			// Only the text before the first carriage return is matched, so the captured group is
			// the cashier name exactly as initMessage wrote it.
			Matcher matcher = pattern.matcher(message.split(String.valueOf('\r'))[0]);

			if (matcher.matches()) {
				String cashierName = matcher.group(1);

				if (!allowDuplicate) {
					if (lastCashierName != null &&
							lastCashierName.equals(cashierName)) {
						super.skip = true;
					}
				}

				lastCashierName = cashierName;
			}
		}
	}

	public NovitusBillLoginCashierCommand() {}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
