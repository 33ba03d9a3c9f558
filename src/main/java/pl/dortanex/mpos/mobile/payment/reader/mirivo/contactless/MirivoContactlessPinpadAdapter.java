/*
 * Connects a card pinpad to the payment app: it turns pinpad callbacks into calls on the app's
 * listeners and turns app requests into pinpad commands. The factory `of` builds the adapter and
 * registers it as the pinpad's EMV2 listener. `loadParameterization` builds BER-TLV configuration
 * for the chip and contactless interfaces, loads it, then reports readiness. The `start*` methods
 * begin a transaction. Pinpad callbacks parse BER-TLV responses and forward them to
 * `pinpadListener` or `pinpadDCCListener`, and `approveTransaction` or `declineTransaction` send
 * the host's answer back. Both listener fields must be set before the pinpad raises any event,
 * because every callback uses them without a null check.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;
import com.mirivo.tlv.BerTlv;
import com.mirivo.tlv.Tag;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.api.ParametrizationError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.message.MirivoMessagesProvider;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization.EmvParameterization;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTag;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTlvTags;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.EMVApplications;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.StartTransactionInputParametersFactory;
import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVApplication;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;

/**
 * Adapter class for {@link Pinpad#setEmv2Listener(Pinpad.Emv2Listener)} and {@link Pinpad.PinpadListener}
 */
class MirivoContactlessPinpadAdapter implements Pinpad.Emv2Listener, Pinpad.PinpadListener, PinpadAdapter {

    private static final Logger log = LoggerFactory.getLogger(MirivoContactlessPinpadAdapter.class);

