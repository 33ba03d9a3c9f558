/*
 * Holds one client_statistics row: overall and monthly order counts and totals, plus the Client
 * they belong to. The four numeric fields are boxed and may be null, and each getter turns null
 * into 0, so callers work with primitives. JSON conversion, persist, refresh and update go through
 * ClientStatisticTableWelroRia, with SQL errors logged rather than thrown in persist and update.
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
import org.welroria.generated.ClientStatisticTableWelroRia;

@WelroRiaTable(superClass = "AbstractBean", tableName = "client_statistics")
public class ClientStatistic extends AbstractBean {

    /**
     * These four fields are nullable. Their getters read null as 0, so a stored zero and an absent
     * value look the same to callers.
     */
    public Integer monthlyOrdersCount;
    public Double monthlyOrdersTotal;

    public Integer ordersCount;
    public Double ordersTotal;

    /**
     * This is the client these counts and totals are attached to, and it may be null until set.
     */
    public Client client;

    public ClientStatistic(UUID id) {
        this.id = id;
    }

    public ClientStatistic() {

    }

    /**
     * For example, a row with no monthly count returns 0 instead of throwing a
     * NullPointerException on unboxing.
     */
    public int getMonthlyOrdersCount() {
        return monthlyOrdersCount == null ? 0 : monthlyOrdersCount;
    }

    public void setMonthlyOrdersCount(Integer monthlyOrdersCount) {
        this.monthlyOrdersCount = monthlyOrdersCount;
    }

    /**
     * Null is read as 0.0, and the overall total below follows the same rule.
     */
    public double getMonthlyOrdersTotal() {
        return monthlyOrdersTotal == null ? 0 : monthlyOrdersTotal;
    }

    public void setMonthlyOrdersTotal(Double monthlyOrdersTotal) {
        this.monthlyOrdersTotal = monthlyOrdersTotal;
    }

    public int getOrdersCount() {
        return ordersCount == null ? 0 : ordersCount;
    }

    public void setOrdersCount(Integer ordersCount) {
        this.ordersCount = ordersCount;
    }

    public double getOrdersTotal() {
        return ordersTotal == null ? 0 : ordersTotal;
    }

    public void setOrdersTotal(Double ordersTotal) {
        this.ordersTotal = ordersTotal;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientStatisticTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return ClientStatisticTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    /**
     * A SQLException is logged under this class's simple name and not rethrown.
     */
    @Override
    public void persist() {
        try {
            ClientStatisticTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(ClientStatistic.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        ClientStatisticTableWelroRia.refresh(this);
    }

    /**
     * The update follows the same rule as persist: the error is logged and the caller is not told.
     */
    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            ClientStatisticTableWelroRia.update(welroRiaUpdateBuilder, this);
        } catch (SQLException e) {
            Log.e(ClientStatistic.class.getSimpleName(), e.toString(), e);
        }
    }
}
