package com.tellalix.cardeasemobile;


import android.content.Context;
import android.util.Log;

import com.tellalix.TLSSocketFactory;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.ConnectionErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TmsConfigurationErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileProperties.FileCategory;
import com.tellalix.internal.XMLWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for the communications between the host application and the TMS to
 * which it is registered.
 */
class TmsClient {
	public String terminalId;
	public Context context;

	/**
	 * Creates a new TMS client.
	 * @param terminalId   Terminal ID passed with each TMS request.
	 * @param context      Android context passed to the TMS requests.
	 */
	public TmsClient(String terminalId, Context context) {
		this.terminalId = terminalId;
		this.context = context;
	}

	/**
	 * Performs a configuration download and applies the received properties to the
	 * {@link CardEaseMobileHost} instance's properties.
	 * @param properties  CardEaseMobile properties in use by the {@link CardEaseMobileHost} instance.
	 * @param tmsState A reference to {@link TmsState} passed with the request and updated from the
	 *  received response.
	 * @param forceUpdate Flag passed with the download request.
	 * @return The (UTC) date-time provided with the response, or null if none was parsed.
	 * @throws TmsConfigurationException if a static configuration value was found to be in the wrong
	 * 	format or a configuration value was provided in an unsupported format.
	 * @throws ConnectionException if an error occurred during communication with the TMS.
	 */
	public Date downloadProperties(CardEaseMobileProperties properties,
								   TmsState tmsState, boolean forceUpdate)
			throws TmsConfigurationException, ConnectionException, StorageException {
		// The download is written to a file by DownloadResponse and parsed afterwards, rather than
		// being parsed from the connection stream.
		DownloadResponse response = (DownloadResponse)sendRequest (
				properties,
				new DownloadRequest(properties, terminalId, context, tmsState, forceUpdate),
				new DownloadResponse(context));
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The reader uses the platform default charset to decode the downloaded file.
			BufferedReader buf = new BufferedReader (
					new InputStreamReader(new FileInputStream (response.file)));
			try {
				xpp.setInput(buf);
				return parseResponse(properties, tmsState, xpp);
			} finally {
				buf.close();
			}
		} catch (XmlPullParserException ex) {
			throw new ConnectionException(ConnectionErrorCode.ErrorParsingResponseXml);
		} catch (IOException e) {
			throw new ConnectionException(ConnectionErrorCode.UnableToReadResponseXml);
		} finally {
			// The response is closed on success and on every failure path, after the parser has
			// finished with its file.
			response.close();
		}
	}

	/**
	 * Applies the specified property to the configuration set used within the CardEaseMobile app.
	 * @param properties  CardEaseMobile properties in use by the {@link CardEaseMobileHost} instance.
	 * @param state    Terminal state updated by some of the properties.
	 * @param value    Value of the property to apply.
	 * @param attrs    Attributes received for the tag containing the property to apply, if any.
	 * @throws TmsConfigurationException if the requested property was received in an unsupported
	 * 	format.
	 * @throws ConnectionException if The requested property's value was not specified.
	 */
	public static void applyProperty(CardEaseMobileProperties properties, TmsState state,
									  String value, Hashtable<String, String> attrs)
			throws TmsConfigurationException, ConnectionException, StorageException {

		// A missing name or type attribute becomes the empty string, so the chains below fall
		// through without applying anything and unknown properties are ignored silently.
		String name = attrs.containsKey("name")? attrs.get("name") : "";
		String type = attrs.containsKey("type")? attrs.get("type") : "";

		// File properties.
		if (type.equalsIgnoreCase("file")) {
			String version = attrs.get("version");
			if (name.startsWith("MiuraConfig_")) {
				applyVersionedConfig (name, "MiuraConfig_", version, FileCategory.Configuration, value, properties);
			} else if (name.startsWith("MiuraCtlsConfig_")) {
				applyVersionedConfig (name, "MiuraCtlsConfig_", version, FileCategory.ConfigurationContactless, value, properties);
			} else if (name.startsWith("MiuraSoftware_")) {
				// For "MiuraSoftware_M000-MPI" the component is "M000-MPI"; only that component
				// updates the last TMS kernel version below.
				String component = name.substring("MiuraSoftware_".length());
				String dateVersion = null;
				// Only the date part before "|" is kept for the kernel version; a missing version
				// records the empty string rather than null.
				if (version != null) {
					String sA[] = version.split("\\|");
					dateVersion = (sA.length > 0) ? sA[0] : null;
				}
				applyVersionedConfig (name, "MiuraSoftware_", version, FileCategory.Software, value, properties);
				if (component.equals("M000-MPI")) {
					properties.setLastTmsKernelVersion((dateVersion != null) ? dateVersion : "");
				}
			} else if (name.equals("PinPadSoftware")) {
				version = attrs.get("version");
				properties.setKernel(value, (version != null) ? version : "");
			} else if (name.equals("CaKeys")) {
				properties.setCaKeys(value);
			} else if (name.equals("IccApps")) {
				properties.setIccApps(value);
			} else if (name.startsWith("MirivoConfig_")) {
				applyMirivoConfig(version, FileCategory.Configuration, value, properties);
			} else if (name.startsWith("MirivoCtlsConfig_")) {
				applyMirivoConfig(version, FileCategory.ConfigurationContactless, value, properties);
			} else if (name.startsWith("MirivoSoftware_")) {
				String dateVersion = null;
				if (version != null) {
					String sA[] = version.split("\\|");
					dateVersion = (sA.length > 0) ? sA[0] : null;
				}
				applyMirivoConfig(version, FileCategory.Software, value, properties);
				// Only the payment application component records the kernel version; other Mirivo
				// software files are stored but leave it unchanged.
				if (name.equals("MirivoSoftware_PaymentApplication")) {
					properties.setLastTmsKernelVersion((dateVersion != null) ? dateVersion : "");
				}
			} else if (name.equals("PinPadDisplayPrompts")) {
				applyVersionedConfig (name, null, version, FileCategory.Configuration, value, properties);
			} else if (name.equals("TerminalConfiguration")) {
				try {
					// A Base64 decode failure surfaces as a configuration format error rather than
					// a connection error, so the caller can tell a bad payload from a failed
					// download.
					byte bytes[] = Base64.decode(value);
					properties.setTerminalConfigurationString(new String(bytes, "UTF-8"));
				} catch (IOException e) {
					throw new TmsConfigurationException(TmsConfigurationErrorCode.TerminalConfigurationFormat);
				}
			}
		// Non-file properties.
		} else {
			if (name.equals("_OutputDebugging")) {
				properties.setOutputDebugging(value);
			} else if (name.equals("_SimulateCommsFailure")) {
				properties.setSimulateCommsFailure(value);
			} else if (name.equals("ApplicationLatestVersion")) {
				properties.setApplicationLatestVersion(value);
			} else if (name.equals("ApplicationGuiLatestVersion")) {
				properties.setApplicationGuiLatestVersion(value);
			} else if (name.equals("ApplicationUpdateUrl")) {
				properties.setApplicationUpdateUrl(value);
			} else if (name.equals("ConstraintChecks")) {
				properties.setConstraintChecks(value);
			} else if (name.equals("DDOL")) {
				properties.parseDdolSet(value);
			} else if (name.equals("FloorLimit")) {
				properties.parseFloorLimitSet(value);
			} else if (name.equals("ForceOnline")) {
				properties.parseForceOnlineSet(value);
			} else if (name.equals("IccTacSets")) {
				properties.parseIccTacSet(value);
			} else if (name.equals("InternationalDiallingCode")) {
				properties.setPhoneNumberPrefixes(value);
			} else if (name.equals("MaximumDaysBetweenTmsUpdates")) {
				state.setMaximumDaysBetweenConfigUpdates(value);
			} else if (name.equals("MaxTargetPercentageUsedInRandomSelection")) {
				properties.parseMaxRandomTargetPercentageSet(value);
			} else if (name.equals("MerchantAccount")) {
				properties.setAcquirerMerchantTerminalIds(value);
			} else if (name.equals("MerchantCategoryCode")) {
				properties.setMerchantCategoryCode(value);
			} else if (name.equals("MerchantNameAndLocation")) {
				properties.setMerchantNameAddress(value);
			} else if (name.equals("PosEntryModeCode")) {
				properties.setPosModeEntryCode(value);
			} else if (name.equals("ProcessType")) {
				properties.setProcessType(value);
			} else if (name.equals("ReceiptCopyToEmailAddresses")) {
				properties.parseStringList(value);
			} else if (name.equals("ReceiptCopyToSelf")) {
				properties.setReceiptCopyToSelf(value);
			} else if (name.equals("ReceiptFooter")) {
				properties.setReceiptFooter(value);
			} else if (name.equals("ReceiptHeader")) {
				properties.setReceiptHeader(value);
			} else if (name.equals("ReceiptSourceEmail")) {
				properties.setReceiptSourceEmail(value);
			} else if (name.equals("ReceiptSourceSms")) {
				properties.setReceiptSourceSms(value);
			} else if (name.equals("ServerTimeout")) {
				properties.setServerTimeout(value);
			} else if (name.equals("ServerUrl")) {
				properties.setServerUrl(value);
			} else if (name.equals("SignatureCheckRequired")) {
				properties.setSignatureCheckRequired(value);
			} else if (name.equals("SignatureCaptureSupported")) {
				properties.setSignatureCaptureSupported(value);
			} else if (name.equals("SignatureCheckRequiredWhenNoCvm")) {
				properties.setSignatureCheckRequiredWhenNoCvm(value);
			} else if (name.equals("TargetPercentageUsedInRandomSelection")) {
				properties.parseRandomTargetPercentageSet(value);
			} else if (name.equals("TDOL")) {
				properties.parseTdolSet(value);
			} else if (name.equals("TerminalAdditionalCapabilities")) {
				properties.setTerminalAdditionalCapabilities(value);
			} else if (name.equals("TerminalCapabilities")) {
				properties.setTerminalCapabilities(value);
			} else if (name.equals("TerminalCountryCode")) {
				properties.setCountryCode(value);
			} else if (name.equals("TerminalRiskManagementData")) {
				properties.parseTerminalRiskManagementDataSet(value);
			} else if (name.equals("TerminalSerialNumber")) {
				properties.setTerminalSerialNumber(value);
			} else if (name.equals("TerminalType")) {
				properties.setTerminalType(value);
			} else if (name.equals("ThresholdValueUsedInRandomSelection")) {
				properties.parseRandomThresholdValueSet(value);
			} else if (name.equals("TimeOut1")) {
				properties.setTimeOut1(value);
			} else if (name.equals("TimeOut2")) {
				properties.setTimeOut2(value);
			} else if (name.equals("TimeOut3")) {
				properties.setTimeOut3(value);
			} else if (name.equals("TerminalLanguage")) {
				properties.setTerminalLanguage(value);
			} else if (name.equals("TransactionCategoryCode")) {
				properties.setTransactionCategoryCode(value);
			} else if (name.equals("WebMisEmailAddress")) {
				properties.setWebMisEmailAddress(value);
			} else if (name.equals("FullIccRefundsSupported")) {
				properties.setFullIccRefundsSupported(value);
			} else if (name.equals("WebMisUrl")) {
				properties.setWebMisUrl(value);
			} else if (name.equals("PinPadName")) {
				// An empty pin pad name or version aborts the whole download with
				// PinpadNotConfigured, even after earlier properties have already been applied to
				// the properties object.
				if (value.length() < 1)
					throw new ConnectionException(ConnectionErrorCode.PinpadNotConfigured);
			} else if (name.equals("PinPadVersion")) {
				if (value.length() < 1)
					throw new ConnectionException(ConnectionErrorCode.PinpadNotConfigured);
			} else if (name.equals("OperatorPin")) {
				properties.setOperatorPin(value);
			} else if (name.equals("LinkedRefundsSupported")) {
				properties.setLinkedRefundsSupported(value);
			} else if (name.equals("StandaloneRefundsSupported")) {
				properties.setStandaloneRefundsSupported(value);
			} else if (name.equals("MinimumMinutesBetweenStatusChecks")) {
				state.setMinimumMinutesBetweenStatusChecks(value);
			} else if (name.equals("ValidHomeNetworkIdentities")) {
				properties.setValidHomeNetworkIdentities(value);
			} else if (name.equals("NoCvmRefundsSupported")) {
				properties.setNoCvmRefundsSupported(value);
			} else if (name.equals("RefundSignatureCheckRequired")) {
				properties.setRefundSignatureCheck(value);
			} else if (name.equals("OperatorPinRequiredVerification")) {
				properties.setOperatorPinRequiredForVerification(value);
			} else if (name.equals("OperatorPinRequiredRefunds")) {
				properties.setOperatorPinRequiredForRefunds(value);
			} else if (name.equals("CashSupported")) {
				properties.setCashSupported(value);
			} else if (name.equals("ChequeSupported")) {
				properties.setChequeSupported(value);
			} else if (name.equals("SoapUsername")) {
				properties.setSoapUsername(value);
			} else if (name.equals("SoapPassword")) {
				properties.setSoapPassword(value);
			} else if (name.equals("OfflineSupport")) {
				properties.setOfflineProcessingSupported(value);
			} else if (name.equals("FloorLimits")) {
				properties.setFloorLimits(value);
			} else if (name.equals("OfflineTransactionVolumeLimits")) {
				properties.setOfflineTransactionVolumeLimits(value);
			} else if (name.equals("OfflineRequestRetryMaximumTimeInterval")) {
				properties.setOfflineRequestRetryMaximumTimeInterval(value);
			} else if (name.equals("OfflineRequestRetryMinimumTimeInterval")) {
				properties.setOfflineRequestRetryMinimumTimeInterval(value);
			} else if (name.equals("OfflineAuthsSupported")) {
				properties.setOfflineAuthsSupported(value);
			} else if (name.equals("ForcedAcceptanceSupported")) {
				properties.setForcedAcceptanceSupported(value);
			} else if (name.equals("MaximumAmount")) {
				properties.setMaximumAmount(value);
			} else if (name.equals("MinimumAmount")) {
				properties.setMinimumAmount(value);
			} else if (name.equals("CardDataInputCapability")) {
				properties.setCardDataInputCapability(value);
			} else if (name.equals("MagstripeAccountTypesSupported")) {
				properties.setMagstripeAccountTypes(value);
			} else if (name.equals("PartialApprovalsSupported")) {
				properties.setPartialApprovalsSupported(value);
			} else if (name.equals("PartialApprovalsCompletionSupport")) {
				properties.setPartialApprovalsAutoconfirm(value);
			} else if (name.equals("PinPadConnectionTimeout")) {
				properties.setPinPadConnectionTimeoutValue(value);
			} else if (name.equals("MerchantAccounts")) {
				properties.setMerchantAccounts(value);
			} else if (name.equals("TestReceiptSelectorOverride")) {
				properties.setTestReceiptSelectors(value);
			} else if (name.equals("TippingSupported")) {
				properties.setTippingSupported(value);
			} else if (name.equals("RkiKeyIsAvailable")) {
				properties.setRkiKeyAvailable(value);
			} else if (name.equals("TippingSupported")) {
				properties.setTippingSupported(value);
			} else if (name.equals("UsCommonDebitSelectionMode")) {
				properties.setUsCommonDebitMode(value);
			} else if (name.equals("SaleAmountConfirmationRequired")) {
				properties.setSaleAmountConfirmation(value);
			} else if (name.equals("RefundAmountConfirmationRequired")) {
				properties.setRefundAmountConfirmation(value);
			} else if (name.equals("DeferredAuthsSupported")) {
				properties.setDeferredAuthsSupported(value);
			} else if (name.equals("DeferredAuthRequestPeriod")) {
				properties.setDeferredAuthRequestPeriod(value);
			} else if (name.equals("DeferredAuthDeclineRetryPeriod")) {
				properties.setDeferredAuthDeclineRetryPeriodValue(value);
			} else if (name.equals("MobilePos")) {
				properties.setMobilePos(value);
			} else if (name.equals("RequestQueueMaximumTimeInterval")) {
				properties.setRequestQueueMaximumTimeInterval(value);
			} else if (name.equals("RequestQueueMinimumTimeInterval")) {
				properties.setRequestQueueMinimumTimeInterval(value);
			} else if (name.equals("RequestQueueRandomTimeInterval")) {
				properties.setRequestQueueRandomTimeInterval(value);
			} else if (name.equals("OperationHeadTimeout")) {
				properties.setOperationHeadTimeout(value);
			} else if (name.equals("OperationPostTimeout")) {
				properties.setOperationPostTimeout(value);
			} else if (name.equals("OperationPollTimeout")) {
				properties.setTransferModePullIntervalTimeout(value);
			}
		}
	}

	/**
	 * Passes a received file and its version details to the properties for storage.
	 * @param name The received file name.
	 * @param pfx Prefix to strip from the name, or null to use the name as it is.
	 * @param version Version details in the form "date|crc16", if any.
	 * @param category The file's category (Configuration, ConfigurationContactless or Software).
	 * @param data The received file content.
	 * @param properties A reference to {@link CardEaseMobileProperties} used by the
	 *  {@link CardEaseMobileHost} instance (in order to store the file and to record its version
	 *  details).
	 */
	public static void applyVersionedConfig (String name, String pfx, String version,
			FileCategory category, String data, CardEaseMobileProperties properties) throws TmsConfigurationException, StorageException {
		// The prefix is stripped by length only, without checking that the name starts with it;
		// callers check startsWith first. For "MiuraConfig_ABC" with prefix "MiuraConfig_" the
		// stored name is "ABC".
		String filePfx = (pfx != null)? name.substring(pfx.length()) : name;

		String dateVersion = null;
		String crc16Version = null;
		// A version such as "20200101|1A2B" gives date "20200101" and crc16 "1A2B"; with no "|"
		// the crc16 stays null, and a null version leaves both null.
		if (version != null) {
			String sA[] = version.split("\\|");
			dateVersion = (sA.length > 0) ? sA[0] : null;
			crc16Version = (sA.length > 1) ? sA[1] : null;
		}

		properties.storeFile(filePfx, category, data, dateVersion, crc16Version, properties.getPinPadType());
	}

	/**
	 * This stores a Mirivo file under its crc16 version part, since the name carries no component
	 * to strip.
	 */
	public static void applyMirivoConfig(String version, FileCategory category, String data,
										  CardEaseMobileProperties properties) throws TmsConfigurationException, StorageException {

		String dateVersion = null;
		String crc16Version = null;
		if (version != null) {
			String sA[] = version.split("\\|");
			dateVersion = (sA.length > 0) ? sA[0] : null;
			crc16Version = (sA.length > 1) ? sA[1] : null;
		}

		// The crc16 part of the version is passed as the stored file name, so a Mirivo file sent
		// without a "|crc16" part is stored under a null name; the received name is not used at
		// all here.
		properties.storeFile(crc16Version, category, data, dateVersion, crc16Version,
				properties.getPinPadType());
	}

	/**
	 * Checks with the TMS server to determine the current timestamp of its configuration settings.
	 * @param properties  CardEaseMobile properties in use by the {@link CardEaseMobileHost} instance.
	 * @param terminalState A reference to {@link TmsState} updated from the received response.
	 * @return Timestamp of the TMS server's settings.
	 * @throws TmsConfigurationException if a static configuration value was found to be in the wrong
	 * 	format or a configuration value was provided in an unsupported format.
	 * @throws ConnectionException if an error occurred during communication with the TMS.
	 */
	public Date fetchUpdateInfo(CardEaseMobileProperties properties, TmsState terminalState)
			throws TmsConfigurationException, ConnectionException {
		UtcResponse response = (UtcResponse)sendRequest(properties,
				new UtcRequest(properties, terminalId, context),
				new UtcResponse());
		// Parse and save the results.
		terminalState.setApplicationUpdateRequired(response.getApplicationUpdateRequired());
		terminalState.parseTerminalState(response.getTerminalState());
		terminalState.setConfigUpdateRequired(response.getConfigUpdateRequired());
		return response.getTimestamp();
	}

	/**
	 * This sends a configuration request and returns the result parsed from its response.
	 */
	public ConfigResult requestConfig(CardEaseMobileProperties properties,
				HashMap<String, String> parameters) throws ConnectionException {
		ConfigResponse response = (ConfigResponse)sendRequest(properties,
				new ConfigRequest(properties, terminalId, context, parameters),
				new ConfigResponse());
		return response.getResult();
	}

	/**
	 * This sends a profile request and returns the result parsed from its response.
	 */
	public ConfigResult requestProfile(CardEaseMobileProperties properties,
				HashMap<String, String> parameters) throws ConnectionException {
		ProfileResponse response = (ProfileResponse)sendRequest(properties,
				new ProfileRequest(properties, terminalId, context, parameters),
				new ProfileResponse());
		return response.getResult();
	}

	/**
	 * This reports a configuration result back to the TMS; the response is read but its content is
	 * not returned.
	 */
	public void postStatus(CardEaseMobileProperties properties,
				HashMap<String, String> parameters, ConfigResult configResult) throws ConnectionException {
		sendRequest(properties,
				new StatusRequest(properties, terminalId, context, configResult, parameters),
				new StatusResponse());
	}

	/**
	 * Performs a TMS request and parses the response.
	 * @param properties CardEaseMobile properties in use by the {@link CardEaseMobileHost} instance.
	 * @param request An instance of a {@link RequestWriter} derived class, containing the request
	 * 	parameters (payload).
	 * @param response An instance of a {@link ResponseReader} derived class of the same type expected
	 * 	as the response to the specified request.
	 * @return The parsed TMS response.
	 * @throws ConnectionException if an error occurred during communication with the TMS.
	 */
	public final ResponseReader sendRequest(CardEaseMobileProperties properties, RequestWriter request,
									   ResponseReader response) throws ConnectionException {
		try {
			HttpsURLConnection conn;
			// Live mode picks the production TMS host and any other mode picks the test host; the
			// host is not taken from the configured properties.
			if (properties.isLiveMode()) {
				conn = (HttpsURLConnection)(new URL("https://tms.gateway.example")).openConnection();
			} else {
				conn = (HttpsURLConnection)(new URL("https://testtms.gateway.example")).openConnection();
			}

			try {
				// Any failure while building the TLS factory is reported as
				// UnableToCreateTLSSockets, before any connection attempt is made.
				conn.setSSLSocketFactory(new TLSSocketFactory());
			} catch (Exception e) {
				throw new ConnectionException(ConnectionErrorCode.UnableToCreateTLSSockets);
			}

			try {
				// The connection is allowed 10 seconds to connect and 45 seconds for each read.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(45 * 1000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("CONTENT-TYPE", "text/xml");
			} catch (ProtocolException ex) {
				throw new ConnectionException(ConnectionErrorCode.UnableToSpecifyCommunicationProtocol);
			}

			try {
				OutputStream os = conn.getOutputStream();
				XMLWriter writer = new XMLWriter(new OutputStreamWriter(os));
				request.writeRequest(writer);
				// Closing the writer closes the request body stream, which must happen before the
				// response code is read.
				writer.close();
			} catch (IOException ex) {
				conn.disconnect();
				throw new ConnectionException(ConnectionErrorCode.UnableToSendRequest);
			}

			try {
				// Any status other than 200 fails the request without its body being read.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					throw new ConnectionException(ConnectionErrorCode.UnsuccessfulHttpRequest);
				}
			} catch (IOException ex) {
				conn.disconnect();
				throw new ConnectionException(ConnectionErrorCode.UnableToGetHttpResponseCode);
			}

			InputStream in = null;
			try {
				in = conn.getInputStream();
				response.read(in);
				return response;
			} catch (IOException ex) {
				throw new ConnectionException(ConnectionErrorCode.UnableToReadResponse);
			} finally {
				// The stream is closed and the connection disconnected on success and failure.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
				conn.disconnect();
			}
		} catch (MalformedURLException ex) {
			throw new ConnectionException(ConnectionErrorCode.SpecifiedUrlMalformed);
		} catch (IOException ex) {
			throw new ConnectionException(ConnectionErrorCode.UnableToOpenURL);
		}
	}

	/**
	 * Parses a response downloaded from the TMS.
	 * @param properties CardEaseMobile properties in use by the {@link CardEaseMobileHost} instance.
	 * @param state  A reference to the terminal state to be updated based on the received response.
	 * @param parser The parser to read the response from.
	 * @return The (UTC) date-time provided with the response.
	 * @throws TmsConfigurationException if a static configuration value was found to be in the wrong
	 * 	format or a configuration value was provided in an unsupported format.
	 * @throws ConnectionException if an element's text could not be read, if no property was
	 * 	received or if a required pin pad property was empty.
	 * @throws IOException if an error occurs reading the XML resource.
	 * @throws XmlPullParserException if an error occurs parsing the received XML.
	 */
	public static Date parseResponse(CardEaseMobileProperties properties,
			TmsState state, XmlPullParser parser)
					throws TmsConfigurationException, ConnectionException, StorageException,
						IOException, XmlPullParserException {
		int event = parser.getEventType();
		String name;
		Hashtable<String, String> attrs;
		String val;
		Date timestamp = null;
		int propCount = 0;

		// Loop until we reach the end of the document.
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					name = parser.getName();

					// Extract any tag attributes.
					attrs = new Hashtable<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); ++i) {
						attrs.put(parser.getAttributeName(i),
										parser.getAttributeValue(i));
					}

					// Report the element by its name attribute where present.
					Log.d("CardEaseMobile", String.format("TMS Response Parse - [Start tag %s]",
							attrs.containsKey("name") ? attrs.get("name") : name));

					// Parse element data.
					if (name.equalsIgnoreCase("Property")) {
						try {
							// nextText consumes the element text and leaves the parser on the
							// matching end tag.
							val = parser.nextText();
						} catch (XmlPullParserException e) {
							throw new ConnectionException(ConnectionErrorCode.ErrorParsingPropertiesXML);
						}
						propCount++;
						// A property named "Utc" is not applied as configuration; its text is
						// parsed as the response timestamp instead, and every Property element,
						// Utc included, counts towards propCount.
						if (!attrs.containsKey("name") || !attrs.get("name").equals("Utc")) {
							applyProperty(properties, state, val, attrs);
						} else {
							try {
								// The timestamp is read as UTC in the form yyyyMMddHHmmss, so
								// "20240131235959" is the last second of that day in UTC;
								// Locale.US keeps digit parsing independent of the device locale.
								DateFormat timestampFormat =
										new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
								timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
								// An unparsable Utc value is swallowed and the timestamp stays
								// null, or keeps an earlier parsed value if Utc appeared more than
								// once.
								timestamp = timestampFormat.parse(val);
							} catch (ParseException e) {
							}
						}
					} else if (name.equalsIgnoreCase("LastUpdateUtc")) {
						try {
							val = parser.nextText();
						} catch (XmlPullParserException e) {
							throw new ConnectionException(ConnectionErrorCode.ErrorParsingPropertiesXML);
						}
						state.setLastConfigUpdateUtc(val);
					}

					// Advance once more unless the parser already stands on an end tag.
					if (parser.getEventType() != XmlPullParser.END_TAG) {
						event = parser.next();
						continue;
					}
					break;

				case XmlPullParser.START_DOCUMENT:
					Log.d("CardEaseMobile", "TMS Response Parse - Start document");
					break;

				case XmlPullParser.END_DOCUMENT:
					Log.d("CardEaseMobile", "TMS Response Parse - End document");
					break;
			}

			// The extra step above hands its event straight to the loop, so it is not skipped here.
			event = parser.next();
		}

		// Make sure that at least one property was specified.
		if (propCount == 0)
			throw new ConnectionException(ConnectionErrorCode.EmptyElementSet);

		// If a pinpad has been configured but no terminal configuration has been received,
		// then we throw an exception accordingly.
		if (TextUtils2.isNotEmpty(properties.getPinPadName())
					&& properties.getTerminalConfiguration() == null)
			throw new TmsConfigurationException (TmsConfigurationErrorCode.TerminalConfigurationFormat);

		return timestamp;
	}
}
