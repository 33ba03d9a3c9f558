/*
 * Builds the JSON request for a returnable-packaging receipt from an order and sends it to
 * printReturnablePackaging. initMessage turns each active item, or each active set member for sets
 * printed individually, into a line with a single price and a discount in integer cents. It also
 * adds fiscal payments with a mapped type label, and non-fiscal payments as an order-level
 * discount. A reply goes only to the fiscal-info update, and an unreadable reply raises a
 * fiscalization alert for the order.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaRefundableOrderCommand extends ObdeRaAbstractCommand
        implements OnUnableToReadResponse {

    /**
     * The message is built here from the order, so the order must be set before initMessage runs,
     * and later edits to the order are not sent.
     */
    public ObdeRaRefundableOrderCommand(Printer printer, Order order) {
        super(printer, OrderPrintType.refundable_deposit);
        this.order = order;
        this.message = initMessage();
    }

    /**
     * Leaves printer, order and message unset.
     */
    public ObdeRaRefundableOrderCommand() {}

    @Override
    public String getURL() {
        return "/printReturnablePackaging";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("id", order.getId().toString());
            jsonObject.put("transactionNo", order.getTransactionId());
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonItem;
            for (OrderItem item : order.getOrderItems(true)) {

                // A set printed individually sends one line per active member instead of one line
                // for the set.
                if (item.isSet() && item.isPrintItemsIndividually()) {
                    for (OrderItem setItem : item.getActiveSetMembers()) {
                        double priceRebated = PBLUtils.round(setItem.getGrossPriceTotalWithGlobalDiscount());
                        double discount = PBLUtils.round(setItem.getDiscountGlobal());
                        double price = priceRebated + discount;
                        double quantity = setItem.getQuantity();
                        double printedPriceSingle = PBLPrinterUtils.getPrintedGrossPriceSingle(setItem, price);
                        // This is the gap between the printed single price times quantity, rounded
                        // to cents, and the real total. For example, if the total is 10.00 for
                        // quantity 3 and the single price comes out as 3.33, then 9.99 − 10.00
                        // gives −0.01. The gap is folded into the discount so that price times
                        // quantity minus discount matches the total.
                        double printedRebateSingle = new BigDecimal(printedPriceSingle * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP).doubleValue() - price;

                        double printedDiscount = discount + printedRebateSingle;

                        jsonItem = new JSONObject();

                        jsonItem.put("name", setItem.getItemName());
                        // Quantity is sent unsigned, and its sign is carried only by productType,
                        // where a negative quantity marks a refunded line.
                        jsonItem.put("quantity", Math.abs(quantity));
                        // Amounts are sent as integer cents, for example 3.33 becomes 333 and a
                        // discount of −0.01 becomes −1.
                        jsonItem.put("priceSingle", (int) Math.round(printedPriceSingle * 100));
                        jsonItem.put("discount", (int) Math.round(printedDiscount * 100));
                        jsonItem.put("taxCode", setItem.getTaxCode());
                        jsonItem.put("productType", (quantity < 0 ? "RefundedReturnablePackaging" : "ReturnablePackaging"));

                        jsonArray.put(jsonItem);
                    }

                } else {
                    double priceRebated = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
                    double quantity = item.getQuantity();
                    double discount = PBLUtils.round(item.getDiscountGlobal());
                    double price = priceRebated + discount;
                    double printedPriceSingle = PBLPrinterUtils.getPrintedGrossPriceSingle(item, price);
                    // This applies the same cent-rounding correction as for set members: the
                    // rounded printed total minus the real total is added to the global discount.
                    double printedRebateSingle = new BigDecimal(printedPriceSingle * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP).doubleValue() - price;

                    double printedDiscount = discount + printedRebateSingle;

                    jsonItem = new JSONObject();

                    jsonItem.put("name", item.getItemName());
                    jsonItem.put("quantity", Math.abs(quantity));
                    jsonItem.put("priceSingle", (int) Math.round(printedPriceSingle * 100));
                    jsonItem.put("discount", (int) Math.round(printedDiscount * 100));
                    jsonItem.put("taxCode", item.getTaxCode());
                    jsonItem.put("productType", (quantity < 0 ? "RefundedReturnablePackaging" : "ReturnablePackaging"));

                    jsonArray.put(jsonItem);
                }
            }
            JSONArray jsonArrayPayment = new JSONArray();
            JSONObject jsonObjectPayment;
            for (Payment payment : order.getActivePayments()) {
                // Only payments that are active and fiscal are listed, and each amount is rounded
                // to whole cents.
                if (payment.isActive() && payment.isFiscal()) {
                    jsonObjectPayment = new JSONObject();
                    int paymentAmount = (int) PBLUtils.round(payment.getSubtotalAmount() * 100);
                    String receiptTypeString = paymentTypeLabel(payment.getReceiptType());
                    jsonObjectPayment.put("paymentType", receiptTypeString);
                    // Only unmapped payment types carry the method name, so the printer can label
                    // them.
                    if (receiptTypeString.equals("Other")) {
                        jsonObjectPayment.put("name", payment.getMethodName());
                    }
                    jsonObjectPayment.put("amount", paymentAmount);

                    jsonArrayPayment.put(jsonObjectPayment);
                }
            }

            // Non-fiscal payments are not listed as payments; their total is sent as an
            // order-level discount in cents.
            if (order.hasNonFiscalPayment()) {
                int globalDiscount = (int) PBLUtils.round(order.getNonFiscalPaymentValue() * 100);
                jsonObject.put("discount", globalDiscount);
            }

            jsonObject.put("items", jsonArray);
            jsonObject.put("payments", jsonArrayPayment);

            return jsonObject.toString();
        } catch (Exception e) {
            Log.e("ObdeRaTransaction", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // Only the fiscal-info update runs here, with the order attached; the base onPostExecute
        // is not called.
        PBLPrinterUtils.updateFiscalInfo(response, getOrder(), status, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app, transaction, printer);
        // After the base handling, an alert is raised so the order's fiscalization can be dealt
        // with.
        PBLPrinterUtils.showFiscalizationAlert(
                order,
                transaction,
                printer,
                app,
                AlertType.fiscalizationAlert);
    }

    private String paymentTypeLabel(PaymentType type) {
        // Each transfer variant maps to "Transfer", and every type not listed here falls through
        // to "Other".
        switch (type) {
            case gift_card:
                return "Voucher";
            case credit_card:
                return "CreditCard";
            case cash:
                return "Cash";
            case transfer:
            case transfer_14d:
            case transfer_7d:
                return "Transfer";
        }

        return "Other";
    }
}
