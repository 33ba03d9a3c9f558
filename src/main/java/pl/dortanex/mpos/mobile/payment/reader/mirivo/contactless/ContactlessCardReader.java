/*
 * Runs a card payment on a pinpad through a queued state machine. Public reader calls and pinpad
 * callbacks are each wrapped in a Transition and handed to the TransitionQueue. The
 * ContactlessReaderContext state machine then calls back into the mirivo* methods, which send
 * pinpad commands, and into the methods that notify the listener. Amounts, currencies, the pinpad
 * serial and the last transaction result live in fields that both directions share, so setters and
 * emvInit must run before the transitions that read them. Once a result is set,
 * emvGetAuthorizationData builds the host request: a MAC over the merchant amount, the PIN block,
 * encrypted track data and a filtered set of EMV tags.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.api.ParametrizationError;
import pl.dortanex.mpos.mobile.payment.fsm.StateChangeLogger;
import pl.dortanex.mpos.mobile.payment.fsm.Transition;
import pl.dortanex.mpos.mobile.payment.fsm.TransitionQueue;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderListener;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.mobile.payment.reader.HaveListener;
import pl.dortanex.mpos.mobile.payment.reader.ValidationResultBase;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization.EmvParameterization;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTag;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.EMVApplications;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.TransactionResult;
import pl.dortanex.mpos.mobile.payment.util.CryptogramInfoData;
import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVApplication;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;
import pl.dortanex.mpos.tms.api.mac.AuthorizationRequestMACMessage;

/**
 * Public calls are turned into transitions on a queued state machine. The state machine calls back
 * into the mirivo* methods and the listener notifications of this class.
 */
