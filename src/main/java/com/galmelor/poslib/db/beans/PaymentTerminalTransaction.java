/*
 * Records one transaction reported by a payment terminal as a pushable row in
 * payment_terminal_transactions. The static generatePaymentTerminalInfo builds a fresh bean with a
 * random UUID from the PaymentTerminalInfo, the order, cashier, device, amounts and transaction
 * type. It then persists the bean stamped with the current time, and any exception is logged and
 * swallowed. persistWithTime runs setDataForPersist before persist, and both persist and update
 * log SQL errors instead of throwing them.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PaymentTerminalTransactionTableWelroRia;

/**
 * A plain old Java Object to store transaction information received from the payment terminal.
 */

@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "payment_terminal_transactions")
public class PaymentTerminalTransaction extends PushableAbstractBean implements CheckBeanOrderDependencyInterface {


    /**
     * Builds and saves a transaction record in one step. Because every exception is caught and
     * only logged, the caller gets no signal when the record was not stored.
     */
    public static void generatePaymentTerminalInfo(POSlibApp app, PaymentTerminalInfo paymentTerminalInfo, Order order, User cashier, Device device, TransactionType transactionType, double amount, double tipAmount) {
        try {
            PaymentTerminalTransaction terminalTransaction = new PaymentTerminalTransaction(UUID.randomUUID());

            // Falls back to the current date when the terminal reports no transaction date.
            Date transactionDate = paymentTerminalInfo.getTransactionDate() == null ? PBLDateUtils.getDate() : paymentTerminalInfo.getTransactionDate();

            terminalTransaction.setTransactionCreatedAt(transactionDate);
            terminalTransaction.setTransactionCode(paymentTerminalInfo.getTransactionCode());
            terminalTransaction.setTransactionAuthCode(paymentTerminalInfo.getTransactionAuthCode());
            terminalTransaction.setMerchantId(paymentTerminalInfo.getMid());
            terminalTransaction.setPan(paymentTerminalInfo.getPan());
            terminalTransaction.setTransactionStatus(paymentTerminalInfo.getTransactionStatus());
            terminalTransaction.setCurrency(paymentTerminalInfo.getCurrencyCode());
            terminalTransaction.setMerchantName(paymentTerminalInfo.getMerchantName());
            terminalTransaction.setPosId(paymentTerminalInfo.getPosid());
            terminalTransaction.setAuthCode(paymentTerminalInfo.getAuthCode());
            terminalTransaction.setAid(paymentTerminalInfo.getAid());
            terminalTransaction.setOrder(order);
            // A new record is created without a linked Payment.
            terminalTransaction.setPayment(null);
            terminalTransaction.setCashier(cashier);
            terminalTransaction.setDevice(device);
            terminalTransaction.setTerminalShortId(app.getTerminalShortId());
            terminalTransaction.setAmount(amount);
            terminalTransaction.setTipAmount(tipAmount);
            terminalTransaction.setType(transactionType);
            // The terminal's extra info replaces the "{}" default, even when it is null.
            terminalTransaction.setExtraInfo(paymentTerminalInfo.getExtraInfo());

            // The persist timestamp is taken at save time, separately from transactionDate, so it
            // differs when the terminal reported an earlier date.
            terminalTransaction.persistWithTime(PBLDateUtils.getDate());
        }catch (Exception e) {
            Log.e(PaymentTerminalTransaction.class.getName(), e.toString(), e);
        }
    }

    /**
     * getAll builds a new array on each call, in declaration order.
     */
    public enum TransactionType {
        sale, cancel, refund;

        public static TransactionType[] getAll() {
            return new TransactionType[] {
                TransactionType.sale,
                TransactionType.cancel,
                TransactionType.refund
            };
        }
    }


    /**
     * Either the terminal's reported time or the save time, as set by generatePaymentTerminalInfo.
     */
    public Date transactionCreatedAt;
    public String transactionCode;
    public String transactionAuthCode;
    public String merchantId;
    public String pan;
    public String transactionStatus;
    public String currency;
    public String merchantName;
    public String posId;
    public String authCode;
    public String aid;

    // Relationships

    public Order order;
    /**
     * Null for records created by generatePaymentTerminalInfo.
     */
    public Payment payment;
    public Device device;
    public User cashier;


    /**
     * Copied from the app at creation, not from the terminal info.
     */
    public String terminalShortId;
    // this field store entire amount of sale, refund ,cancel
    public double amount;
    /**
     * Stored apart from amount; generatePaymentTerminalInfo saves both values as passed and never
     * combines them.
     */
    public double tipAmount;
    public TransactionType type;
    // this field stores additional data received from the payment terminal
    public String extraInfo = "{}";
    /**
     * Not filled by generatePaymentTerminalInfo; only setComment changes it.
     */
    public String comment;

    public PaymentTerminalTransaction() {
    }

    /**
     * Sets only the id; extraInfo still gets its "{}" default.
     */
    public PaymentTerminalTransaction(UUID uuid) {
        this.id = uuid;
    }

    public String getAid() {
        return aid;
    }

    public double getAmount() {
        return amount;
    }

    public String getAuthCode() {
        return authCode;
    }

    public User getCashier() {
        return cashier;
    }

    public String getComment() {
        return comment;
    }

    public String getCurrency() {
        return currency;
    }

    public Device getDevice() {
        return device;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return PaymentTerminalTransactionTableWelroRia.getJSONObject(this, inferface);
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Gives the order-dependency interface the order this transaction belongs to.
     */
    @Override
    public Order getOrder() {
        return order;
    }

    public String getPan() {
        return pan;
    }

    public Payment getPayment() {
        return payment;
    }

    public String getPosId() {
        return posId;
    }

    /**
     * Supplies no related rows for pushing and returns null rather than an empty array, so callers
     * must handle null.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return PaymentTerminalTransactionTableWelroRia.getPushableRow(this, inferface);
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public String getTransactionAuthCode() {
        return transactionAuthCode;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public Date getTransactionCreatedAt() {
        return transactionCreatedAt;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public TransactionType getType() {
        return type;
    }

    @Override
    public void persist() {
        try {
            PaymentTerminalTransactionTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(PaymentTerminalTransaction.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist runs first so the data stamped with modifiedDate is in place before
     * persist writes the row.
     */
    @Override
    public void persistWithTime(Date modifiedDate) {
        setDataForPersist(modifiedDate);
        persist();
    }

    @Override
    public void refresh() {
        // Uses the helper's plain refresh, unlike PaymentMethod, which uses refreshFull.
        PaymentTerminalTransactionTableWelroRia.refresh(this);
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCashier(User cashier) {
        this.cashier = cashier;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTransactionAuthCode(String transactionAuthCode) {
        this.transactionAuthCode = transactionAuthCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransactionCreatedAt(Date transactionCreatedAt) {
        this.transactionCreatedAt = transactionCreatedAt;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public void setType(TransactionType type) {
        this.type = type;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // Failures are logged under the contract class's name and not rethrown, so a failed
            // update is invisible to the caller.
            PaymentTerminalTransactionTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(Contract.PaymentTerminalTrasaction.class.getSimpleName(), e.toString(), e);
        }

    }
}
