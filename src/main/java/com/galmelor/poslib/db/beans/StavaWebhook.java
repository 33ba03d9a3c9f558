/*
 * Records one status notification about a delivery order: the order and Stava order ids, the
 * reported status, predicted and actual times, failure details and two durations. Storage goes
 * through the generated StavaWebhookTableWelroRia helper. Its status uses the same constant names
 * as StavaOrder, and translateStatus borrows StavaOrder.StavaOrderStatus to turn a matching status
 * into a localized label, falling back to the raw text. JSON conversion, insert, update and reload
 * all delegate to the generated helper, and SQL errors from insert and update are logged rather
 * than thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;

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
import org.welroria.generated.StavaWebhookTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "stava_webhooks")
public class StavaWebhook extends AbstractBean implements WelroRiaInterface {

    public String orderId;
    /**
     * Compared against StavaOrderStatus names by exact, case-sensitive match in translateStatus.
     */
    public String status;
    /**
     * Stored independently of orderId and externalDeligooOrderId; this class never checks the
     * three ids against each other.
     */
    public String stavaOrderId;
    public String finishComment;
    public Date predictedDeliveryFinish;
    public Date predictedAtPickup;
    public String failure;
    public String failureReason;
    /**
     * Actual finish time, kept separate from the predicted finish; like the other Date fields it
     * may be null.
     */
    public Date deliveryFinished;
    public String externalDeligooOrderId;
    /**
     * A boxed Integer, so a missing duration stays null instead of reading as zero; unboxing a
     * null value into an int throws NullPointerException.
     */
    public Integer deliveryTook;
    /**
     * Follows the same nullable rule as deliveryTook; this class fixes no unit for it.
     */
    public Integer transportTook;

    public StavaWebhook() {
    }

    public StavaWebhook(UUID id) {
        this.id = id;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the stavaOrderId
     */
    public String getStavaOrderId() {
        return stavaOrderId;
    }

    /**
     * @param stavaOrderId the stavaOrderId to set
     */
    public void setStavaOrderId(String stavaOrderId) {
        this.stavaOrderId = stavaOrderId;
    }

    /**
     * @return the finishComment
     */
    public String getFinishComment() {
        return finishComment;
    }

    /**
     * @param finishComment the finishComment to set
     */
    public void setFinishComment(String finishComment) {
        this.finishComment = finishComment;
    }

    /**
     * @return the predictedDeliveryFinish
     */
    public Date getPredictedDeliveryFinish() {
        return predictedDeliveryFinish;
    }

    /**
     * @param predictedDeliveryFinish the predictedDeliveryFinish to set
     */
    public void setPredictedDeliveryFinish(Date predictedDeliveryFinish) {
        this.predictedDeliveryFinish = predictedDeliveryFinish;
    }

    /**
     * @return the predictedAtPickup
     */
    public Date getPredictedAtPickup() {
        return predictedAtPickup;
    }

    /**
     * @param predictedAtPickup the predictedAtPickup to set
     */
    public void setPredictedAtPickup(Date predictedAtPickup) {
        this.predictedAtPickup = predictedAtPickup;
    }

    /**
     * @return the failure
     */
    public String getFailure() {
        return failure;
    }

    /**
     * @param failure the failure to set
     */
    public void setFailure(String failure) {
        this.failure = failure;
    }

    /**
     * @return the failureReason
     */
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * @param failureReason the failureReason to set
     */
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * @return the deliveryFinished
     */
    public Date getDeliveryFinished() {
        return deliveryFinished;
    }

    /**
     * @param deliveryFinished the deliveryFinished to set
     */
    public void setDeliveryFinished(Date deliveryFinished) {
        this.deliveryFinished = deliveryFinished;
    }

    /**
     * @return the externalDeligooOrderId
     */
    public String getExternalDeligooOrderId() {
        return externalDeligooOrderId;
    }

    /**
     * @param externalDeligooOrderId the externalDeligooOrderId to set
     */
    public void setExternalDeligooOrderId(String externalDeligooOrderId) {
        this.externalDeligooOrderId = externalDeligooOrderId;
    }

    /**
     * @return the deliveryTook
     */
    public Integer getDeliveryTook() {
        return deliveryTook;
    }

    /**
     * @param deliveryTook the deliveryTook to set
     */
    public void setDeliveryTook(Integer deliveryTook) {
        this.deliveryTook = deliveryTook;
    }

    /**
     * @return the transportTook
     */
    public Integer getTransportTook() {
        return transportTook;
    }

    /**
     * @param transportTook the transportTook to set
     */
    public void setTransportTook(Integer transportTook) {
        this.transportTook = transportTook;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return StavaWebhookTableWelroRia.getJSONObject(this, inferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return StavaWebhookTableWelroRia.getPushableRow(this, inferface);
    }

    @Override
    public void persist() {
        try {
            // Logged and swallowed, so a webhook whose row fails to insert leaves no trace except
            // the log entry.
            StavaWebhookTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(StavaWebhook.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // Same error handling as persist; the builder decides which columns change.
            StavaWebhookTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(StavaWebhook.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        StavaWebhookTableWelroRia.refresh(this);
    }

    public String translateStatus(POSlibApp app) {
        // Loops over the eight StavaOrderStatus constants; the first name equal to status is
        // translated with the app's string resources.
        for (StavaOrder.StavaOrderStatus orderStatus : StavaOrder.StavaOrderStatus.values())
            if (orderStatus.name().equals(this.status))
                return orderStatus.translate(app);

        // No match, including a null status, returns status unchanged, so an unexpected value
        // appears as raw text or null.
        return this.status;
    }
}
