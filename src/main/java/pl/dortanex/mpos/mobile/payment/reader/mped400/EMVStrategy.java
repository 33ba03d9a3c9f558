/*
 * Runs a chip card payment on the pinpad as a sequence of stages that the caller invokes in turn.
 * emvValidateCard selects and initialises a card application, merges its parameter tags and runs
 * the core EMV checks. emvGetNextCVM and emvStartEnterPIN handle cardholder verification.
 * emvMakeTransactionDecision requests the first cryptogram, and emvGetAuthorizationData gathers
 * tags for the host. emvApproveTransaction or emvDeclineTransaction then finishes with the host
 * response and a second cryptogram. State carried between stages (merged tags, PIN mode flags and
 * a held-back issuer script) lives in instance fields, so every later stage depends on
 * emvValidateCard having matched an application first.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.PinpadException;
import com.mirivo.pinpad.emv.EMVApplication;
import com.mirivo.pinpad.emv.EMVCommonApplications;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.EMVCancelledError;
import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.mobile.payment.reader.ValidationResultBase;
import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.payment.model.CardEarlyData;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.AuthorizationMode;
import pl.dortanex.mpos.tms.api.EMVTags;
import pl.dortanex.mpos.tms.api.Interface;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVApplication;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;

/**
 * One instance serves one chip transaction, because the PIN flags, merged tags and held script are
 * kept as fields between the stage calls.
 */
