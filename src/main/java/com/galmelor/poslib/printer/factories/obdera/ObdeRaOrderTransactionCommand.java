/*
 * Turns an order into one fiscal receipt request for "/print". The request holds the order and
 * transaction ids, an optional client tax id and cashier initials, and one line per item or per
 * set member. It also holds the fiscal payments, a receipt discount for non-fiscal payments, and
 * an extra info line, with money sent as whole cents. The message is built once in the
 * constructor, so the order's items and payments must be final by then. After sending, fiscal info
 * is recorded for the order on every status, and an unreadable reply raises a fiscalization alert.
 */
package com.galmelor.poslib.printer.factories.obdera;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.QuantityType;
import com.galmelor.poslib.enums.ResponseStatus;
import com.galmelor.poslib.interfaces.OnUnableToReadResponse;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObdeRaOrderTransactionCommand extends ObdeRaAbstractCommand implements OnUnableToReadResponse {
    /**
     * Supplies the translated label and the item titles while the message is built.
     */
    public POSlibApp posApp;

    public ObdeRaOrderTransactionCommand(Printer printer, Order order, POSlibApp posApp) {
        super(printer, OrderPrintType.receipt);

        // order and posApp must be assigned before initMessage runs, since it reads both.
        this.order = order;
        this.posApp = posApp;
        this.message = initMessage();
    }

    public ObdeRaOrderTransactionCommand() {}

    /**
     * Collapses the three transfer types to "Transfer"; any type not listed becomes "Other", which
     * later gets a method name.
     */
    private String toFiscalPaymentName(PaymentType type) {
        switch(type) {
            case cash:
                return "Cash";

            case credit_card:
                return "CreditCard";

            case transfer:
            case transfer_14d:
            case transfer_7d:
                return "Transfer";

            case gift_card:
                return "Voucher";

            default:
                return "Other";

        }
    }

    @Override
    public String getURL() {
        return "/print";
    }

    @Override
    public String initMessage() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", order.getId().toString());
            object.put("transactionNo", order.getTransactionId());
            String clientTaxId = PBLPrinterUtils.getOrderClientTaxID(order);
            if(!TextUtils.isEmpty(clientTaxId)) object.put("taxIdNumber", clientTaxId);

            if (printer.supportsMode(Mode.CASHIER_NAME)) {
                String cashierInitials = order.getCashier().getNameShortOrEmail();
                cashierInitials = PBLStringUtils.sanitizeFiscal(cashierInitials);

                // Falls back to "SW" when sanitising leaves nothing, then keeps at most the first
                // two characters; for example, "ABC" after sanitising is sent as "AB".
                if (cashierInitials.isEmpty()) cashierInitials = "SW";

                cashierInitials = cashierInitials.substring(0, Math.min(cashierInitials.length(), 2));

                object.put("cashierInitials", cashierInitials);
            }
            JSONArray items = new JSONArray();

            for (OrderItem item: order.getOrderItems(true)) {
                // Sets marked to print individually expand into their active set members; every
                // other item, sets included, is sent as one line.
                if(item.isSet() && item.isPrintItemsIndividually()) {
                    for (OrderItem setMember: item.getActiveSetMembers()) {
                        double taxCategoryItemPriceRounded = PBLUtils.round(setMember.getGrossPriceTotalWithGlobalDiscount());
                        double discountGlobal = PBLUtils.round(setMember.getDiscountGlobal());
                        // Adding the rounded global discount back gives the line total before that
                        // discount.
                        double unroundedPriceRounded = taxCategoryItemPriceRounded + discountGlobal;
                        double quantity = setMember.getQuantity();
                        double itemPrinted = PBLPrinterUtils.getPrintedGrossPriceSingle(setMember, unroundedPriceRounded);

                        // The printed unit price times quantity, rounded half up to cents, is the
                        // line total implied by the sent unit price. DECIMAL32 keeps seven
                        // significant digits before the scaling.
                        double printedTotalPrice = new BigDecimal(itemPrinted * quantity,MathContext.DECIMAL32).setScale(2,RoundingMode.HALF_UP).doubleValue();

                        // The discount makes unit price times quantity minus discount equal the
                        // rounded line total after the global discount. Example: total 9.00 and
                        // global discount 1.00 give 10.00 before it; a unit price of 3.33 times 3
                        // is 9.99, so the discount is 1.00 + (9.99 − 10.00) = 0.99, sent as 99
                        // with "Decrease".
                        double discount = discountGlobal + (printedTotalPrice - unroundedPriceRounded);

                        JSONObject item_data = new JSONObject();
                        String title = PBLPrinterUtils.getOrderItemString(setMember, false, posApp, type, QuantityType.none);
                        title = title.substring(0, Math.min(title.length(), 80));
                        item_data.put("name", title);
                        item_data.put("quantity", quantity);
                        // Unit price in cents; for example, 3.33 becomes 333.
                        item_data.put("priceSingle", (int) Math.round(itemPrinted * 100));

                        // A zero difference sends no discount fields; a negative one is sent as
                        // its absolute value marked "Increase".
                        if (discount != 0d) {
                            item_data.put("discount", (int) Math.round(Math.abs(discount) * 100));
                            item_data.put("discountType", discount > 0d ? "Decrease" : "Increase");
                        }
                        item_data.put("taxCode", setMember.getTaxCode());

                        items.put(item_data);
                    }
                } else {
                    // Same price arithmetic as for set members, applied to the whole item.
                    double taxCategoryItemPriceRounded = PBLUtils.round(item.getGrossPriceTotalWithGlobalDiscount());
                    double quantity = item.getQuantity();
                    double discountGlobal = PBLUtils.round(item.getDiscountGlobal());
                    double unroundedPriceRounded = taxCategoryItemPriceRounded + discountGlobal;
                    double itemPrinted = PBLPrinterUtils.getPrintedGrossPriceSingle(item, unroundedPriceRounded);

                    double printedTotalPrice = new BigDecimal(itemPrinted * quantity, MathContext.DECIMAL32).setScale(2, RoundingMode.HALF_UP).doubleValue();

                    double discount = discountGlobal + (printedTotalPrice - unroundedPriceRounded);

                    JSONObject item_data = new JSONObject();
                    String title = PBLPrinterUtils.getOrderItemString(item, false, posApp, type, QuantityType.none);
                    title = title.substring(0, Math.min(title.length(), 80));
                    item_data.put("name", title);
                    item_data.put("quantity", quantity);
                    item_data.put("priceSingle", (int)Math.round(itemPrinted * 100));

                    if (discount != 0d) {
                        item_data.put("discount", (int) Math.round(Math.abs(discount) * 100));
                        item_data.put("discountType", discount > 0d ? "Decrease" : "Increase");
                    }
                    item_data.put("taxCode", item.getTaxCode());

                    items.put(item_data);
                }
            }

            JSONArray payments = new JSONArray();

            for (Payment payment: order.getActivePayments()) {
                // Payments that are inactive or not fiscal are left out here; non-fiscal value
                // reaches the receipt discount below.
                if (!payment.isActive() || !payment.isFiscal()) continue;

                JSONObject payment_data = new JSONObject();
                String fiscalType = toFiscalPaymentName(payment.getReceiptType());

                if (fiscalType.equals("Cash")) {
                    // Cash sends the tendered amount and the change in cents; for example, 20.00
                    // and 5.50 become 2000 and 550.
                    int amount = (int) PBLUtils.round(payment.getAmount() * 100d);
                    int change = (int) PBLUtils.round(payment.getChange() * 100d);

                    payment_data.put("paymentType", fiscalType);
                    payment_data.put("amount", amount);
                    payment_data.put("change", change);
                } else {
                    // Non-cash payments send their subtotal amount instead.
                    int amount = (int) PBLUtils.round(payment.getSubtotalAmount() * 100d);

                    payment_data.put("paymentType", fiscalType);

                    if (fiscalType.equals("Other")) {
                        // Names shorter than three characters get two leading spaces, so "AB"
                        // becomes "  AB"; longer names are cut to 20 characters.
                        if (payment.getMethodName().length() < 3) {
                            payment_data.put("name", "  " + payment.getMethodName());
                        } else {
                            payment_data.put("name", payment.getMethodName().substring(0, Math.min(payment.getMethodName().length(), 20)));
                        }
                    }

                    payment_data.put("amount", amount);
                }

                payments.put(payment_data);
            }

            // Non-fiscal payments are sent as a receipt-level discount.
            if (order.hasNonFiscalPayment()) {
                // Value in cents; for example, 5.00 becomes 500.
                int itemPrice =  (int) PBLUtils.round(order.getNonFiscalPaymentValue() * 100d);
                object.put("discount", itemPrice);
            }

            object.put("items", items);
            object.put("payments", payments);

            // Extra info line with the transaction id, cut to 44 characters
            String extraInfoTemplate = "%s: #%s";
            String extraInfo = posApp.getString(R.string.printing_print_transaction_epos_id);
            // The id shown is the one PBLPrinterUtils.getResetTransactionId derives for this order
            // and printer, formatted with the fixed LOCALE.
            extraInfo = String.format(LOCALE, extraInfoTemplate, extraInfo, PBLPrinterUtils.getResetTransactionId(order, getPrinter()));
            extraInfo = extraInfo.substring(0, Math.min(extraInfo.length(), 44));
            object.put("extraInfo", extraInfo);

            return object.toString();
        } catch (Exception e) {
            // Any exception while building is logged and leaves an empty message.
            Log.e("ObdeRaTransaction", e.toString(), e);
        }

        return "";
    }

    @Override
    public void onPostExecute(ResponseStatus status, String response, POSlibApp app, Transaction transaction) {
        // Replaces the inherited handling without calling super, so fiscal info is updated with
        // the order for success and failure alike.
        PBLPrinterUtils.updateFiscalInfo(response, this.getOrder(), status, app, printer, type, transaction, false);
    }

    @Override
    public void onUnableToReadResponse(POSlibApp app, Transaction transaction, Printer printer) {
        super.onUnableToReadResponse(app,transaction,printer);
        // After the base handling, an unreadable reply raises a fiscalization alert for the order.
        PBLPrinterUtils.showFiscalizationAlert(order, transaction, printer, app, AlertType.fiscalizationAlert);
    }

}
