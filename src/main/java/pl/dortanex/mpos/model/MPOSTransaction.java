/*
 * Declares the read-only accessors that any transaction object offers to code that lists or shows
 * transactions. Many values come twice: once as raw data such as long amounts, Date values or enum
 * modes, and once as a String or int form that takes an MPOSTransactionResourceProvider from the
 * caller. The interface holds no state and sets no call order.
 */
package pl.dortanex.mpos.model;

import java.util.Date;
import java.util.List;

import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerification;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.PreauthorizationInfo;
import pl.dortanex.mpos.tms.api.TransactionType;

/**
 * Transaction object interface, so that all transaction objects can be included in
 * generic transaction lists
 */
public interface MPOSTransaction {
    public PaymentUserStatus getUserVisibleStatus();

    /**
     * Takes the provider so that implementations can build text from resources the caller passes
     * in; the same holds for every method here that takes one.
     */
    String getUserTransactionStatus(final MPOSTransactionResourceProvider resourceProvider);

    String getUserExtendedVisibleStatus(final MPOSTransactionResourceProvider resourceProvider);

    int getUserVisibleStatusColor(final MPOSTransactionResourceProvider resourceProvider);

    String getPANPretty(final MPOSTransactionResourceProvider resourceProvider);

    String getCardHolderMethodName(final MPOSTransactionResourceProvider resourceProvider);

    List<CardholderVerification> getCardholderVerificationList();

    String getDescription();

    MobileMerchant getMerchant();

    String getCardScheme();

    String getCardType();

    /**
     * Amounts are whole long values, each with a Pretty String counterpart; getCurrentAmount is a
     * separate accessor from getAmount, so callers should not assume the two are equal.
     */
    long getAmount();

    String getAmountPretty();

    long getCurrentAmount();

    String getCurrentAmountPretty();

    long getCurrentAmountInCardCurrency();

    String getCurrentAmountInCardCurrencyPretty();

    POSCurrency getCurrency();

    Date getTransactionDate();

    String getTransactionTimeStr(final MPOSTransactionResourceProvider resourceProvider);

    String getLastDerivedTransactionDatePretty(final MPOSTransactionResourceProvider resourceProvider);

    Date getLastDerivedTransactionDate();

    String getTransactionId(final MPOSTransactionResourceProvider resourceProvider);

    String getAuthorizationCode();

    String getLocalId();

    String getMaskedPAN();

    AuthorizationMode getAuthorizationMode();

    ManualEntryMode getManualMode();

    String getManualModeName(final MPOSTransactionResourceProvider provider);

    CardEntryMode getCardEntryMode();

    String getCardEntryModeName(final MPOSTransactionResourceProvider provider);

    String getEmvApplicationLabel();

    String getEmvAID();

    String getTerminalSerialNumber();

    /**
     * These boolean flags sit beside getManualMode and getCardEntryMode, which return the fuller
     * enum values.
     */
    boolean isManual();

    boolean isContactless();

    DeclineAbortReason getDeclineAbortReason();

    TransactionType getTransactionType();

    MobileUser getUser();

    String getTransactionTypeName(final MPOSTransactionResourceProvider provider);

    String getHostTransactionId();

    DCCStatus getDccStatus();

    DCCInfo getDccInfo();

    /**
     * Declared apart from getDccStatus and getDccInfo, so callers can test for DCC without reading
     * either object.
     */
    boolean isDcc();

    String getHostReceiptId();

    Date getVoidTime();

    PreauthorizationInfo getPreauthorizationInfo();

    Cvv2AbsenceReason getCvv2AbsenceReason();
}