    /**
     * Passed as the last argument of emv2StartTransaction for every transaction started here.
     */
    private static final int TRANSACTION_TIMEOUT_SEC = 120;
    @NonNull
    private final Pinpad pinpad;
    @NonNull
    private final ContactlessCardReaderUtil contactlessCardReaderUtil;
    @NonNull
    private final MirivoMessagesProvider messageProvider;
    /**
     * Null until setPinpadListener is called. The callbacks, loadParameterization and the
     * PIN-entry result handler all call it directly, so setting it late causes a
     * NullPointerException on the first event.
     */
    private PinpadListener pinpadListener;
    /**
     * Used by onDCCRequest and handed to DccQuestionHandler in presentDCCInfoQuestion. It must be
     * set before DCC is enabled on a transaction.
     */
    private PinpadDCCListener pinpadDCCListener;
    /**
     * Key index passed to dukptGenerateKeyOnline. Index 0 serves the PIN block KSN and index 1
     * serves the P2PE key.
     */
    public static final int DUKPT_KEY_PINBLOCK = 0;
    public static final int DUKPT_KEY_P2PE = 1;
    /**
     * Tags the pinpad is asked to report after the offline stage, as space-separated hex tag
     * bytes; prepareMirivoParametrization turns the string into bytes by splitting on spaces, so
     * each tag byte must be followed by a space, including the last one. Some tags appear twice.
     */
    private static final String TAGS_TO_BE_RETURNED_OFFLINE_STAGE = //
            "D1 " + //Additional Contactless - F1 (TRACK1 ((data)([track?...]) if exists))
            "D2 " + //Additional Contactless - F2 (TRACK2(data)([track?...]) if exists))
            "D3 " + //Additional Contactless - F3 (TRACK1 masked)
            "D4 " + //Additional Contactless - F4 (TRACK2 maskled)
            "50 " + //Application Label(data)
            "8A " + //Authorisation Response Code(data)
            "9B " + //Transaction Status Information
            "9F 06 " + //AID(data)
            "9F 42 " + //Application Currency Code(data)
            "9F 6C " + //Card Transaction Qualifiers (data)
            "9F 6E " + //Form Factor Indicator(data)
            "9F 34 " + //Cardholder Verification Method (CVM) Results(data)
            "84 " + //Dedicated Filename(data)
            "9F 25 " + //Last 4 Digit of PAN - Data Retention (data)
            "07 " + //Application Usage Control(data)
            "9F 35 " + //Terminal Type(data)
            "8C " + //Card Risk Management Data Object List 1 (Input data - DOL not parsed)
            "9F 02 " + //Amount, Authorised (Numeric)(data)
            "9F 03 " + //Amount, Other (Numeric)(data)
            "9F 26 " + //Application Cryptogram(data)
            "82 " + //Application Interchange Profile(data)
            "9F 36 " + //Application Transaction Counter (ATC)(data)
            "5F 34 " + //Application Primary Account Number (PAN) Sequence Number(data)
            "9F 7C " + //Balance Before Gen AC(data)
            "9F 6E " + //Form Factor Indicator(data)
            "9F 10 " + //Issuer Application Data(data)
            "9F 1A " + //Terminal Country Code(data)
            "95 " + //Terminal Verification Results(data)
            "5F 2A " + //Transaction Currency Code(data)
            "9A " + //Transaction Date (data) (format: YYMMDD)
            "9C " + //Transaction Type(data(2 bytes))
            "9F 37 " + //Unpredictable Number(data)
            "5F 34 " + //Application Primary Account Number (PAN) Sequence Number(data)
            "9F 66 " + //TTQ (Terminal Transaction Qualifiers)(data)
            "9F 39 " + //Point-of-Service (POS) Entry Mode(data)
            "DF 02 " + //DF02 String
            "9F 33 " + //Terminal Capabilities(data(6 bytes))
            "9F 27 " + //Cryptogram Information Data (CID)(data)
            "5F 24 " + //Application Expiration Date (format: YYMMDD)
            "5F 2A " + //Transaction Currency Code(data)
            "5A " + //Application Primary Account Number (PAN) (Hex - Compressed Numeric Format) (data)
            "56 " + //Track1 Equivalent Data(data)
            "57 ";  //Track2 Equivalent Data(data)
    /**
     * Holds the same tag sequence as the offline list. It is sent as tag C2 inside the E5
     * template, while the offline list is sent as C1.
     */
    private static final String TAGS_TO_BE_RETURNED_ONLINE_STAGE = //
            "D1 " + //Additional Contactless - F1 (TRACK1 ((data)([track?...]) if exists))
            "D2 " + //Additional Contactless - F2 (TRACK2(data)([track?...]) if exists))
            "D3 " + //Additional Contactless - F3 (TRACK1 masked)
            "D4 " + //Additional Contactless - F4 (TRACK2 maskled)
            "50 " + //Application Label(data)
            "8A " + //Authorisation Response Code(data)
            "9B " + //Transaction Status Information
            "9F 06 " + //AID(data)
            "9F 42 " + //Application Currency Code(data)
            "9F 6C " + //Card Transaction Qualifiers (data)
            "9F 6E " + //Form Factor Indicator(data)
            "9F 34 " + //Cardholder Verification Method (CVM) Results(data)
            "84 " + //Dedicated Filename(data)
            "9F 25 " + //Last 4 Digit of PAN - Data Retention (data)
            "07 " + //Application Usage Control(data)
            "9F 35 " + //Terminal Type(data)
            "8C " + //Card Risk Management Data Object List 1 (Input data - DOL not parsed)
            "9F 02 " + //Amount, Authorised (Numeric)(data)
            "9F 03 " + //Amount, Other (Numeric)(data)
            "9F 26 " + //Application Cryptogram(data)
            "82 " + //Application Interchange Profile(data)
            "9F 36 " + //Application Transaction Counter (ATC)(data)
            "5F 34 " + //Application Primary Account Number (PAN) Sequence Number(data)
            "9F 7C " + //Balance Before Gen AC(data)
            "9F 6E " + //Form Factor Indicator(data)
            "9F 10 " + //Issuer Application Data(data)
            "9F 1A " + //Terminal Country Code(data)
            "95 " + //Terminal Verification Results(data)
            "5F 2A " + //Transaction Currency Code(data)
            "9A " + //Transaction Date (data) (format: YYMMDD)
            "9C " + //Transaction Type(data(2 bytes))
            "9F 37 " + //Unpredictable Number(data)
            "5F 34 " + //Application Primary Account Number (PAN) Sequence Number(data)
            "9F 66 " + //TTQ (Terminal Transaction Qualifiers)(data)
            "9F 39 " + //Point-of-Service (POS) Entry Mode(data)
            "DF 02 " + //DF02 String
            "9F 33 " + //Terminal Capabilities(data(6 bytes))
            "9F 27 " + //Cryptogram Information Data (CID)(data)
            "5F 24 " + //Application Expiration Date (format: YYMMDD)
            "5F 2A " + //Transaction Currency Code(data)
            "5A " + //Application Primary Account Number (PAN) (Hex - Compressed Numeric Format) (data)
            "56 " + //Track1 Equivalent Data(data)
            "57 ";  //Track2 Equivalent Data(data)
    /**
     * These are the only tags from the host's authorization response that
     * setOnlineAuthorizationResultOnPinpad forwards to the pinpad. Issuer authentication data and
     * issuer script templates pass; every other tag in the response is dropped.
     */
    private static final HashSet<Integer> ONLINE_EMV_TAGS = Sets.newHashSet(MirivoTag.CL_TAG_0091_ISSUER_AUTHENTICATION_DATA.getTagCode(), //
            MirivoTag.CL_TAG_0071_ISSUER_SCRIPT_TEMPLATE_1.getTagCode(), //
            MirivoTag.CL_TAG_0072_ISSUER_SCRIPT_TEMPLATE_2.getTagCode());
    /**
     * logTlvMap logs only the length of tags in this set, never their value. Codes are compared
     * with Tag.toIntValue(), so two-byte tags are listed as one integer, for example 0x5F20 for
     * the cardholder name.
     */
    private static final HashSet<Integer> CARDHOLDER_DATA_TAGS = Sets.newHashSet(0x56, //Track1 Equivalent Data
            MirivoTag.CL_TAG_0057_TRACK2_EQUIVALENT_DATA.getTagCode(), //
            0x5A, //Application Primary Account Number (PAN)
            0x5F20, //Cardholder Name
            0x5F24, //Application Expiration Date
            0x9F6B, //Track2 Data
            0xD1, //Additional Contactless - F1 (TRACK1)
            0xD2); //Additional Contactless - F2 (TRACK2)

