/*
 * Holds one record of the deligoo_order_webhooks table: order identifiers, driver, pickup and
 * delivery times, status and several free-text fields. Every field is public and also has a plain
 * getter and setter, so the generated DeligooOrderWebhooksTableWelroRia helper and other callers
 * can read and write it either way. Converting to a pushable row or a JSON object, saving,
 * updating and reloading all pass this bean to that helper. Save and update errors are only
 * logged, never rethrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DeligooOrderWebhooksTableWelroRia;

/**
 * Maps the class to the deligoo_order_webhooks table and names AbstractBean as the superclass for
 * the generated table helper.
 */
@WelroRiaTable(tableName = "deligoo_order_webhooks",superClass = "AbstractBean")
public class DeligooOrderWebhooks extends AbstractBean implements WelroRiaInterface {

    public String deligooOrderId;

    public String driverName;

    /**
     * Date fields are held as java.util.Date; how they are written out depends on the
     * WelroRiaDateInferface handed to getPushableRow or getJSONObject.
     */
    public Date deliveryTime;

    public Date deliveryEstimatedTime;

    public Date pickupTime;

    /**
     * Boxed Integer, so null is a possible value distinct from zero; the code here gives no
     * meaning to particular numbers.
     */
    public Integer visibleLate;

    public Date pickupEstimatedTime;

    public String text;

    public String pickupIn;

    public String uid;

    public String pickupAt;

    public String returnedOrderId;

    public String orderType;

    /**
     * Boxed like visibleLate, so it can stay null independently of the separate driverName string.
     */
    public Integer driverId;

    public String orderStatus;

    public String posText;

    public String externalDeligooOrderId;

    public String supportText;

    public String teamId;

    /**
     * Leaves the id to the AbstractBean constructor; unlike Delivery, no UUID is generated here.
     */
    public DeligooOrderWebhooks() {
        super();
    }

    /**
     * The id is assigned after super(), so it replaces any id the superclass constructor set.
     */
    public DeligooOrderWebhooks(UUID id) {
        super();
        this.id = id;
    }

    public String getDeligooOrderId() {
        return deligooOrderId;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public Date getDeliveryEstimatedTime() {
        return deliveryEstimatedTime;
    }

    public Date getPickupEstimatedTime() {
        return pickupEstimatedTime;
    }

    public String getText() {
        return text;
    }

    public String getPickupIn() {
        return pickupIn;
    }

    public String getUid() {
        return uid;
    }

    public String getPickupAt() {
        return pickupAt;
    }

    public String getReturnedOrderId() {
        return returnedOrderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPosText() {
        return posText;
    }

    public String getExternalDeligooOrderId() {
        return externalDeligooOrderId;
    }

    public void setDeligooOrderId(String deligooOrderId) {
        this.deligooOrderId = deligooOrderId;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setDeliveryEstimatedTime(Date deliveryEstimatedTime) {
        this.deliveryEstimatedTime = deliveryEstimatedTime;
    }

    public void setPickupEstimatedTime(Date pickupEstimatedTime) {
        this.pickupEstimatedTime = pickupEstimatedTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPickupIn(String pickupIn) {
        this.pickupIn = pickupIn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPickupAt(String pickupAt) {
        this.pickupAt = pickupAt;
    }

    public void setReturnedOrderId(String returnedOrderId) {
        this.returnedOrderId = returnedOrderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPosText(String posText) {
        this.posText = posText;
    }

    public void setExternalDeligooOrderId(String externalDeligooOrderId) {
        this.externalDeligooOrderId = externalDeligooOrderId;
    }

    public Date getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(Date pickupTime) {
        this.pickupTime = pickupTime;
    }

    public Integer getVisibleLate() {
        return visibleLate;
    }

    public void setVisibleLate(Integer visibleLate) {
        this.visibleLate = visibleLate;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

    public String getSupportText() {
        return supportText;
    }

    public void setSupportText(String supportText) {
        this.supportText = supportText;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    /**
     * Both JSON methods delegate to the generated helper and let JSONException reach the caller.
     */
    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeligooOrderWebhooksTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeligooOrderWebhooksTableWelroRia.getJSONObject(this, dateInferface);
    }

    /**
     * A SQLException is caught and logged under the simple class name, so the caller cannot tell
     * that the row was not saved.
     */
    @Override
    public void persist() {
        try {
            DeligooOrderWebhooksTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(DeligooOrderWebhooks.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * The builder is passed first and this bean second; failures are logged the same way as in
     * persist.
     */
    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            DeligooOrderWebhooksTableWelroRia.update(builder,this);
        } catch (SQLException e) {
            Log.e(DeligooOrderWebhooks.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Reloads the fields from the table through the helper; this path declares no checked
     * SQLException, so it needs no try block.
     */
    @Override
    public void refresh() {
        DeligooOrderWebhooksTableWelroRia.refresh(this);
    }
}
