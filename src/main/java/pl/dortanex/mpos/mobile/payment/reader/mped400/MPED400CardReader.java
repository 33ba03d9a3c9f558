/*
 * Drives a card pinpad through one payment at a time. emvInit loads EMV tags from the payment
 * parameters. emvInsertCard or emvDragMagstripe then waits for a card, either at once or through
 * the pinpad's smart-card and magstripe callbacks, which act only while a matching volatile
 * waiting flag is set. A recognized card's entry mode (chip, magstripe, fallback or invalid)
 * selects a PaymentProcessStrategy, and most later EMV calls (validation, CVM, PIN, decision,
 * approve, decline) are delegated to it. Amount, currency, track 2 data and the shared
 * EMVAuthorizationData live here, and the strategies receive this reader in their constructors.
 * Authorization requests are MACed on the pinpad, and host responses are checked against a MAC
 * recomputed the same way.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.DeviceInfo;
import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;
import com.mirivo.pinpad.emv.EMVKernelInfo;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.ValidationResult;
import pl.dortanex.mpos.mobile.payment.reader.CardReader;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderListener;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.mobile.payment.reader.ValidationResultBase;
import pl.dortanex.mpos.mobile.payment.util.HexUtil;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.CardValidationResult;
import pl.dortanex.mpos.payment.model.CardholderVerificationMethod;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.payment.model.Track2;
import pl.dortanex.mpos.payment.model.TransactionDecision;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.Interface;
import pl.dortanex.mpos.tms.api.POSCurrency;
import pl.dortanex.mpos.tms.api.POSEMVParametrization;
import pl.dortanex.mpos.tms.api.mac.AuthorizationRequestMACMessage;
import pl.dortanex.mpos.tms.api.mac.AuthorizationResponseMACMessage;

/**
 * Registered as the pinpad's smart-card and magstripe listener in initPinpad; the callbacks below
 * decide from the volatile waiting flags whether an event belongs to a wait that is in progress.
 */
public class MPED400CardReader implements CardReader, Pinpad.SmartCardListener, Pinpad.MagstripeListener {

    private static final Logger LOG = LoggerFactory.getLogger(MPED400CardReader.class);

    public static final int MID_LENGTH = 15;

    /**
     * DUKPT key slot indexes for dukptGenerateKeyOnline; readTrack2 generates the P2PE key before
     * it reads the encrypted track data.
     */
    public static final int DUKPT_KEY_PINBLOCK = 0;
    public static final int DUKPT_KEY_P2PE = 1;

    /**
     * Passed as the voltage argument of scInit in emvInit.
     */
    private static final int CARD_READER_VOLTAGE = 5;

    /**
     * Shared by all instances; prepareMAC draws each request's random number from it.
     */
    private static final SecureRandom MAC_RANDOM = new SecureRandom();

    private final Pinpad pinpad;
    private final PinpadUtil pinpadUtil;
    private DeviceInfo deviceInfo;
    private CardReaderListener listener;

    private PaymentParameters params;
    /**
     * Never replaced, so every transaction overwrites fields on this same object. The strategies
     * and the MAC steps read and fill it.
     */
    private EMVAuthorizationData authData = new EMVAuthorizationData();

    /**
     * Seconds since the epoch, cast to int and set in emvInit. readTrack2 passes it to the
     * encrypted magstripe read.
     */
    private int pinpadSessionId;

    /**
     * Each flag is set when an asynchronous wait starts and cleared by the matching callback or by
     * cancelWaitAsync. A callback that finds its flag false does nothing. They are volatile so the
     * event callbacks see the writes.
     */
    private volatile boolean waitingForInsertCard = false;
    private volatile boolean waitingForRemoveCard = false;
    private volatile boolean waitingForDragMagstripe = false;

    private long amount;
    private POSCurrency currency;
    /**
     * Filled by a swipe and consulted later, when a card is inserted or removed, to derive a
     * magstripe or fallback entry mode.
     */
    private volatile byte[] encryptedMagstripeData;
    private volatile Track2 track2;
    /**
     * INVALID means no usable card; emvValidateCard then returns INVALID without using the
     * strategy.
     */
    private volatile CardEntryMode cardEntryMode = CardEntryMode.INVALID;
    /**
     * Null until a card is recognized; chooseStrategy replaces it for each new entry mode.
     */
    private PaymentProcessStrategy strategy;