public class EMVStrategy extends PaymentProcessStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(EMVStrategy.class);

    /* Interface used for EMV Strategy */
    private static final Interface USED_INTERFACE = Interface.CHIP;

    /**
     * Set by emvGetNextCVM and read by emvStartEnterPIN to choose between online and offline PIN
     * entry; nothing in this class resets it.
     */
    private boolean wantOnlinePIN = false;

    /**
     * Only used for the debug log line in processOfflinePIN.
     */
    private boolean offlinePINEncrypted = false;

    /**
     * The length-prefixed tag 0x72 script saved by onlineProcessing; transactionCardDecision runs
     * it only after the second certificate has been requested.
     */
    private byte[] script2;

    /**
     * Tag under which the card application's AID is saved into the authorization data by
     * setupEMVApplication.
     */
    private static final int TAG_AID = 0x84;

    /* TAGs processed on the script level; Script 71 and Script 72. */
    private static final int SCRIPT_71 = 0x71;
    private static final int SCRIPT_72 = 0x72;

    /**
     * The parameterized application matched by setupEMVApplication; it is cleared at the start of
     * every match attempt.
     */
    private POSEMVApplication selectedApp;

    /**
     * The terminal-wide tags with the selected application's tags written over them, for this
     * transaction only.
     */
    private EMVTags emvTags;

    /**
     * Constructor.
     * @param mPEDCardReader
     */
    public EMVStrategy(final MPED400CardReader mPEDCardReader, final long amount, final POSCurrency currency) {
        super(mPEDCardReader, amount, currency);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ValidationResult emvValidateCard() {
        try {
            // Shows the busy screen first, because application selection can block on pinpad
            // prompts.
            pinpadUtil.showBusy();
            CardValidationResult result = selectEMVApplication();
            if (result != CardValidationResult.VALID) {
                if (result == CardValidationResult.BLOCKED) {
                    pinpadUtil.displayCardValidationResult(result);
                }
                // Non-VALID results carry no early card data, because processing never got far
                // enough to read it.
                ValidationResultBase cvResult = new ValidationResultBase(result, null);
                return cvResult;
            } else {
                try {
                    processEMVApplication();
                } catch (MPED400EMVProcessingError e) {
                    // Processing errors are turned into an INVALID result rather than thrown, yet
                    // the early card data below is still read in that case.
                    result = CardValidationResult.INVALID;
                }
                if (result == CardValidationResult.BLOCKED) {
                    pinpadUtil.displayCardValidationResult(result);
                }
                return new ValidationResultBase(result, getCardEarlyData());
            }
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    private CardEarlyData getCardEarlyData() {
        try {
            // Saves two tags read from the pinpad before the card data object is filled in.
            getAndSaveTag(0x9F42);
            getAndSaveTag(0x5F2A);
            // The key serial number comes from a fresh online DUKPT key generation, so each call
            // yields a new one to send together with the sensitive track data.
            byte[] ksn = pinpad.dukptGenerateKeyOnline(1);
            // Track data is read through the sensitive-tag path with the current pinpad session id
            // instead of the plain tag read used elsewhere.
            byte[] track2 = pinpadUtil.readSensitiveTag(87, getCardReader().getPinpadSessionId());
            // The same shared authorization data object is returned as the early data, so the KSN
            // and track 2 also stay on it for later stages.
            CardEarlyData data = getEMVAuthorizationData();
            data.setP2pKSN(ksn);
            data.setTrack2Data(track2);
            return data;
        } catch (IOException e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CardholderVerificationMethod emvGetNextCVM() {
        try {
            LOG.debug("pinpad.emvGetAuthenticationMethod()");
            pinpad.emvGetAuthenticationMethod();
            final int emvStatus = pinpad.emvGetLastStatus();
            LOG.debug("emvStatus: {} {}", emvStatus, PinpadUtil.emvStatusToString(emvStatus));

            // Only status 10 selects online PIN; the flag it sets makes emvStartEnterPIN call
            // emvProcessOnlinePIN.
            if (emvStatus == 10) {
                wantOnlinePIN = true;
                return CardholderVerificationMethod.PIN;
            } else if (emvStatus == 9 || emvStatus == 11) {
                // status 11 requests an enciphered offline PIN
                offlinePINEncrypted = (emvStatus == 11);
                return CardholderVerificationMethod.PIN;
            } else if (emvStatus == 7) {
                final int tagCvm = 0x9F34;
                final int tagTVR = 0x0095;
                // Both tags must be saved into the authorization data before the lookup below,
                // which reads the CVM result back out of that tag map.
                getAndSaveTag(tagCvm);
                getAndSaveTag(tagTVR);
                final EMVAuthorizationData data = getEMVAuthorizationData();
                data.setCardholderSignatureRequired(checkCVMResultForSignature(data.getTags().get(tagCvm)));
                return CardholderVerificationMethod.VERIFIED;
            } else {
                throw new MPED400EMVProcessingError("Invalid status code", emvStatus);
            }
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * Signature is required when the first CVM results byte equals one of the three listed values.
     * The array must hold at least one byte, or indexing fails.
     */
    private boolean checkCVMResultForSignature(final byte[] cvmResultData) {
        final byte cvrSignature1 = 0x03;
        final byte cvrSignature2 = 0x1E;
        final byte cvrSignature3 = 0x5E;
        if (cvmResultData[0] == cvrSignature1 || cvmResultData[0] == cvrSignature2 || cvmResultData[0] == cvrSignature3) {
            LOG.debug("SIGNATURE required");
            return true;
        } else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void emvStartEnterPIN() {
        try {
            // Which branch runs depends entirely on the flag left by the previous emvGetNextCVM
            // call.
            if (wantOnlinePIN) {
                emvProcessOnlinePIN();
            } else {
                processOfflinePIN();
            }
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TransactionDecision emvMakeTransactionDecision() {
        pinpadUtil.showBusy();
        try {
            boolean approved = applicationTransactionDecision();
            if (!approved) {
                pinpadUtil.showTransactionDenied();
            }
            // An approved first decision means the card asked to go online, so the result is
            // ONLINE rather than an approval.
            return approved ? TransactionDecision.ONLINE : TransactionDecision.DECLINED;
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public EMVAuthorizationData emvGetAuthorizationData() {
        try {
            final int tagAip = 0x82;
            final int tagTransactionType = 0x9C;
            final int tagUnpredictableNumber = 0x9F37;
            final int tagPanSequenceNumber = 0x5F34;
            final int tagApplicationLabel = 0x50;
            final int tagCurrencyCode = 0x5F2A;
            final int[] tagsToSaveForBetterDebugging = { 0x9F35, 0x9F33 };
            final int tagTerminalCountryCode = 0x9F1A;
            // Each tag is read from the pinpad and copied into the authorization data's tag map.
            getAndSaveTag(tagAip);
            getAndSaveTag(tagTransactionType);
            getAndSaveTag(tagUnpredictableNumber);
            getAndSaveTag(tagPanSequenceNumber);
            getAndSaveTag(tagApplicationLabel);
            getAndSaveTag(tagCurrencyCode);

            // Load terminal TAGs from parameterization

            for (int tag : tagsToSaveForBetterDebugging) {
                // These two tags come from the merged parameter tags and not from the pinpad, so
                // emvTags must already be set by setupEMVApplication.
                saveTag(tag, emvTags.get(tag));
            }

            getAndSaveTag(tagTerminalCountryCode);

            getEMVAuthorizationData().setMaskedPAN("000000000000");
            getEMVAuthorizationData().setAuthorizationMode(AuthorizationMode.ONLINE);
            return null;
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public boolean emvApproveTransaction(OnlineAuthorizationResult authResult) {
        try {
            // Issuer data, the first script and the response code must reach the pinpad before the
            // second certificate is requested.
            onlineProcessing(authResult);
            // Passing false makes the card be asked for a TC; the returned flag tells whether the
            // card actually produced one with service allowed.
            return transactionCardDecision(authResult, false);
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvDeclineTransaction(OnlineAuthorizationResult authResult) {
        try {
            // A null result means there is no host response to process, so the card is asked for
            // an AAC through defaultProcessing.
            if (authResult == null) {
                defaultProcessing();
            } else {
                onlineProcessing(authResult);
                // The card is asked for an AAC; the result flag is ignored because the transaction
                // is declined either way.
                transactionCardDecision(authResult, true);
            }
        } catch (final Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvCancel() {
    }

    /*
     * PROCESSING
     */

    private CardValidationResult selectEMVApplication() throws PinpadException, IOException {

        boolean showTransAmount = false;

        EMVApplication[] supportedApplications = buildEMVApps();

        LOG.debug("pinpad.emvLoadAppList()");
        // All parameterized applications are loaded before the card is asked which ones it has in
        // common with the terminal.
        pinpad.emvLoadAppList(0, showTransAmount, supportedApplications);
        int status = pinpad.emvGetLastStatus();

        // Status 59 is reported as a blocked card rather than as an error.
        if (status == 59) {
            return CardValidationResult.BLOCKED;
        }
        if (status != 0) {
            throw new MPED400EMVProcessingError(status);
        }

        // repeat until an application has been initialised
        while (true) {
            EMVApplication app;
            // select application
            LOG.debug("pinpad.emvGetCommonAppList()");
            EMVCommonApplications commonApps = pinpad.emvGetCommonAppList();
            status = pinpad.emvGetLastStatus();
            LOG.debug("app choice status: {}", status);

            switch (status) {
            case 3:
                LOG.debug("EMV_NO_COMMON_APPLICATION");
                return CardValidationResult.ICC_UNUSABLE;
            case 2:
                LOG.debug("EMV_APPLICATION_AVAILABLE");
                // With a single candidate, the first entry is used, and the cardholder is asked
                // only when the card requires confirmation.
                app = commonApps.getApplications()[0];
                // if required ask user for confirmation
                if (commonApps.isConfirmationRequired()
                        && !pinpadUtil.confirm(app.getLabelString() + "?")) {
                    // Declining the confirmation cancels the transaction instead of offering other
                    // applications.
                    throw new EMVCancelledError(EMVErrorStatus.CANCELLED, "Cancelled application confirmation");
                }
                break;
            case 1:
                LOG.debug("EMV_LIST_AVAILABLE");
                String[] labels = new String[commonApps.getApplications().length];
                for (int i = 0; i < commonApps.getApplications().length; i++) {
                    app = commonApps.getApplications()[i];
                    LOG.debug("  -> " + app.getLabelString() + "\n");
                    LOG.debug("  AID: " + HexUtil.byteArrayToHexString(app.getAID()) + "\n");
                    labels[i] = app.getLabelString();
                }

                // The returned choice is used directly as an index into the same application array
                // that produced the labels.
                int choice = pinpadUtil.select("   SELECT APP   ", labels);
                app = commonApps.getApplications()[choice];
                break;
            default:
                throw new MPED400EMVProcessingError(status);
            }
            LOG.info("Selected app: {}", app.getLabelString());
            LOG.info("AID: {}", HexUtil.byteArrayToHexString(app.getAID()));

            // The tags are merged and the transaction tags are pushed before initial processing
            // for every candidate, so a retried candidate starts from fresh values.
            setupEMVApplication(app.getAID());
            setInitialTags();

            LOG.debug("pinpad.emvInitialAppProcessing()");
            pinpad.emvInitialAppProcessing(app.getAID());
            status = pinpad.emvGetLastStatus();
            // Status 12 after initial processing is also reported as a blocked card.
            if (status == 12) {
                return CardValidationResult.BLOCKED;
            } else if (status == 56
                    || status == 57) {
                LOG.debug("App {} not found/invalid", app.getLabelString());
                continue;
            } else if (status != 0) {
                throw new MPED400EMVProcessingError(status);
            }

            // The application preferred name is read from the card and shown on the pinpad as
            // confirmation of the choice.
            String appPreferredName = pinpadUtil.getEMVTagAsString(0x9f12);
            LOG.info("Application preferred name: {}", appPreferredName);
            pinpadUtil.showText(appPreferredName);
            return CardValidationResult.VALID;
        }
    }

    /**
     * Picks the parameterized application whose AID is the longest prefix of the card AID. For
     * example, with A000000004 and A0000000041010 both configured, the card AID A0000000041010
     * matches the second one. That application's tags are then written over a copy of the
     * terminal-wide tags. Throws when nothing matches.
     */
    private void setupEMVApplication(final byte[] aid) {
        // The card AID is saved before matching, so it is recorded even when no application
        // matches and the method throws.
        this.saveTag(TAG_AID, aid);

        // Both sides are upper-cased hex, so the prefix test ignores letter case in the configured
        // AIDs.
        String aidString = new String(Hex.encodeHex(aid)).toUpperCase();

        selectedApp = null;

        POSEMVParametrization params = getEmvParameters();

        // Find application with longest matching ID prefix
        for (POSEMVApplication app : params.getEmvApplications().values()) {
            if (!aidString.startsWith(app.getAID().toUpperCase())) {
                continue;
            }
            // Strictly longer wins, so between two matches of equal length the one met first in
            // the map's iteration order is kept.
            if (selectedApp == null || selectedApp.getAID().length() < app.getAID().length()) {
                selectedApp = app;
            }
        }
        if (selectedApp == null) {
            throw new CardReaderError("Unable to match an application with aid=" + aidString);
        }

        LOG.debug("Matched app AID: {} (emv app: {})", selectedApp.getAID(), aidString);

        // Override TAGs
        EMVTags appTags = selectedApp.getEmvTags();
        EMVTags posTags = params.getEmvTags();
        // The override goes into a copy, so the shared parameterization keeps its own values for
        // later transactions.
        emvTags = new EMVTags();
        // Terminal-wide values go in first so that the application loop below overwrites any tag
        // defined in both.
        for (Map.Entry<Integer, byte[]> tag : posTags) {
            emvTags.set(tag.getKey(), tag.getValue());
        }
        for (Map.Entry<Integer, byte[]> tag : appTags) {
            LOG.debug(String.format("%s: Overriding tag %04X", selectedApp.getName(), tag.getKey()));
            emvTags.set(tag.getKey(), tag.getValue());
        }
    }

    /**
     * Builds the pinpad application list from the parameterization.
     */
    private EMVApplication[] buildEMVApps() {
        Map<String, POSEMVApplication> emvApplications = getEmvParameters().getEmvApplications();

        // The array is sized to the map and filled in the map's iteration order, one entry per
        // configured application.
        EMVApplication[] apps = new EMVApplication[emvApplications.size()];
        int index = 0;
        for (Map.Entry<String, POSEMVApplication> app : emvApplications.entrySet()) {

            POSEMVApplication data = app.getValue();
            LOG.debug(String.format("aid=%s, name=%s", data.getAID(), data.getName()));

            // Configured AIDs are hex strings and are decoded to bytes here.
            apps[index] = new EMVApplication(PinpadUtil.hexDecode(data.getAID()), data.getName(), 2);
            index++;
        }
        return apps;
    }

    /**
     * Pushes this transaction's time, date, type, amount and currency to the pinpad. It is called
     * again when the amount changes, so every tag is rewritten each time.
     */
    private void setInitialTags() {
        final int tagTransactionType = 0x9C;
        final int tagTransactionDate = 0x9A;
        final int tagAmountAuthorized = 0x9F02;
        final int tagAmountAuth = 0x81;
        final int tagCurrency = 0x5F2A;
        final int tagTime = 0x9F21;
        // Time is only set on the pinpad, not saved into the authorization data like the other
        // tags.
        pinpadUtil.setEMVTag(tagTime, pinpadUtil.transactionTime());
        try {
            setAndSaveTagAsHex(tagTransactionDate, pinpadUtil.transactionDate());
            setAndSaveTagAsHex(tagTransactionType, "00");
            // The amount goes in as twelve decimal digits, so 1234 becomes 000000001234 and is
            // saved as six bytes.
            setAndSaveTagAsHex(tagAmountAuthorized, String.format("%012d", getAmount()));
            // The same amount is also set in hex form, so 1234 becomes 000004D2; this one is not
            // saved.
            pinpadUtil.setEMVTag(tagAmountAuth, String.format("%08X", getAmount()));

            // The currency code is padded to four decimal digits, for example 36 becomes 0036,
            // which decodes to two bytes.
            setAndSaveTagAsHex(tagCurrency, String.format("%04d", getCurrency().getCode()));
        } catch (DecoderException ex) {
            // A DecoderException here means one of the formatted strings was not valid hex.
            throw new CardReaderError(ex);
        }
    }

    /**
     * Reads the card application data and runs the core EMV steps.
     */
    private void processEMVApplication() throws PinpadException, IOException {

        // Reads two card tags before the application data is read; the returned strings are not
        // used.
        pinpadUtil.getEMVTagAsString(0x5F2D);
        pinpadUtil.getEMVTagAsString(0x9F11);

        // get all card app data; parameter is list of tags to exclude from processing
        LOG.debug("pinpad.emvReadAppData()");
        // An empty array excludes no tags, so all of the card's application data is read.
        pinpad.emvReadAppData(new int[] {});
        pinpadUtil.throwOnEMVError();

        pinpadUtil.getEMVTagAsString(0x5F25);
        pinpadUtil.getEMVTagAsString(0x5F24);
        pinpadUtil.getEMVTagAsString(0x5F28);
        pinpadUtil.getEMVTagAsString(0x9F07);

        // required tags from the parameterization, application specific ones already applied
        int[] tagsToSave = { 0xDF03, 0xDF04,
                0xDF05,
                0xDF18,
                0x9F1B, 0x9F09 };

        // Each required tag must be present in the merged parameters; a missing one aborts
        // processing before any card authentication runs.
        for (int tag : tagsToSave) {
            byte[] data = emvTags.get(tag);
            if (data == null) {
                throw new CardReaderError(String.format("Missing tag %04X in params", tag));
            }
            pinpadUtil.setEMVTag(tag, data);
        }

        // Optional tag, set only when present in the parameterization
        byte[] data = emvTags.get(0xDF15);
        if (data != null) {
            pinpadUtil.setEMVTag(0xDF15, data);
        }

        LOG.debug("pinpad.emvSetBypassMode(Pinpad.EMV_BYPASS_CURRENT_METHOD_MODE)");
        // Each of the following pinpad steps is checked right away, so a failure stops the
        // sequence at that step.
        pinpad.emvSetBypassMode(0);
        pinpadUtil.throwOnEMVError();

        // execute core steps
        LOG.debug("pinpad.emvAuthentication(false)");
        pinpad.emvAuthentication(false);
        pinpadUtil.throwOnEMVError();

        LOG.debug("pinpad.emvProcessRestrictions()");
        pinpad.emvProcessRestrictions();
        pinpadUtil.throwOnEMVError();

        LOG.debug("pinpad.emvTerminalRisk(true)");
        pinpad.emvTerminalRisk(true);
        pinpadUtil.throwOnEMVError();
        // The TVR is logged after terminal risk management, once the earlier steps have had their
        // chance to set its bits.
        LOG.debug("TVR: {}", pinpadUtil.getEMVTagAsString(0x95));
    }

    private void defaultProcessing() throws PinpadException, IOException {
        LOG.debug("defaultProcessing()");
        // Tag 0x8A is set to Z3 before the AAC request, because no host response code exists on
        // this path.
        pinpadUtil.setEMVTag(0x8A, "Z3");
        LOG.debug("pinpad.emvGenerateCertificate(Pinpad.EMV_CERTIFICATE_AAC, Pinpad.EMV_RISK_CDOL_2)");
        // Requests an AAC (0) under CDOL2 (2) as the second certificate with no online result.
        pinpad.emvGenerateCertificate(0, 2);
        final int status = pinpad.emvGetLastStatus();
        LOG.debug("status={} ({})", status, PinpadUtil.emvStatusToString(status));
        switch (status) {
        // These statuses only show the denied screen; any status not listed here throws.
        case 16:
        case 55:
        case 67:
        case 68:
            pinpadUtil.showTransactionDenied();
            break;
        case 0:
            pinpadUtil.getEMVTagAsBinary(0x9F36);
            pinpadUtil.getEMVTagAsBinary(0x9F26);
            pinpadUtil.getEMVTagAsBinary(0x9F10);
            pinpadUtil.getEMVTagAsBinary(0x0095);
            pinpadUtil.getEMVTagAsBinary(0x9b);
            // transaction has been approved in default processing
            if (tcdCheckCertificate(0, new CID(pinpadUtil.getEMVTagAsBinary(0x9F27)))) {
                throw new CardReaderError("Transaction approved in default processing");
            } else {
                pinpadUtil.showTransactionDenied();
            }
            break;
        default:
            throw new MPED400EMVProcessingError(status);
        }
    }

    private void onlineProcessing(OnlineAuthorizationResult authResult) throws PinpadException, IOException {
        LOG.debug("onlineProcessing()");
        // Only tags present in the host response are acted on; each one that is absent simply
        // skips its step.
        EMVTags tags = authResult.getEMVTags();

        byte[] issuerAuthData = tags.get(0x91);
        if (issuerAuthData != null) {
            pinpadUtil.setEMVTag(0x91, issuerAuthData);
            LOG.debug("pinpad.emvAuthenticateIssuer()");
            // Issuer authentication runs only when the host sent tag 0x91, and it must succeed
            // before any script is processed.
            pinpad.emvAuthenticateIssuer();
            pinpadUtil.throwOnEMVError();
        }

        // process script 71
        byte[] script71 = tags.get(SCRIPT_71);
        if (script71 != null) {
            LOG.debug("SCRIPT 1 received");
            // The tag 0x71 script is wrapped with its tag and length and run now, before the
            // second certificate.
            pinpadUtil.setEMVTag(0xDF24, adaptScript(SCRIPT_71, script71));
            LOG.debug("pinpad.emvScriptProcessing(SCRIPT_71)");
            pinpad.emvScriptProcessing(SCRIPT_71);
            pinpadUtil.throwOnEMVError();
            pinpadUtil.getEMVTagAsBinary(0xDF25);
        }

        // save script72
        byte[] script72 = tags.get(SCRIPT_72);
        if (script72 != null) {
            LOG.debug("SCRIPT 2 received");
            // The tag 0x72 script is only stored here; transactionCardDecision runs it after the
            // second certificate is requested.
            script2 = adaptScript(SCRIPT_72, script72);
        }

        // The host response code is set last, so the second certificate request sees it.
        pinpadUtil.setEMVTag(0x8A, authResult.getResponseCode());
    }

    /**
     * Wraps a script as tag byte, length byte, then the script bytes, so three bytes for 0x71
     * become 71 03 b0 b1 b2. Scripts longer than 255 bytes are rejected because their length must
     * fit in one byte.
     */
    private byte[] adaptScript(int scriptNumber, byte[] script) {
        if ((scriptNumber != SCRIPT_71 && scriptNumber != SCRIPT_72) || script.length > 255) {
            throw new IllegalArgumentException();
        }
        byte[] scriptEx = new byte[script.length + 2];
        scriptEx[0] = (byte) scriptNumber;
        scriptEx[1] = (byte) script.length;
        System.arraycopy(script, 0, scriptEx, 2, script.length);
        return scriptEx;
    }

    /**
     * Requests the final certificate from the card and shows the result.
     */
    private boolean transactionCardDecision(OnlineAuthorizationResult authResult, boolean declined)
            throws PinpadException, IOException {

        // AAC (0) when declined, TC (1) otherwise
        int requestedCertificate = declined ? 0 : 1;
        LOG.debug("pinpad.emvGenerateCertificate(certRequested, Pinpad.EMV_RISK_CDOL_2)");
        pinpad.emvGenerateCertificate(requestedCertificate, 2);

        // The status is captured now because the script processing below overwrites the pinpad's
        // last status.
        final int genCertStatus = pinpad.emvGetLastStatus();

        // process script 72
        if (script2 != null) {
            LOG.debug("pinpadUtil.setEMVTag(EMVTags.TAG_ISSUER_SCRIPTS, ...)");
            pinpadUtil.setEMVTag(0xDF24, script2);
            LOG.debug("script2 set={}", HexUtil.byteArrayToHexString(pinpadUtil.getEMVTagAsBinary(0xDF24)));
            LOG.debug("pinpad.emvScriptProcessing(SCRIPT_72)");
            pinpad.emvScriptProcessing(SCRIPT_72);
            final int script2Status = pinpad.emvGetLastStatus();
            LOG.debug("script 2 status={}", script2Status);
            // Status 60 is tolerated without reading script results; any other non-zero status
            // throws.
            if (script2Status != 0 && script2Status != 60) {
                throw new MPED400EMVProcessingError("Error processing script_72", script2Status);
            } else if (script2Status != 60) {
                LOG.debug("Script results: {}",
                        HexUtil.byteArrayToHexString(pinpadUtil.getEMVTagAsBinary(0xDF25)));
            }
        }

        // The certificate status is checked only after the script has run, so the script is
        // processed even when certificate generation failed.
        if (genCertStatus != 0) {
            throw new MPED400EMVProcessingError("Error generating AC", genCertStatus);
        }

        pinpadUtil.getEMVTagAsBinary(0x9F36);
        pinpadUtil.getEMVTagAsBinary(0x9F26);
        pinpadUtil.getEMVTagAsBinary(0x9F10);
        pinpadUtil.getEMVTagAsBinary(0x0095);
        pinpadUtil.getEMVTagAsBinary(0x9b);
        // check certificate
        boolean approved = tcdCheckCertificate(requestedCertificate, new CID(pinpadUtil.getEMVTagAsBinary(0x9F27)));

        // display result
        if (approved) {
            pinpadUtil.showTransactionSuccess(getEMVAuthorizationData().isCardholderSignatureRequired());
        } else {
            pinpadUtil.showTransactionDenied();
        }
        return approved;
    }

    /**
     * Returns true only when the card returned type 1, type 1 was requested, and the CID does not
     * flag service not allowed; every other combination is false.
     */
    private boolean tcdCheckCertificate(int requested, CID cid) {
        int type = cid.getCertificateType();
        LOG.debug("Requested cert: {}, returned by card: {}", CID.certificateTypeToName(requested), cid.getCertificateName());
        if (type == 1) {
            // tc is requested
            if (requested == 1) {
                if (cid.isServiceNotAllowed()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the terminal action analysis and requests the first certificate.
     */
    private boolean applicationTransactionDecision() throws PinpadException, IOException {
        int certRequested;
        int certStatus;
        int status;

        final int cdol1Risk = 1;
        final int cdol2Risk = 2;

        LOG.debug("pinpad.emvMakeTransactionDecision()");
        pinpad.emvMakeTransactionDecision();
        status = pinpad.emvGetLastStatus();
        LOG.debug("Transaction decision: {}", status);
        LOG.debug("{}", PinpadUtil.emvStatusToString(status));

        // Statuses 13 and 14 request an ARQC (2) under CDOL1; status 15 requests an AAC and marks
        // the response code Z1.
        if (status == 13 || status == 14) {
            certRequested = 2;
            LOG.debug("pinpad.emvGenerateCertificate(Pinpad.EMV_CERTIFICATE_ARQC, Pinpad.EMV_RISK_CDOL_1)");
            pinpad.emvGenerateCertificate(2, cdol1Risk);
        } else if (status == 15) {
            pinpadUtil.setEMVTag(0x8A, "Z1");
            certRequested = 0;
            LOG.debug("pinpad.emvGenerateCertificate(Pinpad.EMV_CERTIFICATE_AAC, Pinpad.EMV_RISK_CDOL_1)");
            pinpad.emvGenerateCertificate(0, cdol1Risk);
        } else {
            throw new MPED400EMVProcessingError("Application decision error", status);
        }
        certStatus = pinpad.emvGetLastStatus();

        // Status 16 is treated as the card asking for a CDOL2 step; it also sets Z1 and is handled
        // below after the tags are saved.
        if (certStatus == 16) {
            pinpadUtil.setEMVTag(0x8A, "Z1");
        } else if (certStatus != 0) {
            throw new MPED400EMVProcessingError("Error generating CDOL1 cert", certStatus);
        }

        // save some tags for later usage
        saveCryptoTags();

        // The CID is built from the tag map filled by saveCryptoTags, so that call must come
        // first.
        CID cid = new CID(getEMVAuthorizationData().getTags().get(0x9F27));

        LOG.debug("CID: {}", cid);
        LOG.debug("cert requested: {}", CID.certificateTypeToName(certRequested));

        // first generate cert has indicated CDOL2
        if (certStatus == 16) {
            // check if result is ARQC
            if (cid.getCertificateType() != 2) {
                LOG.debug("Cert is not ARQC");
                return false;
            }

            LOG.debug("pinpad.emvGenerateCertificate(Pinpad.EMV_CERTIFICATE_AAC, Pinpad.EMV_RISK_CDOL_2)");
            // After an ARQC on status 16, the card is immediately asked for an AAC under CDOL2;
            // success still ends in a decline.
            pinpad.emvGenerateCertificate(0, cdol2Risk);
            certStatus = pinpad.emvGetLastStatus();

            if (certStatus == 55) {
                throw new EMVProcessingError(EMVErrorStatus.ABORTED, "Abort transaction");
            } else if (certStatus != 0) {
                throw new CardReaderError("Application error");
            } else {
                LOG.debug("Failed to generate AAC CDOL 2");
                return false;
            }
        } else if (certStatus == 0) {
            if (cid.getCertificateType() == 1) {
                if (certRequested == 1 && !cid.isServiceNotAllowed()) {
                    // A TC answered to a TC request with service allowed would mean an offline
                    // approval, and this is raised as an error.
                    throw new CardReaderError("TRANSACTION APPROVED OFFLINE");
                } else {
                    return false;
                }
            } else if (cid.getCertificateType() == 2) {
                // For example, status 13 gives certRequested 2; if the card returns an ARQC with
                // service allowed, this returns true and the caller goes online.
                return (certRequested == 2 && !cid.isServiceNotAllowed());
            } else {
                return false;
            }
        } else {
            throw new CardReaderError("Application error");
        }
    }

    /**
     * Saves crypto tags.
     */
    private void saveCryptoTags() {
        // Saves the cryptogram-related tags from the pinpad into the authorization data right
        // after the first certificate.
        final int[] tagsToSave = { 0x9F27, 0x9F36, 0x9F26, 0x9F10, 0x95 };
        for (int tag : tagsToSave) {
            getAndSaveTag(tag);
        }
    }

    public void emvProcessOnlinePIN() throws IOException, PinpadException {
        processOnlinePin();
        // Online PIN is reported to the pinpad as successful authentication (1) once PIN capture
        // returns.
        emvSetAuthResult(1);
    }

    private void processOfflinePIN() throws IOException, PinpadException {
        LOG.debug("EMV_OFFLINE_PIN_{}", offlinePINEncrypted ? "CIPHERED" : "PLAIN");

        boolean pinEntered = false;
        boolean entering = true;
        // 1 = authentication succeeded, 2 = authentication failed
        int authResult = 1;

        pinpadUtil.beepOnce();

        // The loop repeats until the PIN is correct, a definite failure occurs, or a pinpad
        // exception ends it.
        while (entering) {

            try {
                if (pinpadUtil.requestPIN(getAmount())) {
                    LOG.debug("pinpad.emvVerifyPinOffline()");
                    pinpad.emvVerifyPinOffline();
                    int emvStatus = pinpad.emvGetLastStatus();
                    LOG.debug("pinpad verify offline result: {} {}", emvStatus, PinpadUtil.emvStatusToString(emvStatus));

                    switch (emvStatus) {
                    case 0:
                        entering = false; // correct pin
                        authResult = 1;
                        break;
                    // Status 18 marks that a PIN was entered and asks for another try.
                    case 18:
                        pinEntered = true;
                        pinpadUtil.beepTwice();
                        break;
                    case 17:
                        // Status 17 before any PIN has been entered only beeps and retries; after
                        // one has been entered it ends with failure. For example, 18 then 17 gives
                        // authResult 2.
                        if (!pinEntered) {
                            pinpadUtil.beepTwice();
                        } else {
                            authResult = 2;
                            entering = false;
                        }
                        break;
                    default:
                        throw new EMVProcessingError(EMVErrorStatus.UNSPECIFIED, "PIN entry error code: " + emvStatus);
                    }
                } else {
                    // A declined or empty PIN request beeps and loops again without contacting the
                    // card.
                    pinpadUtil.beepTwice();
                }
            } catch (PinpadException e) {
                int err = e.getErrorCode();
                LOG.debug("PinpadError: err={}", err);
                // A pinpad exception is reported as failed authentication instead of being thrown,
                // so the EMV flow still gets a result.
                authResult = 2;
                break;
            }
        }
        // The outcome is always reported to the pinpad, whichever way the loop ended.
        emvSetAuthResult(authResult);
    }

    private void emvSetAuthResult(int authResult) throws PinpadException, IOException {
        LOG.debug("pinpad.emvSetAuthenticationResult({})", authResult);
        pinpad.emvSetAuthenticationResult(authResult);
        // Reporting is followed by an EMV status check, so a rejected result surfaces as an
        // exception.
        pinpadUtil.throwOnEMVError();
    }

    public void saveTagAsHex(final int tag, final String value) throws DecoderException {
        // Decodes the hex string into bytes before saving, so 0036 is saved as two bytes; an
        // odd-length or non-hex string throws DecoderException.
        saveTag(tag, Hex.decodeHex(value.toCharArray()));
    }

    public void setAndSaveTag(int tag, byte[] data) {
        pinpadUtil.setEMVTag(tag, data);
        saveTag(tag, data);
    }

    public void setAndSaveTagAsHex(final int tag, final String value) throws DecoderException {
        // The pinpad receives the string form while the authorization data gets the decoded bytes.
        pinpadUtil.setEMVTag(tag, value);
        saveTagAsHex(tag, value);
    }

    private POSEMVParametrization getEmvParameters() {
        // Parameters are looked up for the chip interface only.
        return getCardReader().getParams().getEmvParameterization().get(USED_INTERFACE);
    }

    @Override
    public void emvChangeAmount(long amount, POSCurrency currency) {
        super.emvChangeAmount(amount, currency);
        // Rewrites all the initial tags, including date, time and type, so the pinpad's amount and
        // currency follow the changed values.
        setInitialTags();
    }
}
