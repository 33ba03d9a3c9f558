/*
 * Models a single card transaction in a mobile point-of-sale flow and derives the values shown to
 * the user from it. An instance is filled through the fluent builder, the all-arguments
 * constructor, the setters, or createFromPaymentData, which copies a PaymentData record and then
 * attaches the operating merchant and user. Timing and cardholder-verification state are not plain
 * fields: they live in two delegate objects created with every instance, so the builder and
 * constructor cannot set them and they must be set afterwards through the wrapper setters. Amount,
 * date and DCC getters choose their source from the transaction type, user-visible status and DCC
 * status, while the display getters pass raw values to a caller-supplied
 * MPOSTransactionResourceProvider or to CurrencyFormatter.
 */
package pl.dortanex.mpos.model;

import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.List;

import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardholderVerification;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.PaymentData;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.payment.utils.CardholderVerificationFunctionalDelegate;
import pl.dortanex.mpos.payment.utils.CurrencyFormatter;
import pl.dortanex.mpos.payment.utils.TransactionDateDelegate;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;
import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.DCCStatus;
import pl.dortanex.mpos.tms.api.ManualEntryMode;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.PreauthorizationInfo;
import pl.dortanex.mpos.tms.api.TransactionType;

public class MPOSTransactionBase implements MPOSTransaction {

  /**
   * Passed with the masked PAN to the resource provider's getPANPretty; what the provider does
   * with this count is up to the provider.
   */
  public static final int CARD_NUMBER_CONFIRMATION_SIGNS = 8;

  /**
   * One date delegate per instance, created at field initialisation, so every construction path
   * gets an empty one; start time and host transaction time are written here after construction,
   * and getTransactionDate reads its result from it.
   */
  private final TransactionDateDelegate transactionDateDelegate = new TransactionDateDelegate();
  /**
   * Holds cardholder id method, signature flags and the verification list lookup; like the date
   * delegate it starts empty on every construction path and is filled only through the wrapper
   * setters below.
   */
  private final CardholderVerificationFunctionalDelegate cardholderVerificationFunctionalDelegate = new CardholderVerificationFunctionalDelegate();

  /**
   * Collects the same fields as the outer class; every method stores one value and returns this
   * for chaining, with no validation, so any field never set stays null, or 0 for amount, in the
   * built transaction.
   */
  public static class MPOSTransactionBaseBuilder {
    private String localId;
    private String hostTransactionId;
    private String hostReceiptId;
    /**
     * Stays 0 unless amount(...) is called; the value is later formatted together with the
     * currency by CurrencyFormatter.
     */
    private long amount;
    private POSCurrency currency;
    private String description;
    private PaymentUserStatus userVisibleStatus;
    private String emvAID;
    private String emvApplicationLabel;
    private String maskedPAN;
    private String authorizationCode;
    private String cardScheme;
    private String cardType;

    private MobileMerchant merchant;
    private MobileUser user;

    private CardEntryMode cardEntryMode;
    private AuthorizationMode authorizationMode;
    private Cvv2AbsenceReason cvv2AbsenceReason;
    private ManualEntryMode manualMode;
    private TransactionType transactionType;
    private DCCStatus dccStatus;
    private DCCInfo dccInfo;
    private DeclineAbortReason declineAbortReason;
    private String terminalSerialNumber;

    // preauthorization
    private PreauthorizationInfo preauthorizationInfo;

    private Date voidTime;

    public MPOSTransactionBaseBuilder amount(long amount) {
      this.amount = amount;
      return this;
    }

    public MPOSTransactionBaseBuilder authorizationCode(String authorizationCode) {
      this.authorizationCode = authorizationCode;
      return this;
    }

    public MPOSTransactionBaseBuilder authorizationMode(AuthorizationMode authorizationMode) {
      this.authorizationMode = authorizationMode;
      return this;
    }

