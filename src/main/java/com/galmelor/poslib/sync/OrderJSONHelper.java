package com.galmelor.poslib.sync;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaInterface;

/**
 * An order in the sections SendOrderThread sends to another device (and that
 * PBAppConnectionUtils.handleNewPayment reads back): each bean as its JSON row with its id.
 */
public class OrderJSONHelper {

    public final Order order;

    public OrderJSONHelper(Order order) {
        this.order = order;
    }

    public static JSONObject toJson(WelroRiaInterface bean) throws JSONException {
        JSONObject json = bean.getJSONObject(JSONParser.getParser());
        json.put("id", bean.getId().toString());
        return json;
    }

    public static String toJsonArray(Collection<? extends WelroRiaInterface> beans) {
        JSONArray array = new JSONArray();
        try {
            if (beans != null) {
                for (WelroRiaInterface bean : beans) {
                    if (bean != null) {
                        array.put(toJson(bean));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    public final List<OrderItem> getItemsWithSetMembers() {
        List<OrderItem> items = new ArrayList<>(order.getOrderItems());
        for (OrderItem item : order.getOrderItems()) {
            items.addAll(item.getSetMembers());
        }
        return items;
    }

    public String getObjectOrder() {
        try {
            return toJson(order).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getObjectOrderAppliedDiscountArray() {
        return toJsonArray(order.getAppliedDiscounts());
    }

    public String getObjectOrderItemArray() {
        return toJsonArray(order.getOrderItems());
    }

    public String getObjectOrderPaymentsArray() {
        return toJsonArray(order.getPayments());
    }

    public String getObjectOrderItemIngredientArray() {
        List<WelroRiaInterface> ingredients = new ArrayList<>();
        for (OrderItem item : getItemsWithSetMembers()) {
            ingredients.addAll(item.getOrderItemIngredients());
        }
        return toJsonArray(ingredients);
    }

    public String getObjectAppliedDiscountArray() {
        List<WelroRiaInterface> discounts = new ArrayList<>();
        for (OrderItem item : order.getOrderItems()) {
            discounts.addAll(item.getAppliedDiscounts());
        }
        return toJsonArray(discounts);
    }

    public String getObjectOrderTaxTotalizersArray() {
        return toJsonArray(order.getTaxTotalizers());
    }

    public String getObjectOrderClientsArray() {
        return toJsonArray(order.getOrderClients());
    }

    public String getObjectOrderSetMemebersArray() {
        List<WelroRiaInterface> setMembers = new ArrayList<>();
        for (OrderItem item : order.getOrderItems()) {
            setMembers.addAll(item.getSetMembers());
        }
        return toJsonArray(setMembers);
    }

    public String getObjectNotesArray() {
        return toJsonArray(order.getNotes());
    }

    public String getObjectInvoicesArray() {
        return toJsonArray(order.getInvoice() != null ? Collections.singletonList(order.getInvoice()) : null);
    }

    public String getObjectInvoiceOrdersArray() {
        return toJsonArray(order.getInvoice() != null && order.getInvoice().getInvoiceOrder() != null
                ? Collections.singletonList(order.getInvoice().getInvoiceOrder()) : null);
    }

    public String getObjectReservationArray() {
        return toJsonArray(order.getReservation() != null ? Collections.singletonList(order.getReservation()) : null);
    }
}
