package com.tellalix.cardeasemobile;

import java.io.Serializable;

/**
 * Base type for every error code in the library: an int wrapped in an object, with one subclass
 * per error family. equals and hashCode are not overridden, so two instances with the same code
 * are equal only if they are the same object. Comparing against the shared constants with == works
 * only while callers get those exact instances back.
 */
public class CardEaseMobileErrorCode implements Serializable
{
	/**
	 * Java serialization uses this value to match the stream to the class. Changing it makes
	 * previously serialized codes fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 263503478006617356L;
	/**
	 * This is the only state and the only thing that tells codes apart. Deserializing builds a new
	 * object with this value instead of returning the matching constant, so compare this field
	 * after a round trip, not the reference.
	 */
	public final int code;
	/**
	 * Any int is accepted, with no range check. A code outside its family's range, or one already
	 * used by another family, is stored as given.
	 */
	public CardEaseMobileErrorCode(int code) {
		// The field is final, so a code never changes once built. The shared constants can be
		// handed out without copying.
		this.code = code;
	}
	
	/**
	 * Returns the same value as the public field.
	 */
	public int getCode() {
		return code;
	}
	
	//application errors: 1000-1099
	/** Application configuration errors */
	public static class ConfigurationErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass, kept apart from the base class's value.
		 * Changing it breaks reading codes of this family that were serialized earlier.
		 */
		private static final long serialVersionUID = -5954427703097523738L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public ConfigurationErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates the application needs to be updated.
		 */
		public static final ConfigurationErrorCode ApplicationUpdateRequired = new ConfigurationErrorCode(1001);
		/**
		 * This code indicates that the home network identity is invalid.
		 */
		public static final ConfigurationErrorCode InvalidHomeNetworkIdentity = new ConfigurationErrorCode(1004);
		/**
		 * This code indicates that the application has been disabled, and the requested operation cannot be completed.
		 */
		public static final ConfigurationErrorCode TerminalDisabled = new ConfigurationErrorCode(1005);
		/**
		 * This code indicates that the payment type requested is not supported by this application build.
		 */
		public static final ConfigurationErrorCode TransactionTypeNotSupported = new ConfigurationErrorCode(1006);
		/**
		 * An internal application error code indicating this operation could not be completed because another operation is also being processed.
		 */
		public static final ConfigurationErrorCode AnotherOperationBeingProcessed = new ConfigurationErrorCode(1008);
		/**
		 * This code indicates this operation could not be completed because already connected to a Pin Pad.
		 */
		public static final ConfigurationErrorCode PinPadAlreadyConnected = new ConfigurationErrorCode(1009);
		/**
		 * This code indicates this operation could not be completed because not connected to a Pin Pad.
		 */
		public static final ConfigurationErrorCode PinPadNotConnected = new ConfigurationErrorCode(1010);
		/**
		 * This code indicates this operation could not be completed because the update server URL has not been specified.
		 */
		public static final ConfigurationErrorCode UpdateNotConfigured = new ConfigurationErrorCode(1011);
		/**
		 * This code indicates the terminal must be updated using the TMS for the operation to complete.
		 */
		public static final ConfigurationErrorCode TMSUpdateRequired = new ConfigurationErrorCode(1012);
		/**
		 * This code indicates this build of the application does not support Standalone Refund transactions.
		 */
		public static final ConfigurationErrorCode StandaloneRefundNotSupported = new ConfigurationErrorCode(1013);
		/**
		 * This code indicates this build of the application does not support Linked Refund transactions.
		 */
		public static final ConfigurationErrorCode LinkedRefundNotSupported = new ConfigurationErrorCode(1014);
		/**
		 * An internal application error code indicating a printer is already configured.
		 */
		public static final ConfigurationErrorCode PrinterAlreadyConnected = new ConfigurationErrorCode(1015);
		/**
		 * This code indicates this build of the application does not support Cash Payment transactions.
		 */
		public static final ConfigurationErrorCode CashTransactionsNotSupported = new ConfigurationErrorCode(1016);
		/**
		 * This code indicates this build of the application does not support Cheque Payment transactions.
		 */
		public static final ConfigurationErrorCode ChequeTransactionsNotSupported = new ConfigurationErrorCode(1017);
		/**
		 * This code indicates this build of the application does not support Gratuity transactions.
		 */
		public static final ConfigurationErrorCode GratuityNotSupported = new ConfigurationErrorCode(1018);
		/**
		 * This code indicates the currency specified could not be found on the device
		 */
		public static final ConfigurationErrorCode CurrencyNotFound = new ConfigurationErrorCode(1019);
		/**
		 * This code indicates the currency was not set prior to the requested operation
		 */
		public static final ConfigurationErrorCode CurrencyNotSet = new ConfigurationErrorCode(1020);
		/**
		 * This code indicates the currency does not support the requested payment method
		 */
		public static final ConfigurationErrorCode CurrencyNotSupportedForPaymentMethod = new ConfigurationErrorCode(1021);
		/**
		 * This code indicates this build of the application does not support tipping at the end of the day.
		 */
		public static final ConfigurationErrorCode EndOfDayTippingNotSupported = new ConfigurationErrorCode(1022);
		/**
		 * This code indicates this build of the application does not support Tipping transactions.
		 */
		public static final ConfigurationErrorCode OnDeviceTippingNotSupported = new ConfigurationErrorCode(1023);
		/**
		 * This code indicates this operation could not be completed because a pin pad has not been connected yet.
		 */
		public static final ConfigurationErrorCode PinPadCheckRequired = new ConfigurationErrorCode(1024);
		/**
		 * This code indicates that the app has not yet received an SRED key.
		 */
		public static final ConfigurationErrorCode SREDKeyRequired = new ConfigurationErrorCode(1025);

	}

	//connection errors: 3000-3099
	/** Errors relating to communication between the client application and the servers.
	  * @see TransactionErrorCode */
	public static class ConnectionErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * connection codes.
		 */
		private static final long serialVersionUID = -2475446166832100587L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public ConnectionErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that a valid connection to the server could not be established as a URL could not be opened, so the http request cannot be sent.
		 */
		public static final ConnectionErrorCode UnableToOpenURL = new ConnectionErrorCode(3001);
		/**
		 * This code indicates that a valid connection to the server could not be established as the communication protocol could not be specified, so the http request cannot be sent.
		 */
		public static final ConnectionErrorCode UnableToSpecifyCommunicationProtocol = new ConnectionErrorCode(3002);
		/**
		 * This code indicates that a valid connection to the server could not be established as headers could not be added, so the http request cannot be sent.
		 */
		public static final ConnectionErrorCode UnableToSendRequest = new ConnectionErrorCode(3003);
		/**
		 * This code indicates that an http response code could not be retrieved from the server.
		 */
		public static final ConnectionErrorCode UnableToGetHttpResponseCode = new ConnectionErrorCode(3004);
		/**
		 * This code indicates that a http request to the server was unsuccessful, despite a connection having been established.
		 */
		public static final ConnectionErrorCode UnsuccessfulHttpRequest = new ConnectionErrorCode(3005);
		/**
		 * This code indicates an error occurred whilst attempting to read the http response string.
		 */
		public static final ConnectionErrorCode UnableToReadResponse = new ConnectionErrorCode(3006);
		/**
		 * This code indicates an error occurred whilst attempting to retrieve the http response string.
		 */
		public static final ConnectionErrorCode UnableToRetrieveResponse = new ConnectionErrorCode(3007);
		/**
		 * This code indicates the application was not able to prepare the XML request to send to the server.
		 */
		public static final ConnectionErrorCode UnableToWriteRequestXml = new ConnectionErrorCode(3008);
		/**
		 * This code indicates that the application was unable to parse the XML returned from the server.
		 */
		public static final ConnectionErrorCode UnableToParseResponseXml = new ConnectionErrorCode(3009);
		/**
		 * This code indicates that the application was unable to read the response XML provided by the server (the file could not be opened or read).
		 */
		public static final ConnectionErrorCode UnableToReadResponseXml = new ConnectionErrorCode(3010);
		/**
		 * This code indicates that an error occurred whilst parsing the XML returned from the server.
		 */
		public static final ConnectionErrorCode ErrorParsingResponseXml = new ConnectionErrorCode(3011);
		/**
		 * This code indicates the element requested could not be found in the response XML returned from the server.
		 */
		public static final ConnectionErrorCode ResponseXmlNotFound = new ConnectionErrorCode(3012);
		/**
		 * This code indicates the element requested in the response XML returned from the server does not contain any embedded elements.
		 */
		public static final ConnectionErrorCode EmptyElementSet = new ConnectionErrorCode(3013);
		/**
		 * This code indicates the application could not read or parse the properties XML file.
		 */
		public static final ConnectionErrorCode ErrorParsingPropertiesXML = new ConnectionErrorCode(3014);
		/**
		 * This code indicates no pinpad has been configured
		 */
		public static final ConnectionErrorCode PinpadNotConfigured = new ConnectionErrorCode(3015);
		/**
		 * This code indicates the specified URL is malformed and could not be used to contact the server.
		 */
		public static final ConnectionErrorCode SpecifiedUrlMalformed = new ConnectionErrorCode(3016);
		/**
		 * This code indicates that an error occurred when trying to decode an element.
		 */
		public static final ConnectionErrorCode UnableToDecodeElementValue = new ConnectionErrorCode(3017);
		/**
		 * This code indicates that an error occurred when trying to create the TLS sockets.
		 */
		public static final ConnectionErrorCode UnableToCreateTLSSockets = new ConnectionErrorCode(3018);
	}

	//Bluetooth connection errors: 4000-4099
	/** Errors relating to connecting to a point of sale device (pin pad or printer) over Bluetooth.
	  * @see ConnectionErrorCode */
	public static class BluetoothConnectionErrorCode extends CardEaseMobileErrorCode.PortCommsConnectionErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * Bluetooth codes.
		 */
		private static final long serialVersionUID = 6028633592084919713L;
		/**
		 * Calls the PortCommsConnectionErrorCode constructor, not the base constructor directly.
		 * Every Bluetooth code is therefore also an instance of PortCommsConnectionErrorCode, and
		 * an instanceof check on that type also catches these codes.
		 */
		public BluetoothConnectionErrorCode(int code) { super(code); }
		
		/**
		 * This exception indicates a connection cannot be created because the Bluetooth device address provided is not a paired device.
		 */
		public static final BluetoothConnectionErrorCode DeviceNotPaired = new BluetoothConnectionErrorCode(4001);
		/**
		 * This exception indicates that the device does not support Bluetooth communication, therefore the specified method cannot be executed.
		 */
		public static final BluetoothConnectionErrorCode BluetoothNotSupported = new BluetoothConnectionErrorCode(4002);
		/**
		 * This exception indicates Bluetooth must be enabled in order to perform the requested action.
		 */
		public static final BluetoothConnectionErrorCode BluetoothNotEnabled = new BluetoothConnectionErrorCode(4005);
		/**
		 * This exception indicates the device must be paired and connected in order to perform the requested action.
		 */
		public static final BluetoothConnectionErrorCode DeviceNotPairedAndConnected = new BluetoothConnectionErrorCode(4006);
		/**
		 * This code indicates that the provided communication protocol is not supported for this device.
		 */
		public static final BluetoothConnectionErrorCode UnsupportedCommunicationProtocol = new BluetoothConnectionErrorCode(4007);
	}
	
	//card transaction issues: 5000-5999
	/** Data-related errors for a transaction request.
		Includes data validation errors and card scheme and issuer response errors.
		Does NOT include any errors relating to the server, or errors relating to point of sale devices: see ConfigurationErrorCode, ConnectionErrorCode, StorageErrorCode, PinpadConfigurationErrorCode. */
	public static class TransactionErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * transaction codes.
		 */
		private static final long serialVersionUID = -4511059694051802297L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public TransactionErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates no card data has been selected
		 */
		public static final TransactionErrorCode Empty = new TransactionErrorCode(5001);
		/**
		 * This code indicates an error occurred whilst attempting to communicate with the server.
		 */
		public static final TransactionErrorCode ServerCommunicationError = new TransactionErrorCode(5002);
		/**
		 * This code indicates the server has returned an error indicating that the request sent by the application was invalid.
		 */
		public static final TransactionErrorCode ServerRequestError = new TransactionErrorCode(5003);
		/**
		 * This code indicates that the server was not able to process the request sent by the application.
		 */
		public static final TransactionErrorCode ServerResponseError = new TransactionErrorCode(5004);
		/**
		 * This code indicates the application did not receive a response from the server when sending the payment request.
		 */
		public static final TransactionErrorCode NoResponseFromServer = new TransactionErrorCode(5005);
		/**
		 * This code indicates that the transaction amount value is not in a valid format.
		 */
		public static final TransactionErrorCode AmountInvalid = new TransactionErrorCode(5006);
		/**
		 * This code indicates that the mandatory transaction amount value was not provided.
		 */
		public static final TransactionErrorCode AmountMissing = new TransactionErrorCode(5007);
		/**
		 * This code indicates that the transaction amount value is greater than the maximum allowable amount.
		 */
		public static final TransactionErrorCode AmountTooLarge = new TransactionErrorCode(5008);
		/**
		 * This code indicates that the transaction amount value is smaller than the minimum allowed amount.
		 */
		public static final TransactionErrorCode AmountTooSmall = new TransactionErrorCode(5009);
		/**
		 * This code indicates that the card cannot be used for a transaction.
		 */
		public static final TransactionErrorCode CardBanned = new TransactionErrorCode(5010);
		/**
		 * This code indicates that the card details could not be found.
		 */
		public static final TransactionErrorCode CardDetailsNotFound = new TransactionErrorCode(5011);
		/**
		 * This code indicates that the card details could not be retrieved from the device, so no request can be created.
		 */
		public static final TransactionErrorCode CardDetailsUnavailable = new TransactionErrorCode(5012);
		/**
		 * This code indicates that the specified reference provided is not valid.
		 * @see CardReferenceInvalid
		 */
		public static final TransactionErrorCode CardEaseReferenceInvalid = new TransactionErrorCode(5013);
		/**
		 * This code indicates that a reference is required for this request.
		 */
		public static final TransactionErrorCode CardEaseReferenceMissing = new TransactionErrorCode(5014);
		/**
		 * This code indicates the specified card hash value is invalid.
		 */
		public static final TransactionErrorCode CardHashInvalid = new TransactionErrorCode(5015);
		/**
		 * This code indicates that the specified card reference provided is not valid.
		 */
		public static final TransactionErrorCode CardReferenceInvalid = new TransactionErrorCode(5016);
		/**
		 * This code indicates the provided payment card type is not supported by the merchant.
		 */
		public static final TransactionErrorCode CardSchemeNotSupported = new TransactionErrorCode(5017);
		/**
		 * This code indicates that the card cannot be used for a transaction because its usage limit has been exceeded.
		 */
		public static final TransactionErrorCode CardUsageExceeded = new TransactionErrorCode(5018);
		/**
		 * This code indicates that the card cannot be used for a transaction because the expiry date has been exceeded.
		 */
		public static final TransactionErrorCode ExpiredCard = new TransactionErrorCode(5019);
		/**
		 * This code indicates that the provided expiry date value is not valid.
		 */
		public static final TransactionErrorCode ExpiryDateInvalid = new TransactionErrorCode(5020);
		/**
		 * This code indicates that the card expiry date is mandatory for this request.
		 */
		public static final TransactionErrorCode ExpiryDateMissing = new TransactionErrorCode(5021);
		/**
		 * This code indicates that the request contains invalid data.
		 */
		public static final TransactionErrorCode InvalidData = new TransactionErrorCode(5022);
		/**
		 * This code indicates that the message type was not recognised by the server.
		 */
		public static final TransactionErrorCode InvalidMessageType = new TransactionErrorCode(5023);
		/**
		 * This code indicates that the application was not able to write the XML request.
		 */
		public static final TransactionErrorCode InvalidXMLRequest = new TransactionErrorCode(5024);
		/**
		 * This code indicates that the provided Debit/Maestro card Issue Number value is invalid.
		 */
		public static final TransactionErrorCode IssueNoInvalid = new TransactionErrorCode(5025);
		/**
		 * This code indicates that the Debit/Maestro card Issue Number value was not provided.
		 */
		public static final TransactionErrorCode IssueNoMissing = new TransactionErrorCode(5026);
		/**
		 * This code indicates that the provided Financial Message Type request field is invalid.
		 */
		public static final TransactionErrorCode MessageTypeInvalid = new TransactionErrorCode(5027);
		/**
		 * This code indicates that the Financial Message Type field was not provided in the XML payment request.
		 */
		public static final TransactionErrorCode MessageTypeMissing = new TransactionErrorCode(5028);
		/**
		 * This code indicates that the requested operation cannot be performed.
		 */
		public static final TransactionErrorCode NotAllowed = new TransactionErrorCode(5029);
		/**
		 * This code indicates that the provided Payment Card Number fails Luhn Check.
		 */
		public static final TransactionErrorCode PANFailsLuhnCheck = new TransactionErrorCode(5030);
		/**
		 * This code indicates that the Payment Card Number value is invalid.
		 */
		public static final TransactionErrorCode PANInvalid = new TransactionErrorCode(5031);
		/**
		 * This code indicates that the Payment Card Number value was not provided.
		 */
		public static final TransactionErrorCode PANMissing = new TransactionErrorCode(5032);
		/**
		 * This code indicates that the length of the Payment Card Number value provided exceeds the valid range.
		 */
		public static final TransactionErrorCode PANTooLong = new TransactionErrorCode(5033);
		/**
		 * This code indicates that the length of the Payment Card Number value provided in the XML payment request is invalid as it is shorter than the range.
		 */
		public static final TransactionErrorCode PANTooShort = new TransactionErrorCode(5034);
		/**
		 * This code indicates that the card cannot be used for a transaction because the start date has not yet been reached.
		 */
		public static final TransactionErrorCode PreValidCard = new TransactionErrorCode(5035);
		/**
		 * This code indicates that the request contains an invalid start date.
		 */
		public static final TransactionErrorCode StartDateInvalid = new TransactionErrorCode(5036);
		/**
		 * This code indicates that the request does not contain a start date and one is required.
		 */
		public static final TransactionErrorCode StartDateMissing = new TransactionErrorCode(5037);
		/**
		 * This code indicates that an internal server error occurred.
		 */
		public static final TransactionErrorCode TemporarilyUnavailable = new TransactionErrorCode(5038);
		/**
		 * This code indicates that the terminal ID has been disabled.
		 */
		public static final TransactionErrorCode TerminalIDDisabled = new TransactionErrorCode(5039);
		/**
		 * This code indicates that the specified Terminal ID value is invalid.
		 */
		public static final TransactionErrorCode TerminalIDInvalid = new TransactionErrorCode(5040);
		/**
		 * This code indicates that the Terminal ID value was not provided.
		 */
		public static final TransactionErrorCode TerminalIDMissing = new TransactionErrorCode(5041);
		/**
		 * This code indicates that the terminal ID is unknown to the server.
		 */
		public static final TransactionErrorCode TerminalIDUnknown = new TransactionErrorCode(5042);
		/**
		 * This code indicates that the terminal has exceeded its usage allowance.
		 */
		public static final TransactionErrorCode TerminalUsageExceeded = new TransactionErrorCode(5043);
		/**
		 * This code indicates that the specified transaction is already refunded.
		 */
		public static final TransactionErrorCode TransactionAlreadyRefunded = new TransactionErrorCode(5044);
		/**
		 * This code indicates that the specified transaction has already been settled.
		 */
		public static final TransactionErrorCode TransactionAlreadySettled = new TransactionErrorCode(5045);
		/**
		 * This code indicates that the specified transaction is already voided.
		 */
		public static final TransactionErrorCode TransactionAlreadyVoided = new TransactionErrorCode(5046);
		/**
		 * This code indicates that an incorrect Transaction Key was supplied in the transaction request or enrolment request.
		 */
		public static final TransactionErrorCode TransactionKeyIncorrect = new TransactionErrorCode(5047);
		/**
		 * This code indicates that the Transaction Key is invalid.
		 */
		public static final TransactionErrorCode TransactionKeyInvalid = new TransactionErrorCode(5048);
		/**
		 * This code indicates that the Transaction Key is required for this request.
		 */
		public static final TransactionErrorCode TransactionKeyMissing = new TransactionErrorCode(5049);
		/**
		 * This code indicates that the specified transaction could not be found.
		 */
		public static final TransactionErrorCode TransactionNotFound = new TransactionErrorCode(5050);
		/**
		 * This code indicates an attempt to perform an operation on a transaction that is already in the declined state.
		 */
		public static final TransactionErrorCode TransactionOriginallyDeclined = new TransactionErrorCode(5051);
		/**
		 * This code indicates that the transaction has not been committed.
		 */
		public static final TransactionErrorCode TransactionNotCommitted = new TransactionErrorCode(5052);
		/**
		 * This code indicates that the XML could not be decrypted.
		 */
		public static final TransactionErrorCode XMLDecryptionError = new TransactionErrorCode(5053);
		/**
		 * This code indicates that the XML element is missing from the request.
		 */
		public static final TransactionErrorCode XMLElementMissing = new TransactionErrorCode(5054);
		/**
		 * This code indicates that the application was unable to start the transaction as the hardware has not been configured.
		 */
		public static final TransactionErrorCode UnableToStartPinpadTransaction = new TransactionErrorCode(5055);
		/**
		 * This code indicates that the application was unable to initialise the hardware.
		 * @see UnableToStartPinpadProcess
		 */
		public static final TransactionErrorCode UnableToInitialisePinpad = new TransactionErrorCode(5056);
		/**
		 * This code indicates that the application was unable to initiate a process on the hardware.
		 */
		public static final TransactionErrorCode UnableToStartPinpadProcess = new TransactionErrorCode(5057);
		/**
		 * This code indicates that the application was unable to transmit a message to the hardware.
		 */
		public static final TransactionErrorCode FailedToTransmitPinpadMessage = new TransactionErrorCode(5058);
		/**
		 * This code indicates that the connection to the hardware has been lost.
		 */
		public static final TransactionErrorCode PinpadConnectionClosed = new TransactionErrorCode(5059);
		/**
		 * This code indicates that the application received an unknown request from the hardware.
		 */
		public static final TransactionErrorCode UnknownRequestFromPinpad = new TransactionErrorCode(5060);
		/**
		 * This code indicates that the application received an unexpected request from the hardware.
		 */
		public static final TransactionErrorCode UnexpectedRequestFromPinpad = new TransactionErrorCode(5061);
		/**
		 * This code indicates that the application needs to be reconfigured in order for pinpad transactions to commence.
		 */
		public static final TransactionErrorCode TerminalConfigurationError = new TransactionErrorCode(5062);
		/**
		 * This code indicates that an invalid issuer response has been received.
		 */
		public static final TransactionErrorCode InvalidIssuerResponse = new TransactionErrorCode(5063);
		/**
		 * This code indicates that the pinpad returned an invalid refund result.
		 */
		public static final TransactionErrorCode InvalidPinpadRefundResult = new TransactionErrorCode(5064);
		/**
		 * This code indicates that the transaction has not completed. This code can be returned to the application when a transaction has not completed, but not as a direct result of a processed request. When this code is encountered for a transaction that has completed, it indicates either a non-compliance in the flow of API calls from the client application, OR a problem with an automatically executed clean up operation, and further investigation as to the reason for this termination should be carried out by the parties involved in both assistance calls (client application and mobile API).
		 */
		public static final TransactionErrorCode PinPadTransactionTerminated = new TransactionErrorCode(5065);
		/**
		 * This code indicates that while trying to establish a communication between POS and card, during a payment operation, the POS could not select an application.
		 */
		public static final TransactionErrorCode ChipApplicationSelectionFailure = new TransactionErrorCode(5066);
		/**
		 * This code indicates that while trying to establish a communication between POS and card, during a payment operation, the POS could not initiate an application processing.
		 */
		public static final TransactionErrorCode ChipInitiateApplicationProcessingFailure = new TransactionErrorCode(5067);
		/**
		 * This code indicates that while trying to establish a communication between POS and card, during a payment operation, the POS could not read application data.
		 */
		public static final TransactionErrorCode ChipReadApplicationDataFailure = new TransactionErrorCode(5068);
		/**
		 * This code indicates that the offline data authentication step has failed during the transaction established between POS and chip card.
		 */
		public static final TransactionErrorCode ChipOfflineDataAuthenticationFailure = new TransactionErrorCode(5069);
		/**
		 * This code indicates that the process restrictions step has failed during the transaction established between POS and chip card.
		 */
		public static final TransactionErrorCode ChipProcessRestrictionsFailure = new TransactionErrorCode(5070);
		/**
		 * This code indicates that the terminal risk management step has failed during the transaction established between POS and chip card.
		 */
		public static final TransactionErrorCode ChipTerminalRiskManagementFailure = new TransactionErrorCode(5071);
		/**
		 * This code indicates that the CVM during the transaction established between merchant POS and cardholder card has failed.
		 */
		public static final TransactionErrorCode ChipCardholderVerificationMethodFailure = new TransactionErrorCode(5072);
		/**
		 * This code indicates that the terminal action analysis step has failed during the transaction established between POS and chip card.
		 */
		public static final TransactionErrorCode ChipTerminalActionAnalysisFailure = new TransactionErrorCode(5073);
		/**
		 * This code indicates that the card action analysis step has failed during the transaction established between POS and chip card.
		 */
		public static final TransactionErrorCode ChipCardActionAnalysisFailure = new TransactionErrorCode(5074);
		/**
		 * This code indicates an incomplete chip payment.
		 */
		public static final TransactionErrorCode ChipCompletionFailure = new TransactionErrorCode(5075);
		/**
		 * This code indicates that the transaction has not completed. This code can be returned to the application when a payment has not completed, but not as a direct result of a processed request. When this code is encountered, it indicates later API call is sent before a prior call has received a response, and further investigation as to the reason for this termination should be carried out by the parties involved in both assistance calls (client application and mobile API).
		 */
		public static final TransactionErrorCode EposTransactionTerminated = new TransactionErrorCode(5076);
		/**
		 * This code indicates that while trying to establish a communication between POS and card, during a payment operation, the POS could not get an answer to reset from the chip card.
		 */
		public static final TransactionErrorCode ChipNoAnswerToReset = new TransactionErrorCode(5077);
		/**
		 * This code indicates that within a swipe transaction, there was a problem reading the card.
		 */
		public static final TransactionErrorCode SwipeReadFailure = new TransactionErrorCode(5078);
		/**
		 * This code indicates that the transaction between PinPad and back end has failed as the chip card was removed.
		 */
		public static final TransactionErrorCode ChipCardRemoved = new TransactionErrorCode(5079);
		/**
		 * This code indicates that certain operations have been cancelled by the user.
		 */
		public static final TransactionErrorCode PinPadUserCancelled = new TransactionErrorCode(5080);
		/**
		 * This code indicates that there is no application supported to process the transaction between PinPad and Card of that transaction type.
		 */
		public static final TransactionErrorCode ChipNoSupportedApplications = new TransactionErrorCode(5081);
		/**
		 * This code indicates that the chip card is blocked.
		 */
		public static final TransactionErrorCode ChipCardBlocked = new TransactionErrorCode(5082);
		/**
		 * This code indicates a chip card read failure.
		 */
		public static final TransactionErrorCode ChipReadFailure = new TransactionErrorCode(5083);
		/**
		 * This code indicates an application that is not supported, as the AID is not valid on the chip card application list.
		 */
		public static final TransactionErrorCode ApplicationNotSupported = new TransactionErrorCode(5084);
		/**
		 * This code indicates error while authenticating the voice referral transaction established between POS and manual authorisation.
		 */
		public static final TransactionErrorCode VoiceReferralNotificationError = new TransactionErrorCode(5085);
		/**
		 * This code indicates an offline authorisation error for the chip card application chosen for the transaction.
		 */
		public static final TransactionErrorCode OfflineIccAuthorisationError = new TransactionErrorCode(5086);
		/**
		 * This code indicates that the card provided is an ATM cash only card that cannot be used to pay for goods and services.
		 */
		public static final TransactionErrorCode AtmCashOnlyCard = new TransactionErrorCode(5087);
		/**
		 * This code indicates that a process took too long to complete and was cancelled.
		 */
		public static final TransactionErrorCode CardHolderActionTimedOut = new TransactionErrorCode(5088);
		/**
		 * This code is returned if there is a problem updating a DUKPT key on the pinpad.
		 */
		public static final TransactionErrorCode PinpadDukptKeyFailure = new TransactionErrorCode(5089);
		/**
		 * This code is returned if the data sent to the pinpad in the command is invalid.
		 */
		public static final TransactionErrorCode InvalidDataInCommandError = new TransactionErrorCode(5090);
		/**
		 * This code is returned if the pinpad is not ready to receive a command.
		 */
		public static final TransactionErrorCode TerminalNotReadyError = new TransactionErrorCode(5091);
		/**
		 * This code is returned if a command which requires a card to be inserted is sent to the terminal, but no card is present.
		 */
		public static final TransactionErrorCode NoSmartcardInSlotError = new TransactionErrorCode(5092);
		/**
		 * This code is returned if the card is not able to respond to commands.
		 */
		public static final TransactionErrorCode InvalidCardResponseError = new TransactionErrorCode(5093);
		/**
		 * This code is returned if the card is already processing a payment when a second one has been initiated.
		 */
		public static final TransactionErrorCode TransactionAlreadyInProgressError = new TransactionErrorCode(5094);
		/**
		 * This code is returned if the data in the last command was incomplete.
		 */
		public static final TransactionErrorCode MissingDataInCommandError = new TransactionErrorCode(5095);
		/**
		 * This code is returned if a file required for the command was corrupted or missing.
		 */
		public static final TransactionErrorCode MissingFileError = new TransactionErrorCode(5096);
		/**
		 * This code is returned if the issuer public key passed to the pinpad was invalid.
		 */
		public static final TransactionErrorCode InvalidIssuerPublicKeyError = new TransactionErrorCode(5097);
		/**
		 * This code is returned if either of the ASID or ICC tests were unsuccessful.
		 */
		public static final TransactionErrorCode TestCheckError = new TransactionErrorCode(5098);
		/**
		 * This code is an unrecognised EMV error.
		 */
		public static final TransactionErrorCode GeneralEMVError = new TransactionErrorCode(5099);
		/**
		 * This code indicates the card being used is blocked and cannot be processed.
		 */
		public static final TransactionErrorCode CardBlockedError = new TransactionErrorCode(5100);
		/**
		 * This code indicates that a request timed out.
		 */
		public static final TransactionErrorCode TimeOutError = new TransactionErrorCode(5101);
		/**
		 * This code indicates that a transaction was aborted for an unknown reason.
		 */
		public static final TransactionErrorCode TransactionAbortedError = new TransactionErrorCode(5102);
		/**
		 * This code indicates an error configuring the pinpad. This may be because the configuration parameters for this terminal are invalid.
		 */
		public static final TransactionErrorCode ConfigurationError = new TransactionErrorCode(5103);
		/**
		 * This code indicates that the application is invalid.
		 */
		public static final TransactionErrorCode InvalidApplicationError = new TransactionErrorCode(5104);
		/**
		 * This code indicates that there was an error with a card's PIN.
		 */
		public static final TransactionErrorCode PINError = new TransactionErrorCode(5105);
		/**
		 * This code indicates that the operator PIN was not accepted.
		 */
		public static final TransactionErrorCode OperatorPinIncorrect = new TransactionErrorCode(5106);
		/**
		 * This code indicates that an offline request is too old to be processed.
		 */
		public static final TransactionErrorCode OfflineRequestTooOld = new TransactionErrorCode(5107);
		/**
		 * This code indicates that a contactless transaction has timed out.
		 */
		public static final TransactionErrorCode TimeOutErrorContactless = new TransactionErrorCode(5108);
		/**
		 * This code indicates an error with the contactless hardware.
		 */
		public static final TransactionErrorCode ContactlessHardwareError = new TransactionErrorCode(5109);
		/**
		 * This code indicates that no interfaces are enabled.
		 */
		public static final TransactionErrorCode NoInterfacesEnabled = new TransactionErrorCode(5110);
		/**
		 * This code indicates that the Magstripe interface is not enabled.
		 */
		public static final TransactionErrorCode MagstripeInterfaceNotEnabled = new TransactionErrorCode(5111);
		/**
		 * This code indicates that the EMV interface is not enabled.
		 */
		public static final TransactionErrorCode EMVInterfaceNotEnabled = new TransactionErrorCode(5112);
		/**
		 * This code indicates that the Magstripe interface is not enabled and EMV fallback is not possible.
		 */
		public static final TransactionErrorCode MagstripeInterfaceNotEnabledEMVFallbackNotPossible = new TransactionErrorCode(5113);
		/**
		 * This code indicates that the EMV and magstripe interfaces are not enabled and contactless fallforward is not possible
		 */
		public static final TransactionErrorCode EMVAndMagstripeInterfacesNotEnabledContactlessFallForwardNotPossible = new TransactionErrorCode(5114);
		/**
		 * This code indicates that the EMV interface is not enabled and contactless fallforward is not possible
		 */
		public static final TransactionErrorCode EMVInterfaceNotEnabledContactlessFallForwardNotPossible = new TransactionErrorCode(5115);
		/**
		 * This code indicates that the online pin entry initiated has failed with an internal error
		 */
		public static final TransactionErrorCode OnlinePINInternalError1 = new TransactionErrorCode(5116);
		/**
		 * This code indicates that the online pin entry initiated has failed with an internal error
		 */
		public static final TransactionErrorCode OnlinePINInternalError2 = new TransactionErrorCode(5117);
		/**
		 * This code indicates that the online pin entry initiated has failed with an internal error
		 */
		public static final TransactionErrorCode OnlinePINInternalError3 = new TransactionErrorCode(5118);
		/**
		 * This code indicates that a magstripe Debit transaction requiring Online PIN cannot be processed as there is no PIN key available
		 */
		public static final TransactionErrorCode OnlinePINKeyMissingForMagstripeDebit = new TransactionErrorCode(5119);
		/**
		 * This code indicates that the merchant has terminated the transaction
		 */
		public static final TransactionErrorCode MerchantTerminatedTransaction = new TransactionErrorCode(5120);
		
	}
	
	//property format error codes: 7000-7099
	/** Errors relating to point of sale hardware configuration, and data formatting for application properties. */
	public static class PropertyFormatErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * property format codes.
		 */
		private static final long serialVersionUID = 6113771981812207197L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. This
		 * family and ConfigurationErrorCode each have their own pin pad not connected constant,
		 * with different values (7011 and 1010), so a check on one does not match the other.
		 */
		public PropertyFormatErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that the Test Terminal ID does not match the correct format.
		 */
		public static final PropertyFormatErrorCode TestCardEaseTerminalId = new PropertyFormatErrorCode(7001);
		/**
		 * This code indicates that the Live Terminal ID number does not match the correct format.
		 */
		public static final PropertyFormatErrorCode LiveCardEaseTerminalId = new PropertyFormatErrorCode(7002);
		/**
		 * This code indicates that the Test Transaction Key value does not match the correct format.
		 */
		public static final PropertyFormatErrorCode TestTransactionKey = new PropertyFormatErrorCode(7003);
		/**
		 * This code indicates that the Live Transaction Key value does not match the correct format.
		 */
		public static final PropertyFormatErrorCode LiveTransactionKey = new PropertyFormatErrorCode(7004);
		/**
		 * This code indicates that the pinpad has not been paired.
		 */
		public static final PropertyFormatErrorCode PinpadNotPaired = new PropertyFormatErrorCode(7005);
		/**
		 * This code indicates that the printer has not been paired.
		 */
		public static final PropertyFormatErrorCode PrinterNotPaired = new PropertyFormatErrorCode(7006);
		
		/**
		 * This code indicates that the Test WebMIS Username provided does not match the correct format.
		 */
		public static final PropertyFormatErrorCode TestWebMISUsername = new PropertyFormatErrorCode(7007);
		/**
		 * This code indicates that the Live WebMIS Username provided does not match the correct format.
		 */
		public static final PropertyFormatErrorCode LiveWebMISUsername = new PropertyFormatErrorCode(7008);
		/**
		 * This code indicates that the Test WebMIS Password provided does not match the correct format.
		 */
		public static final PropertyFormatErrorCode TestWebMISPassword = new PropertyFormatErrorCode(7009);
		/**
		 * This code indicates that the Live WebMIS Password provided does not match the correct format.
		 */
		public static final PropertyFormatErrorCode LiveWebMISPassword = new PropertyFormatErrorCode(7010);
		/**
		 * This code indicates the pin pad is not connected.
		 */
		public static final PropertyFormatErrorCode PinPadNotConnected = new PropertyFormatErrorCode(7011);
		
	}
	
	//TMS configuration issues: 6000-6999
	/** Data formatting errors for configuration and SOAP messages. */
	public static class TmsConfigurationErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * TMS configuration codes.
		 */
		private static final long serialVersionUID = 8057505597342051857L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public TmsConfigurationErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that Terminal Risk Management data has an invalid format.
		 */
		public static final TmsConfigurationErrorCode TerminalRiskManagementData = new TmsConfigurationErrorCode(6001);
		/**
		 * This code indicates that the country code provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode CountryCode = new TmsConfigurationErrorCode(6002);
		/**
		 * This code indicates that the currency code provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode Currency = new TmsConfigurationErrorCode(6003);
		/**
		 * This code indicates that the Merchant Category Code value provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MerchantCategoryCode = new TmsConfigurationErrorCode(6004);
		/**
		 * This code indicates that the Merchant Name and Address value provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MerchantNameAddress = new TmsConfigurationErrorCode(6005);
		/**
		 * This code indicates that the Receipt Copy To Self property defined in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ReceiptCopyToSelf = new TmsConfigurationErrorCode(6006);
		/**
		 * This code indicates that the WebMIS Email Address in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode WebmisEmailAddress = new TmsConfigurationErrorCode(6007);
		/**
		 * This code indicates that the Server Timeout value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ServerTimeout = new TmsConfigurationErrorCode(6008);
		/**
		 * This code indicates that the Terminal Serial Number in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalSerialNumber = new TmsConfigurationErrorCode(6009);
		/**
		 * This code indicates that the Terminal Type in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalType = new TmsConfigurationErrorCode(6010);
		/**
		 * This code indicates that the Terminal Capabilities in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalCapabilities = new TmsConfigurationErrorCode(6011);
		/**
		 * This code indicates that the Terminal Additional Capabilities in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalAdditionalCapabilities = new TmsConfigurationErrorCode(6012);
		/**
		 * This code indicates a Transaction Category Code is missing or invalid.
		 */
		public static final TmsConfigurationErrorCode TransactionCategoryCode = new TmsConfigurationErrorCode(6013);
		/**
		 * This code indicates that the first Pin Pad Timeout value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TimeOut1 = new TmsConfigurationErrorCode(6014);
		/**
		 * This code indicates that the second Pin Pad Timeout value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TimeOut2 = new TmsConfigurationErrorCode(6015);
		/**
		 * This code indicates that the third Pin Pad Timeout value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TimeOut3 = new TmsConfigurationErrorCode(6016);
		/**
		 * This code indicates that the MasterCard Acquirer ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AcquirerIdentifier = new TmsConfigurationErrorCode(6017);
		/**
		 * This code indicates that the MasterCard Merchant ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MerchantIdentifier = new TmsConfigurationErrorCode(6018);
		/**
		 * This code indicates that the MasterCard Terminal ID in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalIdentifier = new TmsConfigurationErrorCode(6019);
		/**
		 * This code indicates that the MasterCard Merchant Account in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MerchantAccount = new TmsConfigurationErrorCode(6020);
		/**
		 * This code indicates that the AMEX Acquirer ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AmexAcquirerIdentifier = new TmsConfigurationErrorCode(6021);
		/**
		 * This code indicates that the AMEX Merchant ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AmexMerchantIdentifier = new TmsConfigurationErrorCode(6022);
		/**
		 * This code indicates that the AMEX Terminal ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AmexTerminalIdentifier = new TmsConfigurationErrorCode(6023);
		/**
		 * This code indicates that the AMEX Merchant Account value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AmexMerchantAccount = new TmsConfigurationErrorCode(6024);
		/**
		 * This code indicates that Diners Acquirer ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DinersAcquirerIdentifier = new TmsConfigurationErrorCode(6025);
		/**
		 * This code indicates that the Diners Merchant ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DinersMerchantIdentifier = new TmsConfigurationErrorCode(6026);
		/**
		 * This code indicates that the Diners Terminal ID value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DinersTerminalIdentifier = new TmsConfigurationErrorCode(6027);
		/**
		 * This code indicates that the Diners Merchant Account value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DinersMerchantAccount = new TmsConfigurationErrorCode(6028);
		/**
		 * This code indicates that the ICC TAC Set value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode IccTacSet = new TmsConfigurationErrorCode(6029);
		/**
		 * This code indicates that the Application Identifier value provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode Aid = new TmsConfigurationErrorCode(6030);
		/**
		 * This code indicates that the Application Version Number value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ApplicationVersionNumber = new TmsConfigurationErrorCode(6031);
		/**
		 * This code indicates that the Terminal Action Code - Default value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TacDefault = new TmsConfigurationErrorCode(6032);
		/**
		 * This code indicates that the Terminal Action Code - Denial value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TacDenial = new TmsConfigurationErrorCode(6033);
		/**
		 * This code indicates that the Terminal Action Code - Online value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TacOnline = new TmsConfigurationErrorCode(6034);
		/**
		 * This code indicates that the Forced Online Capability value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ForceOnline = new TmsConfigurationErrorCode(6035);
		/**
		 * This code indicates that the Target Percentage For Random Selection value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TargetPercentageRandomSelection = new TmsConfigurationErrorCode(6036);
		/**
		 * This code indicates that the Maximum Target Percentage For Random Selection value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MaxTargetPercentageRandomSelection = new TmsConfigurationErrorCode(6037);
		/**
		 * This code indicates that the Threshold Value for Random Selection value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ThresholdValueRandomSelection = new TmsConfigurationErrorCode(6038);
		/**
		 * This code indicates that the Floor Limit Value provided in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode FloorLimit = new TmsConfigurationErrorCode(6039);
		/**
		 * This code indicates that the Transaction Data Object List value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode Tdol = new TmsConfigurationErrorCode(6040);
		/**
		 * This code indicates that the Dynamic Data Object List value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode Ddol = new TmsConfigurationErrorCode(6041);
		/**
		 * This code indicates that the POS Entry Code value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PosModeEntryCode = new TmsConfigurationErrorCode(6042);
		/**
		 * This code indicates that the Card Processing Type value in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ProcessType = new TmsConfigurationErrorCode(6043);
		/**
		 * This code indicates that the Debugging Output Enabled setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OutputDebugging = new TmsConfigurationErrorCode(6044);
		/**
		 * This code indicates that the Simulate Communications Error property setting in the provided application configuration properties is invalid.
		 */
		public static final TmsConfigurationErrorCode SimulateCommsFailure = new TmsConfigurationErrorCode(6045);
		/**
		 * This code indicates that the Signature Capture Supported setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SignatureCaptureSupported = new TmsConfigurationErrorCode(6046);
		/**
		 * This code indicates that the Signature Check Required Condition setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SignatureCheckRequired = new TmsConfigurationErrorCode(6047);
		/**
		 * This code indicates that the Signature Check Required No CVM Condition setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SignatureCheckRequiredNoCvm = new TmsConfigurationErrorCode(6048);
		/**
		 * This code indicates that the Constraint Checks in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ConstraintChecks = new TmsConfigurationErrorCode(6049);
		/**
		 * This code indicates that the Additional ICC Constraint Checks in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AdditionalIccConstraintChecks = new TmsConfigurationErrorCode(6050);
		/**
		 * This code indicates that the Additional Swipe Constraint Checks in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode AdditionalSwipeConstraintChecks = new TmsConfigurationErrorCode(6051);
		/**
		 * This code indicates that the Pin Pad Kernel setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PinpadKernel = new TmsConfigurationErrorCode(6052);
		/**
		 * This code indicates that the Operator PIN is invalid
		 */
		public static final TmsConfigurationErrorCode OperatorPin = new TmsConfigurationErrorCode(6053);
		/**
		 * This code indicates that the Linked Refunds Supported setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode LinkedRefundsSupported = new TmsConfigurationErrorCode(6054);
		/**
		 * This code indicates that the Standalone Refunds Supported setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode StandaloneRefundsSupported = new TmsConfigurationErrorCode(6055);
		/**
		 * This code indicates that the Pin Pad CA Keys setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PinpadCaKeys = new TmsConfigurationErrorCode(6056);
		/**
		 * This code indicates that the Pin Pad ICC Applications setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PinpadIccApps = new TmsConfigurationErrorCode(6057);
		/**
		 * This code indicates an invalid Home Network Identity is provided.
		 */
		public static final TmsConfigurationErrorCode HomeNetworkIdentity = new TmsConfigurationErrorCode(6058);
		/**
		 * This code indicates an invalid Maximum Days Between Configuration Updates property is provided, which is used to determine whether the application configuration has expired or requires updating.
		 */
		public static final TmsConfigurationErrorCode MaximumDaysBetweenConfigurationUpdates = new TmsConfigurationErrorCode(6059);
		/**
		 * This code indicates that the Application State in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ApplicationState = new TmsConfigurationErrorCode(6060);
		/**
		 * This code indicates an invalid Minimum Minutes Between Status Updates property is provided, which is used when form TMS status operations according to a minimum time interval between successive updates.
		 */
		public static final TmsConfigurationErrorCode MinimumMinutesBetweenStatusUpdates = new TmsConfigurationErrorCode(6061);
		/**
		 * This code indicates that the Terminal State in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalState = new TmsConfigurationErrorCode(6062);
		/**
		 * This code indicates that the provided file data is too large to be written.
		 */
		public static final TmsConfigurationErrorCode FileSizeTooLarge = new TmsConfigurationErrorCode(6063);
		/**
		 * This code indicates that the Receipt Source property for emailed receipts in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ReceiptSourceEmail = new TmsConfigurationErrorCode(6064);
		/**
		 * This code indicates that the Receipt Source property for SMS receipts in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ReceiptSourceSms = new TmsConfigurationErrorCode(6065);
		/**
		 * This code indicates that there was an issue decoding the file specified from base64 to binary.
		 */
		public static final TmsConfigurationErrorCode FileDecodeError = new TmsConfigurationErrorCode(6066);
		/**
		 * This code indicates an invalid Full ICC Refunds Configuration provided.
		 */
		public static final TmsConfigurationErrorCode FullIccRefundsSupported = new TmsConfigurationErrorCode(6067);
		/**
		 * This code indicates the terminal language in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalLanguage = new TmsConfigurationErrorCode(6068);
		/**
		 * This code indicates that an invalid number string has been provided as the international diallingCode
		 */
		public static final TmsConfigurationErrorCode InternationalDiallingCode = new TmsConfigurationErrorCode(6069);
		/**
		 * This code indicates that the value for the property GratuitySupported in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode GratuitySupported = new TmsConfigurationErrorCode(6070);
		/**
		 * This code indicates that the value for the property NoCVMRefundsSupported in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode NoCvmRefundsSupported = new TmsConfigurationErrorCode(6071);
		/**
		 * This code indicates that the value for the property Refund Signature Check Required in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RefundSignatureCheckRequired = new TmsConfigurationErrorCode(6072);
		/**
		 * This code indicates that the value for the property OperatorPINRequiredForVerification in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OperatorPinRequiredForVerification = new TmsConfigurationErrorCode(6073);
		/**
		 * This code indicates that the value for the property OperatorPINRequiredForRefunds in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OperatorPinRequiredForRefunds = new TmsConfigurationErrorCode(6074);
		/**
		 * This code indicates that the CashSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode CashSupported = new TmsConfigurationErrorCode(6075);
		/**
		 * This code indicates that the ChequeSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ChequeSupported = new TmsConfigurationErrorCode(6076);
		/**
		 * This code indicates that the SOAPUsername feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SOAPUsername = new TmsConfigurationErrorCode(6077);
		/**
		 * This code indicates that the SOAPPassword feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SOAPPassword = new TmsConfigurationErrorCode(6078);
		/**
		 * This code indicates that the OfflineSupport feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OfflineSupport = new TmsConfigurationErrorCode(6079);
		/**
		 * This code indicates that the value for the property Floor Limits in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode FloorLimits = new TmsConfigurationErrorCode(6080);
		/**
		 * This code indicates that the value for the property Offline Transaction Volume Limits in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OfflineTransactionVolumeLimits = new TmsConfigurationErrorCode(6081);
		/**
		 * This code indicates that the value for the property Offline Request Retry Maximum Time Interval in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OfflineRequestRetryMaximumTimeInterval = new TmsConfigurationErrorCode(6082);
		/**
		 * This code indicates that the value for the property Offline Request Retry Minimum Time Interval in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OfflineRequestRetryMinimumTimeInterval = new TmsConfigurationErrorCode(6083);
		/**
		 * This code indicates that the OfflineAuthsSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode OfflineAuthsSupported = new TmsConfigurationErrorCode(6084);
		/**
		 * This code indicates that the ForcedAcceptanceSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode ForcedAcceptanceSupported = new TmsConfigurationErrorCode(6085);
		/**
		 * This code indicates that the value for the property Maximum Amount in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MaximumAmount = new TmsConfigurationErrorCode(6086);
		/**
		 * This code indicates that the value for the property Minimum Amount in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MinimumAmount = new TmsConfigurationErrorCode(6087);
		/**
		 * This code indicates that the CardDataInputCapability feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode CardDataInputCapability = new TmsConfigurationErrorCode(6088);
		/**
		 * This code indicates that the MagstripeAccountTypesSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MagstripeAccountTypesSupported = new TmsConfigurationErrorCode(6089);
		/**
		 * This code indicates that the PartialApprovalsSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PartialApprovalsSupported = new TmsConfigurationErrorCode(6090);
		/**
		 * This code indicates that the PartialApprovalsCompletionSupport feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PartialApprovalsCompletionSupport = new TmsConfigurationErrorCode(6091);
		/**
		 * This code indicates that the MerchantAccounts feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MerchantAccounts = new TmsConfigurationErrorCode(6092);
		/**
		 * This code indicates that the TestReceiptSelectorOverride feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TestReceiptSelectorOverride = new TmsConfigurationErrorCode(6093);
		/**
		 * This code indicates that the TippingSupported feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TippingSupported = new TmsConfigurationErrorCode(6094);
		/**
		 * This code indicates that the TerminalConfigurationFormat feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode TerminalConfigurationFormat = new TmsConfigurationErrorCode(6095);
		/**
		 * This code indicates that the PinPad Connection Timeout feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode PinPadConnectionTimeout = new TmsConfigurationErrorCode(6096);
		/**
		 * This code indicates that the US Common Debit Mode feature in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode USCommonDebitMode = new TmsConfigurationErrorCode(6097);
		/**
		 * This code indicates that the feature Refund Amount Confirmation Required in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RefundAmountConfirmationRequired = new TmsConfigurationErrorCode(6098);
		/**
		 * This code indicates that the feature Sale Amount Confirmation Required in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode SaleAmountConfirmationRequired = new TmsConfigurationErrorCode(6099);
		/**
		 * This code indicates that the RKI Key Available setting in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RkiKeyAvailable = new TmsConfigurationErrorCode(6100);
		/**
		 * This code indicates that the feature Deferred Auths Supported in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DeferredAuthsSupported = new TmsConfigurationErrorCode(6101);
		/**
		 * This code indicates that the feature Deferred Auth Request Period in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DeferredAuthRequestPeriod = new TmsConfigurationErrorCode(6102);
		/**
		 * This code indicates that the feature Deferred Auth Decline Retry Period in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode DeferredAuthDeclineRetryPeriod = new TmsConfigurationErrorCode(6103);
		/**
		 * This code indicates that the specified file data could not be found.
		 */
		public static final TmsConfigurationErrorCode FileDataNotFound = new TmsConfigurationErrorCode(6104);
		/**
		 * This code indicates that the feature Mobile POS, in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode MobilePos = new TmsConfigurationErrorCode(6105);
		/**
		 * This code indicates that the feature Request Queue Maximum Time Interval in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RequestQueueMaximumTimeInterval = new TmsConfigurationErrorCode(6106);
		/**
		 * This code indicates that the feature Request Queue Minimum Time Interval in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RequestQueueMinimumTimeInterval = new TmsConfigurationErrorCode(6107);
		/**
		 * This code indicates that the feature Request Queue Random Time Interval in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode RequestQueueRandomTimeInterval = new TmsConfigurationErrorCode(6108);
		/**
		 * This code indicates that the operation Head Timeout, in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode operationHeadTimeout = new TmsConfigurationErrorCode(6109);
		/**
		 * This code indicates that the operation Post Timeout, in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode operationPostTimeout = new TmsConfigurationErrorCode(6110);
		/**
		 * This code indicates that the operation Poll Timeout, in the application configuration is invalid.
		 */
		public static final TmsConfigurationErrorCode operationPollTimeout = new TmsConfigurationErrorCode(6111);

	}
	
	//storage issues: 9000-9099
	/** Errors relating to saving or loading files on internal or external storage. */
	public static class StorageErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * storage codes.
		 */
		private static final long serialVersionUID = 464218496822561346L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public StorageErrorCode(int code) { super(code); }

		/**
		 * This code indicates an error whilst attempting to create a file for writing.
		 */
		public static final StorageErrorCode FailedToCreate = new StorageErrorCode(9001);
		/**
		 * This code indicates an error whilst attempting to open a file for reading.
		 */
		public static final StorageErrorCode FailedToOpen = new StorageErrorCode(9002);
		/**
		 * This code indicates an error occurred when trying to read data from a file
		 */
		public static final StorageErrorCode FailedToRead = new StorageErrorCode(9003);
		/**
		 * This code indicates an error occurred when trying to write data to a file.
		 */
		public static final StorageErrorCode FailedToWrite = new StorageErrorCode(9004);
		/**
		 * This code indicates an error occurred when trying to close an opened file.
		 */
		public static final StorageErrorCode FailedToClose = new StorageErrorCode(9005);
		/**
		 * This code indicates an error occurred when trying to upgrade the application.
		 */
		public static final StorageErrorCode FailedToUpgrade = new StorageErrorCode(9006);
		/**
		 * This code indicates an error occurred when trying to migrate application preferences.
		 */
		public static final StorageErrorCode FailedToMigrate = new StorageErrorCode(9007);
		
	}
	
	//P2PE issues: 10000-10099
	/** P2PE-specific errors. */
	public static class P2PEErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * P2PE codes.
		 */
		private static final long serialVersionUID = 7051873367941109881L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public P2PEErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates an issue reading one or more of the RKI files.
		 */
		public static final P2PEErrorCode P2PEFailedToReadRKIFiles = new P2PEErrorCode(10001);
		/**
		 * This code indicates an issue with one or more of the HSM files.
		 */
		public static final P2PEErrorCode P2PEFailedToGetHSMFiles = new P2PEErrorCode(10002);
		/**
		 * This code indicates an issue with the P2PE status call.
		 */
		public static final P2PEErrorCode P2PEStatus = new P2PEErrorCode(10003);
		/**
		 * This code indicates an invalid root certificate.
		 */
		public static final P2PEErrorCode P2PEStatusRootCertificate = new P2PEErrorCode(10004);
		/**
		 * This code indicates an invalid product certificate.
		 */
		public static final P2PEErrorCode P2PEStatusProductCertificate = new P2PEErrorCode(10005);
		/**
		 * This code indicates an invalid terminal certificate.
		 */
		public static final P2PEErrorCode P2PEStatusTerminalCertificate = new P2PEErrorCode(10006);
		/**
		 * This code indicates an invalid key signing key.
		 */
		public static final P2PEErrorCode P2PEStatusKeySigningKey = new P2PEErrorCode(10007);
		/**
		 * This code indicates some internal error checking the status has occurred.
		 */
		public static final P2PEErrorCode P2PEStatusInternalError = new P2PEErrorCode(10008);
		/**
		 * This code indicates an issue initialising the P2PE functionality.
		 */
		public static final P2PEErrorCode P2PEInitialise = new P2PEErrorCode(10009);
		/**
		 * This code indicates a missing system file or certificate.
		 */
		public static final P2PEErrorCode P2PEInitialiseSystemFileOrCertificateMissing = new P2PEErrorCode(10010);
		/**
		 * This code indicates an error generating an RSA key.
		 */
		public static final P2PEErrorCode P2PEInitialiseFailedToGenerateRSAKey = new P2PEErrorCode(10011);
		/**
		 * This code indicates an error loading an RSA key.
		 */
		public static final P2PEErrorCode P2PEInitialiseFailedToLoadRSAKey = new P2PEErrorCode(10012);
		/**
		 * This code indicates an error creating an RSA certificate.
		 */
		public static final P2PEErrorCode P2PEInitialiseFailedToCreateRSACertificate = new P2PEErrorCode(10013);
		/**
		 * This code indicates an error preparing output files.
		 */
		public static final P2PEErrorCode P2PEInitialiseFailedToPrepareOutputFiles = new P2PEErrorCode(10014);
		/**
		 * This code indicates an internal error initialising P2PE functionality.
		 */
		public static final P2PEErrorCode P2PEInitialiseInternalError = new P2PEErrorCode(10015);
		/**
		 * This code indicates an issue importing keys.
		 */
		public static final P2PEErrorCode P2PEImport = new P2PEErrorCode(10016);
		/**
		 * This code indicates a missing HSM file.
		 */
		public static final P2PEErrorCode P2PEImportHSMFileMissing = new P2PEErrorCode(10017);
		/**
		 * This code indicates an error validating an HSM certificate.
		 */
		public static final P2PEErrorCode P2PEImportFailedToValidateHSMcrt = new P2PEErrorCode(10018);
		/**
		 * This code indicates an error loading an RSA key.
		 */
		public static final P2PEErrorCode P2PEImportFailedToLoadRSAKey = new P2PEErrorCode(10019);
		/**
		 * This code indicates an error validating a transport key.
		 */
		public static final P2PEErrorCode P2PEImportFailedToValidateTransportKey = new P2PEErrorCode(10020);
		/**
		 * This code indicates an error installing a DUKPT key.
		 */
		public static final P2PEErrorCode P2PEImportFailedToInstallDUKPTKey = new P2PEErrorCode(10021);
		/**
		 * This code indicates an error installing a DUKPT initial KSN.
		 */
		public static final P2PEErrorCode P2PEImportFailedToInstallDUKPTInitialKSN = new P2PEErrorCode(10022);
		/**
		 * This code indicates an internal error importing P2PE keys.
		 */
		public static final P2PEErrorCode P2PEImportInternalError = new P2PEErrorCode(10023);
		
	}
	
	//pinpad configuration issues: 11000-11099
	/** Errors relating to pin pad configuration. */
	public static class PinpadConfigurationErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * pin pad configuration codes.
		 */
		private static final long serialVersionUID = -5990746510604253277L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public PinpadConfigurationErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that the pin pad software failed to load correctly because it is incompatible with the application version.
		 */
		public static final PinpadConfigurationErrorCode FailedLoadingIncompatiblePinPadSoftware = new PinpadConfigurationErrorCode(11001);
		/**
		 * This code indicates that the connection to the pin pad has been closed.
		 */
		public static final PinpadConfigurationErrorCode ConnectionClosed = new PinpadConfigurationErrorCode(11002);
		/**
		 * This code indicates that the pinpad check has not completed.
		 */
		public static final PinpadConfigurationErrorCode CheckNotComplete = new PinpadConfigurationErrorCode(11003);
		/**
		 * This code indicates that the pinpad is not compatible with the application mode.
		 */
		public static final PinpadConfigurationErrorCode IncompatibleOSWithAppMode = new PinpadConfigurationErrorCode(11004);
		/**
		 * This code indicates that communications with the pinpad have failed.
		 */
		public static final PinpadConfigurationErrorCode CommunicationsFailed = new PinpadConfigurationErrorCode(11005);
		/**
		 * This code indicates that the keys have not been loaded on the pinpad.
		 */
		public static final PinpadConfigurationErrorCode KeysNotLoaded = new PinpadConfigurationErrorCode(11006);
		
	}
	
	//signature capture issues: 12000-12999
	/** Captured signature errors. */
	public static class SignatureErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * signature codes.
		 */
		private static final long serialVersionUID = 6990656385246084907L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. This
		 * family starts at 12000 rather than 12001, so its first constant ends in zero.
		 */
		public SignatureErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that the provided signature is in an unsupported format.
		 */
		public static final SignatureErrorCode ProvidedSignatureUnsupportedFormat = new SignatureErrorCode(12000);
		/**
		 * This code indicates that the provided signature has an invalid format.
		 */
		public static final SignatureErrorCode ProvidedSignatureInvalidFormat = new SignatureErrorCode(12001);
		/**
		 * This code indicates that the provided signature bitmap contains no data, and should be considered empty.
		 */
		public static final SignatureErrorCode ProvidedSignatureOnlyContainsWhiteSpace = new SignatureErrorCode(12002);
		/**
		 * This code indicates that the provided signature bitmap is too small. Please capture a larger signature and try again.
		 */
		public static final SignatureErrorCode ProvidedSignatureTooSmall = new SignatureErrorCode(12003);
		/**
		 * This code indicates that the cropped captured signature is too small for the library to process.
		 */
		public static final SignatureErrorCode CroppedSignatureTooSmall = new SignatureErrorCode(12004);
		/**
		 * This code indicates that the resized captured signature is too small for the library to process.
		 */
		public static final SignatureErrorCode ResizedSignatureTooSmall = new SignatureErrorCode(12005);
		
	}
	
	//Bluetooth pairing issues: 140000-140003
	/** Bluetooth pairing errors. */
	public static class BluetoothPairingErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * pairing codes.
		 */
		private static final long serialVersionUID = 1058387522663120178L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. This
		 * family's values are six digits, from 140000 to 140003.
		 */
		public BluetoothPairingErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that the device name provided to the search method has invalid format. Please check the call details for more information.
		 */
		public static final BluetoothPairingErrorCode InvalidDeviceName = new BluetoothPairingErrorCode(140000);
		/**
		 * This code indicates that auto Bluetooth pairing is not available on the current platform. Please check the call details for more information.
		 */
		public static final BluetoothPairingErrorCode ProgramaticPairingNotAvailable = new BluetoothPairingErrorCode(140001);
		/**
		 * This code indicates that the library was not able to start a Bluetooth pairing operation. Please check the call details for more information.
		 */
		public static final BluetoothPairingErrorCode PairingOperationCouldNotBeStarted = new BluetoothPairingErrorCode(140002);
		/**
		 * This code indicates that no Bluetooth search has been performed previously, so there is nothing to stop or cancel.
		 */
		public static final BluetoothPairingErrorCode NoSearchPerformedBefore = new BluetoothPairingErrorCode(140003);
		
	}
	
	//data output errors (SMS, email, printing): 130000-130004
	/** Errors relating to outputting data such as receipts by SMS, email or printing.
	  * @see ConnectionErrorCode */
	public static class DataOutputErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * data output codes.
		 */
		private static final long serialVersionUID = 4145306114583602086L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. This
		 * family's values are six digits, from 130000 to 130004.
		 */
		public DataOutputErrorCode(int code) { super(code); }
		
		/**
		 * This code indicates that the application has not been configured with an SMS provider.
		 */
		public static final DataOutputErrorCode ReceiptSourceSMSNotSupported = new DataOutputErrorCode(130000);
		/**
		 * This code indicates that the device does not support sending SMS.
		 */
		public static final DataOutputErrorCode DeviceNotCapableOfSendingSms = new DataOutputErrorCode(130001);
		/**
		 * This code indicates that the application has not been configured with an email client.
		 */
		public static final DataOutputErrorCode ReceiptSourceEmailNotSupported = new DataOutputErrorCode(130002);
		/**
		 * This code indicates that the device does not support sending emails.
		 */
		public static final DataOutputErrorCode DeviceNotAbleToSendEmails = new DataOutputErrorCode(130003);
		/**
		 * This code indicates that printing is not available on this android device.
		 */
		public static final DataOutputErrorCode PrintingNotAvailableInTheDevice = new DataOutputErrorCode(130004);
		
	}
	
	//Bluepad 50 pin pad errors: 16000-16999
	/** Errors reported by the Bluepad 50 pin pad. */
	public static class Bluepad50ErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * Bluepad 50 codes.
		 */
		private static final long serialVersionUID = 3418299745834696643L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public Bluepad50ErrorCode(int code) { super(code); }
		
		/**
		 * The lowest value in this family. The named constants then run in order from 16001 to
		 * 16042.
		 */
		public static final Bluepad50ErrorCode Unmapped = new Bluepad50ErrorCode(16000);
		public static final Bluepad50ErrorCode General = new Bluepad50ErrorCode(16001);
		public static final Bluepad50ErrorCode InvalidCommandOrMode = new Bluepad50ErrorCode(16002);
		public static final Bluepad50ErrorCode InvalidParameter = new Bluepad50ErrorCode(16003);
		public static final Bluepad50ErrorCode InvalidAddress = new Bluepad50ErrorCode(16004);
		public static final Bluepad50ErrorCode InvalidValue = new Bluepad50ErrorCode(16005);
		public static final Bluepad50ErrorCode InvalidLength = new Bluepad50ErrorCode(16006);
		public static final Bluepad50ErrorCode UnauthorisedCommandOrMode = new Bluepad50ErrorCode(16007);
		public static final Bluepad50ErrorCode DataMissing = new Bluepad50ErrorCode(16008);
		public static final Bluepad50ErrorCode TimeOut = new Bluepad50ErrorCode(16009);
		public static final Bluepad50ErrorCode InvalidKeyID = new Bluepad50ErrorCode(16010);
		public static final Bluepad50ErrorCode InvalidKeyAttribute = new Bluepad50ErrorCode(16011);
		public static final Bluepad50ErrorCode InvalidDevice = new Bluepad50ErrorCode(16012);
		public static final Bluepad50ErrorCode UnsupportedFirmwareVersion = new Bluepad50ErrorCode(16013);
		public static final Bluepad50ErrorCode PinLimit = new Bluepad50ErrorCode(16014);
		public static final Bluepad50ErrorCode FlashError = new Bluepad50ErrorCode(16015);
		public static final Bluepad50ErrorCode HardwareError = new Bluepad50ErrorCode(16016);
		public static final Bluepad50ErrorCode InvalidChecksum = new Bluepad50ErrorCode(16017);
		public static final Bluepad50ErrorCode ActionCancelled = new Bluepad50ErrorCode(16018);
		public static final Bluepad50ErrorCode InvalidSignature = new Bluepad50ErrorCode(16019);
		public static final Bluepad50ErrorCode InvalidHeader = new Bluepad50ErrorCode(16020);
		public static final Bluepad50ErrorCode InvalidPassword = new Bluepad50ErrorCode(16021);
		public static final Bluepad50ErrorCode InvalidKeyFormat = new Bluepad50ErrorCode(16022);
		public static final Bluepad50ErrorCode SCRHardwareError = new Bluepad50ErrorCode(16023);
		public static final Bluepad50ErrorCode HALHardwareError = new Bluepad50ErrorCode(16024);
		public static final Bluepad50ErrorCode InvalidKeyData = new Bluepad50ErrorCode(16025);
		public static final Bluepad50ErrorCode InvalidPinData = new Bluepad50ErrorCode(16026);
		public static final Bluepad50ErrorCode InvalidReminderData = new Bluepad50ErrorCode(16027);
		public static final Bluepad50ErrorCode InitError = new Bluepad50ErrorCode(16028);
		public static final Bluepad50ErrorCode LimitError = new Bluepad50ErrorCode(16029);
		public static final Bluepad50ErrorCode InvalidCommandSequence = new Bluepad50ErrorCode(16030);
		public static final Bluepad50ErrorCode ActionNotPermitted = new Bluepad50ErrorCode(16031);
		public static final Bluepad50ErrorCode TMKNotLoaded = new Bluepad50ErrorCode(16032);
		public static final Bluepad50ErrorCode InvalidKEK = new Bluepad50ErrorCode(16033);
		public static final Bluepad50ErrorCode DuplicatedKey = new Bluepad50ErrorCode(16034);
		public static final Bluepad50ErrorCode GeneralKeyboardError = new Bluepad50ErrorCode(16035);
		public static final Bluepad50ErrorCode KeyboardNotCalibrated = new Bluepad50ErrorCode(16036);
		public static final Bluepad50ErrorCode KeyboardBugDetected = new Bluepad50ErrorCode(16037);
		public static final Bluepad50ErrorCode DeviceBusy = new Bluepad50ErrorCode(16038);
		public static final Bluepad50ErrorCode TamperedModeActive = new Bluepad50ErrorCode(16039);
		public static final Bluepad50ErrorCode EncryptedHeaderError = new Bluepad50ErrorCode(16040);
		public static final Bluepad50ErrorCode AcceptedButtonPressed = new Bluepad50ErrorCode(16041);
		public static final Bluepad50ErrorCode PINPadOutOfMemory = new Bluepad50ErrorCode(16042);
		/**
		 * These six constants sit at the top of the 16000-16999 range, apart from the named run
		 * that ends at 16042. Their names only repeat their numbers.
		 */
		public static final Bluepad50ErrorCode Code16994 = new Bluepad50ErrorCode(16994);
		public static final Bluepad50ErrorCode Code16995 = new Bluepad50ErrorCode(16995);
		public static final Bluepad50ErrorCode Code16996 = new Bluepad50ErrorCode(16996);
		public static final Bluepad50ErrorCode Code16997 = new Bluepad50ErrorCode(16997);
		public static final Bluepad50ErrorCode Code16998 = new Bluepad50ErrorCode(16998);
		public static final Bluepad50ErrorCode Code16999 = new Bluepad50ErrorCode(16999);
		
	}
	
	//SOAP web service errors
	/** Errors returned when using the SOAP web service. */
	public static class SOAPErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * SOAP codes.
		 */
		private static final long serialVersionUID = -8329407524273756709L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public SOAPErrorCode(int code) { super(code); }
		
		/**
		 * This constant's value has six digits, while the rest of this family use five, from 17001
		 * to 17007.
		 */
		public static final SOAPErrorCode SOAPError = new SOAPErrorCode(170000);
		public static final SOAPErrorCode InvalidTimeZoneOffset = new SOAPErrorCode(17001);
		public static final SOAPErrorCode LogOnDenied = new SOAPErrorCode(17002);
		public static final SOAPErrorCode LogOnManuallyDisabled = new SOAPErrorCode(17003);
		public static final SOAPErrorCode LogOnAutomaticallyDisabled = new SOAPErrorCode(17004);
		public static final SOAPErrorCode LogOnLocked = new SOAPErrorCode(17005);
		public static final SOAPErrorCode InvalidLoginPlatform = new SOAPErrorCode(17006);
		public static final SOAPErrorCode DataNotAvailable = new SOAPErrorCode(17007);
		
	}
	
	//port communications connection errors: 18000-18099
	/** Errors relating to connecting to a device over a communications port. */
	public static class PortCommsConnectionErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. BluetoothConnectionErrorCode extends this
		 * class, so changing it affects reading earlier serialized codes of both types.
		 */
		private static final long serialVersionUID = -6928341815393111172L;
		/**
		 * Also reached through the BluetoothConnectionErrorCode constructor. Any change here
		 * applies to Bluetooth codes as well.
		 */
		public PortCommsConnectionErrorCode(int code) { super(code); }
		
		/**
		 * This family starts at 18000 rather than 18001.
		 */
		public static final PortCommsConnectionErrorCode ConnectionFailed = new PortCommsConnectionErrorCode(18000);
		public static final PortCommsConnectionErrorCode NoDeviceSelected = new PortCommsConnectionErrorCode(18001);
		
	}
	
	//pin pad command errors: 19000-19099
	/** Errors relating to commands sent to the pin pad. */
	public static class PinpadCommandErrorCode extends CardEaseMobileErrorCode {
		/**
		 * Serialization identity for this subclass. Changing it breaks reading earlier serialized
		 * pin pad command codes.
		 */
		private static final long serialVersionUID = -6656576764380763398L;
		/**
		 * Public, so callers can make codes with values that have no matching constant. Such
		 * instances are never == to any constant below.
		 */
		public PinpadCommandErrorCode(int code) { super(code); }
		
		/**
		 * This family starts at 19000 and runs in order to 19004.
		 */
		public static final PinpadCommandErrorCode InvalidState = new PinpadCommandErrorCode(19000);
		public static final PinpadCommandErrorCode UnsupportedCommand = new PinpadCommandErrorCode(19001);
		public static final PinpadCommandErrorCode DisplayTextTooLong = new PinpadCommandErrorCode(19002);
		public static final PinpadCommandErrorCode NullDisplayText = new PinpadCommandErrorCode(19003);
		public static final PinpadCommandErrorCode UnableToStartGetCardDetails = new PinpadCommandErrorCode(19004);
		
	}

}