    static {
        // disable pinpad library debug mode
        Pinpad.setDebug(false);
    }

    private MirivoContactlessPinpadAdapter(@NonNull Pinpad pinpad,
                                           @NonNull ContactlessCardReaderUtil contactlessCardReaderUtil,
                                           @NonNull MirivoMessagesProvider messageProvider) {
        this.pinpad = pinpad;
        this.contactlessCardReaderUtil = contactlessCardReaderUtil;
        this.messageProvider = messageProvider;
    }

    /**
     * Sets {@link PinpadListener} used to inform of pinpad's actions
     */
    public void setPinpadListener(PinpadListener pinpadListener) {
        this.pinpadListener = pinpadListener;
    }

    /**
     * Sets {@link PinpadDCCListener} used to inform of pinpad's DCC information actions
     */
    public void setPinpadDCCListener(PinpadDCCListener pinpadDCCListener) {
        this.pinpadDCCListener = pinpadDCCListener;
    }

    /**
     * Registers only the EMV2 listener role and sets neither app listener. The caller must call
     * setPinpadListener, and setPinpadDCCListener if DCC is used, before starting any pinpad
     * activity.
     */
    public static MirivoContactlessPinpadAdapter of(Pinpad pinpad,
                                                    ContactlessCardReaderUtil contactlessCardReaderUtil,
                                                    MirivoMessagesProvider messageProvider) {
        MirivoContactlessPinpadAdapter adapter = new MirivoContactlessPinpadAdapter(pinpad, //
                contactlessCardReaderUtil, //
                messageProvider);
        // Registration happens before the adapter is returned, so pinpad EMV events are routed
        // here from then on.
        pinpad.setEmv2Listener(adapter);
        return adapter;
    }

    @Override
    public void onApplicationSelection(byte[] response) {
        log.info("**********************************");
        log.info("**onApplicationSelection()**");
        log.info("**********************************");
        EMVApplications emvApplications = new EMVApplications(response);
        log.info("EMV applications to select: {}", emvApplications.toString());
        pinpadListener.selectEMVApplication(emvApplications);
    }

    @Override
    public void onDCCRequest(byte[] response) {
        log.info("**********************************");
        log.info("**onDCCRequest()**");
        log.info("**********************************");
        Map<Tag, byte[]> tlvMap = BerTlv.createMap(response);
        MirivoTlvTags dtags = new MirivoTlvTags(tlvMap);
        logTlvMap(tlvMap);
        pinpadDCCListener.dccRequestReceived(dtags);
    }

