/*
 * Builds a flat JSONObject from a POS Order for a second delivery integration, in the same shape
 * as the Deligoo payload but without package counts. createStavaObject always marks the order as
 * paid, adds the invoice recipient's name as company_name, and writes items in hundredths with
 * totals floored to a multiple of the quantity via toPositiveQuantity and floorToMultiple. JSON
 * errors are logged and the partly filled object is returned.
 */
package com.galmelor.poslib.utils.integrations;

import android.util.Log;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StavaUtils {

    /**
     * Payment forms paired with their upper-case serial names.
     */
    public enum PaymentType {
        cash("CASH"),
        card("CARD"),
        prepaid("PREPAID");

        public final String serialName;

        PaymentType(String serialName) {
            this.serialName = serialName;
        }

        public String getSerialName() {
            return serialName;
        }

        public static PaymentType[] all() {
            return new PaymentType[]{cash, card, prepaid};
        }
    }

    /**
     * Integer division rounds toward zero, so multiple 4 and value 1001 give 250 * 4 = 1000;
     * multiple 0 throws ArithmeticException.
     */
    public static int floorToMultiple(int multiple, int value) {
        int x = value / multiple;
        return x * multiple;
    }

    /**
     * Any quantity under 1 is raised to 1, so 0.25 counts as 1; larger values round half up
     * through float, 1.5 giving 2.
     */
    public static int toPositiveQuantity(double quantity) {
        int qua;
        if (quantity < 1) {
            qua = 1;
        } else {
            qua = Math.round((float) quantity);
        }
        return qua;
    }

    public static JSONObject createStavaObject(Order order) {
        JSONObject data = new JSONObject();
        try {
            // global information
            data.put("id", order.getId().toString());
            // Enum name() yields the constant's identifier, so payment_form is the word paid
            // however the order was actually paid.
            data.put("payment_form", Status.paid.name());
            data.put("created_at", JSONParser.formatISODate(order.getCreatedAt()));

            // Falls back from the predicted date to the requested date to the current date.
            if (order.getPredictedAt() != null) {
                data.put("predicted_at", JSONParser.formatISODate(order.getPredictedAt()));
            } else if (order.getRequestedAt() != null){
                data.put("predicted_at", JSONParser.formatISODate(order.getRequestedAt()));
            } else {
                data.put("predicted_at", JSONParser.formatISODate(PBLDateUtils.getDate()));
            }

            // Unlike predicted_at above, requested_at prefers the requested date and falls back
            // to the predicted date.
            if (order.getRequestedAt() != null) {
                data.put("requested_at", JSONParser.formatISODate(order.getRequestedAt()));
            } else if (order.getPredictedAt() != null){
                data.put("requested_at", JSONParser.formatISODate(order.getPredictedAt()));
            } else {
                data.put("requested_at", JSONParser.formatISODate(PBLDateUtils.getDate()));
            }

            // set client information if exists
            OrderClient recipient = order.getOrderRecipient();
            // Recipient fields whose getter returns null are dropped by org.json's put rather than
            // sent as null.
            if (recipient != null) {
                data.put("city", recipient.getCity());
                data.put("street", recipient.getStreet());
                data.put("building_number", recipient.getBuildingNumber());
                data.put("apartment_number", recipient.getApartamentNumber());
                data.put("post_code", recipient.getPostCode());
                data.put("name", recipient.getName());
                data.put("phone", recipient.getPhone());
                data.put("floor_number", recipient.getFloorNumber());
                data.put("email", recipient.getEmail());
                data.put("latitude", recipient.getLatitude());
                data.put("longitude", recipient.getLongitude());
            }

            // Only the invoice client's name is sent; an order without invoice data has no
            // company_name key.
            OrderClient invoiceRecipient = order.getOrderInvoice();
            if (invoiceRecipient != null) {
                data.put("company_name", invoiceRecipient.getName());
            }

            // order items
            JSONArray itemsArray = new JSONArray();
            for (OrderItem item : order.getOrderItems(true)) {
                JSONObject orderJSONObject = new JSONObject();
                orderJSONObject.put("id", item.getId());
                int quantity = toPositiveQuantity(item.getQuantity());
                int grossPriceTotal = (int) Math.round(item.getGrossPriceTotalWithGlobalDiscount() * 100d);
                // Quantity 2 and 1001 hundredths give a total of 1000 and a single price of 500;
                // the odd hundredth is dropped from the item.
                int divisionPrice= floorToMultiple(quantity, grossPriceTotal);

                orderJSONObject.put("quantity", quantity);
                orderJSONObject.put("item_name", item.getItemName());
                orderJSONObject.put("meal_size_name", item.getItemSizeName());
                orderJSONObject.put("gross_price_single", divisionPrice/quantity);
                orderJSONObject.put("gross_price_total_with_global_discount", divisionPrice);
                itemsArray.put(orderJSONObject);
            }
            data.put("order_items", itemsArray);
            // Rounded from the order total itself, so it may differ from the sum of the floored
            // item totals.
            final long grossPriceTotal = Math.round(order.getGrossPriceTotal() * 100d);
            data.put("gross_price_total", grossPriceTotal);

            // order note
            Note orderNote = order.getOrderNote();

            // A note whose text is null adds no driver_comment key.
            if (orderNote != null) {
                data.put("driver_comment", orderNote.getText());
            }

        } catch (JSONException e) {
            // The caller cannot tell a failed build from a complete one except by missing keys.
            Log.e(StavaUtils.class.getSimpleName(), e.toString(), e);
        }
        return data;
    }

}
