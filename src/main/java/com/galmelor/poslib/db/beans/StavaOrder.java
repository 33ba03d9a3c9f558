/*
 * Stores a delivery order's identifiers, status text, predicted pickup and finish times, and a
 * cancel flag, persisted through the generated StavaOrderTableWelroRia helper. The status is kept
 * as plain text and only interpreted by matching it against the constant names of the nested
 * StavaOrderStatus enum. translateStatus turns a match into a localized label from the app's
 * string resources, and canBeCancelled asks the matching constant whether cancelling is still
 * allowed. A status that matches no constant falls back to the raw text or to false, so unexpected
 * values never throw.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;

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
import org.welroria.generated.StavaOrderTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "stava_orders")
public class StavaOrder extends AbstractBean implements WelroRiaInterface {

    public String orderId;
    /**
     * Expected to hold a StavaOrderStatus constant name such as ACCEPTED; matching is
     * case-sensitive, so "accepted" matches nothing.
     */
    public String status;
    public String venueUUID;
    public String externalDeligooOrderId;
    public String finishComment;
    public Date predictedAtPickup;
    public Date predictedDeliveryFinish;
    /**
     * Independent of status: setting this flag does not change status, and canBeCancelled reads
     * only status.
     */
    public boolean canceled;

    public StavaOrder() {
    }

    public StavaOrder(UUID id) {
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
     * @return the venueUUID
     */
    public String getVenueUUID() {
        return venueUUID;
    }

    /**
     * @param venueUUID the venueUUID to set
     */
    public void setVenueUUID(String venueUUID) {
        this.venueUUID = venueUUID;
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

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return StavaOrderTableWelroRia.getJSONObject(this, inferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return StavaOrderTableWelroRia.getPushableRow(this, inferface);
    }

    @Override
    public void persist() {
        try {
            // Errors are logged and swallowed, so callers cannot tell a failed write from a
            // successful one.
            StavaOrderTableWelroRia.persist(this);
        } catch (SQLException ex) {
            Log.e(StavaOrder.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            StavaOrderTableWelroRia.update(builder, this);
        } catch (SQLException ex) {
            Log.e(StavaOrder.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void refresh() {
        StavaOrderTableWelroRia.refresh(this);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String translateStatus(POSlibApp app) {
        // Linear scan over the eight constants comparing names; a null status matches none,
        // because name().equals(null) is false, and the method then returns null.
        for (StavaOrder.StavaOrderStatus orderStatus : StavaOrder.StavaOrderStatus.values())
            if (orderStatus.name().equals(this.status))
                return orderStatus.translate(app);

        return this.status;
    }

    public boolean canBeCancelled() {
        for (StavaOrder.StavaOrderStatus orderStatus : StavaOrder.StavaOrderStatus.values())
            if (orderStatus.name().equals(this.status))
                return orderStatus.canBeCancelled();

        // Unknown and null statuses are treated as not cancellable.
        return false;
    }

    public enum StavaOrderStatus {
        CREATED, WAIT_FOR_ACCEPTATION, ACCEPTED, TO_PICKUP_POINT, TO_DROP_POINT, COMPLETED, FAILED, CANCELLED;

        public boolean canBeCancelled() {
            // True for CREATED, WAIT_FOR_ACCEPTATION, ACCEPTED and TO_PICKUP_POINT; TO_DROP_POINT,
            // COMPLETED, FAILED and CANCELLED return false.
            return this == CREATED || this == WAIT_FOR_ACCEPTATION || this == ACCEPTED || this == TO_PICKUP_POINT;
        }

        /**
         * Lists the same constants in the same order as values() and builds a new array on each
         * call, so a caller may modify the result without affecting others.
         */
        public static StavaOrderStatus[] all() {
            return new StavaOrderStatus[]{CREATED, WAIT_FOR_ACCEPTATION, ACCEPTED, TO_PICKUP_POINT, TO_DROP_POINT,
                COMPLETED, FAILED, CANCELLED};
        }

        public String translate(POSlibApp app) {
            // Each constant maps to its own string resource, resolved through the app, so the
            // label follows the app's current resources.
            switch (this) {
                case CREATED:
                    return app.getString(R.string.stava_order_status_created);
                case WAIT_FOR_ACCEPTATION:
                    return app.getString(R.string.stava_order_status_wait_for_acceptation);
                case ACCEPTED:
                    return app.getString(R.string.stava_order_status_accepted);
                case TO_PICKUP_POINT:
                    return app.getString(R.string.stava_order_status_to_pickup_point);
                case TO_DROP_POINT:
                    return app.getString(R.string.stava_order_status_to_drop_point);
                case COMPLETED:
                    return app.getString(R.string.stava_order_status_completed);
                case FAILED:
                    return app.getString(R.string.stava_order_status_failed);
                case CANCELLED:
                    return app.getString(R.string.stava_order_status_cancelled);
            }
            // Reached only for a constant the switch does not list; the method needs a final
            // statement because a switch without a default can complete normally, so any new
            // constant needs its own case above.
            throw new IncompatibleClassChangeError();
        }
    }
}