    static {
        // Runs once at class load and turns off the pinpad library's debug output for every
        // instance.
        Pinpad.setDebug(false);
    }

    /*
     * Initialization
     */


    public PaymentParameters getParams() {
        return params;
    }

    @Override
    public void setParams(PaymentParameters params) {
        this.params = params;
    }

    /**
     * Talks to the device at once: initPinpad reads identification, sets the clock and registers
     * the listeners, so construction throws CardReaderError if any of those pinpad calls fails.
     */
    public MPED400CardReader(Pinpad pinpad)  throws CardReaderError {
        this.pinpad = pinpad;
        this.pinpadUtil = new PinpadUtil(pinpad);
        initPinpad();
    }


    public Pinpad getPinpad() {
        return pinpad;
    }

    /*
     * EMV API
     */


    @Override
    public void emvInit(long amount, POSCurrency posCpy) {
      // Requires setParams first, because params supplies the TID, MID, MCC, country code and the
      // chip-interface tag map. A required tag that is missing from the map aborts initialization
      // with CardReaderError.
      try {
          LOG.debug("emvInit()");
          this.amount = amount;
          track2 = null;
          encryptedMagstripeData = null;
          // For example, 5,000 ms since the epoch gives a session id of 5.
          pinpadSessionId = (int) (System.currentTimeMillis() / 1000);
          currency = posCpy;

          pinpadSessionId = (int) (System.currentTimeMillis() / 1000);

          pinpadUtil.showBusy();

          LOG.debug("pinpad.emvDeinitialise()");
          // The kernel is deinitialised before emvInit, so repeated calls start each transaction
          // from a freshly initialised kernel.
          pinpad.emvDeinitialise();

          LOG.debug("pinpad.emvInit()");
          pinpad.emvInit();
          pinpadUtil.throwOnEMVError();

          LOG.debug("pinpad.emvGetVersion()");
          EMVKernelInfo v = pinpad.emvGetVersion();
          LOG.debug(String.format("EMV info: rel=%s, ver=%s", v.getRelease(), v.getVersion()));


          LOG.debug("Setting EMV tags from parametrization");
          pinpadUtil.setEMVTag(0x9F1C, params.getTID());
          // %15s right-aligns the MID with spaces, so "12345" becomes ten spaces followed by
          // 12345. A MID longer than 15 characters is not cut.
          pinpadUtil.setEMVTag(0x9F16, String.format("%15s", params.getMID()));
          setTagFromParams(0x9F01);
          // An explicit MCC in params takes precedence over the 9F15 value from the chip
          // parametrization.
          if(params.getMCC()!=null) {
              pinpadUtil.setEMVTag(0x9F15, params.getMCC());
          } else {
              setTagFromParams(0x9F15);
          }
          setTagFromParams(0x9F40);
          setTagFromParams(0x9F33);
          setTagFromParams(0x9F39);
          setTagFromParams(0x9F35);
          pinpadUtil.setEMVTag(0x9F1A, params.getMerchantCountryCode());

          LOG.debug("pinpad.scInit()");
          // Slot 0 is the only smart-card slot this class powers on or off.
          pinpad.scInit(0, CARD_READER_VOLTAGE, 0);


          pinpadUtil.showDefaultScreen();
      } catch(Exception e) {
         // Every failure, including checked pinpad IO errors, is adapted by ErrorUtil and rethrown
         // unchecked.
         throw ErrorUtil.adaptException(e);
      }
    }

