/*
 * Link record in the "invoice_orders" table that ties an invoice to an order and stores the order
 * number, terminal short id, position count and net, gross and tax totals. Storage and JSON
 * conversion go through the generated InvoiceOrderTableWelroRia helper, and SQL errors are only
 * logged. Invoice.getPushableRelations sets the email flag from the invoice's client email and
 * nests this record in the invoice's push payload; the record itself reports no nested relations.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.InvoiceOrderTableWelroRia;

@WelroRiaTable(tableName = "invoice_orders", superClass = "PushableAbstractBean")
public class InvoiceOrder extends PushableAbstractBean implements WelroRiaInterface {

    public int orderNo;
    public Order order;
    public Invoice invoice;
    public String terminalShortId;
    public int positionsCount;
    public double netPriceTotal;
    public double grossPriceTotal;
    public double taxTotal;
    /**
     * Starts false; Invoice.getPushableRelations overwrites it just before pushing, based on
     * whether the invoice has a non-empty client email.
     */
    public boolean email = false;

    public InvoiceOrder() {}

    public InvoiceOrder(UUID id) {
        this.id = id;
    }

    /**
     * Parses each element with the shared date format and keeps input order; a non-object element
     * makes getJSONObject throw.
     */
    public static List<InvoiceOrder> parseBeanCollection(JSONArray jsonArray) throws Exception {
        List<InvoiceOrder> invoiceOrders = new LinkedList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);

            invoiceOrders.add(InvoiceOrderTableWelroRia.parseBean(object, getDateFormat()));
        }

        return invoiceOrders;
    }

    public double getGrossPriceTotal() {
        return grossPriceTotal;
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        // Returns null rather than an empty array: this record has no child relations to push.
        return null;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoiceOrderTableWelroRia.getJSONObject(this, dateFormat);
    }

    public double getNetPriceTotal() {
        return netPriceTotal;
    }

    public Order getOrder() {
        return order;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public int getPositionsCount() {
        return positionsCount;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateFormat) throws JSONException {
        return InvoiceOrderTableWelroRia.getPushableRow(this, dateFormat);
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public boolean isEmail() {
        return email;
    }

    @Override
    public void persist() {
        try {
            // A failed write is logged and not rethrown.
            InvoiceOrderTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(InvoiceOrder.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        // The date is applied before the write so it is stored with the row.
        setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        // Reloads only this row; unlike Invoice.refresh, it fetches no related records.
        InvoiceOrderTableWelroRia.refresh(this);
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public void setGrossPriceTotal(double grossPriceTotal) {
        this.grossPriceTotal = grossPriceTotal;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public void setNetPriceTotal(double netPriceTotal) {
        this.netPriceTotal = netPriceTotal;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setPositionsCount(int positionsCount) {
        this.positionsCount = positionsCount;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Update errors are logged only, as in persist.
            InvoiceOrderTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(InvoiceOrder.class.getSimpleName(), e.toString(), e);
        }
    }

}
