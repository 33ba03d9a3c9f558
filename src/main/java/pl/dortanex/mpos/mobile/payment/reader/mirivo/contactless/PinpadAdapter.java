/*
 * Commands a reader sends to the pinpad: starting manual, chip-only or card-present transactions,
 * selecting an EMV application, PIN prompts and PIN blocks, approve or decline, MAC and track-2
 * data, parameter loading, currency-conversion prompts and teardown. Every method but
 * isCardPresentInSmartCardReader declares IOException; that one reports problems as
 * CardReaderError instead.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import java.io.IOException;

import pl.dortanex.mpos.mobile.payment.api.ParametrizationError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.parameterization.EmvParameterization;
import pl.dortanex.mpos.payment.model.CardEntryMode;
import pl.dortanex.mpos.payment.model.OnlineAuthorizationResult;
import pl.dortanex.mpos.tms.api.DCCInfo;
import pl.dortanex.mpos.tms.api.POSCurrency;

interface PinpadAdapter {

    void startManualTransaction(long amount, POSCurrency currencyCode) throws IOException;

    void selectEMVApplication(int index) throws IOException;

    void declineTransaction(OnlineAuthorizationResult authorizationResult, CardEntryMode cardEntryMode) throws IOException;

    void approveTransaction(OnlineAuthorizationResult authorizationResult, CardEntryMode cardEntryMode) throws IOException;

    byte[] calculateOnlineMac(byte[] data) throws IOException;

    byte[] getEncryptedTrack2() throws IOException;

    byte[] generatePinblock() throws IOException;

    byte[] generatePinblockKSN() throws IOException;

    boolean isCardPresentInSmartCardReader() throws CardReaderError;

    void startICCTransactionWithoutDCCRequest(long amount, POSCurrency currencyCode) throws IOException;

    /**
     * dccSupported is passed per call; the WithoutDCCRequest variant takes no such flag.
     */
    void startCardPresentTransaction(long amount, POSCurrency currencyCode, boolean dccSupported) throws IOException;

    void startCardPresentTransactionWithoutContactlessInterface(long amount, POSCurrency currencyCode, boolean dccSupported) throws IOException;

    void promptPIN(long amount, POSCurrency currencyCode) throws IOException;

    /**
     * Only this method can also throw ParametrizationError.
     */
    void loadParameterization(EmvParameterization parameterization, boolean forceload) throws IOException, ParametrizationError;

    void deinitialize() throws IOException;

    String getSerialNumber() throws IOException;

    void cancelTransaction() throws IOException;

    /**
     * Returns nothing, so the answer has to arrive another way, such as through PinpadDCCListener,
     * which DccQuestionHandler calls on a key press.
     */
    void presentDCCInfoQuestion(DCCInfo dccInfo) throws IOException;

    byte[] generateP2PKey() throws IOException;
}
