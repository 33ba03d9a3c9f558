/*
 * Builds the JSON request that reprints an existing order as a history print through the ObdeRa
 * "/print" endpoint. The constructor builds the message at once, so the order, app and printer
 * must all be set before initMessage runs. Items, fiscal payments, an optional order-level
 * discount and a truncated extra-info line are written, with money converted to integer
 * hundredths. The printer's reply, or a FAILED status when the reply cannot be read, is handed to
 * PBLPrinterUtils.updateFiscalInfo. getOrder returns null even though the order field is set.
 */
package com.galmelor.poslib.printer.factories.obdera.nonfiscal;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnAppPrinterResponse;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.factories.obdera.ObdeRaAbstractCommand;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaCopyOrderTransactionCommand extends ObdeRaAbstractCommand
        implements OnUnableToReadResponse, OnAppPrinterResponse {

    /**
     * Kept because initMessage needs the app for item names and the extra-info string.
     */
    public POSlibApp app;

    public ObdeRaCopyOrderTransactionCommand() {
    }

    public ObdeRaCopyOrderTransactionCommand(Printer printer, Order order, POSlibApp app) {
        super(printer, OrderPrintType.history_print);
        this.order = order;
        this.app = app;
        // Must come last, because initMessage reads both the order and the app assigned above.
        message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            JSONObject request = new JSONObject();
            request.put("id", order.getId().toString());
            request.put("transactionNo", order.getTransactionId());

            // The tax id is sent only when it is non-empty.
            String clientTaxID = PBLPrinterUtils.getOrderClientTaxID(order);
            if (!TextUtils.isEmpty(clientTaxID)) {
                request.put("taxIdNumber", clientTaxID);
            }
            // Initials come from the cashier's short name or email, sanitized, falling back to
            // "SW" when nothing survives, then cut to at most two characters; a sanitized "Anna"
            // is sent as "An".
            if (printer.supportsMode(Mode.CASHIER_NAME)) {
                String cashierAbbr = order.getCashier().getNameShortOrEmail();
                String sanitisedAbbr = PBLStringUtils.sanitizeFiscal(cashierAbbr);
                if (sanitisedAbbr.isEmpty()) {
                    sanitisedAbbr = "SW";
                }
                request.put(
                        "cashierInitials",
                        sanitisedAbbr.substring(0, Math.min(sanitisedAbbr.length(), 2))
                );
            }

            JSONArray items = new JSONArray();
            for (OrderItem item : order.getOrderItems(true)) {
                // Sets printed individually expand into one entry per active member. Every other
                // item, including sets not printed individually, becomes a single entry.
                if (item.isSet() && item.isPrintItemsIndividually()) {
                    for (OrderItem i : item.getActiveSetMembers()) {
                        double aItemGross = PBLUtils.round(i.getGrossPriceTotalWithGlobalDiscount());
                        double discountAmount = PBLUtils.round(i.getDiscountGlobal());
                        // The total already has the global discount applied; adding it back gives
                        // the pre-discount gross from which the single price is derived.
                        aItemGross += discountAmount;
                        double quantity = i.getQuantity();
                        double aPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(i, aItemGross);
                        // The reported discount is the global discount plus the rounding gap
                        // between price times quantity and the pre-discount gross. For example,
                        // with discount 1.00, gross 10.00, price 3.33 and quantity 3: 9.99 - 10.00
                        // = -0.01, so the discount is 0.99.
                        double grossPrice = discountAmount + (
                                new BigDecimal(aPrice * quantity, MathContext.DECIMAL32)
                                        .setScale(2, RoundingMode.HALF_UP)
                                        .doubleValue()
                                        - aItemGross);
                        JSONObject itemObject = new JSONObject();
                        String name = PBLPrinterUtils.getOrderItemString(
                                i,
                                false, app, type,
                                QuantityType.none);
                        // Names are cut to at most 80 characters.
                        itemObject.put("name", name.substring(0, Math.min(name.length(), 80)));
                        itemObject.put("quantity", quantity);
                        // Unit price in hundredths, so 3.33 is sent as 333.
                        itemObject.put("priceSingle", (int) Math.round(aPrice * 100.0));
                        // A zero difference omits both discount fields. Otherwise the absolute
                        // value is sent, labeled Decrease when positive and Increase when
                        // negative, so 0.99 becomes 99 Decrease.
                        if (grossPrice != 0.0) {
                            itemObject.put("discount", (int) Math.round(Math.abs(grossPrice) * 100.0));
                            itemObject.put("discountType", grossPrice > 0 ? "Decrease" : "Increase");
                        }
                        itemObject.put("taxCode", i.getTaxCode());
                        items.put(itemObject);
                    }
                } else {
                    // Same computation as for set members, applied to the item as a whole.
                    double aItemGross = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
                    double quantity = item.getQuantity();

                    double discountAmount = PBLUtils.round(item.getDiscountGlobal());
                    aItemGross += discountAmount;

                    double aPrice = PBLPrinterUtils.getPrintedGrossPriceSingle(item, aItemGross);
                    double grossPrice = discountAmount + (
                            new BigDecimal(aPrice * quantity, MathContext.DECIMAL32)
                                    .setScale(2, RoundingMode.HALF_UP)
                                    .doubleValue()
                                    - aItemGross);

                    JSONObject itemObject = new JSONObject();
                    String name = PBLPrinterUtils.getOrderItemString(
                            item,
                            false, app, type,
                            QuantityType.none);
                    itemObject.put("name", name.substring(0, Math.min(name.length(), 80)));
                    itemObject.put("quantity", quantity);
                    itemObject.put("priceSingle", (int) Math.round(aPrice * 100.0));
                    if (grossPrice != 0.0) {
                        itemObject.put("discount", (int) Math.round(Math.abs(grossPrice) * 100.0));
                        itemObject.put("discountType", grossPrice > 0 ? "Decrease" : "Increase");
                    }
                    itemObject.put("taxCode", item.getTaxCode());
                    items.put(itemObject);
                }
            }

            JSONArray payments = new JSONArray();
            for (Payment payment : order.getActivePayments()) {
                // Payments are skipped if inactive or non-fiscal, even though they come from the
                // active list.
                if (!payment.isActive() || !payment.isFiscal()) {
                    continue;
                }

                JSONObject paymentObject = new JSONObject();
                String paymentType = paymentTypeName(payment.getReceiptType());
                // Cash sends the tendered amount and change. Other types send the subtotal amount
                // and no change.
                if (paymentType.equals("Cash")) {
                    // Rounded and then cast to int, so 12.50 tendered is sent as 1250.
                    int amount = (int) PBLUtils.round(payment.getAmount() * 100);
                    int change = (int) PBLUtils.round(payment.getChange() * 100);
                    paymentObject.put("paymentType", paymentType);
                    paymentObject.put("amount", amount);
                    paymentObject.put("change", change);
                } else {
                    int amount = (int) PBLUtils.round(payment.getSubtotalAmount() * 100);
                    paymentObject.put("paymentType", paymentType);
                    if (paymentType.equals("Other")) {
                        // Only "Other" payments carry a name. A name shorter than three characters
                        // gets two leading spaces ("AB" becomes "  AB"); a longer one is cut to 20
                        // characters.
                        if (payment.getMethodName().length() < 3) {
                            paymentObject.put("name", "  " + payment.getMethodName());
                        } else {
                            paymentObject.put(
                                    "name",
                                    payment.getMethodName().substring(
                                            0,
                                            Math.min(payment.getMethodName().length(), 20)));
                        }
                    }
                    paymentObject.put("amount", amount);
                }
                payments.put(paymentObject);
            }

            if (order.hasNonFiscalPayment()) {
                // Non-fiscal payments do not appear in the payments list; their total is sent
                // instead as an order-level discount in hundredths.
                int discountAmount = (int) PBLUtils.round(order.getNonFiscalPaymentValue() * 100);
                request.put("discount", discountAmount);
            }
            request.put("items", items);
            request.put("payments", payments);

            String extraInfo = String.format(LOCALE,
                    "%s: #%s",
                    app.getString(R.string.printing_print_transaction_epos_id),
                    PBLPrinterUtils.getResetTransactionId(order, getPrinter())
            );
            // The extra-info line is cut to at most 44 characters.
            request.put("extraInfo", extraInfo.substring(0, Math.min(extraInfo.length(), 44)));

            return request.toString();
        } catch (Exception e) {
            // Any exception while building is logged, and the command is left with an empty
            // message.
            Log.e("ObdeRaTransaction", e.toString(), e);
        }
        return "";
    }

    /**
     * Maps the payment type to the printer's names. Each of the three transfer variants maps to
     * Transfer, and any unlisted type falls through to Other, which later receives a name field.
     */
    private String paymentTypeName(PaymentType type) {
        switch (type) {
            case cash:
                return "Cash";
            case transfer:
            case transfer_7d:
            case transfer_14d:
                return "Transfer";
            case credit_card:
                return "CreditCard";
            case gift_card:
                return "Voucher";
            default:
                return "Other";
        }
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus,
                              String response,
                              POSlibApp app,
                              Transaction transaction) {
        // Unlike the confirm commands, this override does not call the superclass, so only the
        // fiscal-info update runs.
        PBLPrinterUtils.updateFiscalInfo(response, responseStatus, app, printer, type, transaction);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // An unreadable reply is recorded as a FAILED update with an empty response.
        PBLPrinterUtils.updateFiscalInfo("", ResponseStatus.FAILED, app, printer, type, transaction);
    }

    @Override
    public Order getOrder() {
        // Returns null rather than the order field.
        return null;
    }

    @Override
    public String getURL() {
        return "/print";
    }

}
