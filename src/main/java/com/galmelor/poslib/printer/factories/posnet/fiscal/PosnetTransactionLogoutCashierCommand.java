/*
 * Builds the cashier logout command from the cashier name and the terminal's short id, the same
 * way as the login command but without the drawer flag.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;

import java.util.Locale;

public class PosnetTransactionLogoutCashierCommand extends PosnetAbstractCommand {

    public User cashier;
    public POSlibApp app;

    public PosnetTransactionLogoutCashierCommand(Printer printer, POSlibApp app, User cashier) {
        super(printer, OrderPrintType.receipt);
        this.cashier = cashier;
        this.app = app;
        this.message = initMessage();
    }

    public PosnetTransactionLogoutCashierCommand() {}

    @Override
    public String initMessage() {
        // A null cashier uses the clients_data_empty string resource. Unlike in login, the name is
        // not passed through sanitizeFiscal here. app must be non-null, because it supplies both
        // the fallback name and the short id.
        String cashierName = cashier == null ? app.getString(R.string.clients_data_empty) : cashier.getNameShortOrEmail();
        return String.format(
                Locale.ENGLISH,
                "logout\t" +
                        "na%s\t" +
                        "nk%s\t",
                cashierName,
                app.getTerminalShortId());
    }
}