    @Override
    public synchronized void onOnlineAuthorisationRequest(byte[] response) {
        log.info("**********************************");
        log.info("**onOnlineAuthorisationRequest()**");
        log.info("**********************************");
        Map<Tag, byte[]> tlvMap = BerTlv.createMap(response);
        MirivoTlvTags dtags = new MirivoTlvTags(tlvMap);
        logTlvMap(tlvMap);
        pinpadListener.updateOnlineData(dtags);
    }

    @Override
    public synchronized void onTransactionFinish(byte[] response) {
        log.info("*************************");
        log.info("**onTransactionFinish()**");
        log.info("*************************");
        Map<Tag, byte[]> tlvMap = BerTlv.createMap(response);
        MirivoTlvTags dtags = new MirivoTlvTags(tlvMap);
        logTlvMap(tlvMap);
        log.info("Transaction Result: {}", dtags.getTransactionResult());
        pinpadListener.updateTransactionResult(dtags);
    }

    @Override
    public synchronized void onUpdateUserInterface(int message, int status, int hold) {
        log.info("*************************");
        log.info("**onUpdateUserInterface**");
        log.info("*************************");
        log.info("message: {}, status: {}, hold: {}", getMessageAsString(message), status, hold);
        log.info("*************************");
        pinpadListener.uiUpdateReceived(PinpadMessage.fromMirivoMessage(message));
    }

    /**
     * Used only for logging. Unlisted codes give "N/A " followed by the number, so 99 becomes "N/A
     * 99", while 255 gives just "N/A".
     */
    private String getMessageAsString(int message) {
        switch (message) {
            case 0:
                return "NOT WORKING";
            case 255:
                return "N/A";
            case 20:
                return "IDLE";
            case 22:
                return "PROCESSING";
            case 15:
                return "ERROR PROCESSING";
            case 25:
                return "CARD COLLISION";
            case 3:
                return "APPROVED";
            case 7:
                return "DECLINED";
            case 27:
                return "ONLINE AUTHORISATION";
            case 23:
                return "CARD READ OK REMOVE";
            case 33:
                return "PRESENT CARD AGAIN";
            case 24:
                return "TRY OTHER INTERFACE";
            case 30:
                return "CLEAR DISPLAY";
            case 29:
                return "INSERT CARD";
            case 9:
                return "PLEASE ENTER PIN";
            case 32:
                return "SEE PHONE";
            case 26:
                return "SIGN APPROVED";
            case 28:
                return "TRY OTHER CARD";
            case 21:
                return "PRESENT CARD";
            case 16:
                return "REMOVE CARD";
        }
        return "N/A " + message;
    }

    @Override
    public void loadParameterization(EmvParameterization emvParametrization, boolean forceOnline) throws //
            IOException, ParametrizationError {
        log.info("Loading pinpad configuration for chip iterface");
        POSEMVParametrization chipPosEmvParametrization = emvParametrization.getChipParameterization();
        POSEMVParametrization contactlessPosEmvParametrization = emvParametrization.getContactlessParameterization();

        if (isEmpty(chipPosEmvParametrization) || isEmpty(contactlessPosEmvParametrization)) {
            // getSerialNumber queries the device, so building this error can itself throw
            // IOException instead of ParametrizationError.
            throw new ParametrizationError("Parameterization for pinpad with SN: " + getSerialNumber() + " is empty");
        }
        String merchantCountryCode = emvParametrization.getMerchantCountryCode();
        // With forceOnline set, the floor limit is written into the EMVTags objects returned by
        // the parametrization before the bytes are built. The same merchant country code is used
        // for both interfaces.
        byte[] chipData = prepareMirivoParametrization(chipPosEmvParametrization, forceOnline, merchantCountryCode);
        pinpad.emv2LoadContactConfiguration(chipData);

        log.info("Loading pinpad configuration for contactless iterface");
        byte[] contactlessData = prepareMirivoParametrization(contactlessPosEmvParametrization, //
                forceOnline, merchantCountryCode);
        pinpad.emv2LoadContactlessConfiguration(contactlessData);
        pinpad.emv2LoadConfiguration(4, messageProvider.getMessages());
        // Signals the listener only after both interfaces and the messages are loaded; no
        // transaction should start before this call.
        pinpadListener.initialized();
    }

