package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress-status message sent to the other devices after an order's state, target or place
 * changed; ProgressStatusParser applies it there. The order's lines that stand at the order's
 * progress status travel with it.
 */
public class ProgressStatusMessage {

    public final Order order;

    public final Date updatedAt;

    public ProgressStatusMessage(Order order, Date updatedAt) {
        this.order = order;
        this.updatedAt = updatedAt;
    }

    public String getMessage() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", order.getId().toString());
        json.put("progress_status", order.getProgressStatus().name());
        json.put("status", order.getStatus().name());
        if (order.getTarget() != null) {
            json.put("target", order.getTarget().name());
        }
        if (order.getTable() != null && order.getTable().getId() != null) {
            json.put("table_id", order.getTable().getId().toString());
        }
        if (order.getTableName() != null) {
            json.put("table_name", order.getTableName());
        }
        json.put("table_no", order.getTableNo());
        if (order.getRoomCode() != null) {
            json.put("room_code", order.getRoomCode());
        }
        if (order.getRoomName() != null) {
            json.put("room_name", order.getRoomName());
        }
        if (order.getRoom() != null && order.getRoom().getId() != null) {
            json.put("room_id", order.getRoom().getId().toString());
        }
        if (updatedAt != null) {
            json.put("updated_at", updatedAt.getTime());
        }
        JSONArray items = new JSONArray();
        for (OrderItem orderItem : order.getOrderItemsRaw(true)) {
            if (orderItem.getId() != null && orderItem.getProgressStatus() == order.getProgressStatus()) {
                items.put(orderItem.getId().toString());
            }
        }
        if (items.length() > 0) {
            json.put("orderItems", items);
            json.put("orderItemsProgressStatus", order.getProgressStatus().name());
        }
        return json.toString();
    }
}
