/*
 * Holds one deligoo_orders row: status, state and kind strings, returned and canceled flags with
 * their reasons, an order id, a pickup time kept as text, a secret, and an external id. Apart from
 * plain accessors, it only delegates JSON conversion, persist, refresh and update to
 * DeligooOrderTableWelroRia. persist and update catch SQLException and log it, so callers get no
 * failure signal, while refresh has no such catch.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DeligooOrderTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "deligoo_orders")
public class DeligooOrder extends AbstractBean implements WelroRiaInterface {

    public String orderStatus;

    /**
     * This flag is set independently of canceled, and nothing here stops both from being true.
     * Each flag has its own reason string.
     */
    public boolean returned;

    /**
     * This string is not cleared when returned is set to false, so a stale reason can remain.
     */
    public String returnedReason;

    public boolean canceled;

    public String canceledReason;

    /**
     * This id is held as a String, unlike the bean's own UUID id, and nothing in this class
     * resolves it to an Order.
     */
    public String orderId;

    public String kind;

    public String state;

    public String secret;

    /**
     * The value is stored as plain text with no parsing here, so its format is whatever the writer
     * stored.
     */
    public String pickupAt;

    /**
     * This value is kept apart from orderId, and this class never relates the two.
     */
    public String externalDeligooOrderId;

    public DeligooOrder(UUID id) {
        this.id = id;
    }

    public DeligooOrder() {

    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isReturned() {
        return returned;
    }

    public void setReturned(boolean returned) {
        this.returned = returned;
    }

    public String getReturnedReason() {
        return returnedReason;
    }

    public void setReturnedReason(String returnedReason) {
        this.returnedReason = returnedReason;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String getCanceledReason() {
        return canceledReason;
    }

    public void setCanceledReason(String canceledReason) {
        this.canceledReason = canceledReason;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPickupAt() {
        return pickupAt;
    }

    public void setPickupAt(String pickupAt) {
        this.pickupAt = pickupAt;
    }

    public String getExternalDeligooOrderId() {
        return externalDeligooOrderId;
    }

    public void setExternalDeligooOrderId(String externalDeligooOrderId) {
        this.externalDeligooOrderId = externalDeligooOrderId;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return DeligooOrderTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return DeligooOrderTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    /**
     * A SQLException is logged under this class's simple name and swallowed.
     */
    @Override
    public void persist() {
        try {
            DeligooOrderTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(DeligooOrder.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * This call is delegated with no catch, unlike persist and update.
     */
    @Override
    public void refresh() {
        DeligooOrderTableWelroRia.refresh(this);
    }

    /**
     * The update follows the same rule as persist: the error is only logged.
     */
    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            DeligooOrderTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(DeligooOrder.class.getSimpleName(), e.toString(), e);
        }
    }
}
