/*
 * Holds three refund switches from the "refund_settings" table. Three static helpers use them to
 * answer whether a reason must be asked for when refunding a paid order, rejecting an open order,
 * or recording an internal expense. Each helper reads the first active row and returns false when
 * there is none. Storage goes through the generated RefundSettingsTableWelroRia helper, and write
 * errors are logged, not rethrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.RefundSettingsTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "refund_settings")
public class RefundSettings extends AbstractBean {
    private static final long serialVersionUID = 3726582578272511953L;
    public boolean refundOpenOrder;
    public boolean refundPaidOrder;
    public boolean refundPaymentRW;

    /**
     * Sets only the inherited id; all three switches start false.
     */
    public RefundSettings(UUID refundSettingsId){
        this.id = refundSettingsId;
    }

    public RefundSettings(){}

    public boolean isRefundOpenOrder() {
        return refundOpenOrder;
    }

    public void setRefundOpenOrder(boolean refundOpenOrder) {
        this.refundOpenOrder = refundOpenOrder;
    }

    public boolean isRefundPaidOrder() {
        return refundPaidOrder;
    }

    public void setRefundPaidOrder(boolean refundPaidOrder) {
        this.refundPaidOrder = refundPaidOrder;
    }

    public boolean isRefundPaymentRW() {
        return refundPaymentRW;
    }

    public void setRefundPaymentRW(boolean refundPaymentRW) {
        this.refundPaymentRW = refundPaymentRW;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RefundSettingsTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RefundSettingsTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            RefundSettingsTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(RefundSettings.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persist() {
        // Catches every Exception, which is wider than the SQLException that update catches, and
        // only logs it.
        try {
            RefundSettingsTableWelroRia.persist(this);
        }catch (Exception e){
            Log.e(RefundSettings.class.getName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        RefundSettingsTableWelroRia.refresh(this);
    }

    public static boolean askForReasonRefundingOrder() {
        // Takes the first row matching active=1 with no ordering, so if several rows are active,
        // which one decides depends on the query's result order.
        RefundSettings refundSettings = RefundSettingsTableWelroRia.getFirst("active=1", null);
        if (refundSettings == null) {
            return false;
        }else{
            return refundSettings.isRefundPaidOrder();
        }
    }

    /**
     * Rejecting an order is governed by refundOpenOrder, not refundPaidOrder; with no active row
     * the answer is false.
     */
    public static boolean askForReasonRejectOrder() {
        RefundSettings refundSettings = RefundSettingsTableWelroRia.getFirst("active=1", null);
        if (refundSettings == null) {
            return false;
        }else{
            return refundSettings.isRefundOpenOrder();
        }
    }

    /**
     * An internal expense is governed by refundPaymentRW; with no active row the answer is false,
     * so an empty table never prompts for a reason.
     */
    public static boolean askForReasonInternalExpense() {
        RefundSettings refundSettings = RefundSettingsTableWelroRia.getFirst("active=1", null);
        if (refundSettings == null) {
            return false;
        }else{
            return refundSettings.isRefundPaymentRW();
        }
    }
}