class ContactlessCardReader extends  HaveListener<CardReaderListener>
		implements CardReader, PinpadListener, PinpadDCCListener {

	private static final Logger log = LoggerFactory.getLogger(ContactlessCardReader.class);

	/**
	 * Shared by every instance; it supplies the MAC random number placed in each authorization
	 * request and in the MAC message built from it.
	 */
	private static final SecureRandom MAC_RANDOM = new SecureRandom();

	/**
	 * Tags copied from the transaction result into the host request, in this order; a tag the
	 * result lacks is logged as an error and skipped, not filled in.
	 */
	private static final int[] HOST_AUTHORIZATION_TAGS = {0x84, 0x50, 0x5F34, 0x82, 0x95, 0x9C, 0x9F10,
			0x9F26, 0x9F27, 0x9F33, 0x9F35, 0x9F36, 0x9F37, 0x9A, 0x9F34, 0x9F02, 0x9F6E};
	private final PinpadAdapter pinpad;

	/**
	 * Set by emvCardValidationFinishedWanted and consumed by emvCardValidationFinishedIfWanted, so
	 * the validation result is reported at most once per request; cvmWanted and pinEnteredWanted
	 * below follow the same pattern.
	 */
	private boolean cardValidationFinishedWanted = false;

	private boolean cvmWanted = false;

	private boolean pinEnteredWanted = false;

	/**
	 * Seconds since the epoch at the time of mirivoInit, truncated to int; it stays 0 until then.
	 */
	private int pinpadSessionId;

	private EmvParameterization params;

	/**
	 * The merchant amount and currency are written only by emvInit, unlike the transaction pair
	 * below, which the public setters can overwrite; the MAC in emvGetAuthorizationData is built
	 * from this merchant pair.
	 */
	private POSCurrency merchantCurrency;

	private long merchantAmount;

	private long transactionAmount;

	private POSCurrency transactionCurrency;

	/**
	 * Read from the pinpad in mirivoInit; used as the terminal serial in authorization data, in
	 * its MAC and in card early data.
	 */
	private String serialNumber;

	/**
	 * Holds the last result passed to setTransactionResult; the decision, the authorization data,
	 * approve and decline, and remembering the card all dereference it, so it must be set first.
	 */
	private MirivoTlvTags transactionResult;

	private DCCInfo dccInfo;

	private final TransitionQueue<ContactlessReaderContext> transitionQueue;

	/**
	 * Chooses which pinpad start command mirivoInsertCard sends; once dontUseContactlessInterface
	 * clears it, nothing in this class sets it back.
	 */
	private boolean useContactlessInterface = true;

	private boolean forceOnline;

	/**
	 * Stored by emvApproveTransaction and emvDeclineTransaction before their transition is queued,
	 * so the later mirivoApproveTransaction or mirivoDeclineTransaction can hand it to the pinpad.
	 */
	private OnlineAuthorizationResult lastOnlineAuthorizationResult;

	/**
	 * Set together with selectedEMVApplicationAID by rememberInsertedCard; null means no card has
	 * been remembered, which hasCardBeenReplaced treats as not replaced.
	 */
	private String insertedCardMaskedPAN;

	private String selectedEMVApplicationAID;

	/**
	 * Passed on to both card-present start commands in mirivoInsertCard.
	 */
	private boolean dccPossible;

	/**
	 * Changes only the amount used by later pinpad start commands and PIN prompts; the merchant
	 * amount used for the MAC stays as emvInit set it.
	 */
	public void setTransactionAmount(long transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public void setTransactionCurrency(POSCurrency transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}

	/**
	 * The context gets its logging listener and enters its start state before the queue wraps it,
	 * so the first queued transition already finds a started machine.
	 */
	public ContactlessCardReader(PinpadAdapter pinpad) throws CardReaderError {
		this.pinpad = pinpad;
		ContactlessReaderContext context = new ContactlessReaderContext(this);
		context.addStateChangeListener(new StateChangeLogger());
		context.enterStartState();
		this.transitionQueue = new TransitionQueue<>(context);
	}

	public void setTransactionResult(MirivoTlvTags mirivoTlvTag) {
		this.transactionResult = mirivoTlvTag;
	}

	public void setDccInfo(DCCInfo dccInfo) {
		this.dccInfo = dccInfo;
	}

	@Override
	public void setParams(EmvParameterization params) {
		this.params = params;
	}

	@Override
	public void emvInit(final long amount, final POSCurrency currency, boolean forceOnline, boolean dccPossible) {
		this.transactionAmount = amount;
		this.merchantAmount = amount;
		this.transactionCurrency = currency;
		this.merchantCurrency = currency;
		this.forceOnline = forceOnline;
		this.dccPossible = dccPossible;
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVInit();
			}
		});

	}

	/**
	 * Reads the serial before loading the parameterization; an IOException takes the common error
	 * path.
	 */
	public void mirivoInit() {
		try {
			log.debug("mirivoInit()");
			pinpadSessionId = (int) (System.currentTimeMillis() / 1000);
			log.info("*************************************");
			log.info("**Load configuration from host     **");
			log.info("*************************************");

			serialNumber = pinpad.getSerialNumber();
			pinpad.loadParameterization(params, forceOnline);
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		} catch (ParametrizationError e) {
			// Throwables.propagate rethrows the error unchanged if it is unchecked and wraps it in
			// a RuntimeException otherwise, so it leaves this method instead of reaching the error
			// transition.
			Throwables.propagate(e);
		}
	}

	@Override
	public void emvInsertCard() throws CardReaderError {
		log.info("emvInsertCard()");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVInsertCard();
			}
		});
	}

	@Override
	public void startManualEntry() {
		log.info("startManualEntry");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.StartManualEntry();
			}
		});
	}

	@Override
	public void prepareManualCardData() {
		try {
			Optional<CardEarlyData> manualPinData = prepareCardEarlyData();
			if (manualPinData.isPresent()) {
				getListener().manualCardDataReceived(manualPinData.get());
			}
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	@Override
	public void dccRequestReceived(final MirivoTlvTags dccRequestTransactionResult) {
		// Only forwards the pinpad's DCC request result to the state machine; it is not stored in
		// transactionResult here.
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.dccRequestReceived(dccRequestTransactionResult);
			}
		});
	}

	@Override
	public void emvDccQuestion(final DCCInfo dccInfo) {
		log.info("emvDccQuestion");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVDCCQuestion(dccInfo);
			}

		});

	}

	/**
	 * Shows the DCCInfo stored by setDccInfo rather than an argument, so that setter must have run
	 * first; reader errors and IO errors both end in the error transition.
	 */
	public void presentDCCInfoQuestion() {
		try {
			pinpad.presentDCCInfoQuestion(dccInfo);
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		} catch (CardReaderError e) {
			handleCardReaderError(e);
		}
	}

	@Override
	public void acceptDCCOffer() {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.acceptDCC();
			}
		});
	}

	@Override
	public void rejectDCCOffer() {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.rejectDCC();
			}
		});
	}

	public void emvDCCAccepted() {
		getListener().dccAccepted();
	}
	
	public void emvDCCRejected() {
		getListener().dccRejected();
	}

	@Override
	public void emvChangeAmount(final long amount, final POSCurrency currency) {
		log.info("emvChangeAmount");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVChangeAmount(amount, currency);
			}
		});
	}

	public void emvAmountChanged() {
		getListener().emvAmountChanged();
	}

	/**
	 * Uses the current transaction amount and currency, which may differ from the merchant pair
	 * once the setters have run.
	 */
	public void mirivoManualEntry() {
		log.info("mirivoManualEntry");
		try {
			pinpad.startManualTransaction(transactionAmount, transactionCurrency);
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	public void mirivoInsertCard() throws CardReaderError {
		log.info("mirivoInsertCard()");
		try {
			// With the contactless interface disabled, the pinpad is started with a separate
			// command that takes the same amount, currency and DCC flag.
			if (useContactlessInterface) {
				pinpad.startCardPresentTransaction(transactionAmount, transactionCurrency, dccPossible);
			} else {
				pinpad.startCardPresentTransactionWithoutContactlessInterface(transactionAmount, transactionCurrency, dccPossible);	
			}			
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	/**
	 * A CardReaderError is routed to the error path and reported to the caller as no card present.
	 */
	public boolean isCardPresentInSmartCardReader() {
		log.info("isCardPresentInSmartCardReader()");
		try {
			return pinpad.isCardPresentInSmartCardReader();
		} catch (CardReaderError e) {
			handleCardReaderError(e);
			return false;
		}
	}

	/**
	 * Restarts the chip transaction with the current transaction amount and currency, using the
	 * pinpad command that sends no DCC request.
	 */
	public void readCardAfterDCCDecision() {
		log.info("readCardAfterDCCDecision()");
		try {
			pinpad.startICCTransactionWithoutDCCRequest(transactionAmount, transactionCurrency); 
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	@Override
	public void emvDragMagstripe() {
		log.info("emvDragMagstripe()");
		// Not supported
		throw new UnsupportedOperationException("emvDragMagstripe()");
	}

	@Override
	public void emvValidateCard() {
		log.info("emvValidateCard()");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVValidateCard();
			}
		});
	}

	@Override
	public void emvRemoveCard() {
		log.info("emvRemoveCard()");
		// Not supported
		throw new UnsupportedOperationException("emvRemoveCard()");
	}

	@Override
	public void emvGetNextCVM() {
		log.info("emvGetNextCVM()");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVGetNextCVM();
			}
		});
	}

	@Override
	public void emvLeaveProcessCVM() {
		log.info("emvLeaveProcessCVM()");
		// Nothing to do
	}

	@Override
	public void emvStartEnterPIN() {
		log.info("emvStartEnterPIN()");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVEnterPIN();
			}
		});
	}

	@Override
	public void emvEndEnterPIN() {
		log.info("emvEndEnterPIN()");
		// Nothing to do
	}

	/**
	 * The pinpad is told to cancel before the cancelled transition is queued; if that call fails,
	 * the cancelled transition is never queued and only the error path runs.
	 */
	@Override
	public void emvCancel() {
		try {
			log.info("emvCancel()");

			pinpad.cancelTransaction();
			transitionQueue.transition(new Transition<ContactlessReaderContext>() {

				@Override
				public void run(ContactlessReaderContext context) {
					context.cancelled();
				}
			});
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	@Override
	public void emvMakeTransactionDecision() {
		log.info("emvMakeTransactionDecision()");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVMakeTransactionDecision();
			}
		});
	}

	@Override
	public EMVAuthorizationData emvGetAuthorizationData() {
		log.info("emvGetAuthorizationData()");

		Preconditions.checkNotNull(transactionResult, "Online authorization data must not be empty");

		EMVAuthorizationData emvAuthorizationData = new EMVAuthorizationData();
		// Clearing the sign bit keeps the random non-negative, anywhere in 0..Long.MAX_VALUE; a
		// raw draw of -1 becomes 9223372036854775807.
		long random = MAC_RANDOM.nextLong() & Long.MAX_VALUE;
		// Seconds since the epoch truncated to int, the same form as the pinpad session id.
		emvAuthorizationData.setMacTimestamp((int) (System.currentTimeMillis() / 1000));
		emvAuthorizationData.setMacRandomNumber(random);
		// getAuthorizationMode throws for an AAC, or for missing cryptogram data on chip or
		// contactless, so the method fails here before any pinpad call.
		emvAuthorizationData.setAuthorizationMode(getAuthorizationMode());
		emvAuthorizationData.setTerminalSerialNumber(serialNumber);
		// This fixed masked PAN value is also what the MAC message receives.
		emvAuthorizationData.setMaskedPAN("000000000000");
		emvAuthorizationData.setCardEntryMode(transactionResult.getUsedInterface());
		// The MSD flag is set only for contactless; for other entry modes it keeps the default of
		// EMVAuthorizationData.
		if (emvAuthorizationData.getCardEntryMode() == CardEntryMode.CONTACTLESS) {
			emvAuthorizationData.setMsd(transactionResult.isMSD());
		}
		
		CardholderVerificationMethod cvm = transactionResult.getCVM();
		// Signature-only is reported as no CVM
		if (CardholderVerificationMethod.SIGNATURE_ONLY == cvm) {
			cvm = CardholderVerificationMethod.NONE;
		}		
		// The signature flag comes from the result itself, so a signature requirement is still
		// reported after SIGNATURE_ONLY has been folded into NONE.
		emvAuthorizationData.setCardholderSignatureRequired(transactionResult.cvmContainsSignature());
		try {
			// A PIN block is requested only for PIN; the KSN is fetched before the block itself,
			// in that order.
			if (CardholderVerificationMethod.PIN == cvm) {
				byte[] pinblockKSN = pinpad.generatePinblockKSN();
				emvAuthorizationData.setPinBlock(pinpad.generatePinblock());
				emvAuthorizationData.setPinBlockKSN(pinblockKSN);
			}

			// Offline PIN variants are folded into PIN only after the PIN-block step, so they get
			// no PIN block but are still reported as PIN in lastCVM.
			switch (cvm) {
				case OFFLINE_ENCIPHERED_PIN_AND_SIGNATURE:
				case OFFLINE_ENCIPHERED_PIN:
				case OFFLINE_PLAINTEXT_TEXT:
				case OFFLINE_PLAINTEXT_PIN_AND_SIGNATURE:
					cvm = CardholderVerificationMethod.PIN;
					break;
			}

			// Any exception in this block, from the pinpad or from building the MAC, is rethrown
			// as an unchecked RuntimeException after the log message about KSN generation.
			byte[] dukptKSN = pinpad.generateP2PKey();
			emvAuthorizationData.setMAC(generateEncryptedMacMessage(emvAuthorizationData));
			emvAuthorizationData.setTrack2Data(pinpad.getEncryptedTrack2());
			emvAuthorizationData.setP2pKSN(dukptKSN);

		} catch (Exception e) {
			log.error("Error while generating KSN on pinpad", e);
			throw new RuntimeException(e);
		}
		
		try {
			emvAuthorizationData.setTags(createRequestTags(transactionResult));
		} catch (DecoderException e) {
			throw new RuntimeException(e);
		}
		emvAuthorizationData.setLastCVM(cvm);
		return emvAuthorizationData;
	}

	/**
	 * Combines values already stored in the authorization data with the merchant amount and
	 * currency fields, then lets the pinpad compute the MAC over the built bytes; merchantCurrency
	 * must have been set by emvInit. The PIN block is whatever was set, possibly none.
	 */
	private byte[] generateEncryptedMacMessage(EMVAuthorizationData emvAuthorizationData) throws IOException {
		AuthorizationRequestMACMessage authMessage = new AuthorizationRequestMACMessage();

		authMessage.setRandom(emvAuthorizationData.getMacRandomNumber());
		authMessage.setTimestamp(emvAuthorizationData.getMacTimestamp());
		authMessage.setTerminalSerial(emvAuthorizationData.getTerminalSerialNumber());
		authMessage.setAmount(merchantAmount);
		authMessage.setCurrencyCode(merchantCurrency.getCode());
		authMessage.setAuthorizationMode(emvAuthorizationData.getAuthorizationMode());
		authMessage.setPAN(emvAuthorizationData.getMaskedPAN());
		authMessage.setPinBlock(emvAuthorizationData.getPinBlock());
		byte[] macData = authMessage.build();
		return pinpad.calculateOnlineMac(macData);
	}

	/**
	 * Copies the listed tags, then sets currency, terminal capabilities, terminal type, cryptogram
	 * info, application label and country code from the result or from params.
	 */
	private EMVTags createRequestTags(MirivoTlvTags mirivoTlvTag) throws DecoderException {
		EMVTags emvTags = new EMVTags();

		for (int tag : HOST_AUTHORIZATION_TAGS) {
			if (mirivoTlvTag.containsTag(tag)) {
				log.info("Tag: {} - {} found in authorization data", tag, MirivoTag.find(tag).name());
				emvTags.set(tag, mirivoTlvTag.getTag(tag));
			} else {
				log.error("Tag: {} Not found in authorization data", tag);
			}
		}

		// The currency code gets a leading zero so the hex string has an even length: a
		// three-digit code 123 becomes "0123" and decodes to the two bytes 0x01 0x23. The
		// transaction currency is used here, not the merchant one.
		emvTags.set(MirivoTag.CL_TAG_5F2A_TRANSACTION_CURRENCY_CODE.getTagCode(),
				Hex.decodeHex(("0" + transactionCurrency.getCode()).toCharArray()));

		MirivoTag terminalCapabilitiesTag = MirivoTag.CL_TAG_9F33_TERMINAL_CAPABILITIES;
		byte[] teminalCapabilities = emvTags.get(terminalCapabilitiesTag.getTagCode());
		// An all-zero capabilities value from the card read is replaced with the contactless
		// parameterization's value, even when the card came through the chip interface.
		if (teminalCapabilities != null) {
			if ("000000".equals(HexUtil.byteArrayToHexString(teminalCapabilities).replace(" ", ""))) {
				teminalCapabilities = params.getContactlessParameterization().getEmvTags()
						.get(terminalCapabilitiesTag.getTagCode());
				emvTags.set(terminalCapabilitiesTag.getTagCode(), teminalCapabilities);
			}
		}

		MirivoTag terminalTypeTag = MirivoTag.CL_TAG_9F35_TERMINAL_TYPE;
		byte[] terminalType = emvTags.get(terminalTypeTag.getTagCode());
		byte[] configuredTerminalType = params.getContactlessParameterization().getEmvTags()
				.get(terminalTypeTag.getTagCode());
		CardEntryMode usedInterface = mirivoTlvTag.getUsedInterface();
		// The configured terminal type is substituted only for contactless, and only when the
		// result has a non-empty terminal type that differs from it; an absent value stays absent.
		if (!ArrayUtils.isEmpty(terminalType) && !ArrayUtils.isEquals(terminalType, configuredTerminalType)
				&& usedInterface == CardEntryMode.CONTACTLESS) {
			emvTags.set(terminalTypeTag.getTagCode(), configuredTerminalType);
		}

		MirivoTag cryptogramInfoDataTag = MirivoTag.CL_TAG_9F27_CRYPTOGRAM_INFO_DATA;
		byte[] cryptogramInfoData = emvTags.get(cryptogramInfoDataTag.getTagCode());
		// A missing or empty cryptogram info tag is filled with a fixed one-byte value, so the
		// request always carries this tag.
		if (ArrayUtils.isEmpty(cryptogramInfoData)) {
			emvTags.set(cryptogramInfoDataTag.getTagCode(), Hex.decodeHex("f0".toCharArray()));
		}

		if (usedInterface == CardEntryMode.ICC || usedInterface == CardEntryMode.CONTACTLESS) {
			// The card's own label is used first, otherwise the configured name matched by AID;
			// getApplicationLabel is evaluated eagerly even when the card label exists, and get()
			// throws IllegalStateException when neither source yields a label.
			String applicationLabel = mirivoTlvTag.getApplicationLabel().or(getApplicationLabel(mirivoTlvTag)).get();
			emvTags.set(MirivoTag.CL_TAG_0050_APPLICATION_LABEL.getTagCode(), applicationLabel.getBytes(Charset.forName("ASCII")));
		}
		
		// The merchant country code string must be even-length hex, or decodeHex throws
		// DecoderException, which emvGetAuthorizationData wraps in a RuntimeException.
		emvTags.set(MirivoTag.CL_TAG_9F1A_TERMINAL_COUNTRY_CODE.getTagCode(), Hex.decodeHex(params.getMerchantCountryCode().toCharArray()));
		
		return emvTags;
	}

	/**
	 * Chip and contactless results use separate parameterizations, and any other entry mode
	 * throws. The AID from the result becomes a hex string without spaces, and the first
	 * configured entry whose key is a prefix of it supplies the name; with keys "A0" and "A0B1"
	 * both could match, so the map's iteration order decides.
	 */
	private Optional<String> getApplicationLabel(final MirivoTlvTags transactionResult) {		
		CardEntryMode usedInterface = transactionResult.getUsedInterface();
		POSEMVParametrization parametrization;
		switch (usedInterface) {
			case ICC:
				parametrization = params.getChipParameterization();
				break;
			case CONTACTLESS:
				parametrization = params.getContactlessParameterization();
				break;
			default:
				throw new RuntimeException("Interface not supported");
		}	
		
		final String aid = HexUtil.byteArrayToHexString(transactionResult.getTag(MirivoTag.CL_TAG_9F06_AID_TERMINAL.getTagCode())).replace(" ", "");
		
		return FluentIterable.from(parametrization.getEmvApplications().entrySet())
			.filter(new Predicate<Map.Entry<String, POSEMVApplication>>() {

				@Override
				public boolean apply(Map.Entry<String, POSEMVApplication> entry) {
					return aid.startsWith(entry.getKey());
				}
			})
			.transform(new Function<Map.Entry<String, POSEMVApplication>, String>() {

				@Override
				public String apply(Map.Entry<String, POSEMVApplication> entry) {
					return entry.getValue().getName();
				}
			})
			.first();
	}

	/**
	 * Passes the result stored by emvApproveTransaction together with the entry mode of the
	 * current transaction result; both must be set beforehand.
	 */
	public void mirivoApproveTransaction() {
		log.info("mirivoApproveTransaction()");
		try {
			pinpad.approveTransaction(lastOnlineAuthorizationResult, transactionResult.getUsedInterface());
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	public void mirivoDeclineTransaction() {
		log.info("mirivoDeclineTransaction()");
		try {
			pinpad.declineTransaction(lastOnlineAuthorizationResult, transactionResult.getUsedInterface());
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}

	}

	/**
	 * Logs the IO failure, then takes the same path as other reader errors.
	 */
	private void handlePinpadCommunicationError(IOException e) {
		log.error("Error during pinpad communication", e);
		handleCardReaderError(e);
	}

	/**
	 * Queues the error transition first, then notifies the listener directly, outside the queue,
	 * with the exception adapted to a CardReaderError.
	 */
	private void handleCardReaderError(Exception e) {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.MirivoError();
			}
		});
		emvError(ErrorUtil.adaptException(e));
	}

	@Override
	public void emvApproveTransaction(final OnlineAuthorizationResult onlineAuthorizationResult) {
		this.lastOnlineAuthorizationResult = onlineAuthorizationResult;
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVApproveTransaction();
			}
		});
	}

	@Override
	public void emvDeclineTransaction(final OnlineAuthorizationResult onlineAuthorizationResult) {
		this.lastOnlineAuthorizationResult = onlineAuthorizationResult;
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.EMVDeclineTransaction();
			}
		});
	}

	public int getPinpadSessionId() {
		return pinpadSessionId;
	}

	/**
	 * Prompts with the current transaction amount and currency, not the merchant pair.
	 */
	public void promptPINEntry() {
		try {
			pinpad.promptPIN(transactionAmount, transactionCurrency);
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	@Override
	public void emvDeinitialize() {
		log.info("emvDeinitialize()");
		try {
			pinpad.deinitialize();
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	public void manualEntryFinished() {
		getListener().manualEntryFinished();
	}

	public void emvCardInserted(CardEntryMode cardEntryMode) {
		getListener().cardInserted(cardEntryMode);
	}

	public void emvInitialized() {
		getListener().emvInitialized();
	}

	public void magstripeDragged(CardEntryMode cardEntryMode) {
		getListener().magstripeDragged(cardEntryMode);
	}

	public void cardRemoved(CardEntryMode cardEntryMode) {
		getListener().cardRemoved(cardEntryMode);
	}

	public void pinEntered() {
		getListener().pinEntered();
	}

	public void pinIncorectEntered() {
		log.info("pinIncorrectEntered");
		getListener().pinIncorrectEntered();
	}

	public void emvError(CardReaderError e) {
		getListener().emvError(e);
	}

	public void emvNextCVMReceived(CardholderVerificationMethod cvm) {
		getListener().emvNextCVMReceived(cvm);
	}

	public void emvTransactionDecisionMade(TransactionDecision transactionDecision) {
		log.info("authorizationDecision {}", transactionDecision);
		getListener().emvTransactionDecisionMade(transactionDecision);
	}

	public void emvTransactionApproved() {
		getListener().emvTransactionApproved();
	}

	public void emvTransactionDeclined() {
		getListener().emvTransactionDeclined();
	}

	/**
	 * Builds early card data with the same builder as manual entry and passes null in its place
	 * when it is absent; an IOException here skips the listener call.
	 */
	public void emvCardValidationFinished(CardValidationResult cardValidationResult) {
		try {
			Optional<CardEarlyData> cardEarlyData = prepareCardEarlyData();
			getListener().emvCardValidationFinished(
					new ValidationResultBase(cardValidationResult, cardEarlyData.orNull()));
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		}
	}

	private Optional<CardEarlyData> prepareCardEarlyData() throws IOException {
		return CardEarlyDataBuilder.of(pinpad, serialNumber, transactionResult).buildCardEarlyData();
	}

	public void cancelled() {
		getListener().cancelled();
	}

	/**
	 * A DECLINED result is declined outright. Otherwise the cryptogram type decides: AAC declines,
	 * ARQC goes online and TC approves. Without cryptogram data, chip declines, contactless goes
	 * online only for MSD, and manual or magstripe go online. For any cryptogram or entry mode not
	 * listed, no decision is queued.
	 */
	public void mirivoMakeTransactionDecision() {
		log.info("mirivoMakeTransactionDecision");
		Preconditions.checkNotNull(transactionResult,
				"Wrong transition. Set transaction result before transaction decision");

		if (transactionResult.getTransactionResult() == TransactionResult.DECLINED) {
			mirivoTransactionDecisionMade(TransactionDecision.DECLINED);
		} else {
			Optional<CryptogramInfoData> cryptogramInfoData = transactionResult.getCryptogramInfoData();
			if (cryptogramInfoData.isPresent()) {
				switch (cryptogramInfoData.get()) {
					case AAC:
						mirivoTransactionDecisionMade(TransactionDecision.DECLINED);
						break;
					case ARQC:
						mirivoTransactionDecisionMade(TransactionDecision.ONLINE);
						break;
					case TC:
						mirivoTransactionDecisionMade(TransactionDecision.APPROVED);
						break;
				}
			} else {
				CardEntryMode usedInterface = transactionResult.getUsedInterface();
				switch (usedInterface) {
					case ICC:
						mirivoTransactionDecisionMade(TransactionDecision.DECLINED);
						break;
					case CONTACTLESS:
						if (transactionResult.isMSD()) {
							mirivoTransactionDecisionMade(TransactionDecision.ONLINE);
						} else {
							mirivoTransactionDecisionMade(TransactionDecision.DECLINED);
						}
						break;
					case MANUAL:
					case MAGSTRIPE:
						mirivoTransactionDecisionMade(TransactionDecision.ONLINE);
						break;
				}
			}
		}
	}

	/**
	 * Magstripe, manual and MSD are online without looking at cryptogram data. Otherwise the
	 * cryptogram must be present (IllegalArgumentException if not); TC maps to OFFLINE, ARQC to
	 * ONLINE, and anything else throws IllegalStateException.
	 */
	private AuthorizationMode getAuthorizationMode() {

		Preconditions.checkNotNull(transactionResult,
				"Wrong transition. Set transaction result before transaction decision");

		final CardEntryMode usedInterface = transactionResult.getUsedInterface();
		if (usedInterface == CardEntryMode.MAGSTRIPE || usedInterface == CardEntryMode.MANUAL ||
			transactionResult.isMSD()) {
			return AuthorizationMode.ONLINE;
		}
		
		Optional<CryptogramInfoData> cryptogramInfoData = transactionResult.getCryptogramInfoData();
		Preconditions.checkArgument(cryptogramInfoData.isPresent(),
				"Cryptogram data info must be present to obtain authorization mode");

		switch (cryptogramInfoData.get()) {
			case TC:
				return AuthorizationMode.OFFLINE;
			case ARQC:
				return AuthorizationMode.ONLINE;
			case AAC:
			default:
				throw new IllegalStateException("When cryptogram = ACC, transaction is declined");
		}
	}

	/**
	 * The decision reaches the state machine through the queue, like every external event, rather
	 * than by a direct call on the context.
	 */
	private void mirivoTransactionDecisionMade(final TransactionDecision transactionDecision) {
		log.info("mirivoTransactionDecisionMade");
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext rddContext) {
				rddContext.MirivoTransactionDecisionMade(transactionDecision);
			}
		});

	}

	public void emvCardValidationFinishedWanted() {
		log.info("emvCardValidationFinishedWanted");
		this.cardValidationFinishedWanted = true;
	}

	/**
	 * The flag is cleared only after the listener returns, so an exception from the listener
	 * leaves it set for the next call.
	 */
	public void emvCardValidationFinishedIfWanted(CardValidationResult cardValidationResult) {
		log.info("emvCardValidationFinishedIfWanted");
		log.info("card validation wanted: {}", cardValidationFinishedWanted);
		if (cardValidationFinishedWanted) {
			emvCardValidationFinished(cardValidationResult);
			cardValidationFinishedWanted = false;
		}
	}

	public void emvNextCVMWanted() {
		log.info("emvNextCVMWanted");
		this.cvmWanted = true;
	}

	/**
	 * Unlike emvNextCVMReceived, this notifies only when emvNextCVMWanted has been called since
	 * the last notification.
	 */
	public void emvNextCVMReceivedIfWanted(CardholderVerificationMethod cvm) {
		log.info("emvNextCVMReceivedIfWanted");
		log.info("next CVM wanted: {}", cvmWanted);
		if (cvmWanted) {
			getListener().emvNextCVMReceived(cvm);
			cvmWanted = false;
		}
	}

	public void emvPinEnteredWanted() {
		log.info("emvPinEnteredWanted");
		this.pinEnteredWanted = true;
	}

	/**
	 * emvPinEntered notifies every time; this variant needs emvPinEnteredWanted first and clears
	 * the flag afterwards.
	 */
	public void emvPinEnteredIfWanted() {
		log.info("emvPinEnteredIfWanted");
		log.info("pin enter wanted: {}", pinEnteredWanted);
		if (pinEnteredWanted) {
			getListener().pinEntered();
			pinEnteredWanted = false;
		}
	}

	public void emvPinEntered() {
		log.info("emvPinEntered");
		getListener().pinEntered();
	}

	@Override
	public void initialized() {

		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.MirivoInitialized();
			}
		});

	}

	@Override
	public void updateOnlineData(final MirivoTlvTags mirivoTlvTags) {
		// Online authorization tags from the pinpad go to the state machine without being stored
		// here.
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.onlineAuth(mirivoTlvTags);
			}
		});
	}

	@Override
	public void updateTransactionResult(final MirivoTlvTags transactionResult) {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext context) {
				context.finished(transactionResult);
			}
		});

	}

	@Override
	public void uiUpdateReceived(final PinpadMessage msg) {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext stateContext) {
				stateContext.updateUI(msg);
			}
		});
	}

	@Override
	public void connectionBroken() {
		log.info("Pinpad relaased");
		getListener().emvError(new CardReaderError("Connection closed"));
	}

	public void dontUseContactlessInterface() {
		useContactlessInterface = false;
	}

	/**
	 * An interrupt ends the sleep early. It is logged, and the thread's interrupt flag is
	 * restored.
	 */
	public void sleep(long timeout, TimeUnit unit) {
		try {
			Thread.sleep(unit.toMillis(timeout));
		} catch (InterruptedException e) {
			log.error("Error during sleeping", e);
			Thread.currentThread().interrupt();
		}
	}

	public void consumerDeviceTapped() {
		getListener().consumerDevicePresented();
	}

	@Override
	public void pinEntryTimeoutOccured() {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext stateContext) {
				stateContext.pinEntryForMagstripeTimeoutOccured();
			}
		});
	}

	@Override
	public void pinEntryInternalErrorOccured(final int errorStatus) {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext stateContext) {
				stateContext.pinEntryInternalErrorOccured(errorStatus);
			}
		});		
	}

	@Override
	public void pinEntryCancelledByUser() {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext stateContext) {
				stateContext.pinEntryForMagstripeCancelledByUser();
			}
		});		
	}

	@Override
	public void pinEnteredByUser() {
		transitionQueue.transition(new Transition<ContactlessReaderContext>() {

			@Override
			public void run(ContactlessReaderContext stateContext) {
				stateContext.pinForMagstripeHasBeenEntered();
			}
		});	
	}

	public void magstripeDragged() {
		// Notifies the UI using the INVALID entry mode
		getListener().magstripeDragged(CardEntryMode.INVALID); 
	}

	@Override
	public void selectEMVApplication(EMVApplications emvApplications) {
		try {
			int selectedApplicationIndex = emvApplications.getSelectedApplicationIndex(selectedEMVApplicationAID);
			pinpad.selectEMVApplication(selectedApplicationIndex);
		} catch (IOException e) {
			handlePinpadCommunicationError(e);
		} catch (IllegalArgumentException e) {
			handleCardReaderError(e);
		}
	}

	/**
	 * Fails with NullPointerException if no result is set, and with IllegalStateException if the
	 * result has no application AID; the PAN and AID it stores are later read by
	 * hasCardBeenReplaced and selectEMVApplication.
	 */
	public void rememberInsertedCard() {
		Preconditions.checkNotNull(transactionResult, "To remember card PAN transaction result must be provided");
		insertedCardMaskedPAN = transactionResult.getMaskedCardPAN();
		selectedEMVApplicationAID = transactionResult.getApplicationAID().get();
	}

	/**
	 * Compares the remembered masked PAN with the one in the current transaction result; before
	 * rememberInsertedCard has run, the answer is always false.
	 */
	public boolean hasCardBeenReplaced() {
		if (insertedCardMaskedPAN == null) {
			return false;
		}
		
		return !insertedCardMaskedPAN.equals(transactionResult.getMaskedCardPAN());
	}
}