    /**
     * A parametrization counts as empty when it has no applications or its terminal tag collection
     * yields no element. Either case fails loadParameterization.
     */
    private boolean isEmpty(POSEMVParametrization emvParametrization) {
        return emvParametrization.getEmvApplications().isEmpty() || //
                !emvParametrization.getEmvTags().iterator().hasNext();
    }

    /**
     * Builds the templates in this order: E0 with terminal tags and the merchant country code, E4
     * with one fixed C1 tag, one E1 per application, and E5 with the tag lists to return. They are
     * then serialized in that order. For example, two applications give five templates: E0, E4,
     * E1, E1, E5.
     */
    private byte[] prepareMirivoParametrization(POSEMVParametrization posEmvParametrization, //
                                                boolean forceOnline, String merchantCountryCode) {
        if (forceOnline) {
            // Must run before the templates are built, so that the zero floor limit is included in
            // the E0 and E1 contents.
            changePOSEMVParametrizationToForeOnlineAuthorization(posEmvParametrization);
        }
        List<BerTlv> templates = new ArrayList<>();
        //Tag 0xE0
        EMVTags emvTags = posEmvParametrization.getEmvTags();
        BerTlv tlv1 = BerTlv.create(new Tag(MirivoTag.CL_TAG_9F1A_TERMINAL_COUNTRY_CODE.getTagCode()), //
                HexUtil.hexStringToByteArray(merchantCountryCode));
        // createTemplate adds the extra TLVs after the parametrization tags, so this 9F1A replaces
        // any terminal country code already present in emvTags.
        templates.add(createTemplate(emvTags, new Tag(0xE0), tlv1));
        //Tag 0xE4
        EMVTags emvTags2 = new EMVTags();
        // E4 is built from a fresh EMVTags, so it carries only this C1 value and nothing from the
        // parametrization.
        emvTags2.set(0xC1, HexUtil.hexStringToByteArray("00000002"));
        templates.add(createTemplate(emvTags2, new Tag(0xE4)));
        //Tag 0xE1
        for (Map.Entry<String, POSEMVApplication> emvApplication : posEmvParametrization.getEmvApplications().entrySet()) {
            // The map key is the AID as a hex string. It becomes tag 9F06 inside that
            // application's E1 and overrides any 9F06 in the application's own tags.
            BerTlv aidNumber = BerTlv.create(new Tag(0x9F06), HexUtil.hexStringToByteArray(emvApplication.getKey()));
            templates.add(createTemplate(emvApplication.getValue().getEmvTags(), new Tag(0xE1), aidNumber));
        }
        //Tag 0xE5
        BerTlv tlvOffline = BerTlv.create(new Tag(0x00C1), HexUtil.hexStringToByteArray(TAGS_TO_BE_RETURNED_OFFLINE_STAGE, ' '));
        BerTlv tlvOnline = BerTlv.create(new Tag(0x00C2), HexUtil.hexStringToByteArray(TAGS_TO_BE_RETURNED_ONLINE_STAGE, ' '));
        List<BerTlv> tlvsOut = new ArrayList<>(2);
        tlvsOut.add(tlvOffline);
        tlvsOut.add(tlvOnline);
        templates.add(BerTlv.create(new Tag(0xE5), tlvsOut));
        // The result is the concatenation of every template in list order, and it is loaded as one
        // configuration block per interface.
        return BerTlv.listToByteArray(templates);
    }

    /**
     * Forces every transaction with parametrization containing this {@link POSEMVParametrization} to
     * be authorized on the backend, by setting the terminal floor limit to zero.
     */
    private void changePOSEMVParametrizationToForeOnlineAuthorization(POSEMVParametrization posEmvParametrization) {
        // Both levels are updated because each E1 template is built from its own application tags.
        // A per-application floor limit would otherwise survive and still allow offline approval
        // for that AID.
        forceOnlineAuthorizationInEMVTags(posEmvParametrization.getEmvTags());
        for (Map.Entry<String, POSEMVApplication> emvApplication : posEmvParametrization.getEmvApplications().entrySet()) {
            forceOnlineAuthorizationInEMVTags(emvApplication.getValue().getEmvTags());
        }
    }

