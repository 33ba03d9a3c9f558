/*
 * Builds a Star raster deposit settlement confirmation. The order is: begin command, logo,
 * centered heading, copy or original marker, the deposit block, a centered seller block from the
 * InvoiceSettings, a centered buyer block, end command. The deposit block prints only when the
 * order has an active global deposit discount. The buyer is taken from the order's invoice client,
 * or else from the order client. The constructor stores the order, the settings and the copy flag
 * before building. An unreadable response triggers a non-fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;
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
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

public class StarRasterSettleDepositConfirmationCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public InvoiceSettings sellerSettings;

    /**
     * Selects the copy label when true and the original label when false.
     */
    public boolean copy = false;

    public StarRasterSettleDepositConfirmationCommand(Printer printer, Order order, InvoiceSettings settings, POSlibApp app, boolean copy) {
        super(printer, app, OrderPrintType.invoice);
        this.order = order;
        this.copy = copy;
        this.sellerSettings = settings;
        this.message = initMessage();
    }

    public StarRasterSettleDepositConfirmationCommand() {}

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public String initMessage() {

        RasterDocument rasterDocument = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        byte[] beginCommand = rasterDocument.BeginDocumentCommandData();
        list.add(beginCommand);

        //Logo
        addGalmeLorLogo();

        // Null when the order has no active global deposit discount. In that case the whole
        // deposit block is skipped and only the headings, seller and buyer print.
        AppliedDiscount globalDiscount = order.getActiveGlobalDepositDiscount();

        StringBuilder builder = new StringBuilder();

        builder.append(app.getString(R.string.printing_print_epos_deposit_settle_confirmation));
        list.add(createRasterCommand(builder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);

        // The marker starts with a newline, which puts a gap below the heading, and CRLF follows
        // it.
        if (copy == true) {
            builder.append("\n" + app.getString(R.string.printing_copy));
        } else {
            builder.append("\n" + app.getString(R.string.printing_original));
        }

        builder.append("\r\n");

        list.add(createRasterCommand(builder.toString(), textSize, 1, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);

        if (globalDiscount != null) {

            append(builder, "%s: %s\n", app.getString(R.string.deposit_settle_date), PBLUtils.formatDateTime(globalDiscount.getCreatedAt()));

            append(builder, "%s\n", globalDiscount.getName());

            // Printed to two decimals with the location currency; a value of 50 prints as "50.00"
            // followed by the currency.
            append(builder, "%s: %.2f %s\n", app.getString(R.string.deposit_amount), globalDiscount.getValue(), app.getLocationCurrency());

            builder.append("\n");
            append(builder, "%s: #%s\n", app.getString(R.string.deposit_settle), order.getTransactionId());
            // The total is the order's gross total plus the deposit, and left to pay is the gross
            // total alone. For example, gross 150 and deposit 50 print a total of 200.00 and
            // 150.00 left to pay.
            append(builder, "%s: %.2f %s\n",
                    app.getString(R.string.total_amount),
                    order.getGrossPriceTotal() + globalDiscount.getValue(),
                    app.getLocationCurrency());

            append(builder, "%s: %.2f %s\n",
                    app.getString(R.string.deposit_settle_left_to_pay),
                    order.getGrossPriceTotal(),
                    app.getLocationCurrency());

            list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_NORMAL));
            builder.setLength(0);
        }

        // Seller and buyer are centered, unlike the left-aligned deposit block.
        addSellerInfo(builder);
        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);

        addBuyerInfo(builder);
        list.add(createRasterCommand(builder.toString(), textSize, fontType, Layout.Alignment.ALIGN_CENTER));
        builder.setLength(0);

        byte[] endCommand = rasterDocument.EndDocumentCommandData();
        list.add(endCommand);

        return super.initMessage();
    }

    private void addSellerInfo(StringBuilder builder) {
        // The label, name and NIP always print, even when a value is empty. The street prints only
        // when it is set.
        append(builder, "%s:\r\n", app.getString(R.string.printing_print_epos_seller));
        append(builder, "%s\r\n", sellerSettings.getName());

        //Seller address
        if (!TextUtils.isEmpty(sellerSettings.getStreet())) {
            append(builder, "%s\r\n", sellerSettings.getStreet());
        }
        // When only one of post code and city is set, only that one is printed.
        if (!TextUtils.isEmpty(sellerSettings.getPostCode()) || !TextUtils.isEmpty(sellerSettings.getCity())) {
            append(builder, "%s\r\n", PBLStringUtils.joinPostCodeAndCity(sellerSettings.getPostCode(), sellerSettings.getCity()));
        }

        //Seller NIP
        append(builder, "%s: %s\r\n\r\n", app.getString(R.string.printing_print_epos_nip), sellerSettings.getNip());
    }

    private void addBuyerInfo(StringBuilder builder) {
        // The invoice client takes priority. If both are null, the buyer block stays empty and an
        // empty centered chunk is still sent.
        OrderClient client = order.getOrderInvoice();
        if (client == null)
            client = order.getOrderClient();
        if (client != null) {
            append(builder, "%s:\r\n", app.getString(R.string.printing_print_epos_buyer));
            append(builder, "%s\r\n", client.getSanitizedName());

            if(client.hasSanitizedFullStreet())
                append(builder, "%s\r\n", client.getSanitizedFullStreet());
            //Buyer post code and city

            if (!TextUtils.isEmpty(client.getSanitizedPostCode()) && !TextUtils.isEmpty(client.getSanitizedCity())) {
                append(builder, " %s %s\r\n", client.getSanitizedPostCode(), client.getSanitizedCity());
            } else if (!TextUtils.isEmpty(client.getSanitizedCity())) {
                append(builder, " %s\r\n", client.getSanitizedCity());
            } else if (!TextUtils.isEmpty(client.getSanitizedPostCode())) {
                append(builder, " %s\r\n", client.getSanitizedPostCode());
            }
            //Buyer NIP
            if (!TextUtils.isEmpty(client.getSanitizedNip()))
                append(builder, "%s: %s\r\n\r\n", app.getString(R.string.printing_print_epos_nip), client.getSanitizedNip());
        }
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // Runs after the base handling, using the order this receipt was built for.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }

}
