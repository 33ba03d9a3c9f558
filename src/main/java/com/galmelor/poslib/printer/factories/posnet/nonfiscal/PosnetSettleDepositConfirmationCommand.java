/*
 * Builds the superform that confirms a deposit settlement for an order. initMessage picks line
 * codes, queues a status check and form start, a title, and a copy or original marker. It adds the
 * deposit details when the order has an active global deposit discount, then seller and buyer
 * blocks and the form end. The seller block comes from sellerSettings. The buyer block comes from
 * the order's invoice client or, failing that, its order client, and is left out when neither
 * exists. initMessage returns null, and the output is the commands list read through getCommands.
 */
package com.galmelor.poslib.printer.factories.posnet.nonfiscal;

import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PrinterStatusCheck;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.PosnetAbstractCommand;
import com.galmelor.poslib.printer.factories.posnet.status.PosnetStatusCommand;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Prints deposit settle confirmation as superform
 */
public class PosnetSettleDepositConfirmationCommand extends PosnetAbstractCommand implements OnAppPrinterResponse {
    public final POSlibApp app;
    /**
     * Selects between the copy and original marker strings printed under the title.
     */
    public final boolean isCopy;
    public final InvoiceSettings sellerSettings;
    public List commands;
    public int blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
    public int textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
    public int textWidth = 38;