    /**
     * Writes four zero bytes as tag 9F1B.
     */
    private void forceOnlineAuthorizationInEMVTags(EMVTags emvTags) {
        emvTags.set(MirivoTag.CL_TAG_9F1B_TERMINAL_FLOOR_LIMIT.getTagCode(), //
                HexUtil.hexStringToByteArray("00 00 00 00", ' '));
    }

    /**
     * Gathers tags in a map keyed by Tag: first the EMVTags entries, then the extra TLVs in
     * argument order. When the same tag appears twice, only the last value is kept. The map is
     * serialized and wrapped as the value of the template tag.
     */
    private BerTlv createTemplate(EMVTags emvTags, Tag template, BerTlv... tlv) {
        Map<Tag, byte[]> tags = new HashMap<>();
        for (Map.Entry<Integer, byte[]> emvTag : emvTags) {
            tags.put(new Tag(emvTag.getKey()), emvTag.getValue());
        }

        for (BerTlv item : tlv) {
            tags.put(item.getTag(), item.getValue());
        }
        return BerTlv.create(template, BerTlv.mapToByteArray(tags));
    }

    /**
     * emv2Initialize is called before every start, so each transaction starts from a fresh EMV
     * session. Amount and currency TLVs come from the factory, and fixed private tags are
     * appended: 195 (0xC3), 196 (0xC4), 201 (0xC9), 204 (0xCC) and 200 (0xC8).
     */
    private void startTransaction(long amount, //
                                  POSCurrency currency, //
                                  int transactionType, //
                                  boolean dccEnabled, //
                                  boolean fallbackOnChipTransactionAllowed) throws IOException {
        log.info(String.format("Start transaction - amount: %d currency code: %s", amount, currency));
        pinpad.emv2Initialize();
        // The returned list is appended to below, so the factory must return a list that accepts
        // add.
        List<BerTlv> tlvs = StartTransactionInputParametersFactory.createParameterization(amount, currency);
        tlvs.add(new BerTlv(195, HexUtil.hexStringToByteArray("00000200")));
        tlvs.add(new BerTlv(196, "040407"));
        tlvs.add(new BerTlv(201, "01"));
        // Tag 0xCC is "01" only when the caller enables DCC. The manual and ICC-only variants
        // always send "00".
        tlvs.add(new BerTlv(204, dccEnabled ? "01" : "00"));
        // Tag 0xC8 is "01" only for startICCTransactionWithoutDCCRequest; every other variant
        // sends "00".
        tlvs.add(new BerTlv(200, fallbackOnChipTransactionAllowed ? "01" : "00"));
        // The transaction type code chosen by each public variant goes in the first argument. The
        // fixed 0 follows, then the serialized TLV list and the timeout constant.
        pinpad.emv2StartTransaction(transactionType, 0, BerTlv.listToByteArray(tlvs), TRANSACTION_TIMEOUT_SEC);
    }

    @Override
    public void startManualTransaction(long amount, POSCurrency currency) throws IOException {
        // Uses transaction type 8, with DCC and fallback both off.
        startTransaction(amount, currency, 8, false, false);
    }

    @Override
    public void startCardPresentTransaction(long amount, POSCurrency currency, boolean dccEnabled) throws IOException {
        log.debug("Start card present transaction");
        // Uses transaction type 7. DCC follows the caller and fallback is off.
        startTransaction(amount, currency, 7, dccEnabled, false);
    }

    @Override
    public void startCardPresentTransactionWithoutContactlessInterface( //
                                                                        long amount, //
                                                                        POSCurrency currency, //
                                                                        boolean dccEnabled) throws IOException {
        log.debug("Start card present transaction without contactless interface enabled");
        // Same as startCardPresentTransaction except that transaction type 5 is passed.
        startTransaction(amount, currency, 5, dccEnabled, false);
    }

    @Override
    public void startICCTransactionWithoutDCCRequest(long amount, POSCurrency currency) throws IOException {
        // Type 1 is the only variant here with fallback enabled, and DCC is always off.
        startTransaction(amount, currency, 1, false, true);
    }

