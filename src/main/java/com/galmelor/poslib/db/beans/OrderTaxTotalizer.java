/*
 * Holds one tax line of an order: letter code, name, rate, total price, total tax, deposit flag,
 * status and paid time, linked to its Order and Tax. parseBeanCollection turns a JSON array into
 * such rows, and JSON, pushing, persisting, refreshing and updating all go to the generated
 * OrderTaxTotalizerTableWelroRia. persistWithTime runs setDataForPersist with the order's paid
 * time before writing. translateTaxToNumber maps the tax code to a small index, and getServiceName
 * builds a label from the rate.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTaxTotalizerTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "order_tax_totalizers")
public class OrderTaxTotalizer extends PushableAbstractBean implements
        WelroRiaInterface, CheckBeanInterface, OnSendingOrderListener {

    public Order order;

    public String taxCode;

    public String taxName;

    /**
     * Primitive doubles, so these three amounts default to 0.0 and their boxed getters never
     * return null.
     */
    public double taxRate;

    public double totalPrice;

    public double totalTax;

    public boolean deposit;

    public Tax tax;

    public Status status;

    /**
     * Mapped to the paid_at column by name, and protected rather than public like the other
     * fields.
     */
    @WelroRiaField(columnName = "paid_at")
    protected Date paidAt;

    /**
     * Elements are parsed in array order with the shared date format from AbstractBean. An empty
     * array gives an empty list. If any element is not a JSON object or cannot be parsed, the
     * exception propagates and nothing is returned.
     */
    public static List<OrderTaxTotalizer> parseBeanCollection(JSONArray orderTaxTotalizersJa) throws Exception {
        List<OrderTaxTotalizer> totalizers = new LinkedList<>();

        for (int i = 0; i < orderTaxTotalizersJa.length(); i++) {
            JSONObject totalizerJo = orderTaxTotalizersJa.getJSONObject(i);
            OrderTaxTotalizer orderTaxTotalizer = OrderTaxTotalizerTableWelroRia.parseBean(totalizerJo,
                    AbstractBean.getDateFormat());

            totalizers.add(orderTaxTotalizer);
        }

        return totalizers;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return OrderTaxTotalizerTableWelroRia.getJSONObject(this, dateInferface);
    }

    @Override
    public AbstractBean getOldAbstractBean(String whereConditions) {
        // The generated query gets the caller's where clause. Only the first row of the result is
        // used.
        List<OrderTaxTotalizer> oldOrderTaxTotalizers = OrderTaxTotalizerTableWelroRia.getOldBean(whereConditions, null, 1, 0);

        // An empty result gives null, so callers must handle there being no earlier stored row.
        if (oldOrderTaxTotalizers.isEmpty() == true) {
            return null;
        } else {
            return oldOrderTaxTotalizers.get(0);
        }
    }

    /**
     * The body is empty, so calling it does nothing. Only its annotation, which lists six column
     * names, carries information.
     */
    @WelroRiaLazyMethod(values = {"id", "updated_at", "sync_order_column", "is_synced", "active", "status"})
    public void getOldBean() {

    }

    @Override
    public JSONArray getPushableRelations() throws JSONException {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return OrderTaxTotalizerTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public UUID getOrderId() {
        // Null when no order is linked, so callers need not check the order first.
        if (order != null) {
            return order.getId();
        } else {
            return null;
        }
    }

    public Date getPaidAt() {
        return paidAt;
    }

    /**
     * The local taxName shadows the field and comes from preferences for this rate, with the
     * string resource as the fallback. The rate is then added with two decimals and a percent
     * sign. Locale.ENGLISH keeps a dot as the decimal mark, so rate 23 with the label "Service"
     * gives "Service 23.00%".
     */
    public String getServiceName(Context context) {
        String taxName = PBLPreferencesUtils.getInvoiceServiceName(taxRate, context.getString(R.string.invoice_position_service));

        return String.format(Locale.ENGLISH, "%s %.2f%%", taxName, getTaxRate());
    }

    public Status getStatus() {
        return status;
    }

    public Tax getTax() {
        return tax;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public String getTaxName() {
        return taxName;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public Double getTotalPrice() {
        return totalPrice;
    }

    public Double getTotalTax() {
        return totalTax;
    }

    public boolean isDeposit() {
        return deposit;
    }

    @Override
    public void persist() {
        try {
            // A failed write is only logged under the tag "OrderTaxTotalizer", and the caller gets
            // no signal.
            OrderTaxTotalizerTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(OrderTaxTotalizer.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date orderPaidAt) {
        // setDataForPersist must run first so that whatever it sets from the order's paid time is
        // part of the written row.
        setDataForPersist(orderPaidAt);
        persist();
    }

    @Override
    public void refresh() {
        OrderTaxTotalizerTableWelroRia.refresh(this);
    }

    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setTax(Tax tax) {
        this.tax = tax;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public void setTaxRate(double taxRate) {
        this.taxRate = taxRate;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }

    // Maps tax codes A..G to indexes 0..6, -1 for any other code
    public int translateTaxToNumber() {
        // equals is called on the literal, so a null taxCode falls through to -1 and does not
        // throw.
        if ("A".equals(taxCode)) {

            return 0;
        } else if ("B".equals(taxCode)) {

            return 1;
        } else if ("C".equals(taxCode)) {

            return 2;
        } else if ("D".equals(taxCode)) {

            return 3;
        } else if ("E".equals(taxCode)) {

            return 4;
        } else if ("F".equals(taxCode)) {

            return 5;
        } else if ("G".equals(taxCode)) {

            return 6;
        }

        return -1;
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            // The builder's changes are applied to this row. A SQLException is logged and
            // swallowed, as in persist.
            OrderTaxTotalizerTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(OrderTaxTotalizer.class.getSimpleName(), e.toString(), e);
        }
    }

}
