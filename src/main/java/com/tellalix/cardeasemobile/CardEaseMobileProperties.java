/*
 * Keeps the terminal's payment configuration in memory: the no-argument constructor reads every
 * value from the "properties" section of OfflineStorage, and the static instance made by
 * initialise() is the shared copy. fetch() returns a field-by-field copy whose string setters
 * validate and parse configuration text. commit() copies the configuration fields into the shared
 * instance and writes them, while save() does the same for liveMode, the test and live
 * credentials, currency and device names. Both write methods raise TmsState's full-config flag
 * when cmUpdatePending is set and dispose the SOAP history when soapHistoryDirty is set. AID-keyed
 * settings are parsed from pipe-separated text and looked up by exact AID, then by a ten-character
 * prefix, then a default.
 */
package com.tellalix.cardeasemobile;


import android.content.Context;
import android.util.Log;

import com.tellalix.ICCTag;
import com.tellalix.PointOfInteraction;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConfigurationErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.PropertyFormatErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TmsConfigurationErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the terminal settings from OfflineStorage under the "properties" section. Callers work
 * on a copy from fetch(), change it through the setters and push it back with commit() or save().
 */
public class CardEaseMobileProperties {

	/**
	 * Shared instance, null until initialise() runs and again after clearInstance(). fetch()
	 * copies from it, and commit() and save() copy into it, so both write methods need it to be
	 * non-null.
	 */
	public static CardEaseMobileProperties instance;

	/**
	 * Caches for transaction records kept in the "transaction_details" storage section; the
	 * getters fill them lazily, and copyAll hands the same objects to copies.
	 */
	public Transaction2 lastTransactionDetails;
	public Transaction2 transactionDetails;
	public Transaction2 lastRefundDetails;
	public MerchantAccountConfig merchantAccounts;
	/**
	 * Set by setters that change the terminal id, transaction key, live mode, pinpad or printer
	 * that is in use. commit() and save() turn it into TmsState.requireFullConfigUpdate() and
	 * clear it. copyAll and copyCommon never copy it, so every fetched copy starts with false.
	 */
	public boolean cmUpdatePending;
	/**
	 * Set by the live-mode, WebMIS and SOAP credential setters. While it is true, commit() and
	 * save() call SOAPTransactionHistory.dispose(); neither of them resets it.
	 */
	public boolean soapHistoryDirty;
	/**
	 * Parsed form of terminalConfigurationString. copyAll does not copy it, so a fetched copy
	 * rebuilds it from the string the first time getTerminalConfiguration() is called.
	 */
	public TerminalConfigurationHolder terminalConfiguration;
	/**
	 * Neither loaded from nor written to storage. It is copied by copyAll, cleared by setPinPad,
	 * and read by getPinPadAddress only when the connection kind is USB.
	 */
	public String usbPinPadAddress;
	/**
	 * Each of these holds bit flags in AmountConfiguration.flags. The constructor fills the flags
	 * from stored ints; the setters replace the whole object with one built by
	 * parseRefundSignatureFlags, so a copy's change never alters the object it shares with the
	 * instance.
	 */
	public AmountConfiguration refundSignatureCheck = new AmountConfiguration();
	public AmountConfiguration cardDataInputCapability = new AmountConfiguration();
	public AmountConfiguration refundAmountConfirmation = new AmountConfiguration();
	public AmountConfiguration saleAmountConfirmation = new AmountConfiguration();

	/**
	 * Chooses between the live and test credentials in getCurrentTerminalId,
	 * getCurrentTransactionKey and isTransactionHistorySetUp, and decides which credential setters
	 * raise the dirty flags.
	 */
	public boolean liveMode;
	/**
	 * The constructor defaults these to "" rather than null, because setTestCardEaseTerminalId and
	 * the related setters call equals on the current value.
	 */
	public String testCardEaseTerminalId;
	public String testTransactionKey;
	public String liveCardEaseTerminalId;
	public String liveTransactionKey;
	public String testWebMISUsername;
	public String testWebMISPassword;
	public String liveWebMISUsername;
	public String liveWebMISPassword;

	public String serverUrl;
	public String webMisUrl;
	public String webMisEmailAddress;
	/**
	 * Default 45 when not stored; setServerTimeout accepts zero and positive values only.
	 */
	public int serverTimeout;
	public boolean receiptCopyToSelf;
	public String receiptHeader;
	public String receiptFooter;
	/**
	 * E-mail addresses for receipt copies, persisted through the dedicated receipt-address
	 * accessors rather than as one string.
	 */
	public Vector stringList;
	public String countryCode;
	/**
	 * setCurrency only accepts a currency that appears in the merchant account configuration. The
	 * minimum and maximum amount getters read its exponent.
	 */
	public Currency currency;
	public String merchantCategoryCode;
	public String merchantNameAddress;
	public String constraintChecks;
	public String terminalSerialNumber;
	public String terminalType;
	public String terminalCapabilities;
	public String terminalAdditionalCapabilities;
	public String transactionCategoryCode;
	/**
	 * Each timeout is kept as text of at most four digits, as checked by the matching setter.
	 */
	public String timeOut1;
	public String timeOut2;
	public String timeOut3;
	public String terminalLanguage;
	public String acquirerIdentifier;
	public String terminalIdentifier;
	public String merchantIdentifier;

	public Vector iccTacSets;					// Vector of IccTacEntry objects
	public String defaultForceOnline;
	public Vector forceOnlineSet;				// Vectors of KeyValue objects keyed by AID
	public String defaultRandomTargetPercentage;
	public Vector randomTargetPercentageSet;
	public String defaultMaxRandomTargetPercentage;
	public Vector maxRandomTargetPercentageSet;
	public String defaultRandomThresholdValue;
	public Vector randomThresholdValueSet;
	public String defaultFloorLimit;
	public Vector floorLimitSet;
	public String defaultTdol;
	public Vector tdolSet;
	public String defaultDdol;
	public Vector ddolSet;
	public String posModeEntryCode;
	public String processType;
	public boolean signatureCaptureSupported;
	public boolean signatureCheckRequired;
	public boolean signatureCheckRequiredWhenNoCvm;
	public boolean noCvmRefundsSupported;
	public String defaultTerminalRiskManagementData;
	public Vector terminalRiskManagementDataSet;
	public boolean outputDebugging;
	public boolean simulateCommsFailure;
	public String applicationLatestVersion;
	public String applicationGuiLatestVersion;
	public String applicationUpdateUrl;
	public String pinpadName;
	/**
	 * setKernel sets it to the kernel hash; setPinPad clears it, together with
	 * kernelVersionOnPinpad, when a different pinpad is chosen.
	 */
	public String lastTmsKernelVersion;
	public String kernelVersionOnPinpad;
	public String printerName;
	/**
	 * Either empty or exactly four digits once set through setOperatorPin; null if never stored.
	 */
	public String operatorPin;
	public boolean linkedRefundsSupported;
	public boolean standaloneRefundsSupported;
	public boolean requireCaKeysUpdate;
	public boolean requireIccAppsUpdate;
	public Vector validHomeNetworkIdentities;
	/**
	 * Stored as an int from 0 to 3; the getters map it to a ReceiptSourceEnum, and any other value
	 * reads as Device.
	 */
	public int receiptSourceEmail;
	public int receiptSourceSms;
	public boolean fullIccRefundsSupported;
	public String phoneNumberTrunkPrefix;
	public String phoneNumberInternationalCallingCode;
	public boolean operatorPinRequiredForVerification;
	public boolean operatorPinRequiredForRefunds;
	/**
	 * Defaults to 3. setOperatorPinRequiredForVerification only updates it when verification is
	 * switched on.
	 */
	public int operatorPinForVerificationNumberOfRetries;
	public boolean cashSupported;
	public boolean chequeSupported;
	public String soapUsername;
	public String soapPassword;
	public boolean offlineProcessingSupported;
	/**
	 * The four floor limits are always written together by setFloorLimits, from one
	 * comma-separated string.
	 */
	public int contactlessEmvFloorLimit;
	public int contactlessMagstripeFloorLimit;
	public int magstripeFloorLimit;
	public int emvFloorLimit;
	/**
	 * Both limits may be negative, because setOfflineTransactionVolumeLimits accepts a leading
	 * minus sign.
	 */
	public int offlineStoredRequestsLimit;
	public int offlineAmountLimit;
	/**
	 * Written by setOfflineRequestRetryMaximumTimeInterval and read through
	 * getOfflineStorageLimit. Its default is 60*60*24*30 = 2,592,000.
	 */
	public int offlineStorageLimit;
	/**
	 * Written by setOfflineRequestRetryMinimumTimeInterval. Its default is 60*60*24 = 86,400.
	 */
	public int offlineRequestRetryPeriod;
	public boolean offlineAuthsSupported;
	public boolean forcedAcceptanceSupported;
	/**
	 * Amounts are kept as decimal text. The sentinel "-1" makes the minor-unit getters return -1
	 * without reading currency.
	 */
	public String maximumAmount;
	public String minimumAmount;
	public boolean magstripeCreditSupported;
	public boolean magstripeDebitSupported;
	public boolean partialApprovalsSupported;
	public boolean partialApprovalsAutoconfirmSupported;
	/**
	 * Source text for merchantAccounts. Storage keeps only this string, and getMerchantAccounts
	 * re-parses it when the object is absent.
	 */
	public String merchantAccountsString;
	public String testReceiptSelectorAcquirerOverride;
	public String testReceiptSelectorProviderOverride;
	public boolean onDeviceTippingSupported;
	public boolean endOfDayTippingSupported;
	/**
	 * Source text for terminalConfiguration, persisted in the same way as merchantAccountsString.
	 */
	public String terminalConfigurationString;
	/**
	 * Never loaded, stored or copied by copyAll, so the value lives only on the object where it
	 * was set.
	 */
	public boolean tmsConfigured;
	/**
	 * Default 300. setPinPadConnectionTimeoutValue also accepts -1.
	 */
	public int pinPadConnectionTimeout;
	public PointOfInteraction poiInformation;
	/**
	 * Becomes unknown when storage has no object under "rkiKeyAvailable".
	 */
	public RKIKeyAvailableStatus rkiKeyAvailable;
	public int usCommonDebitMode;			// 0 = application selection, 1 = common AID, 2 = global AID
	public boolean deferredAuthsSupported;
	/**
	 * Defaults are 86,400 for the request period and 28,800 for the decline retry period, matching
	 * the empty-string cases of their setters.
	 */
	public int deferredAuthRequestPeriod;
	public int deferredAuthDeclineRetryPeriod;
	public boolean mobilePos;
	public boolean pinPadConnectionTimeoutEnabled;
	/**
	 * Filled through CardEaseMobileUtils.parseDuration. Defaults are 60, 60 and 7200.
	 */
	public int requestQueueRandomTimeInterval;
	public int requestQueueMinimumTimeInterval;
	public int requestQueueMaximumTimeInterval;
	/**
	 * Defaults are 10000, 10000 and 5000, which are also what the setters use for empty input.
	 */
	public int operationHeadTimeout;
	public int operationPostTimeout;
	public int transferModePullIntervalTimeout;

	///////////////////////////////////////////////////////////////////////////
	//
	//	Singleton
	//
	public static synchronized boolean isInitialised() {
		// Synchronized on the class like initialise and clearInstance, so the null check sees
		// their latest assignment.
		return(instance != null);
	}

	public static synchronized void clearInstance() {
		// After this, fetch() throws until initialise() runs again. Copies already fetched keep
		// their own fields, but their commit() and save() write into instance.
		instance = null;
	}
	
	public static synchronized void initialise() {
		// Builds a fresh object from storage and replaces any earlier shared instance. Copies
		// fetched before this call are not linked to the new one.
		instance = new CardEaseMobileProperties();
	}

	public static synchronized CardEaseMobileProperties fetch() {
		// The initialisation exception tells callers that fetch() came before initialise() or
		// after clearInstance().
		if(!isInitialised())
			throw new CardEaseMobileInitialisationException("CardEaseMobile hasn't been initialised");
		// The copy gets its own fields, but Vectors, AmountConfiguration, Transaction2,
		// MerchantAccountConfig and PointOfInteraction values are the same objects the instance
		// holds. Replacing a field on the copy leaves the instance untouched until commit() or
		// save().
		return(new CardEaseMobileProperties(instance));
	}
	
	public static void copyAll(CardEaseMobileProperties from, CardEaseMobileProperties to) {
		// Copies by reference every field that commit() persists, plus the transaction caches and
		// usbPinPadAddress. It leaves out the fields handled by copyCommon, and
		// terminalConfiguration, tmsConfigured, cmUpdatePending and soapHistoryDirty. A new
		// configuration field must be added here, in the constructor and in commit() for it to
		// survive a fetch-commit cycle.
		to.serverUrl = from.serverUrl;
		to.webMisUrl = from.webMisUrl;
		to.webMisEmailAddress = from.webMisEmailAddress;
		to.serverTimeout = from.serverTimeout;

		to.receiptCopyToSelf = from.receiptCopyToSelf;
		to.receiptHeader = from.receiptHeader;
		to.receiptFooter = from.receiptFooter;
		to.stringList = from.stringList;
		to.receiptSourceEmail = from.receiptSourceEmail;
		to.receiptSourceSms = from.receiptSourceSms;

		to.countryCode = from.countryCode;
		to.merchantCategoryCode = from.merchantCategoryCode;
		to.merchantNameAddress = from.merchantNameAddress;
		to.constraintChecks = from.constraintChecks;
		to.terminalSerialNumber = from.terminalSerialNumber;
		to.terminalType = from.terminalType;
		to.terminalCapabilities = from.terminalCapabilities;
		to.terminalAdditionalCapabilities = from.terminalAdditionalCapabilities;
		to.transactionCategoryCode = from.transactionCategoryCode;
		to.timeOut1 = from.timeOut1;
		to.timeOut2 = from.timeOut2;
		to.timeOut3 = from.timeOut3;
		to.terminalLanguage = from.terminalLanguage;
		to.acquirerIdentifier = from.acquirerIdentifier;
		to.terminalIdentifier = from.terminalIdentifier;
		to.merchantIdentifier = from.merchantIdentifier;

		// The parse methods assign a fresh Vector rather than editing the current one, so
		// rebuilding a set on a copy does not touch the instance's vector before commit().
		to.iccTacSets = from.iccTacSets;
		to.defaultForceOnline = from.defaultForceOnline;
		to.forceOnlineSet = from.forceOnlineSet;
		to.defaultRandomTargetPercentage = from.defaultRandomTargetPercentage;
		to.randomTargetPercentageSet = from.randomTargetPercentageSet;
		to.defaultMaxRandomTargetPercentage = from.defaultMaxRandomTargetPercentage;
		to.maxRandomTargetPercentageSet = from.maxRandomTargetPercentageSet;
		to.defaultRandomThresholdValue = from.defaultRandomThresholdValue;
		to.randomThresholdValueSet = from.randomThresholdValueSet;
		to.defaultFloorLimit = from.defaultFloorLimit;
		to.floorLimitSet = from.floorLimitSet;
		to.defaultTdol = from.defaultTdol;
		to.tdolSet = from.tdolSet;
		to.defaultDdol = from.defaultDdol;
		to.ddolSet = from.ddolSet;
		to.posModeEntryCode = from.posModeEntryCode;
		to.processType = from.processType;

		to.signatureCaptureSupported = from.signatureCaptureSupported;
		to.signatureCheckRequired = from.signatureCheckRequired;
		to.signatureCheckRequiredWhenNoCvm = from.signatureCheckRequiredWhenNoCvm;
		to.noCvmRefundsSupported = from.noCvmRefundsSupported;
		to.defaultTerminalRiskManagementData = from.defaultTerminalRiskManagementData;
		to.terminalRiskManagementDataSet = from.terminalRiskManagementDataSet;

		to.outputDebugging = from.outputDebugging;
		to.simulateCommsFailure = from.simulateCommsFailure;

		to.applicationLatestVersion = from.applicationLatestVersion;
		to.applicationGuiLatestVersion = from.applicationGuiLatestVersion;
		to.applicationUpdateUrl = from.applicationUpdateUrl;

		to.lastTmsKernelVersion = from.lastTmsKernelVersion;
		to.kernelVersionOnPinpad = from.kernelVersionOnPinpad;
		
		to.operatorPin = from.operatorPin;

		to.linkedRefundsSupported = from.linkedRefundsSupported;
		to.standaloneRefundsSupported = from.standaloneRefundsSupported;
		
		to.requireCaKeysUpdate = from.requireCaKeysUpdate;
		to.requireIccAppsUpdate = from.requireIccAppsUpdate;
		to.fullIccRefundsSupported = from.fullIccRefundsSupported;
		to.validHomeNetworkIdentities = from.validHomeNetworkIdentities;
		
		// Copied so that a fetched copy does not reload these records from storage.
		to.lastTransactionDetails = from.lastTransactionDetails;
		to.transactionDetails = from.transactionDetails;
		to.lastRefundDetails = from.lastRefundDetails;
		
		to.phoneNumberTrunkPrefix = from.phoneNumberTrunkPrefix;
		to.phoneNumberInternationalCallingCode = from.phoneNumberInternationalCallingCode;

		to.refundSignatureCheck = from.refundSignatureCheck;
		to.operatorPinRequiredForVerification = from.operatorPinRequiredForVerification;
		to.operatorPinRequiredForRefunds = from.operatorPinRequiredForRefunds;
		to.operatorPinForVerificationNumberOfRetries = from.operatorPinForVerificationNumberOfRetries;
		to.cashSupported = from.cashSupported;
		to.chequeSupported = from.chequeSupported;
		
		to.soapUsername = from.soapUsername;
		to.soapPassword = from.soapPassword;
		
		to.offlineProcessingSupported = from.offlineProcessingSupported;
		to.contactlessEmvFloorLimit = from.contactlessEmvFloorLimit;
		to.contactlessMagstripeFloorLimit = from.contactlessMagstripeFloorLimit;
		to.magstripeFloorLimit = from.magstripeFloorLimit;
		to.emvFloorLimit = from.emvFloorLimit;
		to.offlineStoredRequestsLimit = from.offlineStoredRequestsLimit;
		to.offlineAmountLimit = from.offlineAmountLimit;
		to.offlineStorageLimit = from.offlineStorageLimit;
		to.offlineRequestRetryPeriod = from.offlineRequestRetryPeriod;
		to.offlineAuthsSupported = from.offlineAuthsSupported;
		to.forcedAcceptanceSupported = from.forcedAcceptanceSupported;
		to.maximumAmount = from.maximumAmount;
		to.minimumAmount = from.minimumAmount;
		to.cardDataInputCapability = from.cardDataInputCapability;
		to.magstripeCreditSupported = from.magstripeCreditSupported;
		to.magstripeDebitSupported = from.magstripeDebitSupported;
		to.partialApprovalsSupported = from.partialApprovalsSupported;
		to.partialApprovalsAutoconfirmSupported = from.partialApprovalsAutoconfirmSupported;
		
		to.usbPinPadAddress = from.usbPinPadAddress;
		
		// Both the parsed object and its text are copied, so the target needs no re-parse.
		to.merchantAccounts = from.merchantAccounts;
		to.merchantAccountsString = from.merchantAccountsString;
		
		to.testReceiptSelectorAcquirerOverride = from.testReceiptSelectorAcquirerOverride;
		to.testReceiptSelectorProviderOverride = from.testReceiptSelectorProviderOverride;

		to.onDeviceTippingSupported = from.onDeviceTippingSupported;
		to.endOfDayTippingSupported = from.endOfDayTippingSupported;
		
		// Only the text is copied. A target with no parsed terminalConfiguration builds one from
		// this text in getTerminalConfiguration().
		to.terminalConfigurationString = from.terminalConfigurationString;

		to.pinPadConnectionTimeout = from.pinPadConnectionTimeout;
		
		to.poiInformation = from.poiInformation;
		
		to.rkiKeyAvailable = from.rkiKeyAvailable;
		
		to.usCommonDebitMode = from.usCommonDebitMode;
		
		to.refundAmountConfirmation = from.refundAmountConfirmation;
		to.saleAmountConfirmation = from.saleAmountConfirmation;
		
		to.deferredAuthsSupported = from.deferredAuthsSupported;
		to.deferredAuthRequestPeriod = from.deferredAuthRequestPeriod;
		to.deferredAuthDeclineRetryPeriod = from.deferredAuthDeclineRetryPeriod;
		
		to.mobilePos = from.mobilePos;
		
		to.pinPadConnectionTimeoutEnabled = from.pinPadConnectionTimeoutEnabled;
		
		to.requestQueueRandomTimeInterval = from.requestQueueRandomTimeInterval;
		to.requestQueueMinimumTimeInterval = from.requestQueueMinimumTimeInterval;
		to.requestQueueMaximumTimeInterval = from.requestQueueMaximumTimeInterval;
		
		to.operationHeadTimeout = from.operationHeadTimeout;
		to.operationPostTimeout = from.operationPostTimeout;
		to.transferModePullIntervalTimeout = from.transferModePullIntervalTimeout;
	}
	