    @Override
    public void cancelTransaction() throws IOException {
        // Cancels the running EMV transaction on the device.
        pinpad.emv2CancelTransaction();
    }

    @Override
    public byte[] generatePinblockKSN() throws IOException {
        // Returns the pinpad's output for key index 0 unchanged.
        return pinpad.dukptGenerateKeyOnline(DUKPT_KEY_PINBLOCK);
    }

    @Override
    public byte[] generatePinblock() throws IOException {
        return pinpad.uiVerifyPINOnline(2, //
                4, //
                new byte[16], //
                1, //
                null); //
    }

    @Override
    public byte[] generateP2PKey() throws IOException {
        // Returns the pinpad's output for key index 1 unchanged.
        return pinpad.dukptGenerateKeyOnline(DUKPT_KEY_P2PE);
    }

    @Override
    public byte[] getEncryptedTrack2() throws IOException {
        // The request list holds only the encoded tag 57, so the pinpad returns the encrypted
        // Track 2 equivalent data alone.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(new Tag(MirivoTag.CL_TAG_0057_TRACK2_EQUIVALENT_DATA.getTagCode()).getBytes());
        return pinpad.emv2GetTagsEncrypted(bao.toByteArray(), //
                1, //
                8, //
                1, //
                0xAABBCCDD); //
    }

    @Override
    public byte[] calculateOnlineMac(byte[] responseCode) throws IOException {
        byte[] sessionKey = new byte[8];
        // Delegates the MAC over responseCode to the pinpad's DUKPT routine and returns its result
        // unchanged.
        return pinpad.dukptCalculateMACOnline(sessionKey, responseCode);
    }

    @Override
    public void approveTransaction(OnlineAuthorizationResult onlineAuthorizationResult, //
                                   CardEntryMode cardEntryMode) throws IOException {

        // Approve and decline send identical data. The pinpad learns the outcome from the response
        // code inside onlineAuthorizationResult, not from which method was called.
        setOnlineAuthorizationResultOnPinpad(onlineAuthorizationResult, cardEntryMode);
    }

    @Override
    public void declineTransaction(OnlineAuthorizationResult onlineAuthorizationResult, //
                                   CardEntryMode cardEntryMode) throws IOException {
        setOnlineAuthorizationResultOnPinpad(onlineAuthorizationResult, cardEntryMode);
    }

    /**
     * Sends tag C2 with a one-byte flag and, when a host result exists, an E6 template. The flag
     * is always 1 for manual entry; otherwise it is 1 with a result and 0 without one. For
     * example, a chip transaction with a null result sends C2 = 00 and no E6.
     */
    private void setOnlineAuthorizationResultOnPinpad(OnlineAuthorizationResult onlineAuthorizationResult, //
                                                      CardEntryMode cardEntryMode) throws IOException {
        log.info("setOnlineAuthorizationResultOnPinpad");
        List<BerTlv> tlvListToSend = new ArrayList<>();
        byte onlineResultAllowFalback = cardEntryMode == CardEntryMode.MANUAL ? //
                (byte) 1 : (byte) (onlineAuthorizationResult != null ? 1 : 0);
        tlvListToSend.add(BerTlv.create(new Tag(0xC2), //
                new byte[]{onlineResultAllowFalback}));
        if (onlineAuthorizationResult != null) {
            // The response code is sent as ASCII bytes under tag 8A; "00" becomes 0x30 0x30. A
            // null response code throws NullPointerException here.
            byte[] responseCode = onlineAuthorizationResult.getResponseCode().getBytes(Charset.forName("ASCII"));
            List<BerTlv> onlineResultBerTlvs = new ArrayList<>();
            onlineResultBerTlvs.add(BerTlv.create(new Tag(0x8A), responseCode));
            EMVTags emvTags = onlineAuthorizationResult.getEMVTags();
            // Without host EMV tags, E6 carries only 8A.
            if (emvTags != null) {
                onlineResultBerTlvs.addAll(FluentIterable.from(emvTags)
                        .filter(new Predicate<Map.Entry<Integer, byte[]>>() {
                            @Override
                            public boolean apply(Map.Entry<Integer, byte[]> value) {
                                // Keeps only entries whose integer tag code is in ONLINE_EMV_TAGS.
                                return ONLINE_EMV_TAGS.contains(value.getKey());
                            }
                        })
                        .transform(new Function<Map.Entry<Integer, byte[]>, BerTlv>() {
                            @Override
                            public BerTlv apply(Map.Entry<Integer, byte[]> entry) {
                                return BerTlv.create(new Tag(entry.getKey()), entry.getValue());
                            }
                        }).toList());
            }
            tlvListToSend.add(BerTlv.create(new Tag(0xE6), //
                    BerTlv.listToByteArray(onlineResultBerTlvs)));
        }
        // Sends C2 and the optional E6 as one concatenated buffer.
        pinpad.emv2SetOnlineResult(BerTlv.listToByteArray(tlvListToSend));
    }

