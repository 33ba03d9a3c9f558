/*
 * Builds the printout that confirms a settled deposit. It prints a bold title, a copy or original
 * label, and the deposit details. Below those come a seller block from the invoice settings and a
 * buyer block from the order. The constructor stores the order, context, copy flag and invoice
 * settings before calling initMessage, since all four are read while the text is built. An
 * unreadable printer reply shows the non-fiscal alert.
 */
package com.galmelor.poslib.printer.factories.escpos;

import android.content.Context;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

public class EPosSettleDepositConfirmationCommand extends EPosAbstractCommand implements OnAppPrinterResponse {

    /**
     * Chooses only the label under the title, printing_copy or printing_original. The rest of the
     * text is the same either way.
     */
    public boolean copy = false;
    public Context context;
    public InvoiceSettings invoiceSettings;

    public EPosSettleDepositConfirmationCommand(Printer printer,
                                                Order order,
                                                InvoiceSettings invoiceSettings,
                                                Context context,
                                                boolean copy) {
        super(printer, OrderPrintType.deposit_confirmation);

        this.order = order;
        this.context = context;
        this.copy = copy;
        this.invoiceSettings = invoiceSettings;

        this.message = initMessage();
    }

    /**
     * Seller block, centered. Name and NIP are always printed, and the NIP line ends with a blank
     * line. Street, post code and city are printed only when they are non-empty.
     */
    private void appendSeller(StringBuilder sb) {
        sb.append(ALIGN_CENTER);
        append(sb, "%s:\n", context.getString(R.string.printing_print_epos_seller));
        append(sb, "%s\n", invoiceSettings.getName());

        if (!TextUtils.isEmpty(invoiceSettings.getStreet())) {
            append(sb, "%s\n", invoiceSettings.getStreet());
        }


        // When both the post code and the city are set, they share one line. Otherwise whichever
        // one is set is printed alone, and nothing is printed if neither is.
        if (!TextUtils.isEmpty(invoiceSettings.getPostCode()) &&
                !TextUtils.isEmpty(invoiceSettings.getCity())) {
            append(sb, "%s %s\n", invoiceSettings.getPostCode(), invoiceSettings.getCity());
        } else if (!TextUtils.isEmpty(invoiceSettings.getCity())) {
            append(sb, "%s\n", invoiceSettings.getCity());
        } else if (!TextUtils.isEmpty(invoiceSettings.getPostCode())) {
            append(sb, "%s\n", invoiceSettings.getPostCode());
        }

        append(sb, "%s: %s\n\n", context.getString(R.string.printing_print_epos_nip), invoiceSettings.getNip());

        sb.append(ALIGN_LEFT);
    }

    /**
     * Buyer block. It prefers the order's invoice data and falls back to the order client. If both
     * are null, nothing is printed at all, not even the label.
     */
    private void appendBuyer(StringBuilder sb) {
        OrderClient clientInfo = order.getOrderInvoice();

        if (clientInfo == null) {
            clientInfo = order.getOrderClient();
        }

        if (clientInfo != null) {
            sb.append(ALIGN_CENTER);
            append(sb, "%s:\n", context.getString(R.string.printing_print_epos_buyer));
            append(sb, "%s\n", clientInfo.getSanitizedName());

            if (clientInfo.hasSanitizedFullStreet()) {
                append(sb, "%s\n", clientInfo.getSanitizedFullStreet());
            }

            if (!TextUtils.isEmpty(clientInfo.getSanitizedPostCode()) &&
                    !TextUtils.isEmpty(clientInfo.getSanitizedCity())) {
                // Buyer address lines start with a space, unlike the seller's. The same post code
                // and city combining rules apply.
                append(sb, " %s %s\n", clientInfo.getSanitizedPostCode(), clientInfo.getSanitizedCity());
            } else if (!TextUtils.isEmpty(clientInfo.getSanitizedCity())) {
                append(sb, " %s\n", clientInfo.getSanitizedCity());
            } else if (!TextUtils.isEmpty(clientInfo.getSanitizedPostCode())) {
                append(sb, " %s\n", clientInfo.getSanitizedPostCode());
            }

            // Unlike the seller's NIP, the buyer's NIP is optional. When it is absent, the block
            // ends without the blank line.
            if (!TextUtils.isEmpty(clientInfo.getSanitizedNip())) {
                append(sb, "%s: %s\n\n", context.getString(R.string.printing_print_epos_nip), clientInfo.getSanitizedNip());
            }

            sb.append(ALIGN_LEFT);
        }
    }

    /**
     * Assumes the application context is a POSlibApp. Any other type fails the cast.
     */
    public POSlibApp getApp() {
        return (POSlibApp) context.getApplicationContext();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {
        StringBuilder sb = new StringBuilder();
        // Null when the order has no active global deposit discount. In that case the whole
        // deposit section is skipped, and only the header, seller and buyer are printed.
        AppliedDiscount depositDiscount = order.getActiveGlobalDepositDiscount();

        sb.append("\u001b@");
        sb.append(ALIGN_CENTER);
        sb.append(WEIGHT_BOLD);
        sb.append(context.getString(R.string.printing_print_epos_deposit_settle_confirmation)).append("\n");

        if (copy) {
            // Both branches reset to normal weight and centered alignment. Only the label differs.
            sb.append(WEIGHT_NORMAL).append(ALIGN_CENTER);
            sb.append(context.getString(R.string.printing_copy));
        } else {
            sb.append(WEIGHT_NORMAL).append(ALIGN_CENTER);
            sb.append(context.getString(R.string.printing_original));
        }

        sb.append("\n\n");


        sb.append(WEIGHT_NORMAL);
        sb.append(ALIGN_LEFT);

        if (depositDiscount != null) {
            append(sb, "%s: %s\n", context.getString(R.string.deposit_settle_date), PBLUtils.formatDateTime(depositDiscount.getCreatedAt()));
            append(sb, "%s\n", depositDiscount.getName());
            // The %.2f format gives two decimals. The currency comes from the app's location
            // through getApp().
            append(sb, "%s: %.2f %s\n", context.getString(R.string.deposit_amount), depositDiscount.getValue(), getApp().getLocationCurrency());
            sb.append("\n");
            append(sb, "%s: #%s\n", context.getString(R.string.deposit_settle), order.getTransactionId());
            // The total is the order's gross total plus the deposit, and the amount left to pay is
            // the gross total alone. For example, a gross total of 80.00 and a deposit of 20.00
            // print a total of 100.00 and 80.00 left to pay.
            append(sb, "%s: %.2f %s\n", context.getString(R.string.total_amount), order.getGrossPriceTotal() + depositDiscount.getValue(), getApp().getLocationCurrency());
            append(sb, "%s: %.2f %s\n", context.getString(R.string.deposit_settle_left_to_pay), order.getGrossPriceTotal(), getApp().getLocationCurrency());
        }

        sb.append("\n");

        appendSeller(sb);
        appendBuyer(sb);

        // Uses the sanitize inherited from the base class.
        return sanitize(sb.toString());
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction tran, Printer printer) {
        super.onUnableToReadResponse(app, tran, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, tran, printer, app, AlertType.nonFiscalizationAlert);
    }

    /**
     * Leaves context, invoiceSettings and message unset.
     */
    public EPosSettleDepositConfirmationCommand() {}
}
