/*
 * Collects the totals of one payment terminal settlement: sale, refund and void counts and sums,
 * the transaction start and end, and the terminal protocol, plus an in-memory list of single
 * transactions. Callers set the totals through setters and append transactions with
 * addTransactionContainers. persistWithTime prepares time data through the inherited
 * setDataForPersist before handing the bean to the generated TerminalSettlementReportTableWelroRia
 * class. JSON export and refresh are delegated the same way, and no related rows are offered for
 * pushing.
 */
package com.galmelor.poslib.db.beans;

import com.galmelor.poslib.utils.PaymentTerminalTransactionType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.TerminalSettlementReportTableWelroRia;

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "terminal_settlements")
public class TerminalSettlementReport extends PushableAbstractBean implements WelroRiaInterface {

    public String posId;
    public String merchantId;
    public String terminalShortId;
    public double sum;

    public int refundCount;
    public double refundSum;

    /**
     * Kept as text, unlike the Date held by each TransactionContainer.
     */
    public String transactionStart;
    public String transactionEnd;

    public Device.TerminalProtocol protocol;

    public int saleCount;
    public double saleSum;

    public int saleVoidCount;
    public double saleVoidSum;

    public int refundVoidCount;
    public double refundVoidSum;

    public int sumCount;

    /**
     * Final, so the same list lives as long as the report. It is filled only by
     * addTransactionContainers and handed out as is by getTransactionContainers, so changes a
     * caller makes to the returned list change the report.
     */
    public final List<TransactionContainer> transactionContainers = new ArrayList<>();

    /**
     * Gives every new report a random UUID, so it can be persisted without the caller choosing an
     * id.
     */
    public TerminalSettlementReport() {
        id = UUID.randomUUID();
    }

    /**
     * Takes the id as given, which may be null; all other fields keep their defaults of 0, null or
     * the empty list.
     */
    public TerminalSettlementReport(UUID id) {
        this.id = id;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public double getRefundSum() {
        return refundSum;
    }

    public void setRefundSum(double refundSum) {
        this.refundSum = refundSum;
    }

    public String getTransactionStart() {
        return transactionStart;
    }

    public void setTransactionStart(String transactionStart) {
        this.transactionStart = transactionStart;
    }

    public String getTransactionEnd() {
        return transactionEnd;
    }

    public void setTransactionEnd(String transactionEnd) {
        this.transactionEnd = transactionEnd;
    }

    public Device.TerminalProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Device.TerminalProtocol protocol) {
        this.protocol = protocol;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public double getSaleSum() {
        return saleSum;
    }

    public void setSaleSum(double saleSum) {
        this.saleSum = saleSum;
    }

    public int getSaleVoidCount() {
        return saleVoidCount;
    }

    public void setSaleVoidCount(int saleVoidCount) {
        this.saleVoidCount = saleVoidCount;
    }

    public double getSaleVoidSum() {
        return saleVoidSum;
    }

    public void setSaleVoidSum(double saleVoidSum) {
        this.saleVoidSum = saleVoidSum;
    }

    public int getRefundVoidCount() {
        return refundVoidCount;
    }

    public void setRefundVoidCount(int refundVoidCount) {
        this.refundVoidCount = refundVoidCount;
    }

    public double getRefundVoidSum() {
        return refundVoidSum;
    }

    public void setRefundVoidSum(double refundVoidSum) {
        this.refundVoidSum = refundVoidSum;
    }

    public int getSumCount() {
        return sumCount;
    }

    public void setSumCount(int sumCount) {
        this.sumCount = sumCount;
    }

    /**
     * Wraps the four values in one TransactionContainer and appends it, so containers keep the
     * order of the calls. Duplicates are not checked, so the same transactionId can appear twice.
     */
    public void addTransactionContainers(
            String transactionId,
            double amount,
            Date createdAt,
            PaymentTerminalTransactionType transactionType) {

        this.transactionContainers.add(
                new TransactionContainer(
                        transactionId,
                        amount,
                        createdAt,
                        transactionType
                )
        );
    }

    public List<TransactionContainer> getTransactionContainers() {
        return transactionContainers;
    }

    /**
     * On SQLException this logs with the stack trace and returns normally, so a failed write is
     * invisible to the caller.
     */
    @Override
    public void persist() {
        try {
            TerminalSettlementReportTableWelroRia.persist(this);
        } catch (SQLException e) {
            android.util.Log.e(TerminalSettlementReport.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist runs first so that the persist call right after writes whatever it sets
     * from the date; calling persist alone skips that step.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        persist();
    }

    /**
     * There is no catch here; unchecked exceptions from the generated refresh reach the caller.
     */
    @Override
    public void refresh() {
        TerminalSettlementReportTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            TerminalSettlementReportTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            android.util.Log.e(TerminalSettlementReport.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TerminalSettlementReportTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    /**
     * Returns null, so this report offers no related rows alongside its own pushable row.
     */
    @Override
    public JSONArray getPushableRelations() {
        return null;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return TerminalSettlementReportTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    /**
     * Record of one terminal transaction: its id, amount, time and type, all in final fields set
     * once by the constructor.
     */
    public static class TransactionContainer {
        public final String id;
        public final double amount;
        public final Date date;
        public final PaymentTerminalTransactionType transactionType;

        public TransactionContainer(
                String id,
                double amount,
                Date date,
                PaymentTerminalTransactionType transactionType
        ) {
            this.id = id;
            this.amount = amount;
            this.date = date;
            this.transactionType = transactionType;
        }

        public double getAmount() {
            return amount;
        }

        public Date getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public PaymentTerminalTransactionType getTransactionType() {
            return transactionType;
        }
    }
}
