/*
 * Turns an Order into a JSON fiscal receipt for the ObdeRa printer, with id, transaction number,
 * an optional client tax ID, item lines, fiscal payments and a receipt discount for non-fiscal
 * payments, all money sent as whole cents. The constructor sets the order before calling
 * initMessage, which builds the message. After printing, onPostExecute passes the printer's
 * response to PBLPrinterUtils to update the order's fiscal info. When the response cannot be read,
 * a fiscalization alert is always shown.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.text.TextUtils;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaTransactionCommand extends ObdeRaAbstractCommand implements OnUnableToReadResponse {

    public ObdeRaTransactionCommand() {
    }

    /**
     * order must be set before initMessage runs, because it reads the order's id, items and
     * payments.
     */
    public ObdeRaTransactionCommand(Printer p, Order order) {
        super(p, OrderPrintType.receipt);
        this.order = order;
        this.message = initMessage();
    }

    @Override
    public String initMessage() {
        try {
            JSONObject receiptJsonObject = new JSONObject();
            receiptJsonObject.put("id", order.getId().toString());
            receiptJsonObject.put("transactionNo", order.getTransactionId());

            // The tax ID key is written only when the client has a non-empty tax ID.
            String clientTaxId = PBLPrinterUtils.getOrderClientTaxID(order);
            if (!TextUtils.isEmpty(clientTaxId)) {
                receiptJsonObject.put("taxIdNumber", clientTaxId);
            }

            JSONArray receiptItemsJsonArray = new JSONArray();

            for (OrderItem item : order.getOrderItems(true)) {
                // A set flagged to print items individually is replaced by one receipt line for
                // each of its active members; every other item, including other sets, becomes a
                // single line.
                if (item.isSet() && item.isPrintItemsIndividually()) {
                    List<OrderItem> setMembers = item.getActiveSetMembers();
                    for (OrderItem itemSetMember : setMembers) {
                        final double grossPriceTotalGlobDiscounted = PBLUtils.round(itemSetMember.getGrossPriceTotalWithGlobalDiscount());
                        final double discountGlobal = PBLUtils.round(itemSetMember.getDiscountGlobal());
                        // Adding the rounded global discount back to the rounded discounted total
                        // gives the line total before the global discount, e.g. 5.00 + 0.50 =
                        // 5.50.
                        final double grossPriceTotal = grossPriceTotalGlobDiscounted + discountGlobal;

                        final double quantity = itemSetMember.getQuantity();
                        final double priceSingle = PBLPrinterUtils.getPrintedGrossPriceSingle(itemSetMember, grossPriceTotal);

                        final double temp = priceSingle * quantity;
                        // The user discount is the unit price times quantity, rounded to two
                        // decimals, minus that pre-global total; e.g. price 3.00 by quantity 2
                        // gives 6.00 - 5.50 = 0.50, so the discount total is 1.00 and 6.00 - 1.00
                        // equals the paid 5.00.
                        final double userDiscount = new BigDecimal(temp,
                                MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP)
                                .doubleValue() - grossPriceTotal;

                        final double discountTotal = discountGlobal + userDiscount;

                        JSONObject receiptJsonItemObject = new JSONObject();

                        receiptJsonItemObject.put("name", itemSetMember.getItemName());
                        receiptJsonItemObject.put("quantity", quantity);
                        // Prices and discounts go out as whole cents, so the example above sends
                        // priceSingle 300 and discount 100.
                        receiptJsonItemObject.put("priceSingle", (int) Math.round(priceSingle * 100));
                        receiptJsonItemObject.put("discount", (int) Math.round(discountTotal * 100));
                        receiptJsonItemObject.put("taxCode", itemSetMember.getTaxCode());

                        receiptItemsJsonArray.put(receiptJsonItemObject);
                    }
                }
                else {

                    // Same derivation as for set members, applied to the item itself.
                    final double grossPriceTotalGlobDiscounted = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
                    final double quantity = item.getQuantity();
                    final double discountGlobal = PBLUtils.round(item.getDiscountGlobal());
                    final double grossPriceTotal = grossPriceTotalGlobDiscounted + discountGlobal;
                    final double priceSingle = PBLPrinterUtils.getPrintedGrossPriceSingle(item, grossPriceTotal);

                    final double temp = priceSingle * quantity;
                    final double userDiscount = new BigDecimal(temp,
                            MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP)
                            .doubleValue() - grossPriceTotal;

                    final double discountTotal = discountGlobal + userDiscount;

                    JSONObject receiptJsonItemObject = new JSONObject();
                    receiptJsonItemObject.put("name", item.getItemName());
                    receiptJsonItemObject.put("quantity", quantity);
                    receiptJsonItemObject.put("priceSingle", (int) Math.round(priceSingle * 100));
                    receiptJsonItemObject.put("discount", (int) Math.round(discountTotal * 100));
                    receiptJsonItemObject.put("taxCode", item.getTaxCode());

                    receiptItemsJsonArray.put(receiptJsonItemObject);
                }
            }

            JSONArray receiptPaymentsJsonArray = new JSONArray();

            for (Payment payment : order.getActivePayments()) {

                // Only active fiscal payments are listed; non-fiscal payments are sent as the
                // receipt-level discount below instead.
                if (payment.isActive() && payment.isFiscal()) {

                    JSONObject receiptJsonItemObject = new JSONObject();

                    // The subtotal is converted to cents before the integer cast, so 12.34 is sent
                    // as 1234.
                    final int amount = (int) PBLUtils.round((payment.getSubtotalAmount()) * 100);
                    String paymentCode = getPaymentCode(payment.getReceiptType());

                    receiptJsonItemObject.put("paymentType", paymentCode);
                    // Only the "Other" type needs the method name, since the fixed types name
                    // themselves.
                    if (paymentCode.equals("Other"))
                        receiptJsonItemObject.put("name", payment.getMethodName());
                    receiptJsonItemObject.put("amount", amount);

                    receiptPaymentsJsonArray.put(receiptJsonItemObject);
                }
            }

            if (order.hasNonFiscalPayment())
                receiptJsonObject.put("discount", (int) PBLUtils.round(order.getNonFiscalPaymentValue() * 100));

            receiptJsonObject.put("items", receiptItemsJsonArray);
            receiptJsonObject.put("payments", receiptPaymentsJsonArray);

            return receiptJsonObject.toString();
        } catch (Exception e) {
            Log.e("ObdeRaTransaction", e.toString(), e);
            return "";
        }
    }

    /**
     * Maps a payment type to the printer's payment code; the three transfer kinds share
     * "Transfer", and any type not listed falls to "Other".
     */
    public final String getPaymentCode(PaymentType type) {
        switch (type) {
            case cash:
                return "Cash";
            case credit_card:
                return "CreditCard";
            case transfer:
            case transfer_7d:
            case transfer_14d:
                return "Transfer";
            case gift_card:
                return "Voucher";
            default:
                return "Other";
        }
    }

    @Override
    public void onPostExecute(ResponseStatus responseStatus, String response, POSlibApp app, Transaction transaction) {
        super.onPostExecute(responseStatus, response, app, transaction);
        PBLPrinterUtils.updateFiscalInfo(response, getOrder(), responseStatus, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        // Unlike the card slip, the alert here has no order check, so this command needs a
        // non-null order.
        super.onUnableToReadResponse(app, transaction, printer);
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

    @Override
    public String getURL() {
        return "/print";
    }
}