	public static void copyCommon(CardEaseMobileProperties from, CardEaseMobileProperties to) {
		// Copies exactly the fields that save() writes. The copy constructor runs it together with
		// copyAll, and save() runs it alone against the shared instance.
		to.liveMode = from.liveMode;
		
		to.testCardEaseTerminalId = from.testCardEaseTerminalId;
		to.testTransactionKey = from.testTransactionKey;
		to.testWebMISUsername = from.testWebMISUsername;
		to.testWebMISPassword = from.testWebMISPassword;
		
		to.liveCardEaseTerminalId = from.liveCardEaseTerminalId;
		to.liveTransactionKey = from.liveTransactionKey;
		to.liveWebMISUsername = from.liveWebMISUsername;
		to.liveWebMISPassword = from.liveWebMISPassword;
		
		to.currency = from.currency;
		to.pinpadName = from.pinpadName;
		to.printerName = from.printerName;
	}
	
	/**
	 * Loads every value from OfflineStorage, using the given default for any key that is
	 * missing.
	 */
	public CardEaseMobileProperties() {
		// All keys live in the "properties" section. A key name read here must match the one
		// commit() or save() writes, and several differ from their field names, such as
		// "webMisEmail" and "USCommonDebitMode".
		OfflineStorage pp = OfflineStorage.getInstance();

		// A terminal without a stored value starts in live mode.
		liveMode = pp.getBoolean("properties", "liveMode", true);

		testCardEaseTerminalId = pp.getString("properties", "testCardEaseTerminalId", "");
		testTransactionKey = pp.getString("properties", "testTransactionKey", "");
		liveCardEaseTerminalId = pp.getString("properties", "liveCardEaseTerminalId", "");
		liveTransactionKey = pp.getString("properties", "liveTransactionKey", "");
		testWebMISUsername = pp.getString("properties", "testWebMISUsername", "");
		testWebMISPassword = pp.getString("properties", "testWebMISPassword", "");
		liveWebMISUsername = pp.getString("properties", "liveWebMISUsername", "");
		liveWebMISPassword = pp.getString("properties", "liveWebMISPassword", "");

		// Values with null defaults stay null until a TMS setter assigns them.
		serverUrl = pp.getString("properties", "serverUrl", null);
		webMisUrl = pp.getString("properties", "webMisUrl", null);
		// The stored key is "webMisEmail", not the field name; commit() writes the same key.
		webMisEmailAddress = pp.getString("properties", "webMisEmail", null);
		serverTimeout = pp.getInt("properties", "serverTimeout", 45);
		
		receiptCopyToSelf = pp.getBoolean("properties", "receiptCopyToSelf", false);
		receiptHeader = pp.getString("properties", "receiptHeader", null);
		receiptFooter = pp.getString("properties", "receiptFooter", null);
		// The receipt-address list, currency, ICC TAC entries and AID pair sets each have their
		// own OfflineStorage accessor instead of getString.
		stringList = pp.getReceiptCopyToEmailAddresses("properties", null);
		
		countryCode = pp.getString("properties", "countryCode", null);
		currency = pp.getCurrency("properties", null);
		merchantCategoryCode = pp.getString("properties", "merchantCategoryCode", null);
		merchantNameAddress = pp.getString("properties", "merchantNameAddress", null);
		constraintChecks = pp.getString("properties", "constraintChecks", null);
		terminalSerialNumber = pp.getString("properties", "terminalSerialNumber", null);
		terminalType = pp.getString("properties", "terminalType", null);
		terminalCapabilities = pp.getString("properties", "terminalCapabilities", null);
		terminalAdditionalCapabilities = pp.getString("properties", "terminalAdditionalCapabilities", null);
		transactionCategoryCode = pp.getString("properties", "transactionCategoryCode", null);
		timeOut1 = pp.getString("properties", "timeOut1", null);
		timeOut2 = pp.getString("properties", "timeOut2", null);
		timeOut3 = pp.getString("properties", "timeOut3", null);
		terminalLanguage = pp.getString("properties", "terminalLanguage", null);
		acquirerIdentifier = pp.getString("properties", "acquirerIdentifier", null);
		terminalIdentifier = pp.getString("properties", "terminalIdentifier", null);
		merchantIdentifier = pp.getString("properties", "merchantIdentifier", null);

		iccTacSets = pp.getApplicationData("properties", null);
		defaultForceOnline = pp.getString("properties", "defaultForceOnline", null);
		// Each AID-keyed set is read as a Vector of KeyValue pairs. Its default value is stored
		// separately under the matching "default..." key.
		forceOnlineSet = pp.getPairs("properties", "forceOnlineSet", null);
		defaultRandomTargetPercentage = pp.getString("properties", "defaultRandomTargetPercentage", null);
		randomTargetPercentageSet = pp.getPairs("properties", "randomTargetPercentageSet", null);
		defaultMaxRandomTargetPercentage = pp.getString("properties", "defaultMaxRandomTargetPercentage", null);
		maxRandomTargetPercentageSet = pp.getPairs("properties", "maxRandomTargetPercentageSet", null);
		defaultRandomThresholdValue = pp.getString("properties", "defaultRandomThresholdValue", null);
		randomThresholdValueSet = pp.getPairs("properties", "randomThresholdValueSet", null);
		defaultFloorLimit = pp.getString("properties", "defaultFloorLimit", null);
		floorLimitSet = pp.getPairs("properties", "floorLimitSet", null);
		defaultTdol = pp.getString("properties", "defaultTdol", null);
		tdolSet = pp.getPairs("properties", "tdolSet", null);
		defaultDdol = pp.getString("properties", "defaultDdol", null);
		ddolSet = pp.getPairs("properties", "ddolSet", null);
		posModeEntryCode = pp.getString("properties", "posModeEntryCode", null);
		processType = pp.getString("properties", "processType", null);

		signatureCaptureSupported = pp.getBoolean("properties", "signatureCaptureSupported", false);
		signatureCheckRequired = pp.getBoolean("properties", "signatureCheckRequired", false);
		signatureCheckRequiredWhenNoCvm = pp.getBoolean("properties", "signatureCheckRequiredWhenNoCvm", false);
		// A missing key loads as true, whereas setNoCvmRefundsSupported turns an empty TMS value
		// into false.
		noCvmRefundsSupported = pp.getBoolean("properties", "noCvmRefundsSupported", true);
		defaultTerminalRiskManagementData = pp.getString("properties", "defaultTerminalRiskManagementData", null);
		terminalRiskManagementDataSet = pp.getPairs("properties", "terminalRiskManagementDataSet", null);

		outputDebugging = pp.getBoolean("properties", "outputDebugging", false);
		simulateCommsFailure = pp.getBoolean("properties", "simulateCommsFailure", false);
		
		applicationLatestVersion = pp.getString("properties", "applicationLatestVersion", "");
		applicationGuiLatestVersion = pp.getString("properties", "applicationGuiLatestVersion", "");
		applicationUpdateUrl = pp.getString("properties", "applicationUpdateUrl", "");
		pinpadName = pp.getString("properties", "pinpadName", "");
		lastTmsKernelVersion = pp.getString("properties", "lastTmsKernelVersion", "");
		kernelVersionOnPinpad = pp.getString("properties", "kernelVersionOnPinpad", "");
		printerName = pp.getString("properties", "printerName", "");
		operatorPin = pp.getString("properties", "operatorPin", null);
		
		linkedRefundsSupported = pp.getBoolean("properties", "linkedRefundsSupported", false);
		standaloneRefundsSupported = pp.getBoolean("properties", "standaloneRefundsSupported", false);

		requireCaKeysUpdate = pp.getBoolean("properties", "requireCaKeysUpdate", false);
		requireIccAppsUpdate = pp.getBoolean("properties", "requireIccAppsUpdate", false);
		// Read as a pipe-separated list; commit() writes it back with setPipePairs under the same
		// key.
		validHomeNetworkIdentities = pp.getPipeList("properties", "validHomeNetworkIdentities", null);

		// Default 1, which getReceiptSourceEmail and getReceiptSourceSms map to Device.
		receiptSourceEmail = pp.getInt("properties", "receiptSourceEmail", 1);
		receiptSourceSms = pp.getInt("properties", "receiptSourceSms", 1);
		
		fullIccRefundsSupported = pp.getBoolean("properties", "fullIccRefundsSupported", false);

		// These defaults match the values setPhoneNumberPrefixes uses for an empty string.
		phoneNumberTrunkPrefix = pp.getString("properties", "phoneNumberTrunkPrefix", "0");
		phoneNumberInternationalCallingCode = pp.getString("properties", "phoneNumberInternationalCallingCode", "44");

		// The flags int is stored under "refundSignatureCheckRequired"; commit() writes
		// refundSignatureCheck.flags to that key.
		refundSignatureCheck.flags = pp.getInt("properties", "refundSignatureCheckRequired", 0);
		operatorPinRequiredForVerification = pp.getBoolean("properties", "operatorPinRequiredForVerification", true);
		operatorPinRequiredForRefunds = pp.getBoolean("properties", "operatorPinRequiredForRefunds", false);
		operatorPinForVerificationNumberOfRetries = pp.getInt("properties", "operatorPinForVerificationNumberOfRetries", 3);
		cashSupported = pp.getBoolean("properties", "cashSupported", false);
		chequeSupported = pp.getBoolean("properties", "chequeSupported", false);
		
		soapUsername = pp.getString("properties", "soapUsername", null);
		soapPassword = pp.getString("properties", "soapPassword", null);
		
		offlineProcessingSupported = pp.getBoolean("properties", "offlineProcessingSupported", false);
		contactlessEmvFloorLimit = pp.getInt("properties", "contactlessEmvFloorLimit", 0);
		contactlessMagstripeFloorLimit = pp.getInt("properties", "contactlessMagstripeFloorLimit", 0);
		magstripeFloorLimit = pp.getInt("properties", "magstripeFloorLimit", 0);
		emvFloorLimit = pp.getInt("properties", "emvFloorLimit", 0);
		offlineStoredRequestsLimit = pp.getInt("properties", "offlineStoredRequestsLimit", 0);
		offlineAmountLimit = pp.getInt("properties", "offlineAmountLimit", 0);
		// 60*60*24*30 = 2,592,000.
		offlineStorageLimit = pp.getInt("properties", "offlineStorageLimit", (60 * 60 * 24 * 30));
		offlineRequestRetryPeriod = pp.getInt("properties", "offlineRequestRetryPeriod", (60 * 60 * 24));
		// A missing key loads as true, but an empty TMS value sets false through
		// setOfflineAuthsSupported.
		offlineAuthsSupported = pp.getBoolean("properties", "offlineAuthsSupported", true);
		forcedAcceptanceSupported = pp.getBoolean("properties", "forcedAcceptanceSupported", false);
		// "-1" is the no-limit sentinel that getMaximumAmountMinorUnits and
		// getMinimumAmountMinorUnits test for.
		maximumAmount = pp.getString("properties", "maximumAmount", "-1");
		minimumAmount = pp.getString("properties", "minimumAmount", "-1");
		// Default flags 3 set bits 1 and 2, so hasCardDataInputBit1 and hasCardDataInputBit2 are
		// true and hasCardDataInputBit3Or4 is false.
		cardDataInputCapability.flags = pp.getInt("properties", "cardDataInputCapability", 3);
		magstripeCreditSupported = pp.getBoolean("properties", "magstripeCreditSupported", false);
		magstripeDebitSupported = pp.getBoolean("properties", "magstripeDebitSupported", false);
		partialApprovalsSupported = pp.getBoolean("properties", "partialApprovalsSupported", false);
		partialApprovalsAutoconfirmSupported = pp.getBoolean("properties", "partialApprovalsAutoconfirmSupported", false);

		merchantAccountsString = pp.getString("properties", "merchantAccountsString", null);
		
		testReceiptSelectorAcquirerOverride = pp.getString("properties", "testReceiptSelectorAcquirerOverride", null);
		testReceiptSelectorProviderOverride = pp.getString("properties", "testReceiptSelectorProviderOverride", null);
		
		onDeviceTippingSupported = pp.getBoolean("properties", "onDeviceTippingSupported", false);
		endOfDayTippingSupported = pp.getBoolean("properties", "endOfDayTippingSupported", false);
		
		terminalConfigurationString = pp.getString("properties", "terminalConfigurationString", null);

		pinPadConnectionTimeout = pp.getInt("properties", "pinPadConnectionTimeout", 300);
		
		// The stored objects are cast directly, so anything of a different type under these keys
		// makes the constructor throw ClassCastException.
		poiInformation = (PointOfInteraction)pp.getObject("properties", "poiInformation");
		rkiKeyAvailable = (RKIKeyAvailableStatus)pp.getObject("properties", "rkiKeyAvailable");
		
		if(rkiKeyAvailable == null)
			rkiKeyAvailable = RKIKeyAvailableStatus.unknown;
		
		// Stored under "USCommonDebitMode", with its upper-case prefix, in both read and write.
		usCommonDebitMode = pp.getInt("properties", "USCommonDebitMode", 0);
		// Default flags 3 set bits 1 and 2 for both amount-confirmation settings.
		refundAmountConfirmation.flags = pp.getInt("properties", "refundAmountConfirmationRequired", 3);
		saleAmountConfirmation.flags = pp.getInt("properties", "saleAmountConfirmationRequired", 3);
		deferredAuthsSupported = pp.getBoolean("properties", "deferredAuthsSupported", false);
		// 60*60*24 = 86,400 and 60*60*8 = 28,800.
		deferredAuthRequestPeriod = pp.getInt("properties", "deferredAuthRequestPeriod", (60 * 60 * 24));
		deferredAuthDeclineRetryPeriod = pp.getInt("properties", "deferredAuthDeclineRetryPeriod", (60 * 60 * 8));
		
		// Defaults to true, as setMobilePos does for an empty string.
		mobilePos = pp.getBoolean("properties", "mobilePos", true);
		
		pinPadConnectionTimeoutEnabled = pp.getBoolean("properties", "pinPadConnectionTimeoutEnabled", true);

		requestQueueRandomTimeInterval = pp.getInt("properties", "requestQueueRandomTimeInterval", 60);
		requestQueueMinimumTimeInterval = pp.getInt("properties", "requestQueueMinimumTimeInterval", 60);
		requestQueueMaximumTimeInterval = pp.getInt("properties", "requestQueueMaximumTimeInterval", 7200);
		
		operationHeadTimeout = pp.getInt("properties", "operationHeadTimeout", 10000);
		operationPostTimeout = pp.getInt("properties", "operationPostTimeout", 10000);
		transferModePullIntervalTimeout = pp.getInt("properties", "transferModePullIntervalTimeout", 5000);
	}

	public CardEaseMobileProperties(CardEaseMobileProperties properties) {
		// The two copies touch disjoint fields, so their order does not affect the result. The
		// AmountConfiguration objects made by the field initialisers are replaced by the source's
		// objects.
		copyCommon(properties, this);
		copyAll(properties, this);
	}

	public static String getSoftwareName() {
		// Fixed identification strings that depend on no instance or stored value.
		return("CardEase Mobile");
	}

	public static String getSoftwareVersion() {
		return("1.18.2417");
	}

	public static String getSoftwareVersionName() {
		return("Moon");
	}

	public void setLiveMode(boolean liveMode) {
		// The flags are raised only on a real change, so setting the same mode again causes no
		// full config update or history disposal.
		if(this.liveMode != liveMode) {
			cmUpdatePending = true;
			soapHistoryDirty = true;
		}
		this.liveMode = liveMode;
	}
	
	public boolean isLiveMode() {
		return(liveMode);
	}

