/*
 * Holds the state of one card payment in a mutable object that implements the read-only
 * PaymentData view. Most fields are plain values with their own setters; Lombok generates the
 * getters and toString. Cardholder verification data and transaction times live in two delegate
 * objects, and the matching getters and setters here forward to them. EMV authorization data
 * carries the terminal serial number and the card entry mode. setAuthorizationMode must be called
 * before setEmvAuthorizationData, and the two modes must match.
 */
package pl.dortanex.mpos.payment.model;

import static com.google.common.base.Preconditions.checkState;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import pl.dortanex.mpos.payment.utils.CardholderVerificationFunctionalDelegate;
import pl.dortanex.mpos.payment.utils.TransactionDateDelegate;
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

/**
 * Lombok adds a getter for every field that has no explicit one here, and a toString that prints
 * every field, including the two delegates.
 */
@Getter
@ToString
public class MutablePaymentData implements PaymentData {

	private String localId;
	private String hostTransactionId;
	
	/**
	 * Holds -1 until setAmount is called.
	 */
	private long amount = -1;
	private POSCurrency currency;
	private String PAN;
	private String authorizationCode;
	private String description;
	private Date completedAt;
	private PaymentUserStatus userVisibleStatus;
	private String emvAID;
	private String emvApplicationLabel;
	private CardValidationResult cardValidationResult;
	private POSResponseCode hostResponseCodeAuthorization;
	private POSResponseCode hostResponseCodeCancellation;
	private POSResponseCode hostResponseCodeConfirmation;
	private String receiptTransactionId;
	private EMVAuthorizationData emvAuthorizationData;
	private AuthorizationMode authorizationMode;
	private CancelReason cancelReason;
	private DeclineAbortReason declineAbortReason;
	private String cardType;
	private String cardScheme;
	private TransactionAdvanceState transactionState;
	@NonNull
	private String userLogin;
	@NonNull
	private TransactionType transactionType;
	private CardEntryMode cardEntryMode;
	private Cvv2AbsenceReason cvv2AbsenceReason;
	private ManualEntryMode manualMode;
	
	/**
	 * Starts as DCC_NOT_OFFERED, so a payment with no DCC step still reports a status rather than
	 * null.
	 */
	private DCCStatus dccStatus = DCCStatus.DCC_NOT_OFFERED;
	private DCCInfo dccInfo;
	
	/**
	 * Both delegates are final and created with the object, so every forwarded getter and setter
	 * works on the same instance for the object's lifetime.
	 */
	final private CardholderVerificationFunctionalDelegate cardholderVerificationFunctionalDelegate = new CardholderVerificationFunctionalDelegate();	
	final private TransactionDateDelegate transactionDateDelegate = new TransactionDateDelegate();

	@Override
	public List<CardholderVerification> getCardholderVerificationList() {
		// Status and decline reason are read at each call, so the delegate always gets their
		// current values.
		return cardholderVerificationFunctionalDelegate.getCardholderVerificationList(
				getUserVisibleStatus(),
				getDeclineAbortReason());
	}
	
	@Override
	public String getTerminalSerialNumber() {
		// The serial number is kept inside the EMV authorization data, so it reads as null until
		// that object exists.
		return (emvAuthorizationData != null)
				? emvAuthorizationData.getTerminalSerialNumber()
				: null;
	}
	
	public void setTerminalSerialNumber(String serialNumber) {
		// Creates an empty EMV data object so a serial number can be stored before authorization.
		// This bypasses the mode checks in setEmvAuthorizationData. A later
		// setEmvAuthorizationData call replaces the whole object and drops this serial number
		// unless the new object carries it.
		if (emvAuthorizationData == null) {
			emvAuthorizationData = new EMVAuthorizationData();
		}
		emvAuthorizationData.setTerminalSerialNumber(serialNumber);
	}
	
	public void setEmvAuthorizationData(EMVAuthorizationData emvAuthorizationData) {
		// Both checks throw IllegalStateException. A null argument passes the first check and then
		// fails with NullPointerException on the second.
		checkState(authorizationMode != null, "authorizationMode must be set before setting emvAuthorizationData");
		checkState(authorizationMode == emvAuthorizationData.getAuthorizationMode(), "authorizationMode must be consistent");
		this.emvAuthorizationData = emvAuthorizationData;
		// Card entry mode is copied from the EMV data here, so it overrides any earlier
		// setCardEntryMode; only a later call changes it again.
		this.cardEntryMode = emvAuthorizationData.getCardEntryMode();
	}
	