    /**
     * Arguments are passed by position to the 26-parameter constructor, so their order must match
     * its parameter list exactly; adding a field means changing the builder field, this call, the
     * constructor and toString together. Each call creates a new transaction with fresh, empty
     * delegates, and object references are shared, not copied.
     */
    public MPOSTransactionBase build() {
      return new MPOSTransactionBase(localId, hostTransactionId, hostReceiptId, amount, currency, description,
          userVisibleStatus, emvAID, emvApplicationLabel, maskedPAN, authorizationCode, cardScheme, cardType,
          merchant, user, cardEntryMode, authorizationMode, cvv2AbsenceReason, manualMode, transactionType,
          dccStatus, dccInfo, declineAbortReason, terminalSerialNumber, preauthorizationInfo, voidTime);
    }

    public MPOSTransactionBaseBuilder cardEntryMode(CardEntryMode cardEntryMode) {
      this.cardEntryMode = cardEntryMode;
      return this;
    }

    public MPOSTransactionBaseBuilder cardScheme(String cardScheme) {
      this.cardScheme = cardScheme;
      return this;
    }

    public MPOSTransactionBaseBuilder cardType(String cardType) {
      this.cardType = cardType;
      return this;
    }

    public MPOSTransactionBaseBuilder currency(POSCurrency currency) {
      this.currency = currency;
      return this;
    }

    public MPOSTransactionBaseBuilder cvv2AbsenceReason(Cvv2AbsenceReason cvv2AbsenceReason) {
      this.cvv2AbsenceReason = cvv2AbsenceReason;
      return this;
    }

    public MPOSTransactionBaseBuilder dccInfo(DCCInfo dccInfo) {
      this.dccInfo = dccInfo;
      return this;
    }

    public MPOSTransactionBaseBuilder dccStatus(DCCStatus dccStatus) {
      this.dccStatus = dccStatus;
      return this;
    }

    public MPOSTransactionBaseBuilder declineAbortReason(DeclineAbortReason declineAbortReason) {
      this.declineAbortReason = declineAbortReason;
      return this;
    }

    public MPOSTransactionBaseBuilder description(String description) {
      this.description = description;
      return this;
    }

    public MPOSTransactionBaseBuilder emvAID(String emvAID) {
      this.emvAID = emvAID;
      return this;
    }

    public MPOSTransactionBaseBuilder emvApplicationLabel(String emvApplicationLabel) {
      this.emvApplicationLabel = emvApplicationLabel;
      return this;
    }

    public MPOSTransactionBaseBuilder hostReceiptId(String hostReceiptId) {
      this.hostReceiptId = hostReceiptId;
      return this;
    }

    public MPOSTransactionBaseBuilder hostTransactionId(String hostTransactionId) {
      this.hostTransactionId = hostTransactionId;
      return this;
    }

    public MPOSTransactionBaseBuilder localId(String localId) {
      this.localId = localId;
      return this;
    }

    public MPOSTransactionBaseBuilder manualMode(ManualEntryMode manualMode) {
      this.manualMode = manualMode;
      return this;
    }

    public MPOSTransactionBaseBuilder maskedPAN(String maskedPAN) {
      this.maskedPAN = maskedPAN;
      return this;
    }

    public MPOSTransactionBaseBuilder merchant(MobileMerchant merchant) {
      this.merchant = merchant;
      return this;
    }

    public MPOSTransactionBaseBuilder preauthorizationInfo(PreauthorizationInfo preauthorizationInfo) {
      this.preauthorizationInfo = preauthorizationInfo;
      return this;
    }

    public MPOSTransactionBaseBuilder terminalSerialNumber(String terminalSerialNumber) {
      this.terminalSerialNumber = terminalSerialNumber;
      return this;
    }

