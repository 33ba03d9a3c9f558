/*
 * Represents one configured payment method stored in the payment_methods table. Static helpers
 * query only active rows, ordered by position ascending, and turn a loaded list into short display
 * labels. Instance predicates compare the stored type or depletion type string against PaymentType
 * constant names. Persist, refresh, JSON and pushable-row conversion all delegate to the generated
 * table helper. persist rethrows any failure as a RuntimeException, while update only logs SQL
 * errors.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.PaymentMethodTableWelroRia;

/**
 * Bean for payment methods
 */
@WelroRiaTable(tableName = "payment_methods", superClass = "AbstractBean")
public class PaymentMethod extends AbstractBean implements WelroRiaInterface {

    /**
     * May be null; getShortName then yields an empty string, while toString returns the null as
     * is.
     */
    public String name;
    /**
     * Matched by the is* predicates against PaymentType.name(), so it must hold the exact constant
     * name, for example "cash", to be recognised.
     */
    public String type;
    public boolean printReceipt;
    public PaymentType receiptType;
    /**
     * Read only by isRW, which accepts either the rw or the internal_expenditure constant name.
     */
    public String depletionType;
    public Double dailyLimit;
    public Double monthlyLimit;
    public boolean clientRequired;
    public boolean changeAllowed;
    public boolean askAboutRefundReason;
    /**
     * Boxed so it can be absent; isOpenDrawer and isFreeSale treat null as false.
     */
    public Boolean openDrawer;
    public Boolean freeSale;
    public Discount discount;
    public Integer position;

    /**
     * A value of 1 means no conversion. Any other value makes hasCurrencyFactor true, shortens the
     * name limit in getShortName and adds a converted sum to the labels in
     * getPaymentMethodsNamesArray.
     */
    public double currencyFactor = 1;

    public boolean probationaryOrder;


    public PaymentMethod() {
        super();
    }

    /**
     * Sets only the id; every other field keeps its default, so currencyFactor is 1 and the boxed
     * flags are null.
     */
    public PaymentMethod(UUID id) {
        this.id = id;
    }

    /**
     * Gets List of active PaymentMethods from repository
     */
    public static List<PaymentMethod> getPaymentMethods() {
        // The filter has no placeholders, so String.format returns it unchanged; inactive methods
        // are excluded.
        return PaymentMethodTableWelroRia.get(String.format("active=1"), "position ASC");
    }

    /**
     * Returns the active method with the lowest position whose type equals the argument, and never
     * returns null. A null argument becomes the text "null" through String.valueOf, so it matches
     * only a row whose type is literally that word.
     */
    public static PaymentMethod getPaymentMethodForPaymentType(String paymentType) {
        PaymentMethod pm;
        // single quotes are doubled so the value stays inside the SQL literal
        pm = PaymentMethodTableWelroRia.getFirst(String.format("active=1 AND type='%s'",
                String.valueOf(paymentType).replace("'", "''")), "position ASC");
        if (pm == null)
            throw new IllegalArgumentException("There is no payment method for " + paymentType);
        return pm;
    }

    /**
     * Gets payment methods list and returns as a string array of short names, with the sum converted by the
     * currency factor appended when a sum is given and the factor is not 1
     */
    public static String[] getPaymentMethodsNamesArray(List<PaymentMethod> paymentMethodList) {
        return getPaymentMethodsNamesArray(paymentMethodList, null);
    }

    /**
     * Builds one label per method, so index i of the result matches index i of the list, and an
     * empty list gives an empty array. With sum 100 and a factor of 4, the value 25 goes through
     * PBLUtils.roundUp and is printed with two decimals after the short name; the decimal
     * separator follows the device's default locale. When sum is null or the factor is 1, the
     * label is the short name alone.
     */
    public static String[] getPaymentMethodsNamesArray(List<PaymentMethod> paymentMethodList, Double sum) {
        String[] stringArray = new String[paymentMethodList.size()];

        for (int i = 0; i < paymentMethodList.size(); i++) {

            PaymentMethod paymentMethod = paymentMethodList.get(i);

            if (paymentMethod.getCurrencyFactor() != 1 && sum != null)
                stringArray[i] = String.format(Locale.getDefault(), "%s (%.2f)",
                        paymentMethod.getShortName(), PBLUtils.roundUp(sum / paymentMethod.getCurrencyFactor()));
            else
                stringArray[i] = paymentMethod.getShortName();
        }

        return stringArray;

    }