    @Override
    public void deinitialize() throws PinpadException, IOException {
        // Ends the EMV2 session on the device; loadParameterization is needed again before new
        // transactions.
        pinpad.emv2Deinitialise();
    }

    @Override
    public void onPinpadRelease() {
        // Called when the pinpad connection is released. The listener is told the connection
        // broke, and no pinpad call is made.
        pinpadListener.connectionBroken();

    }

    @Override
    public String getSerialNumber() throws IOException {
        // Asks the device each time, so it needs a live connection and can throw IOException.
        return pinpad.getIdentification().getDeviceSerialNumber();
    }

    private void logTlvMap(Map<Tag, byte[]> tlvMap) {
        // Each tag is logged by name when MirivoTag knows it, otherwise by Tag.toString(). Tags in
        // CARDHOLDER_DATA_TAGS show only their length: an eight-byte PAN under 5A logs "length:
        // 8". All other tags are logged twice, as hex and as ASCII text.
        for (Tag key : tlvMap.keySet()) {
            byte[] value = tlvMap.get(key);
            MirivoTag tag = MirivoTag.find(key.toIntValue());
            String tagTxt = tag != MirivoTag.UNKNOWN ? tag.name() : key.toString();
            if (CARDHOLDER_DATA_TAGS.contains(key.toIntValue())) {
                log.info("Tag: {}, length: {}", tagTxt, value.length);
                continue;
            }
            String hex = new String(Hex.encodeHex(value));
            String text = new String(value, Charset.forName("ASCII"));
            log.info("Tag: {}, hex: {}", tagTxt, hex);
            log.info("Tag: {}, Text: {}", tagTxt, text);
        }
    }

    @Override
    public void promptPIN(final long amount, final POSCurrency currency) throws IOException {
        // Returns once entry has started on the device; the result arrives later on the completion
        // listener. The prompt text comes from messageProvider using the amount and currency.
        pinpad.uiEnterPinAsync(
                1,
                1,
                60,
                '*',
                messageProvider.getEnterPinMessage(amount, currency),
                new Pinpad.PINEntryCompleteListener() {
                    @Override
                    public void onPINEntryComplete(int result) {
                        // Result 0 means the PIN was entered. Results 18 and 41 mean the user
                        // cancelled, and 9 means a timeout. Any other code goes to the listener as
                        // an internal error with the code kept.
                        switch (result) {
                            case 0:
                                pinpadListener.pinEnteredByUser();
                                break;
                            case 18:
                            case 41:
                                pinpadListener.pinEntryCancelledByUser();
                                break;
                            case 9:
                                pinpadListener.pinEntryTimeoutOccured();
                                break;
                            default:
                                pinpadListener.pinEntryInternalErrorOccured(result);
                        }
                    }
                });
    }

    @Override
    public void presentDCCInfoQuestion(DCCInfo dccInfo) throws IOException {
        // A new handler is built on each call and answers through pinpadDCCListener, which must
        // already be set.
        new DccQuestionHandler(contactlessCardReaderUtil).handle(dccInfo, pinpadDCCListener);

    }

    @Override
    public boolean isCardPresentInSmartCardReader() throws CardReaderError {
        // Answered by contactlessCardReaderUtil rather than a pinpad command; failures surface as
        // CardReaderError.
        return contactlessCardReaderUtil.isCardPresent();
    }

    @Override
    public void selectEMVApplication(int applicationIndex) throws IOException {
        // Index from the listener's choice among the applications offered in
        // onApplicationSelection.
        pinpad.emv2SelectApplication(applicationIndex);
    }
}