    @Override
    public void emvInsertCard() throws CardReaderError {
        // Has two paths. A card already in the slot is analyzed synchronously and reported through
        // cardInserted. Otherwise the magstripe reader is started and the method returns, and the
        // result arrives later through onSmartCardInserted or onMagstripeRead.
        LOG.debug("emvInsertCard()");
        try {
            cardEntryMode = CardEntryMode.INVALID;
            if (pinpadUtil.isCardPresent())
            {
                //card was inserted before emvInsertCard()
                analyzeInsertedCard();
                getListener().cardInserted(cardEntryMode);
            }
            else{
                //wait for card
                powerOnMSRReader();//power on MSR early
                waitForCardAsync();
            }

        } catch (Exception e) {
            // Clears the wait flags and disables events, so a half-started wait cannot fire a
            // callback after the error.
            cancelWaitAsync();
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvDragMagstripe() {
        LOG.debug("emvDragMagstripe()");
        try {
            // The chip reader is powered off before the swipe; waitForMagstripeAsync then restarts
            // the magstripe reader.
            powerOffSCReader();
            pinpadUtil.showDragMagstripe();
            waitForMagstripeAsync();
        } catch (Exception e) {
            cancelWaitAsync();
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public ValidationResult emvValidateCard() {
        if(cardEntryMode == CardEntryMode.INVALID) {
            strategy = null;
            return new ValidationResultBase(CardValidationResult.INVALID,null);
        }
        // The entry mode is recorded in authData before the strategy validates the card.
        getEMVAuthorizationData().setCardEntryMode(cardEntryMode);
        return strategy.emvValidateCard();
    }


    @Override
    public void emvRemoveCard() {
        LOG.debug("emvRemoveCard()");
        try {
            removeCardAsync();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public CardholderVerificationMethod emvGetNextCVM() {
        try {
            // Rejects CVM processing before any card has selected a strategy.
            if (strategy == null) {
                throw new IllegalStateException("Why am I here? cardEntryMode=" + cardEntryMode);
            }
            CardholderVerificationMethod cvm = strategy.emvGetNextCVM();
            // VERIFIED is not stored, so authData keeps the last method the strategy actually
            // asked the cardholder for.
            if(cvm != CardholderVerificationMethod.VERIFIED) {
                authData.setLastCVM(cvm);
            }
            return cvm;
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvLeaveProcessCVM() {
        try {
            strategy.emvLeaveProcessCVM();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvStartEnterPIN() {
        try {
            strategy.emvStartEnterPIN();
            // The listener hears pinEntered only after the strategy's start-entry call returns
            // without error.
            listener.pinEntered();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvEndEnterPIN() {
        try {
            strategy.emvEndEnterPIN();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    @Override
    public void emvCancel() {
        try {
            // Pending waits are cancelled first so no card event fires during teardown. Both
            // readers are then stopped, and the strategy's own cancel runs last.
            cancelWaitAsync();
            LOG.debug("pinpad.scCardPowerOff(Pinpad.SC_SLOT_MAIN)");
            pinpad.scCardPowerOff(0);

            LOG.debug("pinpad.msStop()");
            pinpad.msStop();

            if(strategy != null) {
                strategy.emvCancel();
            }
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }

    }

    @Override
    public TransactionDecision emvMakeTransactionDecision() {
        try {
            return strategy.emvMakeTransactionDecision();
        }
        catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public EMVAuthorizationData emvGetAuthorizationData() {
        try {
            LOG.debug("pinpad.dukptGenerateKeyOnline(1)");
            // A new online DUKPT key is generated and its KSN stored before anything else. The
            // strategy must then fill authData before prepareMAC, because prepareMAC reads the
            // masked PAN and PIN block from it.
            byte [] macKsn = pinpad.dukptGenerateKeyOnline(1);
            LOG.debug("MAC KSN: {}", HexUtil.byteArrayToHexString(macKsn));
            getEMVAuthorizationData().setMacKSN(macKsn);

            strategy.emvGetAuthorizationData();

            prepareMAC();
            return getEMVAuthorizationData();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public boolean emvApproveTransaction(OnlineAuthorizationResult onlineAuthorizationResult) {
        try {
            LOG.debug("emvApproveTransaction()");

            // The host MAC is checked before approval; incomplete fields or a mismatch throw, and
            // the strategy is never asked to approve.
            verifyHostMAC(onlineAuthorizationResult);

            return strategy.emvApproveTransaction(onlineAuthorizationResult);
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void emvDeclineTransaction(OnlineAuthorizationResult result) {
        LOG.debug("emvDeclineTransaction()");
        try {
            // A null result skips MAC verification, but the decline still goes through the
            // strategy and the denied screen.
            if(result != null) {
                verifyHostMAC(result);
            }

            strategy.emvDeclineTransaction(result);
            pinpadUtil.showTransactionDenied();
        } catch(Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    /**
     * Wraps any failure in a CardReaderError that keeps the cause. Events end up disabled, so
     * nothing is delivered until a wait method enables them.
     */
    private void initPinpad() throws CardReaderError {
        try {

            LOG.debug("pinpad.getIdentification()");
            deviceInfo = pinpad.getIdentification();
            authData.setTerminalSerialNumber(deviceInfo.getDeviceSerialNumber());

            pinpad.setRecvTimeout(15000);
            LOG.debug(String.format("Pinpad: S/N: %s, app ver: %s, device type: %s",
                    authData.getTerminalSerialNumber(),
                    deviceInfo.getApplicationVersion(),
                    deviceInfo.getDeviceType()));

            LOG.debug("pinpad.sysSetDate()");
            // Sets the pinpad clock to this device's current local time.
            pinpad.sysSetDate(Calendar.getInstance());


            LOG.debug("pinpad.initScreen()");
            pinpadUtil.initScreen();



            pinpad.setSmartCardListener(this);
            pinpad.setMagstripeListener(this);

            LOG.debug("pinpad.sysEnableEvents({})", 0);
            pinpad.sysEnableEvents(0);

        } catch(Exception e) {
            throw new CardReaderError("Error initializing pinpad", e);
        }

    }


    /**
     * Cold-starts the chip by powering it off and then on. Returns false when power-on fails with
     * one specific pinpad error code, returns no ATR, or the kernel rejects the ATR. Any other
     * pinpad error is rethrown.
     */
    private boolean isValidICC() throws IOException {
        /* Power off */
        LOG.debug("pinpad.scCardPowerOff()");
        pinpad.scCardPowerOff(0);

        /* Insert card and check format */
        byte[] atr;

        try {
            LOG.debug("pinpad.scCardPowerOn()");
            atr = pinpad.scCardPowerOn(0);
        } catch (PinpadException ex) {
            if (ex.getErrorCode() == 23) {
                return false;
            }

            throw ex;
        }

        if (atr == null) {
            return false;
        }

        LOG.debug("pinpad.emvATRValidation(false, ...)");
        pinpad.emvATRValidation(false, atr);

        // The result of ATR validation is read from the last kernel status, where zero means the
        // ATR was accepted.
        if (pinpad.emvGetLastStatus() == 0) {
            return true;
        } else {
            LOG.warn("Invalid EMV card");
            return false;
        }
    }




    /**
     * Only arms the wait and shows the prompt. The card is handled later by onSmartCardInserted or
     * onMagstripeRead, and both accept this flag.
     */
    private void waitForCardAsync() throws CardReaderError, IOException {
        LOG.debug("waitForCardAsynchronously()");
        LOG.debug("pinpad.sysEnableEvents(Pinpad.ENABLE_SMART_CARD_INSERT | Pinpad.ENABLE_MAGNETIC_CARD);");

        waitingForInsertCard = true;
        pinpad.sysEnableEvents(192);
        pinpadUtil.showInsertCard(amount, currency);
    }

    private void waitForMagstripeAsync() throws CardReaderError, IOException {
        LOG.debug("waitForMagstripeAsynchronously()");
        // Stopping before starting restarts the magstripe reader even when emvInsertCard already
        // left it running.
        waitingForDragMagstripe = true;
        LOG.debug("pinpad.msStop()");
        pinpad.msStop();
        LOG.debug("pinpad.msStart()");
        pinpad.msStart();
        pinpad.sysEnableEvents(64);
    }

    /**
     * The result comes back through onSmartCardRemoved.
     */
    private void removeCardAsync() throws IOException {
        LOG.debug("waitForRemovalAsynchronously()");
        waitingForRemoveCard = true;
        pinpad.sysEnableEvents(256);
        pinpadUtil.showRemoveCard();
    }

    /**
     * Every flag is cleared before events are disabled, so a callback racing with the cancel finds
     * its flag false. An IO error here is only printed, so this method never throws.
     */
    private void cancelWaitAsync() {
        waitingForInsertCard = false;
        waitingForRemoveCard = false;
        waitingForDragMagstripe = false;
        try {
            pinpad.sysEnableEvents(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void powerOnMSRReader() throws IOException {
        LOG.debug("pinpad.msStart()");
        pinpad.msStart();
    }

    /**
     * Each power-off logs and swallows its own error, so a failing chip reader does not stop the
     * magstripe reader from being stopped.
     */
    private void powerOffSCAndMSRReader() {
        powerOffSCReader();
        powerOffMsrReader();
    }

    private void powerOffSCReader() {
        try {
            LOG.debug("pinpad.scCardPowerOff(Pinpad.SC_SLOT_MAIN)");
            pinpad.scCardPowerOff(0);
        }  catch (Exception e) {
          LOG.error("Error powering off SC reader", e);
        }
    }

    private void powerOffMsrReader() {
        try {
            LOG.debug("pinpad.msStop()");
            pinpad.msStop();
        } catch (Exception e)  {
            LOG.error("Error powering off MS reader", e);
        }
    }

    /**
     * The magstripe and fallback strategies receive the current encrypted data and track2 as
     * constructor arguments, so both must be read before this call. INVALID yields null, and any
     * other unlisted mode throws CardReaderError.
     */
    private PaymentProcessStrategy chooseStrategy(CardEntryMode cardEntryMode) {
        if(cardEntryMode == CardEntryMode.ICC) {
            return new EMVStrategy(this, amount, currency);
        } else if(cardEntryMode == CardEntryMode.MAGSTRIPE) {
            return new MagstripeStrategy(this, amount, currency, encryptedMagstripeData, track2);
        } else if(cardEntryMode == CardEntryMode.FALLBACK) {
            return new FallbackStrategy(this, amount, currency, encryptedMagstripeData, track2);
        } else if(cardEntryMode == CardEntryMode.INVALID) {
            return null;
        } else {
            throw new CardReaderError("Don't know how to handle " + cardEntryMode);
        }
    }



    /**
     * Looks the tag up in the chip-interface EMV parametrization. A missing tag throws with the
     * tag in hex, for example 0x9F33 gives "Tag 9F33 not configured in params".
     */
    public void setTagFromParams(int tag) {
        byte [] data = ((POSEMVParametrization) params.getEmvParameterization().get(Interface.CHIP)).getEmvTags().get(tag);
        if(data == null) {
            throw new CardReaderError(String.format("Tag %04X not configured in params", tag));
        }
        pinpadUtil.setEMVTag(tag, data);
    }

    public CardReaderListener getListener() {
        return listener;
    }

    public void setListener(CardReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the shared field itself, so callers write straight into the data that prepareMAC
     * later reads.
     */
    public EMVAuthorizationData getEMVAuthorizationData() {
        return authData;
    }

    public int getPinpadSessionId() {
        return pinpadSessionId;
    }

    @Override
    public void onSmartCardInserted() {
        LOG.debug("SmartCard inserted, waiting={}", waitingForInsertCard);

        if (waitingForInsertCard) {
            waitingForInsertCard = false;

            try {
                LOG.debug("pinpad.sysEnableEvents(0)");
                pinpad.sysEnableEvents(0);
            } catch (IOException e) {
                getListener().emvError(new CardReaderError(e));
                return;
            }

            try {
                analyzeInsertedCard();
                getListener().cardInserted(cardEntryMode);
            } catch (Exception e) {
              getListener().emvError(new CardReaderError(e));
              powerOffSCAndMSRReader();
            }
        }
    }

    @Override
    public void onSmartCardRemoved() {
        LOG.debug("SmartCard removed, waiting={}", waitingForRemoveCard);

        // After a swipe (track2 set), the entry mode is derived again from the service code and a
        // new strategy is chosen. Without track2 the current mode is reported unchanged.
        if (waitingForRemoveCard) {
            waitingForRemoveCard = false;

            try {
                LOG.debug("pinpad.sysEnableEvents(0)");
                pinpad.sysEnableEvents(0);
            } catch (IOException e) {
                getListener().emvError(new CardReaderError(e));
                return;
            }

            if(track2 != null) {
                cardEntryMode = track2.getServiceCode().getType();
                // A service code of type ICC means the card has a chip, so reading it by swipe is
                // treated as FALLBACK.
                if(cardEntryMode == CardEntryMode.ICC) {
                    //possible fallback
                    cardEntryMode = CardEntryMode.FALLBACK;
                    LOG.debug("Fallback");
                }
                strategy = chooseStrategy(cardEntryMode);
            }

            getListener().cardRemoved(cardEntryMode);
        }
    }




    @Override
    public void onMagstripeRead() {

        LOG.debug("Async magstripe read, wait for insert: {}, for MSR: {}", waitingForInsertCard, waitingForDragMagstripe);

        // A swipe is accepted during an insert wait or an explicit swipe wait, and both flags are
        // cleared.
        if (waitingForInsertCard || waitingForDragMagstripe) {
            waitingForDragMagstripe=false;
            waitingForInsertCard = false;

            try {
                track2 = readTrack2();
                LOG.debug("Track2 parsed: {}", track2 != null);

                if(track2 != null) {
                    cardEntryMode = track2.getServiceCode().getType();
                    if(cardEntryMode == CardEntryMode.ICC) {
                        //possible fallback
                        cardEntryMode = CardEntryMode.FALLBACK;
                        LOG.debug("Fallback");
                    }
                } else {
                    cardEntryMode = CardEntryMode.INVALID;
                }

                // The readers are stopped and a strategy chosen only for a usable swipe. An
                // unreadable swipe leaves the readers on and reports INVALID.
                if(cardEntryMode != CardEntryMode.INVALID) {
                    powerOffSCAndMSRReader();
                    strategy = chooseStrategy(cardEntryMode);
                }
                getListener().magstripeDragged(cardEntryMode);
            } catch (Exception e) {
                powerOffSCAndMSRReader();
                getListener().emvError(new CardReaderError(e));
            }
        }
    }



    /**
     * A valid chip wins even when a swipe was captured earlier, and the magstripe reader is then
     * stopped. Otherwise an earlier track2 decides the mode, with chip service codes treated as
     * FALLBACK. With neither, the mode is INVALID and strategy is left unchanged.
     */
    private void analyzeInsertedCard() throws IOException {
        if (isValidICC()) {
            cardEntryMode = CardEntryMode.ICC;
            powerOffMsrReader();
        } else if(track2 != null) {
            cardEntryMode = track2.getServiceCode().getType();
            if(cardEntryMode == CardEntryMode.ICC) {
                //possible fallback
                cardEntryMode = CardEntryMode.FALLBACK;
                LOG.debug("Fallback");
            }

        } else {
            cardEntryMode = CardEntryMode.INVALID;
        }

        if(cardEntryMode != CardEntryMode.INVALID) {
            strategy = chooseStrategy(cardEntryMode);
        }
    }

    /**
     * Stores the new P2PE KSN, then the encrypted track data, even when that data is null. Masked
     * data is read and parsed only when encrypted data exists. A parse failure or one specific
     * pinpad error code returns null; other errors are rethrown unchecked.
     */
    private Track2 readTrack2() throws CardReaderError {
        try {

            LOG.debug("pinpad.dukptGenerateKeyOnline(1)");
            byte [] p2peKsn = pinpad.dukptGenerateKeyOnline(DUKPT_KEY_P2PE);
            getEMVAuthorizationData().setP2pKSN(p2peKsn);

            encryptedMagstripeData = pinpad.msGetCardData3DESCBC(0xff, getPinpadSessionId());
            getEMVAuthorizationData().setTrack2Data(encryptedMagstripeData);

            if (encryptedMagstripeData == null) {
                LOG.debug("No MS data");
                return null;
            }

            /* Get masked card data */
            byte[] maskedTrack;
            maskedTrack = pinpad.msGetMaskedCardData(0, 4, 7);
            return new Track2(maskedTrack);

        } catch (IllegalArgumentException e) {
            LOG.error("Couldn't parse track2", e);
            return null;
        } catch (PinpadException e) {
            LOG.debug("MSR error", e);
            if(e.getErrorCode() == 8) {
                return null;
            } else {
                throw ErrorUtil.adaptException(e);
            }
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    private void prepareMAC() throws IOException {
        // Masking with Long.MAX_VALUE clears the sign bit, so -1 becomes 9223372036854775807. The
        // timestamp is in seconds, cast to int.
        authData.setMacRandomNumber(MAC_RANDOM.nextLong() & Long.MAX_VALUE);
        authData.setMacTimestamp((int)(System.currentTimeMillis()/1000));

        AuthorizationRequestMACMessage macMsg = new AuthorizationRequestMACMessage();
        macMsg.setRandom(authData.getMacRandomNumber());
        macMsg.setTimestamp(authData.getMacTimestamp());
        macMsg.setTerminalSerial(authData.getTerminalSerialNumber());
        macMsg.setAmount(amount);
        macMsg.setCurrencyCode(currency.getCode());
        // Needs a non-null masked PAN in authData. The masked digits become zeros, so
        // "123456******7890" is MACed as "1234560000007890".
        macMsg.setPAN(authData.getMaskedPAN().replace('*', '0'));
        macMsg.setPinBlock(authData.getPinBlock());

        byte [] macData = macMsg.build();
        byte [] mac = pinpad.dukptCalculateMACOnline(new byte []{0,0,0,0,0,0,0,0}, macData);
        authData.setMAC(mac);
    }

    /**
     * Missing auth code, message text or response code throws before any pinpad call. Otherwise
     * the response message is rebuilt from the host's fields and this terminal's serial, its MAC
     * is computed on the pinpad, and it is compared byte by byte with the host's MAC. Any
     * difference throws.
     */
    private void verifyHostMAC(OnlineAuthorizationResult onlineAuthorizationResult) throws IOException {
        if(onlineAuthorizationResult.getAuthorizationCode() == null ||
                onlineAuthorizationResult.getMessageText() == null ||
                onlineAuthorizationResult.getResponseCode() == null) {
            throw new CardReaderError("Incomplete MAC data returned by host");
        }

        AuthorizationResponseMACMessage msg = new AuthorizationResponseMACMessage();
        msg.setAuthCode(onlineAuthorizationResult.getAuthorizationCode());
        msg.setMessage(onlineAuthorizationResult.getMessageText());
        msg.setRandom(onlineAuthorizationResult.getMacRandom());
        msg.setResponseCode(onlineAuthorizationResult.getResponseCode());
        msg.setTerminalSerial(authData.getTerminalSerialNumber());
        msg.setTimestamp(onlineAuthorizationResult.getMacTimestamp());
        byte [] macData = msg.build();
        byte [] mac = pinpad.dukptCalculateMACOnline(new byte []{0,0,0,0,0,0,0,0}, macData);

        if(!Arrays.equals(onlineAuthorizationResult.getMAC(), mac)) {
            throw new CardReaderError("Response integrity error");
        }
    }

    @Override
    public void emvDeinitialize() {
        LOG.debug("emvDeinitialize()");
        try {
            pinpad.scCardPowerOff(0);
        } catch (Exception e) {
            LOG.error("Error powering of SCR", e);
        }
        try {
            pinpad.msStop();
        } catch (Exception e) {
            LOG.error("Error powering off MSR", e);
        }
    }

    @Override
    public void emvManualEntry() {
        // Reports the unsupported operation through the listener instead of throwing to the
        // caller.
        getListener().emvError(ErrorUtil.adaptException(new IllegalStateException("Manual entry is not supported by MPED400 pinpad controller")));
    }

    @Override
    public void emvRequestManualCardData() {
        getListener().emvError(ErrorUtil.adaptException(new IllegalStateException("emvRequestManualCardData is not supported by MPED400 pinpad controller")));
    }

    @Override
    public void emvDccQuestion(DCCInfo dccInfo) {
       try {
           // The cardholder's answer on the pinpad is passed on as dccAccepted or dccRejected;
           // only an IO error is thrown.
           if(pinpadUtil.confirmDcc(dccInfo)) {
               getListener().dccAccepted();
           } else {
               getListener().dccRejected();
           }
       }  catch (IOException e) {
           throw ErrorUtil.adaptException(e);
       }
    }

    @Override
    public void emvChangeAmount(long amount, POSCurrency currency) {
        // The strategy applies the new amount before the listener is notified.
        strategy.emvChangeAmount(amount, currency);
        getListener().emvAmountChanged();
    }
}