    /**
     * The lookup throws IllegalArgumentException when no active loyalty card method exists, so
     * that exception reaches the caller instead of a false result.
     */
    public static boolean isLoyaltyCardFree() {
        PaymentMethod paymentMethod = getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
        return paymentMethod != null && paymentMethod.isFreeSale();
    }

    /**
     * Removes loyalty card PaymentMethods from given list, when requested, and returns the removed ones.
     */
    public static List<PaymentMethod> removeAndGetMethod(List<PaymentMethod> paymentMethods, boolean removeLoyaltyCards) {
        // When removeLoyaltyCards is false nothing is removed, and the returned list is empty.
        List<PaymentMethod> removeList = new ArrayList<>();

        // Removing through the iterator changes the caller's list while it is being looped over
        // without a ConcurrentModificationException; the list must support Iterator.remove.
        Iterator<PaymentMethod> it = paymentMethods.iterator();

        while (it.hasNext()) {
            PaymentMethod paymentMethod = it.next();

            if (removeLoyaltyCards && paymentMethod.isLoyaltyCard()) {
                it.remove();
                removeList.add(paymentMethod);
            }
        }

        return removeList;
    }

    public double getCurrencyFactor() {
        return currencyFactor;
    }

    public Double getDailyLimit() {
        return dailyLimit;
    }

    public String getDepletionType() {
        return depletionType;
    }

    public Discount getDiscount() {
        return discount;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface inferface) throws JSONException {
        return PaymentMethodTableWelroRia.getJSONObject(this, inferface);
    }

    public Double getMonthlyLimit() {
        return monthlyLimit;
    }

    public String getName() {
        return name;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface inferface) throws JSONException {
        return PaymentMethodTableWelroRia.getPushableRow(this, inferface);
    }

    public PaymentType getReceiptType() {
        return receiptType;
    }

    /**
     * Names with a currency factor are cut when longer than 15 characters, keeping 12 characters
     * plus "...". Other names are cut when longer than 20, keeping 17 characters plus "...". For
     * example, an 18-character name stays whole when the factor is 1, but becomes 15 characters
     * when the factor is 2, which leaves room for the converted sum.
     */
    public String getShortName() {
        if (name != null) {
            if (hasCurrencyFactor() && name.length() > 15)
                return name.substring(0, 12) + "...";
            else if (name.length() > 20)
                return name.substring(0, 17) + "...";
            else
                return name;
        } else {
            // An empty string rather than null keeps label formatting free of null checks.
            return "";
        }
    }

    public String getType() {
        return type;
    }

    public boolean hasCurrencyFactor() {
        return currencyFactor != 1;
    }

    public boolean isAskAboutRefundReason() {
        return askAboutRefundReason;
    }

    /**
     * Checks type is BliK.
     *
     * @return True is PaymentMethod type is BliK, false otherwise.
     */
    public boolean isBlik() {
        return PaymentType.blik.name().equals(this.type);
    }

    /**
     * Checks type is cash.
     *
     * @return True is PaymentMethod type is cash, false otherwise.
     */
    public boolean isCash() {
        return PaymentType.cash.name().equals(this.type);
    }

    /**
     * Loyalty card methods never allow change, whatever the stored flag says.
     */
    public boolean isChangeAllowed() {
        return changeAllowed && !isLoyaltyCard();
    }

    public boolean isClientRequired() {
        return clientRequired;
    }

    /**
     * Checks type is credit card.
     *
     * @return True is PaymentMethod type is creditcard, false otherwise.
     */
    public boolean isCreditCard() {
        return PaymentType.credit_card.name().equals(this.type);
    }

