/*
 * Turns a POS Order into a flat JSONObject for a delivery integration. createDeligooObject copies
 * the order id, maps the payment type to one of three strings, fills predicted and requested
 * timestamps with fallbacks, and adds recipient address fields when a recipient exists. It then
 * writes each item with prices in hundredths of the currency unit, using toPositiveQuantity and
 * floorToMultiple so every item total divides evenly by its whole-number quantity. A JSONException
 * is logged, not thrown, so callers may get a partly filled object.
 */
package com.galmelor.poslib.utils.integrations;

import android.util.Log;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.sync.JSONParser;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeligooUtils {

    /**
     * Package kinds; each serialName is used verbatim as a top-level payload key holding that
     * package's count.
     */
    public enum PackagesType {
        bigPizza("big-pizza"),
        standardDish("standard-dish"),
        ownPackaging("own-packaging");

        public final String serialName;

        PackagesType(String serialName) {
            this.serialName = serialName;
        }

        public String getSerialName() {
            return serialName;
        }

        public static PackagesType[] all() {
            return new PackagesType[]{bigPizza, standardDish, ownPackaging};
        }
    }

    /**
     * Rounds value toward zero to a multiple of multiple by integer division, e.g. multiple 3 and
     * value 1000 give 333 * 3 = 999; a multiple of 0 throws ArithmeticException.
     */
    public static int floorToMultiple(int multiple, int value) {
        int x = value / multiple;
        return x * multiple;
    }

    /**
     * Quantities below 1, including 0, negatives and fractions such as 0.5, become 1; others round
     * to the nearest whole number through float, so 2.5 gives 3 and 2.4 gives 2, which keeps the
     * later divisions by quantity off zero.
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

    public static JSONObject createDeligooObject(Order order, Map<PackagesType, Integer> packagesMap, com.galmelor.poslib.enums.PaymentType paymentType) {
        JSONObject data = new JSONObject();
        try {
            // global information
            data.put("id", order.getId().toString());
            // Only cash and credit_card get their own strings; every other payment type, null
            // included, is sent as paid.
            if (paymentType == PaymentType.cash) {
                data.put("payment_form", "cash");
            } else if (paymentType == PaymentType.credit_card) {
                data.put("payment_form", "card");
            } else {
                data.put("payment_form", "paid");
            }
            data.put("created_at", JSONParser.formatISODate(order.getCreatedAt()));

            // Prefers the predicted date, then the requested date, then the current date;
            // requested_at below uses the reverse preference, so an order with only one date set
            // sends it under both keys.
            if (order.getPredictedAt() != null) {
                data.put("predicted_at", JSONParser.formatISODate(order.getPredictedAt()));
            } else if (order.getRequestedAt() != null){
                data.put("predicted_at", JSONParser.formatISODate(order.getRequestedAt()));
            } else {
                data.put("predicted_at", JSONParser.formatISODate(PBLDateUtils.getDate()));
            }

            if (order.getRequestedAt() != null) {
                data.put("requested_at", JSONParser.formatISODate(order.getRequestedAt()));
            } else if (order.getPredictedAt() != null){
                data.put("requested_at", JSONParser.formatISODate(order.getPredictedAt()));
            } else {
                data.put("requested_at", JSONParser.formatISODate(PBLDateUtils.getDate()));
            }

            // set client information if exists
            OrderClient recipient = order.getOrderRecipient();
            // Without a recipient no address keys are written; with one, org.json's put drops any
            // key whose value is null instead of sending null.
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

            // order items
            JSONArray itemsArray = new JSONArray();
            for (OrderItem item : order.getOrderItems(true)) {
                JSONObject orderJSONObject = new JSONObject();
                orderJSONObject.put("id", item.getId());
                int quantity = toPositiveQuantity(item.getQuantity());
                // Converts to hundredths, e.g. 10.00 becomes 1000.
                int grossPriceTotal = (int) Math.round(item.getGrossPriceTotalWithGlobalDiscount() * 100d);
                // Drops the remainder so the total splits evenly: quantity 3 and 1000 give a total
                // of 999 and a single price of 333, so the item total sent can sit up to quantity
                // - 1 hundredths below the real one.
                int divisionPrice= floorToMultiple(quantity, grossPriceTotal);

                orderJSONObject.put("quantity", quantity);
                orderJSONObject.put("item_name", item.getItemName());
                orderJSONObject.put("meal_size_name", item.getItemSizeName());
                orderJSONObject.put("gross_price_single", divisionPrice/quantity);
                orderJSONObject.put("gross_price_total_with_global_discount", divisionPrice);
                itemsArray.put(orderJSONObject);
            }
            data.put("order_items", itemsArray);
            // Taken from the order, not summed from the floored item totals, so it can exceed
            // their sum by a few hundredths.
            final long grossPriceTotal = Math.round(order.getGrossPriceTotal() * 100d);
            data.put("gross_price_total", grossPriceTotal);

            // order note
            Note orderNote = order.getOrderNote();

            if (orderNote != null) {
                data.put("driver_comment", orderNote.getText());
            }

            // packages
            for (Map.Entry<PackagesType, Integer> entry : packagesMap.entrySet()) {
                // Only positive counts are written; a package type with zero is left out of the
                // payload.
                if (entry.getValue() > 0) {
                    data.put(entry.getKey().getSerialName(), entry.getValue());
                }
            }

        } catch (JSONException e) {
            // Keys put before the failure stay in the returned object.
            Log.e(DeligooUtils.class.getSimpleName(), e.toString(), e);
        }
        return data;
    }

}
