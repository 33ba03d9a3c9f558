package com.galmelor.poslib.printer.factories.star.raster;

import android.text.Layout;
import android.text.TextUtils;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.star.RasterDocument;

/**
 * The non-fiscal receipt of an order (or its trial print) as raster lines: the location, the
 * transaction number and date, one line per active item with its price, the total to pay and,
 * for a receipt, the payments; the same content as EPosOrderTransactionCommand.
 */
public class StarRasterOrderTransactionCommand extends StarRasterAbstractCommand implements OnAppPrinterResponse {

    public boolean trial;

    public StarRasterOrderTransactionCommand(Printer printer, POSlibApp app, Order order, boolean trial) {
        super(printer, app, trial ? OrderPrintType.trial : OrderPrintType.not_fiscal_receipt);
        this.order = order;
        this.trial = trial;
        this.message = initMessage();
    }

    public StarRasterOrderTransactionCommand() {
    }

    @Override
    public Order getOrder() {
        return order;
    }

    private void line(String text, int style, Layout.Alignment alignment) {
        list.add(createRasterCommand(text, textSize, style, alignment));
    }

    private void amountLine(String label, double amount) {
        line(PBLStringUtils.addSpacesBetweenStrings(lineSize, label, PBLStringUtils.getMoneyStringWithoutCurrency(amount)), fontType, Layout.Alignment.ALIGN_NORMAL);
    }

    private void appendItem(OrderItem orderItem) {
        if (!orderItem.isActive()) {
            return;
        }
        if (orderItem.isSet() && orderItem.isPrintItemsIndividually() && orderItem.isNotFiscalPrintItemsIndividually()) {
            for (OrderItem subItem : orderItem.getSetMembersToIterate()) {
                appendItem(subItem);
            }
            return;
        }
        amountLine(PBLPrinterUtils.getOrderItemString(orderItem, false, app, type, QuantityType.normal),
                PBLUtils.round(orderItem.getGrossPriceTotalWithGlobalDiscount()));
        String description = PBLPrinterUtils.getItemDescriptionFiscal(app, orderItem, trial);
        if (!TextUtils.isEmpty(description)) {
            line("  " + description, fontType, Layout.Alignment.ALIGN_NORMAL);
        }
    }

    @Override
    public String initMessage() {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.FeedAndFullCut,
                RasterDocument.RasPageEndMode.FeedAndFullCut, RasterDocument.RasTopMargin.Standard, 0, 0, 0);
        list.add(rasterDoc.BeginDocumentCommandData());
        if (printer.supportsMode(Mode.PRINT_LOGO)) {
            addGalmeLorLogo();
        }

        Location location = app.getCurrentLocation();
        if (trial) {
            line(app.getString(R.string.printing_print_epos_test_order), 1, Layout.Alignment.ALIGN_CENTER);
        }
        line(location.getName(), 1, Layout.Alignment.ALIGN_CENTER);
        if (!TextUtils.isEmpty(location.getStreet())) {
            line(location.getStreet() + (TextUtils.isEmpty(location.getBuilding()) ? "" : " " + location.getBuilding()), fontType, Layout.Alignment.ALIGN_CENTER);
        }
        if (!(TextUtils.isEmpty(location.getPostcode()) && TextUtils.isEmpty(location.getCity()))) {
            line(PBLStringUtils.joinPostCodeAndCity(location.getPostcode(), location.getCity()), fontType, Layout.Alignment.ALIGN_CENTER);
        }
        line(app.getString(R.string.printing_print_epos_nip) + " " + location.getNip(), fontType, Layout.Alignment.ALIGN_CENTER);

        line(PBLStringUtils.addSpacesBetweenStrings(lineSize, app.getString(R.string.printing_print_transaction_epos_id),
                PBLPrinterUtils.getResetTransactionId(order, printer)), fontType, Layout.Alignment.ALIGN_NORMAL);
        line(PBLStringUtils.addSpacesBetweenStrings(lineSize, app.getString(R.string.printing_print_epos_date),
                PBLUtils.formatCurrentDateTime()), fontType, Layout.Alignment.ALIGN_NORMAL);
        line(getSeparator(), fontType, Layout.Alignment.ALIGN_NORMAL);

        for (OrderItem orderItem : order.getOrderItems(true)) {
            appendItem(orderItem);
        }
        line(getSeparator(), fontType, Layout.Alignment.ALIGN_NORMAL);
        list.add(createRasterCommand(PBLStringUtils.addSpacesBetweenStrings(lineSize, app.getString(R.string.printing_print_epos_to_pay),
                PBLStringUtils.getMoneyStringWithoutCurrency(order.getGrossPriceTotal()) + " " + app.getLocationCurrency()), textSize, 1, Layout.Alignment.ALIGN_NORMAL));
        if (!trial && !order.getActivePayments().isEmpty()) {
            line(getSeparator(), fontType, Layout.Alignment.ALIGN_NORMAL);
            for (Payment payment : order.getActivePayments()) {
                amountLine(payment.getMethodName(), payment.getAmount());
                if (payment.getChange() > 0) {
                    amountLine(app.getString(R.string.order_history_payment_label_cash), payment.getChange());
                }
            }
        }
        line(getSeparator(), fontType, Layout.Alignment.ALIGN_NORMAL);
        line(app.getString(R.string.printing_print_epos_thank_you), fontType, Layout.Alignment.ALIGN_CENTER);
        if (printer.supportsMode(Mode.BARCODE)) {
            generateBarcode(order);
        }
        list.add(rasterDoc.EndDocumentCommandData());
        return super.initMessage();
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.nonFiscalizationAlert);
    }
}