    public boolean isFreeSale() {
        return freeSale != null ? freeSale : false;
    }

    public boolean isInpayBTC() {
        return PaymentType.inpay_btc.name().equals(this.type);
    }

    public boolean isLoyaltyCard() {
        return PaymentType.loyalty_card.name().equals(this.getType());
    }

    /**
     * True whenever no id is set, for example after PaymentMethod(null).
     */
    public boolean isNoPaymentMethod() {
        return this.getId() == null;
    }

    public boolean isOnline() {
        return PaymentType.online.name().equals(this.type);
    }

    public boolean isOpenDrawer() {
        return openDrawer != null ? openDrawer : false;
    }

    /**
     * Validate if payment method has same type as given for check in parameter.
     */
    public boolean isPaymentMethod(PaymentType type) {
        // Compares against the stored type string; a null argument throws NullPointerException.
        return type.name().equals(this.getType());
    }

    public boolean isPrintReceipt() {
        return printReceipt;
    }

    public boolean isProbationaryOrder() {
        return probationaryOrder;
    }

    public boolean isWelrilin() {
        return PaymentType.welrilin.name().equals(this.type);
    }

    /**
     * Checks depletionType, not type, so a method of any payment type can qualify.
     */
    public boolean isRW() {
        return PaymentType.rw.name().equals(this.getDepletionType()) || PaymentType.internal_expenditure.name().equals(this.getDepletionType());
    }

    /**
     * Checks type is voucher.
     *
     * @return True is PaymentMethod type is voucher, false otherwise.
     */
    public boolean isVoucher() {
        return PaymentType.voucher.name().equals(this.type);
    }

    @Override
    public void persist() {
        try {
            // The table helper may throw checked exceptions. Wrapping them unchecked lets persist
            // keep the overridden signature with no throws clause.
            PaymentMethodTableWelroRia.persist(this);
        } catch (Exception e) {
            // Any failure while persisting is logged and rethrown so callers know the save
            // failed.
            Log.e(PaymentMethod.class.getSimpleName(), e.toString(), e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void refresh() {
        // Uses the helper's refreshFull, while the other two beans in this package call refresh.
        PaymentMethodTableWelroRia.refreshFull(this);
    }

    public void setAskAboutRefundReason(boolean askAboutRefundReason) {
        this.askAboutRefundReason = askAboutRefundReason;
    }

    public void setChangeAllowed(boolean changeAllowed) {
        this.changeAllowed = changeAllowed;
    }

    public void setClientRequired(boolean clientRequired) {
        this.clientRequired = clientRequired;
    }

    public void setCurrencyFactor(double currencyFactor) {
        this.currencyFactor = currencyFactor;
    }

    public void setDailyLimit(Double dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setDepletionType(String depletionType) {
        this.depletionType = depletionType;
    }

    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public void setFreeSale(Boolean freeSale) {
        this.freeSale = freeSale;
    }

    public void setMonthlyLimit(Double montlyLimit) {
        this.monthlyLimit = montlyLimit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenDrawer(Boolean openDrawer) {
        this.openDrawer = openDrawer;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setPrintReceipt(boolean printReceipt) {
        this.printReceipt = printReceipt;
    }

    public void setProbationaryOrder(boolean probationaryOrder) {
        this.probationaryOrder = probationaryOrder;
    }

    public void setReceiptType(PaymentType receiptType) {
        this.receiptType = receiptType;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Returns the raw name, so a null name gives null and long names are not shortened.
        return name;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            // A SQLException is only logged, so the caller cannot tell whether the update was
            // applied.
            PaymentMethodTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(PaymentMethod.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Validate order.
     *
     * Validate, if paymentMethod is for client and if client was not added i order.
     *
     * @param order order for validate.
     *
     * @return True if validate has been finished successful and client was added in order or not required in payment method.
     */
    public boolean validate(Order order) {
        // The order is consulted only when a client is required, so it can be null for other
        // methods. Otherwise the order passes when it carries either a client or an invoice.
        return !isClientRequired() || order.hasOrderClient() || order.hasOrderInvoice();
    }
}