    public PosnetSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings sellerSettings, POSlibApp app, boolean isCopy) {
        super(printer, OrderPrintType.deposit_confirmation);
        this.app = app;
        this.order = order;
        this.printer = printer;
        this.isCopy = isCopy;
        this.sellerSettings = sellerSettings;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        // Read once and passed to every line built with the four-argument PosnetSuperFormLine
        // constructor. That constructor picks code 183 or 711 from this flag alone, independent of
        // the protocol branch below.
        boolean oldFormat = printer.supportsMode(Mode.PRINT_NON_FISCAL_OLD_FORMAT);
        // POSNET_P keeps blank lines on code 711 even when the printer supports old-format mode;
        // other old-format printers use 183.
        if (printer.getProtocol() == Printer.Protocol.POSNET_P) {
            blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
            textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT;
        } else if (oldFormat) {
            blankLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            textLineCode = PosnetSuperFormLine.FORM_LINE_CODE_NONFISCAL_PRINT_OLD_FORMAT;
            textWidth = 28;
        }

        // Null when the order has no active global deposit discount, in which case the whole
        // deposit block is skipped.
        AppliedDiscount discount = this.order.getActiveGlobalDepositDiscount();

        commands = new LinkedList();

        commands.add(new PosnetStatusCommand(printer, order, OrderPrintType.deposit_confirmation, PrinterStatusCheck.FIRST));

        commands.add(new PosnetSuperFormStart(printer, PosnetSuperFormStart.FORM_HEIGHT));

        commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));

        // The title, marker, seller and buyer lines use the oldFormat constructor. In new format
        // it places the string in suffix with an empty text part.
        commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_deposit_settle_confirmation), oldFormat));

        commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));

        if (this.isCopy) {
            commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_copy), oldFormat));
        } else {
            commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_original), oldFormat));
        }

        commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n\n", type));

        if (discount != null) {
            commands.add(new PosnetSuperFormLine(printer, blankLineCode, String.format(Locale.getDefault(),
                    "%s: %s",
                    app.getString(R.string.deposit_settle_date),
                    PBLUtils.formatDate(discount.getCreatedAt())), type));

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, discount.getName(), type));

            // Amounts use %.2f with the device default locale, so the decimal separator follows
            // that locale; the currency comes from app.getLocationCurrency().
            commands.add(new PosnetSuperFormLine(printer, blankLineCode, String.format(Locale.getDefault(),
                    "%s: %.2f %s",
                    app.getString(R.string.deposit_amount),
                    discount.getValue(),
                    app.getLocationCurrency()), type));

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, String.format(Locale.getDefault(),
                    "%s: #%s",
                    app.getString(R.string.deposit_settle),
                    order.getTransactionId()), type));

            // The total adds the deposit back onto the order's gross total, while the next line
            // shows the gross total alone as left to pay. For example, gross 80.00 and deposit
            // 20.00 print a total of 100.00 and 80.00 left to pay.
            commands.add(new PosnetSuperFormLine(printer, blankLineCode, String.format(Locale.getDefault(),
                    "%s: %.2f %s",
                    app.getString(R.string.total_amount),
                    order.getGrossPriceTotal() + discount.getValue(),
                    app.getLocationCurrency()), type));

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, String.format(Locale.getDefault(),
                    "%s: %.2f %s",
                    app.getString(R.string.deposit_settle_left_to_pay),
                    order.getGrossPriceTotal(),
                    app.getLocationCurrency()), type));

            commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n", type));
        }

        addSellerLines(oldFormat);

        addBuyerLines(oldFormat);

        commands.add(new PosnetSuperFormEndLine(printer));

        return null;
    }

    /**
     * Adds the seller heading and name, then the street only when it is non-empty, then the place
     * line. The NIP line is added unconditionally, followed by a double blank line.
     */
    private void addSellerLines(boolean oldFormat) {
        commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_seller), oldFormat));
        commands.add(new PosnetSuperFormLine(printer, type, sellerSettings.getName(), oldFormat));
        if (!TextUtils.isEmpty(sellerSettings.getStreet())) {
            commands.add(new PosnetSuperFormLine(printer, type, sellerSettings.getStreet(), oldFormat));
        }
        // Post code P and city C print together as "P C". With only one of them present, that one
        // prints alone; with neither, no place line is added.
        if (!TextUtils.isEmpty(sellerSettings.getPostCode()) && !TextUtils.isEmpty(sellerSettings.getCity())) {
            commands.add(new PosnetSuperFormLine(printer, type, String.format("%s %s", sellerSettings.getPostCode(), sellerSettings.getCity()), oldFormat));
        } else if (!TextUtils.isEmpty(sellerSettings.getCity())) {
            commands.add(new PosnetSuperFormLine(printer, type, sellerSettings.getCity(), oldFormat));
        } else if (!TextUtils.isEmpty(sellerSettings.getPostCode())) {
            commands.add(new PosnetSuperFormLine(printer, type, sellerSettings.getPostCode(), oldFormat));
        }
        commands.add(new PosnetSuperFormLine(printer, type, String.format("%s: %s", app.getString(R.string.printing_print_epos_nip), sellerSettings.getNip()), oldFormat));

        commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n\n", type));
    }

    private void addBuyerLines(boolean oldFormat) {
        // The invoice client takes priority, and the order client is used only when there is none.
        // When both are null, the buyer block and its trailing blank lines are omitted.
        OrderClient buyer = this.order.getOrderInvoice();

        if (buyer == null) {
            buyer = this.order.getOrderClient();
        }

        if (buyer != null) {
            commands.add(new PosnetSuperFormLine(printer, type, app.getString(R.string.printing_print_epos_buyer), oldFormat));
            commands.add(new PosnetSuperFormLine(printer, type, buyer.getSanitizedName(), oldFormat));
            // The street, place and NIP lines are each optional, and the place line follows the
            // same post code and city rule as the seller block. The NIP text carries its own two
            // trailing newlines.
            if (buyer.hasSanitizedFullStreet()) {
                commands.add(new PosnetSuperFormLine(printer, type, buyer.getSanitizedFullStreet(), oldFormat));
            }

            if (!TextUtils.isEmpty(buyer.getSanitizedPostCode()) && !TextUtils.isEmpty(buyer.getSanitizedCity())) {
                commands.add(new PosnetSuperFormLine(printer, type, String.format("%s %s", buyer.getSanitizedPostCode(), buyer.getSanitizedCity()), oldFormat));
            } else if (!TextUtils.isEmpty(buyer.getSanitizedCity())) {
                commands.add(new PosnetSuperFormLine(printer, type, String.format("%s", buyer.getSanitizedCity()), oldFormat));
            } else if (!TextUtils.isEmpty(buyer.getSanitizedPostCode())) {
                commands.add(new PosnetSuperFormLine(printer, type, String.format("%s", buyer.getSanitizedPostCode()), oldFormat));
            }

            if (!TextUtils.isEmpty(buyer.getSanitizedNip())) {
                commands.add(new PosnetSuperFormLine(printer, type, String.format("%s: %s\n\n", app.getString(R.string.printing_print_epos_nip), buyer.getSanitizedNip()), oldFormat));
            }
            commands.add(new PosnetSuperFormLine(printer, blankLineCode, "\n\n", type));
        }

    }
    /**
     * Returns the list built in initMessage, which starts with the status check and ends with the
     * superform end line.
     */
    public List<AbstractCommand> getCommands() {
        return commands;
    }
}
