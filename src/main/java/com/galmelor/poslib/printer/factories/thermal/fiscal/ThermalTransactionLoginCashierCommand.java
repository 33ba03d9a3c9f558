/*
 * Builds the "#p" cashier login message and suppresses repeated logins of the same cashier through
 * the static lastCashierName, which is shared with the logout command. The message carries the
 * sanitized cashier name and the terminal short id, each ended by a carriage return. Both
 * initMessage and setMessage compare the name with lastCashierName, set skip when it repeats and
 * force is false, and then record the name.
 */
package com.galmelor.poslib.printer.factories.thermal.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.thermal.ThermalAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThermalTransactionLoginCashierCommand
		extends ThermalAbstractCommand {
	/**
	 * Static, so it is shared across all instances; the logout command clears it to null.
	 */
	public static String lastCashierName;
	public User user;
	public POSlibApp app;
	public boolean force;

	public ThermalTransactionLoginCashierCommand(Printer printer, POSlibApp app, User user,
												 boolean force) {
		super(printer, OrderPrintType.receipt);
		this.user = user;
		this.app = app;
		this.force = force;
		this.message = initMessage();
	}

	public ThermalTransactionLoginCashierCommand() {
	}

	@Override
	public String getCommand() {
		return "#p";
	}

	@Override
	public String initMessage() {
		char cr = 13;
		String employee = user == null ? app.getString(R.string.clients_data_empty)
									   : user.getNameShortOrEmail();
		employee = PBLStringUtils.sanitizeFiscal(employee);
		// If sanitizing leaves nothing, the placeholder string is used instead, so the name field
		// is never empty.
		if (employee.isEmpty())
			employee = app.getString(R.string.clients_data_empty);
		if (!force && lastCashierName != null && lastCashierName.equals(employee))
			skip = true;
		lastCashierName = employee;

		return String.format(Locale.ENGLISH, "0%s%s%s%s%s", getCommand(), employee, cr,
				app.getTerminalShortId(), cr);
	}

	@Override
	public void setMessage(String message) {
		super.setMessage(message);
		Pattern pattern = Pattern.compile("0#p(.*)");
		if (message != null) {
			// Only the text before the first carriage return is matched, so the captured group is
			// the name alone, without the terminal id.
			String message0 = message.split("\r")[0];
			Matcher matcher = pattern.matcher(message0);
			if (matcher.matches()) {
				String cashierName = matcher.group(1);
				if (!force && lastCashierName != null && lastCashierName.equals(cashierName))
					skip = true;
				lastCashierName = cashierName;
			}
		}
	}

	@Override
	public boolean hasChecksum() {
		return true;
	}
}