	public void setTestCardEaseTerminalId(String testCardEaseTerminalId) throws PropertyFormatException {
		// The format check runs before the comparison, so an invalid id throws even when it equals
		// the current one. The update flag is raised only in test mode, because only then does
		// getCurrentTerminalId return this id. Example: in live mode a new test id is stored
		// without setting cmUpdatePending.
		if(!CardEaseMobileUtils.isValidTerminalID(testCardEaseTerminalId))
			throw new PropertyFormatException(PropertyFormatErrorCode.TestCardEaseTerminalId);
		if(!this.testCardEaseTerminalId.equals(testCardEaseTerminalId)) {
			if(!liveMode)
				cmUpdatePending = true;
			this.testCardEaseTerminalId = testCardEaseTerminalId;
		}
	}
	
	public void setLiveCardEaseTerminalId(String liveCardEaseTerminalId) throws PropertyFormatException {
		// Mirrors the test setter, but raises the update flag only when live mode is active.
		if(!CardEaseMobileUtils.isValidTerminalID(liveCardEaseTerminalId))
			throw new PropertyFormatException(PropertyFormatErrorCode.LiveCardEaseTerminalId);
		if(!this.liveCardEaseTerminalId.equals(liveCardEaseTerminalId)) {
			if(liveMode)
				cmUpdatePending = true;
			this.liveCardEaseTerminalId = liveCardEaseTerminalId;
		}
	}
	
	public void setTestTransactionKey(String testTransactionKey) throws PropertyFormatException {
		// Same rule as the terminal id: a changed key marks a full config update only while test
		// mode is in use.
		if(!CardEaseMobileUtils.isValidTransactionKey(testTransactionKey))
			throw new PropertyFormatException(PropertyFormatErrorCode.TestTransactionKey);
		if(!this.testTransactionKey.equals(testTransactionKey)) {
			if(!liveMode)
				cmUpdatePending = true;
			this.testTransactionKey = testTransactionKey;
		}
	}
	
	public void setLiveTransactionKey(String liveTransactionKey) throws PropertyFormatException {
		// A changed live key marks a full config update only while live mode is active.
		if(!CardEaseMobileUtils.isValidTransactionKey(liveTransactionKey))
			throw new PropertyFormatException(PropertyFormatErrorCode.LiveTransactionKey);
		if(!this.liveTransactionKey.equals(liveTransactionKey)) {
			if(liveMode)
				cmUpdatePending = true;
			this.liveTransactionKey = liveTransactionKey;
		}
	}
	
	public void setTestWebMISUsername(String testWebMISUsername) throws PropertyFormatException {
		// There is no equality check, so any valid call in test mode marks the SOAP history dirty,
		// even when the username is unchanged.
		if(!CardEaseMobileUtils.isValidEmailAddress(testWebMISUsername))
			throw new PropertyFormatException(PropertyFormatErrorCode.TestWebMISUsername);
		if(!liveMode)
			soapHistoryDirty = true;
		this.testWebMISUsername = testWebMISUsername;
	}

	public void setTestWebMISPassword(String testWebMISPassword) throws PropertyFormatException {
		// Each valid call in test mode marks the history dirty, whatever the previous password
		// was.
		if(!CardEaseMobileUtils.isValidPassword(testWebMISPassword))
			throw new PropertyFormatException(PropertyFormatErrorCode.TestWebMISPassword);
		if(!liveMode)
			soapHistoryDirty = true;
		this.testWebMISPassword = testWebMISPassword;
	}

	public void setLiveWebMISUsername(String liveWebMISUsername) throws PropertyFormatException {
		// Each valid call in live mode marks the history dirty, whatever the previous username
		// was.
		if(!CardEaseMobileUtils.isValidEmailAddress(liveWebMISUsername))
			throw new PropertyFormatException(PropertyFormatErrorCode.LiveWebMISUsername);
		if(liveMode)
			soapHistoryDirty = true;
		this.liveWebMISUsername = liveWebMISUsername;
	}

	public void setLiveWebMISPassword(String liveWebMISPassword) throws PropertyFormatException {
		// Each valid call in live mode marks the history dirty, whatever the previous password
		// was.
		if(!CardEaseMobileUtils.isValidPassword(liveWebMISPassword))
			throw new PropertyFormatException(PropertyFormatErrorCode.LiveWebMISPassword);
		if(liveMode)
			soapHistoryDirty = true;
		this.liveWebMISPassword = liveWebMISPassword;
	}

	public String getCurrentTerminalId() {
		// Returns the id for the mode in use. Example: with liveMode false the test id is
		// returned, even if a live id is set.
		if(liveMode)
			return(liveCardEaseTerminalId);
		return(testCardEaseTerminalId);
	}

	public String getCurrentTransactionKey() {
		// Picks the key the same way getCurrentTerminalId picks the id.
		if(liveMode)
			return(liveTransactionKey);
		return(testTransactionKey);
	}

	// The argument is ignored; the current terminal id is always returned
	public String getTerminalIdForAccount(String name) {
		return(getCurrentTerminalId());
	}

	public String getTerminalIdForAcquirer(String name) {
		// As with getTerminalIdForAccount, the name is not used.
		return(getCurrentTerminalId());
	}

	public String getTerminalIdForProvider(String name) {
		return(getCurrentTerminalId());
	}

	public String getTestCardEaseTerminalId() {
		return(testCardEaseTerminalId);
	}

	public String getLiveCardEaseTerminalId() {
		return(liveCardEaseTerminalId);
	}

	public String getTestTransactionKey() {
		return(testTransactionKey);
	}

	public String getLiveTransactionKey() {
		return(liveTransactionKey);
	}

	public String getTestWebMISUsername() {
		return(testWebMISUsername);
	}

	public String getTestWebMISPassword() {
		return(testWebMISPassword);
	}

	public String getLiveWebMISUsername() {
		return(liveWebMISUsername);
	}

	public String getLiveWebMISPassword() {
		return(liveWebMISPassword);
	}

	public Currency getCurrency() {
		return(currency);
	}

	public void setCurrency(Currency currency) throws ConfigurationException {
		// The list comes from the merchant account configuration, parsed lazily if needed; it is
		// null when no accounts are configured.
		HashMap<PaymentMethod, ArrayList<Currency>> availableCurrencies = getAvailableCurrencies();
		if((currency != null) && (availableCurrencies != null)) {
			// Matches by character code against the Card list, then Cash, then Cheque, and stores
			// the matched Currency object from the configuration rather than the argument.
			// Example: an argument with code "EUR" found only in the Cash list stores that list's
			// EUR object.
			Currency found = CardEaseMobileUtils.findCurrencyByCode(currency.getCharCode(), availableCurrencies.get(PaymentMethod.Card));
			if(found == null)
				found = CardEaseMobileUtils.findCurrencyByCode(currency.getCharCode(), availableCurrencies.get(PaymentMethod.Cash));
			if(found == null)
				found = CardEaseMobileUtils.findCurrencyByCode(currency.getCharCode(), availableCurrencies.get(PaymentMethod.Cheque));
			if(found != null) {
				this.currency = found;
				return;
			}
		}
		// Reached when the argument is null, no accounts are configured, or no list holds the
		// code; currency then keeps its old value.
		throw new ConfigurationException(ConfigurationErrorCode.CurrencyNotFound);
	}

	public HashMap<PaymentMethod, ArrayList<Currency>> getAvailableCurrencies() {
		// Goes through getMerchantAccounts, so a copy holding only merchantAccountsString parses
		// it here.
		MerchantAccountConfig accounts = getMerchantAccounts();
		if(accounts == null)
			return(null);
		return(accounts.getCurrenciesByMethod());
	}

	public final Currency findSingleCurrency(HashMap map, PaymentMethod method) {
		// Returns a currency only when the method's list has exactly one entry; null covers a
		// missing map, missing list, empty list and several entries.
		if((map != null) && (map.get(method) != null) && (((ArrayList)map.get(method)).size() == 1))
			return((Currency)((ArrayList)map.get(method)).get(0));
		return(null);
	}

	// Selects the currency when every supported payment method has the same single currency
	public boolean selectSingleCurrency() {
		// Trace: Card [GBP], cash supported with Cash [GBP], cheque off: selected GBP, the codes
		// match, so currency becomes GBP and true is returned. Card [GBP] with Cash [EUR] returns
		// false. Card [GBP, EUR] leaves selected null, so Cash [EUR] supplies EUR.
		HashMap<PaymentMethod, ArrayList<Currency>> availableCurrencies = getAvailableCurrencies();
		Currency selected = findSingleCurrency(availableCurrencies, PaymentMethod.Card);
		if(cashSupported) {
			Currency cashCurrency = findSingleCurrency(availableCurrencies, PaymentMethod.Cash);
			// cashCurrency may be null when cash has zero or several currencies. Then no single
			// currency can be selected for a card currency.
			if((selected != null) && ((cashCurrency == null) || !selected.getCharCode().equalsIgnoreCase(cashCurrency.getCharCode())))
				return(false);
			if(selected == null)
				selected = cashCurrency;
		}
		// Same check as cash: a chosen currency must equal the cheque list's single currency, and
		// if none is chosen yet the cheque currency is taken.
		if(chequeSupported) {
			Currency chequeCurrency = findSingleCurrency(availableCurrencies, PaymentMethod.Cheque);
			if((selected != null) && ((chequeCurrency == null) || !selected.getCharCode().equalsIgnoreCase(chequeCurrency.getCharCode())))
				return(false);
			if(selected == null)
				selected = chequeCurrency;
		}
		// currency changes only on success; on a false return it keeps its previous value.
		if(selected != null) {
			currency = selected;
			return(true);
		}
		return(false);
	}

	public void setPinPad(String pinPadName) throws PropertyFormatException {
		// A null or empty name skips both searches and throws PinpadNotPaired.
		if((pinPadName != null) && (pinPadName.length() > 0)) {
			// Choosing the pinpad already set returns without resetting kernel versions, POI data
			// or tipping.
			if(this.pinpadName.equals(pinPadName))
				return;
			// Paired Bluetooth names are searched first, and the USB map is consulted only when
			// none matches.
			String[] pinPadNames = CardEaseMobile.getInstance().getPairedPinPads();
			for(int i = 0; i < pinPadNames.length; i++) {
				if(pinPadNames[i].equals(pinPadName)) {
					// A new pinpad invalidates the kernel versions, USB address and POI data taken
					// from the old one, and forces a full config update on the next commit() or
					// save().
					cmUpdatePending = true;
					kernelVersionOnPinpad = "";
					lastTmsKernelVersion = "";
					this.pinpadName = pinPadName;
					usbPinPadAddress = "";
					poiInformation = null;
					TippingSettings.INSTANCE.setTipEnabled(true);			// Reset the tipping enabled flag
					return;
				}
			}
			
			// USB pinpads are matched by key in the map from getUsbPinPads, with the same resets
			// as a Bluetooth match.
			if(CardEaseMobile.getInstance().getUsbPinPads().containsKey(pinPadName)) {
				this.pinpadName = pinPadName;
				cmUpdatePending = true;
				kernelVersionOnPinpad = "";
				lastTmsKernelVersion = "";
				usbPinPadAddress = "";
				poiInformation = null;
				TippingSettings.INSTANCE.setTipEnabled(true);			// Reset the tipping enabled flag
				return;
			}
		}
		throw new PropertyFormatException(PropertyFormatErrorCode.PinpadNotPaired);
	}

	public String getPinPadName() {
		return(pinpadName);
	}

	public void setUsbPinPadAddress(String usbPinPadAddress) {
		this.usbPinPadAddress = usbPinPadAddress;
	}
	
	public String getPinPadAddress() {
		// The result depends on the static Connection.currentKind, so the same object can give
		// different addresses as the connection changes. Any kind other than USB or Bluetooth
		// gives "".
		Connection.ConnectionKind connectionKind = Connection.currentKind;
		
		if(connectionKind == Connection.ConnectionKind.Usb) {
			if(usbPinPadAddress == null)
				return("");
			return(usbPinPadAddress);
		}
		else if(connectionKind == Connection.ConnectionKind.Bluetooth)
			return(pinpadName);
		
		return("");
	}

	public PinPadType getPinPadType() {
		// The first matcher that accepts the address decides, in the order MIURA, THYRON, MIRIVO.
		// An address that no matcher accepts, including "", gives Empty.
		PinPadType pinPadType = PinPadType.Empty;
		String pinPadAddr = getPinPadAddress();
		if(DeviceNameMatcher.isMiura(pinPadAddr))
			return(PinPadType.MIURA);
		if(DeviceNameMatcher.isThyron(pinPadAddr))
			return(PinPadType.THYRON);
		// A Mirivo pinpad counts as the contactless variant only once the tip prompt has been
		// shown.
		if(DeviceNameMatcher.isMirivo(pinPadAddr)) {
			if(TippingSettings.INSTANCE.getTipPromptShown())
				return(PinPadType.MIRIVO_CTLS);
			pinPadType = PinPadType.MIRIVO;
		}
		return(pinPadType);
	}
	
	public void setPrinter(String printerName) throws PropertyFormatException {
		// A null, empty or unpaired name throws PrinterNotPaired.
		if((printerName != null) && (printerName.length() > 0)) {
			String[] printerNames = CardEaseMobile.getInstance().getPairedPrinters();
			for(int i = 0; i < printerNames.length; i++) {
				if(printerNames[i].equals(printerName)) {
					// Re-selecting the current printer returns quietly without raising the update
					// flag.
					if(!this.printerName.equals(printerName)) {
						cmUpdatePending = true;
						this.printerName = printerName;
					}
					return;
				}
			}
		}
		throw new PropertyFormatException(PropertyFormatErrorCode.PrinterNotPaired);
	}

	public String getPrinterName() {
		return(printerName);
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	public String getServerUrl() {
		return(serverUrl);
	}

	public void setWebMisUrl(String webMisUrl) {
		this.webMisUrl = webMisUrl;
	}
	
	public String getWebMisUrl() {
		return(webMisUrl);
	}

	public void setWebMisEmailAddress(String webMisEmailAddress) throws TmsConfigurationException {
		// Addresses longer than 320 characters are rejected. The argument must not be null,
		// because its length is read first.
		if(webMisEmailAddress.length() > 320)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.WebmisEmailAddress);
		this.webMisEmailAddress = webMisEmailAddress;
	}
	
	public String getWebMisEmailAddress() {
		return(webMisEmailAddress);
	}

	public void setServerTimeout(String str) throws TmsConfigurationException {
		int newTimeout;
		try {
			// Non-numeric text such as "45s" becomes a ServerTimeout configuration error instead
			// of an unchecked exception.
			newTimeout = Integer.parseInt(str);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ServerTimeout);
		}
		
