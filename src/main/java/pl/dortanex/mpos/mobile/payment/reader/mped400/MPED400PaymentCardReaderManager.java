/*
 * Builds the Mirivo reader stack over one stream pair. The constructor opens a single Pinpad,
 * wraps it in one MPED400CardReaderUtil that both util getters return, and installs the message
 * provider in that class's static field. Each createCardReaderAsync call makes a new reader and
 * adapter over that same Pinpad, so every object made here talks through one connection.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.Pinpad;

import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderAsync;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderInfoUtil;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderUtil;
import pl.dortanex.mpos.mobile.payment.reader.PaymentCardReaderManager;

public class MPED400PaymentCardReaderManager extends PaymentCardReaderManager {

    private Pinpad pinpad;
    private MPED400CardReaderUtil mped400CardReaderUtil;

    public MPED400PaymentCardReaderManager(InputStream inputStream, OutputStream outputStream, CardReaderMessageProvider cardReaderMessageProvider) {
        this.pinpad = new Pinpad(inputStream, outputStream);
        this.mped400CardReaderUtil = new MPED400CardReaderUtil(pinpad);
        MPED400CardReaderUtil.setMessageProvider(cardReaderMessageProvider);
    }

    @Override
    public CardReaderAsync createCardReaderAsync() {
        MPED400CardReader cardReader = new MPED400CardReader(pinpad);
        return new MPED400CardReaderAdapter(cardReader);
    }

    @Override
    public void setPinpad(InputStream inputStream, OutputStream outputStream) {
        // Streams are fixed at construction, and replacing them is refused.
        throw new UnsupportedOperationException("Method not supported for Mirivo pinpad");
    }

    @Override
    public CardReaderInfoUtil getCardReaderInfoUtil() {
        return mped400CardReaderUtil;
    }

    @Override
    public CardReaderUtil getCardReaderUtil() {
        return mped400CardReaderUtil;
    }
}
