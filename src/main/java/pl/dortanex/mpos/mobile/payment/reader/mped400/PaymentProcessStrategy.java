/*
 * Base for MPED400 payment strategies, implementing the CardReader callbacks shared by its
 * subclasses. The constructor takes the pinpad and authorization data from the given reader and
 * builds a PinpadUtil over that pinpad. Subclasses then write results into that authorization data
 * through saveTag, getAndSaveTag and processOnlinePin. Callbacks for steps these strategies do not
 * handle, such as card insertion, removal, manual entry and DCC, throw IllegalStateException.
 * Amount changes only update the stored amount used for later PIN prompts.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.Pinpad;

import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.reader.CardReader;
import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.payment.model.EMVAuthorizationData;
import pl.dortanex.mpos.payment.model.PaymentParameters;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

public abstract class PaymentProcessStrategy implements CardReader {

    private static final Logger LOG = LoggerFactory.getLogger(PaymentProcessStrategy.class);

    private MPED400CardReader cardReader;
    private EMVAuthorizationData EMVAuthorizationData;
    private long amount;
    private POSCurrency currency;

    /**
     * Public and set once in the constructor; pinpadUtil wraps this same pinpad.
     */
    public PinpadUtil pinpadUtil;
    public Pinpad pinpad;

    public MPED400CardReader getCardReader() {
        return cardReader;
    }

    public EMVAuthorizationData getEMVAuthorizationData() {
        return EMVAuthorizationData;
    }

    public long getAmount() {
        return amount;
    }

    public POSCurrency getCurrency() {
        return currency;
    }

    public PinpadUtil getPinpadUtil() {
        return pinpadUtil;
    }

    public Pinpad getPinpad() {
        return pinpad;
    }

    @Override
    public void emvDeinitialize() {
        throw new IllegalStateException("This method should never be called");
    }

    /**
     * The pinpad is read before the PinpadUtil is built because the util wraps it. The
     * authorization data is taken from the reader once, so later tag writes land in the object
     * returned at construction.
     */
    public PaymentProcessStrategy(MPED400CardReader cardReader, long amount, POSCurrency currency) {
        this.pinpad = cardReader.getPinpad();
        this.pinpadUtil = new PinpadUtil(pinpad);
        this.cardReader = cardReader;
        setAmount(amount, currency);
        this.EMVAuthorizationData = cardReader.getEMVAuthorizationData();
    }

    public void setAmount(long amount, POSCurrency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    @Override
    public void emvManualEntry() {
        throw new IllegalStateException("This method should never be called, manual entry is not supported");
    }

    @Override
    public void emvRequestManualCardData() {
        throw new IllegalStateException("This method should never be called, request manual card data is not supported");
    }

    @Override
    public void emvDccQuestion(DCCInfo dccInfo) {
        throw new IllegalStateException("This method should never be called");
    }

    /**
     * Only updates the stored amount and currency; the next processOnlinePin passes the new amount
     * to requestPIN.
     */
    @Override
    public void emvChangeAmount(long amount, POSCurrency currency) {
        setAmount(amount, currency);
    }

    @Override
    public void emvInit(long amount, POSCurrency currency) {
        throw new IllegalStateException("This method should never be called");
    }

    @Override
    public void emvLeaveProcessCVM() {
        LOG.info("emvLeaveProcessCVM()");
    }

    @Override
    public void emvInsertCard() {
        throw new IllegalStateException("This method should never be called");
    }

    @Override
    public void emvDragMagstripe() {
        throw new IllegalStateException("This method should never be called");
    }

    @Override
    public void emvRemoveCard() {
        throw new IllegalStateException("This method should never be called");
    }

    @Override
    public void emvEndEnterPIN() {
        LOG.info("emvEndEnterPIN()");
    }

    /**
     * Beeps once, then allows up to three PIN requests, beeping twice after each failed one; for
     * example, fail, fail, succeed gives two double-beeps and continues. After three failures it
     * throws PIN_INVALID. On success it generates a DUKPT key serial number, then has the pinpad
     * produce the online PIN block, and stores both in the authorization data.
     */
    public void processOnlinePin() throws IOException {
        LOG.debug("EMV_ONLINE_PIN");

        boolean validPIN = false;
        pinpadUtil.beepOnce();
        for (int i = 0; i < 3; i++) {     // 3 retry attempts for PIN
            if (pinpadUtil.requestPIN(getAmount())) {
                validPIN = true;
                break;
            } else {
                pinpadUtil.beepTwice();
            }
        }

        if (!validPIN) {
            throw new EMVProcessingError(EMVErrorStatus.PIN_INVALID, "Invalid PIN length");
        } else {
            byte[] pinBlockKSN;

            LOG.debug("pinpad.dukptGenerateKeyOnline(0)");
            pinBlockKSN = pinpad.dukptGenerateKeyOnline(0);
            LOG.debug("KSN: {}", new String(Hex.encodeHex(pinBlockKSN)));
            LOG.debug("pinpad.uiVerifyPINOnline(Pinpad.DUKPT, Pinpad.ISO0, \"0000000000000000\".getBytes(), 0, null)");

            // 2 = DUKPT key, 4 = ISO 0 PIN block format
            byte[] pinBlock = pinpad.uiVerifyPINOnline(2, 4, "0000000000000000".getBytes(), 0x00, null);
            EMVAuthorizationData.setPinBlock(pinBlock);
            EMVAuthorizationData.setPinBlockKSN(pinBlockKSN);
        }
    }

    /**
     * Reads the tag's binary value from the pinpad and stores it under the same tag number.
     */
    public void getAndSaveTag(int tag) {
        saveTag(tag, pinpadUtil.getEMVTagAsBinary(tag));
    }

    /**
     * Writes into the tags of the authorization data obtained at construction.
     */
    public void saveTag(int tag, byte[] value) {
        getEMVAuthorizationData().getTags().set(tag, value);
    }

    @Override
    public void setParams(PaymentParameters paymentParameters) { }
}
