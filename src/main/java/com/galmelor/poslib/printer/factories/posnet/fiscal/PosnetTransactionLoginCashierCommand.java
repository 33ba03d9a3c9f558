/*
 * Builds the cashier login command from a cashier name, the terminal's short id and a drawer flag.
 * The name falls back to the clients_data_empty string resource when there is no cashier or when
 * sanitizing leaves it empty.
 */
package com.galmelor.poslib.printer.factories.posnet.fiscal;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Locale;

public class PosnetTransactionLoginCashierCommand extends PosnetAbstractCommand {

    public User cashier;
    public boolean openDrawer;
    public POSlibApp app;

    public PosnetTransactionLoginCashierCommand(Printer printer, POSlibApp app, User cashier, boolean openDrawer) {
        super(printer, OrderPrintType.receipt);
        this.cashier = cashier;
        this.app = app;
        this.openDrawer = openDrawer;
        this.message = initMessage();
    }

    public PosnetTransactionLoginCashierCommand() {}

    @Override
    public String initMessage() {
        // app must be set before this runs. The constructor assigns it first, while the
        // no-argument constructor leaves it null.
        String cashierName = cashier == null ? app.getString(R.string.clients_data_empty) : cashier.getNameShortOrEmail();

        cashierName = PBLStringUtils.sanitizeFiscal(cashierName);
        // This second fallback covers a name that sanitizeFiscal reduces to an empty string.
        cashierName = cashierName.isEmpty() ? app.getString(R.string.clients_data_empty) : cashierName;

        // openDrawer true gives dr1 and false gives dr0.
        return String.format(
                Locale.ENGLISH,
                "login\t" +
                        "na%s\t" +
                        "nk%s\t" +
                        "dr%d\t",
                cashierName,
                app.getTerminalShortId(),
                openDrawer ? 1 : 0);
    }
}
