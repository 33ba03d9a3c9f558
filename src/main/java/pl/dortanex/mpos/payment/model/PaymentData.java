/*
 * Declares the read-only, serializable view of one payment that MutablePaymentData implements with
 * setters. It exposes amounts, card details, host response codes for authorization, cancellation
 * and confirmation, DCC data, cardholder verification and timestamps.
 */
package pl.dortanex.mpos.payment.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSResponseCode;
import pl.dortanex.mpos.tms.api.TransactionType;

public interface PaymentData extends Serializable {

	long getAmount();

	String getAuthorizationCode();

	AuthorizationMode getAuthorizationMode();

	CancelReason getCancelReason();

	CardEntryMode getCardEntryMode();

	String getCardScheme();

	String getCardType();

	CardValidationResult getCardValidationResult();
	
	CardholderIdMethod getCardholderIdMethod();
	
	CardholderVerificationResult getCardholderSignatureVerificationResult();
	
	/**
	 * MutablePaymentData builds this list on each call from the user-visible status and the
	 * decline or abort reason.
	 */
	List<CardholderVerification> getCardholderVerificationList();
	
	Date getCompletedAt();

	POSCurrency getCurrency();

	Cvv2AbsenceReason getCvv2AbsenceReason();

	DCCInfo getDccInfo();
	
	DCCStatus getDccStatus();

	DeclineAbortReason getDeclineAbortReason();

	String getDescription();

	String getEmvAID();

	String getEmvApplicationLabel();

	POSResponseCode getHostResponseCodeAuthorization();

	POSResponseCode getHostResponseCodeCancellation();

	POSResponseCode getHostResponseCodeConfirmation();

	String getHostTransactionId();
	
	/** HostTransactionTime is the time returned by payment host. **/
	Date getHostTransactionTime();
	
	String getLocalId();
	
	ManualEntryMode getManualMode();

	String getPAN();

	String getReceiptTransactionId();

	Date getStartedAt();
	
	/**
	 * MutablePaymentData reads this from its EMV authorization data and returns null when none is
	 * set.
	 */
	String getTerminalSerialNumber();
	
	Date getTransactionDate();

	TransactionAdvanceState getTransactionState();

	TransactionType getTransactionType();

	String getUserLogin();

	PaymentUserStatus getUserVisibleStatus();
	
	/**
	 * MutablePaymentData forwards this, the cardholder id method and the signature result to its
	 * verification delegate.
	 */
	boolean isCardholderSignatureRequired();
}
