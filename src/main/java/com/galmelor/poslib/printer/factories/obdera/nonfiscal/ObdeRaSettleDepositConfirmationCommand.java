/*
 * Prints a non-fiscal confirmation for settling a deposit on an order via "/printNonFiscal". The
 * constructor assigns order, context, copy flag and invoice settings before calling initMessage,
 * since building the text reads all four. initMessage writes a bold title and an original or copy
 * marker. When the order has an active global deposit discount, it adds the deposit details, then
 * the seller block from invoiceSettings and the buyer block from the order. If the printer's reply
 * cannot be read, a non-fiscalization alert is raised for the order.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;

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
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

public class ObdeRaSettleDepositConfirmationCommand extends ObdeRaAbstractCommand implements OnAppPrinterResponse {
    /**
     * Selects the "copy" or "original" marker line; the no-argument constructor sets it to false.
     */
    public boolean isCopy;
    /**
     * Supplies localized strings, and through getApplicationContext the POSlibApp used for money
     * formatting.
     */
    public Context context;
    public InvoiceSettings invoiceSettings;

    public ObdeRaSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings invoiceSettings, Context context, boolean isCopy){
        super(printer, OrderPrintType.deposit_confirmation);
        this.order = order;
        this.context = context;
        this.isCopy = isCopy;
        this.invoiceSettings = invoiceSettings;

        // Built last because initMessage dereferences order, context and invoiceSettings.
        message = initMessage();
    }

    public ObdeRaSettleDepositConfirmationCommand() {
        isCopy = false;
    }

    public POSlibApp getApp(){
        // The cast requires the application context to be a POSlibApp; inside initMessage a failed
        // cast is caught and yields an empty message.
        return (POSlibApp) context.getApplicationContext();
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String getURL() {
        return "/printNonFiscal";
    }

    /**
     * Uses the order's invoice data when present, falls back to the order client, and prints
     * nothing if both are null.
     */
    private void printBuyer(ObdeRaNonFiscalPrintout printout){
        OrderClient buyer = order.getOrderInvoice();
        if(buyer == null){
            buyer = order.getOrderClient();
        }

        if(buyer != null) {
            printout.addText(context.getString(R.string.printing_print_epos_buyer));
            // A null sanitized name prints an empty line rather than the text "null".
            printout.addText(buyer.getSanitizedName() == null ? "" : buyer.getSanitizedName());

            if(buyer.hasSanitizedFullStreet())
                printout.addText(buyer.getSanitizedFullStreet());

            // Both parts share one line when present. Otherwise whichever part exists is printed
            // alone, and nothing is printed when both are empty.
            if(!TextUtils.isEmpty(buyer.getSanitizedPostCode()) && !TextUtils.isEmpty(buyer.getSanitizedCity())){
                printout.addText(buyer.getSanitizedPostCode() + " " + buyer.getSanitizedCity());
            }else if (!TextUtils.isEmpty(buyer.getSanitizedCity())){
                printout.addText(buyer.getSanitizedCity());
            }else if (!TextUtils.isEmpty(buyer.getSanitizedPostCode())){
                printout.addText(buyer.getSanitizedPostCode());
            }

            // The buyer's NIP line is optional, whereas the seller's NIP line is always printed.
            if(!TextUtils.isEmpty(buyer.getSanitizedNip())){
                printout.addText(context.getString(R.string.printing_print_epos_nip) + ": " + buyer.getSanitizedNip());
            }

            // A trailing blank line separates this block from whatever follows.
            printout.addText("");
        }
    }

    /**
     * The name and NIP lines are printed unconditionally; only street and postcode/city are
     * skipped when empty.
     */
    private void printSeller(ObdeRaNonFiscalPrintout printout){
        printout.addText(context.getString(R.string.printing_print_epos_seller) + ":");

        printout.addText(invoiceSettings.getName());

        if(!TextUtils.isEmpty(invoiceSettings.getStreet())){
            printout.addText(invoiceSettings.getStreet());
        }

        // Printed when either part is present; a missing part is left out.
        if(!TextUtils.isEmpty(invoiceSettings.getPostCode()) || !TextUtils.isEmpty(invoiceSettings.getCity())){
            printout.addText(PBLStringUtils.joinPostCodeAndCity(invoiceSettings.getPostCode(), invoiceSettings.getCity()));
        }

        printout.addText(context.getString(R.string.printing_print_epos_nip) + ": " + invoiceSettings.getNip());
        printout.addText("");
    }

    @Override
    public String initMessage() {
        try {
            ObdeRaNonFiscalPrintout epsonPrintout = new ObdeRaNonFiscalPrintout(UUID.randomUUID());
            // When this is null, the whole deposit section is skipped, but the title, marker,
            // seller and buyer are still printed.
            AppliedDiscount discount = order.getActiveGlobalDepositDiscount();

            epsonPrintout.addFormattedText(context.getString(R.string.printing_print_epos_deposit_settle_confirmation), ObdeRaNonFiscalLine.Typeface.BOLD, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
            epsonPrintout.addText("");

            if(isCopy) {
                epsonPrintout.addFormattedText(context.getString(R.string.printing_copy), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
            } else {
                epsonPrintout.addFormattedText(context.getString(R.string.printing_original), ObdeRaNonFiscalLine.Typeface.NORMAL, Layout.Alignment.ALIGN_CENTER, ObdeRaNonFiscalLine.FontSize.NORMAL);
            }

            epsonPrintout.addText("");

            if(discount != null) {
                epsonPrintout.addMultiLine(new ObdeRaNonFiscalMultiLine(context.getString(R.string.deposit_settle_date) + ":", PBLUtils.formatDate(discount.getCreatedAt())));
                epsonPrintout.addText(discount.getName());
                epsonPrintout.addMultiLine(new ObdeRaNonFiscalMultiLine(context.getString(R.string.deposit_amount) + ":", PBLStringUtils.getMoneyString(discount.getValue(), getApp())));
                epsonPrintout.addText("");
                // The order's transaction id is shown after a "#".
                epsonPrintout.addMultiLine(new ObdeRaNonFiscalMultiLine(context.getString(R.string.deposit_settle) + ":", "#" + order.getTransactionId()));
                // Total is the gross total plus the deposit value, while the left-to-pay line
                // shows the gross total alone. For example, gross 70.00 with deposit 30.00 prints
                // a total of 100.00 and 70.00 left to pay.
                epsonPrintout.addMultiLine(new ObdeRaNonFiscalMultiLine(context.getString(R.string.total_amount) + ":", PBLStringUtils.getMoneyString(order.getGrossPriceTotal() + discount.getValue(), getApp())));
                epsonPrintout.addMultiLine(new ObdeRaNonFiscalMultiLine(context.getString(R.string.deposit_settle_left_to_pay) + ":", PBLStringUtils.getMoneyString(order.getGrossPriceTotal(), getApp())));
                epsonPrintout.addText("");
            }

            printSeller(epsonPrintout);
            printBuyer(epsonPrintout);

            return epsonPrintout.build().toString();
        }catch (Exception e) {
            // Any failure, such as a null order or invoiceSettings, is logged, and the message
            // becomes an empty string.
            Log.e("ObdeRaSettle", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);

        // An unreadable reply raises a non-fiscalization alert tied to this order and transaction.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
}