		// Zero is accepted; only negative values are refused.
		if(newTimeout < 0)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ServerTimeout);
		
		this.serverTimeout = newTimeout;
	}
	
	public int getServerTimeout() {
		return(serverTimeout);
	}

	public void setReceiptCopyToSelf(String str) throws TmsConfigurationException {
		// Single-flag setters like this one accept only "Y" or "N" in upper case; lower case "y"
		// throws, and an empty string means false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptCopyToSelf);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.receiptCopyToSelf = true;
			else if(c == 'N')
				this.receiptCopyToSelf = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptCopyToSelf);
		}
		else
			this.receiptCopyToSelf = false;
	}
	
	public void setReceiptHeader(String receiptHeader) {
		this.receiptHeader = receiptHeader;
	}
	
	public String getReceiptHeader() {
		return(this.receiptHeader);
	}
	
	public void setReceiptFooter(String receiptFooter) {
		this.receiptFooter = receiptFooter;
	}
	
	public String getReceiptFooter() {
		return(this.receiptFooter);
	}

	public void setReceiptSourceEmail(String str) throws TmsConfigurationException {
		int newSetting;
		// A two-character value such as "-1" fails this length check before any parsing.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceEmail);
		if(str.length() == 1) {
			try {
				newSetting = Integer.parseInt(str);
				// The range error thrown inside the try is not a NumberFormatException, so it
				// passes through the catch unchanged. Example: "7" parses but fails this range
				// check, and "a" fails the parse.
				if((newSetting < 0) || (newSetting > 3))
					throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceEmail);
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceEmail);
			}
		} else
			newSetting = 1;
		this.receiptSourceEmail = newSetting;
	}
	
	public ReceiptSourceEnum getReceiptSourceEmail() {
		// Example: 2 gives Central; a value outside 0 to 3 read from storage falls back to Device.
		if(receiptSourceEmail == 0)
			return(ReceiptSourceEnum.Neither);
		else if(receiptSourceEmail == 1)
			return(ReceiptSourceEnum.Device);
		else if(receiptSourceEmail == 2)
			return(ReceiptSourceEnum.Central);
		else if(receiptSourceEmail == 3)
			return(ReceiptSourceEnum.Both);
		else
			return(ReceiptSourceEnum.Device);
	}

	public void setReceiptSourceSms(String str) throws TmsConfigurationException {
		int newSetting;
		// Same rules as setReceiptSourceEmail: one digit from 0 to 3, with empty meaning 1.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceSms);
		if(str.length() == 1) {
			try {
				newSetting = Integer.parseInt(str);
				if((newSetting < 0) || (newSetting > 3))
					throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceSms);
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ReceiptSourceSms);
			}
		} else
			newSetting = 1;
		this.receiptSourceSms = newSetting;
	}
	
	public ReceiptSourceEnum getReceiptSourceSms() {
		// Same mapping as getReceiptSourceEmail, with Device for out-of-range values.
		if(receiptSourceSms == 0)
			return(ReceiptSourceEnum.Neither);
		else if(receiptSourceSms == 1)
			return(ReceiptSourceEnum.Device);
		else if(receiptSourceSms == 2)
			return(ReceiptSourceEnum.Central);
		else if(receiptSourceSms == 3)
			return(ReceiptSourceEnum.Both);
		else
			return(ReceiptSourceEnum.Device);
	}
	
	// Comma separated list
	public void parseStringList(String str) {
		// The list is replaced, not appended to. Example: "a,,b" gives ["a", "", "b"], and "a,b,"
		// gives ["a", "b"] because the trailing position equals the length.
		stringList = new Vector();
		int pos = 0;
		int endPos = str.indexOf(',');
		while(endPos != -1) {
			String chunk = str.substring(pos, endPos);
			stringList.addElement(chunk);
			pos = endPos + 1;
			endPos = str.indexOf(',', pos);
		}
		// Adds the text after the last comma; when the string ends with a comma, no empty entry is
		// added.
		if(pos < str.length()) {
			String chunk = str.substring(pos);
			stringList.addElement(chunk);
		}
	}

	public Vector getStringList() {
		return(this.stringList);
	}

	public void setOutputDebugging(String str) throws TmsConfigurationException {
		// Uses the same Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OutputDebugging);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.outputDebugging = true;
			else if(c == 'N')
				this.outputDebugging = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OutputDebugging);
		}
		else
			this.outputDebugging = false;
	}
	
	public boolean isOutputDebugging() {
		return(outputDebugging);
	}

	public void setSimulateCommsFailure(String str) throws TmsConfigurationException {
		// Uses the same Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SimulateCommsFailure);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.simulateCommsFailure = true;
			else if(c == 'N')
				this.simulateCommsFailure = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.SimulateCommsFailure);
		}
		else
			this.simulateCommsFailure = false;
	}
	
	public boolean isSimulateCommsFailure() {
		return(simulateCommsFailure);
	}
	
	public void setCountryCode(String countryCode) throws TmsConfigurationException {
		// Needs exactly three digits, such as "123"; the length is checked before the digits.
		if(countryCode.length() != 3)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.CountryCode);
		else if(!CardEaseMobileUtils.isNumeric(countryCode))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.CountryCode);
		this.countryCode = countryCode;
	}
	
	public String getCountryCode() {
		return(countryCode);
	}
	
	public void setMerchantCategoryCode(String merchantCategoryCode) throws TmsConfigurationException {
		// Needs exactly four digits.
		if(merchantCategoryCode.length() != 4)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantCategoryCode);
		else if(!CardEaseMobileUtils.isNumeric(merchantCategoryCode))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantCategoryCode);
		this.merchantCategoryCode = merchantCategoryCode;
	}
	
	public String getMerchantCategoryCode() {
		return(merchantCategoryCode);
	}
	
	public void setMerchantNameAddress(String merchantNameAddress) throws TmsConfigurationException {
		// Needs 1 to 100 printable ASCII characters, so an empty name is rejected.
		if((merchantNameAddress.length() < 1) || (merchantNameAddress.length() > 100))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantNameAddress);
		else if(!CardEaseMobileUtils.isPrintableAscii(merchantNameAddress))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantNameAddress);
		this.merchantNameAddress = merchantNameAddress;
	}
	
	public String getMerchantNameAddress() {
		return(merchantNameAddress);
	}

	public void setConstraintChecks(String constraintChecks) throws TmsConfigurationException {
		// Accepts an empty string or one character from 0 to 9 or A to F. Lower-case hex such as
		// "a" is rejected.
		if(constraintChecks.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ConstraintChecks);
		if(constraintChecks.length() == 1) {
			char c = constraintChecks.charAt(0);
			if((!((c >= '0') && (c <= '9'))) && (!((c >= 'A') && (c <= 'F'))))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ConstraintChecks);
		}
		this.constraintChecks = constraintChecks;
	}
	
	public String getConstraintChecks() {
		return(constraintChecks);
	}
	
	public void setTerminalSerialNumber(String terminalSerialNumber) throws TmsConfigurationException {
		// Needs exactly eight printable ASCII characters.
		if(terminalSerialNumber.length() != 8)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalSerialNumber);
		else if(!CardEaseMobileUtils.isPrintableAscii(terminalSerialNumber))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalSerialNumber);
		this.terminalSerialNumber = terminalSerialNumber;
	}
	
	public String getTerminalSerialNumber() {
		return(terminalSerialNumber);
	}
	
	public void setTerminalType(String terminalType) throws TmsConfigurationException {
		// Needs exactly two digits.
		if(terminalType.length() != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalType);
		else if(!CardEaseMobileUtils.isNumeric(terminalType))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalType);
		this.terminalType = terminalType;
	}
	
	public String getTerminalType() {
		return(terminalType);
	}
	
	public void setTerminalCapabilities(String terminalCapabilities) throws TmsConfigurationException {
		// Needs exactly six hex characters.
		if(terminalCapabilities.length() != 6)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalCapabilities);
		else if(!CardEaseMobileUtils.isHexString(terminalCapabilities))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalCapabilities);
		this.terminalCapabilities = terminalCapabilities;
	}
	
	public String getTerminalCapabilities() {
		return(terminalCapabilities);
	}
	
	public void setTerminalAdditionalCapabilities(String terminalAdditionalCapabilities) throws TmsConfigurationException {
		// Needs exactly ten hex characters.
		if(terminalAdditionalCapabilities.length() != 10)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalAdditionalCapabilities);
		else if(!CardEaseMobileUtils.isHexString(terminalAdditionalCapabilities))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalAdditionalCapabilities);
		this.terminalAdditionalCapabilities = terminalAdditionalCapabilities;
	}
	
	public String getTerminalAdditionalCapabilities() {
		return(terminalAdditionalCapabilities);
	}
	
	public void setTransactionCategoryCode(String transactionCategoryCode) throws TmsConfigurationException {
		// Allows an empty or one-character value, which must also pass the printable ASCII check.
		int len = transactionCategoryCode.length();
		if((len != 0) && (len != 1))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TransactionCategoryCode);
		else if(!CardEaseMobileUtils.isPrintableAscii(transactionCategoryCode))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TransactionCategoryCode);
		this.transactionCategoryCode = transactionCategoryCode;
	}
	
	public String getTransactionCategoryCode() {
		return(transactionCategoryCode);
	}
	
	public void setTimeOut1(String timeOut1) throws TmsConfigurationException {
		// Allows at most four characters, which must pass the numeric check; the other two timeout
		// setters use the same rule.
		if(timeOut1.length() > 4)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut1);
		else if(!CardEaseMobileUtils.isNumeric(timeOut1))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut1);
		this.timeOut1 = timeOut1;
	}
	
	public String getTimeOut1() {
		return(timeOut1);
	}
	
	public void setTimeOut2(String timeOut2) throws TmsConfigurationException {
		if(timeOut2.length() > 4)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut2);
		else if(!CardEaseMobileUtils.isNumeric(timeOut2))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut2);
		this.timeOut2 = timeOut2;
	}

	public String getTimeOut2() {
		return(timeOut2);
	}

	public void setTimeOut3(String timeOut3) throws TmsConfigurationException {
		if(timeOut3.length() > 4)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut3);
		else if(!CardEaseMobileUtils.isNumeric(timeOut3))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TimeOut3);
		this.timeOut3 = timeOut3;
	}
	
	public String getTimeOut3() {
		return(timeOut3);
	}
	
	public void setTerminalLanguage(String terminalLanguage) throws TmsConfigurationException {
		// An empty string clears the language. Otherwise the text needs at least a two-letter and
		// a three-letter lower-case part. Example: "en,eng" stores "en".
		if(terminalLanguage.length() == 0) {
			this.terminalLanguage = "";
			return;
		}
		String[] chunks = terminalLanguage.split(",");
		if(chunks.length < 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalLanguage);
		String code = chunks[0];
		if(code.length() != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalLanguage);
		if(!CardEaseMobileUtils.isLowercaseLetters(code))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalLanguage);
		// Only the two-letter code is kept. The three-letter part is checked after that assignment
		// and is never stored.
		this.terminalLanguage = code;
		
		code = chunks[1];
		if(code.length() != 3)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalLanguage);
		if(!CardEaseMobileUtils.isLowercaseLetters(code))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalLanguage);
	}
	
	public String getTerminalLanguage() {
		return(terminalLanguage);
	}
	
	public void setAcquirerMerchantTerminalIds(String str) throws TmsConfigurationException {
		// An empty string clears all three ids. Otherwise the format is
		// "acquirer,merchant,terminal", such as "12345,SHOP01,TERM0001".
		if(str.length() == 0) {
			acquirerIdentifier = null;
			merchantIdentifier = null;
			terminalIdentifier = null;
			return;
		}
		
		try {
			// A missing comma makes indexOf return -1, so substring throws
			// IndexOutOfBoundsException, which the catch turns into a MerchantAccount error.
			int endPos = str.indexOf(',');
			String acquirerIdentifier = str.substring(0, endPos);
			if((acquirerIdentifier.length() < 1) || (acquirerIdentifier.length() > 11))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.AcquirerIdentifier);
			else if(!CardEaseMobileUtils.isNumeric(acquirerIdentifier))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.AcquirerIdentifier);
			// Each id is assigned as soon as it passes, so a failure in a later part leaves the
			// earlier ids already changed on this object.
			this.acquirerIdentifier = acquirerIdentifier;

			int startPos = endPos + 1;
			endPos = str.indexOf(',', startPos);
			String merchantIdentifier = str.substring(startPos, endPos);
			if((merchantIdentifier.length() < 1) || (merchantIdentifier.length() > 15))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantIdentifier);
			else if(!CardEaseMobileUtils.isPrintableAscii(merchantIdentifier))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantIdentifier);
			this.merchantIdentifier = merchantIdentifier;
			
			// Everything after the second comma becomes the terminal id, which must be 1 to 8
			// printable characters.
			String terminalIdentifier = str.substring(endPos + 1);
			if((terminalIdentifier.length() < 1) || (terminalIdentifier.length() > 8))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalIdentifier);
			else if(!CardEaseMobileUtils.isPrintableAscii(terminalIdentifier))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalIdentifier);
			this.terminalIdentifier = terminalIdentifier;
		} catch (IndexOutOfBoundsException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantAccount);
		}
	}
	
	public void parseIccTacSet(String set) throws TmsConfigurationException {
		// The set is '|'-separated entries of "aid,version,defaultTac,denialTac,onlineTac", and an
		// empty set is refused.
		if(set.length() == 0)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.IccTacSet);
		
		// A new Vector is made before any entry is parsed, so a failing entry leaves this object
		// with only the entries parsed before it.
		iccTacSets = new Vector();
		
		int pos = 0;
		int endPos = set.indexOf('|');
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			parseIccTacEntry(chunk);
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		// A trailing '|' adds no empty entry, but an empty middle chunk, as in "x||y", fails
		// inside parseIccTacEntry.
		if(pos < set.length()) {
			String chunk = set.substring(pos);
			parseIccTacEntry(chunk);
		}
	}

	public final void parseIccTacEntry(String set) throws TmsConfigurationException {
		// Any missing comma makes a substring throw, and the catch reports it as an IccTacSet
		// error.
		try {
			int endPos = set.indexOf(',');
			String aid = set.substring(0, endPos);
			// The AID must be 1 to 32 hex characters; the version needs exactly 4, and each of the
			// three TACs exactly 10.
			if((aid.length() < 1) || (aid.length() > 32))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.Aid);
			else if(!CardEaseMobileUtils.isHexString(aid))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.Aid);
			
			int startPos = endPos + 1;
			endPos = set.indexOf(',', startPos);
			String applicationVersion = set.substring(startPos, endPos);
			if(applicationVersion.length() != 4)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ApplicationVersionNumber);
			else if(!CardEaseMobileUtils.isHexString(applicationVersion))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ApplicationVersionNumber);
			
			startPos = endPos + 1;
			endPos = set.indexOf(',', startPos);
			String defaultTac = set.substring(startPos, endPos);
			if(defaultTac.length() != 10)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacDefault);
			else if(!CardEaseMobileUtils.isHexString(defaultTac))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacDefault);
			
			startPos = endPos + 1;
			endPos = set.indexOf(',', startPos);
			String denialTac = set.substring(startPos, endPos);
			if(denialTac.length() != 10)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacDenial);
			else if(!CardEaseMobileUtils.isHexString(denialTac))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacDenial);
			
			// The online TAC is the rest of the entry after the fourth comma, so any extra comma
			// makes it longer than ten characters and it is rejected.
			String onlineTac = set.substring(endPos + 1);
			if(onlineTac.length() != 10)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacOnline);
			else if(!CardEaseMobileUtils.isHexString(onlineTac))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TacOnline);
				
			// Appends to the Vector in iccTacSets. When called on its own on a fetched copy, that
			// Vector is still the one the shared instance holds.
			iccTacSets.addElement(new IccTacEntry(aid, applicationVersion, defaultTac, denialTac, onlineTac));
		} catch(IndexOutOfBoundsException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.IccTacSet);
		}
	}
	
	public String lookupApplicationVersion(String aid) {
		// An exact AID match wins. Only when none exists does the second pass try a ten-character
		// prefix.
		if(iccTacSets != null) {
			int count = iccTacSets.size();
			for(int i = 0; i < count; i++) {
				IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
				if(iccTacEntry.aid.equals(aid))
					return(iccTacEntry.applicationVersion);
			}
			
			// Example: for "ABCDEF0123456789" the prefix "ABCDEF0123" matches the first entry
			// whose AID starts with it. AIDs shorter than 10 characters get only the exact pass.
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
					if(iccTacEntry.aid.startsWith(aidNetworkId))
						return(iccTacEntry.applicationVersion);
				}
			}
		}
		
		// The TAC lookups have no default value, so null means no entry matched or no set is
		// loaded.
		return(null);
	}
	
	public String lookupTacDefault(String aid) {
		// Same two passes as lookupApplicationVersion, returning the default TAC.
		if(iccTacSets != null) {
			int count = iccTacSets.size();
			for(int i = 0; i < count; i++) {
				IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
				if(iccTacEntry.aid.equals(aid))
					return(iccTacEntry.defaultTac);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
					if(iccTacEntry.aid.startsWith(aidNetworkId))
						return(iccTacEntry.defaultTac);
				}
			}
		}
		
		return(null);
	}
	
	public String lookupTacDenial(String aid) {
		// Same two passes, returning the denial TAC.
		if(iccTacSets != null) {
			int count = iccTacSets.size();
			for(int i = 0; i < count; i++) {
				IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
				if(iccTacEntry.aid.equals(aid))
					return(iccTacEntry.denialTac);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
					if(iccTacEntry.aid.startsWith(aidNetworkId))
						return(iccTacEntry.denialTac);
				}
			}
		}
		
		return(null);
	}
	
	public String lookupTacOnline(String aid) {
		// Same two passes, returning the online TAC.
		if(iccTacSets != null) {
			int count = iccTacSets.size();
			for(int i = 0; i < count; i++) {
				IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
				if(iccTacEntry.aid.equals(aid))
					return(iccTacEntry.onlineTac);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					IccTacEntry iccTacEntry = (IccTacEntry)iccTacSets.elementAt(i);
					if(iccTacEntry.aid.startsWith(aidNetworkId))
						return(iccTacEntry.onlineTac);
				}
			}
		}
		
		return(null);
	}
	
	public void parseForceOnlineSet(String set) throws TmsConfigurationException {
		// Format "default|aid,value|aid,value", where the first chunk has no AID. Example:
		// "1|ABCDEF0123,0" gives default "1" and one pair.
		int endPos = set.indexOf('|');
		// The set is emptied before validation, so a failing value leaves it partly built while
		// the default may already be replaced.
		forceOnlineSet = new Vector();
		// Text without '|' is a default only, and the per-AID set stays empty.
		if(endPos == -1) {
			validateForceOnline(set);
			defaultForceOnline = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateForceOnline(defString);
		defaultForceOnline = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			// Only values are validated; AIDs are taken as they stand. A chunk without a comma
			// makes substring throw StringIndexOutOfBoundsException, which this method does not
			// convert.
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateForceOnline(value);
			forceOnlineSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateForceOnline(value);
			forceOnlineSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateForceOnline(String str) throws TmsConfigurationException {
		// Accepts "", "0" or "1".
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ForceOnline);
		if(str.length() == 1) {
			if(!str.equals("0")) {
				if(!str.equals("1"))
					throw new TmsConfigurationException(TmsConfigurationErrorCode.ForceOnline);
			}
		}
	}

	public String lookupForceOnline(String aid) {
		// Uses the same exact-then-prefix search as the TAC lookups, but falls back to
		// defaultForceOnline, which is also returned when no set is loaded.
		if(forceOnlineSet != null) {
			int count = forceOnlineSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)forceOnlineSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)forceOnlineSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultForceOnline);
	}
	
	public void parseRandomTargetPercentageSet(String set) throws TmsConfigurationException {
		// Parsed like parseForceOnlineSet, with each value checked by validateTargetPercentage.
		int endPos = set.indexOf('|');
		randomTargetPercentageSet = new Vector();
		if(endPos == -1) {
			validateTargetPercentage(set);
			defaultRandomTargetPercentage = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateTargetPercentage(defString);
		defaultRandomTargetPercentage = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTargetPercentage(value);
			randomTargetPercentageSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTargetPercentage(value);
			randomTargetPercentageSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateTargetPercentage(String str) throws TmsConfigurationException {
		// Needs exactly two digits: "05" passes, while "5" and "100" fail.
		if(str.length() != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TargetPercentageRandomSelection);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TargetPercentageRandomSelection);
	}

	public String lookupRandomTargetPercentage(String aid) {
		// Exact AID, then ten-character prefix, then defaultRandomTargetPercentage.
		if(randomTargetPercentageSet != null) {
			int count = randomTargetPercentageSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)randomTargetPercentageSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)randomTargetPercentageSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultRandomTargetPercentage);
	}
	
	public void parseMaxRandomTargetPercentageSet(String set) throws TmsConfigurationException {
		// Parsed like the other AID sets, with the same two-digit check.
		int endPos = set.indexOf('|');
		maxRandomTargetPercentageSet = new Vector();
		if(endPos == -1) {
			validateMaxTargetPercentage(set);
			defaultMaxRandomTargetPercentage = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateMaxTargetPercentage(defString);
		defaultMaxRandomTargetPercentage = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateMaxTargetPercentage(value);
			maxRandomTargetPercentageSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateMaxTargetPercentage(value);
			maxRandomTargetPercentageSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateMaxTargetPercentage(String str) throws TmsConfigurationException {
		// Needs exactly two digits, as for the target percentage.
		if(str.length() != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MaxTargetPercentageRandomSelection);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MaxTargetPercentageRandomSelection);
	}

	public String lookupMaxRandomTargetPercentage(String aid) {
		// Exact AID, then prefix, then defaultMaxRandomTargetPercentage.
		if(maxRandomTargetPercentageSet != null) {
			int count = maxRandomTargetPercentageSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)maxRandomTargetPercentageSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)maxRandomTargetPercentageSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultMaxRandomTargetPercentage);
	}

	public void parseRandomThresholdValueSet(String set) throws TmsConfigurationException {
		// Parsed like the other AID sets, with values of 1 to 12 digits.
		int endPos = set.indexOf('|');
		randomThresholdValueSet = new Vector();
		if(endPos == -1) {
			validateRandomThresholdValue(set);
			defaultRandomThresholdValue = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateRandomThresholdValue(defString);
		defaultRandomThresholdValue = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateRandomThresholdValue(value);
			randomThresholdValueSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateRandomThresholdValue(value);
			randomThresholdValueSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateRandomThresholdValue(String str) throws TmsConfigurationException {
		// Example: "0" and "999999999999" pass, while "" and a 13-digit value fail.
		if((str.length() < 1) || (str.length() > 12))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ThresholdValueRandomSelection);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ThresholdValueRandomSelection);
	}

	public String lookupRandomThresholdValue(String aid) {
		// Exact AID, then prefix, then defaultRandomThresholdValue.
		if(randomThresholdValueSet != null) {
			int count = randomThresholdValueSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)randomThresholdValueSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)randomThresholdValueSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultRandomThresholdValue);
	}

	public void parseFloorLimitSet(String set) throws TmsConfigurationException {
		// Parsed like the other AID sets, with values of 1 to 12 digits.
		int endPos = set.indexOf('|');
		floorLimitSet = new Vector();
		if(endPos == -1) {
			validateFloorLimit(set);
			defaultFloorLimit = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateFloorLimit(defString);
		defaultFloorLimit = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateFloorLimit(value);
			floorLimitSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateFloorLimit(value);
			floorLimitSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateFloorLimit(String str) throws TmsConfigurationException {
		// Same 1-to-12-digit rule as the random threshold value.
		if((str.length() < 1) || (str.length() > 12))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimit);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimit);
	}

	public String lookupFloorLimit(String aid) {
		// Exact AID, then prefix, then defaultFloorLimit.
		if(floorLimitSet != null) {
			int count = floorLimitSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)floorLimitSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)floorLimitSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultFloorLimit);
	}
	
	public void parseTdolSet(String set) throws TmsConfigurationException {
		// Parsed like the other AID sets, with hex values of up to 32 characters.
		int endPos = set.indexOf('|');
		tdolSet = new Vector();
		if(endPos == -1) {
			validateTdol(set);
			defaultTdol = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateTdol(defString);
		defaultTdol = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTdol(value);
			tdolSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTdol(value);
			tdolSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateTdol(String str) throws TmsConfigurationException {
		// Allows up to 32 characters, all hex.
		if(str.length() > 32)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.Tdol);
		if(!CardEaseMobileUtils.isHexString(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.Tdol);
	}

	public String lookupTdol(String aid) {
		// Exact AID, then prefix, then defaultTdol.
		if(tdolSet != null) {
			int count = tdolSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)tdolSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)tdolSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultTdol);
	}
	
	public void parseDdolSet(String set) throws TmsConfigurationException {
		// Parsed like the TDOL set, with the same 32-character hex rule.
		int endPos = set.indexOf('|');
		ddolSet = new Vector();
		if(endPos == -1) {
			validateDdol(set);
			defaultDdol = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateDdol(defString);
		defaultDdol = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateDdol(value);
			ddolSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateDdol(value);
			ddolSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateDdol(String str) throws TmsConfigurationException {
		// Allows up to 32 characters, all hex.
		if(str.length() > 32)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.Ddol);
		if(!CardEaseMobileUtils.isHexString(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.Ddol);
	}

	public String lookupDdol(String aid) {
		// Exact AID, then prefix, then defaultDdol.
		if(ddolSet != null) {
			int count = ddolSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)ddolSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)ddolSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultDdol);
	}

	public void setPosModeEntryCode(String posModeEntryCode) throws TmsConfigurationException {
		// Allows a length of 0 or 2, and the text must then pass the numeric check.
		int len = posModeEntryCode.length();
		if((len != 0) && (len != 2))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PosModeEntryCode);
		if(!CardEaseMobileUtils.isNumeric(posModeEntryCode))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PosModeEntryCode);
		this.posModeEntryCode = posModeEntryCode;
	}
	
	public String getPosModeEntryCode() {
		return(posModeEntryCode);
	}
	
	public void setProcessType(String processType) throws TmsConfigurationException {
		// Needs exactly one digit.
		if(processType.length() != 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ProcessType);
		if(!CardEaseMobileUtils.isNumeric(processType))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ProcessType);
		this.processType = processType;
	}
	
	public String getProcessType() {
		return(processType);
	}
	
	public void setSignatureCaptureSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCaptureSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.signatureCaptureSupported = true;
			else if(c == 'N')
				this.signatureCaptureSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCaptureSupported);
		}
		else
			this.signatureCaptureSupported = false;
	}
	
	public boolean isSignatureCaptureSupported() {
		return(signatureCaptureSupported);
	}
	
	public void setSignatureCheckRequired(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, but empty means true here, while a key missing from storage still
		// loads as false in the constructor.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCheckRequired);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.signatureCheckRequired = true;
			else if(c == 'N')
				this.signatureCheckRequired = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCheckRequired);
		}
		else
			this.signatureCheckRequired = true;				// NOTE: Default for this is True if not present
	}
	
	public boolean isSignatureCheckRequired() {
		return(signatureCheckRequired);
	}
	
	public void setSignatureCheckRequiredWhenNoCvm(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCheckRequiredNoCvm);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.signatureCheckRequiredWhenNoCvm = true;
			else if(c == 'N')
				this.signatureCheckRequiredWhenNoCvm = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.SignatureCheckRequiredNoCvm);
		}
		else
			this.signatureCheckRequiredWhenNoCvm = false;		// NOTE: Default for this is False if not present
	}
	
	public boolean isSignatureCheckRequiredWhenNoCvm() {
		return(signatureCheckRequiredWhenNoCvm);
	}
	
	public void setNoCvmRefundsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule. An empty TMS value gives false, whereas a missing stored key loads as
		// true.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.NoCvmRefundsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.noCvmRefundsSupported = true;
			else if(c == 'N')
				this.noCvmRefundsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.NoCvmRefundsSupported);
		}
		else
			this.noCvmRefundsSupported = false;					// NOTE: Default for this is False
	}
	
	public boolean isNoCvmRefundsSupported() {
		return(noCvmRefundsSupported);
	}
	
	public void parseTerminalRiskManagementDataSet(String set) throws TmsConfigurationException {
		// Parsed like the other AID sets, with hex values of up to 16 characters.
		int endPos = set.indexOf('|');
		terminalRiskManagementDataSet = new Vector();
		if(endPos == -1) {
			validateTerminalRiskManagementData(set);
			defaultTerminalRiskManagementData = set;
			return;
		}
		
		String defString = set.substring(0, endPos);
		validateTerminalRiskManagementData(defString);
		defaultTerminalRiskManagementData = defString;
		int pos = endPos + 1;
		
		endPos = set.indexOf('|', pos);
		while(endPos != -1) {
			String chunk = set.substring(pos, endPos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTerminalRiskManagementData(value);
			terminalRiskManagementDataSet.addElement(new KeyValue(aid, value));
			pos = endPos + 1;
			endPos = set.indexOf('|', pos);
		}
		if(pos < set.length()) {					// Final chunk
			String chunk = set.substring(pos);
			int ePos = chunk.indexOf(',');
			String aid = chunk.substring(0, ePos);
			String value = chunk.substring(ePos + 1);
			validateTerminalRiskManagementData(value);
			terminalRiskManagementDataSet.addElement(new KeyValue(aid, value));
		}
	}
	
	public final void validateTerminalRiskManagementData(String str) throws TmsConfigurationException {
		// Allows up to 16 characters, all hex.
		if(str.length() > 16)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalRiskManagementData);
		if(!CardEaseMobileUtils.isHexString(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalRiskManagementData);
	}

	public String lookupTerminalRiskManagementData(String aid) {
		// Exact AID, then prefix, then defaultTerminalRiskManagementData.
		if(terminalRiskManagementDataSet != null) {
			int count = terminalRiskManagementDataSet.size();
			for(int i = 0; i < count; i++) {
				KeyValue keyValue = (KeyValue)terminalRiskManagementDataSet.elementAt(i);
				if(keyValue.key.equals(aid))
					return(keyValue.value);
			}
			
			if(aid.length() >= 10) {
				String aidNetworkId = aid.substring(0, 10);
				for(int i = 0; i < count; i++) {
					KeyValue keyValue = (KeyValue)terminalRiskManagementDataSet.elementAt(i);
					if(keyValue.key.startsWith(aidNetworkId))
						return(keyValue.value);
				}
			}
		}
		
		return(defaultTerminalRiskManagementData);
	}
	
	public void setApplicationLatestVersion(String applicationLatestVersion) {
		this.applicationLatestVersion = applicationLatestVersion;
	}
	
	public String getApplicationLatestVersion() {
		return(applicationLatestVersion);
	}
	
	public void setApplicationGuiLatestVersion(String applicationGuiLatestVersion) {
		this.applicationGuiLatestVersion = applicationGuiLatestVersion;
	}
	
	public String getApplicationGuiLatestVersion() {
		return(applicationGuiLatestVersion);
	}
	
	public void setApplicationUpdateUrl(String applicationUpdateUrl) {
		this.applicationUpdateUrl = applicationUpdateUrl;
	}
	
	public String getApplicationUpdateUrl() {
		return(applicationUpdateUrl);
	}

	public void setLastTmsKernelVersion(String lastTmsKernelVersion) {
		this.lastTmsKernelVersion = lastTmsKernelVersion;
	}
	
	public String getLastTmsKernelVersion() {
		return(lastTmsKernelVersion);
	}

	public void setKernelVersionOnPinpad(String kernelVersionOnPinpad) {
		this.kernelVersionOnPinpad = kernelVersionOnPinpad;
	}
	
	public String getKernelVersionOnPinpad() {
		return(kernelVersionOnPinpad);
	}

	public void setOperatorPin(String operatorPin) throws TmsConfigurationException {
		// Allows a length of 0 or 4, and the text must then pass the numeric check. Example:
		// "1234" passes and "12345" fails.
		int len = operatorPin.length();
		if((len != 0) && (len != 4))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPin);
		if(!CardEaseMobileUtils.isNumeric(operatorPin))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPin);
		this.operatorPin = operatorPin;
	}
	
	public String getOperatorPin() {
		return(operatorPin);
	}
	
	public void setLinkedRefundsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.LinkedRefundsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.linkedRefundsSupported = true;
			else if(c == 'N')
				this.linkedRefundsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.LinkedRefundsSupported);
		}
		else
			this.linkedRefundsSupported = false;
	}
	
	public boolean areLinkedRefundsSupported() {
		return(linkedRefundsSupported);
	}
	
	public void setStandaloneRefundsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.StandaloneRefundsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.standaloneRefundsSupported = true;
			else if(c == 'N')
				this.standaloneRefundsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.StandaloneRefundsSupported);
		}
		else
			this.standaloneRefundsSupported = false;
	}
	
	public boolean areStandaloneRefundsSupported() {
		return(standaloneRefundsSupported);
	}
	
	public void clearRequireCaKeysUpdate() {
		// Clears the flag that setCaKeys raises.
		requireCaKeysUpdate = false;
	}

	public boolean isRequireCaKeysUpdate() {
		return(requireCaKeysUpdate);
	}
	
	public void setCaKeys(String caKeys) throws TmsConfigurationException, StorageException {
		// Make sure the decoded file isn't too big:
		try {
			// Decodes only to measure the size. The digit count of the byte length must be 8 or
			// less, so 123456 bytes (6 digits) pass and anything from 100,000,000 bytes up fails.
			byte[] bytes = Base64.decode(caKeys);
			int fileSizeSize = (Long.toString(bytes.length)).length();
			if(fileSizeSize > 8)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileSizeTooLarge);
		}
		catch(IOException ioe) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PinpadCaKeys);
		}
		
		// The raw Base64 text goes to storeFile, which decodes it again, with no hash, the pinpad
		// file name and pinpad type THYRON.
		storeFile("caKeys", FileCategory.Configuration, caKeys, null, "f:\\cakeys.cfg", PinPadType.THYRON);
		// Set only after storeFile returns, so a StorageException leaves the flag unchanged.
		requireCaKeysUpdate = true;
	}
	
	public void clearRequireIccAppsUpdate() {
		requireIccAppsUpdate = false;
	}
	
	public boolean isRequireIccAppsUpdate() {
		return(requireIccAppsUpdate);
	}
	
	public void setIccApps(String iccApps) throws TmsConfigurationException, StorageException {
		// Make sure the decoded file isn't too big:
		try {
			// Same size check as setCaKeys; a decode failure becomes a PinpadIccApps error.
			byte[] bytes = Base64.decode(iccApps);
			int fileSizeSize = (Long.toString(bytes.length)).length();
			if(fileSizeSize > 8)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileSizeTooLarge);
		}
		catch(IOException ioe) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PinpadIccApps);
		}
		
		storeFile("iccApps", FileCategory.Configuration, iccApps, null, "f:\\iccapp.cfg", PinPadType.THYRON);
		// Raised after a successful store; clearRequireIccAppsUpdate resets it.
		requireIccAppsUpdate = true;
	}
	
	/**
	 * Unlike the CA keys and ICC apps, the kernel is stored in the Software category with its
	 * hash, and no update flag is raised.
	 */
	public void setKernel(String kernel, String kernelHash) throws TmsConfigurationException, StorageException {
		// Make sure the decoded file isn't too big:
		try {
			byte[] bytes = Base64.decode(kernel);
			int fileSizeSize = (Long.toString(bytes.length)).length();
			if(fileSizeSize > 8)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileSizeTooLarge);
		}
		catch(IOException ioe) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PinpadKernel);
		}
		
		storeFile("kernel", FileCategory.Software, kernel, kernelHash, "f:\\boot", PinPadType.THYRON);
		// The hash becomes lastTmsKernelVersion, the same field setPinPad clears.
		setLastTmsKernelVersion(kernelHash);
	}
	
	public void setValidHomeNetworkIdentities(String valid) throws TmsConfigurationException {
		// Format "12345|123456": each code must be 5 or 6 digits. An empty string leaves an empty
		// list, which isValidHomeNetworkIdentity treats as accepting any network.
		validHomeNetworkIdentities = new Vector();
		
		int count = valid.length();
		if(count > 0) {
			int end;
			int start = 0;
			// An empty chunk, as in "12345||123456", fails the length check. A trailing '|' adds
			// nothing.
			while((end = valid.indexOf('|', start)) != -1) {
				String cc = valid.substring(start, end);
				validateHomeNetworkIdentity(cc);
				validHomeNetworkIdentities.add(cc);
				start = end + 1;
			}
			if(start < count) {
				String cc = valid.substring(start);
				validateHomeNetworkIdentity(cc);
				validHomeNetworkIdentities.add(cc);
			}
		}
	}
	
	public final void validateHomeNetworkIdentity(String str) throws TmsConfigurationException {
		// Allows 5 or 6 characters, all digits.
		if((str.length() < 5) || (str.length() > 6))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.HomeNetworkIdentity);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.HomeNetworkIdentity);
	}
	
	public boolean isValidHomeNetworkIdentity(Context context) {
		// A missing or empty list accepts any network, even one with no operator string.
		if((validHomeNetworkIdentities == null) || (validHomeNetworkIdentities.size() == 0))
			return(true);
		
		// The operator string comes from NetworkUtils for the given context.
		String networkId = NetworkUtils.getNetworkOperator(context);
		if(networkId.length() > 0) {
			for(String id : (Vector<String>)validHomeNetworkIdentities) {
				// Matching is by prefix. Example: operator "123456" matches the entry "12345". An
				// empty operator string matches nothing, so the method returns false.
				if(networkId.startsWith(id))
					return(true);
			}
		}
		return(false);
	}
	
	public void setCashSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false. selectSingleCurrency reads this
		// flag.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.CashSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.cashSupported = true;
			else if(c == 'N')
				this.cashSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.CashSupported);
		}
		else
			this.cashSupported = false;
	}
	
	public boolean areCashTransactionsSupported() {
		return(cashSupported);
	}
	
	public void setChequeSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ChequeSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.chequeSupported = true;
			else if(c == 'N')
				this.chequeSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ChequeSupported);
		}
		else
			this.chequeSupported = false;
	}
	
	public boolean areChequeTransactionsSupported() {
		return(chequeSupported);
	}
	
	public void setTransactionDetails(Transaction2 transactionDetails) {
		// Only the in-memory field changes here; nothing is written to storage.
		this.transactionDetails = transactionDetails;
	}
	
	public Transaction2 getTransactionDetailsValue() {
		return(transactionDetails);
	}
	
	public void saveLastTransactionDetails(Transaction2 details) throws StorageException {
		// The cache is updated before the storage write, so if setObject throws, this object still
		// holds the new details.
		lastTransactionDetails = details;
		OfflineStorage.getInstance().setObject("transaction_details", "last_transaction_details", details);
	}
	
	public Transaction2 getLastTransactionDetails() {
		// Loads from storage only while the cache is null. A stored null keeps the cache empty, so
		// each later call reads storage again.
		if(lastTransactionDetails == null)
			lastTransactionDetails = (Transaction2)OfflineStorage.getInstance().getObject("transaction_details", "last_transaction_details");
		return(lastTransactionDetails);
	}
	
	public void saveLastRefundDetails(Transaction2 details) throws StorageException {
		// Uses the same cache-then-store order as saveLastTransactionDetails, under the
		// "last_refund_details" key.
		lastRefundDetails = details;
		OfflineStorage.getInstance().setObject("transaction_details", "last_refund_details", details);
	}
	
	public Transaction2 getLastRefundDetails() {
		if(lastRefundDetails == null)
			lastRefundDetails = (Transaction2)OfflineStorage.getInstance().getObject("transaction_details", "last_refund_details");
		return(lastRefundDetails);
	}
	
	public void saveLastTransactionIccTags(Vector tags) throws StorageException {
		// Tags are joined as "id,value|id,value". Example: two tags give "9F02,100|5F2A,826". A
		// null Vector stores null, while an empty one stores "".
		String tagValue = null;
		
		if(tags != null) {
			StringBuilder sb = new StringBuilder();
			
			boolean first = true;
			for(ICCTag tag : ((Vector<ICCTag>)tags)) {
				if(first)
					first = false;
				else
					sb.append('|');
				sb.append(tag.getID());
				sb.append(",");
				sb.append(tag.getValue());
			}
			tagValue = sb.toString();
		}
		
		// Stored in the "transaction_data" section, where hasLastTransactionIccTags and
		// getLastTransactionIccTags read it back.
		OfflineStorage.getInstance().setString("transaction_data", "lastTransactionICCTags", tagValue);
	}
	
	public boolean hasLastTransactionIccTags() {
		// A null or empty stored string counts as no tags, so saving an empty Vector reads back as
		// none.
		String tags = OfflineStorage.getInstance().getString("transaction_data", "lastTransactionICCTags", null);
		return((tags != null) && (tags.length() > 0));
	}
	
	public Vector getLastTransactionIccTags() {
		String tags = OfflineStorage.getInstance().getString("transaction_data", "lastTransactionICCTags", null);
		// Returns null rather than an empty Vector when nothing usable is stored.
		if((tags == null) || (tags.length() == 0))
			return(null);
		
		Vector tagsVector = new Vector();
		
		int startPos = 0;
		int endPos = tags.indexOf('|');
		// The string is split on '|' first, then at each entry's first comma, so a value may
		// contain commas, but a '|' inside an id or value would split the entry.
		if(endPos == -1) {
			String id;
			String value;
			int commaPos = tags.indexOf(',');
			id = tags.substring(0, commaPos);
			value = tags.substring(commaPos + 1);
			tagsVector.add(new ICCTag(id, value));
		}
		else {
			// Each pass takes the text up to the next '|'. The loop runs at least once because
			// this branch is only entered when a '|' exists.
			do {
				String tagPair = tags.substring(startPos, endPos);
				String id;
				String value;
				int commaPos = tagPair.indexOf(',');
				id = tagPair.substring(0, commaPos);
				value = tagPair.substring(commaPos + 1);
				tagsVector.add(new ICCTag(id, value));
				startPos = endPos + 1;
				endPos = tags.indexOf('|', startPos);
			} while(endPos != -1);
			// Adds the entry after the last '|', unless the string ends with '|'.
			if(startPos < tags.length()) {
				String tagPair = tags.substring(startPos);
				String id;
				String value;
				int commaPos = tagPair.indexOf(',');
				id = tagPair.substring(0, commaPos);
				value = tagPair.substring(commaPos + 1);
				tagsVector.add(new ICCTag(id, value));
			}
		}
		
		return(tagsVector);
	}
	
	public void setRefundSignatureCheck(String str) throws TmsConfigurationException {
		// Uses the shared four-flag parser; bits 4 and 8 drive needsRefundSignatureCheck.
		AmountConfiguration rsc = parseRefundSignatureFlags(str);
		if(rsc == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.RefundSignatureCheckRequired);
		this.refundSignatureCheck = rsc;
	}
	
	public void setOperatorPinRequiredForVerification(String str) throws TmsConfigurationException {
		// Format "Y,retries" or "N". Example: "Y,3" turns verification on with 3 retries, and "N"
		// turns it off and keeps the old retry count.
		if(str.length() < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
		String[] bits = str.split(",");
		if(bits.length < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
		String value = bits[0];
		if(value.length() != 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
		if((value.equals("Y") == false) && (value.equals("N") == false))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
		// The flag is assigned before the retry count is checked, so "Y" alone or "Y,x" throws
		// after the flag has already become true.
		this.operatorPinRequiredForVerification = value.equals("Y");
		
		if(this.operatorPinRequiredForVerification) {
			// The shortest valid "Y" form is "Y,n", three characters long.
			if(str.length() < 3)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
			if(bits.length < 2)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
			String retries = bits[1];
			if(retries.length() < 1)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
			try {
				this.operatorPinForVerificationNumberOfRetries = Integer.parseInt(retries);
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForVerification);
			}
		}
	}
	
	public boolean isOperatorPinRequiredForVerification() {
		return(operatorPinRequiredForVerification);
	}
	
	public void setOperatorPinRequiredForRefunds(String str) throws TmsConfigurationException {
		// Only the first comma-separated element counts, and it must be "Y" or "N".
		if(str.length() < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForRefunds);
		String[] bits = str.split(",");
		if(bits.length < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForRefunds);
		String value = bits[0];
		if(value.length() != 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForRefunds);
		if((value.equals("Y") == false) && (value.equals("N") == false))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OperatorPinRequiredForRefunds);
		this.operatorPinRequiredForRefunds = value.equals("Y");
	}
	
	public boolean isOperatorPinRequiredForRefunds() {
		return(operatorPinRequiredForRefunds);
	}
	
	public int getOperatorPinRetries() {
		return(operatorPinForVerificationNumberOfRetries);
	}
	
	public void setSoapUsername(String soapUsername) throws TmsConfigurationException {
		// A null name is refused. An empty one keeps the old name but still marks the SOAP history
		// dirty.
		if(soapUsername == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SOAPUsername);
		if(soapUsername.length() == 0) {
			soapHistoryDirty = true;
			return;
		}
		// Names longer than 50 characters are refused before the dirty flag is raised.
		if(soapUsername.length() > 50)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SOAPUsername);
		soapHistoryDirty = true;
		this.soapUsername = soapUsername;
	}
	
	public String getSoapUsername() {
		return(soapUsername);
	}
	
	public void setSoapPassword(String soapPassword) throws TmsConfigurationException {
		// Follows the username rules, with isValidPassword instead of a length limit.
		if(soapPassword == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SOAPPassword);
		if(soapPassword.length() == 0) {
			soapHistoryDirty = true;
			return;
		}
		if(!CardEaseMobileUtils.isValidPassword(soapPassword))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SOAPPassword);
		soapHistoryDirty = true;
		this.soapPassword = soapPassword;
	}
	
	public String getSoapPassword() {
		return(soapPassword);
	}
	
	public boolean isTransactionHistorySupported() {
		// Both SOAP credentials must have been stored; the setters never store an empty string, so
		// non-null here means a real value was set.
		return((soapUsername != null) && (soapPassword != null));
	}
	
	public boolean isTransactionHistorySetUp() {
		// Needs the SOAP credentials and the WebMIS username and password for the mode in use. A
		// null or empty entry in either pair gives false.
		if(!isTransactionHistorySupported()) {
			return(false);
		}
		if(liveMode) {
			if((liveWebMISUsername == null) || (liveWebMISUsername.length() <= 0)) {
				return(false);
			}
			if((liveWebMISPassword == null) || (liveWebMISPassword.length() <= 0)) {
				return(false);
			}
		}
		else {
			if((testWebMISUsername == null) || (testWebMISUsername.length() <= 0)) {
				return(false);
			}
			if((testWebMISPassword == null) || (testWebMISPassword.length() <= 0)) {
				return(false);
			}
		}
		return(true);
	}
	
	public void setOfflineProcessingSupported(String str) throws TmsConfigurationException {
		// Only "0", "2" or an empty string are accepted. "2" turns support on, while "0" and empty
		// turn it off.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineSupport);
		if((str.length() > 0) && (!CardEaseMobileUtils.isNumeric(str)))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineSupport);
		if(str.length() == 1) {
			int offlineInt = 0;
			try {
				offlineInt = Integer.parseInt(str);
			} catch(NumberFormatException nfe) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineSupport);
			}
			// "1" passes the numeric check but is refused here.
			if((offlineInt != 0) && (offlineInt != 2))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineSupport);
			if(offlineInt == 0)
				this.offlineProcessingSupported = false;
			else
				this.offlineProcessingSupported = true;
		}
		else
			this.offlineProcessingSupported = false;
	}
	
	public boolean isOfflineProcessingSupported() {
		return(offlineProcessingSupported);
	}
	
	public void setOfflineAuthsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineAuthsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.offlineAuthsSupported = true;
			else if(c == 'N')
				this.offlineAuthsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineAuthsSupported);
		}
		else
			this.offlineAuthsSupported = false;
	}
	
	public boolean isOfflineAuthsSupported() {
		return(offlineAuthsSupported);
	}
	
	public void setFullIccRefundsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false; isFullIccRefundsDisabled reports
		// the opposite.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FullIccRefundsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.fullIccRefundsSupported = true;
			else if(c == 'N')
				this.fullIccRefundsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FullIccRefundsSupported);
		}
		else
			this.fullIccRefundsSupported = false;
	}
	
	public boolean isFullIccRefundsDisabled() {
		return(!fullIccRefundsSupported);
	}
	
	public void setForcedAcceptanceSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.ForcedAcceptanceSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.forcedAcceptanceSupported = true;
			else if(c == 'N')
				this.forcedAcceptanceSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.ForcedAcceptanceSupported);
		}
		else
			this.forcedAcceptanceSupported = false;
	}
	
	public boolean isForcedAcceptanceSupported() {
		return(forcedAcceptanceSupported);
	}
	
	public void setFloorLimits(String str) throws TmsConfigurationException {
		// Needs four numeric values; seven characters is the shortest possible form, "0,0,0,0".
		// String.split drops trailing empty fields, so "1,2,3," has three parts and fails.
		if(str.length() < 7)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimits);
		String[] strs = str.split(",");
		if(strs.length != 4)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimits);
		for(String limit : strs)
			if(!CardEaseMobileUtils.isNumeric(limit))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimits);
		try {
			// Order is EMV, magstripe, contactless EMV, contactless magstripe. Example:
			// "5000,0,3000,0". A value too large for an int becomes a FloorLimits error.
			this.emvFloorLimit = Integer.parseInt(strs[0]);
			this.magstripeFloorLimit = Integer.parseInt(strs[1]);
			this.contactlessEmvFloorLimit = Integer.parseInt(strs[2]);
			this.contactlessMagstripeFloorLimit = Integer.parseInt(strs[3]);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.FloorLimits);
		}
	}
	
	public int getMagstripeFloorLimit() {
		return(magstripeFloorLimit);
	}
	
	public int getOfflineStorageLimit() {
		return(offlineStorageLimit);
	}
	
	public void setOfflineTransactionVolumeLimits(String str) throws TmsConfigurationException {
		// Needs "count,amount"; three characters is the shortest form, "0,0".
		if(str.length() < 3)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineTransactionVolumeLimits);
		String[] strs = str.split(",");
		if(strs.length != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineTransactionVolumeLimits);
		for(String limit : strs) {
			// A single leading minus is allowed, so "-1,-1" passes, but "--1" fails the numeric
			// check on "-1".
			if(limit.startsWith("-")) {
				if(!CardEaseMobileUtils.isNumeric(limit.substring(1)))
					throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineTransactionVolumeLimits);
			}
			else {
				if(!CardEaseMobileUtils.isNumeric(limit))
					throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineTransactionVolumeLimits);
			}
		}
		try {
			offlineStoredRequestsLimit = Integer.parseInt(strs[0]);
			offlineAmountLimit = Integer.parseInt(strs[1]);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineTransactionVolumeLimits);
		}
	}
	
	public int getOfflineStoredRequestsLimit() {
		return(offlineStoredRequestsLimit);
	}

	public int getOfflineAmountLimit() {
		return(offlineAmountLimit);
	}
	
	public void setOfflineRequestRetryMinimumTimeInterval(String str) throws TmsConfigurationException {
		// The minimum interval is stored in offlineRequestRetryPeriod.
		if(str.length() < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMinimumTimeInterval);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMinimumTimeInterval);
		try {
			offlineRequestRetryPeriod = Integer.parseInt(str);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMinimumTimeInterval);
		}
	}
	
	public void setOfflineRequestRetryMaximumTimeInterval(String str) throws TmsConfigurationException {
		if(str.length() < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMaximumTimeInterval);
		if(!CardEaseMobileUtils.isNumeric(str))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMaximumTimeInterval);
		try {
			// The maximum interval is stored in offlineStorageLimit, which getOfflineStorageLimit
			// returns.
			offlineStorageLimit = Integer.parseInt(str);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.OfflineRequestRetryMaximumTimeInterval);
		}
	}
	
	public int getOfflineRequestRetryPeriod() {
		return(offlineRequestRetryPeriod);
	}

	public void setMaximumAmount(String str) throws TmsConfigurationException {
		// An empty string resets to the "-1" sentinel. Otherwise the text must pass isValidAmount
		// and must not parse to a negative number.
		if(str.length() == 0)
			maximumAmount = "-1";
		else if(CardEaseMobileUtils.isValidAmount(str)) {
			try {
				// The original text is kept, not the parsed double, so the later minor-unit
				// conversion works from the same string.
				double number = Double.parseDouble(str);
				if(number < 0)
					throw new TmsConfigurationException(TmsConfigurationErrorCode.MaximumAmount);
				maximumAmount = str;
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MaximumAmount);
			}
		}
		else
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MaximumAmount);
	}
	
	public int getMaximumAmountMinorUnits() {
		// The sentinel returns -1 without reading currency. Any other value needs a non-null
		// currency for its exponent.
		if(maximumAmount.equals("-1"))
			return(-1);
		return(CardEaseMobileUtils.scaleToMinorUnits(maximumAmount, currency.getExponent()));
	}
	
	public void setMinimumAmount(String str) throws TmsConfigurationException {
		// Uses the same rules as setMaximumAmount.
		if(str.length() == 0)
			minimumAmount = "-1";
		else if(CardEaseMobileUtils.isValidAmount(str)) {
			try {
				double number = Double.parseDouble(str);
				if(number < 0)
					throw new TmsConfigurationException(TmsConfigurationErrorCode.MinimumAmount);
				minimumAmount = str;
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MinimumAmount);
			}
		}
		else
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MinimumAmount);
	}
	
	public int getMinimumAmountMinorUnits() {
		// Uses the same sentinel handling as getMaximumAmountMinorUnits.
		if(minimumAmount.equals("-1"))
			return(-1);
		return(CardEaseMobileUtils.scaleToMinorUnits(minimumAmount, currency.getExponent()));
	}
	
	public void setCardDataInputCapability(String str) throws TmsConfigurationException {
		// Uses the four-flag parser shared with the refund signature and amount-confirmation
		// settings.
		AmountConfiguration ccsc = parseRefundSignatureFlags(str);
		if(ccsc == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.CardDataInputCapability);
		this.cardDataInputCapability = ccsc;
	}
	
	public boolean hasCardDataInputBit1() {
		// Bit 1 and bit 2 are tested separately, while bits 4 and 8 are merged in
		// hasCardDataInputBit3Or4.
		return((cardDataInputCapability.flags & 1) == 1);
	}
	
	public boolean hasCardDataInputBit2() {
		return((cardDataInputCapability.flags & 2) == 2);
	}
	
	public boolean hasCardDataInputBit3Or4() {
		return(((cardDataInputCapability.flags & 4) == 4) || ((cardDataInputCapability.flags & 8) == 8));
	}
	
	public String getInputCapabilityCode() {
		// The code equals 2 for on-device tipping plus 1 for no-CVM refunds. Example: tipping on
		// and no-CVM refunds off gives "2".
		TippingSettings tippingSettings = TippingSettings.INSTANCE;
		if(tippingSettings.isTipOnDevice() && isNoCvmRefundsSupported())
			return("3");
		else if(tippingSettings.isTipOnDevice())
			return("2");
		else if(isNoCvmRefundsSupported())
			return("1");
		return("0");
	}
	
	public String getOnDeviceTippingCode() {
		// Reads TippingSettings, not onDeviceTippingSupported.
		if(TippingSettings.INSTANCE.isTipOnDevice())
			return("1");
		return("0");
	}
	
	public void setMagstripeAccountTypes(String str) throws TmsConfigurationException {
		// Needs "credit,debit" with two numeric values; three characters is the shortest form.
		if(str.length() < 3)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MagstripeAccountTypesSupported);
		String[] strs = str.split(",");
		if(strs.length != 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MagstripeAccountTypesSupported);
		for(String typeStr : strs) {
			if(!CardEaseMobileUtils.isNumeric(typeStr))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MagstripeAccountTypesSupported);
		}
		// Only "1" means supported. Other digits such as "2" pass validation but count as off.
		magstripeCreditSupported = strs[0].equals("1");
		magstripeDebitSupported = strs[1].equals("1");
	}
	
	public boolean isMagstripeCreditSupported() {
		return(magstripeCreditSupported);
	}
	
	public boolean isMagstripeDebitSupported() {
		return(magstripeDebitSupported);
	}
	
	public boolean isMagstripeSupported() {
		return((magstripeCreditSupported) || (magstripeDebitSupported));
	}
	
	public void setPartialApprovalsSupported(String str) throws TmsConfigurationException {
		// Uses the Y/N rule, with an empty string meaning false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PartialApprovalsSupported);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == 'Y')
				this.partialApprovalsSupported = true;
			else if(c == 'N')
				this.partialApprovalsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.PartialApprovalsSupported);
		}
		else
			this.partialApprovalsSupported = false;
	}
	
	public boolean isPartialApprovalsSupported() {
		return(partialApprovalsSupported);
	}
	
	public void setPartialApprovalsAutoconfirm(String str) throws TmsConfigurationException {
		// This flag uses '1' for false and '2' for true, not Y/N; an empty string means false.
		if(str.length() > 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PartialApprovalsCompletionSupport);
		if(str.length() == 1) {
			char c = str.charAt(0);
			if(c == '1')
				this.partialApprovalsAutoconfirmSupported = false;
			else if(c == '2')
				this.partialApprovalsAutoconfirmSupported = true;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.PartialApprovalsCompletionSupport);
		}
		else
			this.partialApprovalsAutoconfirmSupported = false;
	}
	
	public boolean isPartialApprovalsAutoconfirmSupported() {
		return(partialApprovalsAutoconfirmSupported);
	}
	
	public String getMerchantAccountValue(final String name) {
		// Picks the card account by name and the current currency, and returns that account's
		// merchant number.
		if(getMerchantAccounts() != null)
			return(merchantAccounts.selectAccount(name, null, PaymentMethod.Card, currency).getMerchant().getNumber());
		
		return(null);
	}
	
	public String getMerchantAccountField(final String name) {
		// Same account selection, but returns the merchant's name.
		if(getMerchantAccounts() != null)
			return(merchantAccounts.selectAccount(name, null, PaymentMethod.Card, currency).getMerchant().getName());
		
		return(null);
	}
	
	public void setTestReceiptSelectors(String str) throws TmsConfigurationException {
		// Null or empty clears both overrides. Otherwise the first two comma-separated elements
		// are used and any more are ignored.
		if((str == null) || (str.length() <= 0)) {
			testReceiptSelectorAcquirerOverride = null;
			testReceiptSelectorProviderOverride = null;
		}
		else {
			String[] elements = str.split(",");
			if(elements.length < 2)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.TestReceiptSelectorOverride);
			testReceiptSelectorAcquirerOverride = elements[0];
			testReceiptSelectorProviderOverride = elements[1];
		}
	}
	
	public String getTestReceiptSelectorAcquirerOverride() {
		return(testReceiptSelectorAcquirerOverride);
	}
	
	public String getTestReceiptSelectorProviderOverride() {
		return(testReceiptSelectorProviderOverride);
	}

	public void setTippingSupported(String str) throws TmsConfigurationException {
		// Format "onDevice,endOfDay" where only "1" means on. Example: "1,0" enables on-device
		// tipping only.
		if((str == null) || (str.length() <= 0))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TippingSupported);
		String[] elements = str.split(",");
		if(elements.length < 2)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TippingSupported);
		onDeviceTippingSupported = elements[0].equals("1");
		endOfDayTippingSupported = elements[1].equals("1");
	}
	
	public boolean isEndOfDayTippingSupported() {
		return(endOfDayTippingSupported);
	}
	
	public CardEaseMobileTippingEnum isGratuitySupportAvailable() {
		// Combines the two tipping flags; both on gives Both.
		if(onDeviceTippingSupported && endOfDayTippingSupported)
			return(CardEaseMobileTippingEnum.Both);
		else if(onDeviceTippingSupported)
			return(CardEaseMobileTippingEnum.OnDevice);
		else if(endOfDayTippingSupported)
			return(CardEaseMobileTippingEnum.EndOfDay);
		return(CardEaseMobileTippingEnum.None);
	}
	
	public boolean isMobilePos() {
		return(mobilePos);
	}
	
	public void setMobilePos(String str) throws TmsConfigurationException {
		// Null or empty means true. Otherwise the first element must be exactly "Y" or "N".
		if((str == null) || (str.length() <= 0)) {
			mobilePos = true;
		}
		else {
			String[] elements = str.split(",");
			if(elements[0].length() > 1)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MobilePos);
			if(elements[0].equals("Y"))
				mobilePos = true;
			else if(elements[0].equals("N"))
				mobilePos = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.MobilePos);
		}
	}
	
	public void setMerchantAccounts(String str) throws TmsConfigurationException {
		// Null or empty text is refused before parsing.
		if((str == null) || (str.length() == 0))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantAccounts);
		
		// The field is overwritten before the null check. A parse failure leaves merchantAccounts
		// null while merchantAccountsString keeps the old text, so getMerchantAccounts re-parses
		// that text later.
		merchantAccounts = MerchantAccountConfig.parse(str);
		if(merchantAccounts == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.MerchantAccounts);
		merchantAccountsString = str;
	}
	
	public MerchantAccountConfig getMerchantAccounts() {
		// Parses lazily. If the parse fails, the string is cleared so later calls do not try
		// again, and null is returned.
		if((merchantAccounts == null) && (merchantAccountsString != null) && (merchantAccountsString.length() > 0)) {
			merchantAccounts = MerchantAccountConfig.parse(merchantAccountsString);
			if(merchantAccounts == null)
				merchantAccountsString = null;
		}
		
		return(merchantAccounts);
	}
	
	public void setTerminalConfigurationString(String str) throws TmsConfigurationException {
		// Follows the same pattern as setMerchantAccounts: a failed parse nulls the object and
		// keeps the old string.
		if((str == null) || (str.length() == 0))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalConfigurationFormat);
		
		terminalConfiguration = TerminalConfigurationHolder.parse(str);
		if(terminalConfiguration == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalConfigurationFormat);
		terminalConfigurationString = str;
	}
	
	public TerminalConfigurationHolder getTerminalConfiguration() {
		// Lazy parse with the same clear-on-failure rule as getMerchantAccounts.
		if((terminalConfiguration == null) && (terminalConfigurationString != null) && (terminalConfigurationString.length() > 0)) {
			terminalConfiguration = TerminalConfigurationHolder.parse(terminalConfigurationString);
			if(terminalConfiguration == null)
				terminalConfigurationString = null;
		}
		
		return(terminalConfiguration);
	}
	
	// Format: <timeout>[,<Y|N enabled>]
	public void setPinPadConnectionTimeoutValue(String str) throws TmsConfigurationException {
		// Null or empty restores the defaults, a timeout of 300 with the timeout enabled.
		if((str == null) || (str.length() <= 0)) {
			pinPadConnectionTimeout = 300;
			pinPadConnectionTimeoutEnabled = true;
			return;
		}
		String[] elements = str.split(",");
		// "-1" is let through besides plain digits. Example: "120,N" sets 120 with the timeout
		// disabled.
		if(!CardEaseMobileUtils.isNumeric(elements[0]) && !elements[0].equals("-1"))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PinPadConnectionTimeout);
		try {
			pinPadConnectionTimeout = Integer.parseInt(elements[0]);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.PinPadConnectionTimeout);
		}
		// A second element that is not exactly one character, as in "120,NO", or no second element
		// at all, leaves the timeout enabled.
		if((elements.length > 1) && (elements[1].length() == 1)) {
			char c = elements[1].charAt(0);
			if(c == 'Y')
				pinPadConnectionTimeoutEnabled = true;
			else if(c == 'N')
				pinPadConnectionTimeoutEnabled = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.PinPadConnectionTimeout);
		}
		else
			pinPadConnectionTimeoutEnabled = true;
	}
	
	public boolean isPinPadConnectionTimeoutEnabled() {
		return(pinPadConnectionTimeoutEnabled);
	}
	
	public int getPinPadConnectionTimeout() {
		return(pinPadConnectionTimeout);
	}

	public void setPointOfInteraction(PointOfInteraction poiInformation) {
		// setPinPad clears this value; commit() persists it as an object under "poiInformation".
		this.poiInformation = poiInformation;
	}
	
	public PointOfInteraction getPointOfInteraction() {
		return(poiInformation);
	}
	
	public RKIKeyAvailableStatus getRkiKeyAvailable() {
		return(rkiKeyAvailable);
	}
	
	public void setRkiKeyAvailable(String str) throws TmsConfigurationException {
		// Only a first element of exactly "Y" gives available; "N" or any other text gives
		// unavailable. "," splits into no elements and is refused.
		if((str == null) || (str.length() == 0))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.RkiKeyAvailable);
		String[] elements = str.split(",");
		if(elements.length < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.RkiKeyAvailable);
		if(elements[0].equals("Y"))
			rkiKeyAvailable = RKIKeyAvailableStatus.available;
		else
			rkiKeyAvailable = RKIKeyAvailableStatus.unavailable;
	}
	
	public CardEaseMobileCommonDebitMode getCommonDebitMode() {
		// Values other than 0, 1 and 2, which setUsCommonDebitMode does accept, map to
		// ApplicationSelection.
		switch(usCommonDebitMode) {
			case 0:		return(CardEaseMobileCommonDebitMode.ApplicationSelection);
			case 1:		return(CardEaseMobileCommonDebitMode.CommonAid);
			case 2:		return(CardEaseMobileCommonDebitMode.GlobalAid);
		}
		return(CardEaseMobileCommonDebitMode.ApplicationSelection);
	}
	
	public void setUsCommonDebitMode(String str) throws TmsConfigurationException {
		// Every comma-separated element must be numeric, but only the first is used.
		if((str == null) || (str.length() < 1))
			throw new TmsConfigurationException(TmsConfigurationErrorCode.USCommonDebitMode);
		String[] elements = str.split(",");
		if(elements.length < 1)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.USCommonDebitMode);
		for(String element : elements) {
			if(!CardEaseMobileUtils.isNumeric(element))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.USCommonDebitMode);
		}
		try {
			// No range check is made, so "5" is stored and getCommonDebitMode reads it as
			// ApplicationSelection.
			usCommonDebitMode = Integer.parseInt(elements[0]);
		}
		catch(NumberFormatException e) {
			throw new TmsConfigurationException(TmsConfigurationErrorCode.USCommonDebitMode);
		}
	}
	
	public boolean needsRefundSignatureCheck() {
		// Example: flags 5 (bits 1 and 4) gives true, and flags 3 gives false.
		return(((refundSignatureCheck.flags & 4) == 4) || ((refundSignatureCheck.flags & 8) == 8));
	}
	
	public boolean isRefundSignatureCheckFlag1() {
		return((refundSignatureCheck.flags & 1) == 1);
	}
	
	public boolean isRefundSignatureCheckFlag2() {
		return((refundSignatureCheck.flags & 2) == 2);
	}
	
	public AmountConfiguration getRefundAmountConfirmation() {
		return(refundAmountConfirmation);
	}
	
	public void setRefundAmountConfirmation(String str) throws TmsConfigurationException {
		// Same four-flag format as the refund signature setting.
		AmountConfiguration rac = parseRefundSignatureFlags(str);
		if(rac == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.RefundAmountConfirmationRequired);
		this.refundAmountConfirmation = rac;
	}
	
	public AmountConfiguration getSaleAmountConfirmation() {
		return(saleAmountConfirmation);
	}
	
	public void setSaleAmountConfirmation(String str) throws TmsConfigurationException {
		// Same four-flag format as the refund signature setting.
		AmountConfiguration sac = parseRefundSignatureFlags(str);
		if(sac == null)
			throw new TmsConfigurationException(TmsConfigurationErrorCode.SaleAmountConfirmationRequired);
		this.saleAmountConfirmation = sac;
	}
	
	public void setDeferredAuthsSupported(String str) throws TmsConfigurationException {
		// Null or empty means false. Otherwise the first element must be exactly "Y" or "N".
		if((str == null) || (str.length() <= 0)) {
			deferredAuthsSupported = false;
		}
		else {
			String[] elements = str.split(",");
			if(elements[0].length() > 1)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.DeferredAuthsSupported);
			if(elements[0].equals("Y"))
				deferredAuthsSupported = true;
			else if(elements[0].equals("N"))
				deferredAuthsSupported = false;
			else
				throw new TmsConfigurationException(TmsConfigurationErrorCode.DeferredAuthsSupported);
		}
	}
	
	public boolean isDeferredAuthsSupported() {
		return(deferredAuthsSupported);
	}
	
	public void setDeferredAuthRequestPeriod(String str) throws TmsConfigurationException {
		// The argument must not be null, because its length is read first. An empty string
		// restores 86,400.
		if(str.length() <= 0) {
			deferredAuthRequestPeriod = 24 * 60 * 60;
		}
		else {
			String[] elements = str.split(",");
			try {
				// Only the first element is parsed, and any int, including a negative one, is
				// accepted.
				deferredAuthRequestPeriod = Integer.parseInt(elements[0]);
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.DeferredAuthRequestPeriod);
			}
		}
	}
	
	public int getDeferredAuthRequestPeriod() {
		return(deferredAuthRequestPeriod);
	}
	
	public void setDeferredAuthDeclineRetryPeriodValue(String str) throws TmsConfigurationException {
		// The argument must not be null, because its length is read first. An empty string
		// restores 28,800, and the first element is parsed without a range check.
		if(str.length() <= 0) {
			deferredAuthDeclineRetryPeriod = 8 * 60 * 60;
		}
		else {
			String[] elements = str.split(",");
			try {
				deferredAuthDeclineRetryPeriod = Integer.parseInt(elements[0]);
			}
			catch(NumberFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.DeferredAuthDeclineRetryPeriod);
			}
		}
	}
	
	public int getDeferredAuthDeclineRetryPeriod() {
		return(deferredAuthDeclineRetryPeriod);
	}
	
	public void setRequestQueueRandomTimeInterval(String str) throws TmsConfigurationException {
		// Null or empty restores 60. Otherwise the first element goes through parseDuration, and
		// an IntervalFormatException becomes a configuration error.
		if((str == null) || (str.length() <= 0)) {
			requestQueueRandomTimeInterval = 60;
		}
		else {
			String[] elements = str.split(",");
			try {
				requestQueueRandomTimeInterval = CardEaseMobileUtils.parseDuration(elements[0]);
			}
			catch(IntervalFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.RequestQueueRandomTimeInterval);
			}
		}
	}
	
	public int getRequestQueueRandomTimeInterval() {
		return(requestQueueRandomTimeInterval);
	}
	
	public void setRequestQueueMinimumTimeInterval(String str) throws TmsConfigurationException {
		// Same parsing as the random interval, with a default of 60.
		if((str == null) || (str.length() <= 0)) {
			requestQueueMinimumTimeInterval = 60;
		}
		else {
			String[] elements = str.split(",");
			try {
				requestQueueMinimumTimeInterval = CardEaseMobileUtils.parseDuration(elements[0]);
			}
			catch(IntervalFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.RequestQueueMinimumTimeInterval);
			}
		}
	}
	
	public int getRequestQueueMinimumTimeInterval() {
		return(requestQueueMinimumTimeInterval);
	}
	
	public void setRequestQueueMaximumTimeInterval(String str) throws TmsConfigurationException {
		// Same parsing as the random interval, with a default of 7200.
		if((str == null) || (str.length() <= 0)) {
			requestQueueMaximumTimeInterval = 7200;
		}
		else {
			String[] elements = str.split(",");
			try {
				requestQueueMaximumTimeInterval = CardEaseMobileUtils.parseDuration(elements[0]);
			}
			catch(IntervalFormatException e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.RequestQueueMaximumTimeInterval);
			}
		}
	}
	
	public int getRequestQueueMaximumTimeInterval() {
		return(requestQueueMaximumTimeInterval);
	}	
	
	public void setOperationHeadTimeout(String str) throws TmsConfigurationException {
		// Null or empty restores 10000. Any exception from parsing the first element becomes a
		// configuration error.
		if((str == null) || (str.length() <= 0)) {
			operationHeadTimeout = 10000;
		}
		else {
			String[] elements = str.split(",");
			try {
				operationHeadTimeout = Integer.parseInt(elements[0]);
			}
			catch(Exception e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.operationHeadTimeout);
			}
		}
	}
	
	public int getOperationHeadTimeout() {
		return(operationHeadTimeout);
	}
	
	public void setOperationPostTimeout(String str) throws TmsConfigurationException {
		// Same handling as setOperationHeadTimeout, with a default of 10000.
		if((str == null) || (str.length() <= 0)) {
			operationPostTimeout = 10000;
		}
		else {
			String[] elements = str.split(",");
			try {
				operationPostTimeout = Integer.parseInt(elements[0]);
			}
			catch(Exception e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.operationPostTimeout);
			}
		}
	}
	
	public int getOperationPostTimeout() {
		return(operationPostTimeout);
	}
	
	public void setTransferModePullIntervalTimeout(String str) throws TmsConfigurationException {
		// Same handling, with a default of 5000; failures are reported as operationPollTimeout.
		if((str == null) || (str.length() <= 0)) {
			transferModePullIntervalTimeout = 5000;
		}
		else {
			String[] elements = str.split(",");
			try {
				transferModePullIntervalTimeout = Integer.parseInt(elements[0]);
			}
			catch(Exception e) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.operationPollTimeout);
			}
		}
	}
	
	public int getTransferModePullIntervalTimeout() {
		return(transferModePullIntervalTimeout);
	}
	
	// Four comma separated "1"/"0" values mapped onto flag bits 1, 2, 4 and 8
	public final AmountConfiguration parseRefundSignatureFlags(String str) {
		// Fewer than four elements, or any non-numeric element, gives null. Elements after the
		// fourth are checked but ignored. Example: "1,0,1,0" sets bits 1 and 4 for flags 5, and
		// "1,0,1," splits into three parts and gives null.
		String[] elements = str.split(",");
		if(elements.length < 4)
			return(null);
		for(String element : elements) {
			if(CardEaseMobileUtils.isNumeric(element) == false)
				return(null);
		}
		
		AmountConfiguration rac = new AmountConfiguration();
		// Only "1" sets a bit; other digits count as off.
		if(elements[0].equals("1"))
			rac.flags |= 1;
		if(elements[1].equals("1"))
			rac.flags |= 2;
		if(elements[2].equals("1"))
			rac.flags |= 4;
		if(elements[3].equals("1"))
			rac.flags |= 8;
		
		return(rac);
	}
	
	public void setPhoneNumberPrefixes(String str) throws TmsConfigurationException {
		// Empty restores "0" and "44". Otherwise the format is "callingCode,trunkPrefix".
		if(str.length() == 0) {
			phoneNumberTrunkPrefix = "0";
			phoneNumberInternationalCallingCode = "44";
		}
		else {
			String[] parts = str.split(",", -1);			// -1 keeps trailing blanks from being stripped out
			if(parts.length < 2)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.InternationalDiallingCode);
			// The calling code must be 1 to 7 digits. It is assigned before the trunk prefix is
			// checked, so a bad trunk prefix leaves the new calling code in place.
			String code = parts[0];
			if((code.length() == 0) || (code.length() > 7))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.InternationalDiallingCode);
			else if(!CardEaseMobileUtils.isNumeric(code))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.InternationalDiallingCode);
			phoneNumberInternationalCallingCode = code;

			code = parts[1];
			// The trunk prefix may be empty or 1 to 2 digits. Example: "1," gives calling code "1"
			// and trunk prefix "".
			if((code.length() != 0) && ((code.length() > 2) || (!CardEaseMobileUtils.isNumeric(code))))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.InternationalDiallingCode);
			phoneNumberTrunkPrefix = code;
		}
	}
	
	public String getPhoneNumberTrunkPrefix() {
		return(phoneNumberTrunkPrefix);
	}
	
	public String getPhoneNumberInternationalCallingCode() {
		return(phoneNumberInternationalCallingCode);
	}
	
	public boolean isTerminalEnabled() {
		// Both status checks come from TmsState, not from any field of this object.
		return(TmsState.getInstance().isTerminalState());
	}
	
	public boolean isApplicationUpdateRequired() {
		return(TmsState.getInstance().isApplicationUpdateRequired());
	}
	
	public byte[] getFileBytes(final String fileName, final FileCategory fileCategory, final String hash) {
		String pinPadAddr = getPinPadAddress();
		// Without a non-empty pinpad address, meaning no USB address or Bluetooth name for the
		// current connection, no file is looked up.
		if((pinPadAddr == null) || (pinPadAddr.length() < 1))
			return(null);
		// Files are kept per pinpad type, so the same name can map to different stored data for
		// different pinpads.
		return(OfflineStorage.getInstance().readFile(fileName, fileCategory, hash, getPinPadType()));
	}
	
	public String getFileContent(final String fileName, final FileCategory fileCategory) {
		String pinPadAddr = getPinPadAddress();
		if((pinPadAddr == null) || (pinPadAddr.length() < 1))
			return(null);
		// Returns what OfflineStorage.getFilename gives for this name, category and pinpad type.
		return(OfflineStorage.getInstance().getFilename(fileName, fileCategory, getPinPadType(), null));
	}
	
	public HashMap getFileList(FileCategory fileCategory) {
		String pinPadAddr = getPinPadAddress();
		// Needs a pinpad address like the other file getters, and returns OfflineStorage's
		// identifier-to-version map for the category and pinpad type.
		if((pinPadAddr == null) || (pinPadAddr.length() < 1))
			return(null);
		HashMap hashMap = new HashMap();
		return(OfflineStorage.getInstance().getIdentifierVersions(fileCategory, getPinPadType()));
	}
	
	public HashMap getFileEntries(FileCategory fileCategory) {
		String pinPadAddr = getPinPadAddress();
		// Same address check, returning OfflineStorage's file-name-to-version map.
		if((pinPadAddr == null) || (pinPadAddr.length() < 1))
			return(null);
		HashMap hashMap = new HashMap();
		return(OfflineStorage.getInstance().getFilenameVersions(fileCategory, getPinPadType()));
	}
	
	public byte[] getKernelBytes() {
		// The three byte getters pass a null hash and use the categories their setters stored
		// with.
		return(getFileBytes("kernel", FileCategory.Software, null));
	}
	
	public byte[] getIccAppsBytes() {
		return(getFileBytes("iccApps", FileCategory.Configuration, null));
	}
	
	public byte[] getCaKeysBytes() {
		return(getFileBytes("caKeys", FileCategory.Configuration, null));
	}

	// Stores the Base64 encoded file, or removes it when neither data nor hash is given
	public void storeFile(
			final String fileName,
			final FileCategory fileCategory,
			final String fileData,
			final String fileHash,
			final String pinPadFilename,
			final PinPadType pinPadType
			) throws TmsConfigurationException, StorageException {
		// The store path runs for non-empty data or any non-null hash. With empty data and a null
		// hash, an existing file of that name, category and pinpad type is deleted instead.
		if(((fileData != null) && (fileData.length() >= 1)) || (fileHash != null)) {
			// A non-empty hash with no data is refused, so a file is never recorded with a hash
			// but without content.
			if((fileHash != null) && (!fileHash.isEmpty()) && ((fileData == null) || (fileData.isEmpty())))
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileDataNotFound);
			
			byte[] bytes;
			try {
				// A decode failure is reported as FileDecodeError, separate from the per-file
				// codes the callers use.
				bytes = Base64.decode(fileData, 4);
			}
			catch(IOException ioe) {
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileDecodeError);
			}
			// Same digit-count rule as the callers: decoded lengths of 100,000,000 bytes or more
			// are refused.
			int fileSizeSize = (Long.toString(bytes.length)).length();
			if(fileSizeSize > 8)
				throw new TmsConfigurationException(TmsConfigurationErrorCode.FileSizeTooLarge);

			// The decoded bytes, not the Base64 text, are written, together with the hash and the
			// pinpad file name.
			OfflineStorage.getInstance().storeFile(fileName, fileCategory, bytes, fileHash, pinPadFilename, pinPadType);
			Log.d("CardEaseMobileProperties", String.format("InsertFile [Name:%s] [Size:%d]", fileName, bytes.length));
			return;
		}
		
		// Remove the data
		if(OfflineStorage.getInstance().hasFile(fileName, fileCategory, pinPadType))
			OfflineStorage.getInstance().deleteFile(fileName, fileCategory, pinPadType);
	}

	/** Makes the configuration the TMS sent the shared one and stores it, credentials included. */
	public void applyTmsConfiguration() throws TmsConfigurationException, StorageException {
		// Passing true makes commit() also run save(), so the common fields are copied and written
		// too.
		commit(true);
	}

	/** Whether a TMS configuration has been applied. */
	public void setTmsConfigured(boolean tmsConfigured) {
		// The flag stays on this object only, because it is not copied or persisted.
		this.tmsConfigured = tmsConfigured;
	}

	// Copies the TMS configuration into the shared instance and persists it
	public void commit(boolean saveCommon) throws StorageException {
		// Copying into the shared instance comes first, so readers of instance see the new values
		// even if a later storage write fails.
		copyAll(this, instance);
		TmsState tmsState = TmsState.getInstance();
		// The flag is cleared after the update is requested, so the save() call below does not
		// request it a second time.
		if(cmUpdatePending) {
			tmsState.requireFullConfigUpdate();
			cmUpdatePending = false;
		}
		// TmsState is saved whether or not an update was requested.
		tmsState.save();
		// Disposing the history makes later history use start from the new credentials; the flag
		// itself stays set.
		if(soapHistoryDirty)
			SOAPTransactionHistory.dispose();
		
		OfflineStorage pp = OfflineStorage.getInstance();
		// All configuration keys are written in one storage transaction, marked successful just
		// before it ends.
		pp.beginTransaction();
		// Each key must match the one the constructor reads, or a value would be written but never
		// loaded back.
		pp.setString("properties", "serverUrl", serverUrl);
		pp.setString("properties", "webMisUrl", webMisUrl);
		pp.setString("properties", "webMisEmail", webMisEmailAddress);
		pp.setInt("properties", "serverTimeout", serverTimeout);
		pp.setBoolean("properties", "receiptCopyToSelf", receiptCopyToSelf);
		pp.setString("properties", "receiptHeader", receiptHeader);
		pp.setString("properties", "receiptFooter", receiptFooter);
		pp.setReceiptCopyToEmailAddresses("properties", stringList);
		pp.setString("properties", "countryCode", countryCode);
		pp.setString("properties", "merchantCategoryCode", merchantCategoryCode);
		pp.setString("properties", "merchantNameAddress", merchantNameAddress);
		pp.setString("properties", "constraintChecks", constraintChecks);
		pp.setString("properties", "terminalSerialNumber", terminalSerialNumber);
		pp.setString("properties", "terminalType", terminalType);
		pp.setString("properties", "terminalCapabilities", terminalCapabilities);
		pp.setString("properties", "terminalAdditionalCapabilities", terminalAdditionalCapabilities);
		pp.setString("properties", "transactionCategoryCode", transactionCategoryCode);
		pp.setString("properties", "timeOut1", timeOut1);
		pp.setString("properties", "timeOut2", timeOut2);
		pp.setString("properties", "timeOut3", timeOut3);
		pp.setString("properties", "terminalLanguage", terminalLanguage);
		pp.setString("properties", "acquirerIdentifier", acquirerIdentifier);
		pp.setString("properties", "terminalIdentifier", terminalIdentifier);
		pp.setString("properties", "merchantIdentifier", merchantIdentifier);
		pp.setApplicationData("properties", iccTacSets);
		pp.setString("properties", "defaultForceOnline", defaultForceOnline);
		pp.setPairs("properties", "forceOnlineSet", forceOnlineSet);
		pp.setString("properties", "defaultRandomTargetPercentage", defaultRandomTargetPercentage);
		pp.setPairs("properties", "randomTargetPercentageSet", randomTargetPercentageSet);
		pp.setString("properties", "defaultMaxRandomTargetPercentage", defaultMaxRandomTargetPercentage);
		pp.setPairs("properties", "maxRandomTargetPercentageSet", maxRandomTargetPercentageSet);
		pp.setString("properties", "defaultRandomThresholdValue", defaultRandomThresholdValue);
		pp.setPairs("properties", "randomThresholdValueSet", randomThresholdValueSet);
		pp.setString("properties", "defaultFloorLimit", defaultFloorLimit);
		pp.setPairs("properties", "floorLimitSet", floorLimitSet);
		pp.setString("properties", "defaultTdol", defaultTdol);
		pp.setPairs("properties", "tdolSet", tdolSet);
		pp.setString("properties", "defaultDdol", defaultDdol);
		pp.setPairs("properties", "ddolSet", ddolSet);
		pp.setString("properties", "posModeEntryCode", posModeEntryCode);
		pp.setString("properties", "processType", processType);
		pp.setBoolean("properties", "signatureCaptureSupported", signatureCaptureSupported);
		pp.setBoolean("properties", "signatureCheckRequired", signatureCheckRequired);
		pp.setBoolean("properties", "signatureCheckRequiredWhenNoCvm", signatureCheckRequiredWhenNoCvm);
		pp.setBoolean("properties", "noCvmRefundsSupported", noCvmRefundsSupported);
		pp.setString("properties", "defaultTerminalRiskManagementData", defaultTerminalRiskManagementData);
		pp.setPairs("properties", "terminalRiskManagementDataSet", terminalRiskManagementDataSet);
		pp.setBoolean("properties", "outputDebugging", outputDebugging);
		pp.setBoolean("properties", "simulateCommsFailure", simulateCommsFailure);
		pp.setString("properties", "applicationLatestVersion", applicationLatestVersion);
		pp.setString("properties", "applicationGuiLatestVersion", applicationGuiLatestVersion);
		pp.setString("properties", "applicationUpdateUrl", applicationUpdateUrl);
		pp.setString("properties", "lastTmsKernelVersion", lastTmsKernelVersion);
		pp.setString("properties", "kernelVersionOnPinpad", kernelVersionOnPinpad);
		pp.setString("properties", "operatorPin", operatorPin);
		pp.setBoolean("properties", "linkedRefundsSupported", linkedRefundsSupported);
		pp.setBoolean("properties", "standaloneRefundsSupported", standaloneRefundsSupported);
		pp.setBoolean("properties", "requireCaKeysUpdate", requireCaKeysUpdate);
		pp.setBoolean("properties", "requireIccAppsUpdate", requireIccAppsUpdate);
		// The pipe-separated write pairs with getPipeList in the constructor.
		pp.setPipePairs("properties", "validHomeNetworkIdentities", validHomeNetworkIdentities);
		pp.setInt("properties", "receiptSourceEmail", receiptSourceEmail);
		pp.setInt("properties", "receiptSourceSms", receiptSourceSms);
		pp.setBoolean("properties", "fullIccRefundsSupported", fullIccRefundsSupported);
		pp.setString("properties", "phoneNumberTrunkPrefix", phoneNumberTrunkPrefix);
		pp.setString("properties", "phoneNumberInternationalCallingCode", phoneNumberInternationalCallingCode);
		// AmountConfiguration objects are stored as their flags int, which the constructor reads
		// back into a new object.
		pp.setInt("properties", "refundSignatureCheckRequired", refundSignatureCheck.flags);
		pp.setBoolean("properties", "operatorPinRequiredForVerification", operatorPinRequiredForVerification);
		pp.setBoolean("properties", "operatorPinRequiredForRefunds", operatorPinRequiredForRefunds);
		pp.setInt("properties", "operatorPinForVerificationNumberOfRetries", operatorPinForVerificationNumberOfRetries);
		pp.setBoolean("properties", "cashSupported", cashSupported);
		pp.setBoolean("properties", "chequeSupported", chequeSupported);
		pp.setString("properties", "soapUsername", soapUsername);
		pp.setString("properties", "soapPassword", soapPassword);
		pp.setBoolean("properties", "offlineProcessingSupported", offlineProcessingSupported);
		pp.setInt("properties", "contactlessEmvFloorLimit", contactlessEmvFloorLimit);
		pp.setInt("properties", "contactlessMagstripeFloorLimit", contactlessMagstripeFloorLimit);
		pp.setInt("properties", "magstripeFloorLimit", magstripeFloorLimit);
		pp.setInt("properties", "emvFloorLimit", emvFloorLimit);
		pp.setInt("properties", "offlineStoredRequestsLimit", offlineStoredRequestsLimit);
		pp.setInt("properties", "offlineAmountLimit", offlineAmountLimit);
		pp.setInt("properties", "offlineStorageLimit", offlineStorageLimit);
		pp.setInt("properties", "offlineRequestRetryPeriod", offlineRequestRetryPeriod);
		pp.setBoolean("properties", "offlineAuthsSupported", offlineAuthsSupported);
		pp.setBoolean("properties", "forcedAcceptanceSupported", forcedAcceptanceSupported);
		pp.setString("properties", "maximumAmount", maximumAmount);
		pp.setString("properties", "minimumAmount", minimumAmount);
		pp.setInt("properties", "cardDataInputCapability", cardDataInputCapability.flags);
		pp.setBoolean("properties", "magstripeCreditSupported", magstripeCreditSupported);
		pp.setBoolean("properties", "magstripeDebitSupported", magstripeDebitSupported);
		pp.setBoolean("properties", "partialApprovalsSupported", partialApprovalsSupported);
		pp.setBoolean("properties", "partialApprovalsAutoconfirmSupported", partialApprovalsAutoconfirmSupported);
		pp.setString("properties", "merchantAccountsString", merchantAccountsString);
		pp.setString("properties", "testReceiptSelectorAcquirerOverride", testReceiptSelectorAcquirerOverride);
		pp.setString("properties", "testReceiptSelectorProviderOverride", testReceiptSelectorProviderOverride);
		pp.setBoolean("properties", "endOfDayTippingSupported", endOfDayTippingSupported);
		pp.setBoolean("properties", "onDeviceTippingSupported", onDeviceTippingSupported);
		pp.setString("properties", "terminalConfigurationString", terminalConfigurationString);
		pp.setInt("properties", "pinPadConnectionTimeout", pinPadConnectionTimeout);
		// These two values are stored as objects and come back through getObject casts in the
		// constructor.
		pp.setObject("properties", "poiInformation", poiInformation);
		pp.setObject("properties", "rkiKeyAvailable", rkiKeyAvailable);
		pp.setInt("properties", "USCommonDebitMode", usCommonDebitMode);
		pp.setInt("properties", "refundAmountConfirmationRequired", refundAmountConfirmation.flags);
		pp.setInt("properties", "saleAmountConfirmationRequired", saleAmountConfirmation.flags);
		pp.setBoolean("properties", "deferredAuthsSupported", deferredAuthsSupported);
		pp.setInt("properties", "deferredAuthRequestPeriod", deferredAuthRequestPeriod);
		pp.setInt("properties", "deferredAuthDeclineRetryPeriod", deferredAuthDeclineRetryPeriod);
		pp.setBoolean("properties", "mobilePos", mobilePos);
		pp.setBoolean("properties", "pinPadConnectionTimeoutEnabled", pinPadConnectionTimeoutEnabled);
		pp.setInt("properties", "requestQueueRandomTimeInterval", requestQueueRandomTimeInterval);
		pp.setInt("properties", "requestQueueMinimumTimeInterval", requestQueueMinimumTimeInterval);
		pp.setInt("properties", "requestQueueMaximumTimeInterval", requestQueueMaximumTimeInterval);
		pp.setInt("properties", "operationHeadTimeout", operationHeadTimeout);
		pp.setInt("properties", "operationPostTimeout", operationPostTimeout);
		pp.setInt("properties", "transferModePullIntervalTimeout", transferModePullIntervalTimeout);
		pp.setTransactionSuccessful();
		pp.endTransaction();
		
		// With false, only the configuration fields are stored, and liveMode, credentials,
		// currency and device names stay as last saved.
		if(saveCommon)
			save();
	}

	public void save() throws StorageException {
		// Copies only the common fields into the shared instance, so a save() on its own leaves
		// the configuration fields of instance unchanged.
		copyCommon(this, instance);
		TmsState tmsState = TmsState.getInstance();
		// The same flag handling as commit(); when commit() calls this, the flag is already false.
		if(cmUpdatePending) {
			tmsState.requireFullConfigUpdate();
			cmUpdatePending = false;
		}
		tmsState.save();
		if(soapHistoryDirty)
			SOAPTransactionHistory.dispose();
		
		OfflineStorage pp = OfflineStorage.getInstance();
		pp.beginTransaction();
		// Like commit(), these writes form a single storage transaction.
		pp.setBoolean("properties", "liveMode", liveMode);
		pp.setString("properties", "testCardEaseTerminalId", testCardEaseTerminalId);
		pp.setString("properties", "testTransactionKey", testTransactionKey);
		pp.setString("properties", "liveCardEaseTerminalId", liveCardEaseTerminalId);
		pp.setString("properties", "liveTransactionKey", liveTransactionKey);
		pp.setString("properties", "testWebMISUsername", testWebMISUsername);
		pp.setString("properties", "testWebMISPassword", testWebMISPassword);
		pp.setString("properties", "liveWebMISUsername", liveWebMISUsername);
		pp.setString("properties", "liveWebMISPassword", liveWebMISPassword);
		pp.setCurrency("properties", currency);
		pp.setString("properties", "pinpadName", pinpadName);
		pp.setString("properties", "printerName", printerName);
		pp.setTransactionSuccessful();
		pp.endTransaction();
	}
	
	/**
	 * One parsed ICC TAC entry: the AID, its application version and three TACs, all kept as hex
	 * text.
	 */
	public static class IccTacEntry {
		public String aid;
		public String applicationVersion;
		public String defaultTac;
		public String denialTac;
		public String onlineTac;
		public IccTacEntry(String aid, String applicationVersion, String defaultTac, String denialTac, String onlineTac) {
			this.aid = aid;
			this.applicationVersion = applicationVersion;
			this.defaultTac = defaultTac;
			this.denialTac = denialTac;
			this.onlineTac = onlineTac;
		}
	}
	
	/**
	 * One AID-to-value pair in the AID-keyed sets; the key is matched exactly or by its first ten
	 * characters.
	 */
	public static class KeyValue {
		public String key;
		public String value;
		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
	
	/**
	 * unknown is the constructor's value when storage has none; setRkiKeyAvailable only ever sets
	 * the other two.
	 */
	public enum RKIKeyAvailableStatus {
		unknown,
		available,
		unavailable
	}
	
	/**
	 * getPinPadType returns one of these, and file storage is keyed by it; Empty is the result
	 * when no matcher accepts the address.
	 */
	public enum PinPadType {
		Empty,
		THYRON,
		MIURA,
		MIRIVO,
		MIRIVO_CTLS
	}
	
	/**
	 * The category is part of every file key in OfflineStorage, together with the file name and
	 * pinpad type.
	 */
	public enum FileCategory {
		Configuration,
		ConfigurationContactless,
		Software
	}
}