    @Override
    public String toString() {
      // Lists every builder field in declaration order; a field added to the builder should also
      // be appended here.
      return "MPOSTransactionBase.MPOSTransactionBaseBuilder(localId=" + localId + ", hostTransactionId="
          + hostTransactionId + ", hostReceiptId=" + hostReceiptId + ", amount=" + amount + ", currency="
          + currency + ", description=" + description + ", userVisibleStatus=" + userVisibleStatus
          + ", emvAID=" + emvAID + ", emvApplicationLabel=" + emvApplicationLabel + ", maskedPAN=" + maskedPAN
          + ", authorizationCode=" + authorizationCode + ", cardScheme=" + cardScheme + ", cardType="
          + cardType + ", merchant=" + merchant + ", user=" + user + ", cardEntryMode=" + cardEntryMode
          + ", authorizationMode=" + authorizationMode + ", cvv2AbsenceReason=" + cvv2AbsenceReason
          + ", manualMode=" + manualMode + ", transactionType=" + transactionType + ", dccStatus=" + dccStatus
          + ", dccInfo=" + dccInfo + ", declineAbortReason=" + declineAbortReason + ", terminalSerialNumber="
          + terminalSerialNumber + ", preauthorizationInfo=" + preauthorizationInfo + ", voidTime=" + voidTime
          + ")";
    }

    public MPOSTransactionBaseBuilder transactionType(TransactionType transactionType) {
      this.transactionType = transactionType;
      return this;
    }

    public MPOSTransactionBaseBuilder user(MobileUser user) {
      this.user = user;
      return this;
    }

    public MPOSTransactionBaseBuilder userVisibleStatus(PaymentUserStatus userVisibleStatus) {
      this.userVisibleStatus = userVisibleStatus;
      return this;
    }

    public MPOSTransactionBaseBuilder voidTime(Date voidTime) {
      this.voidTime = voidTime;
      return this;
    }
  }

  // transaction identification
  private String localId;
  /**
   * Identifier assigned by the host; distinct from hostReceiptId, which is the one
   * getTransactionId hands to the resource provider.
   */
  private String hostTransactionId;
  private String hostReceiptId;

  /**
   * Amount as originally recorded; getCurrentAmount returns the preauthorization's current amount
   * instead when the type is PREAUTH.
   */
  private long amount;
  private POSCurrency currency;
  private String description;
  /**
   * Drives which date getLastDerivedTransactionDate reports and which status text and color the
   * resource provider returns.
   */
  private PaymentUserStatus userVisibleStatus;

  private String emvAID;
  private String emvApplicationLabel;
  /**
   * Filled from PaymentData.getPAN() in createFromPaymentData and passed unchanged to the resource
   * provider for display.
   */
  private String maskedPAN;
  private String authorizationCode;

  private String cardScheme;
  private String cardType;

  private MobileMerchant merchant;
  private MobileUser user;

  /**
   * Compared by isContactless and isManual; a null value makes both return false because equals is
   * called on the constant.
   */
  private CardEntryMode cardEntryMode;
  private AuthorizationMode authorizationMode;
  private Cvv2AbsenceReason cvv2AbsenceReason;
  private ManualEntryMode manualMode;
  /**
   * Selects the branch in getCurrentAmount, getCurrentAmountInCardCurrency and
   * getLastDerivedTransactionDate; the last one switches on it directly, so null there ends in a
   * NullPointerException.
   */
  private TransactionType transactionType;
  /**
   * Only DCC_ACCEPTED counts as DCC, both for isDcc and for the precondition on the card-currency
   * amount getter.
   */
  private DCCStatus dccStatus;
  /**
   * Source of the card-side amount for non-PREAUTH DCC transactions and of the card currency used
   * when formatting it.
   */
  private DCCInfo dccInfo;
  private DeclineAbortReason declineAbortReason;
  private String terminalSerialNumber;

  // preauthorization
  private PreauthorizationInfo preauthorizationInfo;

  // voiding necessary information
  private Date voidTime;

  /**
   * Returns a new, independent builder on each call.
   */
  public static MPOSTransactionBaseBuilder builder() {
    return new MPOSTransactionBaseBuilder();
  }

  /**
   * The setters below make every field mutable after construction; none validates its argument,
   * and none of them touches the date or cardholder delegates.
   */
  public void setAmount(long amount) {
    this.amount = amount;
  }