	public void setAuthorizationMode(AuthorizationMode authorizationMode)  {
		// Write-once. Setting the same mode again is allowed, but any other value throws
		// IllegalStateException once a mode is set, null included.
		checkState((this.authorizationMode == null) || (this.authorizationMode == authorizationMode), "Cannot change authorizationMode to different value once set");
		this.authorizationMode = authorizationMode;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public void setCancelReason(CancelReason cancelReason) {
		this.cancelReason = cancelReason;
	}

	public void setCardEntryMode(CardEntryMode cardEntryMode) {
		this.cardEntryMode = cardEntryMode;
	}

	public void setCardScheme(String cardScheme) {
		this.cardScheme = cardScheme;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCardValidationResult(CardValidationResult cardValidationResult) {
		this.cardValidationResult = cardValidationResult;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public void setCurrency(POSCurrency currency) {
		this.currency = currency;
	}

	public void setCvv2AbsenceReason(Cvv2AbsenceReason cvv2AbsenceReason) {
		this.cvv2AbsenceReason = cvv2AbsenceReason;
	}

	public void setDccInfo(DCCInfo dccInfo) {
		this.dccInfo = dccInfo;
	}

	public void setDccStatus(DCCStatus dccStatus) {
		this.dccStatus = dccStatus;
	}

	public void setDeclineAbortReason(DeclineAbortReason declineAbortReason) {
		this.declineAbortReason = declineAbortReason;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmvAID(String emvAID) {
		this.emvAID = emvAID;
	}

	public void setEmvApplicationLabel(String emvApplicationLabel) {
		this.emvApplicationLabel = emvApplicationLabel;
	}

	public void setHostResponseCodeAuthorization(POSResponseCode hostResponseCodeAuthorization) {
		this.hostResponseCodeAuthorization = hostResponseCodeAuthorization;
	}

	public void setHostResponseCodeCancellation(POSResponseCode hostResponseCodeCancellation) {
		this.hostResponseCodeCancellation = hostResponseCodeCancellation;
	}

	public void setHostResponseCodeConfirmation(POSResponseCode hostResponseCodeConfirmation) {
		this.hostResponseCodeConfirmation = hostResponseCodeConfirmation;
	}

	public void setHostTransactionId(String hostTransactionId) {
		this.hostTransactionId = hostTransactionId;
	}

	public void setLocalId(String localId) {
		this.localId = localId;
	}

	public void setManualMode(ManualEntryMode manualMode) {
		this.manualMode = manualMode;
	}

	public void setPAN(String PAN) {
		this.PAN = PAN;
	}

	public void setReceiptTransactionId(String receiptTransactionId) {
		this.receiptTransactionId = receiptTransactionId;
	}

	public void setTransactionState(TransactionAdvanceState transactionState) {
		this.transactionState = transactionState;
	}

	/**
	 * Rejects null explicitly with a NullPointerException that names the field.
	 */
	public void setTransactionType(@NonNull TransactionType transactionType) {
		if (transactionType == null)
			throw new NullPointerException("transactionType");
		this.transactionType = transactionType;
	}

	/**
	 * Same explicit null rejection as setTransactionType.
	 */
	public void setUserLogin(@NonNull String userLogin) {
		if (userLogin == null)
			throw new NullPointerException("userLogin");
		this.userLogin = userLogin;
	}

	public void setUserVisibleStatus(PaymentUserStatus userVisibleStatus) {
		this.userVisibleStatus = userVisibleStatus;
	}
	
	@Override
	public CardholderIdMethod getCardholderIdMethod() {
		// Cardholder verification values have no field in this class; they are read from and
		// written to the delegate.
		return getCardholderVerificationFunctionalDelegate().getCardholderIdMethod();
	}
	
	@Override
	public CardholderVerificationResult getCardholderSignatureVerificationResult() {
		return getCardholderVerificationFunctionalDelegate().getCardholderSignatureVerificationResult();
	}
	
	@Override
	public boolean isCardholderSignatureRequired() {
		return getCardholderVerificationFunctionalDelegate().isCardholderSignatureRequired();
	}
	
	public void setCardholderIdMethod(CardholderIdMethod cardholderIdMethod) {
		getCardholderVerificationFunctionalDelegate().setCardholderIdMethod(cardholderIdMethod);
	}

	public void setCardholderSignatureRequired(boolean cardholderSignatureRequired) {
		getCardholderVerificationFunctionalDelegate().setCardholderSignatureRequired(cardholderSignatureRequired);
	}

	public void setCardholderSignatureVerificationResult(CardholderVerificationResult cardholderSignatureVerificationResult) {
		getCardholderVerificationFunctionalDelegate().setCardholderSignatureVerificationResult(cardholderSignatureVerificationResult);
	}
	
	public CardholderVerificationFunctionalDelegate getCardholderVerificationFunctionalDelegate() {
		return cardholderVerificationFunctionalDelegate;
	}
	
	/**
	 * HostTransactionTime is the time returned by payment host.
	 */
	@Override
	public Date getHostTransactionTime() {
		return getTransactionDateDelegate().getHostTransactionTime();
	}
	
	/**
	 * Returns the time when transaction was started.
	 */
	@Override
	public Date getStartedAt() {
		return getTransactionDateDelegate().getStartedAt();
	}
	
	/**
	 * Returns the transaction date.
	 */
	@Override
	public Date getTransactionDate() {
		return getTransactionDateDelegate().getTransactionDate();
	}

	/**
	 * Only the host time and start time can be set here; getTransactionDate has no setter and
	 * returns whatever the delegate yields.
	 */
	public void setHostTransactionTime(Date hostTransactionTime) {
		getTransactionDateDelegate().setHostTransactionTime(hostTransactionTime);
	}
	
	public void setStartedAt(Date startedAt) {
		getTransactionDateDelegate().setStartedAt(startedAt);
	}

	public TransactionDateDelegate getTransactionDateDelegate() {
		return transactionDateDelegate;
	}	
	
	/**
	 * Its single method takes the same two inputs that getCardholderVerificationList passes to the
	 * delegate.
	 */
	public static interface CardholderVerificationExcludes {
		List<CardholderVerification> getCardholderVerificationList(PaymentUserStatus userVisibleStatus, DeclineAbortReason declineAbortReason);
	}
}