  public void setAuthorizationCode(String authorizationCode) {
    this.authorizationCode = authorizationCode;
  }

  public void setAuthorizationMode(AuthorizationMode authorizationMode) {
    this.authorizationMode = authorizationMode;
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

  public void setHostReceiptId(String hostReceiptId) {
    this.hostReceiptId = hostReceiptId;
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

  public void setMaskedPAN(String maskedPAN) {
    this.maskedPAN = maskedPAN;
  }

  public void setMerchant(MobileMerchant merchant) {
    this.merchant = merchant;
  }

  public void setPreauthorizationInfo(PreauthorizationInfo preauthorizationInfo) {
    this.preauthorizationInfo = preauthorizationInfo;
  }

  public void setTerminalSerialNumber(String terminalSerialNumber) {
    this.terminalSerialNumber = terminalSerialNumber;
  }

  public void setTransactionType(TransactionType transactionType) {
    this.transactionType = transactionType;
  }

  public void setUser(MobileUser user) {
    this.user = user;
  }

  public void setUserVisibleStatus(PaymentUserStatus userVisibleStatus) {
    this.userVisibleStatus = userVisibleStatus;
  }

  public void setVoidTime(Date voidTime) {
    this.voidTime = voidTime;
  }

  /**
   * Assigns each parameter to the field of the same name; the parameter order is the one
   * MPOSTransactionBaseBuilder.build relies on.
   */
  public MPOSTransactionBase(String localId, String hostTransactionId, String hostReceiptId, long amount,
      POSCurrency currency, String description, PaymentUserStatus userVisibleStatus, String emvAID,
      String emvApplicationLabel, String maskedPAN, String authorizationCode, String cardScheme, String cardType,
      MobileMerchant merchant, MobileUser user, CardEntryMode cardEntryMode, AuthorizationMode authorizationMode,
      Cvv2AbsenceReason cvv2AbsenceReason, ManualEntryMode manualMode, TransactionType transactionType,
      DCCStatus dccStatus, DCCInfo dccInfo, DeclineAbortReason declineAbortReason, String terminalSerialNumber,
      PreauthorizationInfo preauthorizationInfo, Date voidTime) {
    super();
    this.localId = localId;
    this.hostTransactionId = hostTransactionId;
    this.hostReceiptId = hostReceiptId;
    this.amount = amount;
    this.currency = currency;
    this.description = description;
    this.userVisibleStatus = userVisibleStatus;
    this.emvAID = emvAID;
    this.emvApplicationLabel = emvApplicationLabel;
    this.maskedPAN = maskedPAN;
    this.authorizationCode = authorizationCode;
    this.cardScheme = cardScheme;
    this.cardType = cardType;
    this.merchant = merchant;
    this.user = user;
    this.cardEntryMode = cardEntryMode;
    this.authorizationMode = authorizationMode;
    this.cvv2AbsenceReason = cvv2AbsenceReason;
    this.manualMode = manualMode;
    this.transactionType = transactionType;
    this.dccStatus = dccStatus;
    this.dccInfo = dccInfo;
    this.declineAbortReason = declineAbortReason;
    this.terminalSerialNumber = terminalSerialNumber;
    this.preauthorizationInfo = preauthorizationInfo;
    this.voidTime = voidTime;
  }

  /**
   * Leaves every field null or 0; getters that dereference preauthorizationInfo, dccInfo or switch
   * on type or status fail until those fields are set.
   */
  public MPOSTransactionBase() {
    super();
  }

  @Override
  public String getLocalId() {
    return localId;
  }

  @Override
  public String getHostTransactionId() {
    return hostTransactionId;
  }

  @Override
  public String getHostReceiptId() {
    return hostReceiptId;
  }

  @Override
  public long getAmount() {
    return amount;
  }

  @Override
  public POSCurrency getCurrency() {
    return currency;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public PaymentUserStatus getUserVisibleStatus() {
    return userVisibleStatus;
  }

  @Override
  public String getEmvAID() {
    return emvAID;
  }

  @Override
  public String getEmvApplicationLabel() {
    return emvApplicationLabel;
  }

  @Override
  public String getMaskedPAN() {
    return maskedPAN;
  }

  @Override
  public String getAuthorizationCode() {
    return authorizationCode;
  }

  @Override
  public String getCardScheme() {
    return cardScheme;
  }

  @Override
  public String getCardType() {
    return cardType;
  }

  @Override
  public MobileMerchant getMerchant() {
    return merchant;
  }

  @Override
  public MobileUser getUser() {
    return user;
  }

  @Override
  public CardEntryMode getCardEntryMode() {
    return cardEntryMode;
  }

  @Override
  public AuthorizationMode getAuthorizationMode() {
    return authorizationMode;
  }

  @Override
  public Cvv2AbsenceReason getCvv2AbsenceReason() {
    return cvv2AbsenceReason;
  }

  @Override
  public ManualEntryMode getManualMode() {
    return manualMode;
  }

  @Override
  public TransactionType getTransactionType() {
    return transactionType;
  }

  @Override
  public DCCStatus getDccStatus() {
    return dccStatus;
  }

  @Override
  public DCCInfo getDccInfo() {
    return dccInfo;
  }

  @Override
  public DeclineAbortReason getDeclineAbortReason() {
    return declineAbortReason;
  }

  @Override
  public String getTerminalSerialNumber() {
    return terminalSerialNumber;
  }

  @Override
  public PreauthorizationInfo getPreauthorizationInfo() {
    return preauthorizationInfo;
  }

  @Override
  public Date getVoidTime() {
    return voidTime;
  }

  /**
   * Returned from the date delegate, where createFromPaymentData stores the host time after
   * building.
   */
  public Date getHostTransactionTime() {
    return getTransactionDateDelegate().getHostTransactionTime();
  }

  public Date getStartedAt() {
    return getTransactionDateDelegate().getStartedAt();
  }

  @Override
  public Date getTransactionDate() {
    // The value comes from the date delegate, which is filled through setStartedAt and
    // setHostTransactionTime rather than through the builder.
    return getTransactionDateDelegate().getTransactionDate();
  }

  public void setHostTransactionTime(Date hostTransactionTime) {
    getTransactionDateDelegate().setHostTransactionTime(hostTransactionTime);
  }

  public void setStartedAt(Date startedAt) {
    getTransactionDateDelegate().setStartedAt(startedAt);
  }

  /**
   * Exposes the live delegate instance, so callers can change dates on it directly and the
   * transaction sees the change.
   */
  public TransactionDateDelegate getTransactionDateDelegate() {
    return transactionDateDelegate;
  }

  /**
   * The cardholder wrappers below read and write the verification delegate; they are the only way
   * createFromPaymentData can attach this state, since the builder has no such fields.
   */
  public CardholderIdMethod getCardholderIdMethod() {
    return getCardholderVerificationFunctionalDelegate().getCardholderIdMethod();
  }

  public CardholderVerificationResult getCardholderSignatureVerificationResult() {
    return getCardholderVerificationFunctionalDelegate().getCardholderSignatureVerificationResult();
  }

  public boolean isCardholderSignatureRequired() {
    return getCardholderVerificationFunctionalDelegate().isCardholderSignatureRequired();
  }

  public void setCardholderIdMethod(CardholderIdMethod cardholderIdMethod) {
    getCardholderVerificationFunctionalDelegate().setCardholderIdMethod(cardholderIdMethod);
  }

  public void setCardholderSignatureRequired(boolean cardholderSignatureRequired) {
    getCardholderVerificationFunctionalDelegate().setCardholderSignatureRequired(cardholderSignatureRequired);
  }

  public void setCardholderSignatureVerificationResult(
      CardholderVerificationResult cardholderSignatureVerificationResult) {
    getCardholderVerificationFunctionalDelegate()
        .setCardholderSignatureVerificationResult(cardholderSignatureVerificationResult);
  }

  /**
   * Exposes the live delegate instance; getCardholderVerificationList also calls it directly
   * through the field.
   */
  public CardholderVerificationFunctionalDelegate getCardholderVerificationFunctionalDelegate() {
    return cardholderVerificationFunctionalDelegate;
  }

  /**
   * - Return amount of transaction as string, formatted with the currency alpha code
   */
  @Override
  public String getAmountPretty() {
    // Always formats the recorded amount, even for PREAUTH, where getCurrentAmountPretty may show
    // a different figure.
    return CurrencyFormatter.getAmountWithCurrencyAlphaCode(getAmount(), getCurrency());
  }

  /**
   * - For "PREAUTH" the current amount of the preauthorization
   * - else "getAmount()"
   */
  @Override
  public long getCurrentAmount() {
    // Only PREAUTH takes the amount from preauthorizationInfo, which must then be set; for example
    // a PREAUTH with amount 1000 whose preauthorization info reports 1500 returns 1500, while a
    // SALE with amount 1000 returns 1000. A null type simply compares false and falls back to
    // getAmount().
    final boolean eligibleForTotal = TransactionType.PREAUTH == getTransactionType();
    return eligibleForTotal ? preauthorizationInfo.getCurrentAmount() : getAmount();
  }

  /**
   * - Return current amount of transaction as string, formatted with the currency alpha code
   */
  @Override
  public String getCurrentAmountPretty() {
    // Uses the transaction currency, not the card currency, so for DCC transactions it shows the
    // merchant-side figure.
    return CurrencyFormatter.getAmountWithCurrencyAlphaCode(getCurrentAmount(), getCurrency());
  }

  /**
   * Current amount in card currency; only valid for an accepted DCC
   */
  @Override
  public long getCurrentAmountInCardCurrency() {
    // Throws IllegalStateException with this message unless the DCC status is DCC_ACCEPTED, the
    // same test isDcc uses; callers should check isDcc first.
    Preconditions.checkState(DCCStatus.DCC_ACCEPTED == getDccStatus(),
        "Transaction did not used DCC");
    // PREAUTH reads the card-currency amount from preauthorizationInfo and converts it with
    // longValue(); every other type reads the card amount from dccInfo, which must be set for an
    // accepted DCC transaction.
    return TransactionType.PREAUTH == getTransactionType()
        ? preauthorizationInfo.getCurrentAmountInCardCurrency().longValue()
        : getDccInfo().getCardAmount();
  }

  @Override
  public String getCurrentAmountInCardCurrencyPretty() {
    // Pairs the card-currency amount with dccInfo's card currency, so it raises the same
    // IllegalStateException as the amount getter for a non-DCC transaction.
    return CurrencyFormatter.getAmountWithCurrencyAlphaCode(getCurrentAmountInCardCurrency(),
        getDccInfo().getCardCurrency());
  }

  @Override
  public String getTransactionTimeStr(MPOSTransactionResourceProvider resourceProvider) {
    // Formats the delegate's transaction date; getLastDerivedTransactionDatePretty formats the
    // status-dependent date instead.
    return resourceProvider.getTransactionTimeStr(getTransactionDate());
  }

  @Override
  public String getTransactionId(MPOSTransactionResourceProvider transactionResourceProvider) {
    // Passes the host receipt id, not hostTransactionId, so the identifier shown comes from the
    // receipt.
    return transactionResourceProvider.getTransactionId(getHostReceiptId());
  }

  @Override
  public String getUserTransactionStatus(MPOSTransactionResourceProvider transactionResourceProvider) {
    return transactionResourceProvider.getUserTransactionStatus(getUserVisibleStatus());
  }

  @Override
  public String getPANPretty(MPOSTransactionResourceProvider transactionResourceProvider) {
    // The provider receives the stored masked PAN together with the constant count defined at the
    // top of the class.
    return transactionResourceProvider.getPANPretty(getMaskedPAN(), CARD_NUMBER_CONFIRMATION_SIGNS);
  }

  @Override
  public String getUserExtendedVisibleStatus(MPOSTransactionResourceProvider transactionResourceProvider) {
    // Reads the fields directly rather than through their getters, so a subclass overriding
    // getTransactionType or getUserVisibleStatus does not change this result.
    return transactionResourceProvider.getUserExtendedVisibleStatus(transactionType, userVisibleStatus);
  }

  @Override
  public int getUserVisibleStatusColor(MPOSTransactionResourceProvider transactionResourceProvider) {
    return transactionResourceProvider.getUserVisibleStatusColor(getUserVisibleStatus());
  }

  @Override
  public String getCardHolderMethodName(MPOSTransactionResourceProvider transactionResourceProvider) {
    // Hands the provider the list returned by getCardholderVerificationList, which already depends
    // on the status and decline reason.
    return transactionResourceProvider.getCardholderMethodName(getCardholderVerificationList());
  }

  @Override
  public String getCardEntryModeName(MPOSTransactionResourceProvider transactionResourceProvider) {
    return transactionResourceProvider.getCardEntryModeName(getCardEntryMode());
  }

  @Override
  public boolean isContactless() {
    // Calling equals on the constant keeps a null entry mode from throwing and yields false.
    return CardEntryMode.CONTACTLESS.equals(cardEntryMode);
  }

  @Override
  public boolean isManual() {
    return CardEntryMode.MANUAL.equals(cardEntryMode);
  }

  @Override
  public String getManualModeName(MPOSTransactionResourceProvider transactionResourceProvider) {
    return transactionResourceProvider.getManualModeName(getManualMode());
  }

  @Override
  public String getTransactionTypeName(MPOSTransactionResourceProvider transactionResourceProvider) {
    return transactionResourceProvider.getTransactionTypeName(getTransactionType());
  }

  @Override
  public boolean isDcc() {
    // True only for DCC_ACCEPTED; any other status, including null, yields false.
    return DCCStatus.DCC_ACCEPTED == getDccStatus();
  }

  /**
   * - For "SALE":
   *   - If VOIDED, then "void time"
   *   - else "transaction date"
   * - For "PREAUTH":
   *   - If PREAUTHORIZED, then "last incremental date" if present, else "transaction date"
   *   - If VOIDED, then "void time"
   *   - If COMPLETED, then "completion time"
   *   - else "transaction date"
   */
  @Override
  public Date getLastDerivedTransactionDate() {
    // Only SALE and PREAUTH are handled; each passes the current user-visible status to a per-type
    // helper.
    switch (getTransactionType()) {
      case SALE:
        return getAppropriateDateForSale(getUserVisibleStatus());
      case PREAUTH:
        return getAppropriateDateForPreauthorization(getUserVisibleStatus());

      default:
        // Any other type throws UnsupportedOperationException naming the type.
        throw new UnsupportedOperationException(getTransactionType().name() + " is not supported");
    }
  }

  /**
   * Picks the date for a preauthorization from its status; a null status makes the switch throw a
   * NullPointerException, and preauthorizationInfo must be set for the PREAUTHORIZED and
   * PREAUTHORIZATION_COMPLETED cases.
   */
  private Date getAppropriateDateForPreauthorization(PaymentUserStatus status) {
    switch (status) {
      case PREAUTHORIZED:
        // Prefers the last incremental date when one is recorded; for example a preauthorization
        // incremented after it started reports the increment's date, and one never incremented
        // reports the delegate's transaction date.
        return preauthorizationInfo.getLastIncrementalDate() != null ?
            preauthorizationInfo.getLastIncrementalDate() :
            getTransactionDate();
      case PREAUTHORIZATION_COMPLETED:
        // Returned as stored, so a missing completion time yields null rather than a fallback
        // date.
        return preauthorizationInfo.getCompletionTime();
      case VOIDED:
        // Returns the voidTime field, which createFromPaymentData never sets, so it must be set
        // through the builder or setVoidTime.
        return voidTime;
      default:
        return getTransactionDate();
    }
  }

  /**
   * For a sale only VOIDED changes the answer; every other status reports the delegate's
   * transaction date.
   */
  private Date getAppropriateDateForSale(PaymentUserStatus status) {
    switch (status) {
      case VOIDED:
        return voidTime;
      default:
        return getTransactionDate();
    }
  }

  @Override
  public String getLastDerivedTransactionDatePretty(MPOSTransactionResourceProvider transactionResourceProvider) {
    // Passes the status-dependent date to the same provider formatter used for the plain
    // transaction time.
    return transactionResourceProvider.getTransactionTimeStr(getLastDerivedTransactionDate());
  }

  @Override
  public List<CardholderVerification> getCardholderVerificationList() {
    // The verification delegate chooses the list from the user-visible status and decline reason,
    // so the result can change when either field is updated.
    return cardholderVerificationFunctionalDelegate.getCardholderVerificationList(getUserVisibleStatus(),
        getDeclineAbortReason());
  }

  /**
   * Builds a transaction from payment data in two phases: builder fields first, then state the
   * builder cannot carry. preauthorizationInfo and voidTime are never copied, so they stay null
   * here.
   */
  public static MPOSTransactionBase createFromPaymentData(PaymentData paymentData, MobileUser operatingUser,
      MobileMerchant operatingMerchant) {
    final MPOSTransactionBase result = MPOSTransactionBase.builder()
        .localId(paymentData.getLocalId())
        .transactionType(paymentData.getTransactionType())
        .hostTransactionId(paymentData.getHostTransactionId())
        .hostReceiptId(paymentData.getReceiptTransactionId())
        .amount(paymentData.getAmount())
        .currency(paymentData.getCurrency())
        .description(paymentData.getDescription())
        .userVisibleStatus(paymentData.getUserVisibleStatus())
        .emvAID(paymentData.getEmvAID())
        .emvApplicationLabel(paymentData.getEmvApplicationLabel())
        .maskedPAN(paymentData.getPAN())
        .authorizationCode(paymentData.getAuthorizationCode())
        .cardScheme(paymentData.getCardScheme())
        .cardType(paymentData.getCardType())
        .cardEntryMode(paymentData.getCardEntryMode())
        .authorizationMode(paymentData.getAuthorizationMode())
        .cvv2AbsenceReason(paymentData.getCvv2AbsenceReason())
        .manualMode(paymentData.getManualMode())
        .dccStatus(paymentData.getDccStatus())
        .dccInfo(paymentData.getDccInfo())
        .declineAbortReason(paymentData.getDeclineAbortReason())
        .terminalSerialNumber(paymentData.getTerminalSerialNumber())
        .build();

    // Dates and cardholder data go into the delegates after build(), because build() always
    // produces empty delegates and the builder has no fields for them.
    result.setStartedAt(paymentData.getStartedAt());
    result.setHostTransactionTime(paymentData.getHostTransactionTime());
    result.setCardholderIdMethod(paymentData.getCardholderIdMethod());
    result.setCardholderSignatureRequired(paymentData.isCardholderSignatureRequired());
    result.setCardholderSignatureVerificationResult(paymentData.getCardholderSignatureVerificationResult());

    // Merchant and user come from the operating parameters, not from paymentData; the builder left
    // both null.
    result.setMerchant(operatingMerchant);
    result.setUser(operatingUser);

    return result;
  }

  /**
   * Has the same signature as the delegate call made in getCardholderVerificationList, which
   * passes the user-visible status and decline reason to obtain the list of verifications.
   */
  public interface CardholderVerificationExcludes {
    List<CardholderVerification> getCardholderVerificationList(PaymentUserStatus paymentUserStatus,
        DeclineAbortReason declineAbortReason);
  }
}
